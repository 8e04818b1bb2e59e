/*
 * Runs a paged wizard that adds a camera, or, with the only_configure extra, shows a single
 * confirmation page and returns the camera. Pages are built in onPostCreate. The fields
 * currentPage, viewPager and pagerAdapter track the position together, and every forward move goes
 * through advance, which asks the current PageStep page to validate and may skip pages when
 * setProgress has armed skipPending. Swipes are checked the same way in pageChangeListener and
 * undone when not allowed. Reaching the last page starts AddCameraTask, whose callback switches to
 * the finish screen; its button then stores the camera in CameraCache and closes with RESULT_OK.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ellaren.dialog.SmartCamHelperDialog;
import com.ellaren.chat.fragment.wizard.CheckFragment;
import com.ellaren.chat.fragment.wizard.ConfirmFragment;
import com.ellaren.chat.fragment.wizard.IntroFragment;
import com.ellaren.chat.fragment.wizard.ScanFragment;
import com.ellaren.chat.fragment.wizard.SummaryFragment;
import com.ellaren.chat.listener.LoginCallback;
import com.ellaren.chat.listener.PageStep;
import com.ellaren.chat.listener.ValidateResultCallback;
import com.ellaren.chat.task.AddCameraTask;
import com.ellaren.core.view.Utils;
import com.ellaren.api.DeviceBrand;
import com.ellaren.model.Camera2;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.ellaren.utils.exceptions.SentryException;
import setup.camera.CameraCache;
import setup.camera.CameraSaver;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.solucoes.clean.R;
import com.tutk.IOTC.AVAPIs;

public class ConfigureSmartCamActivity extends WhitelabelActivity implements ValidateResultCallback.ValidateControlView {

    /**
     * Static, so it is shared across instances; onCreate resets it and then reads the
     * only_configure extra. It chooses both the page list and what the last page does.
     */
    public static boolean onlyConfigure;


    // UI
    private SmartTabLayout tabLayout;
    private RelativeLayout viewPagerLayout;
    private LinearLayout finishLayout;
    private SmartCamHelperDialog helpDialog;

    // Data
    private int currentPage = 0;
    /**
     * Armed by setProgress(true) and consumed by advance on the Scan or Check page, where it
     * lengthens the step.
     */
    private boolean skipPending = false;

    /**
     * Brand that picks the logo, help text, help icon and analytics tag; set in onCreate from the
     * passed camera or from the camera_enum extra.
     */
    private DeviceBrand cameraType;

    // Wizard
    public Button finishButton;
    private com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Camera being configured: the one passed in, or else a new Camera2; replaced by the saved
     * camera when AddCameraTask succeeds.
     */
    private Camera2 camera;
    public AnalyticsTracker tracker;

    private TextView successText;

    /**
     * First ConfirmFragment found by setProgress, cached so later calls skip the search.
     */
    private ConfirmFragment currentStepFragment = null;

    /**
     * Guards swipes and tab taps. Moving right needs the current page to validate, and moving left
     * is undone when the page's canGoBack returns true. An undone move snaps back to currentPage,
     * and only an accepted move updates currentPage.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position > currentPage) {
                if (!validateCurrentPage(false)) {
                    viewPager.setCurrentItem(currentPage);
                    refreshButton();
                    return;
                }
            } else if (position < currentPage) {
                if (currentPageCanGoBack()) {
                    viewPager.setCurrentItem(currentPage);
                    refreshButton();
                    return;
                }
            }
            currentPage = position;
            viewPager.setCurrentItem(position);
            refreshButton();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public DeviceBrand getModel() {
        return cameraType;
    }

    /**
     * The easycam text is the default, so any brand other than INTELBRAS_IC3 gets it.
     */
    private int getResetTextRes() {
        int res = R.string.easycam_text_reset;

        if (getModel().equals(DeviceBrand.ZOWEE))
            res = R.string.easycam_text_reset;
        else if (getModel().equals(DeviceBrand.INTELBRAS_IC3))
            res = R.string.intelbras_text_reset;
        return res;
    }

    /**
     * Returns 0 for a brand other than ZOWEE or INTELBRAS_IC3.
     */
    private int getResetIconRes() {
        int res = 0;

        if (getModel().equals(DeviceBrand.ZOWEE))
            res = R.drawable.vector_reset;
        else if (getModel().equals(DeviceBrand.INTELBRAS_IC3))
            res = R.drawable.vector_reset_intelbras;
        return res;
    }

    /**
     * Builds the wizard pages and attaches them to the view pager and tab layout.
     */
    private void setupPager() {
        applyLogo();

        // The full wizard order is Intro 0, Scan 1, Check 2, Confirm 3, Summary 4. Configure-only
        // mode has just Confirm at index 0, which is then also the last page, so the button shows
        // the finish text from the start.
        com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.Creator builder = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems.with(this);
        if (!onlyConfigure) {
            builder.add("", IntroFragment.class);
            builder.add("", ScanFragment.class);
            builder.add("", CheckFragment.class);
            builder.add("", ConfirmFragment.class);
            builder.add("", SummaryFragment.class);
        } else {
            builder.add("", ConfirmFragment.class);
            finishButton.setText(R.string.easycam_finish);
        }

        pagerAdapter = new com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter(getSupportFragmentManager(), builder.create());

        // A limit equal to the page count keeps every page alive off screen, so getPage can reach
        // any of them for validation and button text.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        tabLayout.setOnPageChangeListener(pageChangeListener);
    }

    private void applyLogo() {
        int res = 0;

        if (getModel().equals(DeviceBrand.ZOWEE))
            res = R.drawable.vector_success;
        else if (getModel().equals(DeviceBrand.INTELBRAS_IC3))
            res = R.drawable.vector_success_intelbras;

        // Brands without a logo of their own keep the layout's image.
        if(res != 0)
        ((ImageView) finishLayout.findViewById(R.id.logo2)).setImageResource(res);
    }

    /**
     * Result of AddCameraTask: success leads to the finish screen, failure shows a toast and
     * returns to the pager, and an unauthorized reply reopens the login.
     */
    LoginCallback addCameraCallback = new LoginCallback() {
        @Override
        public void onCameraSaved(Object result) {
            try {
                // Brand tag in the event name; for example, ZOWEE with camera id 42 logs
                // "add_camera.tzo.42", and an unknown brand leaves the tag empty.
                String brand = "";

                if (getModel().equals(DeviceBrand.ZOWEE)) {
                    brand = "tzo";
                } else if (getModel().equals(DeviceBrand.INTELBRAS_IC3)) {
                    brand = "ic3";
                }

                // The result is taken to be a Camera2; a failed cast falls into the outer catch,
                // which logs and shows no finish screen.
                camera = (Camera2) result;

                tracker.logCustomEvent("add_camera." + brand + "." + camera.getCameraId(), "add");

                try {
                    // Holds this callback thread for up to 3000 ms before the finish screen is
                    // shown on the UI thread. An interrupt is only logged, and the finish screen
                    // still follows.
                    synchronized (this) {
                        wait(3000);
                    }
                } catch (Exception e) {
                    SentryLogger.logErrorWithMessage(e, "ConfigureSmartCamActivity");
                }

                runOnUiThread(() -> showFinishState(true));
            } catch (Exception e) {
                SentryLogger.captureError("Not saved new smartCam", e);
            }
        }

        @Override
        public void onSaveFailed(String error) {
            showErrorToast(error);
        }

        @Override
        public void onUnauthorized() {
            reopenLogin();
        }
    };

    private void startAddCamera() {
        // Only constructs the task; its outcome comes back through addCameraCallback.
        new AddCameraTask(this, camera, addCameraCallback);
    }

    /**
     * The camera is put in CameraCache before the activity closes.
     */
    private void finishWithResult() {
        new CameraCache().put(this, camera, 0L);

        setResult(Activity.RESULT_OK);
        finish();
    }


    @Override
    public void advance(int steps, boolean preSubmit) {
        if (!Utils.activityIsActive(this)) return;

        if (!validateCurrentPage(preSubmit))
            return;

        try {
                // scan and check pages may skip ahead when a skip is pending
                if (skipPending && pagerAdapter.getPage(currentPage) instanceof CheckFragment) {
                    // From Check (index 2), a pending skip jumps two pages straight to Summary
                    // (4).
                    skipPending = false;
                    steps = 2;
                } else if (pagerAdapter.getPage(currentPage) instanceof ScanFragment){
                    if (skipPending) {
                        steps = 3;
                    } else if(!preSubmit) {
                        steps = 2;
                    }
                    skipPending = false;
                }

                // The step is added to the pager's shown position rather than to currentPage.
                int current = viewPager.getCurrentItem();
                // When current reaches pagerAdapter.getCount() - 1, the step count is ignored. The full
                // wizard starts adding the camera. Configure-only mode returns the camera, or
                // simply finishes if there is none.
                if (current >= pagerAdapter.getCount() - 1) {
                    if (!onlyConfigure) {
                        startAddCamera();
                    } else {
                        if (camera != null) {
                            finishWithResult();
                        } else {
                            if (tracker != null) {
                                tracker.logTap("wizFinish_finish_tap");
                            }
                            finish();
                        }
                    }
                } else {
                    // For example, Scan at 1 with a pending skip gives 1 + 3 = 4. currentPage is
                    // set before setCurrentItem, so the page listener sees an equal position and
                    // accepts the move.
                    current += steps;
                    currentPage = current;
                    viewPager.setCurrentItem(current);
                }
        } catch (Exception e) {
            SentryLogger.captureDebug("Zowee Wizard onNextClick", new SentryException(e));
        }
    }

    /**
     * Returns false for a page that is not a PageStep. A true result undoes a backward swipe, and
     * goPrevious only moves back when it is false.
     */
    private boolean currentPageCanGoBack() {
        Fragment page = pagerAdapter.getPage(currentPage);
        if (page instanceof PageStep)
            return ((PageStep) page).canGoBack();
        return false;
    }

    /**
     * Validates the current page and tells whether the wizard may go on.
     *
     * @param preSubmit
     * @return true when the current page allows going on
     */
    private boolean validateCurrentPage(boolean preSubmit) {
        // Pages that are not PageStep always pass; an exception during validation counts as a
        // failure, so the wizard stays where it is.
        try {
            Fragment page = pagerAdapter.getPage(currentPage);
            if (page instanceof PageStep)
                return ((PageStep) page).validate(preSubmit);
            else
                return true;
        } catch (Exception e) {
            SentryLogger.logError(e);
            return false;
        }
    }

    private void showFinishState(boolean active) {
        // Swaps the pager and the finish layout. Only the active state changes title, home icon
        // and button text, so returning to the pager keeps the old text until updateButtonText
        // runs.
        viewPagerLayout.setVisibility(active ? View.GONE : View.VISIBLE);
        finishLayout.setVisibility(active ? View.VISIBLE : View.GONE);

        if (active) {
            setTitleResource(R.string.label_finish_camera);
            updateHomeIcon(true);

            finishButton.setText(R.string.easycam_finish);
            setButtonVisible(true);
        }
    }

    private void refreshButton() {
        updateButtonText(true);
    }

    /**
     * Updates the continue button text for the current page.
     *
     * @param validatePage passed to the visible page when it builds the text
     */
    private void updateButtonText(boolean validatePage) {
        try {
            Fragment page = pagerAdapter.getPage(currentPage);

            setButtonVisible(true);

            // Pages that are not PageStep and not at index 0 keep whatever text the button already
            // has.
            if (page instanceof PageStep) {
                updateHomeIcon(false);
                finishButton.setText(((PageStep) page).getButtonText(validatePage));
            } else {
                if (currentPage == 0) {
                    updateHomeIcon(true);
                    finishButton.setText(R.string.start_config);
                }
            }
        } catch (Exception e) {
            SentryLogger.logErrorWithMessage(e, this.getClass().getSimpleName());
        }
    }

    /**
     * Tells the current page that the wizard is being left.
     */
    private void notifyPagesOnExit() {
        // Cancels any camera save still running before the page clears its own state.
        CameraSaver.cancel();

        Fragment page = pagerAdapter.getPage(currentPage);
        if (page instanceof PageStep) ((PageStep) page).clear();
    }

    private void showErrorToast(String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentPageCanGoBack();

				// Restores the page's button text without validation, shows the button again and
				// returns from the finish screen to the pager before the toast appears.
				updateButtonText(false);

                hideWaiting();

                showFinishState(false);
                Toast.makeText(ConfigureSmartCamActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDone() {
        // Nothing is shown once the activity is no longer active; otherwise it reports an invalid
        // UID.
        if (!Utils.activityIsActive(this)) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ConfigureSmartCamActivity.this, R.string.easycam_uid_invalid, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onUnauthorized() {
        reopenLogin();
    }

    @Override
    public void onStepFinished() {
        goNext();
    }

    @Override
    public void onCancel() {
        // After checkActive passes, a cancel from the validation callback starts adding the camera
        // on the UI thread.
        if (!checkActive("ConfigureEasycamActivity "))
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startAddCamera();
            }
        });
    }

    @Override
    public void onBackPressed() {
        SentryLogger.addBreadcrumb("ConfigureEasycamActivity onBackPressed");
        notifyPagesOnExit();

        // The result is RESULT_OK on every path through this method.
        setResult(Activity.RESULT_OK);

        // An open help dialog is dismissed and the activity finished, and super.onBackPressed
        // still runs afterwards.
        if (helpDialog != null && helpDialog.getShowsDialog()) {
            helpDialog.dismiss();
            finish();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SentryLogger.addBreadcrumb("ConfigureEasycamActivity created");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_easycam);

        this.tracker = new AnalyticsTracker(this);

        viewPagerLayout = findViewById(R.id.view_pager_layout);
        finishLayout = findViewById(R.id.layout_finish);
        finishButton = findViewById(R.id.btn_click_default);
        viewPager = findViewById(R.id.parallax_view_pager);
        tabLayout = findViewById(R.id.smart_tab_layout);
        successText = findViewById(R.id.txt_success_register);

        // When the native library flag is false, the activity closes at once after a toast, still
        // with RESULT_OK, and the rest of setup is skipped.
        if (!AVAPIs.libraryLoaded) {
            Toast.makeText(ConfigureSmartCamActivity.this, R.string.failed_to_register_zowee, Toast.LENGTH_SHORT).show();

            setResult(Activity.RESULT_OK);
            finish();

            return;
        }

        Bundle extras;

        tracker.logAccess("wizStart_access");
        // Reset on each creation because the static field may still hold the value from an earlier
        // launch.
        onlyConfigure = false;

        extras = getIntent().getExtras();
        if (extras != null) {
            this.onlyConfigure = getIntent().getBooleanExtra("only_configure", false);

            // an existing camera was passed in; otherwise only the brand is given
            if(extras.containsKey("easyCamDevice")) {
                camera = (Camera2) extras.getSerializable("easyCamDevice");
                // Any brand string other than ZOWEE's maps to INTELBRAS_IC3.
                cameraType = camera.getBrand().equals(DeviceBrand.ZOWEE.toString()) ? DeviceBrand.ZOWEE : DeviceBrand.INTELBRAS_IC3;
            }
            else{
                cameraType = (DeviceBrand) getIntent().getSerializableExtra("camera_enum");
            }
        }

        // Gives advance, finishWithResult and getCamera a camera even when none was passed in.
        if (camera == null)
            camera = new Camera2();

        setTitleResource(R.string.label_config_camera);

        ViewHelper.setStatusBarColorToned(this, WhiteLabelService.getWhiteLabel(this));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage == 0 && !onlyConfigure) {
                    tracker.logTap("wizStart_begin_tap");
                }

                // On the pager the button validates and advances one page; on the finish screen it
                // stores and returns the camera.
                if (viewPagerLayout.getVisibility() == View.VISIBLE)
                    advance(1, true);
                else
                    finishWithResult();
            }
        });

        // The pager starts visible, and setupPager fills it later in onPostCreate.
        showFinishState(false);
        ViewHelper.applyTextColorForBrand(successText, WhiteLabelService.getWhiteLabel(this));
        ViewHelper.applyButtonStyle(finishButton, 100.f, WhiteLabelService.getWhiteLabel(this));
    }

    @Override
    public void hideWaiting() {
        if (!Utils.activityIsActive(this)) return;
        setButtonVisible(true);
    }

    @Override
    public void showWaiting() {
        if (!Utils.activityIsActive(this)) return;
        setButtonVisible(false);
    }

    /**
     * Shows or hides the continue button.
     *
     * @param visible whether the button is shown
     */
    public void setButtonVisible(boolean visible) {
        finishButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setProgress(boolean visible) {
        // The search stops at the first ConfirmFragment, and the found page is cached for later
        // calls.
        if (currentStepFragment == null) {
            for(int i = 0; i <= pagerAdapter.getCount(); i++){
                if(pagerAdapter.getItem(i) instanceof ConfirmFragment){
                    currentStepFragment = (ConfirmFragment) pagerAdapter.getPage(i);
                    break;
                }
            }
        }

        currentStepFragment.setProgress(visible);
        // Showing progress arms the page skip used by the next advance call from Scan or
        // Check.
        skipPending = visible;
    }

    @Override
    public void showLoading() {
        // Loading moves the wizard one page forward as a page-driven step.
        goNext();
    }

    /**
     * Steps back one page only when the page's canGoBack returns false and the pager is past page
     * 0.
     */
    public void goPrevious() {
        if (!Utils.activityIsActive(this)) return;
        if (!currentPageCanGoBack()) {
            int current = viewPager.getCurrentItem();
            if (current > 0) {
                currentPage = current - 1;
                viewPager.setCurrentItem(currentPage);
                updateButtonText(false);
            }
        }
    }

    public void goNext() {
        advance(1, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A help item is added each time the menu is prepared; it opens a dialog with the brand's
        // reset text and icon.
        MenuItem item = menu.add("?");
        item.setIcon(isToolbarDark() ? R.drawable.ic_interrogation_white : R.drawable.ic_interrogation_black);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                ConfigureSmartCamActivity.this.tracker.logTap("wizStart_help_tap");

                helpDialog = new SmartCamHelperDialog();
                helpDialog.setTextResId(getResetTextRes());
                helpDialog.setImageResId(getResetIconRes());
                helpDialog.show(getSupportFragmentManager(), "fragment");
                // Returning false leaves the click unconsumed, so normal menu handling still runs.
                return false;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home goes back one page, or leaves the wizard on the first page or the finish screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home on the first page or on the finish screen closes the wizard with result code
            // 6666; on other pages it goes back one page.
            if (viewPager.getCurrentItem() == 0 || finishLayout.getVisibility() == View.VISIBLE) {
                setResult(6666);
                finish();
            } else
                goPrevious();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the views, cameraType and onlyConfigure set there are ready when
        // the pages are built.
        setupPager();
    }

    @Override
    public Camera2 getCamera() {
        return camera;
    }
}
