/*
 * Builds the list of MapResult objects from the "data" array of a JSON answer.
 */
package sk.landaria.android.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The map's list of results. A missing or broken answer gives an empty list.
 */
public class MapResultResponse {
	public List<MapResult> results = new ArrayList<MapResult>();

	public MapResultResponse(String json) {
		try {
			JSONArray data = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				results.add(new MapResult(data.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure partway through also drops the items read before it, so callers never get
			// a partial list.
			results.clear();
		}
	}
}
