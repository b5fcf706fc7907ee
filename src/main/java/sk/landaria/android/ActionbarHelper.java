/*
 * Wraps one SherlockFragmentActivity and styles its support action bar. onCreate sets the window
 * pixel format, the background drawable and the home-button behaviour. setCustomTitle replaces the
 * standard title with a centered white bold TextView. It reads the bold typeface from the
 * application, so the activity's application must be a TRApplication.
 */
package sk.landaria.android;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ActionbarHelper {
	private SherlockFragmentActivity activity;

	public ActionbarHelper(SherlockFragmentActivity activity) {
		this.activity = activity;
	}

	public void onCreate() {
		activity.getWindow().setFormat(PixelFormat.RGBA_8888);
		Drawable drawable = activity.getResources().getDrawable(
				R.drawable.actionbar_new_background);
		activity.getSupportActionBar().setBackgroundDrawable(drawable);
		// The home icon stays clickable but shows no up arrow.
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		activity.getSupportActionBar().setHomeButtonEnabled(true);
	}

	public void setCustomTitle(String title) {
		// Display options are replaced, not added to, so only the custom view and the home icon
		// show and the default title is hidden.
		activity.getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM | //
						ActionBar.DISPLAY_SHOW_HOME //
		);
		TextView tv = new TextView(activity);
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		// Throws ClassCastException if the application is not a TRApplication.
		tv.setTypeface(((TRApplication) activity.getApplication()).getBold());
		tv.setTextSize(19);
		tv.setTextColor(Color.WHITE);
		// Shadow radius 1, offset 0 horizontally and 1 pixel down, opaque grey.
		tv.setShadowLayer(1, 0, 1, 0xff666666);
		tv.setText(title);
		ActionBar.LayoutParams p = new ActionBar.LayoutParams(
				Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		activity.getSupportActionBar().setCustomView(tv, p);

	}

}
