/*
 * Wraps the count field of a JSON object, which is 0 when absent or non-numeric.
 */
package sk.landaria.android.api;

import org.json.JSONObject;

public class Count {
	public int count;

	public Count(JSONObject o) {
		count = o.optInt("count");
	}
}
