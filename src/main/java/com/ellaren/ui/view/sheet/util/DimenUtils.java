/*
 * Converts dp to whole pixels with the density of the given Resources, rounding to the nearest
 * pixel: 10 dp at density 1.5 gives 15 px.
 */
package com.ellaren.ui.view.sheet.util;

import android.content.res.Resources;
import android.util.TypedValue;

/** Unit conversion for the sheet views. */
public class DimenUtils {

    public static int dpToPx(Resources resources, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
