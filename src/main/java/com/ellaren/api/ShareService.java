/*
 * Calls the camera-share endpoints: list the users a camera is shared with, remove one, switch
 * chat for shared users, and invite by e-mail. Each method builds a URL from the camera id, sends
 * the request through ApiCaller with the stored context, and turns the reply into ShareListener
 * calls. Server errors are sorted in the same order: unauthorized first, then no permission, then
 * a method-specific error callback. Server results are dropped when the listener is null.
 */
package com.ellaren.api;

import android.content.Context;

import com.ellaren.core.view.Utils;
import com.ellaren.model.Choice;
import com.ellaren.network.ApiCaller;
import com.ellaren.network.HttpRequests.HttpMethod;
import com.ellaren.chat.listener.ShareListener;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShareService {

    private Context context;

    public ShareService(Context context){
        this.context = context;
    }

    /**
     * Leaves context null, so requests from this instance pass a null context to ApiCaller.
     */
    public ShareService(){}

    public void loadShareUsers(int idCamera, final ShareListener listener){

        // Camera id 0 counts as no camera: nothing is sent and the listener is never called.
        if (idCamera == 0)
            return;

        String url = "https://portal.example/api/mobile/cameras/" + idCamera + "/share";

        ApiCaller.get(context, url, new ApiCaller.ApiCallback() {
            @Override
            public void onError(Object result) {

                if (listener == null) return;

                if (Utils.isUnauthorized(result))
                    listener.onUnauthorized();
                else if (Utils.isNotHasPermission(result))
                    listener.onNoPermission();
                else
                    listener.onLoadError();

            }

            @Override
            public void onSuccess(Object result) {

                // Stays empty when the reply is not a JsonNode, so the listener still gets an
                // empty list with chat false.
                ArrayList<Choice> choices = new ArrayList<>();
                boolean chatEnable = false;

                if (result instanceof JsonNode) {
                    JsonNode response = (JsonNode) result;
                    JsonNode users = response.get("users");

                    // Chat is off unless the reply has a chat field that reads as true.
                    chatEnable = response.has("chat") && response.get("chat").asBoolean();

                    for (JsonNode user : users) {
                        Choice choice = new Choice();
                        // Each user's selectable flag mirrors the camera-wide chat setting.
                        choice.setSelectable(chatEnable);
                        // Missing fields fall back to 0, empty text or false; a user with only an
                        // id gets that code, a blank hint and label, and stays unselected.
                        choice.setCode(user.has("id") ? user.get("id").asInt() : 0);
                        choice.setHint(user.has("name") ? user.get("name").asText() : "");
                        choice.setLabel(user.has("email") ? user.get("email").asText() : "");
                        // Selected means the user has accepted the share.
                        choice.setSelected(user.has("accepted") && user.get("accepted").asBoolean());
                        choices.add(choice);
                    }

                }

                if (listener != null)
                    listener.onUsersLoaded(choices, chatEnable);

            }
        });

    }

    /**
     * Removes one user's share. The user id comes from the choice's code, and the same choice
     * object is returned to onShareRemoved.
     */
    public void removeShare(int idCamera, final Choice choice, final ShareListener listener){

        // A null choice sends nothing and calls no listener.
        if (choice == null)
            return;

        int idUser = choice.getCode();

        String url = "https://portal.example/api/mobile/cameras/" + idCamera + "/share/" + idUser;

        ApiCaller.sendRequest(context, url, null, HttpMethod.DELETE, new ApiCaller.ApiCallback() {
            @Override
            public void onError(Object result) {

                if (listener == null) return;

                if (Utils.isUnauthorized(result))
                    listener.onUnauthorized();
                else if (Utils.isNotHasPermission(result))
                    listener.onNoPermission();
                else
                    listener.onLoadError();

            }

            @Override
            public void onSuccess(Object result) {

                if (listener != null)
                    listener.onShareRemoved(choice);

            }
        });

    }

    /**
     * Sends a PUT whose body holds only the chat flag. On failure the listener gets the opposite
     * of the requested value, which is the setting as it was before; asking for true reports
     * onChatUpdateFailed(false).
     */
    public void setChatEnabled(int idCamera, final boolean chatEnable, final ShareListener listener){

        if (idCamera == 0)
            return;

        String url = "https://portal.example/api/mobile/cameras/" + idCamera + "/share";

        try {

            JSONObject params = new JSONObject();
            params.put("chat", chatEnable);

            ApiCaller.sendRequest(context, url, params, HttpMethod.PUT, new ApiCaller.ApiCallback() {
                @Override
                public void onError(Object result) {

                    if (listener == null) return;

                    if (Utils.isUnauthorized(result))
                        listener.onUnauthorized();
                    else if (Utils.isNotHasPermission(result))
                        listener.onNoPermission();
                    else
                        listener.onChatUpdateFailed(!chatEnable);

                }

                @Override
                public void onSuccess(Object result) {
                    if (listener != null)
                        listener.onChatUpdated(chatEnable);
                }
            });

        } catch (Exception e) {
            // A failure building the JSON body is reported the same way as a server failure.
            SentryLogger.logError(e);
            listener.onChatUpdateFailed(!chatEnable);
        }

    }

    public void inviteByEmail(int idCamera, final String email, final ShareListener.ShareRequestListener listener){

        // Camera id 0 or an empty e-mail sends nothing.
        if (idCamera == 0 || email.isEmpty())
            return;

        String url = "https://portal.example/api/mobile/cameras/" + idCamera + "/share";

        try {

            JSONObject params = new JSONObject();
            params.put("email",email);

            ApiCaller.requestAuto(context, url, params, new ApiCaller.ApiCallback() {
                @Override
                public void onError(Object result) {

                    if (listener == null) return;

                    // Besides the common checks, an e-mail already registered here or in another
                    // whitelabel gets its own callback; anything else is onInviteError.
                    if (Utils.isUnauthorized(result))
                        listener.onUnauthorized();
                    else if (Utils.isNotHasPermission(result))
                        listener.onNoPermission();
                    else if (Utils.isEmailAlreadyRegister(result))
                        listener.onEmailAlreadyRegistered();
                    else if (Utils.isEmailAlreadyRegisterOtherWhitelabel(result))
                        listener.onEmailInOtherWhitelabel();
                    else
                        listener.onInviteError();

                }

                @Override
                public void onSuccess(Object result) {

                    // The invited user becomes a Choice: code from userId (0 if not numeric),
                    // label from the e-mail just sent, and selected from accepted (false if not
                    // boolean).
                    Choice profile = new Choice();
                    JsonNode response = (JsonNode)result;
                    profile.setCode(response.get("userId").asInt(0));
                    profile.setLabel(email);
                    profile.setSelected(response.get("accepted").asBoolean(false));

                    if (listener != null)
                        listener.onInvited(profile);
                }
            });

        } catch (Exception e) {
            SentryLogger.logError(e);
            listener.onInviteError();
        }

    }

}
