/*
 * Stand-in for Google Maps API v1's OverlayItem, written for this project (no registry serves that
 * add-on): an item of an ItemizedOverlay, a point with a title and a snippet.
 */
package com.google.android.maps;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle, mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
