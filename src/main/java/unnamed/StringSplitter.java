package unnamed;

import java.util.Vector;

/**
 * Splits a string on a delimiter, keeping empty fields.
 */
public final class StringSplitter {
	/**
	 * A string that starts with a delimiter gets an empty first field. The tail is added only when
	 * indexOf returns -1. The step past each delimiter uses substring(1), which assumes a
	 * one-character delimiter.
	 */
	private static Vector tokenize(String str, final String delimiter) {
		String substring = "";
		int numbreaks = 0;
		int pos1 = 0;

		final Vector tokens = new Vector();

		pos1 = str.indexOf(delimiter);

		while (pos1 >= 0) {
			pos1 = str.indexOf(delimiter);
			if (pos1 > 0) {
				substring = str.substring(0, pos1);
				str = str.substring(pos1, str.length());
			}

			if (!substring.startsWith(delimiter)) {
				tokens.addElement(substring);
			}
			while (str.startsWith(delimiter)) {
				numbreaks += 1;
				// Each delimiter after the first in a run adds one empty field. For "a,,b" the
				// fields are "a", "", "b".
				if (numbreaks >= 2) {
					tokens.addElement("");
				}
				str = str.substring(1, str.length());
				pos1 = str.indexOf(delimiter);
			}

			numbreaks = 0;
		}

		if (pos1 < 0) {
			tokens.addElement(str);
		}

		return tokens;
	}

	public static String[] split(final String sentence, final String delimiter) {
		final Vector stringVector = tokenize(sentence, delimiter);
		final String[] array = new String[stringVector.size()];

		for (int i = 0; i <= stringVector.size() - 1; i++) {
			array[i] = (String) stringVector.elementAt(i);
		}

		return array;
	}
}
