package com.ai.ipu.basic.string;

/**
 * JavaScript's escape(), so that pages read the result back with unescape().
 */
public class EscapeUnescape {

	private static final String KEEP = "@*_+-./";

	/**
	 * Letters, digits and @*_+-./ stay; other characters below 256 become %XX, the rest %uXXXX
	 * (upper-case hex), e.g. "a b中" gives "a%20b%u4E2D".
	 */
	public static String escape(String src) {
		StringBuilder sb = new StringBuilder(src.length() * 3);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || KEEP.indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append('%').append(hex(c, 2));
			} else {
				sb.append("%u").append(hex(c, 4));
			}
		}
		return sb.toString();
	}

	private static String hex(char c, int width) {
		String h = Integer.toHexString(c).toUpperCase();
		while (h.length() < width) {
			h = "0" + h;
		}
		return h;
	}
}
