/*
 * Common base for the activities: on creation it initializes API with the activity, sets up the
 * ActionbarHelper that custom titles go through, and puts a back icon in the action bar. The home
 * button hides the soft keyboard and closes the screen. The typeface setters pass views on to
 * ActivityUtils, with null for the group that is not used.
 */
package sk.landaria.android;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import sk.landaria.android.api.API;
import sk.landaria.android.utils.ActivityUtils;

public class BaseActivity extends SherlockFragmentActivity implements ITypefaceSetter {

	ActionbarHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every activity creation, before the helper and any subclass setup.
		API.Initialize(this);
		helper = new ActionbarHelper(this);
		helper.onCreate();

		getSupportActionBar().setIcon(R.drawable.ic_back);
	}

	protected void setCustomTitle(int titleId) { // setup title
		// Goes through helper, so it can only be called after onCreate.
		setCustomTitle(getString(titleId));
	}

	protected void setCustomTitle(String title) { // setter for dynamic title,
													// like filter
		helper.setCustomTitle(title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean callBackValue = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// skry klavesnicu, ak je aktivna
			hideSoftKeyboard();
			finish();
			callBackValue = true;
			break;

		default:
			callBackValue = super.onOptionsItemSelected(item);
			break;
		}
		return callBackValue;

	}

	protected void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only while an input method is taking text.
		if (imm.isAcceptingText()) { // verify if the soft keyboard is open
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	protected void shortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setTypeface(TextView[] regular, TextView[] bold) {
		ActivityUtils.setTypeface(this, regular, bold);
	}

	@Override
	public void setTypefaceRegular(TextView... views) {
		// Passes null for the bold group so that only regular is applied.
		ActivityUtils.setTypeface(this, views, null);
	}

	@Override
	public void setTypefaceBold(TextView... views) {
		ActivityUtils.setTypeface(this, null, views);
	}

}
