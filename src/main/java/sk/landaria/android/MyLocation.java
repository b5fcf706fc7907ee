/*
 * Reports positions to a LocationResult callback, first from the network provider and then from
 * GPS. For each enabled provider it hands over the last known location, if there is one, and then
 * requests a single fresh update. The callback can therefore run up to four times. The first calls
 * happen inside getLocation, and the fresh fixes arrive later on the main thread.
 */
package sk.landaria.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Hands the last known location of each enabled provider at once, then one fresh update of each
 * as it comes. A provider without permission counts as unavailable.
 */
public class MyLocation {

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	public void getLocation(Context context, final LocationResult result) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// One listener serves both providers; only onLocationChanged does anything.
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				result.gotLocation(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};

		// The network provider's cached location is reported before the GPS one.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				if (lm.isProviderEnabled(provider)) {
					Location last = lm.getLastKnownLocation(provider);
					if (last != null)
						result.gotLocation(last);
					// A fresh fix is requested even when a cached one was just reported. It is
					// delivered on the main looper, whatever thread called getLocation.
					lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
				}
			} catch (SecurityException e) {
			}
		}
	}
}
