/*
 * Runs the sign-in screen: a pager with a login tab and, when enabled, a register tab, plus
 * password recovery and result messages. onCreate reads the launch extras and binds views,
 * onPostCreate measures the header slide distance and either shows the pager at once or after
 * StartupChecker answers, and showContent then builds the tabs. Login, register and recovery
 * requests run in tasks that report back through this activity's listener callbacks; loginMode,
 * the credentials and the register payload are stored first so a connection-error retry can repeat
 * the same request. A lazily built spring drives the header and pager up or down, with its
 * listener attached only while the window is attached.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.ellaren.AppConfig;
import com.ellaren.EllarenApplication;
import com.ellaren.dialog.RecoveryEmailDialog;
import com.ellaren.fragment.LoginFragment;
import com.ellaren.fragment.RegisterControllerFragment;
import com.ellaren.core.view.Utils;
import com.ellaren.api.AsyncCallback;
import com.ellaren.api.LoginListener;
import com.ellaren.api.RegisterTask;
import com.ellaren.api.ResultCode;
import com.ellaren.api.ResultListener;
import com.ellaren.api.SessionListener;
import com.ellaren.api.SignInHandler;
import com.ellaren.api.StartupChecker;
import com.ellaren.api.TokenTask;
import com.ellaren.model.User2;
import com.ellaren.model.Whitelabel;
import com.ellaren.data.UserService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.ui.view.sheet.BaseSheetView;
import com.ellaren.ui.view.sheet.MessageListener;
import com.ellaren.ui.view.sheet.SingleSlapBar;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.solucoes.clean.R;

import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class AuthActivity extends WhitelabelActivity implements LoginListener, ResultListener, AsyncCallback {
  private FrameLayout imageContainer;
  private Toolbar toolbar;
  private ViewPager viewPager;
  private SmartTabLayout tabLayout;
  private MaterialProgressBar progressWheel;
  private ImageView background;
  private AnalyticsTracker analytics;
  /**
   * True while a register request is running so requestRegister ignores repeat taps; onAuthError
   * and onUser set it back to false.
   */
  private boolean registering;
  // 0 = login request, 1 = register request
  public int loginMode;
  /**
   * Kept from the last requestLogin so the connection-error retry can send the same login again.
   */
  private String loginEmail;
  private String loginPassword;

  /**
   * Last registration payload, resent by the retry path when loginMode is 1.
   */
  private HashMap<String, Object> registerData;
  /**
   * Pixel distance the header and pager move up when the spring reaches 1; set after layout by
   * computeScrollRange and left at 0 when no branch there matches.
   */
  private int scrollRange;

  /**
   * Cleared when the launch intent asks for registration; setupPager then opens page 1.
   */
  private boolean isLogin = true;
  /**
   * Launch extras passed on to the base activity after a successful login.
   */
  private Bundle loginBundle;
  public static boolean loggedOut;
  private BaseSheetView messageToast;
  /**
   * While true, the back button closes recovery instead of leaving the screen.
   */
  private boolean recoveryOpen = false;
  /**
   * Filled on first need by ensureRegisterFragment.
   */
  private RegisterControllerFragment registerFragment = null;

  private MessageListener messageListener = new MessageListener() {
    @Override
    public void onShown() {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onProgress(float progress) {

    }
  };


  /**
   * Any touch on the pager closes recovery; returning false lets the pager still handle the
   * gesture.
   */
  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      hideRecovery();
      return false;
    }
  };

  private void setupBackground() {
    WhiteLabelService.getWhiteLabel(this);
    Integer defaultColorBar = getResources().getColor(R.color.company_bg_register);
    ViewHelper.loadImageWithBackground(null, AppConfig.with(this), background, defaultColorBar, R.drawable.bg_register);
  }

  private void ensureRegisterFragment(){
    if(registerFragment == null) {
      // Looked up through the fragment manager by the pager's view id rather than taken from the
      // pager adapter.
      registerFragment = (RegisterControllerFragment) getSupportFragmentManager().findFragmentById(R.id.view_pager);
    }
  }

  private FragmentPagerItems.Creator buildTabs() {
    Whitelabel whitelabel = WhiteLabelService.getWhiteLabel(this);

    // A single untitled login tab when login-only, single-account, anonymous signup disabled or
    // registration disabled. Otherwise login is index 0 and register is index 1.
    if (EllarenApplication.loginOnly || EllarenApplication.singleAccountMode ||
            (whitelabel != null && whitelabel.isDisableAnomSignup()) || !WhiteLabelService.isRegisterEnabled(this)) {
      FragmentPagerItems.Creator builder = FragmentPagerItems.with(this);
      builder.add("", LoginFragment.class);
      return builder;
    }

    // The add order fixes page indices: login is 0 and register is 1, which setupPager relies on.
    FragmentPagerItems.Creator builder = FragmentPagerItems.with(this);
    builder.add(R.string.login, LoginFragment.class);
    builder.add(R.string.register, RegisterControllerFragment.class);
    return builder;
  }

  private SimpleSpringListener springListener = new SimpleSpringListener() {
    @Override
    public void onSpringUpdate(Spring spring) {
      super.onSpringUpdate(spring);

      // The spring runs from 0 to 1 and maps linearly onto 0 to scrollRange pixels; with
      // scrollRange 600, a value of 0.5 moves both views up by 300 px, since the translation is
      // negated.
      double val = spring.getCurrentValue();
      float transY = (float) SpringUtil.mapValueFromRangeToRange(val, 0.0, 1.0, 0.0, scrollRange);
      ViewCompat.setTranslationY(imageContainer, -transY);
      ViewCompat.setTranslationY(viewPager, -transY);
    }
  };

  private void computeScrollRange() {
    // Posted so the heights are read after layout, when getHeight reports measured sizes rather
    // than 0.
    imageContainer.post(new Runnable() {
      @Override
      public void run() {
        // With 50 px tabs: height 400 gives 400 - 100 = 300; height 700 gives 700 - 150 = 550;
        // height 1200 gives 1200 - 150 = 1050; heights from 800 to 1000 leave scrollRange
        // unchanged.
        if (imageContainer.getHeight() < 500) {
          scrollRange = imageContainer.getHeight() - (tabLayout.getHeight() * 2);
        } else if (imageContainer.getHeight() < 800 || imageContainer.getHeight() > 1000) {
          scrollRange = imageContainer.getHeight() - (tabLayout.getHeight() * 3);
        }
      }
    });
  }

  private void showPager() {
    viewPager.setVisibility(View.VISIBLE);
    // The progress wheel gives way to the pager once content is ready.
    progressWheel.setVisibility(View.GONE);
    setupPager();

  }

  private void setupPager() {
    FragmentPagerItems.Creator builder = buildTabs();

    FragmentPagerItemAdapter registerAdapter =
            new FragmentPagerItemAdapter(getSupportFragmentManager(), builder.create());

    viewPager.setAdapter(registerAdapter);
    tabLayout.setViewPager(viewPager);


    // Page 1 exists only in the two-tab layout; with the single login tab, ViewPager clamps the
    // index to the last page.
    if (!isLogin) {
      viewPager.setCurrentItem(1, false);
    }
  }


  public void showContent() {
    // Returns quietly when the activity is no longer active; runOnUiThread lets StartupChecker
    // callbacks call this from any thread.
    if (!isActive()) {
      return;
    }
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showPager();
        setupBackground();
      }
    });
  }

  public void requestPasswordRecovery(String email) {
    // A null email is ignored; otherwise TokenTask sends it and reports to onComplete on success
    // or onError on failure.
    if (email != null) {
      analytics.logTap("login_forgot_sent");
      SentryLogger.addBreadcrumb("AuthActivity recovery email requested");
      showProgress();
      new TokenTask(this, this).execute(email);
    }
  }

  /**
   * Both the login and register forms are driven by the register controller fragment; these
   * methods only forward the data and reset flag to it.
   */
  public void showLoginForm(HashMap<String, Object> userInfo, boolean shouldReset) {
    ensureRegisterFragment();
    registerFragment.submitData(userInfo, shouldReset);
  }

  public void showRegisterForm(HashMap<String, Object> userInfo, boolean shouldReset) {
    ensureRegisterFragment();
    registerFragment.submitRegistration(userInfo, shouldReset);
  }

  public void showMessage(int resID) {
    // Default look: dark bar shown for 4000 ms.
    showStyledMessage(resID, R.color.mine_shaft, R.color.white, 4000);
  }

  public void showStyledMessage(int resID, int color, int textColor, final int duration) {
    final SingleSlapBar singlebar = new SingleSlapBar(this);
    singlebar.bindTextView();
    singlebar.setBarColor(getResources().getColor(color));
    singlebar.setText(getResources().getString(resID));
    singlebar.setTextGravity(Gravity.LEFT);
    singlebar.setPaddingDp(16, 16, 16, 16);
    singlebar.setTextColor(textColor);
    singlebar.setHorizontalMarginDp(30.0);
    singlebar.setVerticalMarginDp(10.0);
    singlebar.setListener(messageListener);
    singlebar.build();
    // Stored in messageToast so the posted runnable can show it.
    messageToast = singlebar;

    // Showing is posted to the bar's message queue and skipped when the activity is already
    // finishing by the time it runs.
    singlebar.post(new Runnable() {
      @Override
      public void run() {
        if (!isFinishing()) {
          messageToast.show(duration);
        }
      }
    });
  }

  public void hideRecovery() {
    recoveryOpen = false;
    hideKeyboard();
    // An end value of 0 brings the header and pager back to rest; the header is made visible again
    // if setRecoveryState hid it.
    getSpring().setEndValue(0);
    if (imageContainer.getVisibility() == View.GONE) {
      imageContainer.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Paired with the removal in onDetachedFromWindow, so the listener is attached only while the
    // window is.
    getSpring().addListener(springListener);
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open recovery view; only a second press leaves the screen.
    if (recoveryOpen) {
      hideRecovery();
    } else {
      // RESULT_CANCELED tells the caller that no one signed in.
      setResult(Activity.RESULT_CANCELED);
      SentryLogger.addBreadcrumb("AuthActivity Closed Application");
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    SentryLogger.addBreadcrumb("AuthActivity created");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_auth);

    Intent intent = getIntent();
    analytics = new AnalyticsTracker(this);

    // IsLogin defaults to true when absent; the extras are read once and removed from this
    // activity's intent.
    if (intent.hasExtra("IsLogin")) {
      isLogin = intent.getBooleanExtra("IsLogin", true);
      intent.removeExtra("IsLogin");
      intent.getIntExtra("type", 0);
      intent.removeExtra("type");
      loginBundle = intent.getBundleExtra("IsBundle");
      intent.removeExtra("IsBundle");
    }
    imageContainer = findViewById(R.id.image_container);
    tabLayout = findViewById(R.id.smart_tab_layout);
    viewPager = findViewById(R.id.view_pager);
    background = findViewById(R.id.background);
    toolbar = findViewById(R.id.toolbar);
    progressWheel = findViewById(R.id.progress_wheel);
    registering = false;
    ViewHelper.setStatusBarColorToned(this, WhiteLabelService.getWhiteLabel(this));

    // Portrait is forced only below Android 8.0.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    // Taps on the toolbar, header, background or tabs close recovery.
    toolbar.setOnClickListener(clickListener);
    imageContainer.setOnClickListener(clickListener);
    background.setOnClickListener(clickListener);
    tabLayout.setOnClickListener(clickListener);
    analytics.logAccess("login_access");
  }

  @Override
  public void onDetachedFromWindow() {
    getSpring().removeListener(springListener);
    super.onDetachedFromWindow();
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    ViewHelper.setupToolbarWithHome(this, toolbar, false);
    // Walks the whole content view tree so each ViewPager in it gets the touch listener.
    setupUI(getWindow().getDecorView().findViewById(android.R.id.content));

    computeScrollRange();
    startUpdateCheck();

    // Login-only and single-account builds show the form at once; otherwise StartupChecker runs
    // first, and success, unauthorized and failure all end in showContent.
    if (EllarenApplication.loginOnly || EllarenApplication.singleAccountMode) {
      showContent();
    } else {
      new StartupChecker(this, new SessionListener() {
        @Override
        public void onSuccess() {
          showContent();
        }

        @Override
        public void onUnauthorized() {
          showContent();
        }

        @Override
        public void onFailure(Object object) {
          showContent();
        }
      });
    }
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      hideRecovery();
    }
  };

  @Override
  public void onError(Object response) {
    // Handles recovery failures: either user-not-found code shows the no-user text, and any other
    // code shows the generic recovery error.
    String message = Utils.getMessageString(response);
    showMessage(
            message.equals(ResultCode.USER_NOT_FOUND.toString()) || message.equals(ResultCode.USER_NOT_FOUND2.toString()) ? R.string.no_user_email : R.string.error_recover);
    dismissProgress();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onAuthError(final Object response) {
    // Maps the server's error code to a message, falling back to the generic error title when no
    // code matches; the connection and password-requirement cases show their own dialog and return
    // without the message bar.
    if(!isActive()) return;
    registering = false;
    dismissProgress();
    String message = getResources().getString(R.string.error_title);

    String strError = Utils.getMessageString(response);

    if (Utils.isUnauthorized(strError)) {
      message = getString(R.string.user_disabled);
      SentryLogger.addBreadcrumb("AuthActivity ERROR: user  disabled");
    } else  if (strError.equals(ResultCode.USER_NOT_FOUND.toString()) || strError.equals(ResultCode.USER_NOT_FOUND2.toString())) {
      message = getResources().getString(R.string.no_user_email);
      SentryLogger.addBreadcrumb("AuthActivity ERROR: user invalid");
    } else if (strError.equals(ResultCode.PASSWORD_ERROR_WRONG_PASS.toString())) {
      message = getResources().getString(R.string.password_invalid);
      SentryLogger.addBreadcrumb("AuthActivity ERROR: password invalid");
    } else if (strError.equals(ResultCode.SERVER_ERROR_CONNECTION.toString()) ||
            strError.equals(ResultCode.NOTHING_INTERNET.toString())) {
      message = new StringBuilder()
              .append(getResources().getString(R.string.connection_error_simple)).append("\n")
              .append(getResources().getString(R.string.want_try_again))
              .toString();

      // The retry repeats the request named by loginMode, using the stored credentials or register
      // payload.
      showConfirmDialog(message, new ConfirmListener() {
        @Override
        public void onConfirm() {
          // Retry the request that failed
          switch (loginMode){
            case 0:
              requestLogin(loginEmail, loginPassword);
              break;
            case 1:
              requestRegister(registerData);
              break;
          }

        }
      });
      UserService.removeUser(this);
      SentryLogger.addBreadcrumb("AuthActivity ERROR: connection");

      return;
    } else if (strError.equals(ResultCode.EMAIL_BEING_USED.toString())) {
      message = getResources().getString(R.string.email_used);
      SentryLogger.addBreadcrumb("AuthActivity ERROR: cant create user");
    } else if (strError.equals(ResultCode.USER_NOT_HAS_ACCESS_MOBILE.toString())) {
      message = getString(R.string.user_not_have_access);
      SentryLogger.addBreadcrumb("AuthActivity ERROR: user not have access to mobile");
    } else if (strError.equals(ResultCode.GENERIC_PASSWORD_REQUIREMENTS.toString())) {
      String passwordMessage = getString(R.string.password_required_parameters);
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, DialogFactory.getDialogTheme());
      alertDialog.setMessage(passwordMessage);
      Dialog dialog = alertDialog
              .setPositiveButton(R.string.ok, null)
              .create();

      // Checked again after the dialog is built so it is not shown on an activity that has gone
      // inactive.
      if(!isActive())
          return;
      dialog.show();

      SentryLogger.addBreadcrumb("AuthActivity ERROR: password requirements");
      return;
    } else if (strError.equals(ResultCode.RETURN_MESSAGE_LOGIN_FAILED.toString())) {
      message = getResources().getString(R.string.wrong_user_or_password);
      SentryLogger.addBreadcrumb("AuthActivityERROR: user or password wrong");
    }

    showMessage(message);
  }

  @Override
  public void onUser(final User2 user) {
    // The greeting is shown only for a non-null user, but the activity opens the base activity and
    // finishes either way.
    if(user != null){
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(AuthActivity.this, getString(R.string.hello_user, user.getName()), Toast.LENGTH_SHORT).show();
        }
      });
    }
    dismissProgress();
    registering = false;
    openBaseActivityWithExtras(loginBundle);
    finish();
  }

  public void selectTab(int tabPosition) {
      ensureRegisterFragment();
      registerFragment.setCurrentPage(tabPosition);
  }


  public void setupUI(View view) {

    // A ViewPager is also a ViewGroup, so after getting the listener its children are visited too;
    // the walk is depth-first.
    if (view instanceof ViewPager) {
      view.setOnTouchListener(touchListener);
    }

    //If a layout container, iterate over children and seed recursion.
    if (view instanceof ViewGroup) {

      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

        View innerView = ((ViewGroup) view).getChildAt(i);
        setupUI(innerView);
      }
    }
  }

  public void closeRecovery() {
    setRecoveryState(false);
  }

  public void setRecoveryState(boolean open) {
    if (open) {
      // Opening with a measured scrollRange hides the header entirely; with scrollRange 0 only the
      // input mode changes, and ADJUST_RESIZE lets the keyboard shrink the window.
      if (scrollRange != 0) {
        recoveryOpen = true;
        imageContainer.setVisibility(View.GONE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

      } else {
        recoveryOpen = true;
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      }
    } else {
      recoveryOpen = true;
      // Closing pins the input mode to ADJUST_NOTHING and drives the spring to 1, moving the
      // header and pager up by scrollRange.
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
      getSpring().setEndValue(1);
    }
  }

  public void requestLogin(String login, String password) {
    analytics.logTap("login_sign_tap");

    SentryLogger.setSentryUser(login, null);
    SentryLogger.addBreadcrumb("AuthActivity Login Requested");
    // Mode and credentials are stored before SignInHandler starts so a connection error can retry
    // this login; results arrive in onUser or onAuthError.
    loginMode = 0;

    showProgress();

    loginEmail = login;
    loginPassword = password;
    new SignInHandler(this, this).execute(login, password);
  }

  public void openRecovery() {
    analytics.logTap("login_forgot_tap");
    SentryLogger.addBreadcrumb("AuthActivity recovery email open");
    new RecoveryEmailDialog().show(getSupportFragmentManager(), RecoveryEmailDialog.class.getName());
  }

  public void requestRegister(HashMap<String, Object> registryData) {
    // A repeat call while a registration is running returns at once.
    if (registering) return;

    analytics.logTap("createAcc_create_sent");

    registering = true;

    showProgress();
    SentryLogger.addBreadcrumb("AuthActivity Register Request");
    loginMode = 1;

    registerData = registryData;
    new RegisterTask(this, this).execute(registryData);

  }

  public boolean isUserLoggedIn() {
    Whitelabel whitelabel = WhiteLabelService.getWhiteLabel(this);
    // False when no white label is stored.
    return (whitelabel != null && whitelabel.isExists());
  }

  @Override
  public void onComplete() {
    SentryLogger.addBreadcrumb("AuthActivity recovery email send");
    showMessage(R.string.password_recover_success);
    dismissProgress();
  }

  public Spring getSpring() {
    // The spring is built on first use with bounciness 0 and speed 20; the second null check
    // inside the lock keeps concurrent first calls from building two springs.
    if (slideSpring == null) {
      synchronized (Spring.class) {
        if (slideSpring == null) {
          SpringSystem springSystem = SpringSystem.create();
          slideSpring = springSystem.createSpring()
                  .setSpringConfig(SpringConfig
                          .fromBouncinessAndSpeed(0, 20));
        }
      }
    }

    return slideSpring;
  }

  private Spring slideSpring;
}
