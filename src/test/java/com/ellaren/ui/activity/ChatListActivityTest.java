/*
 * Checks the list of chat groups for one camera. setUp signs Ana in, and open builds
 * ChatListActivity with the camera id and title extras that the player passes. The tests read the
 * RecyclerView, the empty-state text and the activity the list starts. A camera with one group
 * should show that group's badge and last message from SharedPreferences and open the conversation
 * directly. A camera with no groups should show the empty message and start nothing.
 */
package com.ellaren.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.EllarenApplication;
import com.ellaren.model.ChatGroup;
import com.ellaren.testing.Stub;
import com.ellaren.testing.Flow;
import com.solucoes.clean.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {

    @Before
    public void setUp() {
        Stub.reset();
        // Both tests need a session, so login happens here through a throwaway host activity.
        Flow.login(Robolectric.buildActivity(Activity.class).setup().get(), "ana@example.com", "Senha123");
    }

    /** Opens the list as the player's chat button does. */
    private static ChatListActivity open(int cameraId, String cameraTitle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatListActivity.class)
                .putExtra("CAMERA_ID", cameraId).putExtra("CAMERA_TITLE", cameraTitle);
        return Robolectric.buildActivity(ChatListActivity.class, intent).setup().get();
    }

    @Test
    public void cameraGroupShowsItsBadgeAndOpensDirectly() {
        // The preferences file is named after group id 100. commit() writes synchronously, so the
        // count and last message exist before the list reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("100", Context.MODE_PRIVATE).edit()
                .putInt(EllarenApplication.MESSAGES_COUNT, 3)
                .putString(EllarenApplication.LAST_MESSAGE, "Bruno Lima: Chegou?").commit();
        // Camera 10 is expected to map to group 100, as the assertions on the started intent show.
        ChatListActivity list = open(10, "Portão");
        assertEquals("Portão", list.getSupportActionBar().getTitle());
        RecyclerView rows = list.findViewById(R.id.recycler_view_groups);
        ShadowActivity shadow = shadowOf(list);
        // A one-slot array lets the lambda store the intent. getNextStartedActivityForResult
        // removes the intent it returns, so it must be kept from the poll that first sees it.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        Flow.waitFor(() -> (next[0] = shadow.getNextStartedActivityForResult()) != null, 10000);

        View row = rows.getLayoutManager().findViewByPosition(0);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Portão", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The unread count 3 is shown padded to two digits.
        assertEquals("03", ((TextView) row.findViewById(R.id.messageCount)).getText().toString());
        assertEquals("Bruno Lima: Chegou?", ((TextView) row.findViewById(R.id.lastMessage)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.no_groups_found).getVisibility());

        // The conversation is started for a result with request code 1001.
        assertEquals(1001, next[0].requestCode);
        assertEquals(ChatConversationActivity.class.getName(), next[0].intent.getComponent().getClassName());
        ChatGroup group = (ChatGroup) next[0].intent.getSerializableExtra("CHAT_GROUP");
        assertEquals(100, group.getId());
        assertEquals("Portão", group.getTitleCamera());
    }

    @Test
    public void cameraWithoutGroupsSaysSoOnceLoaded() {
        // Camera 12 is expected to have no groups.
        ChatListActivity list = open(12, "Recepção");
        RecyclerView rows = list.findViewById(R.id.recycler_view_groups);
        TextView empty = list.findViewById(R.id.no_groups_found);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh);
        // The refresh indicator stopping is the sign that loading ended. The list is also empty
        // while it loads, so an earlier check would prove nothing.
        Flow.waitFor(() -> !swipe.isRefreshing(), 10000);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(list.getString(R.string.no_group_chat), empty.getText().toString());
        // With no group, the list must not start a conversation on its own.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
