/*
 * Reads a seller profile from the first element of the response's "data" array and offers helpers
 * for the logo address, an address line and a phone number. valid becomes true only when every key
 * read with get* is present.
 */
package sk.landaria.android.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Seller {

	public int user_id;
	public String user_agency;
	public String user_address;
	public String user_city;
	public String user_post;
	public String user_name;
	public String user_tel;
	public String user_tel2;
	public String user_tel3;
	public String user_fax;
	public String user_web;
	public String user_email;
	public long user_regdate;
	public int user_kind;
	public String user_logo;
	public String user_username;
	public int user_estates;
	public boolean valid = false;

	public Seller(JSONObject obj) {

		try {
			// Throws, leaving valid false, when data is absent or empty; any further elements are
			// ignored.
			JSONObject jo = obj.getJSONArray("data").getJSONObject(0);

			user_id = jo.getInt("user_id");
			user_agency = jo.optString("user_agency");
			user_address = jo.getString("user_address");
			user_city = jo.getString("user_city");
			user_post = jo.getString("user_post");
			user_name = jo.getString("user_name");
			user_tel = jo.optString("user_tel");
			user_tel2 = jo.optString("user_tel2");
			user_tel3 = jo.optString("user_tel3");
			user_web = jo.optString("user_web");
			user_email = jo.optString("user_email");
			user_logo = jo.optString("user_logo");
			user_username = jo.optString("user_username");
			user_estates = jo.optInt("user_estates");

			valid = true;
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	public boolean hasLogo() {
		// user_logo comes from optString, so an absent key gives "" and counts as having no logo.
		return user_logo != null && user_logo.length() > 0;
	}

	public String getLogoUrl() {
		return "http://www.listings.example/data/logo/" + user_logo;
	}

	public String getAddressLine() {
		return String.format("%s, %s", user_address, user_city);
	}

	/**
	 * Falls back from user_tel to user_tel2 and then to user_tel3, skipping empty values: "", "A",
	 * "B" gives "A". When all three are empty, the result is user_tel3 as it stands.
	 */
	public String firstValidPhoneNumber() {
		String number = user_tel;
		if (number == null || number.length() == 0)
			number = user_tel2;
		if (number == null || number.length() == 0)
			number = user_tel3;
		return number;
	}

}
