/*
 * Reads data.credit from a JSON reply; a missing credit value or a failed parse leaves the field
 * at 0.0.
 */
package sk.landaria.android.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Credit {
	public double credit;

	public Credit(String json) {
		try {
			JSONObject jObject = new JSONObject(json);
			JSONObject jData = jObject.getJSONObject("data");
			credit = jData.optDouble("credit", 0.0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
