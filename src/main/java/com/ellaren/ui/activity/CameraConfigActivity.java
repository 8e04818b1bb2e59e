/*
 * Edits one camera's notification switches in a list and saves them to the server. onCreate starts
 * a load with the camera id, and onLoaded stores the returned settings and builds the rows.
 * Toggles change only a working copy held in five booleans; save copies them into the settings
 * object and sends it with the same task, while cancel reloads them from the settings and resets
 * the rows. animateIn runs on each toggle, and animateOut runs after cancel or a finished save.
 */
package com.ellaren.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaren.chat.listener.DeviceCallback;
import com.ellaren.chat.listener.ItemFactory;
import com.ellaren.chat.task.ConfigSaveTask;
import com.ellaren.core.view.Utils;
import com.ellaren.model.CameraNotificationSettings;
import com.ellaren.model.MenuItem2;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

public class CameraConfigActivity extends SpringListActivity implements DeviceCallback {
  private int cameraId;
  private String cameraName;
  private CameraNotificationSettings configs;
  private TextView saveButton;
  /**
   * Working values changed by the toggles; configs keeps the loaded state until saveEditor copies
   * these in.
   */
  private boolean globalEnabled;
  private boolean movementEnabled;
  private boolean statusEnabled;
  private boolean neuralEnabled;
  private boolean panicEnabled;
  private ImageView cancelButton;
  private AnalyticsTracker analytics;

  /**
   * Needs configs to be set, so it runs only after onLoaded.
   */
  private void loadConfigs(){
    globalEnabled = configs.isGlobalEnabled();
    movementEnabled = configs.isMovementEnabled();
    statusEnabled = configs.isStatusEnabled();
    panicEnabled = configs.isPanicEnabled();
    neuralEnabled = configs.isNeuralEnabled();
  }

  void cancelEditor() {
    SentryLogger.addBreadcrumb("CameraConfigActivity click cancel editor");

    loadConfigs();
    // Ids 1 to 5 are the option ids given to the rows in initRecyclerView; the panic row (4)
    // exists only when panic is enabled.
    updateToggle(1, globalEnabled);
    updateToggle(2, movementEnabled);
    updateToggle(3, statusEnabled);
    updateToggle(5, neuralEnabled);

    if (WhiteLabelService.isPanicEnabled(this)) {
      updateToggle(4, panicEnabled);
    }
    // Reapplies the restored global value to the other rows, as a click on the global switch does.
    updateItemsExcept(globalEnabled, 1);
    notifyDataChanged();

    animateOut();
  }

  void saveEditor() {
    SentryLogger.addBreadcrumb("CameraConfigActivity click save editor");
    configs.setGlobalEnabled(globalEnabled);
    configs.setMovementEnabled(movementEnabled);
    configs.setStatusEnabled(statusEnabled);
    configs.setPanicEnabled(panicEnabled);
    configs.setNeuralEnabled(neuralEnabled);
    // Run with an id and settings, the task saves and reports to onSaved; run with only an id, as
    // in onCreate, it loads and reports to onLoaded.
    new ConfigSaveTask(this, this).execute(cameraId, configs);
  }

