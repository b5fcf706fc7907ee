/*
 * Reads one map result from a JSON object, using the key names kept in Result. Missing keys fall
 * back to 0 or an empty string. getPrice formats the price with the currency looked up in
 * API.currency.
 */
package sk.landaria.android.api;

import org.json.JSONObject;

/**
 * One map marker's ad: its position, title and price.
 */
public class MapResult {
	public int id;
	public double latitude;
	public double longitude;
	public String title;
	public double cena;
	public int mena_id;

	public MapResult(JSONObject jo) {
		id = jo.optInt(Result.NEHNUT_ID);
		latitude = jo.optDouble(Result.NEHNUT_LATITUDE, 0);
		longitude = jo.optDouble(Result.NEHNUT_LONGITUDE, 0);
		title = jo.optString(Result.NEHNUT_TITULOK);
		cena = jo.optDouble(Result.NEHNUT_CENA, 0);
		mena_id = jo.optInt(Result.NEHNUT_MENA);
	}

	public String getPrice() {
		// A zero price, or one above 99999999, is shown as "dohodou" instead of a number.
		if (cena == 0 || cena > 99999999)
			return "dohodou";
		String mena = API.currency.get(mena_id);
		// An unknown mena_id falls back to the euro sign.
		return Result.formatPrice(cena, mena == null ? "€" : mena);
	}
}
