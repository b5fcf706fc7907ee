/*
 * Joins int values into one string with the separator only between them; an empty array gives an
 * empty string.
 */
package sk.landaria.android.utils;

public class StringUtils {
	/**
	 * Example: "," and [3, 7] give "3,7".
	 */
	public static String join(String separator, int[] array) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(array[i]);
		}
		return sb.toString();
	}
}
