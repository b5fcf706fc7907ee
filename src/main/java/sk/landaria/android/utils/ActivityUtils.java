/*
 * Applies the bold and regular typefaces held by TRApplication to the given text views, skipping a
 * null array. The activity's application must be a TRApplication for the cast to work.
 */
package sk.landaria.android.utils;

import android.app.Activity;
import android.widget.TextView;

import sk.landaria.android.TRApplication;

public class ActivityUtils {
	public static void setTypeface(Activity activity, TextView[] regularViews, TextView[] boldViews) {
		TRApplication app = (TRApplication) activity.getApplication();
		if (boldViews != null) {
			for (TextView tv : boldViews) {
				tv.setTypeface(app.getBold());
			}
		}
		if (regularViews != null) {
			for (TextView tv : regularViews) {
				tv.setTypeface(app.getRegular());
			}
		}
	}
}
