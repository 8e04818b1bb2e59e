/*
 * Feeds JSON camera lists to ResponseParser.parseCameraList after the local store is seeded with
 * rows 20, 21 and 22 of brands ZOWEE, INTELBRAS_IC3 and UNKNOW. It checks the parsed owner, brand
 * and credentials, and which stored rows survive. Ana is logged in, and the tests expect UserId 1
 * to be owned by her and UserId 2 not.
 */
package com.ellaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.ellaren.data.CameraService;
import com.ellaren.model.Camera2;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Stub;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** ResponseParser.parseCameraList: owner, brand and the local rows it replaces. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserCamerasTest {

    private Context context;

    @Before
    public void setUp() {
        Stub.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Flow.login(activity, "ana@example.com", "Senha123");
        context = activity.getApplicationContext();
        // The seeded ids differ from the parsed ones, so a replaced row can be told apart from an
        // updated one.
        CameraService.addCameras(context, Arrays.asList(camera(20, "ZOWEE"), camera(21, "INTELBRAS_IC3"), camera(22, "UNKNOW")));
    }

    private static Camera2 camera(int id, String factory) {
        Camera2 camera = new Camera2();
        camera.setId(id);
        camera.setTitle("Antiga " + id);
        camera.setFactory(factory);
        return camera;
    }

    /**
     * Builds one camera item with the keys these tests send each time. extra is appended raw
     * before the closing brace, so it must start with a comma or be empty.
     */
    private static String json(int id, String streamName, int userId, String extra) {
        return "{\"id\":" + id + ",\"title\":\"Cam " + id + "\",\"stream_name\":\"" + streamName + "\",\"Plan\":{\"slug\":\"basic\"},"
                + "\"UserId\":" + userId + ",\"p2p_pass\":\"segredo\",\"p2p_login\":\"admin\"" + extra + "}";
    }

    /**
     * The items are joined into one JSON array and the results are keyed by id. A repeated id
     * keeps the last camera.
     */
    private Map<Integer, Camera2> parse(String... items) throws Exception {
        Map<Integer, Camera2> byId = new HashMap<>();
        for (Camera2 camera : ResponseParser.parseCameraList(context,
                new ObjectMapper().readTree("[" + String.join(",", items) + "]"))) {
            byId.put(camera.getId(), camera);
        }
        return byId;
    }

    @Test
    public void readsOwnerAndBrandAndReplacesTheStoredBrandCameras() throws Exception {
        // Camera 10 sends no factory yet is expected as ZOWEE.
        Map<Integer, Camera2> cameras = parse(
                json(10, "ZW7K3M9P2Q8R4T6V1X5Y", 1, ",\"lastShot\":\"https://video-portal.example/media/shots/p.png\""),
                json(11, "IC3GAR0001234567_ABC123", 2, ",\"factory\":\"UNKNOW\""),
                json(12, "recepcao", 2, ",\"factory\":\"UNKNOW\",\"lastShot\":null"));

        Camera2 own = cameras.get(10);
        assertTrue(own.isOwner());
        assertEquals("ZOWEE", own.getBrand());
        assertEquals("admin", own.getUsername());
        assertEquals("segredo", own.getPassword());
        assertEquals("https://video-portal.example/media/shots/p.png", own.getLastShot());
        // An IC3 device key wins over the factory sent.
        assertFalse(cameras.get(11).isOwner());
        assertEquals("INTELBRAS_IC3", cameras.get(11).getBrand());
        assertEquals("UNKNOW", cameras.get(12).getBrand());

        // Stored ZOWEE and IC3 rows are replaced by the list; rows of other brands stay.
        assertNull(CameraService.getCameraById(context, 20));
        assertNull(CameraService.getCameraById(context, 21));
        assertEquals("Antiga 22", CameraService.getCameraById(context, 22).getTitle());
        assertEquals("Cam 11", CameraService.getCameraById(context, 11).getTitle());
        // Four rows remain: the kept UNKNOW row 22 plus the parsed cameras 10, 11 and 12.
        assertEquals(4, com.ellaren.data.api.service.CameraService.getLocalCameras(context).size());
    }

    @Test
    public void aCameraWithAMissingKeyStopsTheParseAndKeepsTheStoredRows() throws Exception {
        // The second item lacks Plan and the p2p keys. Only the first camera comes back, nothing
        // is written, and the three seeded rows stay.
        Map<Integer, Camera2> cameras = parse(json(10, "ZW7K3M9P2Q8R4T6V1X5Y", 1, ""),
                "{\"id\":11,\"title\":\"Sem plano\",\"stream_name\":\"x\",\"UserId\":1}");
        assertEquals(1, cameras.size());
        assertNull(CameraService.getCameraById(context, 10));
        assertEquals(3, com.ellaren.data.api.service.CameraService.getLocalCameras(context).size());
    }
}
