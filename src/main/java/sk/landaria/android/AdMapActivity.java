/*
 * Shows a listing's position on a Google map. setup parses result from the json extra and places
 * one marker at its latitude and longitude. It jumps the camera there at zoom 15, then animates
 * out to zoom 10 over 2000 ms. The menu is the shared ad menu without the map item.
 */
package sk.landaria.android;

import com.actionbarsherlock.view.Menu;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.json.JSONException;
import org.json.JSONObject;

import sk.landaria.android.api.Result;

@EActivity(R.layout.ad_map)
public class AdMapActivity extends AdViewBaseActivity {
	@FragmentById
	SupportMapFragment map;

	@Extra
	public String json;

	
	@AfterViews
	public void setup() {

		
		setTitle("");
		
		// If parsing fails the error is only printed and the map stays without a marker.
		try {
			// previous activity saved the result in a json field
			result = new Result(new JSONObject(json));
			LatLng location = new LatLng(result.latitude, result.longitude);
			map.getMap().addMarker(
					new MarkerOptions().position(location).title(
							"Nehnuteľnosť"));
			map.getMap().moveCamera(
					CameraUpdateFactory.newLatLngZoom(location, 15));
			// Starts from the position set by moveCamera; the null callback means no notice when
			// the animation ends or is cancelled.
			map.getMap().animateCamera(CameraUpdateFactory.zoomTo(10), 2000,
					null);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return onCreateOptionsMenuInternal(menu, false, true);
	}

	@Override
	boolean shouldSkipItem(int item_id) {
		// Removes the map item from the shared ad menu on this screen.
		return item_id == ITEM_MAP;
	}
	
}
