/*
 * Shows search results as markers on a Google map. setup reads the query from the arguments and,
 * in a background SpinningLoadingTaskNew, fetches map data for up to API.COUNT_ON_PAGE_MAP
 * results; showMapResults then adds a marker per located result, fits the camera around them and
 * keeps a marker-to-result map, so a tap on an info window loads and opens that ad. The login
 * manager comes from the hosting ResultsActivity in onAttach, so the fragment works only in that
 * activity. resetWithQuery reruns the same steps with a new query.
 */
package sk.landaria.android;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentById;

import sk.landaria.android.api.API;
import sk.landaria.android.api.LoginManager;
import sk.landaria.android.api.MapResult;
import sk.landaria.android.api.MapResultResponse;
import sk.landaria.android.api.Result;
import sk.landaria.android.api.SearchResults;

@EFragment(R.layout.results_map)
public class ResultsMapFragment extends Fragment {
		
	public static final String QUERY = "QUERY";

	LoginManager lm;
	
	String query;
	
	@FragmentById
	SupportMapFragment map;

	/**
	 * Rebuilt on each showMapResults, so it covers only the markers currently drawn.
	 */
	Map<Marker, MapResult> resultsByMarker;
	
	@AfterViews
	public void setup()
	{
		
		query = getArguments().getString(QUERY);
		
		SpinningLoadingTaskNew<MapResultResponse> task = new SpinningLoadingTaskNew<MapResultResponse>(getActivity()) {

			
			@Override
			MapResultResponse backgroundAction()
			{
				String json = API.getResultsMapJson(query, API.COUNT_ON_PAGE_MAP, lm.getUsername());
				return new MapResultResponse (json);
				
			}
			
			@Override
			void postExecuteAction(MapResultResponse result)
			{
				showMapResults(result);
			}
			
		};
		
		task.execute();
	}
	
	void showMapResults(MapResultResponse resp)
	{
		LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
		resultsByMarker = new HashMap<Marker, MapResult>(resp.results.size());
		for(MapResult result : resp.results)
		{
			// A result at exactly 0,0 is taken as having no location and gets no marker or bounds
			// point.
			if (result.latitude==0 && result.longitude==0)
				continue;
			LatLng location = new LatLng(result.latitude, result.longitude);
			boundsBuilder.include(location);
			
			// The marker's title is the price and its snippet the ad title.
			Marker marker = map.getMap().addMarker(new MarkerOptions().position(location).title(result.getPrice()).snippet(result.title));
			
			resultsByMarker.put(marker, result);
		}
		// bounds cannot be built without at least one included point
		if (!resultsByMarker.isEmpty())
		{
			LatLngBounds bounds = boundsBuilder.build();
			// 40 is the padding in pixels between the markers' bounds and the map edge.
			map.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
		}
		
		// Set again on each call, replacing the previous listener on the same map.
		map.getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				MapResult result = resultsByMarker.get(marker);
				showResult(result);
			}
		});

	}

	protected void showResult(final MapResult result) {
		// Loads the full ad by id in the background when the info window is tapped. Nothing
		// happens if the response holds no result.
		new SpinningLoadingTaskNew<SearchResults>(getActivity()) {
			@Override
			SearchResults backgroundAction() {
				return SearchResults.createFromJson(API.getResultJson(result.id,lm.getUsername()),null,0,0);
			}

			@Override
			void postExecuteAction(SearchResults sr) {
				if (sr==null || sr.results==null || sr.results.size()==0) return;
				Result ad = sr.results.get(0);
				AdViewActivity_.intent(getActivity()).json(ad.json).start();
			}
		}.execute();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Runs before setup, so lm is set by the time the background task reads it.
		lm = ((ResultsActivity)activity).getLoginManager();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The map fragment of this layout belongs to the activity's fragment manager. When Back
		// removes this fragment it goes too, so that the layout can be inflated again.
		if (isRemoving())
			getFragmentManager().beginTransaction().remove(map).commit();
	}
	
	public void resetWithQuery(String query)
	{
		this.query = query;
		// setup() reads the query from the arguments
		getArguments().putString(QUERY, query);
		// Removes the previous markers before setup adds the new ones.
		map.getMap().clear();
		setup();
	}
}
