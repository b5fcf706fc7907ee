/*
 * Static factories that build a Tuple2 or Tuple3 and fill its public item fields from the
 * arguments in order.
 */
package sk.landaria.android.utils;

public class Tuple {
	public static <T, U> Tuple2<T, U> Create(T t, U u) {
		Tuple2<T, U> tuple = new Tuple2<T, U>();
		tuple.item1 = t;
		tuple.item2 = u;
		return tuple;
	}

	public static <T, U, V> Tuple3<T, U, V> Create(T t, U u, V v) {
		Tuple3<T, U, V> tuple = new Tuple3<T, U, V>();
		tuple.item1 = t;
		tuple.item2 = u;
		tuple.item3 = v;
		return tuple;
	}
}
