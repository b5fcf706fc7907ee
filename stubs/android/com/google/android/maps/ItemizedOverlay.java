/*
 * Stand-in for Google Maps API v1's ItemizedOverlay, written for this project (no registry serves
 * that add-on; no map or marker is drawn). populate() takes the subclass's items through size()
 * and createItem(i); onTap(GeoPoint) hands a tap at a point to onTap(i) of the item there.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> {
	private final ArrayList<Item> populated = new ArrayList<Item>();

	/** The default marker would draw the items; nothing is drawn here. */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/** Sets the bounds so that the drawable's bottom centre is at 0,0. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		populated.clear();
		for (int i = 0; i < size(); i++)
			populated.add(createItem(i));
	}

	/** Called for a tapped item; true when the tap is handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * A tap at point p: without a map's projection, the item at p is the last populated one whose
	 * point is p. False when no item is there.
	 */
	public boolean onTap(GeoPoint p) {
		// The v1 onTap also takes a MapView; this one takes only the point.
		for (int i = populated.size() - 1; i >= 0; i--) {
			GeoPoint q = populated.get(i).getPoint();
			if (q.getLatitudeE6() == p.getLatitudeE6() && q.getLongitudeE6() == p.getLongitudeE6())
				return onTap(i);
		}
		return false;
	}
}
