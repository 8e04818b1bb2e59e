/*
 * Static helpers used across screens: view styling from color strings and white-label settings,
 * date and timestamp conversion, JSON parsing of strings and OkHttp responses, input validation,
 * result-code matching, deferred RecyclerView refreshes, a double-click guard and a
 * location-access flow. Color strings pass through parserColor, which adds a missing '#' and falls
 * back to black for short input. The location flow keeps static state (one GoogleApiClient, one
 * LocationRequest and the gpsKitkatEnable flag) that is shared by every caller until
 * resetApiClientKitkat clears the client and the flag. The click guard is one static flag that
 * isClickBlocked sets and clickButtonReleased clears, so the two are meant to be called as a pair.
 * Failures are reported to SentryLogger and mostly turned into null, empty or default results
 * instead of being thrown.
 */
package com.ellaren.core.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.EllarenApplication;
import com.ellaren.api.ResultCode;
import com.ellaren.model.Whitelabel;
import com.ellaren.chat.listener.GpsCallback;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.JsonObjectMapper;
import com.ellaren.util.JsonMapperHolder;
import com.ellaren.ui.activity.BaseActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.mikepenz.iconics.IconicsDrawable;
import com.solucoes.clean.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every member is static, so the location fields and the click flag are shared by all callers in
 * the process.
 */
public class Utils {

    /**
     * Request code that showQuestion passes to requestPermissions, so the activity can recognise
     * this request in its permission result.
     */
    public static final int REQUEST_GPS_LOCATION = 1006;
    /**
     * accessGPS treats permission as missing only when neither of these two is granted.
     */
    public static final String[] PERMISSIONS_GPS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Created lazily by the legacy branch of accessGPS and reused by every later call;
     * resetApiClientKitkat sets it back to null so the next call builds and connects a new client.
     */
    private static GoogleApiClient mGoogleApiClient;
    private static LocationRequest mLocationRequest;
    /**
     * Request code for startResolutionForResult in showQuestion, distinct from
     * REQUEST_GPS_LOCATION so the two results can be told apart.
     */
    public static final int REQUEST_LOCATION = 199;
    /**
     * Set to true by the asynchronous settings check once no resolution is needed. accessGPS
     * returns it directly, so it is still false on the first call and becomes true only after that
     * check's callback has run.
     */
    public static boolean gpsKitkatEnable;

    /**
     * Single guard shared by every screen: isClickBlocked sets it and clickButtonReleased clears
     * it after a delay.
     */
    private static boolean isClickBlocked;

    /**
     * Builds a new rectangle background on each call. A zero borderSize skips the stroke so no
     * border is drawn, and the radius applies to all four corners.
     */
    public static void setShapeRounded(View view, float radius, int borderColor, int borderSize, int backgroundColor) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        if (borderSize != 0)
            drawable.setStroke(borderSize, borderColor);
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    public static void setShapeRoundedButton(final View view, float radius, int cor) {
    }

    /**
     * Delegates only when hasWhiteLabelColor passes, passing white and the primary color string as
     * the two colors.
     */
    public static void setGradient(View view, Whitelabel whitelabel) {
        if (Utils.hasWhiteLabelColor(whitelabel))
            Utils.setGradient(view, "FFFFFF", whitelabel.getMobileColorPrimary());
    }

    public static void setGradient(View view, String color1, String color2) {
    }

    /**
     * Delegates only when hasWhiteLabelColor passes, so the primary color string has at least six
     * characters.
     */
    public static void setShape(View view, Whitelabel whitelabel) {
        if (Utils.hasWhiteLabelColor(whitelabel))
            Utils.setShape(view, whitelabel.getMobileColorPrimary());
    }

    public static void setShape(View view, String color) {
    }

