/*
 * Shows and edits the settings of one camera passed in the launching intent. It builds a list of
 * rows and fills it from two sources: stored notification settings loaded by ConfigSaveTask, and,
 * only when the user owns the camera, status replies from a live MyCamera session. Replies arrive
 * in receiveIOCtrlData and are routed to setters that post row updates through runOnUiThread. The
 * same numbers serve as option ids in setupSettingsList, as cases in the click switch, and as the
 * arguments the setters and saveSettings pass to the adapter, so they must stay in step. The same
 * session also carries an over-the-air firmware update shown through FirmwareUpdateDialog.
 */
package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.chat.listener.DeviceCallback;
import com.ellaren.chat.listener.DeviceChangeListener;
import com.ellaren.chat.listener.ItemFactory;
import com.ellaren.chat.task.ConfigSaveTask;
import com.ellaren.chat.task.DeviceSaveTask;
import com.ellaren.model.Camera2;
import com.ellaren.model.CameraNotificationSettings;
import com.ellaren.model.MenuItem2;
import com.ellaren.data.CameraService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.ui.adapter.ConfigAdapter;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.ListDividerDecoration;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.StringUtils;
import com.ellaren.util.ViewHelper;
import com.ellaren.utils.billing.FinishActivityReceiver;
import com.solucoes.clean.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.DeviceInfo;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MyCamera;
import com.tutk.IOTC.Packet;
import com.alvobex.player.CameraSettingsBuilder;

import easycam.utils.CameraStatusUtils;
import app.firmware.FirmwareUpdateDialog;
import easycam.utils.FirmwareUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings screen for one camera. Result codes: RESULT_CANCELED by default, 1 after a successful
 * firmware update, 1800 after an expired session, and RESULT_OK with the device
 * extra once the notification settings save completes.
 */
public class EasycamSettingsActivity extends WhitelabelActivity implements IRegisterIOTCListener, DeviceCallback {
	/**
	 * Static and shared by every instance; true only between onStart and onStop.
	 */
	public static boolean isVisible = false;

	private AnalyticsTracker analytics;
	/**
	 * Edited in place by the title and password dialogs, and returned in the result intent on
	 * save.
	 */
	Camera2 device;
	ConfigAdapter settingsAdapter;
	ProgressDialog connectionDialog;
	ProgressDialog loadingDialog;

