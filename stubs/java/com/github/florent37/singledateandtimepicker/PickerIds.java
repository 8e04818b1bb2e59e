/** Stand-in for the florent37 single-date-and-time picker (no served version): the view ids of its bottom sheet. */
package com.github.florent37.singledateandtimepicker;

import com.solucoes.clean.R;

/**
 * Ids in the picker sheet layouts (PickerLayouts): the picker, its confirm button, the sheet's
 * content, the title and the header behind the title.
 */
public final class PickerIds {

    public static final int picker = R.id.date_picker;
    public static final int confirmButton = R.id.date_picker_confirm;
    public static final int titleLayout = R.id.date_picker_content;
    public static final int title = R.id.date_picker_title;
    public static final int line = R.id.date_picker_header;

    private PickerIds() {
    }
}