  @Override
  public void onError(Object error) {
    SentryLogger.addBreadcrumb("CameraConfigActivity error loading:" + Utils.getMessageString(error));

    // runOnUiThread lets the task report an error from any thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(CameraConfigActivity.this, R.string.error_title, Toast.LENGTH_SHORT).show();
      }
    });
  }

  @Override
  public void onSessionExpired() {
    reopenLogin();
  }

  @Override
  protected void initRecyclerView() {
    super.initRecyclerView();

    loadConfigs();
    // Rows take the working values; every row after the global one also receives globalEnabled.
    items.add(new MenuItem2(1, getResources().getString(R.string.push_all_enable), globalEnabled, true));
    items.add(new MenuItem2(2, getResources().getString(R.string.push_movement), movementEnabled, globalEnabled, true));
    items.add(new MenuItem2(3, getResources().getString(R.string.push_status), statusEnabled, globalEnabled, true));
    // Without the panic row, the setting is forced off in configs and in the value saveEditor
    // writes back.
    if (WhiteLabelService.isPanicEnabled(this)) {
      items.add(new MenuItem2(4, getResources().getString(R.string.push_panic), panicEnabled, globalEnabled, true));
    } else {
      // Without the panic row, no toggle can turn panic on again.
      configs.setPanicEnabled(false);
      panicEnabled = false;
    }
    items.add(new MenuItem2(5, getResources().getString(R.string.push_neural), neuralEnabled, globalEnabled, true));
  }

  @Override
  protected ItemFactory getItemFactory() {
    return new ItemFactory() {
      @Override
      public void onItemLongClick(MenuItem2 item) {
      }

      @Override
      public void onItemClick(MenuItem2 item) {
        // Each click copies the row's on state into the matching working field; the global switch
        // also passes its state to the other rows.
        animateIn();
        switch(item.getOptionId()){
          case 1:
            analytics.logTap("camNotifications_global_switch");
            updateItemsExcept(item.isOn(), 1);
            globalEnabled = item.isOn();
            break;
          case 2:
            analytics.logTap("camNotifications_movement_switch");
            movementEnabled = item.isOn();
            break;
          case 3:
            analytics.logTap("camNotifications_status_switch");
            statusEnabled = item.isOn();
            break;
          case 4:
            analytics.logTap("camNotifications_panic_switch");
            panicEnabled = item.isOn();
            break;
          case 5:
            analytics.logTap("camNotifications_neural_switch");
            neuralEnabled = item.isOn();
            break;
        }
      }
    };
  }

  @Override
  protected String getTitleText() {
    return cameraName;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    SentryLogger.addBreadcrumb("CameraConfigActivity created");
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_config);
    analytics = new AnalyticsTracker(this);
    analytics.logAccess("camNotifications_access");
    cancelButton = findViewById(R.id.cancel_editor);
    saveButton = findViewById(R.id.save);

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        cancelEditor();
      }
    });

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        saveEditor();
      }
    });

    // The extras are wrapped with Parceler, so they are unwrapped and cast.
    cameraId = (Integer) org.parceler.Parcels.unwrap(getIntent().getParcelableExtra("camera_id"));
    cameraName = (String) org.parceler.Parcels.unwrap(getIntent().getParcelableExtra("camera_name"));
    ((Boolean) org.parceler.Parcels.unwrap(getIntent().getParcelableExtra("camera_owner"))).booleanValue();

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    // Starts the settings load; the list is built only once onLoaded fires.
    new ConfigSaveTask(this, this).execute(cameraId);
    ViewHelper.setStatusBarColorToned(this, WhiteLabelService.getWhiteLabel(this));
  }

  @Override
  public void onLoaded(CameraNotificationSettings model) {
    SentryLogger.addBreadcrumb("CameraConfigActivity configs loaded");
    configs = model;
    initRecyclerView();
  }

  @Override
  public void updateToggle(int id, boolean newStatus) {
    // Returns without change when the activity is no longer active.
    if (!checkActive("updateToogle")) return;

    if (adapter != null) {
      MenuItem2 item = adapter.getItem(id);

      if (item != null) {
        item.setOn(newStatus);
      }

    }
  }

  @Override
  public void onSaved(CameraNotificationSettings model) {
    SentryLogger.addBreadcrumb("CameraConfigActivity save configurations");
    // Only the editor is hidden after saving; configs already holds the saved values.
    animateOut();
  }

  @Override
  protected int getTranslationViewId() {
    return R.id.container_editor;
  }

  @Override
  protected int getRecyclerViewId() {
    return R.id.recycler_config;
  }

  @Override
  protected int getTitleViewId() {
    return R.id.icon_title;
  }

  @Override
  protected int getToolbarId() {
    return R.id.toolbar;
  }
}
