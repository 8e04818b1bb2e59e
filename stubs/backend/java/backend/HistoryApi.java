/* Stand-in backend for tests and local runs: notification history and personal panic look-ups. */
package backend;

import backend.Http.Reply;
import backend.Http.Request;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** History entries carry the app's keys (RowKey, Date, Read...); each belongs to "UserId". */
final class HistoryApi {

    /** At most this many entries come back from history/top/{type}. */
    private static final int TOP = 10;

    private HistoryApi() {
    }

    static void register(Router router, Store store) {
        router.auth("GET", "/api/mobile/notification/history", r -> Reply.ok(list(store, r, null, null, null, 0, 0)));
        router.auth("GET", "/api/mobile/notification/historyType", r -> {
            try {
                Instant start = r.query.containsKey("timeStart") ? Instant.parse(r.query.get("timeStart")) : null;
                Instant finish = r.query.containsKey("timeFinish") ? Instant.parse(r.query.get("timeFinish")) : null;
                int cameraId = r.query.containsKey("cameraId") ? Integer.parseInt(r.query.get("cameraId")) : 0;
                return Reply.ok(list(store, r, r.query.get("typeNotification"), start, finish, cameraId, 0));
            } catch (DateTimeParseException | NumberFormatException e) {
                return Reply.error(400, "BAD_REQUEST");
            }
        });
        router.auth("GET", "/api/mobile/notification/history/top/{type}",
                r -> Reply.ok(list(store, r, r.param("type"), null, null, 0, TOP)));
        router.auth("POST", "/api/mobile/notification/history", r -> {
            ObjectNode entry = entry(store, r);
            if (entry == null) return Reply.notFound();
            entry.put("Read", true);
            return Reply.done();
        });
        router.auth("DELETE", "/api/mobile/notification/history", r -> {
            ObjectNode entry = entry(store, r);
            if (entry == null) return Reply.notFound();
            Store.remove(store.history, entry);
            return Reply.done();
        });
        router.auth("GET", "/api/mobile/personalPanic/{userKey}/{key}", r -> {
            for (JsonNode panic : store.personalPanics) {
                if (panic.path("userKey").asText().equals(r.param("userKey"))
                        && panic.path("key").asText().equals(r.param("key"))) {
                    return Reply.ok(panic);
                }
            }
            return Reply.notFound();
        });
    }

    /**
     * The user's entries, newest first, filtered by type, camera and time (start inclusive, finish
     * exclusive); limit 0 means all.
     */
    private static ArrayNode list(Store store, Request r, String type, Instant start, Instant finish, int cameraId, int limit) {
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode entry : store.history) {
            if (entry.path("UserId").asInt() != r.userId()) continue;
            if (type != null && !type.equals(entry.path("NotificationType").asText())) continue;
            if (cameraId != 0 && entry.path("CameraId").asInt() != cameraId) continue;
            Instant date = Instant.parse(entry.path("Date").asText());
            if (start != null && date.isBefore(start)) continue;
            if (finish != null && !date.isBefore(finish)) continue;
            found.add(entry);
        }
        found.sort(Comparator.comparing((JsonNode e) -> Instant.parse(e.path("Date").asText())).reversed());
        ArrayNode out = Http.JSON.createArrayNode();
        for (JsonNode entry : found) {
            if (limit > 0 && out.size() == limit) break;
            out.add(entry);
        }
        return out;
    }

    private static ObjectNode entry(Store store, Request r) {
        for (JsonNode entry : store.history) {
            if (entry.path("UserId").asInt() == r.userId() && entry.path("RowKey").asText().equals(r.text("rowKey"))) {
                return (ObjectNode) entry;
            }
        }
        return null;
    }
}
