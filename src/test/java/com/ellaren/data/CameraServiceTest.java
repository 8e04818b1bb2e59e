/*
 * Tests the stored-camera queries and deletes. Before each test four cameras are written: two with
 * known factories and two marked UNKNOW. Lookups go through two classes, CameraService in this
 * package and the one in data.api.service, and getLocalCameras in the latter reads back what
 * addCameras stored. The filter calls take arrays of column names and values plus
 * Repository.Comparison values. The tests show that one EQUALS used over two columns matches
 * either value, while one NOTEQUALS matches rows that equal neither.
 */
package com.ellaren.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.database.Repository.Comparison;

import com.ellaren.model.Camera2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The stored cameras: the queries and deletes the camera list and its loader use. */
@RunWith(RobolectricTestRunner.class)
public class CameraServiceTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Four rows go in before each test; every count and title list below assumes exactly these
        // four.
        CameraService.addCameras(context, Arrays.asList(camera(10, "Portão", "ZOWEE"), camera(11, "Garagem", "INTELBRAS_IC3"),
                camera(12, "Recepção", "UNKNOW"), camera(13, "Loja", "UNKNOW")));
    }

    private static Camera2 camera(int id, String title, String factory) {
        Camera2 camera = new Camera2();
        camera.setId(id);
        camera.setTitle(title);
        camera.setFactory(factory);
        return camera;
    }

    private static List<String> titles(List<Camera2> cameras) {
        List<String> titles = new ArrayList<>();
        for (Camera2 camera : cameras) titles.add(camera.getTitle());
        return titles;
    }

    @Test
    public void queriesByTitleOrder() {
        // No column with its one comparison: every row (the list's stored cameras).
        assertEquals(Arrays.asList("Garagem", "Loja", "Portão", "Recepção"),
                titles(com.ellaren.data.api.service.CameraService.getLocalCameras(context)));
        // Looking up an existing title gives its camera, here id 13.
        assertEquals(13, CameraService.getCameraByTitle(context, "Loja").getId());
        // A title that is not stored still gives a camera object, one whose id is 0, rather than
        // null.
        assertEquals(0, CameraService.getCameraByTitle(context, "Sala").getId());
        assertEquals(4, CameraService.getCameraTitles(context).size());
        // With one EQUALS covering both factory entries, a row matches if it equals either value:
        // Garagem for INTELBRAS_IC3 and Portão for ZOWEE, returned in title order.
        assertEquals(Arrays.asList("Garagem", "Portão"), titles(CameraService.queryCameras(context,
                new String[]{"factory", "factory"}, new Object[]{"ZOWEE", "INTELBRAS_IC3"}, new Comparison[]{Comparison.EQUALS})));
        // With one NOTEQUALS the row must differ from both values, which leaves only the two
        // UNKNOW cameras.
        assertEquals(Arrays.asList("Loja", "Recepção"), titles(CameraService.queryCameras(context,
                new String[]{"factory", "factory"}, new Object[]{"ZOWEE", "INTELBRAS_IC3"}, new Comparison[]{Comparison.NOTEQUALS})));
    }

    @Test
    public void deletesByFilterOneOrAll() {
        // Two columns with one NOTEQUALS comparison: rows of neither brand (AND).
        assertTrue(CameraService.deleteCameras(context, new String[]{"factory", "factory"},
                new Object[]{"INTELBRAS_IC3", "ZOWEE"}, new Comparison[]{Comparison.NOTEQUALS}));
        // The delete removed the two UNKNOW rows, so the two branded cameras are left.
        assertEquals(Arrays.asList("Garagem", "Portão"), titles(com.ellaren.data.api.service.CameraService.getLocalCameras(context)));

        // removeCamera gets the object fetched by id 10, and it returns true on success.
        assertTrue(CameraService.removeCamera(context, CameraService.getCameraById(context, 10)));
        // A lookup by id that finds nothing returns null, while the title lookup above returns a
        // camera with id 0 instead.
        assertNull(CameraService.getCameraById(context, 10));
        // Clearing everything also returns true, and afterwards the title list is empty, not null.
        assertTrue(CameraService.removeAllCameras(context));
        assertTrue(CameraService.getCameraTitles(context).isEmpty());
    }
}