	private FirmwareUpdateDialog firmwareUpdater;
	private DeviceInfo deviceInfo;
	/**
	 * The three version and address strings default to empty when the extras lack them, so the
	 * comparison in setupSettingsList never sees null.
	 */
	private String currentVersion;
	private String updateVersion;
	private String addressUpdate;
	/**
	 * Backs settingsAdapter; rows are appended in setupSettingsList, and row 7 is removed after a
	 * successful firmware update.
	 */
	private List<MenuItem2> settingsItems = new ArrayList<>();
	/**
	 * Built from the device credentials in onCreate, but connected only by startCamera, which
	 * returns early for non-owners.
	 */
	private MyCamera camera;
	/**
	 * Gates every live-camera step: starting and stopping the session, the device rows, and
	 * pushing settings on save.
	 */
	private boolean isCameraOwner;
	private FinishActivityReceiver finishReceiver;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SentryLogger.addBreadcrumb("EasycamSettingsActivity  created");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_easycam_settings);

		// An intent without extras reads as an empty bundle, so it closes below like one without a device.
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		if(extras != null) {
			device = (Camera2) extras.getSerializable("MYEASYCAMDEVICE");
			if (device == null) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}

			// The session object is created for every user, so the firmware helper below can read
			// its device info even when no connection is made.
			camera = new MyCamera(device.getTitle(), device.getUid(), device.getUsername(), device.getPassword());
			// deviceInfo supplies the UID, channel index and view credentials that startCamera,
			// stopCamera and the update request all read.
			deviceInfo = new FirmwareUpdater().getDeviceInfo(camera);

			currentVersion = extras.getString("MYVERSION", "");
			addressUpdate = extras.getString("MYADDRESSUPDATE", "");
			updateVersion = extras.getString("MYVERSIONUPDATE", "");

			isCameraOwner = extras.getBoolean("IS_CAMERA_OWNER", false);
		}

		analytics = new AnalyticsTracker(this);
		analytics.logAccess("settingsSmartCam_access");

		finishReceiver = new FinishActivityReceiver(this);
		// Another screen can close this one by broadcasting FINISH_ACTIVITY; onDestroy unregisters
		// the receiver.
		registerReceiver(finishReceiver, new IntentFilter("FINISH_ACTIVITY"));

		// Leaving by back, close or cancelling the connection dialog keeps this result unless a
		// later path sets another.
		setResult(RESULT_CANCELED);

		//Toolbar
		Toolbar toolbar = findViewById(R.id.inner_toolbar);
		toolbar.setTitle(R.string.config);
		toolbar.setTitleTextColor(getResources().getColor(R.color.gray_46));
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			ab.setHomeAsUpIndicator(R.drawable.ic_close_dark);
		}

		/** Change status bar color */
		ViewHelper.setStatusBarColorToned(this, WhiteLabelService.getWhiteLabel(this));

		// Lock to portrait below Android O
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps a re-created menu from holding the save item twice.
		menu.clear();
		getMenuInflater().inflate(R.menu.fullscreen_dialog_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		closeConnectionDialog();
		stopCamera();
		// Not registered when onCreate closed the screen for lack of a device.
		if (finishReceiver != null) unregisterReceiver(finishReceiver);
		SentryLogger.addBreadcrumb("EasycamSettingsActivity  destroyed");
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The save action is the only route to saveSettings from the toolbar.
		if (id == R.id.action_save) {
			saveSettings();
			return true;
		} else if (id == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private ItemFactory createItemListener() {
		return new ItemFactory() {
			@Override
			public void onItemClick(MenuItem2 item) {
				// Each case is an option id from setupSettingsList; toggle rows only log the tap
				// here, and their state is read back from the adapter when saving.
				switch (item.getOptionId()) {
					case 1:
						analytics.logTap("settingsSmartCam_title_tap");
						showTitleDialog();
						break;
					case 2:
						analytics.logTap("settingsSmartCam_pass_tap");
						showPasswordDialog();
						break;
					case 3:
						// The 817 reply, handled in receiveIOCtrlData, closes the loading dialog that
						// toggleLoading opens first, so a quick reply finds it showing.
						toggleLoading();
						camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.build());
						break;
					case 4:
						analytics.logTap("settingsSmartCam_led_tap");
						break;
					case 5:
						analytics.logTap("settingsSmartCam_inverImage_tap");
						break;
					case 6:
						analytics.logTap("settingsSmartCam_infrared_tap");
						break;
					case 7: {
						SentryLogger.addBreadcrumb("EasycamSettingsActivity  call update easycam");
						// The update request is sent only from the prompt's positive button, with
						// the channel index and the address received in MYADDRESSUPDATE.
						firmwareUpdater.showUpdatePrompt(updateVersion, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SentryLogger.addBreadcrumb("EasycamSettingsActivity  start update easycam");
								camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_UPDATE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlUpdateReq.build(deviceInfo.ChannelIndex, addressUpdate));
							}
						}, null);

						break;
					}
					case 9: {
						analytics.logTap("settingsSmartCam_movement_tap");
						break;
					}
					case 10:
						analytics.logTap("settingsSmartCam_mirror_tap");
						break;
					case 11:
						analytics.logTap("settingsSmartCam_audio_tap");
						// Relabels the audio row from the state the tapped item now holds.
						updateAudioLabel(item.isOn());
						break;
					case 12:
						analytics.logTap("settingsSmartCam_fps_tap");
						showFpsDialog();
						break;
				}
			}

			@Override
			public void onItemLongClick(MenuItem2 item) {

			}
		};
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Passing this as callback makes onLoaded fill the push toggles once the stored
		// notification settings arrive.
		new ConfigSaveTask(this, this).execute(device.getId());

		// Only owners open a session, so only they get the status replies that fill the device
		// rows.
		if (isCameraOwner) {
			startCamera();
		}

		// This dialog is closed by the motion reply 807 for owners, or by onLoaded for others,
		// since only owners start the camera.
		showConnectionDialog(R.string.getting_info);
		setupSettingsList();

		// Created last; the firmware result and progress cases read its progressDialog, and option
		// 7 calls it.
		firmwareUpdater = new FirmwareUpdateDialog(this);
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap picture) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int type, byte[] data) {
		// Each case handles the reply to a request sent by startCamera or by a row click; types
		// with no case are ignored.
		switch (type) {
			case AVIOCTRLDEFs.IOTYPE_GET_MOTIONDETECT_RESP:
				SentryLogger.logBreadcrumbOnly("Motion Detection: " + Packet.byteArrayToInt_Little(data, 4));
				closeConnectionDialog();
				break;

			case AVIOCTRLDEFs.IOTYPE_DEVINFO_RESP: {
				// A reply that arrives after the loading dialog was cancelled is dropped, so no
				// information dialog pops up unasked.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					toggleLoading();

					if (data != null && data.length > 0)
						showCameraInformation(data);
				}
			}
			break;

			case AVIOCTRLDEFs.IOTYPE_UPDATE_STARTED:
				// Payload reads in this switch use byte 4; Java bytes are signed, so raw values
				// 128 to 255 read as negative.
				SentryLogger.logBreadcrumbOnly("FIRMWARE - UPDATE STARTED: " + String.valueOf(data[4]));

				break;
			case AVIOCTRLDEFs.IOTYPE_UPDATE_RESULT: {
				byte result = data[4];
				SentryLogger.addBreadcrumb("EasycamSettingsActivity  firmware update finished, code: " + String.valueOf(result));
				SentryLogger.logBreadcrumbOnly("FIRMWARE - UPDATE FINISHED: " + String.valueOf(result));

				// The result is acted on only while the update progress dialog is showing, so a
				// stray result with no update in progress does nothing.
				if (firmwareUpdater.progressDialog != null && firmwareUpdater.progressDialog.isShowing()) {
					firmwareUpdater.hideProgress(true, false);

					// Zero or positive counts as success; a negative byte, for example raw 255
					// read as -1, takes the failure branch below.
					if (result >= 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								firmwareUpdater.createDialog(getString(R.string.finish_update),
										0, true, false).show();
							}
						});

						// Runs once after 3000 ms, then checks whether the camera is back online
						// before reporting the outcome.
						new Timer().schedule(new TimerTask() {
							@Override
							public void run() {
								this.cancel();
								int status;

								try {
									// Any failure of the status check closes the screen without a
									// dialog.
									status = CameraStatusUtils.getCameraStatus(deviceInfo.UID);
								} catch (Exception e) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											finish();
										}
									});

									return;
								}

								// The session is restarted before the outcome dialog, so the rows
								// refresh from the updated camera.
								stopCamera();
								startCamera();

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										firmwareUpdater.hideProgress(true, false);
										AlertDialog.Builder builder = new AlertDialog.Builder(EasycamSettingsActivity.this, DialogFactory.getDialogTheme());

										// A non-negative status means the camera answered after
										// the update; otherwise it is reported offline and the
										// screen closes with the default result.
										if (status >= 0) {
											SentryLogger.addBreadcrumb("EasycamSettingsActivity  update finish");
											builder.setMessage(getString(R.string.ended_update));
											builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
													// Drops the firmware row so it is not offered again,
													// then reports result code 1 to the caller.
													settingsItems.remove(settingsAdapter.getItem(7));
													settingsAdapter.notifyDataSetChanged();

													setResult(1);
													finish();
												}
											});
										} else {
											SentryLogger.addBreadcrumb("EasycamSettingsActivity  update finish camera offline");
											builder.setMessage(getString(R.string.offline_camera));
											builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
													finish();
												}
											});
										}

										builder.setCancelable(false);
										builder.show();
									}
								});
							}
						}, 3000);
					} else {
						// Failure path: the progress dialog is hidden with different flags than on
						// success.
						firmwareUpdater.hideProgress(true, true);
					}
				}
			}

			break;

			case AVIOCTRLDEFs.IOTYPE_UPDATE_PROGRESS: {
				byte percent = data[4];

				ProgressDialog progressDialog;
				// Progress is ignored unless the update dialog is open.
				if ((progressDialog = firmwareUpdater.progressDialog) != null && progressDialog.isShowing()) {
					// The first progress report switches the indeterminate dialog to a measured
					// update message.
					if (firmwareUpdater.progressDialog.isIndeterminate()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								firmwareUpdater.updateProgressMessage(getString(R.string.update_camera),
										false, false);
							}
						});
					}

					firmwareUpdater.progressDialog.setProgress(percent);

					// At 100 the message changes to the install step; the result then arrives as
					// the separate result type.
					if (percent == 100) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								firmwareUpdater.updateProgressMessage(getString(R.string.install_new_version),
										true, false);
							}
						});
					}
				}

				SentryLogger.logBreadcrumbOnly("FIRMWARE - UPDATE PROGRESS STATUS: " + String.valueOf(percent));
			}

			break;
			case AVIOCTRLDEFs.IOTYPE_GET_VIDEOMODE_RESP: {
				boolean isFlip = false, isMirror = false;

				// Maps the video mode byte to the two rows: 0 neither, 1 mirror only, 2 flip only,
				// and any other value, such as 3, both.
				switch (data[4]) {
					case 0:
						isFlip = false;
						isMirror = false;
						break;
					case 1:
						isFlip = false;
						isMirror = true;
						break;
					case 2:
						isFlip = true;
						isMirror = false;
						break;
					default:
						isFlip = true;
						isMirror = true;
						break;
				}

				setInvertedImage(isFlip);
				setMirrorImage(isMirror);
				break;
			}
			case AVIOCTRLDEFs.IOTYPE_GET_LED_RESP:
				// Only a byte equal to 1 counts as on; 0 or any other value turns the row off.
				setLedStatus(1 == data[4]);
				break;
			case AVIOCTRLDEFs.IOTYPE_GET_INFRARED_RESP:
				setInfraredLedStatus(1 == data[4]);
				break;
			case AVIOCTRLDEFs.IOTYPE_GET_AUDIO_RESP:
				// The audio case and the fps case below accept a null payload: audio then reads as
				// off and fps falls back to 15.
				setAudioStatus(data != null && data[4] == 1);
				break;
			case AVIOCTRLDEFs.IOTYPE_GET_FPS_RESP:
				setFpsValue(FirmwareUpdater.toFps(data != null ? data[4] : 15));
				break;
		}
	}

	/**
	 * Each setter below skips the update when checkActive fails, then posts the row change to the
	 * UI thread; the number passed is the option id of the matching row in setupSettingsList.
	 */
	private void setLedStatus(final boolean isOn) {
		if (!checkActive("setDeviceLedStatus")) return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				settingsAdapter.setItemChecked(4, isOn);
			}
		});
	}

	private void setFpsValue(final int fps) {
		if (!checkActive("setFpsValue")) return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				settingsAdapter.setItemValue(12, fps);
			}
		});
	}

	private void setInfraredLedStatus(final boolean isOn) {
		if (!checkActive("setInfraredLedStatus")) return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				settingsAdapter.setItemChecked(6, isOn);
			}
		});
	}

	private void setInvertedImage(final boolean isOn) {
		if (!checkActive("setInvertedImage")) return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				settingsAdapter.setItemChecked(5, isOn);
			}
		});
	}

	private void setMirrorImage(final boolean isOn) {
		if (!checkActive("setMirrorImage")) return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				settingsAdapter.setItemChecked(10, isOn);
			}
		});
	}

	private void setPushMovement(final boolean isOn) {
		if (!checkActive("setPushMovement")) return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				settingsAdapter.setItemChecked(9, isOn);
			}
		});
	}

	private void setPushNeural(final boolean isOn) {
		if (!checkActive("setPushNeural")) return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				settingsAdapter.setItemChecked(13, isOn);
			}
		});
	}

	private void setAudioStatus(final boolean isOn) {
		if (!checkActive("setStatusAudio")) return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				settingsAdapter.setItemChecked(11, isOn);
			}
		});
		// Runs outside the checkActive guard; the label is set even if the checked state was
		// skipped.
		updateAudioLabel(isOn);
	}

	/**
	 * The audio row is added with an empty title, so this label is what gives it text.
	 */
	private void updateAudioLabel(boolean isOn) {
		final String audioLabel = isOn
			? getResources().getString(R.string.enabled_audio)
			: getResources().getString(R.string.disabled_audio);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				settingsAdapter.setItemLabel(11, audioLabel);
			}
		});
	}

	private void showCameraInformation(byte[] data) {
		if (!checkActive("showCameraInformation")) return;

		SentryLogger.addBreadcrumb("EasycamSettingsActivity  show camera information");

		// Reads bytes 0 to 15 as the model and bytes 32 to 35 as a little-endian version number,
		// so the reply must hold at least 36 bytes.
		byte[] modelBytes = new byte[16];
		System.arraycopy(data, 0, modelBytes, 0, 16);
		final String model = StringUtils.bytesToString(modelBytes);

		int verNumber = Packet.byteArrayToInt_Little(data, 32);
		final String version = FirmwareUpdateDialog.formatVersion(verNumber);

		EasycamSettingsActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(EasycamSettingsActivity.this,
					DialogFactory.getDialogTheme());

				dialog.setTitle(R.string.camera_information);
				dialog.setPositiveButton(R.string.ok, null);
				dialog.setView(getLayoutInflater().inflate(R.layout.dialog_easycam_device_info, null));
				final AlertDialog alert = dialog.create();

				alert.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {
						List<MenuItem2> items = new ArrayList<>();
						items.add(new MenuItem2(0, getResources().getString(R.string.model), model, true));
						items.add(new MenuItem2(0, getResources().getString(R.string.version), version, true));

						// The list view exists only once the dialog is shown, which is why it is
						// filled in the show listener.
						RecyclerView lvItems = alert.findViewById(R.id.rc_infomation);
						lvItems.setAdapter(new ConfigAdapter(lvItems, items, createItemListener()));
						lvItems.setLayoutManager(new LinearLayoutManager(EasycamSettingsActivity.this, RecyclerView.VERTICAL, false));
					}
				});

				alert.show();
			}
		});
	}

	/**
	 * The dialog's button handling is set up by PasswordDialogListener when the dialog shows,
	 * which hands the checks to PasswordClickListener.
	 */
	private void showPasswordDialog() {
		if (!checkActive("showChangeCameraPasswordDialog")) return;

		AlertDialog.Builder dialog = DialogFactory.createTitledDialog(this, R.string.change_camera_password);

		final LinearLayout layout = DialogFactory.createLinearLayout(this);

		final EditText oldPasswordEdit = DialogFactory.createEditText(this, "",
			R.string.insert_actual_password, new int[] {24, 24, 24, 24});
		final EditText newPasswordEdit = DialogFactory.createEditText(this, "",
			R.string.insert_new_password, new int[] {24, 0, 24, 24});
		final EditText confirmPasswordEdit = DialogFactory.createEditText(this, "",
			R.string.insert_confirm_password, new int[] {24, 0, 24, 24});

		oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		layout.addView(oldPasswordEdit);
		layout.addView(newPasswordEdit);
		layout.addView(confirmPasswordEdit);

		dialog.setView(layout);
		final AlertDialog alert = dialog.create();

		// Setting the listener before show lets it take over the dialog buttons as soon as they
		// exist.
		alert.setOnShowListener(new PasswordDialogListener(this, oldPasswordEdit, alert, newPasswordEdit, confirmPasswordEdit));
		alert.show();
	}

	private void showTitleDialog() {
		if (!checkActive("showChangeCameraTitleDialog")) return;

		AlertDialog.Builder dialog = DialogFactory.createTitledDialog(this, R.string.change_camera_title);

		final LinearLayout layout = DialogFactory.createLinearLayout(this);

		final EditText titleEdit = DialogFactory.createEditText(this, device.getTitle(), R.string.new_title,
			new int[] {24, 24, 24, 24});

		layout.addView(titleEdit);

		dialog.setView(layout);
		final AlertDialog alert = dialog.create();

		// TitleDialogListener wires TitleClickListener, which validates the field and writes the
		// new title back to device and row 1.
		alert.setOnShowListener(new TitleDialogListener(this, titleEdit, alert));
		alert.show();
	}

	private void showFpsDialog() {
		checkActive("showChangeFpsDialog");

		// The three choices are 5, 10 and 15 frames per second, held as strings for both display
		// and matching.
		final CharSequence sequences[] = new CharSequence[3];
		final List<String> fpsList = new ArrayList<>();
		fpsList.add(String.valueOf(5));
		fpsList.add(String.valueOf(10));
		fpsList.add(String.valueOf(15));

		fpsList.toArray(sequences);

		int dialogTheme = DialogFactory.getDialogTheme();
		AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogTheme);
		builder.setTitle(R.string.change_fps);

		// Stays 0, the 5 fps choice, when the current value is not one of the three.
		int choiceIndex = 0;

		try {
			// Example: a payload of 10 matches index 1. A missing or non-integer payload throws
			// here; the catch logs it and the default selection stays.
			int fps = (Integer) settingsAdapter.getItem(12).getPayload();

			for (int i = 0; i < fpsList.size(); i++) {
				if (fpsList.get(i).equals(String.valueOf(fps))) {
					choiceIndex = i;
					break;
				}
			}
		} catch (Exception exception) {
			SentryLogger.logError(exception);
		}

		builder.setSingleChoiceItems(sequences, choiceIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing only updates the row value; it reaches the camera only when
				// saveSettings runs.
				setFpsValue(Integer.parseInt(fpsList.get(which)));
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showConnectionDialog(int messageId) {
		if (!checkActive("ShowConnectionDialog")) return;

		connectionDialog = new ProgressDialog(this, DialogFactory.getDialogTheme());
		connectionDialog.setTitle(R.string.loading);
		// Cancelling this dialog closes the whole screen with RESULT_CANCELED, so a stalled load
		// or save can be abandoned.
		connectionDialog.setCancelable(true);
		connectionDialog.setMessage(getResources().getString(messageId));
		connectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		connectionDialog.show();
	}

	/**
	 * Any failure while starting is logged as a breadcrumb and leaves the screen open without a
	 * live session.
	 */
	private void startCamera() {
		try {
			if(!isCameraOwner) {
				return;
			}

			SentryLogger.addBreadcrumb("EasycamSettingsActivity  star cam");

			// The IOTC library is initialised once per process, before any session call.
			if (!Camera.isInitialized()) {
				Camera.init();
			}

			// Registering before connecting lets this activity receive the replies to the status
			// queries scheduled below.
			camera.registerIOTCListener(this);

			// Connects only when no session exists, so a restart after the firmware update reuses
			// a live one.
			if (!camera.isSessionConnected()) {
				camera.connect(deviceInfo.UID);
				camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
			}

			// The status queries are sent 2000 ms after connecting. Their replies reach
			// receiveIOCtrlData as the matching type plus one.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_GET_AUDIO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetEnableAudioReq.build(deviceInfo.ChannelIndex));
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_GET_FPS_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetFpsReq.build(deviceInfo.ChannelIndex));
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_GET_LED_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.build(deviceInfo.ChannelIndex));
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_GET_VIDEOMODE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.build(deviceInfo.ChannelIndex));
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_GET_INFRARED_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.build(deviceInfo.ChannelIndex));
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_GET_MOTIONDETECT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.build(deviceInfo.ChannelIndex));
				}
			}, 2000);
		} catch (Exception exception) {
			SentryLogger.addBreadcrumb("EasycamSettingsActivity  error loading easycam");
		}
	}

	/**
	 * Mirrors startCamera: non-owners never connected, so there is nothing to stop.
	 */
	private void stopCamera() {
		if(!isCameraOwner) {
			return;
		}

		SentryLogger.addBreadcrumb("EasycamSettingsActivity  stop cam");
		// Unregistering first stops camera replies from reaching this activity once it is going
		// away.
		camera.unregisterIOTCListener(this);
		camera.stop(deviceInfo.ChannelIndex);
	}

	/**
	 * Each call flips the shared loading dialog: the info row click shows it, and the information
	 * reply hides it.
	 */
	private void toggleLoading() {
		if (!checkActive("toogleLoading")) return;

		// Created once and reused, so every later toggle acts on the same dialog.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this, DialogFactory.getDialogTheme());
			loadingDialog.setTitle(R.string.loading);
			loadingDialog.setMessage(getResources().getString(R.string.getting_info));
			loadingDialog.setCancelable(true);
		}

		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		} else {
			loadingDialog.show();
		}
	}

	@Override
	protected void onResume() {
		// Records, in a static field of the player screen, which camera's settings are open.
		PlayerEasyCamActivity.settingsCameraId = device.getId();
		super.onResume();
	}

	@Override
	protected void onStart() {
		isVisible = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		isVisible = false;
		super.onStop();
	}

	/**
	 * Can be called from camera or task callbacks, so the dismissal is posted to the UI thread.
	 */
	private void closeConnectionDialog() {
		if(!checkActive("closeConnectionDialog")) return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (connectionDialog != null) {
					connectionDialog.dismiss();
				}

				// Clearing the field makes a second close harmless, since the null check then
				// skips the dismissal.
				connectionDialog = null;
			}
		});
	}

	/**
	 * Row order on screen: owner rows for title, LED, invert, mirror, infrared, audio and fps;
	 * then the two push rows for everyone; then owner rows for information and the firmware
	 * update.
	 */
	private void setupSettingsList () {
		RecyclerView lvItems = findViewById(R.id.rc_settings);
		lvItems.addItemDecoration(new ListDividerDecoration(this, 0));
		settingsAdapter = new ConfigAdapter(lvItems, settingsItems, createItemListener());
		// Stable ids are enabled before the adapter is attached to the list.
		settingsAdapter.setHasStableIds(true);
		lvItems.setAdapter(settingsAdapter);
		lvItems.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

		if(isCameraOwner) {
			settingsItems.add(new MenuItem2(1, getResources().getString(R.string.change_camera_title), device.getTitle(), true));
			settingsItems.add(new MenuItem2(4, getResources().getString(R.string.camera_led), false, true));
			settingsItems.add(new MenuItem2(5, getResources().getString(R.string.invert_image), false, true));
			settingsItems.add(new MenuItem2(10, getResources().getString(R.string.mirror_image), false, true));
			settingsItems.add(new MenuItem2(6, getResources().getString(R.string.infrared_sensor), false, true));
			settingsItems.add(new MenuItem2(11, "", false, false));
			settingsItems.add(new MenuItem2(12, getResources().getString(R.string.change_fps), false, true, true, false));
		}

		// The two push rows are the only settings a non-owner can change, and saveSettings always
		// reads them.
		settingsItems.add(new MenuItem2(9, getResources().getString(R.string.push_movement), false, true));
		settingsItems.add(new MenuItem2(13, getResources().getString(R.string.push_neural), false, true));

		if(isCameraOwner) {
			settingsItems.add(new MenuItem2(3, getResources().getString(R.string.camera_information), "", true));

			// Example: current 1.2 and update 1.3 add the update row; an empty update version or
			// an equal one adds nothing.
			if (!updateVersion.equals("") && !currentVersion.equals(updateVersion)) {
				settingsItems.add(new MenuItem2(7, getResources().getString(R.string.update_firmware_ota), "", true));
			}
		}
	}

	/**
	 * Owners first push camera settings and maybe a title save; every user then saves the push
	 * toggles, and the screen closes only when that save succeeds.
	 */
	public void saveSettings() {
		try {
			if(isCameraOwner) {
				showConnectionDialog(R.string.setting_info);
				CameraSettingsBuilder settings = new CameraSettingsBuilder(camera, deviceInfo);

				// Compares the edited title with the stored copy so the title is saved only when
				// it changed.
				Camera2 cam = CameraService.getCameraById(this, device.getId());
				// device holds the edited title and cam the stored one. A save task runs only when
				// they differ, and saves the edited one.
				if(cam != null && !cam.getTitle().equals(device.getTitle())) {
					new DeviceSaveTask(this, device, new DeviceChangeListener() {
						@Override
						public void onSessionExpired() {
							setResult(1800);
							finish();
						}

						@Override
						public void onDeviceChanged(Camera2 cam) {
							// Keeps the saved device returned by the task, so the result intent
							// carries it.
							device = cam;
						}

						@Override
						public void onError(String message) {
							// Here cam is the stored copy fetched above, so a failed save puts the
							// old title back on device.
							device.setTitle(cam.getTitle());

							if (isActive()) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(EasycamSettingsActivity.this, getResources().getString(R.string.error_title), Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});
				}

				// Reads the owner rows by option id; the adapter holds these only for owners,
				// which is why this block is inside the owner check.
				settings.setLedOn(settingsAdapter.getItem(4).isOn());

				boolean isFlip = settingsAdapter.getItem(5).isOn();
				boolean isMirror = settingsAdapter.getItem(10).isOn();
				// Flip and mirror are merged into one value, the reverse of the video mode mapping
				// in receiveIOCtrlData.
				settings.setFlip(FirmwareUpdater.combineImageFlags(isFlip, isMirror));

				settings.setInfrared(settingsAdapter.getItem(6).isOn());
				// LED, flip and infrared are set before apply; audio and fps are set after it, and
				// only when their rows exist and are clickable.
				settings.apply();

				MenuItem2 audioItem = settingsAdapter.getItem(11);
				if (audioItem != null && audioItem.isClickable()) {
					settings.setAudio(audioItem.isOn() ? 1 : 0);
				}

				MenuItem2 fpsItem = settingsAdapter.getItem(12);
				if (fpsItem != null && fpsItem.isClickable()) {
					settings.setFps((Integer) fpsItem.getPayload());
				}
			}

			// Keyed by the device id, the same key the load in onPostCreate used.
			CameraNotificationSettings notificationSettings = new CameraNotificationSettings();
			notificationSettings.setId(device.getId());
			notificationSettings.setPushMovement(settingsAdapter.getItem(9).isOn());
			notificationSettings.setPushNeural(settingsAdapter.getItem(13).isOn());

			Intent resultIntent = new Intent();
			// Built before the task runs, so a later change to device by the title save callback
			// is not in this intent.
			resultIntent.putExtra("MYEASYCAMDEVICE", device);

			// The screen closes with RESULT_OK and the edited device only through onSaved.
			// onError just clears the dialog.
			new ConfigSaveTask(this, new DeviceCallback() {
				@Override
				public void onError(Object error) {
					closeConnectionDialog();
				}

				@Override
				public void onSessionExpired() {
					closeConnectionDialog();
					setResult(1800);
					finish();
				}

				@Override
				public void onLoaded(CameraNotificationSettings data) {

				}

				@Override
				public void onSaved(CameraNotificationSettings data) {
					closeConnectionDialog();
					finishWithIntent(resultIntent);
				}
			}).execute(device.getId(), notificationSettings);

			SentryLogger.addBreadcrumb("EasycamSettingsActivity  update configurations");
		} catch(Exception ex) {
			SentryLogger.logError(ex);
			closeConnectionDialog();
		}
	}

	/**
	 * The toolbar up arrow behaves like the back button.
	 */
	@Override
	public boolean onSupportNavigateUp () {
		super.onBackPressed();

		return true;
	}

	/**
	 * Public so callbacks can close the screen with the edited device as result.
	 */
	public void finishWithIntent(Intent intent) {
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * These callbacks serve the notification load started in onPostCreate; a failed load only
	 * shows a toast and leaves the dialog open.
	 */
	@Override
	public void onError(Object error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(EasycamSettingsActivity.this, getResources().getString(R.string.error_title), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The expired session from the load sends the user to login; the save path instead returns
	 * 1800.
	 */
	@Override
	public void onSessionExpired() {
		reopenLogin();
	}

	/**
	 * Fills the two push rows; for non-owners this is the only data expected, so it also closes
	 * the connection dialog.
	 */
	@Override
	public void onLoaded(CameraNotificationSettings data) {
		if (!checkActive("loadingNotification")) return;

		setPushMovement(data.isPushMovement());
		setPushNeural(data.isPushNeural());

		if(!isCameraOwner)
			closeConnectionDialog();
	}

	/**
	 * Saves from this screen report to the inline callback in saveSettings, so this one has
	 * nothing to do.
	 */
	@Override
	public void onSaved(CameraNotificationSettings data) {

	}

	/**
	 * The remaining listener callbacks are not used by this screen.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int sessionChannel) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int avErrorCode) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long mBps, int frameRate, int onlineNm, int incompleteFrmCount, int lostIncompleteFrmCount) {

	}
}
