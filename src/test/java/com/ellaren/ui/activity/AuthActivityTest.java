/*
 * Drives the launcher (AuthActivity) under Robolectric against the stub backend, whose seed
 * Stub.reset restores before each test. The static helpers give every test the same path: start
 * launches the activity and waits for its login page, logIn or fillRegister type into fields and
 * click, and nextStarted waits for and consumes the next started intent. Failures are provoked
 * with Stub.patch and Stub.failNext. Results are read from screen texts, toasts, TextInputLayout
 * errors and started intents.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ellaren.api.ResultCode;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.fragment.RegisterControllerFragment;
import com.ellaren.fragment.RegisterFragment;
import com.ellaren.fragment.SignupFieldsFragment;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Screen;
import com.ellaren.testing.Stub;
import com.ellaren.testing.UserClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The launcher: login, sign-up and password recovery against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    /**
     * Runs before every test because the backend seed and the app's static user and whitelabel
     * caches outlive a test. Without it, a user disabled or registered in one test would change
     * the outcome of the next.
     */
    @Before
    public void setUp() {
        Stub.reset();
    }

    /** Starts the launcher as the system does and waits for the whitelabel's tabs. */
    static AuthActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        // The package's launch intent carries the MAIN action and LAUNCHER category, so the
        // activity starts with the intent the system launcher would send rather than a bare
        // explicit one.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        AuthActivity activity = (AuthActivity) Robolectric.buildActivity(AuthActivity.class, launch).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Waits for both the pager's adapter and a findable login button, since logIn clicks that
        // button by id and would throw on null if it ran too early.
        Flow.waitFor(() -> pager.getAdapter() != null && activity.findViewById(R.id.login) != null, 20000);
        return activity;
    }

    /** Types the credentials into the login tab and taps "login". */
    static void logIn(AuthActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.edittext_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edittext_password)).setText(password);
        // The click is sent even when a field is empty, so form validation is tested through the
        // same path as a real login.
        activity.findViewById(R.id.login).performClick();
    }

    static Intent nextStarted(AuthActivity activity) {
        // Peeking leaves the intent queued while waiting; only the next line takes it off. A later
        // call therefore sees the following intent or null, which the assertNull in
        // loginFormAndBackendRefusals depends on.
        Flow.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherShowsLoginWithWhitelabelTabs() {
        AuthActivity activity = start();
        // The whitelabel name is read through the app's whitelabel cache, which Stub.reset
        // reloaded from the seed.
        assertEquals("Demo Vigilância", WhiteLabelService.getWhiteLabel(activity).getName());
        // The whitelabel allows sign-up: login and register tabs.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The register tab is found by its title text anywhere on the window, not by a view id.
        assertTrue(Screen.shows(activity, activity.getString(R.string.register)));
    }

    @Test
    public void loginGreetsAndOpensHomeWithTheUsersCameras() {
        AuthActivity activity = start();
        logIn(activity, "ana@example.com", "Senha123");
        Intent next = nextStarted(activity);
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        // The greeting toast is built from the signed-in user's full name as the backend returns
        // it.
        assertEquals("Olá, Ana Souza!", ShadowToast.getTextOfLatestToast());
        // A successful login finishes the launcher, so going back does not return to it.
        assertTrue(activity.isFinishing());

        // selectedMenuItem is static and survives earlier tests, so it is set before the home is
        // built, as Home.open does. The assertion below expects the selected id to equal this 1.
        BaseActivity.selectedMenuItem = 1;
        // The home is built from the exact intent the launcher sent, so any extras it carries
        // reach the home.
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class, next).setup();
        BaseActivity home = screen.get();
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        assertEquals(1, nav.getSelectedItemId());
        assertTrue(nav.getMenu().size() >= 3);
        // The cameras tab lists Ana's four cameras (below a header row).
        RecyclerView list = home.findViewById(R.id.recycler_view_cameras);
        // Five items are one header row plus four camera rows, so the wait ends only once every
        // camera has loaded.
        Flow.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5, 20000);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            // Each position is scrolled to and settled before findViewByPosition, because the
            // layout manager returns only views that are laid out. The header row has no camera
            // title, so the null check skips it and the set ends with four titles.
            list.scrollToPosition(i);
            Flow.settle(20);
            TextView title = list.getLayoutManager().findViewByPosition(i).findViewById(R.id.txt_camera_title);
            if (title != null) titles.add(title.getText().toString());
        }
        // Comparing sets makes the check independent of row order.
        assertEquals(new HashSet<>(Arrays.asList("Portão", "Garagem", "Recepção", "Loja")), titles);
        // Leaving drops the thumbnails still loading into the list.
        screen.pause().stop().destroy();
    }

    @Test
    public void loginFormAndBackendRefusals() {
        AuthActivity activity = start();
        // An empty e-mail is refused by the form, nothing is sent.
        logIn(activity, "", "Senha123");
        // The empty e-mail is caught locally: the error sits on the e-mail input layout right
        // after the click, with no wait.
        assertEquals(activity.getString(R.string.empty_edittext),
                ((TextInputLayout) activity.findViewById(R.id.textinput_email)).getError().toString());
        Flow.settle(200);
        // After 200 of settling no progress is shown, which is how the test confirms that no
        // request went out.
        assertFalse(activity.isProgressShown());
        // A wrong password: the message, and the login screen stays.
        logIn(activity, "ana@example.com", "Errada123");
        // Each refusal shows its message while the login screen stays open, so the next logIn
        // reuses the same fields.
        Screen.waitFor(activity, R.string.wrong_user_or_password);
        // An unknown e-mail.
        logIn(activity, "nobody@example.com", "Senha123");
        Screen.waitFor(activity, R.string.no_user_email);
        // A disabled user gets 401.
        Stub.patch("{\"users/2\": {\"disabled\": true}}");
        logIn(activity, "bruno@example.com", "Senha456");
        Screen.waitFor(activity, R.string.user_disabled);
        // Null here means none of the four attempts started an activity, since nothing consumed
        // the queue in between.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void authErrorsWithoutABackendPathMapToTheirMessages() {
        AuthActivity activity = start();
        // onAuthError is called directly for result codes that no request in these tests produces;
        // each must map to its own string.
        activity.onAuthError(ResultCode.USER_NOT_HAS_ACCESS_MOBILE);
        Screen.waitFor(activity, R.string.user_not_have_access);
        activity.onAuthError(ResultCode.PASSWORD_ERROR_WRONG_PASS);
        Screen.waitFor(activity, R.string.password_invalid);
        activity.onAuthError(ResultCode.UNKNOW_ERROR);
        Screen.waitFor(activity, R.string.error_title);
        activity.onAuthError(ResultCode.GENERIC_PASSWORD_REQUIREMENTS);
        Screen.waitFor(activity, R.string.password_required_parameters);
    }

    @Test
    public void connectionErrorOffersARetryThatResendsTheLogin() {
        AuthActivity activity = start();
        // Only the next /auth/session call answers 502, so the retry further down reaches the
        // seeded backend and succeeds.
        Stub.failNext("/auth/session", 502);
        logIn(activity, "ana@example.com", "Senha123");
        // The dialog text is two strings joined by a newline, and Screen.shows compares whole
        // texts, so the question is built the same way.
        String question = activity.getString(R.string.connection_error_simple) + "\n" + activity.getString(R.string.want_try_again);
        Flow.waitFor(() -> Screen.shows(activity, question), 20000);
        // ok_button in the latest dialog is the retry; it resends the same credentials and leads
        // to the home screen.
        Screen.inDialog(R.id.ok_button).performClick();
        assertEquals(BaseActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /** The register tab's pages: the name/e-mail/password form, then the whitelabel's signup fields. */
    static View page(AuthActivity activity, Class<? extends Fragment> type) {
        // Register pages are children of RegisterControllerFragment, so each controller's child
        // fragment manager is searched. The first child of the wanted type wins, and finding none
        // fails the test instead of returning null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RegisterControllerFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) return child.getView();
                }
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static void fillRegister(View form, String name, String email, String password) {
        ((EditText) form.findViewById(R.id.edittext_name)).setText(name);
        ((EditText) form.findViewById(R.id.edittext_email)).setText(email);
        ((EditText) form.findViewById(R.id.edittext_password)).setText(password);
        // A valid first page moves the flow on to the whitelabel's signup fields page, which only
        // exists after this click.
        form.findViewById(R.id.register).performClick();
    }

    @Test
    public void registerWithSignupFieldsLogsTheNewUserIn() {
        AuthActivity activity = start();
        ((SmartTabLayout) activity.findViewById(R.id.smart_tab_layout)).getTabAt(1).performClick();
        // Settling lets the register page be created before page looks it up.
        Flow.settle(100);
        fillRegister(page(activity, RegisterFragment.class), "Carla Dias", "carla@example.com", "Senha789");
        Flow.settle(100);
        // Fetched only after the first page was sent, because the signup fields page does not
        // exist before that.
        View fields = page(activity, SignupFieldsFragment.class);
        ((EditText) fields.findViewById(R.id.edittext_name)).setText("Carla Dias");
        ((EditText) fields.findViewById(R.id.edittext_city)).setText("Campinas");
        fields.findViewById(R.id.register_signup).performClick();
        assertEquals(BaseActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The toast greets the newly registered name, showing that the app signed the new user in.
        assertEquals("Olá, Carla Dias!", ShadowToast.getTextOfLatestToast());
        // The backend holds the new user: its password works.
        new UserClient("carla@example.com", "Senha789");
    }

    @Test
    public void registerRefusesInvalidInputAndAUsedEmail() {
        AuthActivity activity = start();
        ((SmartTabLayout) activity.findViewById(R.id.smart_tab_layout)).getTabAt(1).performClick();
        Flow.settle(100);
        View form = page(activity, RegisterFragment.class);
        // Empty name and malformed e-mail are caught by the form, so their errors are asserted at
        // once without waiting.
        fillRegister(form, "", "carla@example.com", "Senha789");
        assertEquals(activity.getString(R.string.empty_edittext),
                ((TextInputLayout) form.findViewById(R.id.input_name)).getError().toString());
        fillRegister(form, "Carla", "carla@", "Senha789");
        assertEquals(activity.getString(R.string.invalid_email_text),
                ((TextInputLayout) form.findViewById(R.id.input_email)).getError().toString());
        fillRegister(form, "Carla", "carla@example.com", "fraca");
        // The weak password's message is awaited as screen text, not read from an input layout.
        Screen.waitFor(activity, R.string.password_required_parameters);
        // The required signup field (name) left empty.
        fillRegister(form, "Carla", "ana@example.com", "Senha789");
        Flow.settle(100);
        View fields = page(activity, SignupFieldsFragment.class);
        // The required name field is empty, so the signup page stops with an input error.
        fields.findViewById(R.id.register_signup).performClick();
        assertEquals(activity.getString(R.string.empty_edittext),
                ((TextInputLayout) fields.findViewById(R.id.input_name)).getError().toString());
        // An e-mail already used; the form can be sent again afterwards.
        ((EditText) fields.findViewById(R.id.edittext_name)).setText("Carla");
        fields.findViewById(R.id.register_signup).performClick();
        Screen.waitFor(activity, R.string.email_used);
        // Proves the form is still usable after email_used: the next send reaches the backend,
        // fails once with 502 and brings up the retry question.
        Stub.failNext("/auth/signup", 502);
        fields.findViewById(R.id.register_signup).performClick();
        Flow.waitFor(() -> Screen.shows(activity, activity.getString(R.string.connection_error_simple)
                + "\n" + activity.getString(R.string.want_try_again)), 20000);
    }

    @Test
    public void recoverPasswordByEmail() {
        AuthActivity activity = start();
        activity.findViewById(R.id.recovery_password).performClick();
        Flow.settle(100);
        ((EditText) Screen.inDialog(R.id.edittext_email)).setText("nobody@example.com");
        Screen.inDialog(R.id.dialog_button_ok).performClick();
        // An unknown e-mail gets the same message as an unknown login.
        Screen.waitFor(activity, R.string.no_user_email);

        // A new dialog is opened so inDialog, which reads the latest dialog, finds fresh fields.
        activity.findViewById(R.id.recovery_password).performClick();
        Flow.settle(100);
        ((EditText) Screen.inDialog(R.id.edittext_email)).setText("ana@example.com");
        Screen.inDialog(R.id.dialog_button_ok).performClick();
        // Success here is then confirmed on the backend by redeeming the issued token directly.
        Screen.waitFor(activity, R.string.password_recover_success);
        // The backend issued the e-mailed reset token.
        assertTrue(Stub.send("POST", "https://tenant.video-platform.example/api/mobile/newPassword",
                "{\"token\":\"reset-1\",\"newPassword\":\"Nova1234\"}").contains("true"));
    }
}
