/*
 * Pages of notification history are fetched from NotificationHistoryService into a RecyclerView.
 * The spinners and date pickers edit filter and each reloads the first page through load(false);
 * the More button calls load(true), which narrows a copy of the filter to rows older than the last
 * one shown. Replies are parsed into NotificationHistory objects and handed to show on the UI
 * thread, which replaces or appends to items, the list the adapter reads. open and delete, called
 * from each row's listeners, change items and notify the adapter themselves.
 */
package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ellaren.core.view.Utils;
import com.ellaren.data.CameraService;
import com.ellaren.data.NotificationService;
import com.ellaren.domain.service.NotificationHistoryService;
import com.ellaren.model.Camera2;
import com.ellaren.model.NotificationFilter;
import com.ellaren.model.NotificationHistory;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solucoes.clean.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's notification history, filtered by type, camera and dates, one page at a time ("load
 * more" asks the server for the next page). A tap marks the notification read and opens the
 * camera at that moment; a long press deletes it. The unfiltered first page is kept on the device
 * and shown when the server cannot be reached.
 */
public class NotificationHistoryActivity extends WhitelabelActivity {

    /**
     * Unknown JSON properties are ignored, so extra server fields do not make a row fail to map
     * and get dropped by parse.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Rows in display order; load treats the last entry as the oldest, and it is changed only on
     * the UI thread, each time followed by an adapter notification.
     */
    private final List<NotificationHistory> items = new ArrayList<>();
    /**
     * The filter chosen on screen; load copies it for each request, so later edits cannot alter a
     * request already sent.
     */
    private final NotificationFilter filter = new NotificationFilter();
    /**
     * Day/month/year and 24-hour time, used for each row's date label.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault());
    private RecyclerView.Adapter<HistoryHolder> adapter;
    private TextView emptyView;
    private Button moreButton;
    private Button startButton;
    private Button finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_history);
        setTitleResource(R.string.notification);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        emptyView = findViewById(R.id.history_empty);
        moreButton = findViewById(R.id.history_more);
        startButton = findViewById(R.id.history_start);
        finishButton = findViewById(R.id.history_finish);
        RecyclerView list = findViewById(R.id.history_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter();
        list.setAdapter(adapter);

        // The label list has an extra "all" entry in front, so label position n maps to types[n -
        // 1]; position 2, for example, filters by types[1], and position 0 clears the type.
        final String[] types = getResources().getStringArray(R.array.notification_types);
        setupSpinner(R.id.history_type, getResources().getStringArray(R.array.notification_type_labels), position -> {
            filter.setTypeNotification(position == 0 ? null : types[position - 1]);
        });
        // The "all cameras" entry is inserted at index 0 so spinner positions index this list
        // directly; that entry sets camera id 0 and a null name, meaning no camera filter.
        final List<String> cameras = CameraService.getCameraTitles(this);
        cameras.add(0, getString(R.string.history_all_cameras));
        setupSpinner(R.id.history_camera, cameras.toArray(new String[0]), position -> {
            Camera2 camera = position == 0 ? null : CameraService.getCameraByTitle(this, cameras.get(position));
            filter.setCameraId(camera != null ? camera.getId() : 0);
            filter.setCameraName(camera != null ? camera.getTitle() : null);
        });
        startButton.setOnClickListener(v -> pickDate(true));
        finishButton.setOnClickListener(v -> pickDate(false));
        moreButton.setOnClickListener(v -> load(true));
        // The first page uses the default filter; the spinners' initial selection callbacks do not
        // reload on their own.
        load(false);
    }

    private interface Selection {
        void onSelected(int position);
    }

    /** A change of selection reloads the list; the first (initial) call does not. */
    private void setupSpinner(int id, String[] entries, final Selection selection) {
        Spinner spinner = findViewById(id);
        ArrayAdapter<String> entriesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, entries);
        entriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(entriesAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A spinner reports its initial selection once after its adapter is set; this flag
            // lets that call apply the selection without starting a second load.
            private boolean initial = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The filter is updated before load so the reload already uses the new choice.
                selection.onSelected(position);
                if (!initial) {
                    load(false);
                }
                initial = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Start dates count from 00:00, finish dates up to 23:59:59.999; "clear" removes the date. */
    private void pickDate(final boolean start) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // clear drops the current time of day, so picked starts at 00:00:00.000 of the chosen
            // day.
            picked.clear();
            picked.set(year, month, day);
            if (start) {
                filter.setTimeStart(picked.getTime());
            } else {
                // Next midnight minus one millisecond: picking the 10th gives the 11th at 00:00,
                // then 23:59:59.999 on the 10th.
                picked.add(Calendar.DAY_OF_MONTH, 1);
                picked.add(Calendar.MILLISECOND, -1);
                filter.setTimeFinish(picked.getTime());
            }
            onDatesChanged();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.history_clear_date), (d, which) -> {
            if (start) {
                filter.setTimeStart(null);
            } else {
                filter.setTimeFinish(null);
            }
            onDatesChanged();
        });
        dialog.show();
    }

    private void onDatesChanged() {
        // Each button shows the chosen date's label, or its prompt when the date is cleared.
        startButton.setText(filter.getStartTime() != null ? filter.getStartDateLabel() : getString(R.string.history_start_date));
        finishButton.setText(filter.getFinishTime() != null ? filter.getFinishDateLabel() : getString(R.string.history_finish_date));
        load(false);
    }

    /**
     * Loads the first page for the current filter, or with more the next page: the same filter
     * ending (exclusively) at the oldest row shown.
     */
    private void load(final boolean more) {
        // The wait text shows while the request runs, and the More button is disabled so a second
        // page request cannot overlap.
        emptyView.setText(R.string.wait_sync);
        moreButton.setEnabled(false);
        // A copy, so paging can change its finish time without changing the filter shown on
        // screen.
        final NotificationFilter requested = new NotificationFilter(filter);
        // Null for a first page, for an empty list, or when the last row has no date; then the
        // copy is sent unchanged.
        Date oldest = more && !items.isEmpty() ? items.get(items.size() - 1).getHistoryDate() : null;
        // The finish time only ever moves earlier: with a chosen finish of 18:00 and an oldest row
        // at 12:00 the request ends at 12:00, while a chosen finish before the oldest row is kept.
        if (oldest != null && (requested.getFinishTime() == null || oldest.before(requested.getFinishTime()))) {
            requested.setTimeFinish(oldest);
        }
        NotificationHistoryService.getFilteredHistory(getApplicationContext(), requested, more, new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                final List<NotificationHistory> page = parse((JsonNode) result);
                // Only an unfiltered first page replaces the stored list, so filtered results and
                // later pages never overwrite it.
                if (!more && requested.isEmpty()) {
                    NotificationService.removeAllNotifications(getApplicationContext());
                    NotificationService.addNotifications(getApplicationContext(), page);
                }
                runOnUiThread(() -> show(page, more));
            }

            @Override
            public void onError(final Object result) {
                SentryLogger.addBreadcrumb("NOTIFICATION_HISTORY load failed: " + Utils.getMessageString(result));
                // Stored rows are read only for the request that would have refreshed them; any
                // other failure gets null here.
                final List<NotificationHistory> cached = !more && requested.isEmpty()
                        ? NotificationService.getNotifications(getApplicationContext()) : null;
                runOnUiThread(() -> {
                    // An unauthorized reply reopens login and leaves the list untouched.
                    if (Utils.isUnauthorized(result)) {
                        reopenLogin();
                        return;
                    }
                    Toast.makeText(NotificationHistoryActivity.this, R.string.error_title, Toast.LENGTH_SHORT).show();
                    if (cached != null) {
                        show(cached, false);
                    } else {
                        // An empty page with more set keeps the rows already listed and hides the
                        // More button, because show hides it whenever the page is empty.
                        show(new ArrayList<NotificationHistory>(), true);
                    }
                });
            }
        });
    }

    /**
     * Maps each element of the reply array; a null reply gives an empty page, and a row that fails
     * to map is logged and skipped so the rest of the page still shows.
     */
    private List<NotificationHistory> parse(JsonNode result) {
        List<NotificationHistory> page = new ArrayList<>();
        if (result != null) {
            for (JsonNode node : result) {
                try {
                    page.add(mapper.treeToValue(node, NotificationHistory.class));
                } catch (Exception e) {
                    SentryLogger.logError(e);
                }
            }
        }
        return page;
    }

    private void show(List<NotificationHistory> page, boolean more) {
        // The reply can arrive after the activity closed; its views are then left alone.
        if (!isActive()) {
            return;
        }
        // A first page replaces the list; a further page is appended after the rows already shown.
        if (!more) {
            items.clear();
        }
        items.addAll(page);
        adapter.notifyDataSetChanged();
        emptyView.setText(R.string.history_empty);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        moreButton.setEnabled(true);
        // Only an empty page hides More, so a short final page still leaves it showing until the
        // next request comes back empty.
        moreButton.setVisibility(page.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void open(NotificationHistory item) {
        // The read mark is sent without a callback and applied locally at once, so the row's title
        // turns from bold to normal immediately.
        if (!item.isRead()) {
            try {
                NotificationHistoryService.markNotificationRead(getApplicationContext(), item.getRowKey(), null);
                item.setRead(true);
                adapter.notifyItemChanged(items.indexOf(item));
            } catch (Exception e) {
                SentryLogger.logError(e);
            }
        }
        // Opens only for a camera still known on the device and a row with a date, passed in epoch
        // milliseconds.
        Camera2 camera = CameraService.getCameraById(this, item.getCameraId());
        if (camera != null && item.getHistoryDate() != null) {
            openPlayerAtTime(this, camera, item.getHistoryDate().getTime());
        }
    }

    private void delete(final NotificationHistory item) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.history_delete_question)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        // The server delete runs without a callback; the stored copy and the list
                        // change immediately after it is sent.
                        NotificationHistoryService.deleteNotification(getApplicationContext(), item.getRowKey(), null);
                        NotificationService.removeNotification(getApplicationContext(), item);
                        int position = items.indexOf(item);
                        items.remove(position);
                        adapter.notifyItemRemoved(position);
                    } catch (Exception e) {
                        SentryLogger.logError(e);
                    }
                })
                .show();
    }

    /**
     * Text of a string resource named by the server, filled with the body's arguments; the name
     * itself when the app has no such string.
     */
    private String resolve(String name, NotificationHistory item) {
        if (name == null) {
            return "";
        }
        // getIdentifier returns 0 when the app has no string resource with that name.
        int id = getResources().getIdentifier(name, "string", getPackageName());
        if (id == 0) {
            return name;
        }
        try {
            // The body arguments fill the string's format placeholders; if parsing or formatting
            // throws, the string is shown unformatted.
            return getString(id, (Object[]) item.parseBodyArray());
        } catch (Exception e) {
            return getString(id);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder> {
        @Override
        public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HistoryHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_notification_history, parent, false));
        }

        @Override
        public void onBindViewHolder(HistoryHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class HistoryHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView title;
        private final TextView body;
        private final TextView date;

        HistoryHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.history_image);
            title = itemView.findViewById(R.id.history_title);
            body = itemView.findViewById(R.id.history_body);
            date = itemView.findViewById(R.id.history_date);
        }

        void bind(final NotificationHistory item) {
            title.setText(resolve(item.getTitleKey(), item));
            // Bold marks an unread row; both typefaces are set so a reused holder does not keep
            // the previous row's style.
            title.setTypeface(null, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);
            body.setText(resolve(item.getBodyKey(), item));
            date.setText(item.getHistoryDate() != null ? dateFormat.format(item.getHistoryDate()) : "");
            // Visibility is set in both branches because holders are reused and may still show an
            // earlier row's image.
            if (Utils.validateStringEmpty(item.getImageUrl())) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext()).load(item.getImageUrl()).into(image);
            }
            // Listeners are replaced on every bind so a reused holder acts on its current item.
            itemView.setOnClickListener(v -> open(item));
            itemView.setOnLongClickListener(v -> {
                delete(item);
                return true;
            });
        }
    }
}
