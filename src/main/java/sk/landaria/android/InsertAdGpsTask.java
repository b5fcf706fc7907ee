/*
 * Fetches location suggestions for a coordinate pair through API.getGpsSuggestions, sending the
 * fragment's login username, while a progress dialog is shown. A null reply shows a generic load
 * error. Otherwise the JSON goes to GpsSuggestionsActivity, started for a result from the
 * fragment.
 */
package sk.landaria.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import sk.landaria.android.api.API;
import sk.landaria.android.utils.Utils;

class InsertAdGpsTask extends AsyncTask<String, Integer, String> {

	protected ProgressDialog dialog;
	public double lat, lon;
	private Context context;
	private final InsertAdDataFragment insertAdDataFragment;

	/**
	 * Longitude comes before latitude here, unlike the order of the fields.
	 */
	public InsertAdGpsTask(InsertAdDataFragment insertAdDataFragment, Context context, double lon, double lat) {
		this.insertAdDataFragment = insertAdDataFragment;
		this.context = context;
		this.lon = lon;
		this.lat = lat;
	}

	@Override
	protected void onPreExecute() {
		dialog = ProgressDialog.show(context, context.getString(R.string.app_name), context
				.getString(R.string.loading_wait));
	}

	@Override
	protected String doInBackground(String... params) {
		// Runs off the UI thread and reads the fragment's loginManager, which must already be set.
		String json = API.getGpsSuggestions(lon, lat, insertAdDataFragment.loginManager.username);
		if (json == null) {
			Log.e(API.TAG, "API.getGpsSuggestions returned NULL");
			return null;
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		// The dialog is dismissed before either outcome is handled, so it never stays open over
		// the error or the next screen.
		dialog.dismiss();
		if (result == null) {
			Utils.showErrorMsg(context, context.getString(R.string.error_load_generic));
		} else {
			Intent i = new Intent(insertAdDataFragment.getActivity(), GpsSuggestionsActivity.class);
			i.putExtra(GpsSuggestionsActivity.JSON, result);
			// The fragment receives the picked suggestion under its request code.
			insertAdDataFragment.startActivityForResult(i, InsertAdDataFragment.ACTIVITY_GPS_SUGGESTIONS);
		}
	}
}
