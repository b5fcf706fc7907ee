/*
 * Map overlay of pins that keeps a caller-given id beside each item and tracks the bounding box of
 * all pin coordinates. addOverlay appends to both lists together and widens the box, so index i in
 * items and ids refers to the same pin. A tap passes the pin's id to the listener, and getCenter
 * returns the middle of the box.
 */
package sk.landaria.android;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class PinOverlays extends ItemizedOverlay<OverlayItem> {
	public static final int IMG_SIZE = 64;// pixels
	public static final int CENTER = IMG_SIZE / 2;
	
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	private PinOverlays.OnPinClickListener listener;
	/**
	 * These start at the opposite extremes, so the first added point sets both the minimum and the
	 * maximum.
	 */
	private int minLong = Integer.MAX_VALUE, minLat = Integer.MAX_VALUE;
	private int maxLong = Integer.MIN_VALUE, maxLat = Integer.MIN_VALUE;
	
	public interface OnPinClickListener {
        void onClick(int id);
    }
	
	public PinOverlays(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}
	
	@Override
	public int size() {
		return items.size();
	}
	
	public void addOverlay(OverlayItem overlay) {
		// Pins added without an id all report 0 when tapped.
		addOverlay(overlay, 0);
	}
	public void addOverlay(OverlayItem overlay, int id) {
		ids.add(id);
	    items.add(overlay);
	    
	    int lon = overlay.getPoint().getLongitudeE6();
	    int lat = overlay.getPoint().getLatitudeE6();
	    
	    if(lon < minLong)
	    	minLong = lon;
	    if(lon > maxLong)
	    	maxLong = lon;
	    
	    if(lat < minLat)
	    	minLat = lat;
	    if(lat > maxLat)
	    	maxLat = lat;
	    
	    // populate must follow each change so the base overlay reads size and createItem again.
	    this.populate();
	}
	
	@Override
	protected boolean onTap(int i) {
		// Without a listener the tap is still consumed, because true is returned.
		if (listener != null)
            listener.onClick(ids.get(i));
		return true;
	}
	
	public GeoPoint getCenter(){
		if(minLat != Integer.MAX_VALUE && minLong != Integer.MAX_VALUE
				&& maxLat != Integer.MIN_VALUE && maxLong != Integer.MIN_VALUE){
			// Midpoint in microdegrees, e.g. latitudes 48000000 and 49000000 give 48500000; with
			// no pins added, null is returned instead.
			return new GeoPoint((maxLat + minLat) / 2, (maxLong + minLong) / 2);
		}
		
		return null;
	}
	
	public void setOnTapListener(PinOverlays.OnPinClickListener listener) {
        this.listener = listener;
    }
}
