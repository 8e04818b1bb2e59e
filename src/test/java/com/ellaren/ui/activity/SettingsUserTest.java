/*
 * Tests the account settings screen and holds helpers other screen tests reuse. row scrolls a
 * settings RecyclerView to a position and waits until that holder is bound, and waitToast polls
 * for a toast by string resource. open logs in, clicks the menu's first row and builds the screen
 * it started. changePassword and save fill the dialog or the profile row and click their buttons,
 * leaving each test to wait for the resulting toast. The test then checks the stub backend or
 * tries a fresh UserClient login. Every test starts from Stub.reset.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.testing.Flow;
import com.ellaren.testing.Screen;
import com.ellaren.testing.Stub;
import com.ellaren.testing.UserClient;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account settings: change the password, edit the profile. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUserTest {

    @Before
    public void setUp() {
        Stub.reset();
    }

    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_config);
        // scrollToPosition only requests a layout, so the wait polls for up to 5 s until the
        // holder exists; without it a row off screen would come back null and the next line would
        // throw.
        list.scrollToPosition(position);
        Flow.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Logs in, opens the settings menu and its first row, as the home screen's "more" tab does. */
    static SettingsUser open() {
        Flow.login(Robolectric.buildActivity(Activity.class).setup().get(), "ana@example.com", "Senha123");
        ConfigControllerActivity menu = Robolectric.buildActivity(ConfigControllerActivity.class).setup().get();
        row(menu, 0).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingsUser.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsUser.class, next).setup().get();
    }

    static void changePassword(SettingsUser settings, String old, String password) {
        // Row 3 opens the password dialog whose three fields are filled next; the settle lets the
        // dialog show before Screen.inDialog looks for its views.
        row(settings, 3).performClick();
        Flow.settle(50);
        ((EditText) Screen.inDialog(R.id.edittext_password_old)).setText(old);
        ((EditText) Screen.inDialog(R.id.edittext_password_new)).setText(password);
        ((EditText) Screen.inDialog(R.id.edittext_password_confirm)).setText(password);
        // The new and confirm fields always get the same value, so only the current password
        // decides whether the change is accepted.
        Screen.inDialog(R.id.dialog_button_ok).performClick();
    }

    static void waitToast(Activity activity, int resId) {
        // ShadowToast keeps the text of the most recent toast, so the poll ends as soon as that
        // text equals the resource string, waiting at most 20 s.
        Flow.waitFor(() -> activity.getString(resId).equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    @Test
    public void changePasswordThenTheNewOneLogsIn() {
        SettingsUser settings = open();
        changePassword(settings, "Senha123", "Trocada99");
        waitToast(settings, R.string.password_updated);
        // Constructing a UserClient logs in; the next line expects an AssertionError for the old
        // password, so this construction passing is the proof that the new one works.
        new UserClient("ana@example.com", "Trocada99");
        assertThrows(AssertionError.class, () -> new UserClient("ana@example.com", "Senha123"));
    }

    @Test
    public void changePasswordWithAWrongCurrentOne() {
        SettingsUser settings = open();
        changePassword(settings, "Errada123", "Trocada99");
        waitToast(settings, R.string.invalid_actual_password);
        // The old password still logging in shows the rejected change left the account as it was.
        new UserClient("ana@example.com", "Senha123");
    }

    static void save(SettingsUser settings, int field, String value) {
        ((EditText) row(settings, 1).findViewById(field)).setText(value);
        settings.findViewById(R.id.save).performClick();
    }

    @Test
    public void editProfileSavesWhatTheBackendThenShows() {
        SettingsUser settings = open();
        save(settings, R.id.edt_user_name, "Ana Paula");
        waitToast(settings, R.string.updated_user);
        assertEquals("Ana Paula", Stub.user(1).path("name").asText());
        // The row is fetched again through row() on every poll, so the check reads whichever
        // holder is bound after the screen reloads.
        Flow.waitFor(() -> "Ana Paula".equals(((EditText) row(settings, 1).findViewById(R.id.edt_user_name)).getText().toString()), 5000);
        // A cancelled edit is dropped: the row shows the stored name and save sends nothing.
        ((EditText) row(settings, 1).findViewById(R.id.edt_user_name)).setText("Cancelada");
        settings.findViewById(R.id.cancel_editor).performClick();
        Flow.waitFor(() -> "Ana Paula".equals(((EditText) row(settings, 1).findViewById(R.id.edt_user_name)).getText().toString()), 5000);
        // A save right after cancel has nothing to send; the name check further down confirms the
        // stored name is still the one saved first.
        settings.findViewById(R.id.save).performClick();

        save(settings, R.id.edt_user_email, "bruno@example.com");
        // An email already used by another account is refused with its own toast, and the stored
        // name stays as it was.
        waitToast(settings, R.string.email_used);
        assertEquals("Ana Paula", Stub.user(1).path("name").asText());
        ((EditText) row(settings, 1).findViewById(R.id.edt_user_email)).setText("ana@example.com");
        save(settings, R.id.edt_user_phone, "(11) 9 1234-5678");
        waitToast(settings, R.string.phone_used);
        // The server still holds the original email, showing neither refused save changed it.
        assertEquals("ana@example.com", Stub.user(1).path("email").asText());
    }
}
