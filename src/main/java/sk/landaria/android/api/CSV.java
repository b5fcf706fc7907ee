/*
 * Reads a raw resource of semicolon-separated lines into an insertion-ordered map. The key comes
 * from the first field through the given selector, and the second field is the value; intSelector
 * parses decimal keys. Any failure, such as a non-numeric key or a line without a semicolon, makes
 * the whole load return null instead of a partial map.
 */
package sk.landaria.android.api;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

import sk.landaria.android.utils.Utils;

public class CSV {
	public static Utils.F<String, Integer> intSelector = new Utils.F<String, Integer>() {
		@Override
		public Integer f(String value) {
			return Integer.parseInt(value);
		}
	};

	public static <T> LinkedHashMap<T, String> loadMapFromCsv(Context context, int resId, Utils.F<String, T> keySelector) {
		BufferedReader reader = null;
		try {
			InputStream is = context.getResources().openRawResource(resId);
			
			reader = new BufferedReader(new InputStreamReader(is));

			LinkedHashMap<T, String> map = new LinkedHashMap<T, String>();
			
			String line;
			while ((line = reader.readLine()) != null) {
				String[] idAndName = line.split(";");
				
				T id = keySelector.f(idAndName[0]);
				String val = idAndName[1];
				
				map.put(id, val);
			}
			
			return map;
			
		} catch (Exception e) {
			return null;
		} finally {
			try {
				// If openRawResource throws, reader is still null; the exception from close is
				// swallowed here, so null is still returned.
				reader.close();
			} catch (Exception e) {
			}
		}

	}
}
