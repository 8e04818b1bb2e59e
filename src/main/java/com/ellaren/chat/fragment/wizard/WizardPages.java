/*
 * Picks the reset help for the wizard pages. The INTELBRAS_IC3 brand gets its own text and image,
 * and any other brand, null included, gets the default pair.
 */
package com.ellaren.chat.fragment.wizard;

import com.ellaren.api.DeviceBrand;
import com.ellaren.chat.listener.ValidateResultCallback;
import com.solucoes.clean.R;

/**
 * What the wizard pages share: the brand's reset help.
 */
final class WizardPages {

    private WizardPages() {
    }

    static int resetText(ValidateResultCallback.ValidateControlView wizard) {
        return wizard.getModel() == DeviceBrand.INTELBRAS_IC3 ? R.string.intelbras_text_reset : R.string.easycam_text_reset;
    }

    static int resetImage(ValidateResultCallback.ValidateControlView wizard) {
        return wizard.getModel() == DeviceBrand.INTELBRAS_IC3 ? R.drawable.vector_reset_intelbras : R.drawable.vector_reset;
    }
}
