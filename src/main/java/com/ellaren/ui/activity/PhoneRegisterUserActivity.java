/*
 * Hosts SignupFieldsFragment, which hands the collected fields back through sendUserData.
 * sendUserData builds one callback for both server calls: on success it stores any user in the
 * reply and opens home, and on failure it reopens login for an unauthorized reply or shows a toast
 * and leaves the form open.
 */
package com.ellaren.ui.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.ellaren.api.UserParser;
import com.ellaren.core.view.Utils;
import com.ellaren.data.UserService;
import com.ellaren.fragment.SignupFieldsFragment;
import com.ellaren.model.User2;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;
import com.solucoes.clean.R;

import java.util.HashMap;

/**
 * Completes the registration of a user who signed in by phone: SignupFieldsFragment collects the
 * whitelabel's signup fields (the "phone_number" extra is shown, not editable) and sendUserData
 * sends them, then home opens.
 */
public class PhoneRegisterUserActivity extends WhitelabelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register_user);

        // Only on first creation; after a recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("phone_number", getIntent().getStringExtra("phone_number"));
            SignupFieldsFragment fragment = new SignupFieldsFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_signup, fragment)
                    .commit();
        }
    }

    /**
     * With finishRegistry the fields complete the phone signup; otherwise they update the user.
     * The reply's user, when there is one, replaces the stored user.
     */
    public void sendUserData(HashMap<String, Object> data, boolean finishRegistry) {
        showProgress();
        ApiCaller.ApiCallback callback = new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                User2 stored = UserService.getUser(PhoneRegisterUserActivity.this);
                // The stored user's email is passed to the parser, or null when no user is stored.
                User2 user = UserParser.parseUser((JsonNode) result, stored != null ? stored.getEmail() : null);
                // A reply without a user keeps the stored one, and home still opens.
                if (user != null) {
                    UserService.addUser(PhoneRegisterUserActivity.this, user);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        openBaseActivity();
                        finish();
                    }
                });
            }

            @Override
            public void onError(final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        if (Utils.isUnauthorized(result)) {
                            reopenLogin();
                        } else {
                            Toast.makeText(PhoneRegisterUserActivity.this,
                                    Utils.isPhoneAlreadyRegister(result) ? R.string.phone_used : R.string.error_update_user,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };

        try {
            if (finishRegistry) {
                // The qualified name tells this server-side UserService apart from the imported
                // data UserService.
                com.ellaren.domain.service.UserService.finishRegistry(this, data, callback);
            } else {
                com.ellaren.domain.service.UserService.updateUser(this, data, callback);
            }
        } catch (Exception e) {
            SentryLogger.logError(e);
            // An exception thrown while the request is being made takes the server error path with
            // a null result, so the progress is dismissed there too.
            callback.onError(null);
        }
    }
}
