/*
 * Exercises the sharing screen for camera 10 against the stub backend. open logs in and builds the
 * screen with the id_camera extra, registering each controller so tearDown can destroy it. invite
 * taps the add button and confirms the latest alert dialog with the typed address. The tests then
 * read toasts, the shared-users RecyclerView and a direct GET of the share endpoint. The main test
 * covers validation, duplicates, removal, re-invite and the chat switch, including how the switch
 * and swipe refresh block each other while a slowed request is pending. Two more cover
 * case-insensitive duplicate detection and a shared user without permission.
 */
package com.ellaren.ui.activity;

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

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.testing.Flow;
import com.ellaren.testing.Screen;
import com.ellaren.testing.Stub;
import com.ellaren.testing.UserClient;
import com.solucoes.clean.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Sharing a camera (the player's share button): the shared users, invites, removal and chat. */
@RunWith(RobolectricTestRunner.class)
public class SharedCameraActivityTest {

    /**
     * The share endpoint for camera 10, fetched through UserClient to check what the server stored
     * apart from what the screen shows.
     */
    private static final String SHARE = "https://portal.example/api/mobile/cameras/10/share";

    /** The screens a test opened; each re-enables its chat switch from a thread 2 s after a change. */
    private final List<ActivityController<SharedCameraActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        Stub.reset();
    }

    @After
    public void tearDown() {
        // Every screen a test opened is taken through pause, stop and destroy, not just the last
        // one, so none outlives its test.
        for (ActivityController<SharedCameraActivity> screen : screens) screen.pause().stop().destroy();
    }

    /** Logs in and opens the screen with the extra the player passes. */
    private SharedCameraActivity open(String email, String password) {
        Flow.login(Robolectric.buildActivity(Activity.class).setup().get(), email, password);
        // The other overload is also used on its own to reopen with an existing screen's intent,
        // reusing the same extras and the current login.
        return open(new Intent(RuntimeEnvironment.getApplication(), SharedCameraActivity.class).putExtra("id_camera", 10));
    }

    private SharedCameraActivity open(Intent intent) {
        // setup runs create, start and resume; the controller is kept for tearDown and its
        // activity is returned.
        screens.add(Robolectric.buildActivity(SharedCameraActivity.class, intent).setup());
        return screens.get(screens.size() - 1).get();
    }

    /** Types the address in the add dialog and confirms; returns the dialog. */
    private static AlertDialog invite(SharedCameraActivity activity, String email) {
        // Clearing toasts first means any toast checked after this call came from this invite.
        ShadowToast.reset();
        activity.findViewById(R.id.fab_shared_camera).performClick();
        Flow.settle(20);
        // Robolectric tracks the latest shown alert dialog, which after the settle is the add
        // dialog the button just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Screen.field(dialog.getWindow().getDecorView()).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static void waitToast(Activity activity, int resId) {
        SettingsUserTest.waitToast(activity, resId);
    }

    @Test
    public void ownerInvitesRemovesAndSwitchesChat() {
        SharedCameraActivity activity = open("ana@example.com", "Senha123");
        Flow.waitFor(() -> Screen.shows(activity, "bruno@example.com"), 10000);
        SwitchCompat chat = activity.findViewById(R.id.switch_chat);
        assertTrue(chat.isChecked());
        // A tap on the switch while a swipe's reload runs sends nothing, and the switch stays.
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh);
        // slowNext holds the next share request for 1000 ms, so the reload started by onRefresh is
        // still pending when the switch is tapped.
        Stub.slowNext("/api/mobile/cameras/10/share", 1000);
        // The spinner is set by hand and onRefresh called directly, the two things a real swipe on
        // SwipeRefreshLayout would do.
        refresh.setRefreshing(true);
        activity.onRefresh();
        chat.performClick();
        // Still checked, so the click was ignored while the reload ran.
        assertTrue(chat.isChecked());
        Flow.waitFor(() -> !refresh.isRefreshing(), 10000);

        // An incomplete address fails the format check: the field shows email_error and the dialog
        // stays up until dismissed here.
        AlertDialog dialog = invite(activity, "bruno@example");
        assertEquals(activity.getString(R.string.email_error), Screen.field(dialog.getWindow().getDecorView()).getError().toString());
        dialog.dismiss();
        dialog = invite(activity, "ana@example.com");
        // Inviting the owner's own address gives the email_used toast and leaves the dialog open
        // for another try.
        waitToast(activity, R.string.email_used);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // An address the server reports as belonging to another platform gets a different toast.
        invite(activity, "carla@outra-plataforma.example").dismiss();
        waitToast(activity, R.string.email_used_other_platform);

        RecyclerView users = activity.findViewById(R.id.recycler_view_shared);
        // Row 0 is the one shared user; its remove icon opens a confirmation whose message names
        // that address.
        users.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_share_remove).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.remove_share_user, "bruno@example.com"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.settle(20);
        // The empty view showing means the list emptied; the toast and the server GET below
        // confirm the share itself is gone.
        Flow.waitFor(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, 10000);
        assertEquals(activity.getString(R.string.shared_removed, "bruno@example.com"), ShadowToast.getTextOfLatestToast());
        assertFalse(new UserClient("ana@example.com", "Senha123").call("GET", SHARE, null).contains("bruno"));
        // Opened without shared users, the switch stays off, also after the delay that re-enables it.
        SharedCameraActivity none = open(activity.getIntent());
        Flow.waitFor(() -> !((SwipeRefreshLayout) none.findViewById(R.id.swipe_refresh)).isRefreshing(), 10000);
        Flow.settle(2500);
        assertFalse(none.findViewById(R.id.switch_chat).isEnabled());

        AlertDialog again = invite(activity, "bruno@example.com");
        // With the address no longer shared, the invite goes through: the dialog closes and the
        // address returns to the list.
        Flow.waitFor(() -> !again.isShowing() && Screen.shows(activity, "bruno@example.com"), 10000);

        // Waits for the switch to be re-enabled after the invite, then slows the next request so
        // it is still running when the swipe comes.
        Flow.waitFor(chat::isEnabled, 5000);
        Stub.slowNext("/api/mobile/cameras/10/share", 1000);
        chat.performClick();
        // The switch disables itself while its request is out, so further taps cannot start
        // another one.
        assertFalse(chat.isEnabled());
        // A swipe while the switch's request runs loads nothing, and its spinner stops.
        refresh.setRefreshing(true);
        activity.onRefresh();
        // The swipe is dropped while the switch's request runs, and the spinner is turned off at
        // once.
        assertFalse(refresh.isRefreshing());
        // Polls the server until the share reports chat off, which shows the switch's request
        // completed.
        Flow.waitFor(() -> new UserClient("ana@example.com", "Senha123").call("GET", SHARE, null).contains("\"chat\":false"), 10000);

        SharedCameraActivity reopened = open(activity.getIntent());
        Flow.waitFor(() -> Screen.shows(reopened, "bruno@example.com"), 10000);
        // A fresh screen takes the chat state from the server, so its switch comes up unchecked.
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.switch_chat)).isChecked());
    }

    @Test
    public void duplicateCheckMatchesTheWholeAddressInAnyCase() {
        SharedCameraActivity activity = open("ana@example.com", "Senha123");
        Flow.waitFor(() -> Screen.shows(activity, "bruno@example.com"), 10000);
        // Already shared: the dialog closes and nothing is sent.
        assertFalse(invite(activity, "BRUNO@Example.com").isShowing());
        Flow.settle(300);
        assertNull(ShadowToast.getTextOfLatestToast());
        // A shorter address is another one: it is sent (and is unknown to the server).
        invite(activity, "bruno@example.co").dismiss();
        waitToast(activity, R.string.cant_share_internet_error);
        assertEquals(1, activity.users.size());
    }

    @Test
    public void sharedUserHasNoPermission() {
        // Logged in as the shared user rather than the owner, the screen gets a permission refusal
        // and shows only its empty view.
        SharedCameraActivity activity = open("bruno@example.com", "Senha456");
        waitToast(activity, R.string.not_has_permission);
        assertNotNull(activity.findViewById(R.id.empty_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }
}
