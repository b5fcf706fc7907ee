/*
 * Posts one action string to the API in the background while a modal progress dialog is shown. It
 * then shows a generic send error, or runs the optional success callback when a response arrived.
 */
package sk.landaria.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import sk.landaria.android.api.API;
import sk.landaria.android.utils.Functional;
import sk.landaria.android.utils.Utils;

class DoActionTask extends AsyncTask<String, Integer, Integer> {

	protected ProgressDialog dialog;
	private String action;
	private String title;
	private Context context;
	private Functional.Action onSuccess;
	/**
	 * Raw response from API.postAction, null on failure; it is public so the creator can read it
	 * after the task ends.
	 */
	public String result; // result string

	/**
	 * Uses the sending_wait string as the dialog message.
	 */
	public DoActionTask(Context context, String action, Functional.Action onSuccess) {
		this.context = context;
		this.action = action;
		this.onSuccess = onSuccess;
		this.title = context.getString(R.string.sending_wait);
	}

	public DoActionTask(Context context, String action, String loadingMsg, Functional.Action onSuccess) {
		this.context = context;
		this.action = action;
		this.onSuccess = onSuccess;
		this.title = loadingMsg;
	}

	@Override
	protected void onPreExecute() {
		dialog = ProgressDialog.show(context, context
				.getString(R.string.app_name), this.title);
	}

	@Override
	protected Integer doInBackground(String... params) {
		result = API.postAction(action);
		return result == null ? 0 : -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// This parameter is the Integer status and hides the String field. The callback runs
		// before the dialog is dismissed.
		if (result != -1) {
			Utils.showErrorMsg(context,
					context.getString(R.string.error_send_generic));
		} else if (this.onSuccess != null) {
			this.onSuccess.execute();
		}
		dialog.dismiss();
	}
}
