/*
 * Stand-in for Google Maps Android API v2's CameraUpdate, written for this project (no registry
 * serves Google Play services here): a new camera target and/or zoom, made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	/** Null keeps the target. */
	final LatLng target;
	/** NaN keeps the zoom. */
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
