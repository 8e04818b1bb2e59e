/*
 * Checks the QR text accepted for each camera brand. check() attaches a QrCodeControl to a
 * WizardStub, starts a validation and cancels it at once, then reads the control's state. On
 * acceptance the state is WAITING, the wizard shows waiting, the result callback has not run, and
 * the camera uid holds the normalized text. On rejection the state is DENIED, the uid stays null,
 * the callback got false and the easycam_uid_invalid toast shows. For Zowee the uid is 20 letters
 * or digits with at least one digit; for IC3 the line break becomes an underscore.
 */
package com.ellaren.setup.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ellaren.api.DeviceBrand;
import com.ellaren.chat.listener.ValidationStep;
import com.solucoes.clean.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrCodeControlTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /** Checks the text as the scan page does; the server check it may start is dropped. */
    private WizardStub check(DeviceBrand brand, String text, boolean accepted) {
        WizardStub wizard = new WizardStub(brand, null);
        QrCodeControl control = new QrCodeControl();
        control.attach(activity, wizard);
        // Clears earlier toasts so the latest toast belongs to this check.
        ShadowToast.reset();
        final Boolean[] validated = new Boolean[1];
        // startValidation must return false for both accepted and rejected text.
        assertFalse(control.startValidation(text, new View(activity), valid -> validated[0] = valid));
        control.cancelValidation();
        if (accepted) {
            assertEquals(ValidationStep.WAITING, control.state);
            assertTrue(wizard.waiting);
            assertNull(validated[0]);
        } else {
            assertEquals(ValidationStep.DENIED, control.state);
            assertNull(wizard.camera.getUid());
            assertEquals(Boolean.FALSE, validated[0]);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.easycam_uid_invalid),
                    ShadowToast.getTextOfLatestToast());
        }
        return wizard;
    }

    @Test
    public void zoweeUidIsTwentyLettersOrDigitsWithADigit() {
        // Lower-case input is stored upper-cased; the second line shows all digits are accepted.
        assertEquals("AB12CD34EF56GH78IJ90", check(DeviceBrand.ZOWEE, "ab12cd34ef56gh78ij90", true).camera.getUid());
        assertEquals("12345678901234567890", check(DeviceBrand.ZOWEE, "12345678901234567890", true).camera.getUid());
        // The rejected cases are: no digit, 19 characters, 21 characters, a hyphen, and an IC3
        // code with a line break.
        check(DeviceBrand.ZOWEE, "ABCDEFGHIJKLMNOPQRST", false);
        check(DeviceBrand.ZOWEE, "AB12CD34EF56GH78IJ9", false);
        check(DeviceBrand.ZOWEE, "AB12CD34EF56GH78IJ901", false);
        check(DeviceBrand.ZOWEE, "AB12CD34EF56GH78IJ-0", false);
        check(DeviceBrand.ZOWEE, "IC3SER0001\r\nK7P2", false);
    }

    @Test
    public void ic3CodeIsItsQrTextStoredOnOneLine() {
        assertEquals("IC3SER0001_K7P2", check(DeviceBrand.INTELBRAS_IC3, "IC3SER0001\r\nK7P2", true).camera.getUid());
        check(DeviceBrand.INTELBRAS_IC3, "AB12CD34EF56GH78IJ90", false);
    }
}
