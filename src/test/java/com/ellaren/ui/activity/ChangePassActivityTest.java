/*
 * Tests ChangePassActivity, opened by an ACTION_VIEW intent whose URI carries a token query
 * parameter, against the stub backend. A token works after a recovery request for that user is
 * posted through Stub.send; without one it is refused. submit types both fields and clicks; error
 * reads a TextInputLayout's error, or null when none. Checked outcomes: field errors, a toast,
 * screen messages, the success alert, and the login screen started next.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.ellaren.testing.Flow;
import com.ellaren.testing.Screen;
import com.ellaren.testing.Stub;
import com.ellaren.testing.UserClient;
import com.google.android.material.textfield.TextInputLayout;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Setting a new password from the e-mailed reset link. */
@RunWith(RobolectricTestRunner.class)
public class ChangePassActivityTest {

    /**
     * Resets the seed so no recovery request from an earlier test leaves a token valid.
     */
    @Before
    public void setUp() {
        Stub.reset();
    }

    /** Opens the screen as the e-mailed link does (a VIEW intent with the token). */
    static ChangePassActivity openLink(String token) {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://tenant.video-platform.example/newPassword?token=" + token));
        // The activity takes its token from the intent's URI query, as a tapped link would deliver
        // it.
        return Robolectric.buildActivity(ChangePassActivity.class, link).setup().get();
    }

    static void submit(ChangePassActivity activity, String password, String repeat) {
        ((EditText) activity.findViewById(R.id.edt_new_pass)).setText(password);
        ((EditText) activity.findViewById(R.id.edt_repeat_pass)).setText(repeat);
        activity.findViewById(R.id.btn_change_password).performClick();
    }

    static String error(ChangePassActivity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        // Returns null when the layout has no error, so callers can compare with equals without a
        // null check.
        return error == null ? null : error.toString();
    }

    @Test
    public void resetLinkSetsTheNewPasswordThenOpensLogin() {
        // Posts the recovery request directly, so the backend issues the token the link below
        // uses.
        Stub.send("POST", "https://tenant.video-platform.example/api/mobile/recoveryPassword", "{\"email\":\"ana@example.com\"}");
        ChangePassActivity activity = openLink("reset-1");
        submit(activity, "NovaSenha1", "NovaSenha1");
        // The success alert appears only after the backend answers, hence the wait before reading
        // it.
        Flow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Screen.shows(activity, activity.getString(R.string.new_password_password_changed)));
        // The neutral button closes the alert, then opens login and finishes this screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Flow.settle(50);
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        new UserClient("ana@example.com", "NovaSenha1");
        // UserClient throws AssertionError on a refused sign-in, so the old password's failure is
        // asserted with assertThrows.
        assertThrows(AssertionError.class, () -> new UserClient("ana@example.com", "Senha123"));
    }

    @Test
    public void formChecksAndRefusedToken() {
        ChangePassActivity activity = openLink("reset-1");
        submit(activity, "", "");
        // Checks run in this order: empty field, spaces, strength (a toast), then mismatch on the
        // repeat field.
        assertEquals(activity.getString(R.string.empty_edittext), error(activity, R.id.txt_new_pass));
        submit(activity, "Nova Senha1", "");
        assertEquals(activity.getString(R.string.spaces_password), error(activity, R.id.txt_new_pass));
        submit(activity, "fraca", "fraca");
        // A weak password is reported by a toast, not by a field error.
        assertEquals(activity.getString(R.string.error_do_retry), ShadowToast.getTextOfLatestToast());
        submit(activity, "NovaSenha1", "NovaSenha2");
        assertEquals(activity.getString(R.string.new_password_password_not_equals), error(activity, R.id.txt_repeat_pass));
        // No reset was asked for: the token is refused.
        submit(activity, "NovaSenha1", "NovaSenha1");
        Screen.waitFor(activity, R.string.new_password_error_changing_password_message);
        // A disabled user's link.
        Stub.patch("{\"users/2\": {\"disabled\": true}}");
        // The recovery request is posted after the user is disabled, so that link leads to the
        // disabled message.
        Stub.send("POST", "https://tenant.video-platform.example/api/mobile/recoveryPassword", "{\"email\":\"bruno@example.com\"}");
        ChangePassActivity disabled = openLink("reset-2");
        submit(disabled, "NovaSenha1", "NovaSenha1");
        Screen.waitFor(disabled, R.string.new_password_user_disabled_message);
        // A link without a token leaves for the login screen.
        Intent bare = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tenant.video-platform.example/newPassword"));
        ChangePassActivity empty = Robolectric.buildActivity(ChangePassActivity.class, bare).setup().get();
        // Without a token the activity finishes during setup and starts the login screen instead.
        assertTrue(empty.isFinishing());
        assertEquals(AuthActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }
}
