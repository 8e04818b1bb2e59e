/*
 * Exercises the group chat screen against the stubbed backend. openPortao signs in, opens group
 * 100 and waits for its history. The row helpers lay out the RecyclerView and read each bubble's
 * text and status glyph, and UserClient posts as a second user to cause live changes. The tests
 * cover ordering and sender names, the waiting-to-sent echo, failure and retry, sending offline,
 * the long-press receivers dialog, and a chat opened from a notification without permission.
 * controller is kept in a field so tearDown can stop whichever screen a test opened.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.model.ChatGroup;
import com.ellaren.testing.Stub;
import com.ellaren.testing.Flow;
import com.ellaren.testing.UserClient;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.solucoes.clean.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChatConversationActivityTest {

    /**
     * Each status is a single glyph of the Google Material icon font, compared with charAt(0) of
     * the row's status TextView.
     */
    private static final char WAITING = GoogleMaterial.Icon.gmd_cached.getCharacter();
    private static final char SENT = GoogleMaterial.Icon.gmd_done.getCharacter();
    private static final char RECEIVED = GoogleMaterial.Icon.gmd_done_all.getCharacter();
    private static final char ERROR = GoogleMaterial.Icon.gmd_error_outline.getCharacter();
    /**
     * Used both for posting as another user and, by path, in Stub.failNext to make Ana's own sends
     * fail.
     */
    private static final String MESSAGE_URL = "https://portal.example/api/mobile/users/message";

    /**
     * This stays null until a test builds the screen, which is why tearDown checks for null before
     * pausing, stopping and destroying it.
     */
    private ActivityController<ChatConversationActivity> controller;
    private ChatConversationActivity chat;
    private RecyclerView rows;

    @Before
    public void setUp() {
        Stub.reset();
    }

    /** Stops the screen's Firestore polling and releases the open group. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Signs in and opens group 100 as the lists do after the permission check; waits for its history. */
    private void openPortao(String email, String password) {
        // Login goes through a throwaway host activity; the conversation is then built as a
        // separate activity that uses the stored session.
        Flow.login(Robolectric.buildActivity(Activity.class).setup().get(), email, password);
        // The whole ChatGroup is passed as the CHAT_GROUP extra, the same key ChatListActivityTest
        // sees the list put on its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatConversationActivity.class)
                .putExtra("CHAT_GROUP", new ChatGroup(100, "Portão", "group_100", "Portão"));
        controller = Robolectric.buildActivity(ChatConversationActivity.class, intent).setup();
        chat = controller.get();
        rows = chat.findViewById(R.id.recycler_view_messages);
        // The tests read rows right after this returns, so they rely on the send button enabling
        // only once the history has loaded. The wait fails after 10 s.
        Flow.waitFor(() -> chat.findViewById(R.id.btn_send_message).isEnabled(), 10000);
    }

    private View row(int position) {
        // A RecyclerView creates row views only during layout. Each lookup therefore measures and
        // lays it out 100000 px tall, so every row falls inside the visible area and
        // findViewByPosition does not return null for a row far down the list.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 100000);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    /**
     * If no row exists at that position this throws NullPointerException, not an assertion
     * failure.
     */
    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** The status icon of an own message. */
    private char status(int position) {
        // The glyph is the first character of the status text; an empty status would throw here.
        return text(position, R.id.user_reply_status).charAt(0);
    }

    /**
     * The JSON is built by concatenation with the message inserted as is, so callers pass text
     * without quotes or backslashes. The timestamp is the current time.
     */
    private static void post(UserClient user, String message) {
        user.call("POST", MESSAGE_URL, "{\"groupId\":100,\"message\":\"" + message + "\",\"timestamp\":" + System.currentTimeMillis() + "}");
    }

    /**
     * Sets the input and clicks without waiting, so callers can assert the state the click leaves
     * at once.
     */
    private void send(String message) {
        ((EditText) chat.findViewById(R.id.messageEdit)).setText(message);
        chat.findViewById(R.id.btn_send_message).performClick();
    }

    /** The receivers dialog a long press opens after its loading dialog (a ProgressDialog) closes. */
    private static AlertDialog receiversDialog(AlertDialog previous) {
        // The reference comparison with previous keeps an earlier dialog from matching.
        // ProgressDialog is a subclass of AlertDialog, so the latest dialog is the loading one
        // until the receivers dialog replaces it.
        Flow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void conversationShowsOrderedBubblesAndLiveChanges() {
        openPortao("ana@example.com", "Senha123");
        // Title and subtitle both come from the group's fields, which are both "Portão" here.
        assertEquals("Portão", chat.getSupportActionBar().getTitle());
        assertEquals("Portão", chat.getSupportActionBar().getSubtitle());
        // Three seeded messages: row 0 and row 2 are Ana's own with status glyphs, and row 1 is
        // from Bruno with his name shown.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Bom dia! Alguém viu a entrega?", text(0, R.id.text_message));
        assertEquals(RECEIVED, status(0));
        assertEquals("Bruno Lima", text(1, R.id.user_received));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.user_received).getVisibility());
        assertEquals("Obrigada!", text(2, R.id.text_message));
        assertEquals(SENT, status(2));

        UserClient bruno = new UserClient("bruno@example.com", "Senha456");
        // The two posts arrive out of order. "Até mais." is sent first but carries the timestamp
        // 100000 ms later, so it is expected at row 4 after "De nada." at row 3, ordered by
        // timestamp rather than arrival.
        bruno.call("POST", MESSAGE_URL, "{\"groupId\":100,\"message\":\"Até mais.\",\"timestamp\":1746187800000}");
        bruno.call("POST", MESSAGE_URL, "{\"groupId\":100,\"message\":\"De nada.\",\"timestamp\":1746187700000}");
        // Marks message m3 as received by user 2; the wait below expects this to turn row 2 from
        // SENT to RECEIVED.
        bruno.call("POST", "https://portal.example/__stub/received", "{\"messageId\":\"m3\",\"userId\":2}");
        // The new rows and the receipt arrive asynchronously, so a single wait covers both before
        // any row is read.
        Flow.waitFor(() -> rows.getAdapter().getItemCount() == 5 && status(2) == RECEIVED, 10000);
        assertEquals("De nada.", text(3, R.id.text_message));
        // "De nada." follows Ana's own row 2, so Bruno's name shows again.
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.user_received).getVisibility());
        assertEquals("Até mais.", text(4, R.id.text_message));
        // The same sender again: no name.
        assertEquals(View.GONE, row(4).findViewById(R.id.user_received).getVisibility());
    }

    @Test
    public void sentMessageWaitsUntilItsEchoArrives() {
        openPortao("ana@example.com", "Senha123");
        send("Portão fechado.");
        // The message is added locally at once, before the server answers, with the waiting glyph,
        // and the input is cleared.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("Portão fechado.", text(3, R.id.text_message));
        assertEquals(WAITING, status(3));
        assertEquals("", ((EditText) chat.findViewById(R.id.messageEdit)).getText().toString());

        // The server's echo turns the same row to SENT; the count stays at 4, so the echo adds no
        // duplicate row.
        Flow.waitFor(() -> status(3) == SENT, 10000);
        assertEquals(4, rows.getAdapter().getItemCount());
        // Another device reads it from the backend.
        String stored = new UserClient("bruno@example.com", "Senha456")
                .call("GET", "https://firestore.googleapis.com/v1/messages?groupId=100", null);
        // The response body is passed as the assertion message, so a failure prints what was
        // stored.
        assertTrue(stored, stored.contains("\"message\":\"Portão fechado.\""));
    }

    @Test
    public void failedMessageTurnsToErrorAndIsRetriedOnTheNextChange() {
        openPortao("ana@example.com", "Senha123");
        // Arms the stub so the next request to the message path answers 502.
        Stub.failNext("/api/mobile/users/message", 502);
        send("Alguém aí?");
        String failed = chat.getString(R.string.error_while_sending_message);
        // String.valueOf turns a null latest toast into "null", so the poll can compare before any
        // toast has been shown.
        Flow.waitFor(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
        assertEquals(ERROR, status(3));
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.txt_error_send).getVisibility());

        // A change in the group retries it; when that retry fails too, a change during the 5 s
        // block that follows keeps it for the next change after the block.
        UserClient bruno = new UserClient("bruno@example.com", "Senha456");
        // Bruno's post is the group change that triggers the retry, and the failure armed next
        // makes that retry fail.
        post(bruno, "Oi?");
        Stub.failNext("/api/mobile/users/message", 502);
        // Each retry moves the message to the end. After "Oi?" it sits at row 4 with ERROR; "Sim!"
        // then arrives during the block at row 5 without a retry, and after the block "Pode
        // falar." takes row 5 while the retried message moves to row 6.
        Flow.waitFor(() -> rows.getAdapter().getItemCount() == 5 && status(4) == ERROR, 10000);
        post(bruno, "Sim!");
        Flow.waitFor(() -> rows.getAdapter().getItemCount() == 6, 10000);
        assertEquals(ERROR, status(4));
        // Advances the main looper past the 5 s block. Without it, "Pode falar." would also fall
        // inside the block and trigger no retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        post(bruno, "Pode falar.");
        Flow.waitFor(() -> rows.getAdapter().getItemCount() == 7 && status(6) == SENT, 10000);
        assertEquals("Pode falar.", text(5, R.id.text_message));
        assertEquals("Alguém aí?", text(6, R.id.text_message));
        // After a successful retry the error label is hidden again.
        assertEquals(View.GONE, row(6).findViewById(R.id.txt_error_send).getVisibility());
    }

    @Test
    public void sendingOfflineSaysThereIsNoConnection() throws Exception {
        openPortao("ana@example.com", "Senha123");
        ConnectivityManager manager = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline to the ConnectivityManager shadow.
        shadowOf(manager).setActiveNetworkInfo(null);
        // isOnline is private, so it is read by reflection; polling the field itself avoids
        // guessing when the watcher's next tick lands.
        Field online = ChatConversationActivity.class.getDeclaredField("isOnline");
        online.setAccessible(true);
        // The screen's own watcher notices within its 5 s period.
        Flow.waitFor(() -> {
            try {
                return !online.getBoolean(chat);
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so a reflection failure becomes an
                // AssertionError.
                throw new AssertionError(e);
            }
        }, 7000);
        send("Oi?");
        // The toast is checked right after the click, and the count stays 3, so nothing is added
        // locally while offline.
        assertEquals(chat.getString(R.string.internet_connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void longPressOnOwnMessageListsWhoReceivedIt() {
        openPortao("ana@example.com", "Senha123");
        // Row 0 is Ana's own message with the RECEIVED glyph. null is passed below because no
        // dialog was open before this press.
        row(0).performLongClick();
        AlertDialog dialog = receiversDialog(null);
        assertEquals(chat.getString(R.string.users), shadowOf(dialog).getTitle().toString());
        RecyclerView receivers = dialog.findViewById(R.id.received_chat_message);
        // The dialog's list gets its own measure and layout so its first row view exists before it
        // is read.
        receivers.measure(0, 0);
        receivers.layout(0, 0, 800, 800);
        assertEquals(1, receivers.getAdapter().getItemCount());
        assertEquals("Bruno Lima", ((TextView) receivers.getLayoutManager().findViewByPosition(0)
                .findViewById(android.R.id.text1)).getText().toString());
        dialog.dismiss();

        row(2).performLongClick();
        // Row 2 shows only SENT, and its dialog is expected to carry the no-receivers title.
        // Passing the dismissed dialog makes the wait skip it.
        assertEquals(chat.getString(R.string.no_received_message), shadowOf(receiversDialog(dialog)).getTitle().toString());
    }

    @Test
    public void chatOpenedFromANotificationLeavesWithoutPermission() {
        // Bruno signs in; the test expects the permission check to reject group 101 for him.
        Flow.login(Robolectric.buildActivity(Activity.class).setup().get(), "bruno@example.com", "Senha456");
        // The extras a chat notification's tap carries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatConversationActivity.class)
                .putExtra("type", "CHAT_MESSAGE").putExtra("id", "101").putExtra("title", "Garagem");
        // Assigning controller lets tearDown destroy this screen even though it finishes itself.
        controller = Robolectric.buildActivity(ChatConversationActivity.class, intent).setup();
        String denied = controller.get().getString(R.string.not_chat_groups);
        Flow.waitFor(() -> denied.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
        // The screen should finish on its own once the denial toast shows.
        assertTrue(controller.get().isFinishing());
    }
}
