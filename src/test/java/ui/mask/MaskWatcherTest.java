/*
 * Checks MaskUtils.applyMask and removeChars directly, then MaskWatcher on an EditText with the
 * mask "##.###-###" while text is set.
 */
package ui.mask;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The input masks the sign-up form puts on phone, CPF and CEP. */
@RunWith(RobolectricTestRunner.class)
public class MaskWatcherTest {

    @Test
    public void applyMaskStopsWhereTheValueEndsAndRemoveCharsStripsLiterals() {
        assertEquals("(11) 9 8765-4321", MaskUtils.applyMask("(##) # ####-####", "11987654321"));
        // Six digits fill the mask up to the literal after the last digit, "123.456.", and stop
        // there.
        assertEquals("123.456.", MaskUtils.applyMask("###.###.###-##", "123456"));
        assertEquals("12345678", MaskUtils.removeChars("12.345-678", new java.util.HashSet<>(java.util.Arrays.asList(".", "-"))));
        assertEquals("abc", MaskUtils.removeChars("abc", Collections.<String>emptySet()));
    }

    @Test
    public void typingIsMaskedAndDeletingKeepsTheText() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.addTextChangedListener(new MaskWatcher("##.###-###", edit));
        edit.setText("12345");
        // Five digits give "12.345-". The literal that follows the last digit is kept.
        assertEquals("12.345-", edit.getText().toString());
        edit.setText("12345678");
        assertEquals("12.345-678", edit.getText().toString());
        // The cursor ends at 10, the length of "12.345-678".
        assertEquals(10, edit.getSelectionStart());
        // Setting shorter, already-masked text, as a deletion does, leaves it unchanged.
        edit.setText("12.345-67");
        assertEquals("12.345-67", edit.getText().toString());
    }
}
