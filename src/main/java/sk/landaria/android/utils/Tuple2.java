/*
 * Mutable pair with public fields; equality is Object identity.
 */
package sk.landaria.android.utils;

public class Tuple2<T, U> {
	public T item1;
	public U item2;
}
