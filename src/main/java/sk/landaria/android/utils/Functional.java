/*
 * Declares small generic callback interfaces and select. select applies a selector to each element
 * in order and returns the results in a new ArrayList.
 */
package sk.landaria.android.utils;

import java.util.ArrayList;
import java.util.List;

public class Functional {
	public interface F<A, B> {
		B f(A x);
	}

	public interface Action1<T> {
		public void f(T p);
	}

	public interface Func2<T, TRes> {
		public TRes f(T p);
	}

	public interface Action {
		public void execute();
	}

	public static <T, U> List<U> select(List<T> src, F<T, U> selector) {
		List<U> dst = new ArrayList<U>();
		for (T elm : src) {
			dst.add(selector.f(elm));
		}
		return dst;
	}
}
