/*
 * Serializable holder for a list of location Suggestion objects; the list starts empty, so callers
 * can add to it directly.
 */
package sk.landaria.android;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sk.landaria.android.api.Suggestion;

class LocationData implements Serializable {
	private static final long serialVersionUID = -6510391503026487630L;
	List<Suggestion> suggestions = new ArrayList<Suggestion>();

	public LocationData() {}
}
