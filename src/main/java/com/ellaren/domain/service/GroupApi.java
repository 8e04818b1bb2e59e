/*
 * Wraps three portal group endpoints: listing the user's groups, fetching a group's permissions,
 * and posting a chat message to a group, each returning through the given ApiCaller callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupApi {

    public static void getUserGroups(Context context, int groupId, ApiCaller.ApiCallback callback) {
        // A groupId of 0 requests the plain list URL; any other value is appended, so 5 requests
        // ".../users/groups/5".
        ApiCaller.get(context, "https://portal.example/api/mobile/users/groups" + (groupId != 0 ? "/" + groupId : ""), callback);
    }

    public static void getGroupPermission(Context context, int groupId, ApiCaller.ApiCallback callback) {
        ApiCaller.get(context, "https://portal.example/api/mobile/groups/permission/"+groupId, callback);
    }

    /**
     * The message goes as JSON with groupId, text and the caller's timestamp, sent unchanged.
     */
    public static void sendGroupMessage(Context context, int groupId, String message, long timestamp, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("groupId", groupId);
        param.put("message", message);
        param.put("timestamp", timestamp);
        ApiCaller.requestAuto(context, "https://portal.example/api/mobile/users/message", param, callback);
    }

}
