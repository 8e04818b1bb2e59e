package com.alvobex.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alvobex.controller.CameraParameters;
import com.alvobex.timeline.listener.TimelineListener;
import com.alvobex.timeline.model.TimelinePreview;
import com.alvobex.timeline.model.TimelineRow;
import com.alvobex.timeline.ui.PreviewClickListener;
import com.alvobex.timeline.ui.TimelineAdapter;
import com.alvobex.timeline.ui.TimelineScroller;
import com.ellaren.api.ResultCode;
import com.ellaren.core.view.Utils;
import com.ellaren.network.ApiCaller;
import com.fasterxml.jackson.databind.JsonNode;
import com.solucoes.clean.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The recordings timeline: a vertical list of hour rows, newest on top, with the recorded spans and
 * their previews. The selected time sits on a line 10 minutes below the top edge. Recordings come
 * from GET {server}/api/cameras/{id}/records?start=&end=&token= and are kept per hour, split at hour
 * boundaries, in getRecords().
 */
public class Timeline extends RelativeLayout {

    /**
     * Vertical scale: one hour row is 720 px high.
     */
    public static final float PIXELS_PER_SECOND = 0.2f;

    private static final long HOUR = 3600000L;
    /**
     * The selected time is this far (10 min) below the time at the top edge.
     */
    public static final long SELECTION_OFFSET = 600000L;
    /**
     * How many days of hour rows the list holds before today.
     */
    private static final int DAYS = 30;
    /**
     * loadRecords asks for this much on the side the user scrolls towards, and one hour on the
     * other side.
     */
    private static final long RECORDS_AHEAD = 3 * HOUR;

    /**
     * What the scroller reports while the user moves the timeline.
     */
    public interface Listener {

        void onRowSelected(TimelineRow row, double time);

        void onRowReselected(TimelineRow row);

        void onScrollEnded(TimelineRow row, boolean automatic);

        void onLiveStarted(boolean automatic);

        void onTimelineScrolled();
    }

    /**
     * Hour buckets of rows. A bucket with no rows reads as an empty list, never null.
     */
    private static class RecordMap extends HashMap<Long, List<TimelineRow>> {
        @Override
        public List<TimelineRow> get(Object key) {
            List<TimelineRow> rows = super.get(key);
            return rows != null ? rows : Collections.<TimelineRow>emptyList();
        }
    }

    private final TimelineScroller scroller;
    private final TextView timeText;
    private final View loadingView;
    private TimelineAdapter adapter;
    private final Calendar time = Calendar.getInstance();
    private final RecordMap records = new RecordMap();
    private final Set<Long> loadedDays = new HashSet<>();
    private Listener listener;
    private CameraParameters parameters;
    private String serverUrl;
    private int cameraId;
    private String token;
    private boolean ready;
    private boolean live;
    private int runningLoads;

    public Timeline(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.timeline, this);
        timeText = findViewById(R.id.timeline_time);
        loadingView = findViewById(R.id.timeline_loading);

        scroller = new TimelineScroller(context, this);
        scroller.setLayoutManager(new LinearLayoutManager(context));
        FrameLayout container = findViewById(R.id.timeline_container);
        container.addView(scroller, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The selection line and the time above it mark the selected time.
        int selectionTop = Math.round(SELECTION_OFFSET / 1000f * PIXELS_PER_SECOND);
        View line = findViewById(R.id.timeline_selection_line);
        ((LayoutParams) line.getLayoutParams()).topMargin = selectionTop;
    }

    /**
     * Sets the camera whose recordings are shown and rebuilds the hour rows. Records already
     * loaded are dropped.
     */
    public void setup(String serverUrl, int cameraId, String token, CameraParameters parameters, Listener listener, PreviewClickListener previewClickListener) {
        this.serverUrl = serverUrl;
        this.cameraId = cameraId;
        this.token = token;
        this.parameters = parameters;
        this.listener = listener;
        ready = false;
        records.clear();
        loadedDays.clear();
        adapter = new TimelineAdapter(this, previewClickListener);
        scroller.setAdapter(adapter);
        scroller.loadDays(DAYS);
        ready = true;
    }

    public Listener getListener() {
        return listener;
    }

