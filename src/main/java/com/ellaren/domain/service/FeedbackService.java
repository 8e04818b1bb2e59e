/*
 * Fetches and submits the user's feedback score. Both calls pass a JSON body to requestAuto at
 * EllarenApplication.feedbackUrl and differ only in that body: the fetch sends an empty object,
 * and the submission sends the score, the justification and the fixed channel MOBILE.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.network.ApiCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackService {

    public static void requestScore(Context ctx, ApiCaller.ApiCallback callback) {
        JSONObject json = new JSONObject();

        ApiCaller.requestAuto(ctx, EllarenApplication.feedbackUrl, json, callback);
    }

    public static void submitScore(Context ctx, int score, String scoreJustification, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("score", score);
        json.put("scoreJustification", scoreJustification);
        json.put("responseChannel", "MOBILE");

        ApiCaller.requestAuto(ctx, EllarenApplication.feedbackUrl, json, callback);
    }
}
