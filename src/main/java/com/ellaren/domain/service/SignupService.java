/*
 * Creates an account by turning a signup form map into a JSON body and sending it through
 * requestAuto. buildSignupJson is public, so the same body can be built without sending it.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupService {

    public static void signUp(Context ctx, HashMap<String, Object> signupForm, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject json = buildSignupJson(signupForm);

        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/auth/signup", json, callback);
    }

    /**
     * Copies thirteen fixed keys from the map under the same names, and values keep their Java
     * type. A missing key gives null from get, and org.json's put with null removes the key, so
     * absent fields are left out of the body rather than sent as null.
     */
    public static JSONObject buildSignupJson(HashMap<String, Object> signupForm) throws JSONException {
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
}
