// Stand-in for the mall SDK's string helpers.
package net.norneria.android.common.text;

public class StringUtil {
	public static String getJavascriptPrefix() {
		return "javascript:";
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** The trimmed text, or null when nothing is left. */
	public static String clean(String s) {
		return isEmpty(s) ? null : s.trim();
	}
}
