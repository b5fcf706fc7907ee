/*
 * Builds a new Bundle holding a single string under the given key.
 */
package sk.landaria.android.utils;

import android.os.Bundle;

public class BundleUtils {
	public static Bundle makeStringBundle(String stringKey, String stringValue){
		Bundle bundle = new Bundle();
		bundle.putString(stringKey,stringValue);
		return bundle;
	}
}
