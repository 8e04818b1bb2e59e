package setup.camera;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellaren.model.Camera2;
import com.ellaren.util.SentryLogger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps on the device the cameras the setup wizard added or reconfigured, so the camera list can
 * show them before the server lists them. Entries live in the "CAMERA_CACHE" preferences, one per
 * camera id.
 */
public class CameraCache {

    private static final String PREFS = "CAMERA_CACHE";

    /**
     * Stores the camera, replacing an entry of the same id. expiresAt is a time in milliseconds
     * after which the entry is ignored; 0 keeps it until the next load from the server.
     */
    public void put(Context context, Camera2 camera, long expiresAt) {
        if (camera == null) return;
        try {
            JSONObject json = new JSONObject();
            json.put("id", camera.getId());
            json.put("title", camera.getTitle());
            json.put("stream_name", camera.getStreamName());
            json.put("factory", camera.getFactory());
            json.put("plan", camera.getPlan());
            json.put("p2p_login", camera.getP2pLogin());
            json.put("p2p_pass", camera.getP2pPass());
            json.put("owner", camera.isOwner());
            json.put("expires", expiresAt);
            prefs(context).edit().putString("camera_" + camera.getId(), json.toString()).apply();
        } catch (Exception e) {
            SentryLogger.logError(e);
        }
    }

    /**
     * The cameras kept and not expired, in no particular order.
     */
    public static List<Camera2> getCameras(Context context) {
        List<Camera2> cameras = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                long expires = json.optLong("expires", 0);
                if (expires != 0 && expires < now) continue;
                Camera2 camera = new Camera2();
                camera.setId(json.optInt("id"));
                camera.setTitle(json.optString("title"));
                camera.setStreamName(json.optString("stream_name"));
                camera.setFactory(json.optString("factory"));
                camera.setPlanSlug(json.optString("plan"));
                camera.setP2pLogin(json.optString("p2p_login"));
                camera.setP2pPass(json.optString("p2p_pass"));
                camera.setP2p(true);
                camera.setOwnedByUser(json.optBoolean("owner"));
                cameras.add(camera);
            } catch (Exception e) {
                SentryLogger.logError(e);
            }
        }
        return cameras;
    }

    /**
     * Drops every entry.
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
