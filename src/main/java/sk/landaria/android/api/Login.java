/*
 * Parses a login reply into its status codes, the user id from data, and the first error message.
 * isValid reports whether loginstatus is 1. Malformed JSON leaves the defaults, so isValid then
 * returns false and error stays null.
 */
package sk.landaria.android.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login {
	public int loginstatus = 0;
	public int status = 0;

	public int user_id;
	public String error = null;

	public Login(String json) {
		try {
			JSONObject jObject = new JSONObject(json);

			loginstatus = jObject.optInt("loginstatus");
			status = jObject.optInt("status");
			JSONObject jData = jObject.optJSONObject("data");
			if (jData != null) {
				user_id = jData.optInt("id");
			}

			JSONArray errors = jObject.optJSONArray("error");
			if (errors != null) {
				error = errors.optString(0);
			}
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isValid() {
		return loginstatus == 1;
	}
}
