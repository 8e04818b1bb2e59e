/*
 * Tests the home screen's chat tab: listing and searching groups, falling back to cached groups
 * when a refresh comes back empty, opening a group only while chat sharing still allows it, and
 * counting chat pushes as unread. Each test first calls openChatTab, which signs in, sets the
 * shared home and rows fields, and waits for the first load. The row helpers force a layout pass
 * before reading views. setUp resets the stub backend, so each test starts from the same seeded
 * users, cameras and groups.
 */
package com.ellaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.data.AlertService;
import com.ellaren.domain.service.EllarenFirebaseMessagingService;
import com.ellaren.model.ChatGroup;
import com.ellaren.testing.Flow;
import com.ellaren.testing.Home;
import com.ellaren.testing.Stub;
import com.ellaren.testing.UserClient;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.ChatConversationActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupsFragmentTest {

    /**
     * Set by openChatTab; every helper below reads it, so openChatTab must run first in each test.
     */
    private BaseActivity home;
    private RecyclerView rows;

    @Before
    public void setUp() {
        // Reloads the backend's seed so groups, shares and sessions from an earlier test do not
        // carry over.
        Stub.reset();
    }

    /** Signs in, opens the home screen's chat tab, and waits for the first load. */
    private void openChatTab(String email, String password, int expectedRows) {
        home = Home.open(email, password, 5).get();
        rows = home.findViewById(R.id.recycler_view_groups);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh);
        // A row count alone could be met before the refresh ends; also requiring the spinner to
        // stop ties the check to the finished load.
        Flow.waitFor(() -> !swipe.isRefreshing() && rows.getAdapter().getItemCount() == expectedRows, 10000);
    }

    /** The row on screen at the position (laid out afresh). */
    private View row(int position) {
        // Measures with 0 (MeasureSpec.UNSPECIFIED) and lays out on a 1080x1920 box, so the layout
        // manager binds views for the rows; findViewByPosition returns null for a position that
        // has no laid-out view.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.title)).getText().toString();
    }

    private ChatGroupsFragment fragment() {
        return (ChatGroupsFragment) home.getSupportFragmentManager().findFragmentByTag("5");
    }

    @Test
    public void chatTabListsTheUsersGroupsAndSearchesThem() {
        openChatTab("ana@example.com", "Senha123", 2);
        assertEquals("Portão", title(0));
        assertEquals("Garagem", title(1));

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().getItem(0).getActionView();
        // Submits an upper-case query. It must match "Garagem" and not "Portão", so the list drops
        // from two rows to one and the match shows that case is ignored.
        search.setQuery("GAR", true);
        Flow.waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000);
        assertEquals("Garagem", title(0));
    }

    @Test
    public void emptyReplyFallsBackToTheCachedGroups() {
        openChatTab("bruno@example.com", "Senha456", 1);
        // The camera owner turns chat off on camera 10's share, so the second user's next group
        // request returns no groups.
        new UserClient("ana@example.com", "Senha123").call("PUT",
                "https://portal.example/api/mobile/cameras/10/share", "{\"chat\":false}");
        // Calls the swipe-to-refresh handler directly to start the reload.
        fragment().onRefresh();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh);
        Flow.waitFor(() -> !swipe.isRefreshing(), 10000);
        // The row still shows after the empty reply, so the earlier cached group is kept instead
        // of an empty list.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Portão", title(0));
    }

    @Test
    public void tappedGroupOpensOnlyWhilePermitted() {
        openChatTab("bruno@example.com", "Senha456", 1);
        row(0).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The lambda stores the intent it finds, so the assertions below read that same result.
        Flow.waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivityForResult()) != null, 10000);
        assertEquals(1002, next[0].requestCode);
        assertEquals(ChatConversationActivity.class.getName(), next[0].intent.getComponent().getClassName());
        assertTrue((next[0].intent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        assertEquals(100, ((ChatGroup) next[0].intent.getSerializableExtra("CHAT_GROUP")).getId());

        // Chat is revoked after the list has loaded, so the row is still on screen when it is
        // tapped a second time.
        new UserClient("ana@example.com", "Senha123").call("PUT",
                "https://portal.example/api/mobile/cameras/10/share", "{\"chat\":false}");
        // Runs two seconds of main-looper clock before the second tap, so delayed main-thread work
        // from the first open has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(0).performClick();
        String denied = home.getString(R.string.not_chat_groups);
        // The toast text is a CharSequence that may be null. String.valueOf turns it into a
        // String, so equals can match the text and does not miss it on type.
        Flow.waitFor(() -> denied.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
        // A denied open also empties the list, stores no alert and shows the no_group_chat text in
        // the empty view.
        assertEquals(0, rows.getAdapter().getItemCount());
        assertTrue(AlertService.getAlerts(home).isEmpty());
        TextView empty = home.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(home.getString(R.string.no_group_chat), empty.getText().toString());
    }

    /** A chat push as FCM hands it to the app's messaging service. */
    private static void chatPush(int groupId, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "CHAT_MESSAGE");
        bundle.putString("id", String.valueOf(groupId));
        bundle.putString("title", "Mensagem");
        // The gcm.n. keys carry the notification part as FCM delivers it in the bundle; gcm.n.e
        // set to 1 marks the message as having a notification, beside the data keys type and id.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Mensagem");
        bundle.putString("gcm.n.body", body);
        // A new service instance handles each push.
        Robolectric.setupService(EllarenFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    private String badge(int position) {
        TextView count = row(position).findViewById(R.id.messageCount);
        // A hidden badge yields an empty string, so the tests compare "" for no unread messages.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private String lastMessage(int position) {
        return ((TextView) row(position).findViewById(R.id.lastMessage)).getText().toString();
    }

    @Test
    public void chatPushCountsAsUnreadUntilTheChatOpens() {
        openChatTab("ana@example.com", "Senha123", 2);
        chatPush(101, "Bruno Lima: A luz ficou acesa.");
        chatPush(101, "Bruno Lima: Pode ver?");
        Flow.settle(100);
        // Two pushes to group 101 give row 1 the two-digit badge "02" and the body of the later
        // push; row 0 stays without a badge.
        assertEquals("", badge(0));
        assertEquals("02", badge(1));
        assertEquals("Bruno Lima: Pode ver?", lastMessage(1));

        row(1).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        Flow.waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivityForResult()) != null, 10000);
        ActivityController<ChatConversationActivity> chat =
                Robolectric.buildActivity(ChatConversationActivity.class, next[0].intent).setup();
        // Waits until the send button is enabled, which is taken as the sign that the conversation
        // is open.
        Flow.waitFor(() -> chat.get().findViewById(R.id.btn_send_message).isEnabled(), 10000);
        // The open chat does not count; another group does.
        chatPush(101, "Bruno Lima: Vi agora.");
        chatPush(100, "Bruno Lima: Chegou a encomenda.");
        chat.get().onBackPressed();
        chat.pause().stop().destroy();
        // Delivers RESULT_OK for the chat's request, as the chat closing would, so the tab updates
        // its rows.
        shadowOf(home).receiveResult(next[0].intent, Activity.RESULT_OK, null);
        Flow.settle(100);
        assertEquals("01", badge(0));
        assertEquals("Bruno Lima: Chegou a encomenda.", lastMessage(0));
        assertEquals("", badge(1));
        // After the chat was opened, row 1 has no badge and its last message is a text from no
        // push, so the pushes to the open chat did not replace it.
        assertEquals("O portão da garagem ficou aberto.", lastMessage(1));
    }
}
