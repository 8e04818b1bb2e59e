/*
 * Manages the single stored user and holds the first User2 row in a static cache that loadUser
 * fills and that writes refresh. The terms, survey, trial and required-field checks read that
 * cache. hasMissingRequiredFields loads it first through getUser, while hasNotAcceptedTerms,
 * isNpsSurveyAvailable and isTrialExpired only read it, so they return false until something has
 * loaded a user. Required fields are decided by comparing the stored Whitelabel settings with the
 * user's values.
 */
package com.ellaren.data;

import android.app.Activity;
import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.chat.listener.GpsCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.model.SessionEntity;
import com.ellaren.model.User2;
import com.ellaren.model.Whitelabel;
import com.ellaren.util.SentryLogger;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserService {

    /**
     * Only loadUser assigns it; null means not loaded yet or no user row returned.
     */
    private static User2 currentUser;

    public static boolean addUser(Context context, User2 user) {
        try {
            // Permissions are updated only after the user saves. The cache is then reloaded from
            // the store, so later reads see the new row.
            if(user.save(context)) {
                user.getPermissions().update(context);
                loadUser(context, true);
                return true;
            }
        } catch (Exception e) {
            SentryLogger.captureWarning("Error add user", e);
        }
        return false;
    }

    public static String getFormattedDate() {
        return Utils.getDateFormated(getCutoffDate());
    }

    private static Date getCutoffDate(){
        // Calendar.set changes only year, month and day, so the hour, minutes and seconds of the
        // result are those of the moment of the call.
        Calendar cal = Calendar.getInstance();
        cal.set(2020, 3, 1);
        return cal.getTime();
    }


    public static User2 getUser(Context context) {
        return loadUser(context, false);
    }

    public static User2 loadUser(Context context, boolean restore) {
        try {
            EllarenApplication.checkMainThreadAccess();

            // With restore true the store is queried again and the cache is replaced by whatever
            // queryFirst returns.
            if(currentUser == null || restore) {
                currentUser = new User2().queryFirst(context);
            }

        } catch (SQLException ex) {
            // Only SQLException is caught; any other exception propagates. After a caught one the
            // previous cache is returned.
            SentryLogger.captureWarning("Error loading user", ex);
        }
        return currentUser;
    }

    public static String getUserEmail(Context context) {
        getUser(context);
        return currentUser != null ? currentUser.getEmail() : "";
    }

    public static boolean hasNotAcceptedTerms(){
        return currentUser != null && !currentUser.isAcceptUseTerms();
    }

    public static boolean isNpsSurveyAvailable(){
        return currentUser != null && currentUser.isNpsSurveyAvailable();
    }

    public static boolean hasMissingRequiredFields(Activity activity) {
        getUser(activity);

        Whitelabel wl = WhiteLabelService.getWhiteLabel(activity);
        // True when any field the white label marks "REQUIRED" is empty on the user. With no white
        // label or no user stored, the result is false.
        if (wl != null && currentUser != null) {
            if (isRequiredFieldEmpty(wl.getPhone(), currentUser.getPhone()) ||
                isRequiredFieldEmpty(wl.getRg(), currentUser.getRg()) ||
                isRequiredFieldEmpty(wl.getCpf(), currentUser.getCpf()) ||
                isRequiredFieldEmpty(wl.getCep(), currentUser.getCep()) ||
                isRequiredFieldEmpty(wl.getState(), currentUser.getState()) ||
                isRequiredFieldEmpty(wl.getCity(), currentUser.getCity()) ||
                isRequiredFieldEmpty(wl.getNeighborhood(), currentUser.getDistrict()) ||
                isRequiredFieldEmpty(wl.getStreet(), currentUser.getStreet()) ||
                isRequiredFieldEmpty(wl.getNumber(), currentUser.getStreetNumber()) ||
                isRequiredFieldEmpty(wl.getComplement(), currentUser.getComplement()) ||
                isRequiredFieldEmpty(wl.getSignupName(), currentUser.getName())) {

                return true;
            }
        }
        return false;
    }

    private static boolean isRequiredFieldEmpty(String type, Object field) {
        // False unless the white label setting is exactly "REQUIRED"; then the field counts as
        // empty when Utils.getMessageString gives the empty string for it. For example, a setting
        // of "OPTIONAL" never makes a field required.
        return type != null && type.equals("REQUIRED") && Utils.getMessageString(field).equals("");
    }

    public static boolean hasGpsAccess(Activity activity, boolean allowProviderNotEnabled, GpsCallback callback) {
        User2 user = getUser(activity);
        boolean canAccess = false;
        // Utils.accessGPS is consulted only when a user is stored, its permissions enable location
        // and it allows sending location; otherwise the result is false.
        if(user != null && user.getPermissions().isLocationEnabled() && user.isAllowSendLocation()) {
            if(Utils.accessGPS(activity, allowProviderNotEnabled, callback)) {
                canAccess = true;
            }
        }
        return canAccess;
    }


    public static User2 getUserById(Context context, int id) {
        try {
            // Looks up by the "_id" column and returns the first match, or null when there is none
            // or the query fails.
            List<User2> users = new User2().queryForColumn(context, "_id", id);
            if(users != null && users.size() > 0) {
                return users.get(0);
            }
        } catch (Exception e) {
            SentryLogger.captureWarning("Error load user for id", e);
        }
        return null;
    }

    public static boolean isTrialExpired() {
        // With no cached user this is false. Otherwise it is true while the email is unconfirmed
        // and the clock is still before the cutoff from getCutoffDate.
        return currentUser != null && !currentUser.isConfirmedEmail() && System.currentTimeMillis() < getCutoffDate().getTime();
    }

    public static boolean removeUser(Context context) {
        boolean removed = false;
        try {
            // The user rows are deleted only when deleting the session rows succeeds; the cache is
            // reloaded afterwards.
            if(new SessionEntity().deleteAll(context)) {
                removed = new User2().deleteAll(context);
                loadUser(context, true);
            }
            return removed;
        } catch (Exception e) {
            SentryLogger.captureWarning("Error remove user", e);
            return false;
        }
    }
}
