/*
 * Holds a set of favorite ids in memory, filled one by one or from a JSON array.
 */
package sk.landaria.android;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class FavoritesManager {

	private Set<Integer> favoriteIds = new HashSet<Integer>();

	public void add(int id) {
		favoriteIds.add(id);
	}

	public boolean contains(int id) {
		return favoriteIds.contains(id);
	}

	public void remove(int id) {
		favoriteIds.remove(id);
	}

	/**
	 * A null array is ignored and duplicate ids collapse. A non-integer element stops the loop
	 * there, but ids added before it are kept.
	 */
	public void processJSON(JSONArray fav) {
		if (fav == null) {
			return;
		}
		try {
			for (int i = 0; i < fav.length(); i++) {
				int id = fav.getInt(i);
				add(id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
