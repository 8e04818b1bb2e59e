/*
 * Checks the terms-of-use screen with the stub backend patched so the whitelabel enables terms and
 * user 1 has not accepted them. The first test logs in through the auth screen, builds home from
 * the intent auth started, and expects home to start the terms screen. There back does not finish
 * the screen, and accept finishes it with RESULT_OK and sets the flag on the server. The second
 * test logs in another user, finds the terms row at menu position 4 and checks that the screen it
 * opens hides the accept controls.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellaren.testing.Flow;
import com.ellaren.testing.Stub;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Terms of use: an unverified user is sent there from home and accepts; the settings menu's row. */
@RunWith(RobolectricTestRunner.class)
public class TermsOfUseActivityTest {

    @Before
    public void setUp() {
        Stub.reset();
        // The patch runs after reset in every setUp, so each test starts with terms enabled and
        // user 1 not yet accepted.
        Stub.patch("{\"whitelabel\": {\"enable_terms_of_use\": true}, \"users/1\": {\"didAcceptUseTerms\": false}}");
    }

    @Test
    public void unverifiedUserIsSentToTheTermsAndAccepts() {
        AuthActivity auth = AuthActivityTest.start();
        AuthActivityTest.logIn(auth, "ana@example.com", "Senha123");
        // nextStarted supplies the intent the login launched, so home is built exactly as the auth
        // screen started it.
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class, AuthActivityTest.nextStarted(auth)).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TermsOfUseActivity.class.getName(), next.getComponent().getClassName());

        TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class, next).setup().get();
        WebView web = terms.findViewById(R.id.txt_terms);
        // The terms text arrives asynchronously; the shadow WebView's last loaded data stays null
        // until the screen loads it, for up to 20 s.
        Flow.waitFor(() -> shadowOf(web).getLastLoadData() != null, 20000);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("Termos de uso"));
        assertEquals(View.VISIBLE, terms.findViewById(R.id.accept_terms).getVisibility());
        terms.onBackPressed();
        // Back is pressed before accepting and must not finish the screen, so a user who has not
        // accepted cannot leave this way.
        assertFalse(terms.isFinishing());

        terms.findViewById(R.id.btn_accept).performClick();
        // Accepting finishes the screen once it is done; the result code and the server flag are
        // both checked after.
        Flow.waitFor(terms::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertTrue(Stub.user(1).path("didAcceptUseTerms").asBoolean());
    }

    @Test
    public void settingsMenuShowsTheTermsRowWhenTheWhitelabelEnablesThem() {
        AuthActivity auth = AuthActivityTest.start();
        Flow.login(auth, "bruno@example.com", "Senha456");
        ConfigControllerActivity menu = Robolectric.buildActivity(ConfigControllerActivity.class).setup().get();
        // The label check guards the position: row 4 is asserted to be the terms row before it is
        // clicked.
        View row = SettingsUserTest.row(menu, 4);
        assertEquals(menu.getString(R.string.terms_use), ((TextView) row.findViewById(R.id.txt_config_label)).getText().toString());
        row.performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(TermsOfUseActivity.class.getName(), next.getComponent().getClassName());
        // A user who accepted them only reads them.
        TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class, next).setup().get();
        WebView web = terms.findViewById(R.id.txt_terms);
        Flow.waitFor(() -> shadowOf(web).getLastLoadData() != null, 20000);
        // The accept controls are gone for a user who has already accepted.
        assertEquals(View.GONE, terms.findViewById(R.id.accept_terms).getVisibility());
    }
}
