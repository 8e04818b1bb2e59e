/*
 * Receives Firebase Cloud Messaging traffic and turns payloads into Android notifications.
 * onMessageReceived counts unread chat messages and rebroadcasts each message inside the app. The
 * static showNotification, called from elsewhere, optionally loads an image with Glide, and
 * buildNotification then fills a NotificationCompat builder and posts it through a per-type
 * channel (Android O and later, with a "type" in the data) or directly. createChannels runs the
 * one-time deleteOldChannels cleanup and then pre-creates channels by calling notifyWithChannel
 * with a null builder and id -1, so nothing is posted. onNewToken stores the FCM token in the
 * "FCM_TOKEN" preferences and registers it with the server when a user is stored.
 */
package com.ellaren.domain.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ellaren.chat.task.CameraListManager;
import com.ellaren.core.view.Utils;
import com.ellaren.model.User2;
import com.ellaren.data.UserService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solucoes.clean.R;

import java.util.Date;
import java.util.Map;

/**
 * The system calls onMessageReceived and onNewToken on the service instance; every other member is
 * static and works from any Context passed in.
 */
public class EllarenFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Created from the application context on the first showNotification and reused for all later
     * image loads.
     */
    private static RequestManager requestManager;

    /**
     * Returns the id the notification is posted under, or 0 when the message has no notification
     * part or setup throws. With an "imageUrl" data entry and loadBitmapInto returning true, it
     * returns before the image arrives and the Glide listener posts the notification later, with
     * or without the bitmap. Otherwise the notification is posted at once without a picture.
     * priority goes straight to NotificationCompat.Builder.setPriority.
     */
    public static int showNotification(Context context, RemoteMessage message, int priority) {
        SentryLogger.logBreadcrumbOnly("Show notification");
        RemoteMessage.Notification notification = message.getNotification();
        if(notification == null) {
            SentryLogger.logBreadcrumbOnly("Notification empty");
            return 0;
        }

        try {
            // Glide is bound to the application context, not the caller's, so the shared manager
            // is not tied to an activity's lifecycle.
            if(requestManager == null) {
                requestManager = Glide.with(context.getApplicationContext());
            }
            // Chosen before the load starts so both listener branches and the immediate return use
            // the same id.
            final int notificationId = randomNotificationId();
            if (message.getData().containsKey("imageUrl")
                 && ViewHelper.loadBitmapInto(requestManager, message.getData().get("imageUrl"), new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // A failed image load still posts the notification, in the big-text style.
                    buildNotification(context, message, notification, notificationId, priority, null);
                    // Returning false lets Glide go on with its own failure handling after the
                    // notification is posted.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    buildNotification(context, message, notification, notificationId, priority, resource);
                    return false;
                }
            })) {
                return notificationId;
            }
            // Reached when there is no "imageUrl" entry or loadBitmapInto returned false.
            buildNotification(context, message, notification, notificationId, priority, null);
            return notificationId;
        } catch (Exception e) {
            // A thrown exception gives the same 0 as an empty notification, so callers cannot tell
            // the two apart by the return value.
            SentryLogger.captureWarning("Error to mount notification", e);
            return 0;
        }
    }

    /**
     * Builds the notification from the payload and posts it. If picture is non-null it is shown as
     * a big picture; otherwise the body is shown as expandable text.
     */
    private static void buildNotification(Context context, RemoteMessage message, RemoteMessage.Notification notification, int notificationId, int priority, Bitmap picture) {
        String key = null, id = null;
        // If reading the data map fails, key and id stay null, so the notification is then posted
        // with no tag and, by the checks below, through notifyWithoutChannel.
        try {
            key = message.getData().get("type");
            id = message.getData().get("id");
            SentryLogger.addBreadcrumbWithDetail("keyNotification", key);
        } catch (Exception ignored) {}

        // Built without a channel id; notifyWithChannel adds one on Android O and later,
        // notifyWithoutChannel leaves it unset.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        Resources resources = context.getResources();
        try {

            // A localization key wins over the plain title and is resolved against this app's
            // string resources with its args. An unknown key gives resource id 0, getString then
            // throws Resources.NotFoundException, and the catch at the end means nothing is
            // posted.
            String title = notification.getTitleLocalizationKey() != null ?
                    resources.getString(getStringResourceId(context, notification.getTitleLocalizationKey()), notification.getTitleLocalizationArgs()) :
                    notification.getTitle() != null ? notification.getTitle() : "";

            // Same order for the body: localized key, then plain body, else the empty string.
            String content = "";
            if (notification.getBodyLocalizationKey() != null) {
                content = resources.getString(getStringResourceId(context, notification.getBodyLocalizationKey()),
                        notification.getBodyLocalizationArgs());
            } else if(notification.getBody() != null) {
                content = notification.getBody();
            }

            notificationBuilder.setSmallIcon(getNotificationIcon());
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(content);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setColor(context.getResources().getColor(R.color.company_bg_color));
            // Light blinks 500 ms on and 5000 ms off; on Android O and later the channel's light
            // settings apply instead.
            notificationBuilder.setLights(context.getResources().getColor(R.color.company_bg_color), 500, 5000);
            // On Android O and later the channel importance from channelForType governs instead of
            // this priority.
            notificationBuilder.setPriority(priority);
            if(picture != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(picture);
                // Clearing the large icon in the expanded view keeps the picture from showing
                // twice; collapsed, setLargeIcon below shows it as a thumbnail.
                bigPictureStyle.bigLargeIcon((Bitmap) null);
                // The body is repeated as summary so it stays visible under the expanded picture.
                bigPictureStyle.setSummaryText(content);
                notificationBuilder.setStyle(bigPictureStyle);
                notificationBuilder.setLargeIcon(picture);
            } else {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(content);
                notificationBuilder.setStyle(bigTextStyle);
            }
            // The click action is used as an intent action; setPackage keeps resolution inside
            // this app, and every data entry, including type and id, is copied as an extra so the
            // opened screen gets the full payload.
            if (notification.getClickAction() != null && notification.getClickAction().length() > 0) {
                Intent intent = new Intent(notification.getClickAction());
                intent.setPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (message.getData() != null) {
                    for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
                // The request code is the notification id, so each notification gets its own
                // PendingIntent; PendingIntent matching ignores extras, and with
                // FLAG_UPDATE_CURRENT a shared code would let a newer payload overwrite an older
                // one's extras. FLAG_IMMUTABLE is required on Android 12 and later.
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentIntent(pendingIntent);
            }
            if (notification.getSound() != null && notification.getSound().length() > 0) {
                // A name with no raw resource, such as FCM's "default", takes the default sound.
                int soundId = getRawResourceId(context, notification.getSound());
                Uri sound = soundId != 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId)
                        : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The channel path needs Android O and a key that Utils.validateStringEmpty does
                // not flag; otherwise the sound goes on the builder in notifyWithoutChannel.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Utils.validateStringEmpty(key))
                    notifyWithChannel(context, notificationBuilder, sound, id, key, notificationId, null);
                else
                    notifyWithoutChannel(context, notificationBuilder, sound, id, key, notificationId);
            } else {
                // With no sound named, notifyWithChannel falls back to the default notification
                // sound for a new channel, while notifyWithoutChannel sets no sound on the
                // builder.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Utils.validateStringEmpty(key))
                    notifyWithChannel(context, notificationBuilder, null, id, key, notificationId, null);
                else
                    notifyWithoutChannel(context, notificationBuilder, null, id, key, notificationId);
            }

        } catch (Resources.NotFoundException e) {
            // Only a missing resource is caught here; the notification is then not posted.
            SentryLogger.logErrorWithMessage(e, "Error to get resources");
        }
    }

    /**
     * Posts a notification on the pre-channel path, with the sound set on the builder itself. An
     * id of -1 posts nothing. When buildTagOrNull yields a tag, the pair of tag and id identifies
     * the notification, so cancelling or replacing it needs both.
     */
    private static void notifyWithoutChannel(Context context, NotificationCompat.Builder notificationBuilder, Uri sound, String id, String key, int notificationId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        if(sound != null)
            notificationBuilder.setSound(sound);

        if(notificationId != -1) {
            String tag = buildTagOrNull(id, key);
            if(!Utils.validateStringEmpty(tag))
                notificationManager.notify(tag, notificationId, notificationBuilder.build());
            else
                notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Derived from the current time in milliseconds, not from a random source. Example:
     * 1712345678901 becomes "1712345678901", drops "1712" and parses as 345678901. The result has
     * at most nine digits, so it fits an int and is never negative, which keeps it off the -1
     * value that means "do not post". Two calls in the same millisecond return the same id.
     */
    private static int randomNotificationId() {
        long time = new Date().getTime();
        String tmpStr = String.valueOf(time);
        // Drop the leading digits of the timestamp so the rest fits in an int
        String idStr = tmpStr.substring(4);
        return Integer.parseInt(idStr);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Nothing is shown here. The whole RemoteMessage is rebroadcast, to this app only, under
        // PUSH_NOTIFICATION_RECEIVER, and receivers of that broadcast decide what to display.
        super.onMessageReceived(remoteMessage);
        // A chat message for a group that is not open counts as unread there.
        String type = remoteMessage.getData().get("type");
        String groupId = remoteMessage.getData().get("id");
        // The digits-only check keeps parseInt from seeing a non-numeric id; the body, or null
        // when there is no notification part, goes along to the unread count.
        if ("CHAT_MESSAGE".equals(type) && groupId != null && groupId.matches("\\d+")) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            CameraListManager.countUnreadMessage(this, Integer.parseInt(groupId), notification != null ? notification.getBody() : null);
        }
        Intent intent = new Intent("PUSH_NOTIFICATION_RECEIVER");
        intent.setPackage(getPackageName());
        // RemoteMessage is Parcelable, so the whole message rides in the intent as one extra.
        intent.putExtra("NOTIFICATION_DATA", remoteMessage);
        this.sendBroadcast(intent);
    }

    /**
     * The token is saved with sent_to_server false before any network call, so the flag turns true
     * only in onSuccess; a failed or skipped registration leaves it false with the token kept in
     * "FCM_TOKEN".
     */
    @Override
    public void onNewToken(@NonNull final String token) {
        super.onNewToken(token);

        try {
            final User2 user = UserService.getUser(getApplicationContext());

            // Saving reg id to shared preferences
            SharedPreferences.Editor editor = getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE).edit();
            editor.putString("token", token);
            editor.putBoolean("sent_to_server", false);
            editor.apply();

            // With no stored user the token is only saved, not registered.
            if(token != null && !token.isEmpty() && user != null) {
                DeviceService.registerDevice(getApplicationContext(), token, new ApiCaller.ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        SharedPreferences pref = getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("sent_to_server", true);
                        editor.apply();
                        SentryLogger.addBreadcrumb("EllarenFirebaseInstanceIDService success send token");
                    }

                    @Override
                    public void onError(Object response) {
                        SentryLogger.addBreadcrumb("EllarenFirebaseInstanceIDService: Error to register fireBase Token");
                    }
                });
            }

        } catch (Exception e) {
            // Any exception, such as from reading the stored user, is printed and dropped; the
            // token may then be unsaved as well.
            e.printStackTrace();
        }
    }

    private static int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    /**
     * Null managers are ignored and failures only logged. deleteNotificationChannel exists from
     * Android O on; the shown caller, deleteOldChannels, checks the version first.
     */
    public static void deleteChannel(NotificationManager notificationManager, String key) {
        if(notificationManager == null)
            return;

        try {
            notificationManager.deleteNotificationChannel(key);
        } catch (Exception e) {
            SentryLogger.logErrorWithMessage(e, "Error on DeleteNotification");
        }
    }

    /**
     * Runs its deletions once per install: any stored CONTROLLER value other than 7, including the
     * default 0, triggers them, and 7 is written afterwards. It removes the MOVEMENT group and
     * every known channel so createChannels recreates them from current settings, because Android
     * ignores later sound and light changes on an existing channel.
     */
    private static void deleteOldChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("DELETE_NOTIFICATION", Context.MODE_PRIVATE);
            if(sharedPreferences != null) {
                int controller = sharedPreferences.getInt("CONTROLLER", 0);
                if(controller == 7) {
                    return;
                }
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null)
                return;

            try {
                // Deleting a group also deletes the channels inside it.
                notificationManager.deleteNotificationChannelGroup("MOVEMENT");
            } catch (Exception e) {
                SentryLogger.logErrorWithMessage(e, "Erro on delete group movement");
            }

            // Trying to delete old channels
            if (notificationManager.getNotificationChannel("CAMERA_PANIC") != null) {
                deleteChannel(notificationManager, "CAMERA_PANIC");
            }
            if (notificationManager.getNotificationChannel("CHAT_MESSAGE") != null) {
                SentryLogger.addBreadcrumb("channel message not empty");
                deleteChannel(notificationManager, "CHAT_MESSAGE");
            }
            if (notificationManager.getNotificationChannel("OBJECT_DETECTION") != null) {
                SentryLogger.addBreadcrumb("channel detection not empty");
                deleteChannel(notificationManager, "OBJECT_DETECTION");
            }
            if (notificationManager.getNotificationChannel("HIGH_VELOCITY") != null) {
                SentryLogger.addBreadcrumb("channel velocity not empty");
                deleteChannel(notificationManager, "HIGH_VELOCITY");
            }
            if (notificationManager.getNotificationChannel("CAMERA_STATUS") != null) {
                SentryLogger.addBreadcrumb("channel status not empty");
                deleteChannel(notificationManager, "CAMERA_STATUS");
            }

            if (notificationManager.getNotificationChannel("PLATE") != null) {
                SentryLogger.addBreadcrumb("channel plate not empty");
                deleteChannel(notificationManager, "PLATE");
            }

            if (notificationManager.getNotificationChannel("GENERIC") != null) {
                SentryLogger.addBreadcrumb("channel generic not empty");
                deleteChannel(notificationManager, "GENERIC");
            }

            if (notificationManager.getNotificationChannel("CAMERA_MOVEMENT") != null) {
                SentryLogger.addBreadcrumb("channel movement not empty");
                deleteChannel(notificationManager, "CAMERA_MOVEMENT");
            }

            if (notificationManager.getNotificationChannel("CAMERA_MOVEMENT_ZOWEE") != null) {
                SentryLogger.addBreadcrumb("channel movement zowee not empty");
                deleteChannel(notificationManager, "CAMERA_MOVEMENT_ZOWEE");
            }

            if (notificationManager.getNotificationChannel("CAMERA_TIMELAPSE") != null) {
                SentryLogger.addBreadcrumb("channel timelapse not empty");
                deleteChannel(notificationManager, "CAMERA_TIMELAPSE");
            }

            if (notificationManager.getNotificationChannel("CAMERA_DOWNLOAD") != null) {
                SentryLogger.addBreadcrumb("channel download not empty");
                deleteChannel(notificationManager, "CAMERA_DOWNLOAD");
            }

            if (notificationManager.getNotificationChannel("FACIAL") != null) {
                SentryLogger.addBreadcrumb("channel facil not empty");
                deleteChannel(notificationManager, "FACIAL");
            }

            if (notificationManager.getNotificationChannel("PERSON_DETECTION") != null) {
                SentryLogger.addBreadcrumb("channel person not empty");
                deleteChannel(notificationManager, "PERSON_DETECTION");
            }

            // The marker is written only after all deletions ran, so an earlier return leaves it
            // unset and the cleanup repeats on the next call.
            if(sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("CONTROLLER", 7);
                editor.apply();
            }
        }
    }

    /**
     * Each channel is created only when missing, so after the first run later calls leave existing
     * channels, and any user changes to them, untouched. deleteOldChannels must run first because
     * it may remove channels this method then recreates. CAMERA_MOVEMENT_ZOWEE is created only
     * when WhiteLabelService.isPremium is true.
     */
    public static void createChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            deleteOldChannels(context);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager == null)
                return;

            // The group must exist before CAMERA_MOVEMENT and CAMERA_MOVEMENT_ZOWEE are assigned
            // to it below.
            NotificationChannelGroup group = new NotificationChannelGroup("MOVEMENT", context.getResources().getString(R.string.notification_movement));
            notificationManager.createNotificationChannelGroup(group);

            // Creating notification channels

            // Panic notification
            if (notificationManager.getNotificationChannel("CAMERA_PANIC") == null) {
                Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + getRawResourceId(context, "alarm"));
                // A null builder and id -1 make notifyWithChannel create the channel without
                // posting anything.
                notifyWithChannel(context, null, sound, null, "CAMERA_PANIC", -1, null);
            }

            // Message notification
            if (notificationManager.getNotificationChannel("CHAT_MESSAGE") == null) {
                SentryLogger.addBreadcrumb("channel message empty");
                notifyWithChannel(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "CHAT_MESSAGE", -1, null);
            }

            // Movement Detection notification
            if (notificationManager.getNotificationChannel("CAMERA_MOVEMENT") == null) {
                SentryLogger.addBreadcrumb("channel movement empty");
                Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + getRawResourceId(context, "alarm"));
                notifyWithChannel(context, null, sound, null, "CAMERA_MOVEMENT", -1, "MOVEMENT");
            }

            // Movement Detection notification zowee
            if (notificationManager.getNotificationChannel("CAMERA_MOVEMENT_ZOWEE") == null && WhiteLabelService.isPremium(context)) {
                SentryLogger.addBreadcrumb("channel movement zowee empty");
                notifyWithChannel(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "CAMERA_MOVEMENT_ZOWEE", -1, "MOVEMENT");
            }

            // Object Detection notification
            if (notificationManager.getNotificationChannel("OBJECT_DETECTION") == null) {
                SentryLogger.addBreadcrumb("channel detection empty");
                notifyWithChannel(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "OBJECT_DETECTION", -1, null);
            }

            // Velocity notification
            if (notificationManager.getNotificationChannel("HIGH_VELOCITY") == null) {
                SentryLogger.addBreadcrumb("channel velocity empty");
                notifyWithChannel(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "HIGH_VELOCITY", -1,null);
            }

            // Status notification
            if (notificationManager.getNotificationChannel("CAMERA_STATUS") == null) {
                SentryLogger.addBreadcrumb("channel status empty");
                notifyWithChannel(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "CAMERA_STATUS", -1, null);
            }

            // Plate notification
            if (notificationManager.getNotificationChannel("PLATE") == null) {
                SentryLogger.addBreadcrumb("channel plate empty");
                notifyWithChannel(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "PLATE", -1, null);
            }

            // Timelapse notification
            if (notificationManager.getNotificationChannel("CAMERA_TIMELAPSE") == null) {
                SentryLogger.addBreadcrumb("channel timelapse");
                notifyWithChannel(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "CAMERA_TIMELAPSE", -1, null);
            }

            // Download notification
            if (notificationManager.getNotificationChannel("CAMERA_DOWNLOAD") == null) {
                SentryLogger.addBreadcrumb("channel download");
                notifyWithChannel(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "CAMERA_DOWNLOAD", -1, null);
            }

            // Facial notification
            if (notificationManager.getNotificationChannel("FACIAL") == null) {
                SentryLogger.addBreadcrumb("channel facial");
                notifyWithChannel(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "FACIAL", -1, null);
            }

            // Person notification
            if (notificationManager.getNotificationChannel("PERSON_DETECTION") == null) {
                SentryLogger.addBreadcrumb("channel person");
                notifyWithChannel(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "PERSON_DETECTION", -1, null);
            }

            // Generic notification
            if (notificationManager.getNotificationChannel("GENERIC") == null) {
                SentryLogger.addBreadcrumb("channel generic empty");
                notifyWithChannel(context, null, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null, "GENERIC", -1, null);
            }
        }
    }

    /**
     * Either creates or refreshes the channel for key and, given a builder and an id other than
     * -1, posts the notification on it. Sound, lights, vibration and group set here take effect
     * only when the channel is new, since re-creating an existing channel leaves those settings
     * unchanged. key must not be null, because channelForType switches on it and a String switch
     * on null throws NullPointerException.
     */
    public static void notifyWithChannel(Context context, @Nullable NotificationCompat.Builder notificationBuilder, Uri sound, String id, String key, int notificationId, String channelGroup) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = channelForType(context, notificationManager, key);
            // Null only when no NotificationManager is available.
            if(notificationChannel == null)
                return;

            if(!Utils.validateStringEmpty(channelGroup)) {
                notificationChannel.setGroup(channelGroup);
            }

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();

            // A null sound becomes the default notification sound, so every channel made here
            // plays something.
            notificationChannel.setSound(sound == null ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : sound, attributes);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setLightColor(context.getResources().getColor(R.color.company_bg_color));
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            // The builder is pointed at the channel chosen for the key (GENERIC for an unlisted one).
            if(notificationBuilder != null)
                notificationBuilder.setChannelId(notificationChannel.getId());

            if(notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
                // -1 marks the create-only calls from createChannels.
                if(notificationBuilder != null && notificationId != -1) {
                    String tag = buildTagOrNull(id, key);
                    if(!Utils.validateStringEmpty(tag))
                        notificationManager.notify(tag, notificationId, notificationBuilder.build());
                    else
                        notificationManager.notify(notificationId, notificationBuilder.build());
                }
            }
        }
    }

    /**
     * Maps a type to its channel id, name and importance. Any unlisted type falls through default
     * into the GENERIC case, so "DOORBELL" would use the GENERIC channel. Only CAMERA_PANIC is
     * high importance; the rest use default importance.
     */
    public static NotificationChannel channelForType(Context context, NotificationManager notificationManager, String key) {
        switch (key) {
            case "CAMERA_PANIC":
                return getOrCreateChannel(notificationManager, "CAMERA_PANIC", context.getResources().getString(R.string.notification_panic), NotificationManager.IMPORTANCE_HIGH);
            case "CHAT_MESSAGE":
                return getOrCreateChannel(notificationManager, "CHAT_MESSAGE", context.getResources().getString(R.string.notification_message), NotificationManager.IMPORTANCE_DEFAULT);
            case "OBJECT_DETECTION":
                return getOrCreateChannel(notificationManager, "OBJECT_DETECTION", context.getResources().getString(R.string.notification_detection), NotificationManager.IMPORTANCE_DEFAULT);
            case "HIGH_VELOCITY":
               return getOrCreateChannel(notificationManager, "HIGH_VELOCITY", context.getResources().getString(R.string.notification_velocity), NotificationManager.IMPORTANCE_DEFAULT);
            case "CAMERA_STATUS":
                return getOrCreateChannel(notificationManager, "CAMERA_STATUS", context.getResources().getString(R.string.notification_status), NotificationManager.IMPORTANCE_DEFAULT);
            case "PLATE":
                return getOrCreateChannel(notificationManager, "PLATE", context.getResources().getString(R.string.notification_plate), NotificationManager.IMPORTANCE_DEFAULT);
            case "CAMERA_MOVEMENT":
                return getOrCreateChannel(notificationManager, "CAMERA_MOVEMENT", context.getResources().getString(R.string.cameras), NotificationManager.IMPORTANCE_DEFAULT);
            case "CAMERA_TIMELAPSE":
                return getOrCreateChannel(notificationManager, "CAMERA_TIMELAPSE", context.getResources().getString(R.string.notification_time_lapse), NotificationManager.IMPORTANCE_DEFAULT);
            case "CAMERA_MOVEMENT_ZOWEE":
                return getOrCreateChannel(notificationManager, "CAMERA_MOVEMENT_ZOWEE", context.getResources().getString(R.string.notification_movement_zowee), NotificationManager.IMPORTANCE_DEFAULT);
            case "CAMERA_DOWNLOAD":
                return getOrCreateChannel(notificationManager, "CAMERA_DOWNLOAD", context.getResources().getString(R.string.notification_video_download), NotificationManager.IMPORTANCE_DEFAULT);
            case "PERSON_DETECTION":
                return getOrCreateChannel(notificationManager, "PERSON_DETECTION", context.getResources().getString(R.string.notification_person), NotificationManager.IMPORTANCE_DEFAULT);
            case "FACIAL":
                return getOrCreateChannel(notificationManager, "FACIAL", context.getResources().getString(R.string.notification_facial), NotificationManager.IMPORTANCE_DEFAULT);
            default:
            case "GENERIC":
                return getOrCreateChannel(notificationManager, "GENERIC", context.getResources().getString(R.string.notification_default), NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    /**
     * Returns the registered channel when one exists, else a new unregistered one that the caller
     * must pass to createNotificationChannel. A null manager yields null.
     */
    public static NotificationChannel getOrCreateChannel(NotificationManager notificationManager, String id, String name, int importance) {
        if(notificationManager == null)
            return null;

        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(id);
        if(notificationChannel == null) {
            SentryLogger.addBreadcrumb("create channel: "+name);
            notificationChannel = new NotificationChannel(id, name, importance);
        }

        return notificationChannel;
    }

    public static int getRawResourceId(Context context, String value) {
        // getIdentifier returns 0 when no raw resource has that name in this package.
        return context.getResources().getIdentifier(value, "raw", context.getPackageName());
    }

    public static int getStringResourceId(Context context, String value) {
        // Returns 0 for an unknown name, which makes a later getString throw
        // Resources.NotFoundException.
        return context.getResources().getIdentifier(value, "string", context.getPackageName());
    }

    /**
     * Example: key "CHAT_MESSAGE" and id "42" give "CHAT_MESSAGE:42"; a null part becomes the text
     * "null".
     */
    public static String buildNotificationTag(String id, String key) {
        return key + ":" + id;
    }

    /**
     * Returns null unless Utils.validateStringEmpty passes both id and key, and callers then post
     * without a tag.
     */
    private static String buildTagOrNull(String id, String key) {
        if(!Utils.validateStringEmpty(id) && !Utils.validateStringEmpty(key))
            return buildNotificationTag(id, key);

        return null;
    }
}
