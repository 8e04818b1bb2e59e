/*
 * Holds the stored Whitelabel configuration in a static cache and answers feature-flag questions
 * from it. Each flag getter first calls getWhiteLabel, which queries the store only while the
 * cache is empty, and returns false when no white label is stored. addWhiteLabel saves and then
 * forces a reload, so the cache matches the store.
 */
package com.ellaren.data;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.model.Whitelabel;
import com.ellaren.util.SentryLogger;

import java.sql.SQLException;

public class WhiteLabelService {

    /**
     * Assigned only by loadWhiteLabel; null until a load returns a row.
     */
    private static Whitelabel currentWhiteLabel;

    public static boolean addWhiteLabel(Context context, Whitelabel whiteLabel) {
        boolean done = false;
        try {
            // The reload runs even when save returns false; it is skipped only if save throws.
            done = whiteLabel.save(context);
            loadWhiteLabel(context, true);
        } catch (Exception e) {
            SentryLogger.captureWarning("Error load whitelabel", e);
        }
        return (done);
    }

    public static Whitelabel getWhiteLabel(Context context){
        return loadWhiteLabel(context, false);
    }

    public static Whitelabel loadWhiteLabel(Context context, boolean restore) {
        try {
           EllarenApplication.checkMainThreadAccess();
            if(currentWhiteLabel == null || restore) {
                // Only SQLException is caught below; after one, the previous cached value is
                // returned.
                currentWhiteLabel = new Whitelabel().queryFirst(context);
            }
        } catch (SQLException ex) {
            SentryLogger.captureWarning("Error loading whitelabel", ex);
        }
        return currentWhiteLabel;
    }

    public static int getWhiteLabelId(Context context){
        getWhiteLabel(context);
        // Falls back to 1 when no white label is stored.
        return currentWhiteLabel != null ? currentWhiteLabel.getId() : 1;
    }

    public static boolean isChatEnabled(Context context){
        getWhiteLabel(context);
        return currentWhiteLabel != null && currentWhiteLabel.isChat();
    }

    public static boolean isPanicEnabled(Context context){
        getWhiteLabel(context);
        return currentWhiteLabel != null && currentWhiteLabel.isPanic();
    }

    public static boolean isPersonalPanicEnabled(Context context){
        getWhiteLabel(context);
        return currentWhiteLabel != null && currentWhiteLabel.isPersonalPanic();
    }

    public static boolean isRegisterEnabled(Context context){
        getWhiteLabel(context);
        return currentWhiteLabel != null && currentWhiteLabel.isRegister();
    }

    public static boolean isTermsOfUseEnabled(Context context) {
        getWhiteLabel(context);
        if(currentWhiteLabel != null) {
            return currentWhiteLabel.isTermsOfUse();
        }
        return false;
    }

    public static boolean isPremium(Context context) {
        getWhiteLabel(context);
        return currentWhiteLabel != null && currentWhiteLabel.isPremium();
    }
}
