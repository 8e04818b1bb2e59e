/*
 * Checks how the camera settings screen behaves when reading a camera's notification switches
 * fails. The screen is opened with the same Parceler-wrapped extras the player sends: a camera id,
 * a name and an owner flag. The first failure is a camera the logged-in account cannot read, which
 * shows the error toast and leaves the list without an adapter. The second comes after the backend
 * is reset, which leaves the session expired and sends the screen to AuthActivity.
 */
package com.ellaren.chat.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ellaren.testing.Backend;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Stub;
import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.ui.activity.CameraConfigActivity;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reading a camera's notification switches when the read fails (loading them: CameraConfigActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class ConfigSaveTaskTest {

    @Before
    public void setUp() {
        Stub.reset();
    }

    /** The settings screen as the player opens it for a camera. */
    private static CameraConfigActivity open(int cameraId) {
        // Each extra is wrapped with Parcels.wrap, so the screen has to unwrap it with Parcels; a
        // plain int or String extra would not be read the same way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraConfigActivity.class)
                .putExtra("camera_id", Parcels.wrap(cameraId))
                .putExtra("camera_name", Parcels.wrap("Câmera"))
                .putExtra("camera_owner", Parcels.wrap(false));
        // setup() runs the whole create, start and resume sequence, and the read of the switches
        // starts from there.
        return Robolectric.buildActivity(CameraConfigActivity.class, intent).setup().get();
    }

    @Test
    public void aCameraNotSharedShowsTheErrorAndAnExpiredSessionOpensLogin() {
        // Logs in the second test account through a throwaway host activity before either screen
        // opens.
        Flow.login(Robolectric.buildActivity(Activity.class).setup().get(), "bruno@example.com", "Senha456");
        CameraConfigActivity garage = open(11);
        // For camera 11 the read fails: the test waits for a toast whose text is the error_title
        // string, and the settings list never gets an adapter.
        Flow.waitFor(() -> garage.getString(R.string.error_title).equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertNull(((androidx.recyclerview.widget.RecyclerView) garage.findViewById(R.id.recycler_config)).getAdapter());

        // Resetting the backend between the two opens is what makes the login from before count as
        // an expired session on the second read.
        Backend.reset();
        CameraConfigActivity expired = open(10);
        // peekNextStartedActivity leaves the intent in place, so the assertion that follows can
        // still take it with getNextStartedActivity.
        Flow.waitFor(() -> shadowOf(expired).peekNextStartedActivity() != null, 20000);
        assertEquals(AuthActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }
}
