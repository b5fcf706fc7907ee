/*
 * Stand-in for Google Maps Android API v2's Marker, written for this project (no registry serves
 * Google Play services here): a marker GoogleMap keeps, with its position, title and snippet.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng position;
	private final String title, snippet;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
