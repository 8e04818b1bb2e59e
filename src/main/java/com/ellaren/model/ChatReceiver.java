package com.ellaren.model;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Map;

/**
 * One user who received a chat message: a document of the message's "received" collection, with
 * the fields userName and timestamp (ms).
 */
public class ChatReceiver {

    private String userName;
    private long timestamp;

    public ChatReceiver(DocumentSnapshot document) {
        Map<String, Object> data = document.getData();
        this.userName = (String) data.get("userName");
        Object time = data.get("timestamp");
        this.timestamp = time instanceof Number ? ((Number) time).longValue() : 0;
    }

    public String getUserName() {
        return userName;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
