/*
 * Checks ChatMessage built from a Firestore message document. The status is RECEIVED when
 * "received" is true, and SENT when it is false or missing; the id and timestamp are copied. A
 * message made with no arguments starts WAITING, and setMessageStatus ignores any enum that is not
 * a MessageStatus. The second constructor argument is compared with the document's userId to
 * decide own or other, which picks the layout. The third argument, the previous row's sender id,
 * decides whether the sender's name shows. doc() builds the snapshot by calling a two-argument
 * constructor through reflection.
 */
package com.ellaren.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solucoes.clean.R;

import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/** ChatMessage's rules: status from a message document, own/other rows and when the sender's name shows. */
public class ChatMessageTest {

    /** A "messages" document as Firestore gives it (whole numbers as Long). */
    private static DocumentSnapshot doc(String id, long userId, String userName, Boolean received) throws Exception {
        // Numbers are put as Long, since Firestore returns whole numbers that way and the model
        // must read them in that form.
        Map<String, Object> data = new HashMap<>();
        data.put("groupId", 100L);
        data.put("userId", userId);
        data.put("userName", userName);
        data.put("groupTitle", "Portão");
        data.put("whitelabelId", 1L);
        data.put("timestamp", 1746187200000L);
        data.put("message", "Oi");
        // The key is left out when received is null, so the missing-flag case reaches the model as
        // an absent field.
        if (received != null) data.put("received", received);
        Constructor<DocumentSnapshot> constructor = DocumentSnapshot.class.getDeclaredConstructor(String.class, Map.class);
        // The constructor is not public, so setAccessible is needed before newInstance.
        constructor.setAccessible(true);
        return constructor.newInstance(id, data);
    }

    @Test
    public void statusFollowsTheReceivedFlag() throws Exception {
        assertEquals(ChatMessage.MessageStatus.RECEIVED.toString(),
                new ChatMessage(doc("m1", 1, "Ana", true), 1, 0).getMessageStatus());
        assertEquals(ChatMessage.MessageStatus.SENT.toString(),
                new ChatMessage(doc("m2", 1, "Ana", false), 1, 0).getMessageStatus());
        ChatMessage echo = new ChatMessage(doc("m3", 1, "Ana", null), 1, 0);
        assertEquals(ChatMessage.MessageStatus.SENT.toString(), echo.getMessageStatus());
        assertEquals("m3", echo.getId());
        assertEquals(1746187200000L, echo.getTimestamp());

        // A local message starts WAITING; an enum that is no status changes nothing.
        ChatMessage local = new ChatMessage();
        assertEquals(ChatMessage.MessageStatus.WAITING.toString(), local.getMessageStatus());
        local.setMessageStatus(ChatMessage.MessageStatus.ERROR);
        // Thread.State.NEW is any enum other than MessageStatus; the status stays ERROR
        // afterwards.
        local.setMessageStatus(Thread.State.NEW);
        assertEquals(ChatMessage.MessageStatus.ERROR.toString(), local.getMessageStatus());
    }

    @Test
    public void senderNameShowsOnOthersMessagesWhenTheSenderChanges() throws Exception {
        // userId 1 equals current user 1, so the message is own and its name is hidden.
        ChatMessage own = new ChatMessage(doc("m1", 1, "Ana", true), 1, 0);
        assertTrue(own.isMyMessage());
        assertFalse(own.isVisibleName());
        assertEquals(R.layout.chat_user_sender, own.getLayoutId(0));

        // The previous sender is 1 and this one is 2, so the sender changed and the name shows.
        ChatMessage first = new ChatMessage(doc("m2", 2, "Bruno", false), 1, own.getSenderId());
        assertFalse(first.isMyMessage());
        assertTrue(first.isVisibleName());
        assertEquals(R.layout.chat_user_receiver, first.getLayoutId(1));

        // The previous sender is 2 again, so the name is hidden.
        ChatMessage again = new ChatMessage(doc("m3", 2, "Bruno", false), 1, first.getSenderId());
        assertFalse(again.isVisibleName());
        // At the top of the list (no row before), the name shows.
        assertTrue(new ChatMessage(doc("m4", 2, "Bruno", false), 1, 0).isVisibleName());
    }
}
