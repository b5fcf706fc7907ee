/*
 * Parses one page of search-response JSON into Result objects, keeping the query, page and page
 * size passed in, and hands the response's "fav" array to the favorites manager.
 */
package sk.landaria.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.landaria.android.TRApplication;

public class SearchResults {

	private SearchResults(String query, int p, int countOnPage) {
		this.query = query;
		page = p;
		this.countOnPage = countOnPage;
		results = new ArrayList<Result>();
	}

	public ArrayList<Result> results;
	public int page;
	public String query;
	public int count;
	public int loginstatus;
	public int status;
	public int countOnPage;

	public static SearchResults createFromJson(final String json, String query,
			int page, int countOnPage) {
		SearchResults res = new SearchResults(query, page, countOnPage);
		try {
			JSONObject jo = new JSONObject(json);
			res.loginstatus = jo.getInt("loginstatus");
			res.status = jo.optInt("status");
			res.count = jo.optInt("count");
			JSONArray data = jo.optJSONArray("data");
			// With no data array the result is returned at once with count 0, and favorites are
			// not processed.
			if (data == null) {
				res.count = 0;
				return res;
			}
			

			// A missing or zero count falls back to the number of items on this page; 20 items
			// give a count of 20.
			if(res.count == 0) {
				res.count = data.length();
			}
			
			for (int a = 0; a < data.length(); a++) {
				 JSONObject iobj = data.getJSONObject(a);
				 Result result = new Result(iobj);
				 res.results.add(result);
			}
			
			JSONArray fav = jo.optJSONArray("fav");
			TRApplication.getInstance().getFavoritesManager().processJSON(fav);
		} catch (JSONException ex) {
			ex.printStackTrace();
			// A missing loginstatus, a non-object item or unparsable text yields null. A Result
			// that fails its own parsing is still added, with valid false.
			return null;
		}
		return res;
	}

}
