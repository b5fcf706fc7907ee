/*
 * Applies regular and bold typefaces to text views, either both sets at once or one set.
 */
package sk.landaria.android;

import android.widget.TextView;

public interface ITypefaceSetter {

	public void setTypeface(TextView[] regularViews, TextView[] boldViews);
	public void setTypefaceRegular(TextView... regularViews);
	public void setTypefaceBold(TextView... boldViews);

}
