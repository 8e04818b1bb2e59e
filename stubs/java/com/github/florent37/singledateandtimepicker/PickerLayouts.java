/** Stand-in for the florent37 single-date-and-time picker (no served version): its bottom sheet layouts. */
package com.github.florent37.singledateandtimepicker;

import com.solucoes.clean.R;

/**
 * Layouts of the picker sheet. This stand-in has one look, so both styles use the same layout.
 */
public final class PickerLayouts {

    public static final int pickerLayout = R.layout.date_picker_sheet;
    public static final int wheelPickerLayout = R.layout.date_picker_sheet;

    private PickerLayouts() {
    }
}
