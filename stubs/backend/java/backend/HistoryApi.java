/* Stand-in backend for tests and local runs: notification history and personal panics. */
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
    /** At most this many entries come back from historyType (one page; small, so paging shows). */
    private static final int PAGE = 2;

    private HistoryApi() {
    }

    static void register(Router router, Store store) {
        router.auth("GET", "/api/mobile/notification/history", r -> Reply.ok(list(store, r, null, null, null, 0, 0)));
        router.auth("GET", "/api/mobile/notification/historyType", r -> {
            try {
                Instant start = r.query.containsKey("timeStart") ? Instant.parse(r.query.get("timeStart")) : null;
                Instant finish = r.query.containsKey("timeFinish") ? Instant.parse(r.query.get("timeFinish")) : null;
                int cameraId = r.query.containsKey("cameraId") ? Integer.parseInt(r.query.get("cameraId")) : 0;
                return Reply.ok(list(store, r, r.query.get("typeNotification"), start, finish, cameraId, PAGE));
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
        router.auth("POST", "/api/mobile/personalPanic", r -> {
            if (!store.whitelabel.path("has_personal_panic").asBoolean()) return Reply.fail("DISABLED_FOR_USER");
            ObjectNode panic = Http.obj()
                    .put("userKey", "user-" + r.userId())
                    .put("key", "pp-" + (store.personalPanics.size() + 1))
                    .put("userId", r.userId())
                    .put("userName", r.user.path("name").asText())
                    .put("latitude", r.text("latitude"))
                    .put("longitude", r.text("longitude"))
                    .put("date", Store.isoNow());
            store.personalPanics.add(panic);
            return Reply.ok(Http.obj().put("success", true).put("userKey", panic.path("userKey").asText())
                    .put("key", panic.path("key").asText()));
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
