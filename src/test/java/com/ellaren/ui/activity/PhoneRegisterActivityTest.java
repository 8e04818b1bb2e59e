/*
 * Runs phone sign-up from start to finish under Robolectric. The start check loads the whitelabel
 * settings. The phone screen rejects a short number, masks a valid one and reveals the code field.
 * A wrong code shows an error, and the right one opens the remaining-fields screen, which goes
 * home after saving the user. setUp resets the stub backend and sets the static phone-registration
 * flag; tearDown clears it, because a static flag would otherwise carry into later tests in the
 * same JVM.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ellaren.EllarenApplication;
import com.ellaren.api.SessionListener;
import com.ellaren.api.StartupChecker;
import com.ellaren.data.UserService;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Screen;
import com.ellaren.testing.Stub;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.textfield.TextInputLayout;
import com.solucoes.clean.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-up by phone: the SMS code, then the whitelabel's remaining signup fields. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterActivityTest {

    @Before
    public void setUp() {
        Stub.reset();
        EllarenApplication.isPhoneRegistration = true;
    }

    @After
    public void tearDown() {
        EllarenApplication.isPhoneRegistration = false;
    }

    @Test
    public void phoneCodeThenRemainingFieldsThenHome() {
        // setup() creates, starts and resumes the activity, so its views can be looked up at once.
        PhoneRegisterActivity activity = Robolectric.buildActivity(PhoneRegisterActivity.class,
                new Intent().putExtra("IsLogin", true)).setup().get();
        // The whitelabel, as the app's start check stores it.
        boolean[] loaded = new boolean[1];
        new StartupChecker(activity, new SessionListener() {
            public void onSuccess() { loaded[0] = true; }
            public void onUnauthorized() { }
            public void onFailure(Object result) { }
        });
        // Polls for up to 20000 ms until onSuccess has run; the other two callbacks leave the flag
        // false, so a failure ends in the timeout.
        Flow.waitFor(() -> loaded[0], 20000);
        // Before sign-up no user is stored yet.
        assertNull(UserService.loadUser(activity, true));
        assertFalse(UserService.hasMissingRequiredFields(activity));

        EditText phone = activity.findViewById(R.id.edittext_phone);
        phone.setText("123");
        activity.findViewById(R.id.btn_send_phone).performClick();
        // Three digits are too short, so the tap leaves the invalid-phone error on the
        // TextInputLayout instead of sending.
        assertEquals(activity.getString(R.string.invalid_phone),
                ((TextInputLayout) activity.findViewById(R.id.input_phone)).getError().toString());
        phone.setText("");
        phone.setText("11955550000");
        // Eleven digits come out masked as area code, leading 9 and two groups.
        assertEquals("(11) 9 5555-0000", phone.getText().toString());
        activity.findViewById(R.id.btn_send_phone).performClick();
        View confirm = activity.findViewById(R.id.btn_confirm_code);
        // The confirm button only becomes visible once the code request has been answered.
        Flow.waitFor(() -> confirm.getVisibility() == View.VISIBLE, 20000);

        EditText code = activity.findViewById(R.id.edittext_code);
        code.setText("000000");
        confirm.performClick();
        // "000000" is refused, and the error dialog has to appear before the right code is tried.
        Screen.waitFor(activity, R.string.error_title);
        code.setText("123456");
        confirm.performClick();
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // takes it.
        Flow.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The new user lacks the whitelabel's required name.
        assertEquals(PhoneRegisterUserActivity.class.getName(), next.getComponent().getClassName());

        // The captured intent is replayed to build the next screen, so whatever it carries reaches
        // the fields screen, as the phone check below shows.
        PhoneRegisterUserActivity fields = Robolectric.buildActivity(PhoneRegisterUserActivity.class, next).setup().get();
        // Lets work posted during creation run before the fields are read.
        Flow.settle(50);
        assertEquals("(11) 9 5555-0000", ((EditText) fields.findViewById(R.id.edittext_phone)).getText().toString());
        ((EditText) fields.findViewById(R.id.edittext_name)).setText("Davi Rocha");
        fields.findViewById(R.id.btn_send_code).performClick();
        Flow.waitFor(() -> shadowOf(fields).peekNextStartedActivity() != null, 20000);
        assertEquals(BaseActivity.class.getName(), shadowOf(fields).getNextStartedActivity().getComponent().getClassName());
        // User 3 on the stub backend now holds the entered name and the phone in its masked form.
        JsonNode user = Stub.user(3);
        assertEquals("Davi Rocha", user.path("name").asText());
        assertEquals("(11) 9 5555-0000", user.path("phone").asText());
    }
}
