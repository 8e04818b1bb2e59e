/* Stand-in backend for tests and local runs: all state, in memory, loaded from the seed file. */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The backend's data. Lists hold the seed's JSON objects, which the handlers change in place;
 * callers hold the store's lock (the server runs one call at a time through it).
 */
final class Store {

    /** User keys the app's user model reads; everything else on a user stays on the server. */
    private static final List<String> USER_KEYS = List.of("id", "name", "email", "phone", "nickname", "image",
            "permissions", "confirmedEmail", "confirmedPhone", "isNpsSurveyAvailable", "firebaseAuth", "token",
            "didAcceptUseTerms", "allowSendLocation", "cpf", "rg", "street", "streetNumber", "complement", "district",
            "cep", "city", "state", "pushStatus", "pushMovement", "pushPanic", "pushChat", "pushAll", "pushNeural");

    /** Camera keys that stay on the server. */
    private static final List<String> CAMERA_INTERNAL = List.of("shares", "shareChat", "notifications",
            "recordDays", "panic", "schedule", "aiConfig", "details", "panicAlerts");

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Path seedFile;

    ObjectNode seed;
    ObjectNode whitelabel;
    ArrayNode users;
    ArrayNode cameras;
    ArrayNode videos;
    ArrayNode groups;
    ArrayNode history;
    ArrayNode dashboards;
    ArrayNode personalPanics;
    /** Actions the app reported (download log, screenshot, share): {userId, source, id, action, time}. */
    ArrayNode events;
    /** Firestore stand-in: collection path (e.g. "messages", "messages/m1/received") to [{id,data}]. */
    final Map<String, ArrayNode> firestore = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, Integer> resetTokens = new HashMap<>();
    /** Phone number digits to the code sent to it. */
    final Map<String, String> phoneCodes = new HashMap<>();
    /** Path to the error status its next call answers (test hook POST /__stub/fail). */
    final Map<String, Integer> failures = new HashMap<>();
    /** Path to the milliseconds its next reply waits (test hook POST /__stub/slow). */
    final Map<String, Integer> delays = new HashMap<>();
    private final Map<ArrayNode, Integer> lastIds = new IdentityHashMap<>();
    private int nextMessage;

    Store(Path seedFile) {
        this.seedFile = seedFile;
    }

