package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ellaren.testing.Backend;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    @Test
    public void startsAndLogsIn() throws Exception {
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class).setup();
        AuthActivity activity = controller.get();
        for (int i = 0; i < 50; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
        EditText email = activity.findViewById(R.id.edittext_email);
        assertNotNull(email);
        email.setText("ana@example.com");
        ((EditText) activity.findViewById(R.id.edittext_password)).setText("Senha123");
        activity.findViewById(R.id.login).performClick();
        for (int i = 0; i < 50; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
    }
}
