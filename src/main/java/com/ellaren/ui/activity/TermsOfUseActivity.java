/*
 * Shows the terms of use in a WebView. While the user has not yet accepted them, it also shows an
 * accept row. onCreate wires the views, applies the white-label look and starts
 * TermsRepository.loadTerms. Both the loaded HTML and the accept result come back through
 * termsCallback, which posts its UI work to the main thread. On acceptance, or on a no-permission
 * reply, the activity finishes with RESULT_OK.
 */
package com.ellaren.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellaren.AppConfig;
import com.ellaren.ImageLoader;
import com.ellaren.chat.listener.ProgressCallback;
import com.ellaren.data.UserService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.chat.repository.TermsRepository;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

public class TermsOfUseActivity extends WhitelabelActivity {

    private WebView termsWebView;
    private Button acceptButton;
    private RelativeLayout acceptTermsLayout;
    private ImageView toolbarImage;
    private ImageLoader imageLoader;
    private AnalyticsTracker analytics;

    @Override
    public void onBackPressed() {
        // While acceptance is pending, back presses are ignored. The user leaves through the
        // accept button or a callback.
        if (UserService.hasNotAcceptedTerms()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * Every callback except onUnauthorized checks isActive() first, so no UI work is done once
     * the activity is no longer active.
     */
    private ProgressCallback termsCallback = new ProgressCallback() {
        @Override
        public void onUnauthorized() {
            reopenLogin();
        }

        @Override
        public void onError(Object error) {
            if (!isActive()) return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TermsOfUseActivity.this, R.string.cant_sync, Toast.LENGTH_SHORT).show();
                }
            });
            // Here the guard is reset on the callback's thread, outside the posted toast.
            // onAccepted resets it inside its posted Runnable instead.
            resetClickGuard();
        }

        @Override
        public void onNoPermission() {
            if (!isActive()) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TermsOfUseActivity.this, R.string.not_has_permission, Toast.LENGTH_SHORT).show();
                    // A no-permission reply still ends with RESULT_OK, so the caller gets the same
                    // result code as for an accept.
                    setResult(RESULT_OK);
                    finish();
                }
            });
            resetClickGuard();
        }

        @Override
        public void onAccepted() {
            if (!isActive()) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetClickGuard();

                    analytics.logTap("terms_accepted");
                    acceptTermsLayout.setVisibility(View.GONE);
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        @Override
        public void onTermsLoaded(String terms) {
            if (!isActive()) return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // loadData takes the HTML string itself with a UTF-8 content type. The terms
                    // parameter is effectively final, which lets the Runnable capture it.
                    termsWebView.loadData(terms, "text/html; charset=utf-8", "utf-8");
                }
            });
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_terms);

        imageLoader = AppConfig.with(this);
        toolbarImage = findViewById(R.id.toolbar_image_top);
        termsWebView = findViewById(R.id.txt_terms);
        acceptButton = findViewById(R.id.btn_accept);
        acceptTermsLayout = findViewById(R.id.accept_terms);

        termsWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        termsWebView.setScrollbarFadingEnabled(false);
        // The accept row is shown only while acceptance is pending. Once the terms are accepted,
        // the screen only displays them.
        acceptTermsLayout.setVisibility((UserService.hasNotAcceptedTerms()) ? View.VISIBLE : View.GONE);

        applyWhitelabel(
                findViewById(R.id.txt_name), toolbarImage, findViewById(R.id.inner_toolbar),
                null, imageLoader, null
        );

        ViewHelper.applyButtonStyle(acceptButton, 20, WhiteLabelService.getWhiteLabel(this));

        // Below Android O (API 26) the screen is locked to portrait. From O onward the requested
        // orientation is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A taken click guard drops the tap. onError, onNoPermission and onAccepted reset
                // the guard, but onUnauthorized does not.
                if (tryAcquireClick()) return;

                TermsRepository.acceptTerms(TermsOfUseActivity.this, termsCallback);
            }
        });
        TermsRepository.loadTerms(this, termsCallback);

        // analytics is used only in onAccepted, to log the "terms_accepted" tap.
        analytics = new AnalyticsTracker(this);
    }
}
