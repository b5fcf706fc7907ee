/*
 * Parses a JSON response into public fields: loginstatus and status (0 when absent), the first
 * error string, and the data array as a list of strings. A missing array leaves error or videoList
 * null, and a JSONException is printed and stops parsing.
 */
package sk.landaria.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Videos {
	public Videos(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			loginstatus = jo.optInt("loginstatus");
			status = jo.optInt("status");
			JSONArray jaError = jo.optJSONArray("error");
			if (jaError != null) {
				error = jaError.optString(0);
			}
			JSONArray jaData = jo.optJSONArray("data");
			if (jaData != null) {
				videoList = new ArrayList<String>();
				for (int i = 0; i < jaData.length(); i++) {
					videoList.add(jaData.getString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int loginstatus;
	public int status;
	public String error;
	public ArrayList<String> videoList;
}
