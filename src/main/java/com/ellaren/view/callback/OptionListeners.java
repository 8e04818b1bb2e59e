package com.ellaren.view.callback;

import com.ellaren.model.DeletionReason;

/**
 * Callbacks of the camera deletion screens.
 */
public final class OptionListeners {

    private OptionListeners() {
    }

    /**
     * What the user chose on a deletion page: a reason id, or the typed description.
     */
    public interface OptionListener {

        void onReasonSelected(int reasonId);

        void onDescriptionChanged(String description);
    }

    /**
     * A reason row was tapped.
     */
    public interface AdapterListener {

        void onReasonClicked(DeletionReason reason);
    }
}
