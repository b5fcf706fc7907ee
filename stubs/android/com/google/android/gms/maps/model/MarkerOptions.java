/*
 * Stand-in for Google Maps Android API v2's MarkerOptions, written for this project (no registry
 * serves Google Play services here): what GoogleMap.addMarker makes a Marker of.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title, snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
