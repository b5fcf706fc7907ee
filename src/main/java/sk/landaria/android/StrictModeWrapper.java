/*
 * Turns off every StrictMode thread-policy check on the calling thread.
 */
package sk.landaria.android;

import android.os.StrictMode;

public class StrictModeWrapper {
	public static void setPermitAll() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
