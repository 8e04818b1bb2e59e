/**
 * Stand-in for the Firestore client (not served): a query over a collection, read from the backend
 * stand-in at https://firestore.googleapis.com/v1/&lt;path&gt;?field=value as a JSON array of
 * {"id": ..., "data": {...}}. A snapshot listener polls it every second.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Query {

    private static final String BASE_URL = "https://firestore.googleapis.com/v1/";
    private static final OkHttpClient client = new OkHttpClient();
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.USE_LONG_FOR_INTS, true);

    final String path;
    private final Map<String, Object> filters = new LinkedHashMap<>();
    private String orderField;

    Query(String path) {
        this.path = path;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filters.put(field, value);
        return query;
    }

    public Query orderBy(String field) {
        Query query = copy();
        query.orderField = field;
        return query;
    }

    /**
     * Reads the documents once; listeners added to the task run on the main thread.
     */
    public Task<QuerySnapshot> get() {
        final TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every call reads the backend in this stub and fails when it cannot be
                    // reached, unlike Firestore's default get(), which may answer from cached data
                    // while offline.
                    List<DocumentSnapshot> documents = fetch();
                    List<DocumentChange> changes = new ArrayList<>();
                    for (DocumentSnapshot document : documents) {
                        changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
                    }
                    source.setResult(new QuerySnapshot(documents, changes));
                } catch (Exception e) {
                    source.setException(new FirebaseFirestoreException("read failed: " + path, e));
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        return source.getTask();
    }

    /**
     * The first poll that succeeds is delivered whole (every document ADDED, possibly none);
     * later polls are delivered only when something was added, modified or removed. A failed poll
     * is retried on the next tick. Events arrive on the main thread and stop after remove().
     */
    public ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        final ScheduledExecutorService poller = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "firestore-listener");
            thread.setDaemon(true);
            return thread;
        });
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final boolean[] removed = {false};
        poller.scheduleWithFixedDelay(new Runnable() {
            private Map<String, Map<String, Object>> delivered;

            @Override
            public void run() {
                List<DocumentSnapshot> documents;
                try {
                    documents = fetch();
                } catch (Exception e) {
                    // A failed read is skipped and retried on the next tick, so the listener never
                    // receives an error in this stub, unlike Firestore, which passes a
                    // FirebaseFirestoreException to onEvent and then ends the listener.
                    return;
                }
                Map<String, Map<String, Object>> current = new LinkedHashMap<>();
                List<DocumentChange> changes = new ArrayList<>();
                for (DocumentSnapshot document : documents) {
                    current.put(document.getId(), document.getData());
                    Map<String, Object> before = delivered == null ? null : delivered.get(document.getId());
                    if (before == null) {
                        changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
                    } else if (!before.equals(document.getData())) {
                        changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
                    }
                }
                if (delivered != null) {
                    for (Map.Entry<String, Map<String, Object>> entry : delivered.entrySet()) {
                        if (!current.containsKey(entry.getKey())) {
                            changes.add(new DocumentChange(DocumentChange.Type.REMOVED,
                                    new DocumentSnapshot(entry.getKey(), entry.getValue())));
                        }
                    }
                }
                boolean first = delivered == null;
                delivered = current;
                if (!first && changes.isEmpty()) {
                    return;
                }
                final QuerySnapshot snapshot = new QuerySnapshot(documents, changes);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!removed[0]) {
                            listener.onEvent(snapshot, null);
                        }
                    }
                });
            }
        }, 0, 1, TimeUnit.SECONDS);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                removed[0] = true;
                poller.shutdownNow();
            }
        };
    }

    private Query copy() {
        Query query = new Query(path);
        query.filters.putAll(filters);
        query.orderField = orderField;
        return query;
    }

    @SuppressWarnings("unchecked")
    private List<DocumentSnapshot> fetch() throws IOException {
        StringBuilder url = new StringBuilder(BASE_URL).append(path);
        char separator = '?';
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            url.append(separator).append(URLEncoder.encode(filter.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(filter.getValue()), "UTF-8"));
            separator = '&';
        }
        try (Response response = client.newCall(new Request.Builder().url(url.toString()).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            List<DocumentSnapshot> documents = new ArrayList<>();
            List<Map<String, Object>> nodes = mapper.readValue(response.body().string(), List.class);
            for (Map<String, Object> node : nodes) {
                Map<String, Object> data = (Map<String, Object>) node.get("data");
                documents.add(new DocumentSnapshot(String.valueOf(node.get("id")),
                        data != null ? data : new HashMap<String, Object>()));
            }
            // In this stub a document without the order field still comes back and sorts first,
            // since compareValues puts a null below any other value; Firestore instead leaves such
            // documents out of an orderBy query.
            if (orderField != null) {
                Collections.sort(documents, (a, b) -> compareValues(a.getData().get(orderField), b.getData().get(orderField)));
            }
            return documents;
        }
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
