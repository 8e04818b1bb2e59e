/*
 * Abstract base activity that gives its subclasses shared toolbar colors, dialogs, keyboard
 * helpers, push handling and login redirection. onCreate unwraps the launch extras and styles the
 * action bar from the stored white-label config. onResume and onPause register and drop a receiver
 * whose listener filters pushes before they reach onPushMessage. Unauthorized results lead to
 * openLogin, guarded by loginOpened, which either logs out through LogoutService with a
 * LoginCallback or calls goToLogin directly. The progress, message and confirm dialogs are each
 * held in one field, and clickBlocked with resetClickGuard debounces taps.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.LayoutInflaterCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ellaren.EllarenApplication;
import com.ellaren.ImageLoader;
import com.ellaren.dialog.LoadingDialog;
import com.ellaren.dialog.QuestionDialog;
import com.ellaren.dialog.SingleMessageDialog;
import com.ellaren.chat.listener.RequestListener;
import com.ellaren.chat.listener.UpdateListener;
import com.ellaren.chat.task.ConfigSync;
import com.ellaren.core.view.Utils;
import com.ellaren.api.LogoutService;
import com.ellaren.data.api.update.UpdateChecker;
import com.ellaren.model.Camera2;
import com.ellaren.model.Whitelabel;
import com.ellaren.data.UserService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.domain.broadcasts.GpsService;
import com.ellaren.domain.broadcasts.PushReceiver;
import com.ellaren.domain.service.EllarenFirebaseMessagingService;
import com.ellaren.network.HttpRequests;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.google.firebase.messaging.RemoteMessage;
import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.context.IconicsLayoutInflater2;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.solucoes.clean.R;

import java.util.ArrayList;
import java.util.List;

public abstract class WhitelabelActivity extends AppCompatActivity {

    /**
     * Request code launchPlayer passes to startActivityForResult, so a caller's onActivityResult
     * can recognize the player's result.
     */
    public static int playerRequestCode = 9001;
    /**
     * Set by tryAcquireClick and cleared only by resetClickGuardDelayed, so taps in between are
     * dropped.
     */
    private boolean clickBlocked;
    /**
     * Non-null while a dialog is shown or its show is pending; showProgress refuses to create a
     * second one while it is set.
     */
    private LoadingDialog progressDialog;
    private SingleMessageDialog messageDialog;

    private PushReceiver pushReceiver;
    private Whitelabel whitelabelConfig;
    /**
     * Launch extras, unwrapped from the "type" entry in onCreate; reopenLogin passes them on and
     * openNotificationTarget reads its target screen from them.
     */
    protected Bundle extras;
    private UpdateChecker updateManager;
    private QuestionDialog confirmDialog;
    private WhitelabelActivity.ConfirmListener confirmListener;
    private GpsService gpsService = null;
    /**
     * Package-private so LoginCallback can reset it after a failed logout; openLogin sets it to
     * block a second login redirect.
     */
    boolean loginOpened = false;

    /**
     * USER_SYNC and logout pushes start a config sync and show no notification.
     * cameraTimelineDataRecord pushes reach only the player. Everything else reaches onPushMessage,
     * including a null message when the extra could not be read.
     */
    private PushReceiver.PushListener pushListener = new PushReceiver.PushListener() {
        @Override
        public void onPush(Intent intent) {
            RemoteMessage message = null;
            // Unparceling the extra can throw; the warning is logged and handling continues with a
            // null message.
            try {
                message = intent.getParcelableExtra("NOTIFICATION_DATA");
            } catch (Exception e) {
                SentryLogger.captureWarning("error to get notification", e);
            }

            if (message != null && message.getData() != null && message.getData().containsKey("type")) {
                String type = message.getData().get("type");
                if (type != null) {
                    if (type.equals("USER_SYNC") || type.equals("logout")) {
                        ConfigSync configSync = new ConfigSync(new RequestListener() {
                            @Override
                            public void onData(Object data) {
                            }

                            @Override
                            public void onError(Object message) {
                                // Only an unauthorized failure matters here: reopenLogin logs out
                                // and redirects to login, while other errors and successes are
                                // ignored.
                                if (Utils.isUnauthorized(message)) {
                                    reopenLogin();
                                }
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
                        // The sync runs with this activity as its context, and the return keeps
                        // the push from reaching onPushMessage.
                        configSync.execute(WhitelabelActivity.this);
                        return;
                    } else if (type.equals("cameraTimelineDataRecord") && !(WhitelabelActivity.this instanceof PlayerEasyCamActivity)) {
                        return;
                    }
                }
            }

            onPushMessage(message);
        }
    };
    private int statusBarHeight = 0;
    private int navigationBarHeight = 0;

    final void goToLogin(Bundle extra) {
        // GPS updates stop first, since the cleared task ends this activity.
        stopGps();
        // Which login screen opens depends only on EllarenApplication.isPhoneRegistration.
        Intent intentLogin = new Intent(this, (EllarenApplication.isPhoneRegistration ? PhoneRegisterActivity.class : AuthActivity.class));
        // NEW_TASK with CLEAR_TASK makes the login screen the only activity in a fresh task, so
        // back cannot return to a logged-in screen.
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentLogin.putExtra("IsLogin", true);

        // The caller's bundle is changed in place. It gets this subclass's simple name under
        // "class", the key openNotificationTarget uses to pick a screen, and then travels as
        // "IsBundle".
        if (extra != null) {
            String className = getClass() != null ?
                    getClass().getSimpleName() :
                    "";
            if (!Utils.validateStringEmpty(className)) {
                extra.putString("class", className);
            }
            intentLogin.putExtra("IsBundle", extra);
        }

        startActivity(intentLogin);
    }


    /**
     * Initial styling always uses the back arrow rather than the close icon.
     */
    private void setupActionBar(@NonNull ActionBar actionBar) {
        applyToolbarStyle(actionBar, false);
    }

    private void applyToolbarStyle(@NonNull ActionBar actionBar, boolean isLive) {
        // Apply toolbar's color to component
        Toolbar toolbar = findViewById(R.id.action_bar);
        // Starts from the resource color. A white-label primary color replaces it only if it
        // parses; a parse failure keeps the resource color.
        Integer companyToolbarTop = getResources().getColor(R.color.company_toolbar_top);
        if (Utils.hasWhiteLabelColor(whitelabelConfig)) {
            try {
                companyToolbarTop = Utils.parserColor(whitelabelConfig.getMobileColorPrimary());
            } catch (IllegalArgumentException ex) {
            }
        }

        // Title text contrasts with the background: white on a dark toolbar, black on a light one.
        boolean isDarkTheme = Utils.isDarkColor(companyToolbarTop);

        if (toolbar != null) {
            Integer textColor = isDarkTheme ? Color.WHITE : Color.BLACK;
            toolbar.setTitleTextColor(textColor);
            toolbar.setSubtitleTextColor(textColor);
            toolbar.setBackgroundColor(companyToolbarTop);
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Must follow setBackgroundColor, because updateHomeIcon picks its icon by reading the
        // toolbar's background back.
        updateHomeIcon(isLive);
    }

    public void hideKeyboard() {
        // Each guard returns quietly: with no focused view or window token there is no keyboard to
        // hide.
        if (this.isFinishing())
            return;

        View currentFocus = getCurrentFocus();
        if (currentFocus == null)
            return;

        IBinder windowToken = currentFocus.getWindowToken();
        if (windowToken == null)
            return;

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * Returns true when a click is already being handled and the caller should drop this one;
     * otherwise it claims the guard and returns false. Example: two quick taps give false and then
     * true, until resetClickGuard clears the flag.
     */
    protected boolean tryAcquireClick() {
        if (clickBlocked) {
            return true;
        } else {
            clickBlocked = true;
            return false;
        }
    }

    public boolean isProgressShown() {
        // isAdded turns true only once the FragmentManager has executed the show transaction, so a
        // dialog just shown can still read as not shown.
        if (progressDialog != null && progressDialog.isAdded()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The same string, the menu item id, is the key for the findFragmentByTag lookup and the tag
     * given to replace. Nothing is committed when the lookup returns non-null for it or when the activity is inactive.
     */
    public void showFragment(Fragment fragment, int menuItemId) {
        if (getSupportFragmentManager().findFragmentByTag(String.valueOf(menuItemId)) == null && Utils.activityIsActive(this)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.myFrameLayout, fragment, String.valueOf(menuItemId));
            // commitAllowingStateLoss avoids the exception commit throws after
            // onSaveInstanceState, but this change can then be lost when the state is restored.
            ft.commitAllowingStateLoss();
        }
    }

    public void onPushMessage(RemoteMessage remoteMessage) {
        // Default path: handlePush, then dispatchPush with operation 0. Subclasses can override
        // this to handle pushes themselves.
        handlePush(remoteMessage);
    }

    protected void openNotificationTarget() {
        try {
            // The "class" entry names the screen to open. Only the three simple names below are
            // recognized; any other name opens nothing.
            if (extras != null && extras.containsKey("class")) {
                String className = extras.getString("class", "");
                if (Utils.validateStringEmpty(className))
                    return;

                Class target = null;
                if (className.equals(PlayerEasyCamActivity.class.getSimpleName())) {
                    target = PlayerEasyCamActivity.class;
                } else if (className.equals(WatchMyVideos.class.getSimpleName())) {
                    target = WatchMyVideos.class;
                } else if (className.equals(ChatConversationActivity.class.getSimpleName())) {
                    target = ChatConversationActivity.class;
                }

                if (target != null) {
                    Intent ellarenIntent = new Intent(this, target);
                    // Each extra is copied with getString, so entries that are not strings arrive
                    // as null.
                    for (String key : extras.keySet()) {
                        ellarenIntent.putExtra(key, extras.getString(key));
                    }
                    // Result code 8888 identifies this launch in onActivityResult.
                    startActivityForResult(ellarenIntent, 8888);
                }
            }
        }
        catch (Exception ex) {
            // Any failure while building or starting the intent is logged, and the current screen
            // stays.
            SentryLogger.logError(ex);
        }
    }

    protected void openBaseActivity() {
        openBaseActivityWithExtras(null);
    }

    protected void openBaseActivityWithExtras(Bundle extra) {
        Intent intentHome = new Intent(WhitelabelActivity.this, BaseActivity.class);
        // The cleared task makes BaseActivity the only screen. SINGLE_TOP is added only from API
        // 23 (M).
        intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intentHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // The whole bundle is nested under "type", the form onCreate unwraps back into extras.
        if (extra != null && extra.containsKey("type")) {
            intentHome.putExtra("type", extra);
            SentryLogger.addBreadcrumb("WhitelabelActivity open baseactivity with extras");
        } else {
            SentryLogger.addBreadcrumb("WhitelabelActivity open baseactivity");
        }

        startActivity(intentHome);
    }

    public void openPlayer(Activity activity, Camera2 camera) {
        openPlayerAtTime(activity, camera, 0);
    }

    public void openPlayerAtTime(Activity activity, Camera2 camera, long timeStart) {
        launchPlayer(activity, camera, timeStart, false);
    }

    public void launchPlayer(Activity activity, Camera2 camera, long timeStart, boolean isJoin) {
        // Skipped when this activity is finishing or destroyed, even though the intent starts from
        // the given activity.
        if (!isActive())
            return;

        Intent intent = new Intent();
        intent.setClass(activity, PlayerEasyCamActivity.class);
        // A join keeps the back stack. Otherwise CLEAR_TOP removes the activities above an
        // existing player instance.
        if (!isJoin) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        intent.putExtra("MYEASYCAMDEVICE", camera);

        // Zero means no start time, so the player gets no TIMESTARTNOTIFICATION extra.
        if (timeStart != 0) {
            intent.putExtra("TIMESTARTNOTIFICATION", timeStart);
        }

        activity.startActivityForResult(intent, playerRequestCode);
    }

    /**
     * Runs at most once per instance, because of loginOpened. With callLogoutService, the progress
     * dialog is shown and navigation waits for LoginCallback (with no stored user it opens at
     * once). Without it, the login screen opens right away.
     */
    protected void openLogin(Bundle extra, boolean callLogoutService) {
        // checkActive logs a breadcrumb when inactive; the else branch records a repeated or late
        // call.
        if (checkActive("openLogin") && !loginOpened) {
            // Set before any work, so a second push or error during the logout call cannot start
            // another redirect.
            loginOpened = true;
            SentryLogger.addBreadcrumbWithDetail("WhitelabelActivity", " openLogin");

            if (callLogoutService) {
                showProgress();

                SentryLogger.addBreadcrumbWithDetail("WhitelabelActivity", " hasUnauthorized, " + getClass().getSimpleName());
                // Without a stored user there is nothing to log out, so navigation happens at once
                // while the progress dialog is still up.
                if (UserService.getUser(this) != null) {
                    new LogoutService(WhitelabelActivity.this, callLogoutService, new LoginCallback(WhitelabelActivity.this, extra));
                } else {
                    goToLogin(extra);
                }
            } else {
                goToLogin(extra);
            }
        } else {
            SentryLogger.addBreadcrumbWithDetail("WhitelabelActivity", "openLoginCalled before :" + loginOpened);
        }
    }

    protected void startGps() {
        // gpsService is null until gpsConnection binds, so this is a no-op before then.
        if (gpsService != null)
            gpsService.start();
    }

    public void setTitleResource(int resId) {
        setTitleText(getResources().getString(resId));
    }

    public void setTitleText(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * This makes a simple hamburger menu to become a back button.
     */
    protected void updateActionBar(boolean isLive) {
        if (getSupportActionBar() != null) {
            applyToolbarStyle(getSupportActionBar(), isLive);
        }
    }

    public void showProgress() {
        // A held dialog, even one whose show is pending, blocks a second one, so repeated calls
        // show a single spinner.
        if (isFinishing() || this.progressDialog != null)
            return;

        progressDialog = new LoadingDialog();
        // Not cancelable, so only dismissProgress removes it.
        progressDialog.setCancelable(false);

        if (progressDialog != null && !isProgressShown()) {
            // The dialog's class name serves as the fragment tag.
            progressDialog.show(getSupportFragmentManager(), progressDialog.getClass().getName());
        }
    }

    public void handlePush(RemoteMessage remoteMessage) {
        dispatchPush(remoteMessage, 0);
    }

    public void dispatchPush(RemoteMessage remoteMessage, int operation) {
        // handlePush passes operation 0; subclasses can call dispatchPush with another value.
        EllarenFirebaseMessagingService.showNotification(this, remoteMessage, operation);
    }

    protected void showConfirmDialog(String message, WhitelabelActivity.ConfirmListener confirmListener) {
        // Stored before showing. confirmDialogListener reads this field at click time, so the
        // newest listener is the one called.
        this.confirmListener = confirmListener;
        // A visible dialog is dismissed and dropped first, so a new QuestionDialog is created; a
        // held dialog that was never added is reused.
        dismissConfirmDialog();
        if (this.confirmDialog == null) {
            confirmDialog = new QuestionDialog();
        }
        confirmDialog.setTitle(message);
        confirmDialog.setListener(confirmDialogListener);
        confirmDialog.show(getSupportFragmentManager(), confirmDialog.getClass().getName());
    }

    private QuestionDialog.OnQuestionListener confirmDialogListener
            = new QuestionDialog.OnQuestionListener() {
        @Override
        public void onOk() {
            // Dismisses first, so the dialog is gone before the listener may open another screen
            // or dialog.
            dismissConfirmDialog();
            confirmListener.onConfirm();
        }

        @Override
        public void onCancel() {
            dismissConfirmDialog();
        }
    };


    private void dismissConfirmDialog() {
        // A dialog that has not been added yet is left in place and keeps its reference.
        if (confirmDialog != null && confirmDialog.isAdded()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    public void showMessage(String message) {
        // A finishing activity cannot show a dialog, so the message is dropped.
        if (this.isFinishing())
            return;

        try {
            // Only one message dialog is kept: a visible one is replaced. A failure to dismiss it
            // is logged, and the new message is still shown.
            if (isMessageDialogShown()) {
                messageDialog.dismiss();
            }
        }
        catch (Exception ex) {
            SentryLogger.logError(ex);
        }

        messageDialog = new SingleMessageDialog();
        messageDialog.setMessage(message);

        if (messageDialog != null && !isMessageDialogShown()) {
            messageDialog.show(getSupportFragmentManager(), messageDialog.getClass().getName());
        }
    }

    private boolean isMessageDialogShown() {
        return messageDialog != null && messageDialog.isAdded();
    }

    public boolean isToolbarDark() {
        // Reads the color back from the toolbar background, which applyToolbarStyle sets as a
        // plain color. With no toolbar, white is used and counts as light.
        Toolbar toolbar = findViewById(R.id.action_bar);
        Integer currentToolbarColor = toolbar == null ?
                Color.WHITE :
                ((ColorDrawable) toolbar.getBackground()).getColor();

        return Utils.isDarkColor(currentToolbarColor);
    }

    protected void stopGps() {
        if (this.gpsService != null)
            gpsService.stop();
    }

    public boolean isActive() {
        return checkActive("");
    }

    public boolean checkActive(String requisition) {
        boolean statusActivity = false;
        // Active means neither finishing nor destroyed. The requisition string only labels the
        // breadcrumb logged when inactive.
        if (!isFinishing() && !isDestroyed()) {
            statusActivity = true;
        } else {
            statusActivity = false;
        }
        String nameActivity = getClass().getSimpleName();
        if (!statusActivity)
            SentryLogger.addBreadcrumb("Activity: " + nameActivity + ", activity is not active Requisition: " + requisition);

        return statusActivity;
    }

    /**
     * This makes a simple hamburger menu to become a back button.
     */
    public void updateHomeIcon(boolean isLive) {
        // The result depends on the toolbar's current background, so call this after the color is
        // set.
        boolean isDarkColor = isToolbarDark();
        Integer backIcon = R.drawable.ic_back_arrow;
        Integer backIconDark = R.drawable.ic_back_arrow_dark;
        Integer closeIcon = R.drawable.ic_close;
        Integer closeIconDark = R.drawable.ic_close_dark;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // isLive picks the close icon over the back arrow. The plain drawable goes on a dark
            // toolbar and the _dark one on a light toolbar.
            actionBar.setHomeAsUpIndicator(isLive ? (isDarkColor ? closeIcon : closeIconDark)
                    : (isDarkColor ? backIcon : backIconDark));
        }
    }

    protected void applyWhitelabel(TextView textView,
                                   ImageView companyImage,
                                   Toolbar toolbar,
                                   View contentBackground,
                                   ImageLoader imageLoader,
                                   MenuItem menu) {

        // Apply whitelabel changes
        SentryLogger.addBreadcrumbWithDetail("WhitelabelActivity", "changeWhitelabelLayout");
        // Nothing changes when no white-label config is stored.
        Whitelabel whitelabel = WhiteLabelService.getWhiteLabel(this);
        if (whitelabel != null) {
            try {
                View formNavigationView = findViewById(R.id.inner_view);

                // A shape error is logged, and the rest of the styling still runs.
                Utils.setShape(formNavigationView, whitelabel);
                if (contentBackground != null) {
                    Utils.setShape(contentBackground, whitelabel);
                }
            } catch (IllegalArgumentException ex) {
                SentryLogger.logError(ex);
            }

            Integer toolbarColor = getResources().getColor(R.color.company_toolbar_top);
            SentryLogger.addBreadcrumbWithDetail("WhitelabelActivity", "bindGlideCenterSide");
            // Loads an image into companyImage over the toolbar resource color, with
            // R.drawable.logo_top passed as the drawable.
            ViewHelper.loadImageWithBackground(null, imageLoader, companyImage, toolbarColor, R.drawable.logo_top);

            // Apply whitelabel colors to the search field
            if (menu != null) {
                int textColorSelect = R.color.white;
                int companyToolbarTop;
                try {
                    companyToolbarTop = toolbarColor instanceof Integer ?
                            toolbarColor :
                            (Object) toolbarColor instanceof String ?
                                    Utils.parserColor((String) (Object) toolbarColor) :
                                    R.color.white;
                } catch (Exception e) {
                    SentryLogger.logError(e);
                    companyToolbarTop = R.color.white;
                }

                boolean isDarkColor = Utils.isDarkColor(companyToolbarTop);
                // menu must hold a SearchView as its action view; that view's inner
                // search_src_text view receives the colors.
                SearchView searchViewAndroidActionBar = (SearchView) MenuItemCompat.getActionView(menu);
                TextView searchTextPlate = searchViewAndroidActionBar.findViewById(R.id.search_src_text);
                // Text is white on a dark toolbar color and black on a light one.
                searchTextPlate.setTextColor(getResources().getColor(isDarkColor ? R.color.white : R.color.black));
                searchTextPlate.setHintTextColor(getResources().getColor(!isDarkColor ? R.color.black : textColorSelect));
            }

            Utils.hasWhiteLabelPicture(whitelabel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are resolved before super.onCreate. A "type" entry holding a Bundle is unwrapped;
        // any other "type" value keeps the whole extras; with no "type" entry, extras stays null.
        if (getIntent() != null) {
            Bundle tempExtras = getIntent().getExtras();
            if (tempExtras != null && tempExtras.containsKey("type")) {
                if (tempExtras.get("type") instanceof Bundle) {
                    extras = tempExtras.getBundle("type");
                } else {
                    extras = tempExtras;
                }
            }
        }
        Iconics.init(getApplicationContext());
        Iconics.registerFont(new FontAwesome());
        Iconics.registerFont(new GoogleMaterial());

        // A LayoutInflater takes only one factory, so this must run before super.onCreate, where
        // AppCompat would set its own. Passing getDelegate keeps AppCompat's view substitution
        // inside the Iconics factory.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));

        super.onCreate(savedInstanceState);

        whitelabelConfig = WhiteLabelService.getWhiteLabel(getApplicationContext());
        // Toolbar styling runs only when a white-label config is stored and the theme provides an
        // action bar.
        if (getSupportActionBar() != null && whitelabelConfig != null) {
            setupActionBar(getSupportActionBar());
        }
        HttpRequests.updateSecurityProvider(this);
    }

    @Override
    protected void onPause() {
        // Paired with onResume: the receiver lives only while the activity is resumed, so pushes
        // that arrive in the background do not reach pushListener.
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
            pushReceiver = null;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // A fresh receiver is made each time. onPause drops the previous one, so only one is
        // registered at a time.
        pushReceiver = new PushReceiver(pushListener);
        IntentFilter pushFilter = new IntentFilter("PUSH_NOTIFICATION_RECEIVER");
        // The receiver is not exported, so other apps cannot deliver to it: from API 33 by the
        // flag, below it through the app's own signature permission that the manifest declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pushReceiver, pushFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, pushReceiver, pushFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        super.onResume();
    }

    protected void startUpdateCheck() {
        // updateManager must be set here before the listener fires, because the update dialog's
        // positive button calls startUpdate on it.
        updateManager = new UpdateChecker();
        updateManager.checkForUpdate(this.getApplicationContext(), updateListener);
    }

    protected void resetClickGuard() {
        // The default guard delay is 1000 ms.
        resetClickGuardDelayed(1000);
    }

    protected void resetClickGuardDelayed(int delayInMillis) {
        try {
            // new Handler() binds to the calling thread's Looper and throws on a thread without
            // one. In that case the guard is cleared at once instead of after the delay.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickBlocked = false;
                }
            }, delayInMillis);
        } catch (Exception ignored) {
            clickBlocked = false;
        }
    }

    public void showLocationNotification() {
        try {
            Intent intent = new Intent(getApplicationContext(), MyLocationActivity.class);
            intent.setAction("MY_LOCATION");
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Uses shortcut id myLocation with the panic string as both labels; any failure is
            // only logged.
            ViewHelper.createShortcut(this, "myLocation", getResources().getString(R.string.notification_panic), getResources().getString(R.string.notification_panic), R.drawable.ic_warning_red, intent, 1);
        } catch (Exception ex) {
            SentryLogger.logErrorWithMessage(ex, "createShortCutRequestHelp");
        }
    }

    public void showKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void createCameraShortcut(Camera2 camera, Object drawable, Class intentClass) {
        // ShortcutManager exists from API 25 (N_MR1), so older devices get no shortcut.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                SharedPreferences prefs = getSharedPreferences("CAMERA_SHORTCUT", MODE_PRIVATE);
                // lastCameraId defaults to 0. A repeat call for the same camera returns without
                // doing anything.
                int lastCameraId = prefs.getInt("lastCameraId", 0);

                if (lastCameraId == camera.getId()) {
                    return;
                }

                Camera2 shortcutCamera = camera;
                // userId falls back to 0 when the camera has no user.
                int userid = shortcutCamera.getUser() != null ? shortcutCamera.getUser().getId() : 0;

                Intent shortcut = new Intent(getApplicationContext(), intentClass);
                shortcut.setAction("CAMERA_SHORTCUT");
                shortcut.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The camera's fields travel as extras; id and userId are sent as strings.
                shortcut.putExtra("id", String.valueOf(shortcutCamera.getId()));
                shortcut.putExtra("streamName", shortcutCamera.getStreamName());
                shortcut.putExtra("title", shortcutCamera.getTitle());
                shortcut.putExtra("isWebRtc", shortcutCamera.isWebRtc());
                shortcut.putExtra("isP2P", shortcutCamera.isP2P());
                shortcut.putExtra("factory", shortcutCamera.getFactory());
                shortcut.putExtra("plan", shortcutCamera.getPlan());
                shortcut.putExtra("streamUrl", shortcutCamera.getStreamUrl());
                shortcut.putExtra("webrtcData", shortcutCamera.getWebrtcData());
                shortcut.putExtra("userId", String.valueOf(userid));

                String id = String.valueOf(shortcutCamera.getId());
                String shortLabel = shortcutCamera.getTitle();

                ViewHelper.addShortcut(this, id, shortLabel, drawable, shortcut);

                // The new camera is stored as lastCameraId before the cleanup, while the local
                // lastCameraId still holds the previous camera.
                SharedPreferences.Editor editor = getSharedPreferences("CAMERA_SHORTCUT", MODE_PRIVATE).edit();
                editor.putInt("lastCameraId", shortcutCamera.getId());
                editor.apply();

                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                if (shortcutManager == null)
                    return;

                int currentDynamicShortcutCount = shortcutManager.getDynamicShortcuts().size();
                // With more than three dynamic shortcuts, all are removed except "status", the new
                // camera and the previous one. Example: status, 12 (previous), 30 (new), 7 and 9
                // make five, so 7 and 9 are removed and three remain.
                if (currentDynamicShortcutCount > 3) {
                    List<String> idsToRemove = new ArrayList<>();

                    for (ShortcutInfo shortcutInfo : shortcutManager.getDynamicShortcuts()) {
                        if (!shortcutInfo.getId().equals("status") && !shortcutInfo.getId().equals(id) && !shortcutInfo.getId().equals(String.valueOf(lastCameraId))) {
                            idsToRemove.add(shortcutInfo.getId());
                        }
                    }

                    shortcutManager.removeDynamicShortcuts(idsToRemove);
                }
            } catch (Exception ex) {
                SentryLogger.logErrorWithMessage(ex, "Create Shortcut");
            }
        }
    }

    protected ServiceConnection gpsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to GpsService.LocalBinder, which hands back the service directly;
            // GPS starts as soon as it connects.
            GpsService.LocalBinder binder = (GpsService.LocalBinder) service;
            gpsService = binder.getService();
            startGps();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so startGps and stopGps become no-ops until the next connection.
            gpsService = null;
        }

        @Override
        public void onBindingDied(ComponentName name) {

        }

        @Override
        public void onNullBinding(ComponentName name) {

        }
    };
    public UpdateListener updateListener = new UpdateListener() {
        @Override
        public void onUpdateAvailable() {
            // Checked before posting and again before showing, since the activity may finish while
            // the dialog is built on the UI thread.
            if (!isActive())
                return;

            runOnUiThread(new Runnable() {
                public void run() {
                    // Uses the Material dialog theme from API 21 and Holo below.
                    int theme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                            android.R.style.Theme_Material_Light_Dialog_NoActionBar :
                            android.R.style.Theme_Holo_Light_Dialog;

                    AlertDialog.Builder builder = new AlertDialog.Builder(WhitelabelActivity.this, theme);
                    builder.setTitle(R.string.new_version_title);
                    builder.setMessage(R.string.new_version_message);

                    AlertDialog dialog = builder.setPositiveButton(R.string.new_version_update, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Starting the update finishes this screen; the cancel button
                                    // only closes the dialog.
                                    updateManager.startUpdate(WhitelabelActivity.this);
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.new_version_cancel, null)
                            .create();

                    if (!isActive())
                        return;

                    dialog.show();
                }
            });
        }

        @Override
        public void onNoUpdate() {

        }

        @Override
        public void onUpdateFailed() {

        }
    };

    protected void reopenLogin() {
        // Uses the extras unwrapped in onCreate and always asks for the logout service.
        openLogin(extras, true);
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public int getNavigationBarHeight() {
        // Cached after the first positive result; a value of 0 or less is recomputed on every
        // call.
        if (navigationBarHeight <= 0) {
            navigationBarHeight = new ViewHelper(this).getNavigationBarHeight();
        }
        return navigationBarHeight;
    }

    public int getStatusBarHeight() {
        if (statusBarHeight <= 0) {
            // The platform's status_bar_height dimen is looked up by name. If it is missing, the
            // height stays 0 and is looked up again on the next call.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    public int getScreenWidth() {
        return Utils.getWidth(this);
    }

    public void hideKeyboardDelayed() {
        if (isFinishing()) {
            return;
        }

        // runOnUiThread runs at once when already on the UI thread and posts otherwise. Focus is
        // read again inside because it can change before the post runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null)

                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    /**
     * Does nothing while finishing or when no dialog is held. A dialog whose show is still pending
     * is dismissed too, so it never appears. If dismiss throws, the reference is still cleared so
     * showProgress can create a new dialog.
     */
    public void dismissProgress() {
        try {
            if (isFinishing() || progressDialog == null) {
                return;
            }

            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
            progressDialog = null;
            SentryLogger.logError(e);
        }
    }

}
