// Stand-in for the payment SDK's string helper.
package net.elririx.android.util.text;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
