/*
 * Fetches the result count off the UI thread for the consumer's current search data and hands the
 * number back to the consumer on the UI thread.
 */
package sk.landaria.android;

import android.os.AsyncTask;

import sk.landaria.android.api.API;

class SearchCountTask extends AsyncTask<Integer, Integer, Integer> {
	private ISearchCountUser consumer;

	public SearchCountTask(ISearchCountUser consumer) {
		super();
		this.consumer = consumer;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		String paramsString = API.getStringFromHashmap(consumer.getSearchData().getSearchParameters());
		String json = API.getResultsCount(paramsString, consumer.getLoginUser());
		// A null response is reported as 0 results.
		if (json == null) return 0;
		return API.getIntFromJson(json, "count");
	}

	@Override
	protected void onPostExecute(Integer result) {
		consumer.publishSearchResult(result);
	}
}
