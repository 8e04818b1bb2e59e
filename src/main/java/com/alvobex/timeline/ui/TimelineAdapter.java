/*
 * Adapter for a vertical list with one item per hour; for each HourItem it paints a full-width
 * background bitmap and places preview thumbnails. The bitmap is filled with the off colour, gets
 * an on-colour band for each recorded row of that hour (plus a row from the previous hour that
 * reaches into it), and ends with a vertical events stripe. The fields barTop, lastPreviewTop and
 * skipDrawing are reset in onBindViewHolder and then read by drawRowBackground and drawPreviews,
 * so those helpers only give correct results inside a bind call. Items are expected newest hour
 * first, as TimelineScroller.loadDays builds them.
 */
package com.alvobex.timeline.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.util.SentryLogger;
import com.ellaren.utils.exceptions.SentryException;
import com.solucoes.clean.R;
import com.alvobex.controller.CameraParameters;
import com.alvobex.timeline.Timeline;
import com.alvobex.timeline.model.HourItem;
import com.alvobex.timeline.model.TimelineItem;
import com.alvobex.timeline.model.TimelinePreview;
import com.alvobex.timeline.model.TimelineRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineViewHolder> {

    private List<TimelineItem> items = new ArrayList<>();
    private Timeline timeline;

    private int screenWidth;
    /**
     * Height in pixels of one hour, rounded; used both as the item view height and as the bitmap
     * height.
     */
    private int rowHeight = Math.round(Timeline.PIXELS_PER_SECOND * 3600.0F);
    /**
     * Formats hour labels such as "3 PM" with US AM/PM markers.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("h a", Locale.US);
    private float barTop;
    /**
     * Offset limit for the next preview; each bind starts it at the offset of the hour's earlier
     * edge, and every placed preview moves it to that preview's row offset minus half a preview
     * height.
     */
    private float lastPreviewTop;
    private float previewHeight;
    private int eventBarSlotWidth;
    private int eventBarLeft;
    private float previewSlotHeight;
    /**
     * True for ZOWEE cameras; bands are then not painted but previews are still placed.
     */
    private boolean skipDrawing;

    private final Paint onBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eventBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Calendar calendar = Calendar.getInstance();

    private PreviewClickListener clickListener;

    public TimelineAdapter(Timeline timeline, PreviewClickListener clickListener) {
        this.timeline = timeline;
        DisplayMetrics metrics = timeline.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        onBarPaint.setColor(timeline.getResources().getColor(R.color.timeline_camera_on_bar_color_rgb));
        offBarPaint.setColor(timeline.getResources().getColor(R.color.timeline_camera_off_bar_color_rgb));
        offBarPaint.setStyle(Paint.Style.FILL);
        eventBarPaint.setColor(timeline.getResources().getColor(R.color.timeline_events_bar_color_rgb));

        previewHeight = timeline.getResources().getDimension(R.dimen.timeline_preview_height);

        // Stripe width is the bar width plus padding on both sides, e.g. a 6 px bar with 4 px
        // padding gives 14 px.
        eventBarSlotWidth = 2* timeline.getResources().getDimensionPixelSize(R.dimen.timeline_event_bar_padding) +
                timeline.getResources().getDimensionPixelSize(R.dimen.timeline_event_bar_width);

        eventBarLeft = timeline.getResources().getDimensionPixelSize(R.dimen.timeline_event_bar_left_margin);

        // Vertical space one preview needs, with padding above and below; drawPreviews uses it to
        // keep previews from overlapping.
        previewSlotHeight = previewHeight +  2 * timeline.getResources().getDimension(R.dimen.timeline_preview_padding);
        this.clickListener = clickListener;
    }

    /**
     * Throws ClassCastException if the first item is not an HourItem; returns 0 for an empty list.
     */
    public double getFirstTime() {
        if (getItems().size() > 0) {
            return ((HourItem) getItems().get(0)).getTime();
        }
        return 0;
    }

    /**
     * Matches on year, day of year and hour of day in the default time zone, so minutes and
     * seconds are ignored.
     */
    public int findHourIndex(long time) {
        Calendar itemCal = Calendar.getInstance();
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(time);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof HourItem) {
                itemCal.setTimeInMillis((long) ((HourItem) items.get(i)).getTime());
                if ((itemCal.get(Calendar.DAY_OF_YEAR) == timeCal.get(Calendar.DAY_OF_YEAR)) && itemCal.get(Calendar.YEAR) == timeCal.get(Calendar.YEAR)
                        && itemCal.get(Calendar.HOUR_OF_DAY) == timeCal.get(Calendar.HOUR_OF_DAY)) {
                    // Returns the index before the match: a match at index 5 gives 4, and a match
                    // at index 0 gives -1, the same value as no match.
                    return i - 1;
                }

            }
        }
        return -1;
    }

    private void drawRowBackground(List<TimelineRow> rows, TimelineRow rowBefore, final TimelineViewHolder holder) {
        // The holder is cleared first so a recycled view never keeps previews or a background from
        // an earlier hour, even when nothing new is drawn.
        holder.clearPreviews();
        holder.clearBackground();
        if ((rows == null || rows.isEmpty()) && rowBefore == null) {
            return;
        }

        try {
            // RGB_565 uses 16 bits per pixel and has no alpha channel; one bitmap is allocated per
            // bind.
            Bitmap bitmap = Bitmap.createBitmap(screenWidth, rowHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);

            // The whole hour is painted in the off colour first, so any span not covered by a band
            // shows as off.
            canvas.drawPaint(offBarPaint);


            if (rowBefore != null && !skipDrawing) {
                // The carried-over row is painted first; its top and height were set in
                // onBindViewHolder to run from its end time down to the bottom of the bitmap.
                canvas.drawRect(0, rowBefore.getTop(), screenWidth, rowBefore.getHeight(), onBarPaint);
                drawPreviews(rowBefore, holder);
            }

            for (final TimelineRow row : rows) {
                // When bands are skipped, previews are still placed so thumbnails keep appearing.
                if (skipDrawing) {
                    drawPreviews(row, holder);
                    continue;
                }

                canvas.drawRect(0, row.getTop(), screenWidth, row.getHeight(), onBarPaint);
                drawPreviews(row, holder);

            }

            // Events bar
            canvas.drawRect(eventBarLeft, 0, eventBarLeft + eventBarSlotWidth, rowHeight, eventBarPaint);

            // The bitmap is handed to the holder only after all drawing is done.
            holder.setBackgroundBitmap(bitmap);
        } catch (Exception ex) {
            // A failed allocation or draw is only reported; previews added before the failure stay
            // in place, and the background stays cleared.
            SentryLogger.captureWarning("Failed to create timeline background bitmap", new SentryException(ex));
        }

    }
    
    /**
     * Only the first preview of a row is ever shown; returns null when the row has no items.
     */
    private TimelinePreview findFirstPreview(TimelineRow row) {
        if (row.getItems() != null && !row.getItems().isEmpty()) {
            return row.getItems().get(0);
        }
        return null;
    }
    
    // Adds a preview only if it does not overlap the previously placed one
    private void drawPreviews(final TimelineRow row, final TimelineViewHolder holder) {
        // Offset of the row's end time, the edge from which its preview position is measured.
        float rowTop = timeline.timeToOffset(row.getEndTime());
        // Places a preview only when the row's offset is at most half a slot below the last
        // preview's limit, and a full slot below that limit still lies past barTop; e.g. with a 60
        // px slot, lastPreviewTop 500 and barTop 300, rowTop must be at most 470, and 440 > 300
        // holds.
        if (rowTop <= (lastPreviewTop - previewSlotHeight / 2) && (lastPreviewTop - previewSlotHeight) > barTop) {
            final TimelinePreview preview = findFirstPreview(row);
            if (preview != null) {
                // Milliseconds between the row's end and the preview's start.
                double previewTop = row.getEndTime() - preview.getStartTime();
                // Top margin inside the item: the distance from the hour's top to the row's end,
                // plus the preview offset converted to pixels, minus half the preview height so
                // the thumbnail is centred on that time; e.g. barTop 1000, rowTop 1100, 30000 ms
                // at 2 px/s and a 40 px preview give 100 + 60 - 20 = 140.
                int previewTopMargin = (int) ((Math.abs(barTop - rowTop) + previewTop / 1000 * Timeline.PIXELS_PER_SECOND) - previewHeight / 2);
                final ImageView previewView = holder.addPreview(previewTopMargin, preview.getUrl(), timeline.getParameters().getImageLoader());
                if (clickListener != null) {
                    previewView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The drawable is read at click time, so it is whatever the image
                            // loader has shown by then and may be null.
                            Drawable drawable = null;
                            if (previewView != null) {
                                drawable = previewView.getDrawable();
                            }
                            clickListener.onPreviewClick(row, preview, drawable);
                        }
                    });
                }
                // Moves the limit so the next row's preview must clear this one.
                lastPreviewTop = rowTop - previewHeight / 2;
            }
        }
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
        final TimelineItem item = items.get(position);
        if (item instanceof HourItem) {
            CameraParameters parameters = timeline.getParameters();
            // Recomputed on every bind so a change of camera parameters takes effect on the next
            // bound hour.
            skipDrawing = parameters != null && parameters.getType() == CameraParameters.Type.ZOWEE;
            HourItem hourItem = (HourItem) item;
            holder.setHourText(timeFormat.format(hourItem.getTime()));

            // This item covers the hour that ends at its time, e.g. an item at 15:00 spans 14:00
            // to 15:00, so the calendar is moved back one hour.
            calendar.setTimeInMillis((long) hourItem.getTime());
            calendar.add(Calendar.HOUR_OF_DAY, -1);
            long bottomItemTime = calendar.getTimeInMillis();

            // The limit starts at the hour's earlier edge so the first preview in this item is
            // measured against that edge.
            barTop = timeline.timeToOffset(hourItem.getTime());
            lastPreviewTop = timeline.timeToOffset(bottomItemTime);

            // The calendar still holds the earlier edge, so this looks up the rows for the shown
            // hour; the copy keeps drawing off the shared list.
            List<TimelineRow> rows = new ArrayList<>(timeline.getRecords().get(timeline.getRecordsKey(calendar.getTimeInMillis())));

            TimelineRow lastRowBefore = null;

            // A row from the previous hour that reaches into this hour
            calendar.add(Calendar.HOUR_OF_DAY, -1);
            // After the second subtraction the calendar is two hours back, the hour before the
            // shown one.
            List<TimelineRow> hourBefore = new ArrayList<>(timeline.getRecords().get(timeline.getRecordsKey(calendar.getTimeInMillis())));
            if (!hourBefore.isEmpty()) {
                // Only the last row of that earlier hour is checked for reaching into this one.
                TimelineRow lastFromBefore = hourBefore.get(hourBefore.size() - 1);
                if (lastFromBefore.getEndTime() > bottomItemTime) {
                    // The copy gets this item's top and height without changing the stored row;
                    // its items list is still shared.
                    lastRowBefore = new TimelineRow(lastFromBefore);
                    // Top in pixels from the hour's later edge down to the row's end, e.g. an item
                    // at 15:00 and a row ending at 14:30 give 1800 s times PIXELS_PER_SECOND.
                    lastRowBefore.setTop((int) (((hourItem.getTime() - lastRowBefore.getEndTime()) / 1000) * Timeline.PIXELS_PER_SECOND));
                    lastRowBefore.setHeight(rowHeight);
                }
            }

            drawRowBackground(rows, lastRowBefore, holder);
        }
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.timeline_scroller_item, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Forces each item to one hour in height so the view matches the background bitmap and
        // preview offsets.
        params.height = rowHeight;
        view.setLayoutParams(params);
        return new TimelineViewHolder(view);
    }

    public List<TimelineItem> getItems() {
        return items;
    }

    public void setItems(List<TimelineItem> items) {
        // Replaces the list reference only; callers must notify the adapter afterwards, as
        // TimelineScroller does.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
