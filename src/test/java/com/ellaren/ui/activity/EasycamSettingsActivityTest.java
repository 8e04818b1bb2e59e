/*
 * Robolectric tests drive the camera settings screen the way a user reaches it. From the player,
 * openSettings clicks the settings button, relaunches the recorded intent as
 * EasycamSettingsActivity and waits until the adapter's rows hold the camera's values. The main
 * test reads the simulated camera's switches and device info, changes rows by option id through
 * tap, renames the camera in a dialog and saves from the menu. It then checks the result in the
 * player, in the backend's notification settings read back by ConfigSaveTask, and in a second
 * settings screen. The other test checks that the screen finishes cancelled when its intent
 * carries no camera.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.chat.listener.DeviceCallback;
import com.ellaren.chat.task.ConfigSaveTask;
import com.ellaren.model.Camera2;
import com.ellaren.model.CameraNotificationSettings;
import com.ellaren.testing.Backend;
import com.ellaren.testing.Flow;
import com.ellaren.ui.adapter.ConfigAdapter;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: the ZOWEE camera settings, opened from the player's settings button. */
@RunWith(RobolectricTestRunner.class)
public class EasycamSettingsActivityTest {

    /**
     * Plain activity that serves as the Context for login, intents and ConfigSaveTask; a new one
     * is built before each test.
     */
    private Activity host;

    @Before
    public void setUp() {
        // Resetting the simulated backend first gives each test the same starting camera and
        // settings, since the main test saves new values.
        Backend.reset();
        host = Robolectric.setupActivity(Activity.class);
        Flow.login(host, "ana@example.com", "Senha123");
    }

    /**
     * Passes the camera under the "MYEASYCAMDEVICE" extra and runs the full setup lifecycle; the
     * caller owns the returned controller and must tear it down.
     */
    static ActivityController<PlayerEasyCamActivity> openPlayer(Activity host, Camera2 camera) {
        Intent intent = new Intent(host, PlayerEasyCamActivity.class).putExtra("MYEASYCAMDEVICE", camera);
        return Robolectric.buildActivity(PlayerEasyCamActivity.class, intent).setup();
    }

    /** Taps the player's settings button and starts the screen it asks for; waits for the camera's values. */
    static ActivityController<EasycamSettingsActivity> openSettings(PlayerEasyCamActivity player) {
        // Robolectric only records started activities, so the click yields intents to inspect and
        // relaunch by hand rather than a running screen.
        player.findViewById(R.id.configButton).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        // The click may record more than one start; intents are discarded until one targets
        // EasycamSettingsActivity, and the loop ends with null if none does, which the assertion
        // then reports.
        while (intent != null && !EasycamSettingsActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(player).getNextStartedActivity();
        }
        assertNotNull(intent);
        ActivityController<EasycamSettingsActivity> controller = Robolectric.buildActivity(EasycamSettingsActivity.class, intent).setup();
        ConfigAdapter items = controller.get().settingsAdapter;
        // The test takes these three conditions together as the sign that the camera's values have
        // arrived: row 12 has a payload, row 11 is clickable and no connection dialog is open.
        Flow.waitFor(() -> items.getItem(12).getPayload() != null && items.getItem(11).isClickable()
                && controller.get().connectionDialog == null, 10000);
        return controller;
    }