    /**
     * Uses a US-locale formatter so the digits come out as ASCII whatever the device language is.
     */
    public static String getActualRoundHourUTC() {
        return getActualRoundHourUTC(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US));
    }

    /**
     * Moves the current UTC time back three minutes and zeroes the seconds and milliseconds before
     * formatting. For example, 14:02:37.512 UTC becomes 13:59:00, which ends in 135900 with the
     * default pattern. The passed formatter is switched to UTC and keeps that zone after the call.
     * Any failure is logged and returns an empty string.
     */
    public static String getActualRoundHourUTC(SimpleDateFormat sdf) {
        try {
            TimeZone timeZoneFrom = TimeZone.getTimeZone("UTC");
            Calendar actualData = Calendar.getInstance(timeZoneFrom);
            actualData.add(Calendar.MINUTE, -3);
            actualData.set(Calendar.SECOND, 0);
            actualData.set(Calendar.MILLISECOND, 0);
            sdf.setTimeZone(timeZoneFrom);
            return sdf.format(actualData.getTime());
        } catch (Exception e) {
            SentryLogger.logError(e);
        }
        return "";
    }


    /**
     * Background variant: the result is always plain black or plain white.
     */
    public static int setColorForLuminance(String color) {
        return setColorForLuminance(color, false);
    }

    public static int setColorForLuminance(String color, boolean isText) {
        // Black is the fallback when parsing fails or the chosen color is 0.
        int result = parserColor("#000000");
        try {
            int parserColor = parserColor(color);
            // calculateContrast returns a ratio from 1 to 21. For example, yellow #FFFF00 gives
            // about 1.07 against white and 19.6 against black.
            double colorWhite = ColorUtils.calculateContrast(parserColor("#FFFFFF"), parserColor);
            double colorBlack = ColorUtils.calculateContrast(parserColor("#000000"), parserColor);
            // A background always switches to whichever of white or black contrasts more. Text
            // keeps its own color unless the string contains FFFFFF or its contrast with white is
            // 1.2 or less. Yellow text (1.07) therefore becomes black, while blue #0000FF (about
            // 8.6) stays blue.
            if (!isText) {
                parserColor = parserColor(colorWhite > colorBlack ? "#FFFFFF" : "#000000");
            } else if (color.contains("FFFFFF") || !(colorWhite > 1.2))
                parserColor = parserColor(colorWhite > colorBlack ? "#FFFFFF" : "#000000");

            // a fully transparent result keeps black
            if (parserColor != 0)
                result = parserColor;
        } catch (Exception e) {
            SentryLogger.logError(e);
        }
        return result;
    }

    /**
     * Defaults to the wild_sand background resource and a black icon.
     */
    public static void setSettingsIconIO(Context context, ImageView imageView, int drawableCode) {
        setSettingsIconIO(context, imageView, drawableCode, R.color.wild_sand, parserColor("#000000"));
    }

    /**
     * backColor is a color resource id resolved through the context, while iconColor is a ready
     * color int; drawableCode is a string resource holding the icon identifier. An iconColor of 0
     * keeps the drawable's own color and skips the 2dp padding. A null view or context returns
     * without doing anything.
     */
    public static void setSettingsIconIO(Context context, ImageView imageView, int drawableCode, int backColor, int iconColor) {
        if (imageView == null || context == null)
            return;
        IconicsDrawable iconicsBuilder = new IconicsDrawable(context);
        iconicsBuilder.icon(context.getResources().getString(drawableCode));
        iconicsBuilder.backgroundColor(context.getResources().getColor(backColor));
        if (iconColor != 0) {
            iconicsBuilder.color(iconColor);
            iconicsBuilder.paddingDp(2);
        }

        imageView.setImageBitmap(iconicsBuilder.toBitmap());
    }

    public static void setSettingsTextIO(Context context, TextView textView, int textColor) {
        setSettingsTextIO(context, textView, 0, textColor);
    }

    /**
     * A null context or view makes the call do nothing.
     */
    public static void setSettingsTextIO(Context context, TextView textView, int textId, int textColor) {
        if (textView == null || context == null)
            return;

        // With textId 0 the text is left as is and only the color changes.
        if (textId != 0)
            textView.setText(context.getResources().getString(textId));

        textView.setTextColor(textColor);
    }

    /**
     * Passes an empty scope; for a non-null activity the class name replaces it anyway.
     */
    public static boolean activityIsActive(Activity activity) {
        return activityIsActive(activity, "");
    }

    /**
     * An activity counts as active only when it is non-null, not finishing and not destroyed. The
     * given scope appears in the breadcrumb only for a null activity; otherwise the class simple
     * name overrides it.
     */
    public static boolean activityIsActive(Activity activity, String scope) {
        boolean active = false;
        if (activity != null) {
            active = !activity.isFinishing() && !activity.isDestroyed();
            scope = activity.getClass().getSimpleName();
        }

        if (!active)
            SentryLogger.addBreadcrumb("Activity: " + scope + ", activity is not active");

        return active;
    }

    /**
     * Accepts hex with or without '#', so "FF0000" becomes "#FF0000". Anything shorter than six
     * characters, counting the '#', falls back to black, so "#FFF" gives black. Invalid hex makes
     * Color.parseColor throw IllegalArgumentException; setColorForLuminance catches that, but this
     * method does not.
     */
    public static int parserColor(String color) {
        if (color.length() < 6)
            return parserColor("#000000");
        return Color.parseColor(!color.contains("#") ? "#" + color : color);
    }

    /**
     * Makes the next legacy accessGPS call build a new client and run the settings check again.
     */
    public static void resetApiClientKitkat() {
        Utils.mGoogleApiClient = null;
        Utils.gpsKitkatEnable = false;
    }

    public static boolean accessGPS(Activity activity, GpsCallback callback) {
        return accessGPS(activity, true, callback);
    }

    /**
     * Picks the dialog text. 0 means no dialog at all; BaseActivity subclasses get
     * msg_gps_liberation_another and any other activity gets msg_gps_liberation.
     */
    public static boolean accessGPS(Activity activity, boolean showMessage, GpsCallback callback) {
        int message = showMessage ? activity instanceof BaseActivity ? R.string.msg_gps_liberation_another : R.string.msg_gps_liberation : 0;
        return accessGPS(activity, message, callback);
    }

    /**
     * On Android M and later with a live activity, only runtime permissions are checked and the
     * answer is returned at once; callback is not invoked on that branch. Otherwise the method
     * falls back to the settings check through the shared GoogleApiClient. That check answers
     * asynchronously, so the return value reflects an earlier check and callback fires only from
     * its result.
     */
    public static boolean accessGPS(final Activity activity, final int message, final GpsCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Utils.activityIsActive(activity)) {
            // Counts as denied only when both fine and coarse are missing; coarse alone is enough
            // to go on.
            boolean permissionDenied = (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
            if (permissionDenied) {
                // A zero message skips the dialog, and the call just returns false.
                if (message != 0) {
                    showQuestion(activity, message, null);
                }
            } else {
                if (Utils.activityIsActive(activity)) {
                    // Also builds the shared LocationRequest if it does not exist yet.
                    LocationServices.getFusedLocationProviderClient(activity).getLastLocation();
                    locationRequest();
                }

                return true;
            }
            return false;
        }

        // Built once and reused across calls and activities; a suspended connection is reconnected
        // straight from the callback.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            mGoogleApiClient.connect();
                        }
                    })
                    .build();
            mGoogleApiClient.connect();
        }
        // Once a check has succeeded, later calls skip it and return true until
        // resetApiClientKitkat clears the flag.
        if (!gpsKitkatEnable) {
            LocationSettingsRequest.Builder locationSettingsRequestBuilder = Utils.locationSettingsRequestBuilder();
            // setAlwaysShow(true) asks Play services to show the resolution dialog without the
            // option to suppress it in future.
            locationSettingsRequestBuilder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, locationSettingsRequestBuilder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();
                    // any status other than resolution required counts as enabled
                    if (status.getStatusCode() != LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        // The flag is set before the callback runs, so a callback that calls
                        // accessGPS again gets true without another check.
                        gpsKitkatEnable = true;
                        if (callback != null)
                            callback.onGpsResult();
                    } else if (message != 0) {
                        // The status is passed on so the dialog's OK button can launch the system
                        // resolution.
                        showQuestion(activity, message, status);
                    }
                }
            });
        }
        return gpsKitkatEnable;
    }

    /**
     * OK is the only button. On M and later with a live activity it requests both location
     * permissions under REQUEST_GPS_LOCATION. Otherwise, when a settings status is given, it
     * starts that status's resolution under REQUEST_LOCATION. With neither, pressing OK only
     * closes the dialog.
     */
    private static void showQuestion(final Activity activity, int id, final Status status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, DialogFactory.getDialogTheme());
        builder.setMessage(id);
        builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Utils.activityIsActive(activity))
                    activity.requestPermissions(
                            Utils.PERMISSIONS_GPS,
                            Utils.REQUEST_GPS_LOCATION);
                else if (status != null) {
                    try {
                        status.startResolutionForResult(activity, Utils.REQUEST_LOCATION);
                    } catch (IntentSender.SendIntentException e) {
                        SentryLogger.logErrorWithMessage(e, "access gps adroid 5-");
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Created once and shared, with high accuracy, a 10000 ms interval and a 2000 ms fastest
     * interval. Every caller gets the same instance, so changing its settings changes them for all
     * callers.
     */
    public static LocationRequest locationRequest() {
        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(2000);
        }
        return mLocationRequest;
    }

    /**
     * Returns a new builder around the shared request on each call, so options such as
     * setAlwaysShow set by one caller do not carry over to the next.
     */
    public static LocationSettingsRequest.Builder locationSettingsRequestBuilder() {
        LocationRequest locationRequest = Utils.locationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        return builder;
    }

    /**
     * Runs only on API 25 and later, where ShortcutManager exists, and only for an active
     * activity. It removes the dynamic shortcut with id myLocation. Any exception is logged and
     * not rethrown.
     */
    public static void removeShortCutRequestHelp(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            return;

        try {
            if (!activityIsActive(activity))
                return;

            ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
            List<String> shortcutList = new ArrayList<>();
            shortcutList.add("myLocation");

            if (shortcutManager != null)
                shortcutManager.removeDynamicShortcuts(shortcutList);
        } catch (Exception e) {
            SentryLogger.logErrorWithMessage(e, "removeShortCutRequestHelp");
        }
    }

    /**
     * A white-label color counts only when the app-wide flag is on, the object exists, and the
     * primary color is neither the literal text "null" nor shorter than six characters. Six is
     * also the length parserColor needs to avoid its black fallback.
     */
    public static boolean hasWhiteLabelColor(Whitelabel whitelabel) {
        return EllarenApplication.whitelabelEnabled && whitelabel != null && !whitelabel.getMobileColorPrimary().equals("null") && whitelabel.getMobileColorPrimary().length() >= 6;
    }

    /**
     * Same rule for the header picture, except that any non-empty value other than "null" is
     * accepted.
     */
    public static boolean hasWhiteLabelPicture(Whitelabel whitelabel) {
        return EllarenApplication.whitelabelEnabled && whitelabel != null && !whitelabel.getMobileHeader().equals("null") && whitelabel.getMobileHeader().length() > 0;
    }

    /**
     * Uses Android's built-in address pattern, and the whole string must match.
     */
    public static boolean isEmailValid(final String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Requires a two-digit area code in parentheses, then the optional 9 with a space on each
     * side, then four digits, a hyphen and four digits. "(11) 9 9123-4567" matches. Without the 9,
     * two spaces remain, as in "(11)  3123-4567". Area digits run from 1 to 9, and the first local
     * digit runs from 3 to 9.
     */
    public static boolean isValidPhone(String phonenumber) {
        String expression = "^\\([1-9]{2}\\) [9]{0,1} [3-9]{1}[0-9]{3}\\-[0-9]{4}$";
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(expression);
        java.util.regex.Matcher matcher = pattern.matcher(phonenumber);
        return matcher.matches();
    }

    /**
     * The leading .* may match nothing, so the lookaheads are tried from the start. The text needs
     * at least six characters, at least one digit and at least one uppercase A-Z anywhere: "abc1D"
     * fails on length and "abcde1F" passes. Text containing a line break never matches, because
     * the dots do not cross it.
     */
    public static boolean isValidPassword(String password) {
        String expression = "^.*(?=.{6,})(?=.*\\d)(?=.*[A-Z]).*$";
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(expression);
        java.util.regex.Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * Weights the channels by 0.299, 0.587 and 0.114 and calls a color dark when the weighted sum
     * is at most 127.5. Pure blue sums to about 29 and is dark; white sums to 255 and is not.
     * Alpha is ignored.
     */
    public static boolean isDarkColor(int color) {
        return !(1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.5);
    }

    /**
     * The word null in any case, with surrounding spaces, also counts as empty, for example " Null
     * ". Text made only of spaces does not count as empty.
     */
    public static boolean validateStringEmpty(String text) {
        if (text == null || text.isEmpty() || text.trim().toUpperCase().equals("NULL"))
            return true;
        return false;
    }

    /**
     * Reads only the first value, so text after it is not checked. A bare string, number or
     * literal returns false, and malformed input throws JSONException, which is caught.
     */
    public static boolean isJson(String text) {
        try {
            Object json = new JSONTokener(text).nextValue();
            return json instanceof JSONArray || json instanceof JSONObject;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Same check, limited to a top-level array.
     */
    public static boolean isJsonArray(String text) {
        try {
            Object json = new JSONTokener(text).nextValue();
            return json instanceof JSONArray;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Returns null for empty text, "null" or non-JSON text. An array passes isJson but makes new
     * JSONObject throw; that is caught, logged as a warning, and null is returned.
     */
    public static JSONObject stringToJsonObject(String text) {
        JSONObject json = null;
        try {
            if(!Utils.validateStringEmpty(text) && Utils.isJson(text)){
                json = new JSONObject(text);
            }
        } catch (Exception e){
            SentryLogger.captureWarning("Error utils stringToJson ", e);
        }
        return json;
    }

    /**
     * Mirror of stringToJsonObject: object text passes isJson, makes new JSONArray throw, and ends
     * as null with a warning.
     */
    public static JSONArray stringToJsonArray(String text) {
        JSONArray json = null;
        try {
            if(!Utils.validateStringEmpty(text) && Utils.isJson(text)){
                json = new JSONArray(text);
            }
        } catch (Exception e){
            SentryLogger.captureWarning("Error utils stringToJson ", e);
        }
        return json;
    }

    /**
     * One mapper shared through JsonMapperHolder rather than one built on every call.
     */
    private static JsonObjectMapper getJsonMapperInstance(){
        return JsonMapperHolder.INSTANCE.getJsonMapperInstance();
    }

    /**
     * Parses into a Jackson tree, where objects and arrays both succeed, unlike the two org.json
     * variants. Empty or non-JSON text gives null.
     */
    public static JsonNode stringToJsonNode(String text){
        JsonNode json = null;
        try {
            if(!Utils.validateStringEmpty(text) && Utils.isJson(text)){
                json = getJsonMapperInstance().readTree(text);
            }
        } catch (Exception e){
            SentryLogger.captureWarning("Error utils stringToJson ", e);
        }
        return json;
    }

    /**
     * Reads the body whatever the HTTP status, so error bodies are parsed too. OkHttp bodies can
     * be read only once, so the response body is used up after this call. A null response throws
     * inside the try and gives null after logging.
     */
    public static JsonNode responseToJsonNode(Response response){
        JsonNode json = null;
        try {
            String body = "";
            if(response.body() != null)
                body = response.body().string();
            json = stringToJsonNode(body);
        } catch (Exception e){
            SentryLogger.logError(e);
        }
        return json;
    }

    /**
     * Reads only successful responses that have a body. A null or failed response leaves the body
     * empty, and stringToJsonObject turns that into null without logging anything.
     */
    public static JSONObject responseToJsonObject(Response response){
        JSONObject json = null;
        try {
            String body = "";
            if(response != null && response.isSuccessful() && response.body() != null)
                body = response.body().string();
            json = stringToJsonObject(body);
        } catch (Exception e){
            SentryLogger.captureWarning("Error utils dismountResponse ", e);
        }
        return json;
    }

    /**
     * Subtracts 80 from each channel and stops at 0, so (200, 100, 50) becomes (120, 20, 0).
     * Color.rgb makes the result fully opaque and drops any input alpha.
     */
    public static int toneDownColor(int color) {
        int value = 0;
        try {
            value = Color.rgb(Math.max(Color.red(color) - 80, 0), Math.max(Color.green(color) - 80, 0), Math.max(Color.blue(color) - 80, 0));
        } catch (Exception e) {
            SentryLogger.logError(e);
        }
        return value;
    }

    /**
     * Posting defers the update to the view's message queue, after any layout already in progress.
     * The recycled view pool is cleared first so the row gets a freshly bound holder instead of a
     * pooled one. The adapter is fetched again inside the runnable because it may have been
     * replaced or removed after posting. Failures are kept only as breadcrumbs.
     */
    public static void MyNotifyDataItemChange(final Activity activity, final RecyclerView recyclerView, final int position) {
        if (recyclerView == null || recyclerView.getAdapter() == null || !activityIsActive(activity))
            return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recyclerView.getRecycledViewPool() != null) {
                        recyclerView.getRecycledViewPool().clear();
                    }
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyItemChanged(position);
                    }
                } catch (Exception ex) {
                    SentryLogger.addBreadcrumbWithDetail("Utils, MyNotifyDataItemChanged: ", ex.getMessage());
                }
            }

        });
    }

    /**
     * Same deferred pattern as MyNotifyDataItemChange, for one inserted position. The adapter's
     * data must already contain the item when the runnable runs.
     */
    public static void MyNotifyDataItemInserted(final Activity activity, final RecyclerView recyclerView, final int position) {
        if (recyclerView == null || recyclerView.getAdapter() == null || !activityIsActive(activity))
            return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recyclerView.getRecycledViewPool() != null) {
                        recyclerView.getRecycledViewPool().clear();
                    }
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyItemInserted(position);
                    }
                } catch (Exception ex) {
                    SentryLogger.addBreadcrumbWithDetail("Utils, MyNotifyDataItemInserted: ", ex.getMessage());
                }
            }

        });
    }

    /**
     * Same pattern for a removal. The adapter's data must already exclude the item when the
     * runnable runs.
     */
    public static void MyNotifyDataItemRemoved(final Activity activity, final RecyclerView recyclerView, final int position) {
        if (recyclerView == null || recyclerView.getAdapter() == null || !activityIsActive(activity))
            return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recyclerView.getRecycledViewPool() != null) {
                        recyclerView.getRecycledViewPool().clear();
                    }
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyItemRemoved(position);
                    }
                } catch (Exception ex) {
                    SentryLogger.addBreadcrumbWithDetail("Utils, MyNotifyDataItemRemoved: ", ex.getMessage());
                }
            }

        });
    }

    /**
     * Same pattern, refreshing every item.
     */
    public static void MyNotifyDataSetChanged(final Activity activity, final RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getAdapter() == null || !activityIsActive(activity))
            return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recyclerView.getRecycledViewPool() != null) {
                        recyclerView.getRecycledViewPool().clear();
                    }
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    SentryLogger.addBreadcrumbWithDetail("Utils, MyNotifyDataSetChanged: ", ex.getMessage());
                }
            }
        });
    }

    /**
     * Second half of the click guard: clears the flag after time milliseconds. new Handler() binds
     * to the calling thread's Looper. On a thread without a Looper the constructor throws, and the
     * catch clears the flag at once.
     */
    public static void clickButtonReleased(int time, final String scope) {
        try {
            Handler myHandler = new Handler();
            myHandler.postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          SentryLogger.logBreadcrumbOnly(scope + ": release access multiple clicks");
                                          Utils.isClickBlocked = false;
                                      }
                                  },
                    time);
        } catch (Exception e) {
            SentryLogger.logError(e);
            SentryLogger.logBreadcrumbOnly(scope + ": release access multiple clicks exception");
            Utils.isClickBlocked = false;
        }
    }

    /**
     * Test-and-set: the first caller gets false and sets the flag, and every later caller gets
     * true until clickButtonReleased clears it. A caller that gets false is expected to schedule
     * that release; otherwise clicks stay blocked on every screen.
     */
    public static boolean isClickBlocked(String scope) {
        if (Utils.isClickBlocked)
            return true;
        else {
            SentryLogger.logBreadcrumbOnly(scope + ": block access multiple clicks");
            Utils.isClickBlocked = true;
            return false;
        }
    }

    /**
     * A future date is replaced by the current time before the hour is changed. With setHour,
     * start gives 00:00:00 and end gives 23:59:59 in the default time zone. Milliseconds keep the
     * input's value, so an end value can sit slightly past 23:59:59.000. The passed Date itself is
     * not modified.
     */
    public static Date setHour(Date date, boolean start, boolean setHour) {
        if (date.after(new Date()))
            date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        if (setHour) {
            int hora = start ? 0 : 23;
            int minutos = start ? 0 : 59;
            c.set(Calendar.HOUR_OF_DAY, hora);
            c.set(Calendar.MINUTE, minutos);
            c.set(Calendar.SECOND, start ? 0 : 59);
        }
        return c.getTime();
    }

    /**
     * Accepts Long, Double (fraction dropped, so 1.5E12 becomes 1500000000000) or a numeric String
     * of epoch milliseconds. Any other type, null included, leaves time at 0 and gives the epoch.
     * A String that fails to parse gives the current time instead.
     */
    public static Date convertDate(Object timeStamp) {
        Calendar calendar = Calendar.getInstance();

        long time = 0;
        try {
            if (timeStamp instanceof Long) {
                time = (Long) timeStamp;
            } else if (timeStamp instanceof Double) {
                time = ((Double) timeStamp).longValue();
            } else if (timeStamp instanceof String) {
                time = Long.parseLong((String) timeStamp);
            }
            calendar.setTimeInMillis(time);
        } catch (Exception ex) {
            calendar.setTime(new Date());
        }

        return calendar.getTime();
    }

    /**
     * Same conversion as convertDate, with the milliseconds cleared: 1700000000123 becomes
     * 1700000000000. An unparseable String gives the current time with its milliseconds kept,
     * because the reset is skipped.
     */
    public static long removeMilliSeconds(Object timeStamp) {
        Calendar calendar = Calendar.getInstance();

        long time;
        try {
            if (timeStamp instanceof Long) {
                time = (Long) timeStamp;
            } else if (timeStamp instanceof Double) {
                time = ((Double) timeStamp).longValue();
            } else if (timeStamp instanceof String) {
                time = Long.parseLong((String) timeStamp);
            } else {
                time = 0;
            }
            calendar.setTimeInMillis(time);
            calendar.set(Calendar.MILLISECOND, 0);
        } catch (Exception ex) {
            calendar.setTime(new Date());
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Day/month/year in the default time zone and locale.
     */
    public static String getDateFormated(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        return sdf.format(date);
    }

    /**
     * Full display width in pixels, taken from the activity's window manager.
     */
    public static int getWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Formats in UTC with millisecond precision and a literal Z, ending for example in
     * T13:59:00.000Z; null input returns null.
     */
    public static String getDateUtcFormat(Date actualLocalDate) {
        if (actualLocalDate == null) return null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(actualLocalDate);
    }

    /**
     * Strips everything except ASCII digits, so "(11) 9 9123-4567" becomes "11991234567". Text
     * with no digits becomes "0", while null throws inside the try and returns an empty string.
     */
    public static String getOnlyNumbers(String number) {
        try {
            number = number.replaceAll("[^0-9]", "");
            if (Utils.validateStringEmpty(number)) {
                number = "0";
            }
        } catch (Exception e) {
            SentryLogger.logBreadcrumbOnly("Error to get number " + e.getMessage());
            number = "";
        }
        return number;
    }

    /**
     * Each result-code check compares getMessageString(e) with a ResultCode constant's toString,
     * so either the enum value or its string form matches.
     */
    public static boolean isInternetError(Object e) {
        String message = getMessageString(e);
        return message.equals(ResultCode.NOTHING_INTERNET.toString());
    }

    public static boolean isUnknown(Object e) {
        String message = getMessageString(e);
        return message.equals(ResultCode.UNKNOWN.toString());
    }

    /**
     * Null becomes an empty string, so the code checks return false instead of throwing.
     */
    public static String getMessageString(Object message) {
        if (message == null)
            return "";
        else if (message instanceof String)
            return (String) message;
        else if (message instanceof Enum)
            return message.toString();
        else
            return String.valueOf(message);
    }

    /**
     * Either of two codes counts as unauthorized.
     */
    public static boolean isUnauthorized(Object e) {
        String message = getMessageString(e);
        return message.equals(ResultCode.UNAUTHORIZED.toString()) || message.equals(ResultCode.UNAUTHORIZED1.toString());
    }

    public static boolean isServerError(Object e) {
        String message = getMessageString(e);
        return message.equals(ResultCode.INTERNAL_SERVER_ERROR.toString());
    }

    public static boolean isEmailAlreadyRegister(Object e) {
        String message = getMessageString(e);
        return message.equals(ResultCode.RETURN_MESSAGE_MAIL_ALREADY_REGISTERED.toString());
    }

    public static boolean isEmailAlreadyRegisterOtherWhitelabel(Object e) {
        String message = getMessageString(e);
        return message.equals(ResultCode.RETURN_MESSAGE_MAIL_ALREADY_REGISTERED_IN_OTHER_WHITELABEL.toString());
    }

    public static boolean isPhoneAlreadyRegister(Object e) {
        String message = getMessageString(e);
        return message.equals(ResultCode.RETURN_MESSAGE_PHONE_ALREADY_REGISTERED.toString());
    }

    public static boolean isNotHasPermission(Object e) {
        String message = getMessageString(e);
        return message.equals(ResultCode.NO_HAS_PERMISSION.toString());
    }
}