    public CameraParameters getParameters() {
        return parameters;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    /**
     * The selected time. The scroller moves it while the user scrolls.
     */
    public Calendar getTime() {
        return time;
    }

    public TextView getTimetext() {
        return timeText;
    }

    public String formatTime(double time) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format((long) time);
    }

    private double getFirstTime() {
        return adapter != null ? adapter.getFirstTime() : 0;
    }

    /**
     * Pixel offset from the top of the list to the given time.
     */
    public float timeToOffset(double time) {
        return (float) ((getFirstTime() - time) / 1000 * PIXELS_PER_SECOND);
    }

    public double offsetToTime(float offset) {
        return getFirstTime() - offset / PIXELS_PER_SECOND * 1000;
    }

    public Map<Long, List<TimelineRow>> getRecords() {
        return records;
    }

    /**
     * Key of the hour bucket holding the given time: the start of that hour.
     */
    public long getRecordsKey(long time) {
        Calendar hour = Calendar.getInstance();
        hour.setTimeInMillis(time);
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        return hour.getTimeInMillis();
    }

    /**
     * The recorded span holding the given time, or null.
     */
    public TimelineRow findRow(double time) {
        for (TimelineRow row : records.get(getRecordsKey((long) time))) {
            if (row.getStartTime() <= time && time <= row.getEndTime()) {
                return row;
            }
        }
        return null;
    }

