/* Stand-in backend for tests and local runs: recordings, timelapses, clip downloads, thumbnails, video files. */
package backend;

import backend.Http.Reply;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/** Video endpoints. Each video belongs to one user ("userId") and one camera ("cameraId"). */
final class VideoApi {

    private static final long DAY = 24L * 60 * 60 * 1000;
    /** Entries of a timelapse series: one per second of playback. */
    private static final int SERIES_STEPS = 24;

    private VideoApi() {
    }

    static void register(Router router, Store store) {
        router.auth("GET", "/api/mobile/myrecords", r -> {
            List<JsonNode> mine = new ArrayList<>();
            for (JsonNode video : store.videos) {
                if (video.path("userId").asInt() == r.userId()) mine.add(video);
            }
            mine.sort(Comparator.comparingLong((JsonNode v) -> v.path("start").asLong()).reversed());
            ArrayNode out = Http.JSON.createArrayNode();
            for (JsonNode video : mine) {
                out.add(store.videoJson(video));
            }
            return Reply.ok(out);
        });
        router.auth("GET", "/api/mobile/cameras/record/delete/{id}", r -> {
            ObjectNode video = Store.byId(store.videos, r.intParam("id"));
            if (video == null || video.path("userId").asInt() != r.userId()) return Reply.notFound();
            Store.remove(store.videos, video);
            return Reply.done();
        });
        router.auth("GET", "/api/mobile/cameras/timelapses/{id}/metadata", r -> {
            // The id is a timelapse video's; a camera id gives the camera's last day.
            ObjectNode video = Store.byId(store.videos, r.intParam("id"));
            ObjectNode cam;
            long start;
            long finish;
            if (video != null && video.path("userId").asInt() == r.userId()) {
                cam = store.camera(video.path("cameraId").asInt());
                start = video.path("start").asLong();
                finish = video.path("finish").asLong();
            } else {
                cam = store.camera(r.intParam("id"));
                Reply denied = CameraApi.denied(r, cam, false);
                if (denied != null) return denied;
                finish = System.currentTimeMillis();
                start = finish - DAY;
            }
            if (cam == null) return Reply.notFound();
            ObjectNode out = Http.obj();
            ObjectNode series = out.putObject("series");
            for (int i = 0; i < SERIES_STEPS; i++) {
                series.put(String.valueOf(i * 1000), start + i * (finish - start) / SERIES_STEPS);
            }
            out.set("camera", Store.cameraJson(cam));
            return Reply.ok(out);
        });
        router.auth("POST", "/api/cameras/download/{id}", r -> {
            ObjectNode cam = store.camera(r.intParam("id"));
            Reply denied = CameraApi.denied(r, cam, false);
            if (denied != null) return denied;
            long start = r.body.path("start").asLong();
            long finish = r.body.path("finish").asLong();
            long now = System.currentTimeMillis();
            // The camera records continuously over its last recordDays days.
            int days = cam.path("recordDays").asInt();
            if (days <= 0 || start >= finish || start < now - days * DAY || finish > now + 60_000) {
                return Reply.fail("RETURN_MESSAGE_ERROR_DOWNLOAD_NO_FILE");
            }
            int id = store.nextId(store.videos);
            ObjectNode video = store.videos.addObject();
            String title = r.text("title") != null ? r.text("title") : "";
            video.put("id", id).put("userId", r.userId()).put("cameraId", cam.path("id").asInt());
            video.put("title", title).put("description", title).put("type", "DOWNLOAD").put("status", 1);
            video.put("start", start).put("finish", finish).put("createdDate", Store.isoNow());
            video.put("shot", cam.path("lastShot").asText()).put("shotUrl", cam.path("lastShot").asText());
            video.put("videoUrl", BackendServer.origin("video-portal.example") + "/media/videos/" + id + ".mp4");
            video.put("token", "");
            return Reply.ok(Http.obj().put("success", true).put("id", id));
        });
        router.auth("POST", "/api/mobile/cameras/record/download/{id}", r -> {
            // The download log: the phone is about to save this recording.
            ObjectNode video = Store.byId(store.videos, r.intParam("id"));
            if (video == null) return Reply.notFound();
            if (video.path("userId").asInt() != r.userId()) return Reply.forbidden();
            logEvent(store, r.userId(), "RECORD", video.path("id").asInt(), "DOWNLOAD", Http.JSON.valueToTree(System.currentTimeMillis()));
            return Reply.done();
        });
        router.auth("PUT", "/api/mobile/cameras/record/{id}", r -> {
            ObjectNode video = Store.byId(store.videos, r.intParam("id"));
            if (video == null) return Reply.notFound();
            if (video.path("userId").asInt() != r.userId()) return Reply.forbidden();
            String title = r.text("title");
            if (title == null || title.trim().isEmpty()) return Reply.error(400, "BAD_REQUEST");
            video.put("title", title);
            return Reply.ok(store.videoJson(video));
        });
        router.auth("POST", "/api/mobile/events", r -> {
            if (r.text("action") == null) return Reply.error(400, "BAD_REQUEST");
            logEvent(store, r.userId(), r.text("source"), r.body.path("id").asInt(), r.text("action"), r.body.path("time"));
            return Reply.done();
        });
        router.open("GET", "/__stub/events", r -> Reply.ok(store.events));
        router.open("GET", "/media/shots/**", r -> new Reply(200, placeholderPng(), "image/png"));
        router.open("GET", "/media/videos/{file}", r -> {
            // Every recording plays the same small clip; a deleted one is gone.
            String file = r.param("file");
            ObjectNode video = file.matches("\\d{1,9}\\.mp4") ? Store.byId(store.videos, Integer.parseInt(file.substring(0, file.length() - 4))) : null;
            if (video == null || !video.path("videoUrl").asText().endsWith("/" + r.param("file"))) return Reply.notFound();
            return new Reply(200, Files.readAllBytes(store.besideSeed("media/recording.mp4")), "video/mp4");
        });
    }

    private static void logEvent(Store store, int userId, String source, int id, String action, JsonNode time) {
        ObjectNode event = store.events.addObject();
        event.put("userId", userId).put("source", source).put("id", id).put("action", action);
        event.set("time", time);
    }

    /** A plain grey 320x180 picture standing in for camera snapshots. */
    private static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x60, 0x6A, 0x73));
        g.fillRect(0, 0, 320, 180);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
