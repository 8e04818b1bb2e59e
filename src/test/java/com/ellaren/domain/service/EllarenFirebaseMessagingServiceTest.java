/*
 * Feeds pushes to EllarenFirebaseMessagingService the way FCM does: each one is a string Bundle
 * wrapped in a RemoteMessage and handed to onMessageReceived on a freshly created service. The
 * notifications that result are found in NotificationManager by tags of the form type:id. The
 * tests then check each notification's channel, texts and style, and read the intent behind its
 * content PendingIntent to see which activity a tap would open. Other tests cover a user-sync
 * push, a logout push, chat pushes while that conversation is open, timeline records reaching an
 * open player, and the channels that exist from the start. The tests that open a chat or player
 * screen store it in opened so that tearDown can take it through its lifecycle.
 */
package com.ellaren.domain.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.alvobex.timeline.Timeline;
import com.ellaren.chat.task.CameraListManager;
import com.ellaren.data.UserService;
import com.ellaren.model.Camera2;
import com.ellaren.model.User2;
import com.ellaren.testing.Backend;
import com.ellaren.testing.Flow;
import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.ui.activity.ChatConversationActivity;
import com.ellaren.ui.activity.ConfigControllerActivity;
import com.ellaren.ui.activity.PlayerEasyCamActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.solucoes.clean.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Pushes delivered as the system does (the FCM service gets a RemoteMessage built from the data
 * bundle) and shown by the resumed screen; the channels they post to.
 */
@RunWith(RobolectricTestRunner.class)
public class EllarenFirebaseMessagingServiceTest {

    private Application app;
    private NotificationManager manager;
    /** The chat or player screen a test opens; its timers and players stop when it is left. */
    private ActivityController<?> opened;

    @Before
    public void setUp() {
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
        // The same manager serves posted() and the channel checks, so it holds every notification
        // and channel produced within one test.
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UserService.loadUser(app, true);
    }

    @After
    public void tearDown() {
        // Only the chat and player tests set opened; pausing, stopping and destroying it in that
        // order ends its timers and players before the next test starts.
        if (opened != null) opened.pause().stop().destroy();
    }

