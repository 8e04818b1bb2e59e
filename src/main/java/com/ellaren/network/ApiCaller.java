/*
 * Sends JSON HTTP requests through HttpRequests and turns each outcome into one call on an
 * ApiCallback. Success passes the parsed JsonNode, and an error passes either a ResultCode or a
 * message string. sendRequest is the single path: the other entry points only choose the method
 * and whether a body is sent. fetch and post pass no callback, so their results are only logged.
 * Transport failures, synchronous send errors and HTTP statuses are mapped to result codes in
 * sendRequest, handleResponse and handleError.
 */
package com.ellaren.network;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.core.view.Utils;
import com.ellaren.api.ResultCode;
import com.ellaren.network.HttpRequests.HttpMethod;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ApiCaller {

    /**
     * onError may receive a ResultCode or a String, so implementations must check the type of the
     * result.
     */
    public interface ApiCallback {
        void onSuccess(final Object result);
        void onError(final Object result);
    }

    /**
     * @param context the context
     * @param url the backEndUrl
     */
    public static void fetch(final Context context, final String url) {
        get(context, url, null);
    }

    /**
     * Sends no body, but HttpRequests still attaches an app_version JSON body for DELETE, POST,
     * PUT and PATCH.
     */
    public static void requestWithMethod(final Context context, final String url, HttpMethod method, final ApiCallback callback) {
        sendRequest(context, url, null, method, callback);
    }

    public static void get(final Context context, final String url, final ApiCallback callback) {
        sendRequest(context, url, null, HttpMethod.GET, callback);
    }

    /**
     * Has no callback, so the outcome is visible only in the logs.
     */
    public static void post(final Context context, final String url, final JSONObject body) {
        requestAuto(context, url, body, null);
    }


    public static void sendRequest(final Context context, final String url, final JSONObject body, HttpMethod method, final ApiCallback callback) {

       try {

           HttpRequests.sendSimpleRequest(context, url, body, method, new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {

                            if (callback != null) {
                                // A host that cannot be resolved is reported as NOTHING_INTERNET;
                                // every other IOException becomes BAD_REQUEST.
                                if (e instanceof UnknownHostException){
                                    callback.onError(ResultCode.NOTHING_INTERNET);
                                }else {
                                    callback.onError(ResultCode.BAD_REQUEST);
                                }
                            }

                            SentryLogger.logError(e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {

                            // Every received response, successful or not, is logged with the
                            // request's tag before handling.
                            int status = response.code();

                            // log the event
                            SentryLogger.addBreadcrumb("ControllerResponse: UUID: " + response.request().tag() + ". Reponse code: " + status);
                            handleResponse(response, callback);
                        }
                    });
        }catch (Exception e){
           // Catches what is thrown before the request is queued, such as a JSONException while
           // building the body.
           SentryLogger.captureDebug("Error while get values", e);
           SentryLogger.logError(e);
            if (callback != null) {
                // An exception whose message equals the text of
                // ResultCode.ERROR_ACCESS_MAIN_THREAD is reported as that code; any other becomes
                // ERROR_NOT_CREATED.
                if (ResultCode.ERROR_ACCESS_MAIN_THREAD.toString().equals(e.getMessage())){
                    callback.onError(ResultCode.ERROR_ACCESS_MAIN_THREAD);
                    e.printStackTrace();
                }else {
                    callback.onError(ResultCode.ERROR_NOT_CREATED);
                }
            }

        }
    }

    /**
     * Sends a POST when a body is given, a GET otherwise.
     *
     * @param context the context
     * @param url the backEndUrl
     * @param body the body data
     * @param callback the callback
     */
    public static void requestAuto(final Context context, final String url, final JSONObject body, final ApiCallback callback) {
        HttpMethod method = (body != null) ? HttpMethod.POST : HttpMethod.GET;
        ApiCaller.sendRequest(context, url, body, method, callback);
    }

    private static void handleResponse(final Response response, final ApiCallback callback) {
       SentryLogger.logBreadcrumbOnly("CONTROLLER response code :" + response.code());
        // A 2xx status with a JSON body is a success unless the body has a "success" field that is
        // false.
        if (response.isSuccessful()) {
            JsonNode jsonObject = Utils.responseToJsonNode(response);

            if (jsonObject != null) {
                    // The error text comes from "message": its nested "message" when Utils.isJson
                    // accepts it, its plain text otherwise. With no "message" field the callback
                    // gets RESPONSE_FALSE.
                    if (jsonObject.has("success") && !jsonObject.get("success").asBoolean()){
                        String error = null;
                        if (jsonObject.has("message") ){
                            if (Utils.isJson(jsonObject.get("message").toString())){
                                if (jsonObject.get("message").has("message")) {
                                    error = jsonObject.get("message").get("message").asText();
                                }else {
                                SentryLogger.logBreadcrumbOnly("Error to get backend" + jsonObject.get("message").toString());
                                error = "Error o backend";
                                }
                            }else {
                                error = jsonObject.get("message").asText();
                            }
                        }
                        if (callback != null) {
                            callback.onError(error != null ? error : ResultCode.RESPONSE_FALSE);
                        }
                    }else {
                        if (callback != null) {
                            callback.onSuccess(jsonObject);
                        }
                    }
            } else {
                // No JSON node could be read: 200 and 204 still count as success with a null
                // result, and any other 2xx gives ERROR_NOT_CREATED.
                if (response.code() == HttpURLConnection.HTTP_NO_CONTENT
                        || response.code() == HttpURLConnection.HTTP_OK ) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(ResultCode.ERROR_NOT_CREATED);
                    }
                }
            }

        } else {
            switch (response.code()) {

                case HttpURLConnection.HTTP_BAD_REQUEST:
                case HttpURLConnection.HTTP_NOT_FOUND:
                    handleError(ResultCode.ERROR_NOT_CREATED, response, callback);
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    handleError(ResultCode.NO_HAS_PERMISSION, response, callback);
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    // A 401 skips handleError. The response is closed, cancel(null) is called on
                    // the shared request queue, and UNAUTHORIZED is reported.
                    response.close();
                    EllarenApplication.getRequestQueue().cancel(null);
                    if (callback != null) {
                        callback.onError(ResultCode.UNAUTHORIZED);
                    }
                    break;
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                    handleError(ResultCode.SERVER_ERROR_CONNECTION, response, callback);
                    break;
                default:
                    handleError(ResultCode.ERROR_NOT_CREATED, response, callback);
                    break;
            }
        }
    }

    /**
     * With a JSON body the callback gets typeError, replaced by the ResultCode whose text equals
     * the server "message" if one does. Example: a 403 whose message "quota" matches no code still
     * reports NO_HAS_PERMISSION, while "quota" is logged and returned. Without a JSON body the
     * callback gets the text of typeError as a String.
     */
    private static String handleError(Enum typeError, final Response response, ApiCallback callback) {
        JsonNode jsonObject = Utils.responseToJsonNode(response);

        String typeErrorStr = typeError.toString();

        if (jsonObject != null) {
            if (callback != null) {

                String error = "";

                if (jsonObject.has("message")){
                    error = jsonObject.get("message").asText();
                }

                //Log event
                SentryLogger.addBreadcrumb("ControllerResponse: errorServer= "+ error);

                if (error.length() > 0) {
                    typeErrorStr = error;

                    // use the matching result code when the server message names one
                    for (Enum typeEnum : ResultCode.values()) {
                        if (typeEnum.toString().equals(error)) {
                            typeError = typeEnum;
                            break;
                        }
                    }
                }

                callback.onError(typeError);
            }

        } else {
            if (callback != null) {
                callback.onError(typeErrorStr);
            }
        }

        SentryLogger.addBreadcrumb("ControllerResponse: error= "+typeErrorStr);

        return typeErrorStr;
    }
}