    /**
     * Rows are found by adapter item id, so option ids act as stable ids here and callers pass
     * ids, not positions.
     */
    static void tap(EasycamSettingsActivity settings, int optionId) {
        RecyclerView list = settings.findViewById(R.id.rc_settings);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to the matching row makes the RecyclerView bind it; an unbound or unknown
            // id leaves findViewHolderForItemId returning null and the click below throws.
            if (list.getAdapter().getItemId(i) == optionId) list.scrollToPosition(i);
        }
        // The first settle lets layout follow the scroll, and the second lets the click's effects,
        // such as a dialog, take place before the caller reads them.
        Flow.settle(50);
        list.findViewHolderForItemId(optionId).itemView.performClick();
        Flow.settle(50);
    }

    /** Row 3: the device-info dialog; returns its model and version texts and closes it. */
    static String[] deviceInfo(EasycamSettingsActivity settings) {
        tap(settings, 3);
        Flow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rc_infomation) != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Flow.settle(50);
        // The first two rows' subtitles are taken in order as model, then firmware version, as the
        // main test's assertions read them.
        RecyclerView rows = dialog.findViewById(R.id.rc_infomation);
        String[] texts = new String[2];
        for (int i = 0; i < 2; i++) {
            texts[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.txt_option_subtitle)).getText().toString();
        }
        // The dialog is closed before the caller goes on tapping the settings list.
        dialog.dismiss();
        return texts;
    }

    @Test
    public void readsChangesAndSavesSettings() {
        // Camera 10 comes from the logged-in user's camera list.
        ActivityController<PlayerEasyCamActivity> playerController = openPlayer(host, Flow.camera(host, 10));
        PlayerEasyCamActivity player = playerController.get();
        ActivityController<EasycamSettingsActivity> controller = openSettings(player);
        EasycamSettingsActivity settings = controller.get();
        ConfigAdapter items = settings.settingsAdapter;
        // The simulated camera: LED and infrared on, no mirror or flip, audio on, 15 fps.
        assertTrue(items.getItem(4).isOn() && items.getItem(6).isOn());
        assertFalse(items.getItem(5).isOn() || items.getItem(10).isOn());
        assertEquals(settings.getString(R.string.enabled_audio), items.getItem(11).getTitle());
        assertEquals(15, items.getItem(12).getPayload());
        // Row 9 (the push switch, as the backend check below shows) turns on later than
        // openSettings' readiness check, so it is waited for on its own.
        Flow.waitFor(() -> items.getItem(9).isOn(), 10000);
        String[] info = deviceInfo(settings);
        assertEquals("IPCAM-P2P-1080", info[0]);
        // The version is passed as the message so that a failure shows the actual text.
        assertTrue(info[1], info[1].startsWith("1.4.2."));

        // LED off (4), flip on (10), push off (9), then row 1 opens the title dialog that the next
        // lines fill in.
        tap(settings, 4);
        tap(settings, 10);
        tap(settings, 9);
        tap(settings, 1);
        AlertDialog titleDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is a container whose first child is the title field.
        EditText title = (EditText) ((ViewGroup) shadowOf(titleDialog).getView()).getChildAt(0);
        title.setText("Portão da frente");
        titleDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving is asynchronous; the screen finishes itself once the save completes, which is
        // what the wait checks.
        shadowOf(settings).clickMenuItem(R.id.action_save);
        Flow.waitFor(settings::isFinishing, 10000);

        // The player shows the new name.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Robolectric does not deliver the result back to the player, so the settings screen's
        // result intent is handed to it by hand, as if the player had started it for a result.
        shadowOf(player).receiveResult(new Intent(player, EasycamSettingsActivity.class), Activity.RESULT_OK,
                shadowOf(settings).getResultIntent());
        assertEquals("Portão da frente", ((TextView) player.findViewById(R.id.cameraTitle)).getText().toString());
        controller.destroy();

        // The backend keeps the new title and push switch, the other switches untouched ...
        final CameraNotificationSettings[] saved = new CameraNotificationSettings[1];
        // The task is used only to load camera 10's notification settings: onLoaded keeps them,
        // and the other callbacks do nothing, so an error leaves saved[0] null until the wait
        // gives up.
        new ConfigSaveTask(host, new DeviceCallback() {
            public void onError(Object data) { }
            public void onSessionExpired() { }
            public void onLoaded(CameraNotificationSettings data) { saved[0] = data; }
            public void onSaved(CameraNotificationSettings data) { }
        }).execute(10);
        Flow.waitFor(() -> saved[0] != null, 10000);
        // Push is off from tap 9, while the global, panic and status flags keep the values they
        // had before.
        assertFalse(saved[0].isPushMovement());
        assertTrue(saved[0].isGlobalEnabled() && saved[0].isPanicEnabled() && saved[0].isStatusEnabled());
        // The new title reaches the camera list asynchronously, so it is waited for rather than
        // asserted.
        Flow.waitFor(() -> "Portão da frente".equals(Flow.camera(host, 10).getTitle()), 10000);

        // ... and the camera its LED and image mode, as the screen reads them next time.
        controller = openSettings(player);
        ConfigAdapter reread = controller.get().settingsAdapter;
        // The LED (4) is off from the earlier tap, and mirror (5) stays off.
        assertFalse(reread.getItem(4).isOn() || reread.getItem(5).isOn());
        assertTrue(reread.getItem(10).isOn());
        assertEquals("Portão da frente", reread.getItem(1).getSubtitle());
        controller.destroy();
        // The player goes through pause, stop and destroy, like a closed screen.
        playerController.pause().stop().destroy();
    }

    @Test
    public void closesCancelledWithoutCamera() {
        // Only the owner flag is set and no camera extra; create() alone is enough because the
        // screen finishes during onCreate.
        Intent intent = new Intent(host, EasycamSettingsActivity.class).putExtra("IS_CAMERA_OWNER", true);
        ActivityController<EasycamSettingsActivity> controller = Robolectric.buildActivity(EasycamSettingsActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        controller.destroy();
        // Nor without any extra.
        controller = Robolectric.buildActivity(EasycamSettingsActivity.class, new Intent(host, EasycamSettingsActivity.class)).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