    /** Key/value pairs as FCM puts them in the bundle ("gcm.n.*" = notification payload). */
    static void push(String... pairs) {
        // The arguments are read in pairs, pairs[i] as the key and pairs[i + 1] as the value, so
        // push("type", "USER_SYNC") gives a bundle with a single entry; an odd number of arguments
        // would throw ArrayIndexOutOfBoundsException on the last key.
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        // A new service instance is built for every push, with create() run first, and the 50 ms
        // settle after it lets the posted work run before the test checks for a notification.
        Robolectric.buildService(EllarenFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
        Flow.settle(50);
    }

    /**
     * Finds a notification by comparing tags one by one, such as CAMERA_MOVEMENT:10; it returns
     * null when none is active, which is how the tests show that a push was not displayed.
     */
    private StatusBarNotification posted(String tag) {
        for (StatusBarNotification sbn : manager.getActiveNotifications()) {
            if (tag.equals(sbn.getTag())) return sbn;
        }
        return null;
    }

    private static Intent tap(Notification notification) {
        // Reads the intent stored in the notification's PendingIntent through its shadow, so
        // nothing is actually launched.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private String target(Intent intent) {
        // Resolves the intent through the package manager, which reports the activity the system
        // would pick for it rather than a component set on it.
        return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void pushOnResumedScreenIsShownOnItsChannelAndTapOpensTheCamera() {
        // A resumed screen has to exist for pushes to be shown; pausing it further down stops the
        // display.
        ActivityController<ConfigControllerActivity> screen = Robolectric.buildActivity(ConfigControllerActivity.class).setup();

        // The title and body arrive as localisation keys, and the body's argument comes as a JSON
        // array, so the posted title reads Movimento and the body has the camera name Portão
        // filled into the movement text.
        push("gcm.n.e", "1", "gcm.n.title_loc_key", "notification_movement",
                "gcm.n.body_loc_key", "history_body_movement", "gcm.n.body_loc_args", "[\"Portão\"]",
                "gcm.n.click_action", "CAMERA_MOVEMENT", "gcm.n.sound", "default",
                "type", "CAMERA_MOVEMENT", "id", "10", "imageUrl", "https://video-portal.example/media/shots/a.png");
        Flow.waitFor(() -> posted("CAMERA_MOVEMENT:10") != null, 20000);
        // The payload is broadcast to this app alone.
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
        Notification movement = posted("CAMERA_MOVEMENT:10").getNotification();
        assertEquals("CAMERA_MOVEMENT", movement.getChannelId());
        assertEquals("Movimento", movement.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Movimento detectado na câmera Portão", movement.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // This push carries an imageUrl and is shown with BigPictureStyle, whereas the plate push,
        // which has no image, uses BigTextStyle.
        assertTrue(movement.extras.getString(Notification.EXTRA_TEMPLATE).endsWith("BigPictureStyle"));
        Intent open = tap(movement);
        // The tap intent carries the camera id as the string "10", and it resolves to the player
        // activity.
        assertEquals("10", open.getStringExtra("id"));
        assertEquals(PlayerEasyCamActivity.class.getName(), target(open));

        // Plain texts, no image; a second camera push keeps its own tap target.
        push("gcm.n.e", "1", "gcm.n.title", "Placa", "gcm.n.body", "ABC1D23 na Loja", "type", "PLATE", "id", "13");
        push("gcm.n.e", "1", "gcm.n.title", "Movimento", "gcm.n.body", "Recepção",
                "gcm.n.click_action", "CAMERA_MOVEMENT", "type", "CAMERA_MOVEMENT", "id", "12");
        Notification plate = posted("PLATE:13").getNotification();
        assertEquals("PLATE", plate.getChannelId());
        assertEquals("ABC1D23 na Loja", plate.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(plate.extras.getString(Notification.EXTRA_TEMPLATE).endsWith("BigTextStyle"));
        PendingIntent second = posted("CAMERA_MOVEMENT:12").getNotification().contentIntent;
        // The second camera's PendingIntent is a different object, and the first one still reads
        // id 10 afterwards, so posting the later push did not replace the earlier one's extras.
        assertFalse(second.equals(movement.contentIntent));
        assertEquals("12", shadowOf(second).getSavedIntent().getStringExtra("id"));
        assertEquals("10", tap(movement).getStringExtra("id"));

        // With no screen resumed nothing is shown.
        screen.pause();
        push("gcm.n.e", "1", "gcm.n.title", "Status", "gcm.n.body", "Garagem", "type", "CAMERA_STATUS", "id", "11");
        assertNull(posted("CAMERA_STATUS:11"));
        // The status push was not shown, which leaves the three from before: movement on camera
        // 10, the plate on 13 and movement on 12.
        assertEquals(3, manager.getActiveNotifications().length);
    }

    @Test
    public void userSyncPushReloadsTheUserAndAnExpiredSessionOpensLogin() {
        ActivityController<ConfigControllerActivity> screen = Robolectric.buildActivity(ConfigControllerActivity.class).setup();
        // The user comes back from the login and is stored with pushes turned off, so the sync
        // push can be seen to switch the setting back on.
        User2 user = Flow.login(screen.get(), "ana@example.com", "Senha123");
        user.setPushAllEnable(false);
        UserService.addUser(app, user);

        // This push has no gcm.n fields, only a type, and it posts nothing; the waiting condition
        // holds once the reloaded user has pushes enabled again.
        push("type", "USER_SYNC");
        Flow.waitFor(() -> UserService.getUser(app).isPushAllEnable(), 20000);
        assertEquals(0, manager.getActiveNotifications().length);

        // After the backend reset the session no longer holds, and a logout push leads the resumed
        // screen to start AuthActivity without posting its title as a notification.
        Backend.reset();
        push("gcm.n.e", "1", "gcm.n.title", "Sessão", "type", "logout");
        Flow.waitFor(() -> {
            Intent next = shadowOf(screen.get()).peekNextStartedActivity();
            return next != null && AuthActivity.class.getName().equals(next.getComponent().getClassName());
        }, 20000);
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void chatPushOpensTheChatWhoseOwnPushesAreNotShown() {
        ActivityController<ConfigControllerActivity> screen = Robolectric.buildActivity(ConfigControllerActivity.class).setup();
        Flow.login(screen.get(), "ana@example.com", "Senha123");
        push("gcm.n.e", "1", "gcm.n.title", "Portão", "gcm.n.body", "Bruno: Oi", "gcm.n.click_action", "CHAT_MESSAGE",
                "type", "CHAT_MESSAGE", "id", "100", "title", "Portão");
        // A chat push's tap resolves to the conversation screen, with the group id taken from the
        // id field.
        Intent open = tap(posted("CHAT_MESSAGE:100").getNotification());
        assertEquals(ChatConversationActivity.class.getName(), target(open));

        // The first screen is paused so that the chat becomes the resumed one; setClassName gives
        // the intent the explicit component it resolved to before the activity is built from it.
        screen.pause();
        open.setClassName(app, target(open));
        opened = Robolectric.buildActivity(ChatConversationActivity.class, open).setup();
        Flow.waitFor(() -> CameraListManager.getCurrentGroup() != null, 20000);
        assertEquals(100, CameraListManager.getCurrentGroup().getId());
        // Opening conversation 100 sets it as the current group and clears the notification it had
        // already posted.
        assertNull(posted("CHAT_MESSAGE:100"));

        push("gcm.n.e", "1", "gcm.n.title", "Portão", "gcm.n.body", "Bruno: Chegou?", "type", "CHAT_MESSAGE", "id", "100");
        // While conversation 100 is open, its own new messages are not shown, but a message for
        // group 101 still is.
        assertNull(posted("CHAT_MESSAGE:100"));
        push("gcm.n.e", "1", "gcm.n.title", "Garagem", "gcm.n.body", "Ana: Ok", "type", "CHAT_MESSAGE", "id", "101");
        assertNotNull(posted("CHAT_MESSAGE:101"));
    }

    /** Rows of the player's timeline, over all hours. */
    private static int timelineRows(PlayerEasyCamActivity player) {
        int rows = 0;
        for (java.util.List<?> hour : ((Timeline) player.findViewById(R.id.camera_view_timeline)).getRecords().values()) rows += hour.size();
        return rows;
    }

    @Test
    public void timelinePushReachesTheOpenPlayer() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Flow.login(host, "ana@example.com", "Senha123");
        // Camera 12 is switched to timeline mode, and the player starts its range 7,200,000 ms, or
        // two hours, before now.
        Camera2 camera = Flow.camera(host, 12);
        camera.setMode("timeline");
        long now = System.currentTimeMillis();
        opened = Robolectric.buildActivity(PlayerEasyCamActivity.class,
                new Intent(host, PlayerEasyCamActivity.class).putExtra("MYEASYCAMDEVICE", camera)
                        .putExtra("TIMESTARTNOTIFICATION", now - 7200_000L)).setup();
        PlayerEasyCamActivity player = (PlayerEasyCamActivity) opened.get();
        // The baseline is taken only once the first records have loaded; otherwise a count that
        // was zero and then grew from the initial load could pass the final check without the push
        // having any effect.
        Flow.play(() -> timelineRows(player) > 0, 30000);
        int before = timelineRows(player);
        // The data field is JSON holding the camera id and one record running from 600,000 ms to
        // 300,000 ms before now, which lies inside the player's range; the test passes once the
        // row count goes above the baseline.
        push("type", "cameraTimelineDataRecord",
                "data", "{\"id\":12,\"records\":[{\"start\":" + (now - 600_000L) + ",\"end\":" + (now - 300_000L) + "}]}");
        Flow.play(() -> timelineRows(player) > before, 30000);
    }

    @Test
    public void channelsAreCreatedAtStartAndChosenByType() {
        // All twelve channels already exist after setUp alone, before any screen is opened or any
        // push arrives.
        for (String id : new String[]{"CAMERA_PANIC", "CHAT_MESSAGE", "CAMERA_MOVEMENT", "OBJECT_DETECTION", "HIGH_VELOCITY",
                "CAMERA_STATUS", "PLATE", "CAMERA_TIMELAPSE", "CAMERA_DOWNLOAD", "FACIAL", "PERSON_DETECTION", "GENERIC"}) {
            assertNotNull(id, manager.getNotificationChannel(id));
        }
        // Not premium: no ZOWEE movement channel until such a push arrives.
        assertNull(manager.getNotificationChannel("CAMERA_MOVEMENT_ZOWEE"));
        // Panic alerts use high importance, movement channels share the MOVEMENT group, and the
        // plate channel has a Portuguese display name.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("CAMERA_PANIC").getImportance());
        assertEquals("MOVEMENT", manager.getNotificationChannel("CAMERA_MOVEMENT").getGroup());
        assertEquals("Leitura de placas", manager.getNotificationChannel("PLATE").getName().toString());
        // channelForType is called directly here and returns the channel whose id equals the type.
        assertEquals("FACIAL", EllarenFirebaseMessagingService.channelForType(app, manager, "FACIAL").getId());

        Robolectric.buildActivity(ConfigControllerActivity.class).setup();
        // A type with no channel of its own is posted on GENERIC.
        push("gcm.n.e", "1", "gcm.n.title", "Aviso", "gcm.n.body", "Algo novo na Garagem", "type", "NOVO_TIPO", "id", "11");
        assertEquals("GENERIC", posted("NOVO_TIPO:11").getNotification().getChannelId());
        // The ZOWEE movement channel is created by its first push, and because that push asks for
        // the default sound, the channel uses the system's default notification sound.
        push("gcm.n.e", "1", "gcm.n.title", "Movimento", "gcm.n.sound", "default",
                "type", "CAMERA_MOVEMENT_ZOWEE", "id", "10");
        NotificationChannel zowee = manager.getNotificationChannel("CAMERA_MOVEMENT_ZOWEE");
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), zowee.getSound());
        assertEquals("CAMERA_MOVEMENT_ZOWEE", posted("CAMERA_MOVEMENT_ZOWEE:10").getNotification().getChannelId());
    }
}
