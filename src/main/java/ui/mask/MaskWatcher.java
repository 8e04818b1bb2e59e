/*
 * Reformats an EditText against a '#' mask as the user types. Each change strips the mask's
 * literal characters. If the cleaned text is longer than the last recorded one, the mask is
 * reapplied; otherwise the text is set back as typed, and the cursor then moves to the end. The
 * setText call re-enters onTextChanged, where isRunning makes that nested call only record the
 * cleaned text as the baseline for the next comparison.
 */
package ui.mask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

public class MaskWatcher implements TextWatcher{
	
	private boolean isRunning;
	private String mask;
	private Set<String> maskChars = new HashSet<String>();
	private EditText editText;
	private String textoAnterior = "";

	public MaskWatcher(String newMask, EditText editText) {
		this.isRunning = false;
		this.mask = newMask;
		this.editText = editText;
		buildMaskChars();
	}
	
	private void buildMaskChars() {
		// Every non-'#' mask character is collected, so removeChars also strips those characters
		// when the user types them.
		for (int c=0;c<mask.length();c++) {
			char ch = mask.charAt(c);
			if (ch!='#') {
				maskChars.add(String.valueOf(ch));
			}
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		String numeroLimpio=MaskUtils.removeChars(charSequence.toString(), maskChars);
		// setText below re-enters this method; that call only records the cleaned text
		if (this.isRunning) {			
			textoAnterior = numeroLimpio;
			this.isRunning = false;
			return;
		}
		this.isRunning = true;
		
		int textoAnteriorLength = textoAnterior.length();
		int numeroLimpioLength = numeroLimpio.length();
		
		if (numeroLimpioLength>textoAnteriorLength) {
			charSequence = MaskUtils.applyMask(mask, numeroLimpio);
		}
		else {
			charSequence = charSequence.toString();
		}
		this.editText.setText(charSequence);
		this.editText.setSelection(charSequence.length());						
	}

}
