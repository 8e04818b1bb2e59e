/*
 * Drives the smart camera setup wizard against the stub backend. setUp logs in and runs
 * StartupChecker until onSuccess, so the whitelabel is stored. home() opens the cameras tab and
 * waits for Portão's row. One test walks a new ZOWEE camera through every ViewPager page and sees
 * it listed. Another feeds the code page invalid, taken and failing codes. A third reconfigures
 * two cameras' Wi-Fi from the row's long-press menu and checks that the list reloads.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ellaren.api.DeviceBrand;
import com.ellaren.api.SessionListener;
import com.ellaren.api.StartupChecker;
import com.ellaren.testing.Backend;
import com.ellaren.testing.Flow;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigureSmartCamActivityTest {

    @Before
    public void setUp() {
        // The tests here start from Backend.reset, not Stub.reset.
        Backend.reset();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Flow.login(host, "ana@example.com", "Senha123");
        // The app's start-up check stores the whitelabel the screens are styled with.
        final boolean[] ready = new boolean[1];
        new StartupChecker(host, new SessionListener() {
            @Override
            public void onUnauthorized() {
            }

            @Override
            public void onFailure(Object result) {
            }

            @Override
            public void onSuccess() {
                ready[0] = true;
            }
        });
        Flow.waitFor(() -> ready[0], 10000);
    }

    /** The home screen once its camera list shows camera 10. */
    private static BaseActivity home() {
        // The remembered tab is static app state that outlives the previous test.
        BaseActivity.selectedMenuItem = 1;
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Flow.waitFor(() -> row(home, "Port\u00e3o") != null, 10000);
        return home;
    }

    /** The camera list's row with this title, or null. */
    private static View row(BaseActivity home, String title) {
        // Measure and layout at 4000 px create the row views; only laid-out children are searched,
        // and null lets callers keep polling.
        RecyclerView list = home.findViewById(R.id.recycler_view_cameras);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.txt_camera_title);
            // contentEquals compares against any CharSequence, so a styled title still matches
            // plain text.
            if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static ConfigureSmartCamActivity wizard(Intent intent) {
        return Robolectric.buildActivity(ConfigureSmartCamActivity.class, intent).setup().get();
    }

    private static Intent newCamera(Activity from, DeviceBrand brand) {
        return new Intent(from, ConfigureSmartCamActivity.class).putExtra("camera_enum", brand);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void addsCameraThroughAllPages() {
        BaseActivity home = home();
        // As the bottom menu's premium-only entry starts it.
        home.startActivityForResult(newCamera(home, DeviceBrand.ZOWEE), BaseActivity.WIZARD_REQUEST);
        // The intent is kept because the result must later be delivered to home with this same
        // intent.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        ConfigureSmartCamActivity wizard = wizard(intent);
        ViewPager pager = wizard.findViewById(R.id.parallax_view_pager);
        View button = wizard.findViewById(R.id.btn_click_default);

        // The first click leaves the intro for page 1, the code page.
        button.performClick();
        assertEquals(1, pager.getCurrentItem());
        // A 20-character code; after it is accepted the wizard is expected to reach page 3, the
        // Wi-Fi page, asynchronously.
        type(wizard, R.id.edit_camera_code, "ab12cd34ef56gh78ij90");
        button.performClick();
        Flow.waitFor(() -> pager.getCurrentItem() == 3, 10000);
        type(wizard, R.id.edit_wifi_ssid, "Casa");
        type(wizard, R.id.edit_wifi_password, "segredo1");
        button.performClick();
        Flow.waitFor(() -> pager.getCurrentItem() == 4, 10000);
        type(wizard, R.id.edit_camera_title, "Quintal");
        button.performClick();
        // The last page shows the finish layout, and one more click closes the wizard with
        // RESULT_OK.
        Flow.waitFor(() -> wizard.findViewById(R.id.layout_finish).getVisibility() == View.VISIBLE, 10000);
        button.performClick();

        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        // Home receives the result for the wizard request and should list the new camera
        // "Quintal".
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        Flow.waitFor(() -> row(home, "Quintal") != null, 10000);
    }

    @Test
    public void refusesWrongOrTakenUid() {
        // The host is never set up; it only serves as the Context for the intent.
        Activity host = Robolectric.buildActivity(Activity.class).get();
        ConfigureSmartCamActivity wizard = wizard(newCamera(host, DeviceBrand.ZOWEE));
        ViewPager pager = wizard.findViewById(R.id.parallax_view_pager);
        View button = wizard.findViewById(R.id.btn_click_default);
        button.performClick();

        // A 19-character code, one short of the others here. Its toast is checked right after the
        // click with no wait.
        type(wizard, R.id.edit_camera_code, "AB12CD34EF56GH78IJ9");
        button.performClick();
        assertEquals(wizard.getString(R.string.easycam_uid_invalid), ShadowToast.getTextOfLatestToast());

        type(wizard, R.id.edit_camera_code, "ZW7K3M9P2Q8R4T6V1X5Y");
        button.performClick();
        // The taken-code message is formatted with the code itself.
        String taken = wizard.getString(R.string.registered_camera, "ZW7K3M9P2Q8R4T6V1X5Y");
        Flow.waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast()), 10000);

        // A registration the camera aborts gives the button back for the next code.
        type(wizard, R.id.edit_camera_code, "AB12CD34EF56GH786666");
        button.performClick();
        // It waits first for the registering layout and then for the button to return, so both
        // phases are seen in order.
        Flow.waitFor(() -> wizard.findViewById(R.id.layout_registering).getVisibility() == View.VISIBLE, 10000);
        Flow.waitFor(() -> button.getVisibility() == View.VISIBLE, 10000);

        type(wizard, R.id.edit_camera_code, "AB12CD34EF56GH789999");
        button.performClick();
        String failed = wizard.getString(R.string.failed_to_register_zowee);
        Flow.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000);

        // None of the failures moved the pager off the code page, and the button stays usable.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    /** Long-press on the camera's row, "reconfigure Wi-Fi", the network typed; the wizard ends well. */
    private static Intent reconfigure(BaseActivity home, String title, String ssid, String password) {
        row(home, title).performLongClick();
        // The long press opens a list dialog, and item 2 is the Wi-Fi reconfiguration.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        ConfigureSmartCamActivity wizard = wizard(intent);

        type(wizard, R.id.edit_wifi_ssid, ssid);
        type(wizard, R.id.edit_wifi_password, password);
        // Here one click after typing the network is enough for the wizard to finish.
        wizard.findViewById(R.id.btn_click_default).performClick();
        Flow.waitFor(wizard::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        return intent;
    }

    @Test
    public void reconfiguresWifiAndTheListReloads() {
        BaseActivity home = home();
        // The seeded IC3 camera holds its QR text, as the wizard stores it.
        reconfigure(home, "Garagem", "Escritorio_2G", "ventania#77");
        // Only the second reconfiguration's intent is used to deliver the result to home.
        Intent intent = reconfigure(home, "Port\u00e3o", "Casa Nova", "segredo2");

        SwipeRefreshLayout refresh = home.findViewById(R.id.swipe_refresh);
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        // Receiving the result starts the refresh at once. The wait then needs it to end with
        // Portão still listed.
        assertTrue(refresh.isRefreshing());
        Flow.waitFor(() -> !refresh.isRefreshing() && row(home, "Port\u00e3o") != null, 10000);
    }
}
