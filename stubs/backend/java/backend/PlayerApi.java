/* Stand-in backend for tests and local runs: the camera player's live, playback and timeline calls and their media. */
package backend;

import backend.Http.Reply;
import backend.Http.Request;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The player's calls on video-portal.example. A camera records continuously over its last
 * recordDays days, cut into clips of ten minutes aligned on the clock; each clip has one preview
 * at its start. The user comes from the session cookie or from the "token" query (the user's
 * stream token). Media (clips, HLS live, previews) is open, as players fetch it without cookies.
 */
final class PlayerApi {

    private static final long DAY = 24L * 60 * 60 * 1000;
    static final long CLIP = 10 * 60 * 1000L;
    private static final int HLS_SEGMENT_SECONDS = 6;
    /** AAC frames at 8 kHz, 1024 samples each; their payload is filler (nothing decodes it). */
    private static final int RATE = 8000;
    private static final int FRAME_SAMPLES = 1024;

    private PlayerApi() {
    }

    static void register(Router router, Store store) {
        router.open("GET", "/api/cameras/{id}/live", r -> {
            ObjectNode cam = store.camera(r.intParam("id"));
            Reply denied = denied(store, r, cam);
            if (denied != null) return denied;
            if (!cam.path("status").asBoolean()) return Reply.fail("CAMERA_OFFLINE");
            return Reply.ok(Http.obj().put("url", cam.path("stream_url").asText())
                    .put("thumbnail", cam.path("lastShot").asText()));
        });
        router.open("GET", "/api/cameras/{id}/playback", r -> {
            ObjectNode cam = store.camera(r.intParam("id"));
            Reply denied = denied(store, r, cam);
            if (denied != null) return denied;
            long[] span = recorded(cam);
            long time = longQuery(r, "time");
            if (time < span[0] || time >= span[1]) return Reply.notFound();
            long start = time - Math.floorMod(time, CLIP);
            return Reply.ok(clip(cam, start, span).put("url", BackendServer.origin("video-portal.example")
                    + "/media/records/" + cam.path("id").asInt() + "/" + start + ".mp4"));
        });
        router.open("GET", "/api/cameras/{id}/records", r -> {
            ObjectNode cam = store.camera(r.intParam("id"));
            Reply denied = denied(store, r, cam);
            if (denied != null) return denied;
            long[] span = recorded(cam);
            long from = Math.max(span[0], longQuery(r, "start"));
            long to = Math.min(span[1], longQuery(r, "end"));
            ObjectNode out = Http.obj();
            ArrayNode records = out.putArray("records");
            for (long start = from - Math.floorMod(from, CLIP); start < to; start += CLIP) {
                records.add(clip(cam, start, span));
            }
            return Reply.ok(out);
        });
        router.open("GET", "/media/records/{id}/{file}", r -> {
            long start = Long.parseLong(r.param("file").replace(".mp4", ""));
            long[] span = recorded(store.camera(r.intParam("id")));
            return new Reply(200, mp4(Math.min(start + CLIP, span[1]) - Math.max(start, span[0])), "video/mp4");
        });
        router.open("GET", "/hls/{name}/index.m3u8", r -> {
            // A live window of three segments that moves with the clock.
            long sequence = System.currentTimeMillis() / (HLS_SEGMENT_SECONDS * 1000L) - 3;
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                    .append(HLS_SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
            for (long s = sequence; s < sequence + 3; s++) {
                playlist.append("#EXTINF:").append(HLS_SEGMENT_SECONDS).append(".0,\nsegment").append(s).append(".aac\n");
            }
            return new Reply(200, playlist.toString().getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
        });
        router.open("GET", "/hls/{name}/{segment}", r -> new Reply(200, adts(HLS_SEGMENT_SECONDS * RATE / FRAME_SAMPLES), "audio/aac"));
    }

    /** Like CameraApi.denied, but public cameras are open to all and the token query also identifies the user. */
    private static Reply denied(Store store, Request r, ObjectNode cam) {
        if (r.user == null) {
            for (int i = 0; i < store.users.size() && r.query.get("token") != null; i++) {
                if (store.users.get(i).path("token").asText().equals(r.query.get("token"))) r.user = (ObjectNode) store.users.get(i);
            }
        }
        if (r.user == null) return Reply.unauthorized();
        if (cam == null) return Reply.notFound();
        return Store.canSee(r.user, cam) || Store.isPublic(cam) ? null : Reply.forbidden();
    }

    /** The recorded span [start, end) of the camera: its last recordDays days, up to now. */
    static long[] recorded(ObjectNode cam) {
        long now = System.currentTimeMillis();
        return new long[]{now - (cam == null ? 0 : cam.path("recordDays").asInt()) * DAY, now};
    }

    private static long longQuery(Request r, String key) {
        try {
            return Long.parseLong(r.query.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The clip starting at start, cut to the recorded span, with its preview. */
    private static ObjectNode clip(ObjectNode cam, long start, long[] span) {
        ObjectNode record = Http.obj().put("start", Math.max(start, span[0])).put("end", Math.min(start + CLIP, span[1]));
        String shot = BackendServer.origin("video-portal.example") + "/media/shots/" + cam.path("slug").asText() + "-" + start + ".png";
        record.putArray("previews").addObject().put("start", record.path("start").asLong()).put("url", shot).put("thumbnail", shot);
        return record;
    }

    /** An ADTS stream of AAC frames (8 kHz mono, filler payload). */
    private static byte[] adts(int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = 7 + 8;
        for (int i = 0; i < frames; i++) {
            out.writeBytes(new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) 0x6C, (byte) (0x40 | (length >> 11)),
                    (byte) (length >> 3), (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC});
            out.writeBytes(new byte[8]);
        }
        return out.toByteArray();
    }

    /** A playable MP4 of the given length: one AAC track (8 kHz mono) of filler frames. */
    static byte[] mp4(long durationMs) {
        int samples = (int) Math.max(1, durationMs * RATE / 1000 / FRAME_SAMPLES);
        int sampleSize = 2;
        byte[] esds = box("esds", i32(0), new byte[]{3, 25, 0, 1, 0, 4, 17, 0x40, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 2, 0x15, (byte) 0x88, 6, 1, 2});
        byte[] mp4a = box("mp4a", new byte[6], i16(1), new byte[8], i16(1), i16(16), new byte[4], i32(RATE << 16), esds);
        byte[] stbl = box("stbl", box("stsd", i32(0), i32(1), mp4a),
                box("stts", i32(0), i32(1), i32(samples), i32(FRAME_SAMPLES)),
                box("stsc", i32(0), i32(1), i32(1), i32(samples), i32(1)),
                box("stsz", i32(0), i32(sampleSize), i32(samples)),
                box("stco", i32(0), i32(1), i32(0)));
        byte[] minf = box("minf", box("smhd", i32(0), i32(0)),
                box("dinf", box("dref", i32(0), i32(1), box("url ", i32(1)))), stbl);
        long ms = (long) samples * FRAME_SAMPLES * 1000 / RATE;
        byte[] mdia = box("mdia", box("mdhd", i32(0), i32(0), i32(0), i32(RATE), i32(samples * FRAME_SAMPLES), i16(0x55C4), i16(0)),
                box("hdlr", i32(0), i32(0), "soun".getBytes(StandardCharsets.US_ASCII), new byte[13]), minf);
        byte[] trak = box("trak", box("tkhd", i32(3), i32(0), i32(0), i32(1), i32(0), i32((int) ms), new byte[8],
                i16(0), i16(0), i16(0x100), i16(0), matrix(), i32(0), i32(0)), mdia);
        byte[] moov = box("moov", box("mvhd", i32(0), i32(0), i32(0), i32(1000), i32((int) ms), i32(0x10000), i16(0x100),
                new byte[10], matrix(), new byte[24], i32(2)), trak);
        byte[] ftyp = box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), i32(0x200), "isommp41".getBytes(StandardCharsets.US_ASCII));
        // The one chunk starts right after the mdat header; stco is the last 4 bytes of stbl's stco box.
        int offset = ftyp.length + moov.length + 8;
        int stco = indexOf(moov, "stco") + 12;
        ByteBuffer.wrap(moov, stco, 4).putInt(offset);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(ftyp);
        out.writeBytes(moov);
        out.writeBytes(box("mdat", new byte[samples * sampleSize]));
        return out.toByteArray();
    }

    private static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) body.writeBytes(part);
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size())
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(body.toByteArray()).array();
    }

    private static byte[] i32(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    private static byte[] i16(int value) {
        return ByteBuffer.allocate(2).putShort((short) value).array();
    }

    private static byte[] matrix() {
        return ByteBuffer.allocate(36).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0)
                .putInt(0).putInt(0).putInt(0x40000000).array();
    }

    private static int indexOf(byte[] data, String type) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        outer:
        for (int i = 0; i + 4 <= data.length; i++) {
            for (int j = 0; j < 4; j++) if (data[i + j] != t[j]) continue outer;
            return i;
        }
        return -1;
    }
}
