/*
 * Persists one SearchData as a Gson JSON string under a single key in the default
 * SharedPreferences, so the form comes back the same on the next visit.
 */
package sk.landaria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

public class SearchDataProvider {
	private static final String KEY = "SearchData";
	private Context context;

	public SearchDataProvider(Context context) {
		super();
		this.context = context;
	}

	public SearchData load() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String json = preferences.getString(KEY, null);
		SearchData data;
		// When nothing has been saved yet, load returns a fresh SearchData with its field
		// defaults.
		if (json == null) {
			data = new SearchData();
		} else {
			Gson gson = new Gson();
			data = gson.fromJson(json, SearchData.class); 
		}
		return data;
	}

	public void save(SearchData searchData) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		Gson gson = new Gson();
		String json = gson.toJson(searchData);
		editor.putString(KEY, json);
		// commit writes synchronously before save returns.
		editor.commit();
	}

	public void clear() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// After removal, the next load gives defaults again.
		editor.remove(KEY);
		editor.commit();
	}
}
