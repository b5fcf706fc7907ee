/*
 * Stand-in for Google Maps API v1's OverlayItem, written for this project (no registry serves that
 * add-on): an item of an ItemizedOverlay, a point; its title and snippet are not kept.
 */
package com.google.android.maps;

public class OverlayItem {
	protected final GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