    /**
     * True when any recording overlaps start..end.
     */
    public boolean hasRecords(long start, long end) {
        for (List<TimelineRow> rows : records.values()) {
            for (TimelineRow row : rows) {
                if (row.getStartTime() < end && row.getEndTime() > start) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * All loaded previews, newest first.
     */
    public List<TimelinePreview> getPreviews() {
        List<TimelinePreview> previews = new ArrayList<>();
        for (List<TimelineRow> rows : records.values()) {
            for (TimelineRow row : rows) {
                previews.addAll(row.getItems());
            }
        }
        Collections.sort(previews, new Comparator<TimelinePreview>() {
            @Override
            public int compare(TimelinePreview a, TimelinePreview b) {
                return Long.compare(b.getStartTime(), a.getStartTime());
            }
        });
        return previews;
    }

    /**
     * Moves the list so the given time sits on the selection line.
     */
    public void scrollToTime(long timeMillis) {
        time.setTimeInMillis(timeMillis);
        timeText.setText(formatTime(timeMillis));
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        double fromTop = getFirstTime() - (timeMillis + SELECTION_OFFSET);
        int position = (int) Math.max(0, Math.floor(fromTop / HOUR));
        int intoRow = Math.round((float) ((fromTop - position * (double) HOUR) / 1000 * PIXELS_PER_SECOND));
        ((LinearLayoutManager) scroller.getLayoutManager()).scrollToPositionWithOffset(position, -intoRow);
    }

    /**
     * Follows playback: moves to the given time unless the user is moving the list.
     */
    public void followTime(long timeMillis) {
        if (scroller.isUserScrolling() || scroller.isScrolling()) {
            return;
        }
        scrollToTime(timeMillis);
    }

    public void onLoadStarted() {
        runningLoads++;
        loadingView.setVisibility(VISIBLE);
    }

    public void onLoadFinished() {
        runningLoads = Math.max(0, runningLoads - 1);
        if (runningLoads == 0) {
            loadingView.setVisibility(GONE);
        }
    }

    /**
     * Loads the recordings of the given day once; later calls for a loaded day do nothing. A
     * failed day can be asked for again.
     */
    public void loadDay(Calendar day, final TimelineListener timelineListener) {
        Calendar start = (Calendar) day.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        final long dayStart = start.getTimeInMillis();
        if (!loadedDays.add(dayStart)) {
            return;
        }
        start.add(Calendar.DATE, 1);
        load(dayStart, start.getTimeInMillis(), new TimelineListener() {
            @Override
            public void onStart() {
                timelineListener.onStart();
            }

            @Override
            public void onFinish() {
                timelineListener.onFinish();
            }

            @Override
            public void onSuccess(String file) {
                timelineListener.onSuccess(file);
            }

            @Override
            public void onError(String error) {
                loadedDays.remove(dayStart);
                timelineListener.onError(error);
            }

            @Override
            public void onFailure(String error) {
                loadedDays.remove(dayStart);
                timelineListener.onFailure(error);
            }
        });
    }

    /**
     * Loads the recordings around the given time: three hours towards older recordings when
     * older is true, towards newer ones otherwise, and one hour on the other side.
     */
    public void loadRecords(long time, boolean older) {
        long start = older ? time - RECORDS_AHEAD : time - HOUR;
        long end = older ? time + HOUR : time + RECORDS_AHEAD;
        load(start, end, new TimelineListener() {
            @Override
            public void onStart() {
                onLoadStarted();
            }

            @Override
            public void onFinish() {
                onLoadFinished();
            }

            @Override
            public void onSuccess(String file) {
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Asks the server for the recordings between start and end, stores them and redraws the rows.
     * Every callback runs on the UI thread; onSuccess runs after the records are stored.
     */
    private void load(long start, long end, final TimelineListener timelineListener) {
        if (serverUrl == null) {
            return;
        }
        String url = serverUrl + "/api/cameras/" + cameraId + "/records?start=" + start + "&end=" + end + "&token=" + encode(token);
        timelineListener.onStart();
        ApiCaller.get(getContext(), url, new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(final Object result) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (result instanceof JsonNode) {
                            addRecords((JsonNode) result);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        timelineListener.onSuccess(result != null ? result.toString() : "");
                        timelineListener.onFinish();
                    }
                });
            }

            @Override
            public void onError(final Object error) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Server answers carry a message or a result code; transport failures
                        // come as NOTHING_INTERNET or BAD_REQUEST.
                        String message = Utils.getMessageString(error);
                        if (Utils.isInternetError(error) || ResultCode.BAD_REQUEST.toString().equals(message)) {
                            timelineListener.onFailure(message);
                        } else {
                            timelineListener.onError(message);
                        }
                        timelineListener.onFinish();
                    }
                });
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Stores the recordings of a server answer: {"records": [{"start", "end", "previews": [{"start",
     * "url", "thumbnail"}]}]} (times in ms), or one such record.
     */
    public void addRecords(JsonNode answer) {
        JsonNode list = answer.has("records") ? answer.get("records") : answer;
        if (list.isArray()) {
            for (JsonNode record : list) {
                addRecord(record);
            }
        } else if (list.has("start")) {
            addRecord(list);
        }
    }

    private void addRecord(JsonNode record) {
        long start = record.path("start").asLong();
        long end = record.path("end").asLong();
        if (end <= start) {
            return;
        }
        List<TimelinePreview> previews = new ArrayList<>();
        for (JsonNode preview : record.path("previews")) {
            previews.add(new TimelinePreview(preview.path("start").asLong(), preview.path("url").asText(null), preview.path("thumbnail").asText(null)));
        }

        // One row per hour touched, so every hour bucket draws its own part.
        long bucket = getRecordsKey(start);
        while (bucket < end) {
            long bucketEnd = getRecordsKey(bucket + HOUR + HOUR / 2);
            long rowStart = Math.max(start, bucket);
            long rowEnd = Math.min(end, bucketEnd);
            List<TimelinePreview> rowPreviews = new ArrayList<>();
            for (TimelinePreview preview : previews) {
                if (preview.getStartTime() >= rowStart && preview.getStartTime() < rowEnd) {
                    rowPreviews.add(preview);
                }
            }

            TimelineRow row = new TimelineRow();
            row.setStartTime(rowStart);
            row.setEndTime(rowEnd);
            row.setItems(rowPreviews);
            // Top and bottom of the span inside its hour row, whose top edge is the hour's end.
            row.setTop(Math.round((bucketEnd - rowEnd) / 1000f * PIXELS_PER_SECOND));
            row.setHeight(Math.round((bucketEnd - rowStart) / 1000f * PIXELS_PER_SECOND));
            row.setLabel(formatTime(rowStart));

            List<TimelineRow> rows = records.get(bucket);
            if (rows.isEmpty()) {
                rows = new ArrayList<>();
                records.put(bucket, rows);
            }
            if (!rows.contains(row)) {
                rows.add(row);
                Collections.sort(rows, new Comparator<TimelineRow>() {
                    @Override
                    public int compare(TimelineRow a, TimelineRow b) {
                        return Double.compare(a.getStartTime(), b.getStartTime());
                    }
                });
            }
            bucket = bucketEnd;
        }
    }

    /**
     * Drops every loaded recording and redraws the rows.
     */
    public void clearRecords() {
        records.clear();
        loadedDays.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
