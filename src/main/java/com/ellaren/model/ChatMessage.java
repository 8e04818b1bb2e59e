/*
 * Chat message read from a Firestore document and shown as a list row. Its layout depends on
 * whether the current user sent it. The three-argument constructor fills fields from the snapshot,
 * then works out isMyMessage and isVisibleName by comparing the sender with the current user and
 * with the previous row's sender. Delivery status is stored as the icon token of a MessageStatus
 * constant, not as the enum itself.
 */
package com.ellaren.model;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solucoes.clean.R;

import java.io.Serializable;
import java.util.Map;

public class ChatMessage implements lib.recycler.adapter.base.model.ListItem, Serializable {

    /**
     * Each constant carries an icon token. toString returns that token, and the token is what
     * messageStatus holds.
     */
    public enum MessageStatus {
        WAITING("{gmd-cached}"),
        SENT("{gmd-done}"),
        RECEIVED("{gmd-done_all}"),
        ERROR("{gmd-error-outline}");

        public final String text;

        MessageStatus(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return this.text;
        }
    }

    private String id;

    private int groupId;
    private int whiteLabel;
    private String title;
    private int userId;
    private String userName;

    private long timestamp;
    private String message;
    private String messageStatus;

    private boolean isMyMessage;
    private boolean isVisibleName;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A message never loaded and never given a status reports WAITING, and this getter stores that
     * default.
     */
    public String getMessageStatus() {
        if (messageStatus == null) {
            messageStatus = MessageStatus.WAITING.toString();
        }
        return messageStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getLayoutId(int position) {
        if (isMyMessage()) {
            return R.layout.chat_user_sender;
        } else {
            return R.layout.chat_user_receiver;
        }
    }

    public int getUserId() {
        return userId;
    }

    /**
     * The sender of this row; a next row from the same sender hides its name.
     */
    public int getSenderId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isMyMessage() {
        return isMyMessage;
    }

    public boolean isVisibleName() {
        return isVisibleName;
    }

    public ChatMessage() {
    }

    /**
     * The sender name shows only on other people's messages. It is hidden when the sender is
     * previousSenderId, and previousSenderId 0 means no sender is singled out.
     */
    public ChatMessage(DocumentSnapshot document, int myUserId, int previousSenderId) {
        loadFromSnapshot(document);
        // Example: myUserId 7, sender 9 and previousSenderId 9 give isMyMessage false with the
        // name hidden. A previousSenderId of 3 would show the name. Own messages never show it.
        this.isMyMessage = userId == myUserId;
        this.isVisibleName = !this.isMyMessage;
        if(!isMyMessage && previousSenderId != 0 && previousSenderId == userId) {
            this.isVisibleName = false;
        }
    }

    /**
     * Each numeric field is cast to Long and then narrowed or unboxed. A missing key therefore
     * throws NullPointerException, and a value of another type throws ClassCastException, to the
     * caller.
     */
    public void loadFromSnapshot(DocumentSnapshot document) {
        Map<String, Object> data = document.getData();
        this.id = document.getId();
        this.groupId = ((Long) data.get("groupId")).intValue();
        this.userId = ((Long) data.get("userId")).intValue();
        this.userName = (String) data.get("userName");
        this.title = (String) data.get("groupTitle");
        this.whiteLabel = ((Long) data.get("whitelabelId")).intValue();
        this.timestamp = (Long) data.get("timestamp");
        this.message = (String) data.get("message");

        // The status is RECEIVED only when a "received" key exists and is true. A missing or false
        // key gives SENT, so a loaded message is never WAITING or ERROR. A key present with a null
        // value throws on unboxing.
        if (data.containsKey("received") && (Boolean) data.get("received")) {
            this.messageStatus = MessageStatus.RECEIVED.toString();
        } else {
            this.messageStatus = MessageStatus.SENT.toString();
        }
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores the token of the matching MessageStatus constant. Any other enum leaves the status
     * unchanged, and a null argument throws.
     */
    public void setMessageStatus(Enum messageStatus) {
        if (messageStatus.equals(MessageStatus.WAITING)) {
            this.messageStatus = MessageStatus.WAITING.toString();
        } else if (messageStatus.equals(MessageStatus.SENT)) {
            this.messageStatus = MessageStatus.SENT.toString();
        } else if (messageStatus.equals(MessageStatus.ERROR)) {
            this.messageStatus = MessageStatus.ERROR.toString();
        } else if (messageStatus.equals(MessageStatus.RECEIVED)) {
            this.messageStatus = MessageStatus.RECEIVED.toString();
        }
    }

    public void setMyMessage(boolean myMessage) {
        isMyMessage = myMessage;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVisibleName(boolean visibleName) {
        isVisibleName = visibleName;
    }
}
