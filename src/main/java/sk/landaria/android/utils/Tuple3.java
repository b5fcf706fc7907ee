/*
 * Mutable triple with public fields; equality is Object identity.
 */
package sk.landaria.android.utils;

public class Tuple3<T, U, V> {
	public T item1;
	public U item2;
	public V item3;
}
