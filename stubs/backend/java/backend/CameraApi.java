/* Stand-in backend for tests and local runs: cameras, sharing, per-camera settings, dashboards, panic. */
package backend;

import backend.Http.Reply;
import backend.Http.Request;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Camera endpoints. A user sees the cameras they own and those shared with them (accepted); only
 * the owner renames, deletes or manages sharing.
 */
final class CameraApi {

    private static final String[] NOTIFICATION_KEYS = {"all", "panic", "status", "movement", "neural"};

    private CameraApi() {
    }

    static void register(Router router, Store store) {
        router.auth("GET", "/api/mobile/mycameras", r -> Reply.ok(visibleCameras(store, r, null)));
        router.auth("GET", "/api/mobile/cameras/zowee", r -> Reply.ok(visibleCameras(store, r, "ZOWEE")));
        router.auth("POST", "/api/mobile/cameras/accessKey", r -> {
            ObjectNode cam = byStream(store, r.text("uid"));
            Reply denied = denied(r, cam, true);
            if (denied != null) return denied;
            // A camera still on the default login ("admin") gets its own access key as login.
            String login = cam.path("p2p_login").asText();
            if (login.isEmpty() || login.equals("admin")) {
                cam.put("p2p_login", "u" + r.userId() + "c" + cam.path("id").asInt());
            }
            return Reply.ok(Http.obj().put("uid", cam.path("stream_name").asText())
                    .put("username", cam.path("p2p_login").asText())
                    .put("p2p_login", cam.path("p2p_login").asText()).put("p2p_pass", cam.path("p2p_pass").asText()));
        });
        router.auth("GET", "/api/mobile/cameras/ota/{model}/{uid}", r -> {
            // The newest firmware of the camera model (seed "firmware"); "" when none is known.
            JsonNode firmware = store.seed.path("firmware");
            boolean known = firmware.path("model").asText().equals(r.param("model"));
            return Reply.ok(Http.obj().put("version", known ? firmware.path("version").asText() : "")
                    .put("url", known ? firmware.path("url").asText() : ""));
        });
        router.open("GET", "/media/detections/{file}", r -> new Reply(200, detectionPng(store, r.param("file")), "image/png"));
        router.auth("POST", "/api/mobile/cameras/publish", r -> publish(store, r));
        router.auth("POST", "/api/mobile/cameras/validateduplicatedUID", r -> Reply.ok(Http.obj()
                .put("uid", r.text("uid")).put("registered", byStream(store, r.text("uid")) != null)));
        router.auth("PATCH", "/api/mobile/cameras/{key}/config", r -> {
            ObjectNode cam = byStream(store, r.param("key"));
            Reply denied = denied(r, cam, true);
            if (denied != null) return denied;
            if (r.text("title") != null && !r.text("title").isEmpty()) cam.put("title", r.text("title"));
            if (r.text("p2p_pass") != null) cam.put("p2p_pass", r.text("p2p_pass"));
            return Reply.ok(Store.cameraJson(cam));
        });
        router.auth("DELETE", "/api/mobile/cameras/delete/{id}", r -> {
            ObjectNode cam = store.camera(r.intParam("id"));
            Reply denied = denied(r, cam, true);
            if (denied != null) return denied;
            Store.remove(store.cameras, cam);
            store.seed.withArray("cameraDeletions").addObject().put("cameraId", cam.path("id").asInt())
                    .put("userId", r.userId()).put("reasonId", r.body.path("CameraDeletionReasonId").asInt())
                    .put("description", r.body.path("deletionDescription").asText());
            removeWhere(store.groups, "cameraId", cam.path("id").asInt());
            removeWhere(store.videos, "cameraId", cam.path("id").asInt());
            return Reply.done();
        });
        // Test hook: the reasons given for deleted cameras.
        router.open("GET", "/__stub/cameraDeletions", r -> Reply.ok(store.seed.withArray("cameraDeletions")));
        router.auth("GET", "/api/mobile/cameras/notifications/{id}", r -> {
            ObjectNode cam = store.camera(r.intParam("id"));
            Reply denied = denied(r, cam, false);
            return denied != null ? denied : Reply.ok(notifications(store, cam, r.userId()));
        });
        router.auth("PUT", "/api/mobile/cameras/notifications/{id}", r -> {
            ObjectNode cam = store.camera(r.intParam("id"));
            Reply denied = denied(r, cam, false);
            if (denied != null) return denied;
            ObjectNode settings = notifications(store, cam, r.userId());
            for (String key : NOTIFICATION_KEYS) {
                if (r.body.has(key)) settings.put(key, r.body.get(key).asBoolean());
            }
            settings.remove("id");
            cam.withObject("notifications").set(String.valueOf(r.userId()), settings);
            return Reply.ok(notifications(store, cam, r.userId()));
        });
        router.auth("POST", "/api/mobile/cameras/permission/{id}", r -> {
            ObjectNode cam = store.camera(r.intParam("id"));
            if (cam == null) return Reply.notFound();
            if (!Store.canSee(r.user, cam) && !Store.isPublic(cam)) return Reply.forbidden();
            return Reply.ok(status(store, r, cam));
        });
        router.auth("GET", "/api/mobile/cameras/{id}/share", r -> {
            ObjectNode cam = store.camera(r.intParam("id"));
            Reply denied = denied(r, cam, true);
            if (denied != null) return denied;
            ArrayNode users = Http.JSON.createArrayNode();
            for (JsonNode share : cam.path("shares")) {
                ObjectNode user = store.user(share.path("userId").asInt());
                if (user == null) continue;
                users.addObject().put("id", user.path("id").asInt()).put("name", user.path("name").asText())
                        .put("email", user.path("email").asText()).put("accepted", share.path("accepted").asBoolean());
            }
            ObjectNode out = Http.obj();
            out.set("users", users);
            out.put("chat", cam.path("shareChat").asBoolean());
            return Reply.ok(out);
        });
        router.auth("POST", "/api/mobile/cameras/{id}/share", r -> {
            ObjectNode cam = store.camera(r.intParam("id"));
            Reply denied = denied(r, cam, true);
            if (denied != null) return denied;
            ObjectNode invited = store.userByEmail(r.text("email"));
            if (invited == null) {
                for (JsonNode other : store.seed.path("otherPlatformEmails")) {
                    if (other.asText().equalsIgnoreCase(String.valueOf(r.text("email")).trim())) {
                        return Reply.fail("RETURN_MESSAGE_MAIL_ALREADY_REGISTERED_IN_OTHER_WHITELABEL");
                    }
                }
                return Reply.fail("RETURN_MESSAGE_MAIL_NOT_REGISTERED");
            }
            int invitedId = invited.path("id").asInt();
            if (invitedId == r.userId() || Store.share(cam, invitedId) != null) {
                return Reply.fail("RETURN_MESSAGE_MAIL_ALREADY_REGISTERED");
            }
            cam.withArray("shares").addObject().put("userId", invitedId).put("accepted", true);
            return Reply.ok(Http.obj().put("userId", invitedId).put("accepted", true));
        });
        router.auth("PUT", "/api/mobile/cameras/{id}/share", r -> {
            ObjectNode cam = store.camera(r.intParam("id"));
            Reply denied = denied(r, cam, true);
            if (denied != null) return denied;
            if (r.body.has("chat")) cam.put("shareChat", r.body.get("chat").asBoolean());
            return Reply.ok(Http.obj().put("success", true).put("chat", cam.path("shareChat").asBoolean()));
        });
        router.auth("DELETE", "/api/mobile/cameras/{id}/share/{userId}", r -> {
            ObjectNode cam = store.camera(r.intParam("id"));
            Reply denied = denied(r, cam, true);
            if (denied != null) return denied;
            ObjectNode share = Store.share(cam, r.intParam("userId"));
            if (share == null) return Reply.notFound();
            Store.remove(cam.withArray("shares"), share);
            return Reply.done();
        });
        router.auth("GET", "/api/mobile/dashboards", r -> {
            ArrayNode out = Http.JSON.createArrayNode();
            for (JsonNode dashboard : store.dashboards) {
                ObjectNode section = out.addObject();
                section.put("title", dashboard.path("title").asText());
                section.put("type", dashboard.path("type").asInt());
                ArrayNode list = section.putArray("CameraDashboard");
                for (JsonNode id : dashboard.path("cameraIds")) {
                    ObjectNode cam = store.camera(id.asInt());
                    if (cam != null && (Store.canSee(r.user, cam) || Store.isPublic(cam))) list.add(Store.cameraJson(cam));
                }
            }
            return Reply.ok(out);
        });
        router.auth("GET", "/api/mobile/panicAlert/{id}", r -> {
            ObjectNode cam = store.camera(r.intParam("id"));
            Reply denied = denied(r, cam, false);
            if (denied != null) return denied;
            if (Store.isPublic(cam)) return Reply.fail("CANT_SEND_PANIC_ALERT_TO_PUBLIC_CAMERA");
            // Panic is a plan feature: the whitelabel must offer it and the camera's plan include it.
            if (!store.whitelabel.path("has_panic").asBoolean() || !cam.path("panic").asBoolean()) {
                return Reply.fail("DISABLED_FOR_USER");
            }
            // Kept with the sender's position (query latitude/longitude, absent when unknown).
            ObjectNode alert = cam.withArray("panicAlerts").addObject().put("userId", r.userId()).put("date", Store.isoNow());
            alert.put("latitude", r.query.get("latitude")).put("longitude", r.query.get("longitude"));
            return Reply.done();
        });
        router.open("GET", "/__stub/cameras/{id}/panicAlerts", r -> {
            ObjectNode cam = store.camera(r.intParam("id"));
            return cam == null ? Reply.notFound() : Reply.ok(cam.withArray("panicAlerts"));
        });
        router.auth("GET", "/api/mobile/notification-schedule/{id}", r -> {
            ObjectNode cam = store.camera(r.intParam("id"));
            Reply denied = denied(r, cam, false);
            return denied != null ? denied
                    : Reply.ok(cam.has("schedule") ? cam.get("schedule") : Http.JSON.createArrayNode());
        });
    }

