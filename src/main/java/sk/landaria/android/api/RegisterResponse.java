/*
 * Reads the "errors" array from a registration answer into a list of messages. An answer without
 * that array has no errors, which means success. Null or invalid JSON gives one error message
 * instead.
 */
package sk.landaria.android.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to a registration. A missing or unreadable answer counts as a connection error.
 */
public class RegisterResponse {
	public List<String> errors = new ArrayList<String>();

	public RegisterResponse(String json) {
		try {
			JSONArray jErrors = new JSONObject(json).optJSONArray("errors");
			if (jErrors != null) {
				for (int i = 0; i < jErrors.length(); i++) {
					// The messages are kept in the server's order, e.g. ["a","b"] gives two
					// entries.
					errors.add(jErrors.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			errors.add("Chyba pripojenia na server");
		}
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}
}
