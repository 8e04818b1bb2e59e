/*
 * Shows the push-notification switches for the stored user and sends the chosen flags through
 * SettingsSaver. onCreate reads the user, builds the rows in initRecyclerView, and wires the
 * cancel, save and personal-panic buttons. Option ids 1 to 6 tie each row to one boolean field: 1
 * global, 2 movement, 3 status, 4 panic, 5 chat, 6 neural. Taps copy a row's state into its field,
 * cancel and each resume reload the fields from the user and push them back onto the rows, and
 * save sends the fields. Panic and chat rows exist only when the white-label setting allows them,
 * so every step that touches ids 4 and 5 checks the same condition.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.chat.listener.ItemFactory;
import com.ellaren.chat.listener.ScanCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.data.api.user.SettingsSaver;
import com.ellaren.model.MenuItem2;
import com.ellaren.model.User2;
import com.ellaren.data.UserService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

public class SettingsPushNotificationActivity extends SpringListActivity {

    /**
     * Read in onCreate and read again on every resume once the list is built; loadSettings copies
     * the six flags from it.
     */
    private User2 user;

    private ImageView cancelButton;
    private TextView saveButton;
    private Button panicButton;

    /**
     * Working copies of the switches: taps change them and saveSettings sends them, so they can
     * differ from the user until a save or a reload.
     */
    private boolean globalEnabled;
    private boolean movementEnabled;
    private boolean statusEnabled;
    private boolean panicEnabled;
    private boolean chatEnabled;
    private boolean neuralEnabled;

    private AnalyticsTracker analytics;

    /**
     * Set at the end of initRecyclerView, so onResume restores rows only after they exist.
     */
    private boolean listBuilt = false;

    /**
     * Overwrites all six working flags with the user's stored values, which discards any taps not
     * yet saved.
     */
    private void loadSettings() {
        this.globalEnabled = user.isPushAllEnable();
        this.movementEnabled = user.isPushMovement();
        this.statusEnabled = user.isPushStatus();
        this.panicEnabled = user.isPushPanic();
        this.chatEnabled = user.isPushChat();
        this.neuralEnabled = user.isPushNeural();
    }

    /**
     * Undoes unsaved taps by reloading the flags and setting each row's switch by option id. It
     * then applies the global flag to the other rows with the same call a tap on row 1 makes. Rows
     * 4 and 5 are set only under the conditions that let initRecyclerView add them.
     */
    void restoreState() {
        loadSettings();

        updateToggle(1, globalEnabled);
        updateToggle(2, movementEnabled);
        updateToggle(3, statusEnabled);
        updateToggle(6, neuralEnabled);

        if (WhiteLabelService.isPanicEnabled(this)) {
            updateToggle(4, panicEnabled);
        }

        if (WhiteLabelService.isChatEnabled(this)) {
            updateToggle(5, chatEnabled);
        }

        updateItemsExcept(globalEnabled, 1);
        notifyDataChanged();
        animateOut();
    }   //      END restoreState()

    void saveSettings() {
        SentryLogger.addBreadcrumb(SettingsPushNotificationActivity.class.getSimpleName() + " save configuration");
        showProgress();

        // Six flags plus the location flag are sent. The location flag is taken unchanged from the
        // user, so saving here never alters it. onUnauthorized sends the user back to login, onSaved
        // counts as success, and onError, onEmailTaken and onPhoneTaken all count as failure.
        new SettingsSaver(this, new ScanCallback() {
            @Override
            public void onFound() {
                // não fazer nada
            }

            @Override
            public void onUnauthorized() {
                reopenLogin();
            }

            @Override
            public void onError() {
                onUpdateConfigFailed(SettingsPushNotificationActivity.class.getSimpleName());
            }

            @Override
            public void onEmailTaken() {
                onUpdateConfigFailed(SettingsPushNotificationActivity.class.getSimpleName());
            }

            @Override
            public void onSaved(User2 user) {
                // The returned user is not kept here; the user field changes only when onResume
                // reads it again.
                onUpdateConfigSuccess(SettingsPushNotificationActivity.class.getSimpleName());
            }

            @Override
            public void onPhoneTaken() {
                onUpdateConfigFailed(SettingsPushNotificationActivity.class.getSimpleName());
            }
        }).savePushSettings(globalEnabled, movementEnabled, statusEnabled, panicEnabled, chatEnabled, neuralEnabled, user.isAllowSendLocation());
    }   //      END saveSettings()

    @Override
    public void initRecyclerView() {
        super.initRecyclerView();

        // Flags must be loaded before the rows are built, because each row takes its switch value
        // from them, and rows 2 to 6 also take the global flag as an extra argument.
        loadSettings();

        items.add(new MenuItem2(1, getResources().getString(R.string.push_all_enable), globalEnabled, true));
        items.add(new MenuItem2(2, getResources().getString(R.string.push_movement), movementEnabled, globalEnabled, true));
        items.add(new MenuItem2(3, getResources().getString(R.string.push_status), statusEnabled, globalEnabled, true));

        if(WhiteLabelService.isPanicEnabled(this)) {
            items.add(new MenuItem2(4, getResources().getString(R.string.push_panic), panicEnabled, globalEnabled, true));
        }
        else {
            // This changes only the user object; panicEnabled was already copied by loadSettings
            // above and keeps its earlier value.
            user.setPushPanic(false);
        }

        if(WhiteLabelService.isChatEnabled(this)) {
            items.add(new MenuItem2(5, getResources().getString(R.string.push_chat), chatEnabled, globalEnabled, true));
        }
        else {
            // Same as the panic case: chatEnabled keeps the value loaded above.
            user.setPushChat(false);
        }

        items.add(new MenuItem2(6, getResources().getString(R.string.push_neural), neuralEnabled, globalEnabled, true));

        // The button needs the white-label setting, a loaded user and the complement permission;
        // otherwise it is GONE and takes no space.
        if (WhiteLabelService.isPersonalPanicEnabled(this) && user != null && user.getPermissions().getComplement()) {
            panicButton.setVisibility(View.VISIBLE);
        }
        else {
            panicButton.setVisibility(View.GONE);
        }

        listBuilt = true;
    }   //      END initRecyclerView()

    @Override
    protected ItemFactory getItemFactory() {
        // Maps a tap to its flag by option id; an id outside 1 to 6 only runs animateIn.
        return new ItemFactory() {
            @Override
            public void onItemClick(MenuItem2 item) {
                animateIn();

                switch (item.getOptionId()) {
                    case 1:
                    {
                        analytics.logTap("notifications_global_switch");
                        globalEnabled = item.isOn();
                        // Only the global switch updates other rows; the five other flags are not
                        // changed here.
                        updateItemsExcept(globalEnabled, 1);
                    }
                        break;

                    case 2:
                    {
                        analytics.logTap("notifications_movement_switch");
                        movementEnabled = item.isOn();
                    }
                        break;

                    case 3:
                    {
                        analytics.logTap("notifications_status_switch");
                        statusEnabled = item.isOn();
                    }
                        break;

                    case 4:
                    {
                        analytics.logTap("notifications_panic_switch");
                        panicEnabled = item.isOn();
                    }
                        break;

                    case 5:
                    {
                        analytics.logTap("notifications_chat_switch");
                        chatEnabled = item.isOn();
                    }
                        break;

                    case 6:
                    {
                        analytics.logTap("notifications_neural_switch");
                        neuralEnabled = item.isOn();
                    }
                        break;
                }
            }   //      END onItemClick()

            @Override
            public void onItemLongClick(MenuItem2 item) {
                // não faz nada
            }   //      END onItemLongClick()
        };
    }   //      END getItemFactory()

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.notification);
    }   //      END getTitleText()

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SentryLogger.addBreadcrumb(SettingsPushNotificationActivity.class.getSimpleName() + " created");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config);

        analytics = new AnalyticsTracker(this);
        analytics.logAccess("notifications_access");
        user = UserService.getUser(this);

        this.cancelButton = findViewById(R.id.cancel_editor);
        this.saveButton = findViewById(R.id.save);
        this.panicButton = findViewById(R.id.btn_personal_panic);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreState();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
            }
        });

        panicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps are blocked under the key SettingsPushNotification, and
                // clickButtonReleased below uses the same key, so the two strings must stay
                // matching.
                if(Utils.isClickBlocked("SettingsPushNotification")) return;

                Intent intentPanic = new Intent(SettingsPushNotificationActivity.this, ConfigurationActivity.class);    // ways to configuration activity
                // Request code 2; when this screen comes back, onResume re-reads the user and
                // restores all switches.
                startActivityForResult(intentPanic, 2);

                Utils.clickButtonReleased(1000, "SettingsPushNotification");
            }
        });

        // Config RecyclerView
        initRecyclerView();

        // Deixar a status bar toned
        ViewHelper.setStatusBarColorToned(this, WhiteLabelService.getWhiteLabel(this));

        // Portrait is forced only below API 26; from 26 on, no orientation is requested here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }   //      END onCreate()

    @Override
    protected void onResume() {
        // listBuilt is already true on the first resume after onCreate, so restoreState runs then
        // too. The user is re-read first so that loadSettings sees the latest stored values.
        if (listBuilt) {
            user = UserService.getUser(this);
            restoreState();
        }

        super.onResume();
    }   //      END onResume()

    @Override
    protected int getTranslationViewId() { return R.id.container_editor; }

    @Override
    protected int getToolbarId() { return R.id.toolbar; }

    @Override
    protected int getTitleViewId() { return R.id.icon_title; }

    @Override
    protected int getRecyclerViewId() { return R.id.recycler_config; }

    @Override
    public void updateToggle(int optionId, boolean value) {
        // Nothing happens when checkActive fails for the given tag or before the adapter exists; a
        // null row for the id is ignored.
        if (checkActive("updateToogle")) {
            if (adapter == null) return;

            MenuItem2 item = adapter.getItem(optionId);
            if (item != null)
                item.setOn(value);
        }
    }   //      END updateToggle()

}   //      END SettingsPushNotificationActivity{}
