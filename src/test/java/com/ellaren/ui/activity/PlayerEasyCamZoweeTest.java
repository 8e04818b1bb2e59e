/*
 * Runs an owner's jobs on the camera reached over the IOTC connection: a firmware update offered
 * by dialog, and replacing the camera's default password, including a refused login and a reset
 * back to default. Players are opened and settings read through helpers of
 * EasycamSettingsActivityTest. dialogs finds shown alert dialogs by their text, and tutk reaches
 * the player's device connection. The @After resetCamera returns the simulated camera to its
 * default password, and the password test also calls it midway.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alvobex.controller.CameraView;
import com.alvobex.player.TutkConnection;
import com.ellaren.model.Camera2;
import com.ellaren.testing.Backend;
import com.ellaren.testing.Flow;
import com.solucoes.clean.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MyCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs of a ZOWEE camera's owner in the player: firmware update, default camera password. */
@RunWith(RobolectricTestRunner.class)
public class PlayerEasyCamZoweeTest {

    /**
     * The simulated camera's UID, used by resetCamera to connect directly.
     */
    private static final String UID = "ZW7K3M9P2Q8R4T6V1X5Y";

    private Activity host;

    @Before
    public void setUp() {
        Backend.reset();
        host = Robolectric.setupActivity(Activity.class);
        Flow.login(host, "ana@example.com", "Senha123");
    }

    /** The dialogs shown so far whose title or message holds the text. */
    private static List<AlertDialog> dialogs(String text) {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it is skipped on purpose, keeping the
            // update's progress dialog out of the matches.
            if (!(dialog instanceof AlertDialog) || dialog instanceof ProgressDialog) continue;
            CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
            CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
            // Matches on title or message, with nulls skipped. Every dialog shown so far counts,
            // including dismissed ones, so counts only grow during a test.
            if ((title != null && title.toString().contains(text)) || (message != null && message.toString().contains(text))) {
                found.add((AlertDialog) dialog);
            }
        }
        return found;
    }

    private static TutkConnection tutk(PlayerEasyCamActivity player) {
        return ((CameraView) player.findViewById(R.id.cameraView)).getTutkConnection();
    }

    @Test
    public void updatesFirmwareOffered() {
        ActivityController<PlayerEasyCamActivity> controller = EasycamSettingsActivityTest.openPlayer(host, Flow.camera(host, 10));
        PlayerEasyCamActivity player = controller.get();
        // The camera reports 1.4.2.0; the backend offers 1.4.2.1 for its model.
        Flow.waitFor(() -> !dialogs("(1.4.2.1)").isEmpty(), 10000);
        dialogs("(1.4.2.1)").get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a determinate progress dialog with progress above zero, which means the
        // transfer is under way.
        Flow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !((ProgressDialog) ShadowDialog.getLatestDialog()).isIndeterminate()
                && ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress() > 0, 10000);
        String ended = player.getString(R.string.ended_update);
        Flow.waitFor(() -> !dialogs(ended).isEmpty() && dialogs(ended).get(0).isShowing(), 20000);
        dialogs(ended).get(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The camera now runs the new version, and its settings offer no update.
        ActivityController<EasycamSettingsActivity> settings = EasycamSettingsActivityTest.openSettings(player);
        assertEquals("1.4.2.1", EasycamSettingsActivityTest.deviceInfo(settings.get())[1]);
        // With the camera up to date, the settings adapter has nothing at position 7.
        assertNull(settings.get().settingsAdapter.getItem(7));
        settings.destroy();
        // The player is destroyed only after the settings screen opened from it is gone.
        controller.pause().stop().destroy();
    }

    @Test
    public void replacesDefaultPassword() {
        // The seed camera logs in as "admin", the camera's default: a motion reply asks for a new password.
        ActivityController<PlayerEasyCamActivity> controller = EasycamSettingsActivityTest.openPlayer(host, Flow.camera(host, 10));
        PlayerEasyCamActivity player = controller.get();
        String title = player.getString(R.string.change_camera_password);
        Flow.waitFor(() -> dialogs(title).size() == 1, 10000);
        AlertDialog dialog = dialogs(title).get(0);
        // The dialog's view is a LinearLayout whose first two children are the new password and
        // its repeat, given the same value.
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText("Nova1234");
        ((EditText) fields.getChildAt(1)).setText("Nova1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The player reconnects with the new login and password, which the camera now takes.
        Flow.waitFor(() -> "Nova1234".equals(tutk(player).getDeviceInfo().View_Password) && tutk(player).getSnapshot() != null, 10000);
        Camera2 saved = Flow.camera(host, 10);
        assertEquals("Nova1234", saved.getPassword());
        assertNotEquals("admin", saved.getUsername());
        assertEquals(saved.getUsername(), tutk(player).getDeviceInfo().View_Account);
        Flow.settle(500);
        // After 500 ms there is still one matching dialog, so the prompt did not return after the
        // new login.
        assertEquals(1, dialogs(title).size());
        controller.pause().stop().destroy();

        // A login the camera refuses that already is "admin": the player shows the failure.
        Camera2 refused = Flow.camera(host, 10);
        refused.setUsername("admin");
        refused.setPassword("Errada12");
        ActivityController<PlayerEasyCamActivity> failed = EasycamSettingsActivityTest.openPlayer(host, refused);
        Flow.waitFor(() -> failed.get().findViewById(R.id.tryAgainError).getVisibility() == View.VISIBLE, 10000);
        failed.pause().stop().destroy();

        // The camera is reset to its default password: the stored one is wrong, the player falls
        // back to "admin", gets the video and asks again for a new password.
        resetCamera("Nova1234");
        ActivityController<PlayerEasyCamActivity> again = EasycamSettingsActivityTest.openPlayer(host, saved);
        // The count reaches 2 because the first test part's dialog is still among the shown
        // dialogs; index 1 is the new one.
        Flow.waitFor(() -> dialogs(title).size() == 2, 10000);
        assertEquals("admin", tutk(again.get()).getDeviceInfo().View_Account);
        assertNotNull(tutk(again.get()).getSnapshot());
        dialogs(title).get(1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        again.pause().stop().destroy();
    }

    /** Sets the simulated camera back to its default password, as its reset button would. */
    @After
    public void resetCamera() {
        // Passes "Nova1234" as the camera's current password, whichever test ran.
        resetCamera("Nova1234");
    }

    private static void resetCamera(String password) {
        final boolean[] done = new boolean[1];
        MyCamera camera = new MyCamera("reset", UID, password, password);
        camera.registerIOTCListener(new IRegisterIOTCListener() {
            public void receiveFrameData(Camera c, int channel, Bitmap frame) { }
            public void receiveFrameInfo(Camera c, int channel, long rate, int fps, int online, int frames, int incomplete) { }
            public void receiveSessionInfo(Camera c, int state) { }
            // Either callback sets done; each overwrites it, so the latest channel or IOCtrl event
            // decides.
            public void receiveChannelInfo(Camera c, int channel, int state) { done[0] = state > 2; }
            public void receiveIOCtrlData(Camera c, int channel, int type, byte[] data) { done[0] = type == 819; }
        });
        // Connects, starts channel 0 with the current password, and then sends the password
        // request from the current password to "admin".
        camera.connect(UID);
        camera.start(0, password, password);
        camera.sendIOCtrl(0, 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.build(password, "admin"));
        // Waits for up to 5000 ms for a reply and then disconnects.
        Flow.waitFor(() -> done[0], 5000);
        camera.disconnect();
    }
}
