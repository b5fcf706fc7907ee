/*
 * Unboxes a list of Integer into an int array of the same order and size; a null element throws.
 */
package sk.landaria.android.utils;

import java.util.List;

public class CollectionUtils {
	public static int[] listToIntArray(List<Integer> list) {
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}
}
