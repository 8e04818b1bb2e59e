package com.ellaren.util;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/** Password field setup. */
public class PasswordFieldHelper {

    /** Shows the field's text as dots. */
    public static void applyPasswordMask(EditText editText) {
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
