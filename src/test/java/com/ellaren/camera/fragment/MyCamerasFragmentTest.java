/*
 * Runs the cameras tab of the home screen against the test backend: a user logs in, the list
 * loads, and each test then drives search, pull to refresh, opening a camera, renaming or deleting
 * it. The backend is reset before every test, Stub calls change or fail single server answers, and
 * Flow waits for the list and dialogs instead of fixed sleeps. Rows are counted with their header,
 * so Ana's four cameras give five items. The tall screen set on the class keeps every row laid
 * out, which is what lets row() find each title.
 */
package com.ellaren.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.data.CameraService;
import com.ellaren.model.Camera2;
import com.ellaren.testing.Backend;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Home;
import com.ellaren.testing.Screen;
import com.ellaren.testing.Stub;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.DeleteCameraReasonActivity;
import com.ellaren.ui.activity.PlayerEasyCamActivity;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cameras tab of the home screen: list, search, refresh, open, rename and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyCamerasFragmentTest {

    private BaseActivity home;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Each test starts from the backend's initial users and cameras, whatever an earlier test
        // renamed or deleted.
        Backend.reset();
    }

    /** Logs in and waits for the backend's list (the user's four cameras under one header). */
    private void openHome(String email, String password, int rows) {
        home = Home.open(email, password, 1).get();
        list = home.findViewById(R.id.recycler_view_cameras);
        // Waits for both the item count and the end of the refresh, so no later step races the
        // first load.
        Flow.waitFor(() -> list.getAdapter().getItemCount() == rows && !refreshing(), 10000);
    }

    private boolean refreshing() {
        return ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh)).isRefreshing();
    }

    private MyCamerasFragment fragment() {
        // The cameras tab is looked up by its fragment tag "1".
        return (MyCamerasFragment) home.getSupportFragmentManager().findFragmentByTag("1");
    }

    /** The list row showing the title. */
    private View row(String title) {
        Flow.settle(50);
        View view = Screen.find(list, title);
        assertNotNull(title + " not shown", view);
        while (view.getParent() != list) view = (View) view.getParent();
        return view;
    }

    /** Long-presses the camera and picks an entry of its options dialog. */
    private void chooseOption(String title, int option) {
        row(title).performLongClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title makes sure the dialog clicked is the options dialog; item 0 renames
        // and item 1 deletes.
        assertEquals(home.getString(R.string.select_action), shadowOf(options).getTitle().toString());
        shadowOf(options).clickOnItem(option);
        Flow.settle(50);
    }

    @Test
    public void listsSearchesAndRefreshesCameras() {
        openHome("ana@example.com", "Senha123", 5);
        for (String title : new String[]{"Garagem", "Loja", "Portão", "Recepção"}) row(title);
        assertTrue(Screen.shows(home, home.getString(R.string.my_cameras_header)));
        assertEquals(View.GONE, home.findViewById(R.id.empty_view).getVisibility());

        // A pull to refresh shows what the server holds now.
        Stub.patch("{\"cameras/12\": {\"title\": \"Sala\"}}");
        fragment().onRefresh();
        Flow.waitFor(() -> Screen.find(list, "Sala") != null, 10000);
        assertNull(Screen.find(list, "Recepção"));

        // The search filters on submit.
        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().getItem(0).getActionView();
        // The query is matched without case, so "GAR" finds Garagem; the count of 2 is the header
        // plus that one row.
        search.setQuery("GAR", true);
        Flow.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000);
        row("Garagem");
        // A query that matches no camera hides every row and shows the empty view.
        search.setQuery("piscina", true);
        Flow.waitFor(() -> home.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void showsStoredCamerasFirstAndSyncMessageWhenServerFails() {
        openHome("ana@example.com", "Senha123", 5);
        // The next camera list request fails with 502, while the cameras from the first login stay
        // stored on the device.
        Stub.failNext("/api/mobile/mycameras", 502);
        home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        list = home.findViewById(R.id.recycler_view_cameras);
        Flow.settle(100);
        // The new activity shows the stored cameras at once, and still shows them after the failed
        // sync, with only a toast.
        assertEquals(5, list.getAdapter().getItemCount());
        Flow.waitFor(() -> home.getString(R.string.cant_sync).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(5, list.getAdapter().getItemCount());
        assertFalse(refreshing());
    }

    @Test
    public void showsSharedCamerasThenTheEmptyViewWhenNoneIsLeft() {
        // Bruno owns no camera, so his two items are the shared header and the one camera shared
        // with him.
        openHome("bruno@example.com", "Senha456", 2);
        assertTrue(Screen.shows(home, home.getString(R.string.shared_cameras_header)));
        assertTrue(Screen.shows(home, home.getString(R.string.camera_shared)));
        row("Portão");

        // With its share list emptied, camera 10 leaves both the list and the device's store after
        // the refresh.
        Stub.patch("{\"cameras/10\": {\"shares\": []}}");
        fragment().onRefresh();
        Flow.waitFor(() -> home.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, 10000);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(CameraService.getCameraTitles(home).isEmpty());
    }

    @Test
    public void tapOpensThePlayerWithTheCamera() {
        openHome("ana@example.com", "Senha123", 5);
        // Loja (no recording brand) opens at once, even on a long press.
        row("Loja").performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerEasyCamActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(13, ((Camera2) player.getSerializableExtra("MYEASYCAMDEVICE")).getId());
        row("Loja").performLongClick();
        assertEquals(13, ((Camera2) shadowOf(home).getNextStartedActivity().getSerializableExtra("MYEASYCAMDEVICE")).getId());
    }

    @Test
    public void renamesCamera() {
        openHome("ana@example.com", "Senha123", 5);
        chooseOption("Portão", 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = Screen.field(rename.getWindow().getDecorView());
        assertEquals("Portão", name.getText().toString());

        name.setText("");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty name is refused locally with a field error and no request; the dialog stays
        // open.
        assertEquals(home.getString(R.string.empty_edittext), name.getError().toString());
        assertTrue(rename.isShowing());

        // A failed save leaves the dialog open and the camera with its stored title.
        Stub.failNext("/api/mobile/cameras/ZW7K3M9P2Q8R4T6V1X5Y/config", 502);
        name.setText("Portão Sul");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.waitFor(() -> home.getString(R.string.error_title).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(rename.isShowing());
        // After the failure the camera in the fragment's list again has its stored title, Portão,
        // not the typed one.
        assertEquals("Portão", fragment().cameras.get(fragment().cameras.indexOf(CameraService.getCameraById(home, 10))).getTitle());

        name.setText("Portão Norte");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A successful save closes the dialog, and the new title shows in the list and in the
        // device's store.
        Flow.waitFor(() -> !rename.isShowing(), 10000);
        Flow.waitFor(() -> Screen.find(list, "Portão Norte") != null, 5000);
        assertEquals("Portão Norte", CameraService.getCameraById(home, 10).getTitle());

        // A refresh after the save still shows the new title, so the server kept it.
        fragment().onRefresh();
        Flow.waitFor(() -> !refreshing(), 10000);
        row("Portão Norte");
    }

    @Test
    public void deletesCameraWithReason() {
        openHome("ana@example.com", "Senha123", 5);
        chooseOption("Portão", 1);
        // Delete opens the reason screen for a result instead of deleting at once.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(DeleteCameraReasonActivity.class.getName(), intent.getComponent().getClassName());

        DeleteCameraReasonActivity delete = Robolectric.buildActivity(DeleteCameraReasonActivity.class, intent).setup().get();
        // Technical problem, then "other", then a description.
        pickReason(delete, delete.getString(R.string.CAMERA_DELETION_REASON_1));
        pickReason(delete, delete.getString(R.string.CAMERA_DELETION_REASON_0));
        delete.findViewById(R.id.btn_delete_camera).performClick();
        assertNotNull(((EditText) delete.findViewById(R.id.txt_description)).getError());
        ((EditText) delete.findViewById(R.id.txt_description)).setText("Imagem some à noite");
        delete.findViewById(R.id.btn_delete_camera).performClick();
        Flow.settle(50);
        // The confirmation dialog's OK button sends the deletion; the screen then finishes with
        // RESULT_OK.
        Screen.inDialog(R.id.ok_button).performClick();
        Flow.waitFor(delete::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        // The camera is already gone from the device's store before the home screen gets the
        // result.
        assertNull(CameraService.getCameraById(home, 10));

        // Passing the result back to the home screen removes the row.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        Flow.waitFor(() -> Screen.find(list, "Portão") == null, 5000);
        // The stub's record shows the one deletion request with the camera, the user, the chosen
        // reason and the typed description.
        assertEquals("[{\"cameraId\":10,\"userId\":1,\"reasonId\":7,\"description\":\"Imagem some à noite\"}]",
                Stub.send("GET", "/__stub/cameraDeletions", null));
        fragment().onRefresh();
        Flow.waitFor(() -> !refreshing(), 10000);
        // A refresh confirms the server no longer lists it: a header plus three cameras.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    private static void pickReason(Activity activity, String text) {
        Flow.settle(50);
        View view = Screen.find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
        Flow.settle(50);
    }
}
