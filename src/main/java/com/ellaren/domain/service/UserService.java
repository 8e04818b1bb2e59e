/*
 * Sends user account changes: finishing registration, changing the password, and updating the
 * profile from either a User2 or a form map. finishRegistry and updateUser share buildUserJson.
 * Both profile updates go through sendUserUpdate to one endpoint, which therefore receives two
 * different body shapes.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.model.User2;
import com.ellaren.network.ApiCaller;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService {

    public static void finishRegistry(Context ctx, HashMap<String, Object> signupForm, ApiCaller.ApiCallback callback) throws JSONException {
        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/api/mobile/finishRegistry", buildUserJson(signupForm), callback);
    }

    /**
     * Uses the same thirteen keys as SignupService.buildSignupJson, but as a separate copy, so
     * changing either leaves the other as it was. Missing map keys are left out of the body
     * because putting null removes the key.
     */
    private static JSONObject buildUserJson(HashMap<String, Object> signupForm) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", signupForm.get("name"));
        json.put("email", signupForm.get("email"));
        json.put("password", signupForm.get("password"));
        json.put("phone", signupForm.get("phone"));

        json.put("rg", signupForm.get("rg"));
        json.put("cpf", signupForm.get("cpf"));
        json.put("cep", signupForm.get("cep"));
        json.put("state", signupForm.get("state"));

        json.put("city", signupForm.get("city"));
        json.put("street", signupForm.get("street"));
        json.put("number", signupForm.get("number"));
        json.put("district", signupForm.get("district"));
        json.put("complement", signupForm.get("complement"));
        return json;
    }

    public static void changePassword(Context ctx, String currentPassword, String newPassword, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("newPassword", newPassword);
        body.put("currentPassword", currentPassword);

        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/api/mobile/changePassword", body, callback);
    }

    /**
     * The body combines the identity fields with six push flags and the location flag. phone is
     * read from the public field rather than through a getter.
     */
    public static void updateUserProfile(Context ctx, User2 user, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", user.getName());
        json.put("email", user.getEmail());
        json.put("nickname", user.getNickname());
        json.put("phone", user.phone);

        json.put("pushAll", user.isPushAllEnable());
        json.put("pushMovement", user.isPushMovement());
        json.put("pushPanic", user.isPushPanic());
        json.put("pushStatus", user.isPushStatus());
        json.put("pushChat", user.isPushChat());
        json.put("pushNeural", user.isPushNeural());
        json.put("allowSendLocation", user.isAllowSendLocation());

        sendUserUpdate(ctx, json, callback);
    }

    public static void updateUser(Context ctx, HashMap<String, Object> registerForm, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject json = buildUserJson(registerForm);

        sendUserUpdate(ctx, json, callback);
    }

    /**
     * Both profile update paths end here, so changing this URL affects updateUserProfile and
     * updateUser alike.
     */
    private static void sendUserUpdate(Context ctx, JSONObject json, ApiCaller.ApiCallback callback) {
        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/api/mobile/updateUser", json, callback);
    }
}