    /** (Re)loads everything from the seed file and forgets sessions and issued tokens. */
    void load() throws IOException {
        seed = (ObjectNode) Http.JSON.readTree(seedFile.toFile());
        whitelabel = (ObjectNode) seed.get("whitelabel");
        users = (ArrayNode) seed.get("users");
        cameras = (ArrayNode) seed.get("cameras");
        videos = (ArrayNode) seed.get("videos");
        moveVideosToRecentDays();
        groups = (ArrayNode) seed.get("groups");
        history = (ArrayNode) seed.get("notificationHistory");
        dashboards = (ArrayNode) seed.get("dashboards");
        personalPanics = (ArrayNode) seed.get("personalPanics");
        events = seed.withArray("events");
        firestore.clear();
        Iterator<Map.Entry<String, JsonNode>> it = seed.get("firestore").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> entry = it.next();
            firestore.put(entry.getKey(), (ArrayNode) entry.getValue());
        }
        sessions.clear();
        resetTokens.clear();
        phoneCodes.clear();
        failures.clear();
        delays.clear();
        lastIds.clear();
        nextMessage = 1000;
    }

    /**
     * Moves the seed's videos whole days on, so that the newest ends within the last day: the
     * timelapses then fall inside their camera's recorded span, as a user's recent ones do.
     */
    private void moveVideosToRecentDays() {
        long newest = 0;
        for (JsonNode video : videos) {
            newest = Math.max(newest, video.path("finish").asLong());
        }
        long shift = (System.currentTimeMillis() - newest) / DAY * DAY;
        for (JsonNode node : videos) {
            ObjectNode video = (ObjectNode) node;
            video.put("start", video.path("start").asLong() + shift).put("finish", video.path("finish").asLong() + shift);
            video.put("createdDate", iso(Instant.parse(video.path("createdDate").asText()).toEpochMilli() + shift));
        }
    }

    /** A file kept beside the seed, e.g. "media/recording.mp4". */
    Path besideSeed(String name) {
        return seedFile.resolveSibling(name);
    }

    // ---- lookups

    static ObjectNode byId(ArrayNode list, int id) {
        for (JsonNode node : list) {
            if (node.path("id").asInt() == id) return (ObjectNode) node;
        }
        return null;
    }

    /** A new id for the list: above every id it holds or has handed out, so ids are never reused. */
    int nextId(ArrayNode list) {
        int max = lastIds.getOrDefault(list, 0);
        for (JsonNode node : list) {
            max = Math.max(max, node.path("id").asInt());
        }
        lastIds.put(list, max + 1);
        return max + 1;
    }

    static void remove(ArrayNode list, JsonNode item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) {
                list.remove(i);
                return;
            }
        }
    }

    ObjectNode user(int id) {
        return byId(users, id);
    }

    ObjectNode userByEmail(String email) {
        if (email == null || email.isBlank()) return null;
        for (JsonNode user : users) {
            if (user.path("email").asText().equalsIgnoreCase(email.trim())) return (ObjectNode) user;
        }
        return null;
    }

    ObjectNode userByPhone(String phone) {
        String digits = digits(phone);
        if (digits.isEmpty()) return null;
        for (JsonNode user : users) {
            if (digits(user.path("phone").asText()).equals(digits)) return (ObjectNode) user;
        }
        return null;
    }

    ObjectNode camera(int id) {
        return byId(cameras, id);
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    // ---- sessions

    String newSession(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    ObjectNode sessionUser(String token) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null ? null : user(id);
    }

    // ---- camera access

    static boolean owns(ObjectNode user, JsonNode camera) {
        return user != null && camera.path("UserId").asInt() == user.path("id").asInt();
    }

    /** The user's share entry on the camera, or null. */
    static ObjectNode share(JsonNode camera, int userId) {
        for (JsonNode share : camera.path("shares")) {
            if (share.path("userId").asInt() == userId) return (ObjectNode) share;
        }
        return null;
    }

    /** Owner, or a user the camera is shared with (accepted). */
    static boolean canSee(ObjectNode user, JsonNode camera) {
        if (owns(user, camera)) return true;
        ObjectNode share = user == null ? null : share(camera, user.path("id").asInt());
        return share != null && share.path("accepted").asBoolean();
    }

    static boolean isPublic(JsonNode camera) {
        return camera.path("CameraConfig").path("public").asBoolean();
    }

    // ---- chat groups

    /** Members of a group: its camera's owner, plus accepted shares while the camera's chat is on. */
    boolean isMember(JsonNode group, ObjectNode user) {
        if (user == null) return false;
        int userId = user.path("id").asInt();
        ObjectNode camera = camera(group.path("cameraId").asInt());
        if (camera == null) {
            for (JsonNode member : group.path("members")) {
                if (member.asInt() == userId) return true;
            }
            return false;
        }
        return owns(user, camera) || (camera.path("shareChat").asBoolean() && canSee(user, camera));
    }

    String nextMessageId() {
        return "m" + (nextMessage++);
    }

    ArrayNode collection(String path) {
        return firestore.computeIfAbsent(path, p -> Http.JSON.createArrayNode());
    }

    // ---- JSON the app reads

    static ObjectNode userJson(JsonNode user) {
        ObjectNode out = Http.obj();
        for (String key : USER_KEYS) {
            if (user.has(key)) out.set(key, user.get(key).deepCopy());
        }
        return out;
    }

    static ObjectNode cameraJson(JsonNode camera) {
        ObjectNode out = camera.deepCopy();
        out.remove(CAMERA_INTERNAL);
        return out;
    }

    /** The camera as embedded in a video ("Camera" of Video). */
    static ObjectNode videoCameraJson(JsonNode camera) {
        ObjectNode out = Http.obj();
        out.put("id", camera.path("id").asInt());
        out.put("slug", camera.path("slug").asText());
        out.put("stream_name", camera.path("stream_name").asText());
        out.put("title", camera.path("title").asText());
        return out;
    }

    ObjectNode videoJson(JsonNode video) {
        ObjectNode out = video.deepCopy();
        out.remove(List.of("userId", "cameraId"));
        ObjectNode camera = camera(video.path("cameraId").asInt());
        out.set("Camera", camera != null ? videoCameraJson(camera) : Http.obj().put("id", video.path("cameraId").asInt()));
        return out;
    }

    /** Now as the UTC text the app's dates use, e.g. "2025-05-02T12:00:00.000Z". */
    static String isoNow() {
        return iso(System.currentTimeMillis());
    }

    private static String iso(long millis) {
        return Instant.ofEpochMilli(millis).toString().replaceFirst("(\\d{2}:\\d{2}:\\d{2})Z$", "$1.000Z");
    }
}
