package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Form-URL-encodes text: letters, digits and ".-*_" stay, a space becomes '+', and every other
 * byte of the text in the given encoding becomes %XX.
 */
public final class UrlEncoder {
	private static final String HEX = "0123456789ABCDEF";

	public static String encode(String text, String encoding) {
		byte[] bytes;
		try {
			bytes = text.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			// An unsupported encoding falls back to the platform default.
			bytes = text.getBytes();
		}
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking gives 0..255, so both HEX indexes stay in range. In UTF-8, "é" is C3 A9,
			// giving "%C3%A9".
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| ".-*_".indexOf(b) >= 0) {
				encoded.append((char) b);
			} else if (b == ' ') {
				encoded.append('+');
			} else {
				encoded.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xF));
			}
		}
		return encoded.toString();
	}
}
