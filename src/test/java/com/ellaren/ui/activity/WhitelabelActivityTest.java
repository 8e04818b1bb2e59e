/*
 * Robolectric tests of behaviour every screen shares, checked through Intents, toasts, dialogs and
 * preferences rather than internals. The first test expects an expired session on a chat screen to
 * send the user to AuthActivity with the screen to reopen, and after login BaseActivity to start
 * that screen again. The second expects the update prompt at start and its two answers. The third
 * expects a progress dialog dismissed at once never to appear. The screens answer asynchronously,
 * so the tests wait on conditions with Flow.waitFor for up to 20 seconds or let the loop run with
 * Flow.settle.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ellaren.data.api.update.UpdateChecker;
import com.ellaren.dialog.LoadingDialog;
import com.ellaren.testing.Backend;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Screen;
import com.ellaren.testing.Stub;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What every screen shares: the expired-session return to login, and the update prompt at start. */
@RunWith(RobolectricTestRunner.class)
public class WhitelabelActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so a Stub.patch from an earlier test, such as the newer app
        // version, does not carry over.
        Stub.reset();
    }

    @Test
    public void expiredSessionGoesToLoginThenBackToTheScreen() {
        // Logging in on a plain host activity leaves the app holding a session. Backend.reset then
        // clears the server side, so the server no longer knows the stored session.
        Flow.login(Robolectric.buildActivity(Activity.class).setup().get(), "ana@example.com", "Senha123");
        Backend.reset();
        // A chat opened from a push; the server no longer knows the session.
        Intent push = new Intent().putExtra("type", "CHAT_MESSAGE").putExtra("id", "100").putExtra("title", "Portão");
        // The chat screen is built from the same extras a push would carry.
        ChatConversationActivity chat = Robolectric.buildActivity(ChatConversationActivity.class, push).setup().get();
        // The screen is expected to start another activity once the server refuses the session.
        // That activity is the login redirect checked below.
        Flow.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null, 20000);
        assertEquals(chat.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(chat).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());
        // The "IsBundle" bundle names the screen to return to after login.
        assertEquals("ChatConversationActivity", login.getBundleExtra("IsBundle").getString("class"));

        // AuthActivity is built from the redirect Intent itself, so it keeps the IsBundle extras
        // that lead back to the chat.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, login).setup().get();
        Flow.waitFor(() -> auth.findViewById(R.id.login) != null, 20000);
        AuthActivityTest.logIn(auth, "ana@example.com", "Senha123");
        // BaseActivity gets the Intent that AuthActivity started after login. It is expected to
        // reopen the chat with the push's id "100" under request code 8888.
        ActivityController<BaseActivity> home = Robolectric.buildActivity(BaseActivity.class, AuthActivityTest.nextStarted(auth)).setup();
        ShadowActivity.IntentForResult back = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(ChatConversationActivity.class.getName(), back.intent.getComponent().getClassName());
        assertEquals("100", back.intent.getStringExtra("id"));
        assertEquals(8888, back.requestCode);
        // Leaving drops the camera list still loading.
        home.pause().stop().destroy();
    }

    /**
     * Waits until the new-version message is on screen. It assumes the latest dialog is that
     * prompt, so the cast fails if another dialog opened later.
     */
    static AlertDialog updateDialog(Activity activity) {
        Flow.waitFor(() -> Screen.shows(activity, activity.getString(R.string.new_version_message)), 20000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void updatePromptAndItsTwoAnswers() {
        // With the seed's version there must be no prompt. Waiting for KEY_UPDATE_AVAILABLE to be
        // stored shows that the check has actually answered.
        AuthActivity current = AuthActivityTest.start();
        // The check has answered (and kept its answer) before the server announces a newer version.
        Flow.waitFor(() -> current.getSharedPreferences(UpdateChecker.PREFS_NAME, Context.MODE_PRIVATE)
                .contains(UpdateChecker.KEY_UPDATE_AVAILABLE), 20000);
        assertFalse(Screen.shows(current, current.getString(R.string.new_version_message)));

        // The next AuthActivity start then finds a newer version.
        Stub.patch("{\"app\": {\"version\": \"5.16.0\"}}");
        AuthActivity later = AuthActivityTest.start();
        AlertDialog prompt = updateDialog(later);
        // Declining only closes the dialog. The activity stays open and the stored flag stays
        // true.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Flow.settle(50);
        assertFalse(prompt.isShowing());
        assertFalse(later.isFinishing());
        assertTrue(later.getSharedPreferences(UpdateChecker.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(UpdateChecker.KEY_UPDATE_AVAILABLE, false));

        AuthActivity accepting = AuthActivityTest.start();
        // Accepting opens the store listing for this package and finishes the screen.
        updateDialog(accepting).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.settle(50);
        Intent store = shadowOf(accepting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + accepting.getPackageName(), store.getDataString());
        assertTrue(accepting.isFinishing());
        // The settings menu then offers the update too.
        ConfigControllerActivity menu = Robolectric.buildActivity(ConfigControllerActivity.class).setup().get();
        // The settings menu reads the flag stored by the check, so its update button is visible.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_update).getVisibility());
    }

    @Test
    public void progressDismissedBeforeItIsDrawnNeverShows() {
        AuthActivity activity = AuthActivityTest.start();
        // dismissProgress is called right after showProgress. The 50 ms settle lets pending
        // fragment work run before the check that no LoadingDialog fragment remains.
        activity.showProgress();
        activity.dismissProgress();
        Flow.settle(50);
        for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(shown instanceof LoadingDialog);
        }
    }
}