    /** 404 for no camera, 403 when the user may not see it (or, with ownerOnly, does not own it). */
    static Reply denied(Request r, ObjectNode cam, boolean ownerOnly) {
        if (cam == null) return Reply.notFound();
        if (ownerOnly ? !Store.owns(r.user, cam) : !Store.canSee(r.user, cam)) return Reply.forbidden();
        return null;
    }

    private static ArrayNode visibleCameras(Store store, Request r, String factory) {
        ArrayNode out = Http.JSON.createArrayNode();
        for (JsonNode cam : store.cameras) {
            if (!Store.canSee(r.user, cam)) continue;
            if (factory != null && !factory.equalsIgnoreCase(cam.path("factory").asText())) continue;
            out.add(Store.cameraJson(cam));
        }
        return out;
    }

    static ObjectNode byStream(Store store, String streamName) {
        if (streamName == null) return null;
        for (JsonNode cam : store.cameras) {
            if (cam.path("stream_name").asText().equals(streamName)) return (ObjectNode) cam;
        }
        return null;
    }

    private static void removeWhere(ArrayNode list, String key, int value) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).path(key).asInt() == value) list.remove(i);
        }
    }

    /** The user's switches for the camera (seed "newCameraNotifications" until saved), with "id". */
    private static ObjectNode notifications(Store store, ObjectNode cam, int userId) {
        JsonNode saved = cam.path("notifications").get(String.valueOf(userId));
        ObjectNode out = (saved != null ? saved : store.seed.get("newCameraNotifications")).deepCopy();
        out.put("id", cam.path("id").asInt());
        return out;
    }

    private static Reply publish(Store store, Request r) {
        String uid = r.text("streamName");
        if (uid == null || uid.isEmpty()) return Reply.error(400, "BAD_REQUEST");
        ObjectNode cam = byStream(store, uid);
        if (cam != null && !Store.owns(r.user, cam)) return Reply.fail("CAMERA_ALREADY_REGISTERED");
        if (cam == null) {
            cam = store.seed.get("newCamera").deepCopy();
            int id = store.nextId(store.cameras);
            cam.put("id", id);
            cam.put("slug", "camera-" + id);
            cam.put("UserId", r.userId());
            cam.put("stream_name", uid);
            store.cameras.add(cam);
        }
        for (String key : new String[]{"title", "p2p_login", "p2p_pass", "factory"}) {
            if (r.text(key) != null) cam.put(key, r.text(key));
        }
        if (r.body.has("is_p2p")) cam.put("is_p2p", r.body.get("is_p2p").asBoolean());
        return Reply.ok(Store.cameraJson(cam));
    }

    /** What the player needs beyond the list: access, owner/shared, online, recording, AI set-up. */
    private static ObjectNode status(Store store, Request r, ObjectNode cam) {
        boolean owner = Store.owns(r.user, cam);
        ObjectNode out = Http.obj();
        out.put("id", cam.path("id").asInt());
        out.put("allowed", true);
        out.put("owner", owner);
        out.put("shared", !owner && Store.canSee(r.user, cam));
        out.put("online", cam.path("status").asBoolean());
        out.put("recordEnabled", cam.path("recordDays").asInt() > 0);
        out.put("motionEnabled", notifications(store, cam, r.userId()).path("movement").asBoolean());
        out.put("recordType", cam.path("recordType").asText());
        out.put("secret", "");
        out.put("ip", "");
        out.put("port", 0);
        out.set("aiConfig", cam.has("aiConfig") ? cam.get("aiConfig").deepCopy()
                : Http.obj().put("type", "").put("value", ""));
        out.set("details", lastDetection(store, cam));
        return out;
    }

    /** The camera's newest plate or object alert (history) in the app's VehicleInfo shape, or null. */
    private static JsonNode lastDetection(Store store, ObjectNode cam) {
        JsonNode last = null;
        for (JsonNode entry : store.history) {
            String type = entry.path("NotificationType").asText();
            if (entry.path("CameraId").asInt() != cam.path("id").asInt()
                    || !(type.equals("PLATE") || type.equals("OBJECT_DETECTION"))) continue;
            if (last == null || entry.path("Date").asText().compareTo(last.path("Date").asText()) > 0) last = entry;
        }
        if (last == null) return Http.JSON.nullNode();
        ObjectNode details = Http.obj();
        details.put("type", last.path("NotificationType").asText());
        details.put("imageUrl", BackendServer.origin("video-portal.example") + "/media/detections/"
                + last.path("RowKey").asText() + ".png");
        // The app's position models read JSON text: the plate's corner points, the car's box.
        if (last.has("PlatePosition")) details.put("platePosition", last.get("PlatePosition").toString());
        if (last.has("CarPosition")) details.put("carPosition", last.get("CarPosition").toString());
        if (last.has("MovementArea")) details.set("movementArea", last.get("MovementArea").deepCopy());
        return details;
    }

    /** The alert's 1280x720 picture: a grey scene with the car (dark) and the plate (white) drawn. */
    private static byte[] detectionPng(Store store, String file) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(1280, 720, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x60, 0x6A, 0x73));
        g.fillRect(0, 0, 1280, 720);
        for (JsonNode entry : store.history) {
            if (!file.equals(entry.path("RowKey").asText() + ".png")) continue;
            JsonNode car = entry.path("CarPosition");
            g.setColor(new java.awt.Color(0x20, 0x24, 0x28));
            g.fillRect(car.path("x").asInt(), car.path("y").asInt(), car.path("width").asInt(), car.path("height").asInt());
            java.awt.Polygon plate = new java.awt.Polygon();
            for (JsonNode point : entry.path("PlatePosition")) plate.addPoint(point.path("x").asInt(), point.path("y").asInt());
            g.setColor(java.awt.Color.WHITE);
            g.fillPolygon(plate);
        }
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
