/* Stand-in backend for tests and local runs: chat groups, sent messages and the Firestore reads. */
package backend;

import backend.Http.Reply;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Chat endpoints. A sent message is written into the Firestore stand-in's "messages" collection,
 * which the app's Firestore client reads at https://firestore.googleapis.com/v1/&lt;path&gt;.
 */
final class ChatApi {

    private ChatApi() {
    }

    static void register(Router router, Store store) {
        router.auth("GET", "/api/mobile/users/groups", r -> Reply.ok(groups(store, r.user, 0)));
        router.auth("GET", "/api/mobile/users/groups/{cameraId}", r -> Reply.ok(groups(store, r.user, r.intParam("cameraId"))));
        router.auth("GET", "/api/mobile/groups/permission/{groupId}", r -> {
            ObjectNode group = Store.byId(store.groups, r.intParam("groupId"));
            if (group == null) return Reply.notFound();
            if (!store.isMember(group, r.user)) return Reply.forbidden();
            return Reply.ok(Http.obj().put("success", true).put("groupId", group.path("id").asInt()));
        });
        router.auth("POST", "/api/mobile/users/message", r -> {
            ObjectNode group = Store.byId(store.groups, r.body.path("groupId").asInt());
            if (group == null) return Reply.notFound();
            if (!store.isMember(group, r.user)) return Reply.forbidden();
            String text = r.text("message");
            if (text == null || text.isEmpty()) return Reply.error(400, "BAD_REQUEST");
            ObjectNode doc = store.collection("messages").addObject();
            String id = store.nextMessageId();
            doc.put("id", id);
            ObjectNode data = doc.putObject("data");
            data.put("groupId", group.path("id").asInt());
            data.put("userId", r.userId());
            data.put("userName", r.user.path("name").asText());
            data.put("groupTitle", group.path("title").asText());
            data.put("whitelabelId", store.whitelabel.path("id").asInt());
            data.put("timestamp", r.body.path("timestamp").asLong());
            data.put("message", text);
            data.put("received", false);
            return Reply.ok(Http.obj().put("success", true).put("id", id));
        });
        // Test hook standing for a member's device confirming a message: a receipt doc
        // {userId, userName, timestamp} and received:true on the message (seen as MODIFIED).
        router.open("POST", "/__stub/received", r -> {
            ObjectNode user = store.user(r.body.path("userId").asInt());
            JsonNode message = null;
            for (JsonNode doc : store.collection("messages")) {
                if (doc.path("id").asText().equals(r.text("messageId"))) message = doc;
            }
            if (message == null || user == null) return Reply.notFound();
            ObjectNode receipt = store.collection("messages/" + r.text("messageId") + "/received").addObject();
            receipt.put("id", user.path("id").asText());
            receipt.putObject("data").put("userId", user.path("id").asInt())
                    .put("userName", user.path("name").asText()).put("timestamp", System.currentTimeMillis());
            ((ObjectNode) message.path("data")).put("received", true);
            return Reply.done();
        });
        // Unlike the Firestore REST API, whose document list answers an object holding a
        // "documents" array of {name, fields with typed values} and takes paging and ordering
        // options rather than field filters, this route answers a bare array of {id, data}
        // documents, keeps only those whose data fields equal every query parameter, and sorts
        // them by data.timestamp in ascending order.
        router.open("GET", "/v1/**", r -> {
            ArrayNode collection = store.firestore.get(r.param("**"));
            List<JsonNode> docs = new ArrayList<>();
            if (collection != null) {
                for (JsonNode doc : collection) {
                    if (matches(doc.path("data"), r.query)) docs.add(doc);
                }
            }
            docs.sort(Comparator.comparingLong(d -> d.path("data").path("timestamp").asLong()));
            ArrayNode out = Http.JSON.createArrayNode();
            out.addAll(docs);
            return Reply.ok(out);
        });
    }

    /** The user's groups, all of them or only those of one camera: [{id,title,firebase_topic}]. */
    private static ArrayNode groups(Store store, ObjectNode user, int cameraId) {
        ArrayNode out = Http.JSON.createArrayNode();
        for (JsonNode group : store.groups) {
            if (cameraId != 0 && group.path("cameraId").asInt() != cameraId) continue;
            if (!store.isMember(group, user)) continue;
            out.addObject().put("id", group.path("id").asInt()).put("title", group.path("title").asText())
                    .put("firebase_topic", group.path("firebase_topic").asText());
        }
        return out;
    }

    /** Every query parameter must equal the document field of that name (compared as text). */
    private static boolean matches(JsonNode data, Map<String, String> filters) {
        for (Map.Entry<String, String> filter : filters.entrySet()) {
            JsonNode value = data.get(filter.getKey());
            if (value == null || !value.asText().equals(filter.getValue())) return false;
        }
        return true;
    }
}
