package com.ellaren.testing;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a user sees: texts shown on an activity's window or in its open dialogs. */
public final class Screen {

    private Screen() {
    }

    /** True when a shown TextView of the activity or of an open dialog displays exactly the text. */
    public static boolean shows(Activity activity, String text) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        }
        for (View root : roots) {
            if (find(root, text) != null) return true;
        }
        return false;
    }

    /** Waits until the activity shows the string resource. */
    public static void waitFor(Activity activity, int resId) {
        String text = activity.getString(resId);
        Flow.waitFor(() -> shows(activity, text), 10000);
    }

    /** The shown TextView under the root whose text is exactly the given one, or null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first EditText under the root (a dialog's input field), or null. */
    public static EditText field(View root) {
        if (root instanceof EditText) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = field(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The latest shown dialog's view with the given id (dialog buttons and fields). */
    public static <T extends View> T inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }
}
