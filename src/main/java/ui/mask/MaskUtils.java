/*
 * Static helpers for text masks, where each '#' in a mask is a slot for one input character and
 * every other mask character is a literal.
 */
package ui.mask;

import java.util.Iterator;
import java.util.Set;

public abstract class MaskUtils {

	// Aplica 'mask' al String 'value'
	public static String applyMask(String mask, String value) {
		String maskReturn = "";
		char[] arrMask = mask.toCharArray();
		int index = 0;

		for (char ch : arrMask) {
			if (ch == '#') {
				try {
					maskReturn = maskReturn + value.charAt(index);
				} catch (Exception e) {
					return maskReturn;
				}
				++index;
			} else {
				maskReturn = maskReturn + ch;
			}
		}
		return maskReturn;
	}

	// Elimina caracteres
	public static String removeChars(String str, Set<String> chars) {
		String replace;
		Iterator<String> iterator = chars.iterator();
		while (iterator.hasNext()) {
			// Each entry becomes a regex character class, so a single character is removed
			// wherever it occurs.
			replace = "[" + iterator.next() + "]";
			str = str.replaceAll(replace, "");
		}
		return str;
	}
}
