/*
 * Parses the reply to an ad submission. The status codes default to 0 when absent, and only the
 * first entry of the error array is kept. Any parse failure is logged and leaves those defaults,
 * so a bad reply reads as status 0 with a null error and isCharged false.
 */
package sk.landaria.android.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsertAdResponse {
	public int loginstatus;
	public int status;
	public int chargestatus;
	public int data;

	public String error;
	
	public InsertAdResponse(String json) {
		try {
			JSONObject jObject = new JSONObject(json);

			loginstatus = jObject.optInt("loginstatus");
			status = jObject.optInt("status");
			chargestatus = jObject.optInt("chargestatus");
			data = jObject.optInt("data");

			JSONArray errors = jObject.optJSONArray("error");
			if (errors != null) {
				error = errors.optString(0);
			}
						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ak je inzerat spoplatneny a nie je zaplateny kreditom
	 */
	public boolean isCharged(){
		return chargestatus == 1;
	}
}
