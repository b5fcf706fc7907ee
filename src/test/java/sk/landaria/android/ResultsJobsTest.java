/*
 * Robolectric tests of the results screen reached from the app's search screen: paging and
 * sorting, favourites, the map tab, the side-menu lists and one seller's ads. search() presses
 * Search, follows to the ResultsActivity and waits until its count is shown. ids() reads the ad
 * ids from the adapter wrapped inside ResultsEndlessAdapter, and markers() reads marker titles
 * from the map fragment's list, so assertions compare plain strings.
 */
package sk.landaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.rules.ExternalResource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import sk.landaria.android.api.API;
import sk.landaria.android.api.Net;

/** J6-J8, J10, J27: the results screen in its modes, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ResultsJobsTest {
	@Rule
	public ExternalResource server = AppHost.server();

	/** J6: 15 rows, the rest on scrolling to the end; the sort dialog reorders and says so; a row opens its ad. */
	@Test
	public void resultsPageSortAndOpenTheAd() {
		AppHost.saveLogin("jana", "jana123");
		SearchActivity s = AppHost.startApp();
		// Twelve inserts on top of the six listed ads make the 18 expected below.
		for (int i = 0; i < 12; i++)
			Net.post(API.JSON_URL, "action=insert&LOGIN_USER=jana&data[NEHNUT_DRUH]=1&data[NEHNUT_TITULOK]=Byt&data[NEHNUT_CENA]="
					+ (1000 + i) + "&data[NEHNUT_TYP]=103&data[NEHNUT_OKRES]=2&data[NEHNUT_MESTO_ID]=2");
		ResultsActivity r = search(s);
		assertEquals("18 ponúk", r.results_count.getText().toString());
		// The list view counts one entry more than the first page of 15 rows.
		assertEquals(16, r.listView.getCount());
		// Selecting near the end loads the second page; afterwards the count is exactly 18, with
		// no extra entry once nothing more is left.
		r.listView.setSelection(14);
		AppHost.waitFor("the second page and no more", () -> r.listView.getCount() == 18);
		r.tab_sort.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the fourth sort option, then confirms it with OK.
		d.getListView().performItemClick(null, 3, 3);
		AppHost.press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Zoradené podľa najnižšej ceny", r.filter_desc.getText().toString());
		AppHost.waitFor("the sorted rows", () -> ids(r).startsWith("10009 10013 10014 "));
		AppHost.settle(100);
		// The first row after sorting by lowest price shows "dohodou" as its price.
		assertEquals("dohodou", ((TextView) r.listView.getChildAt(0).findViewById(R.id.price)).getText().toString());
		r.listView.performItemClick(r.listView.getChildAt(0), 0, 0);
		AdViewActivity ad = AppHost.follow(r);
		assertEquals("Obchodný priestor na pešej zóne", ad.title.getText().toString());
	}

	/** J7: the favourites tab lists the logged-in user's favourites; the search tab brings the results back. */
	@Test
	public void favouritesTabListsTheUsersFavourites() {
		AppHost.saveLogin("jana", "jana123");
		ResultsActivity r = search(AppHost.startApp());
		r.tab_favorites.performClick();
		AppHost.waitFor("the favourites", () -> ids(r).equals("10002 "));
		assertEquals("OBĽÚBENÉ", AppHost.title(r));
		assertEquals("1 ponuka", r.results_count.getText().toString());
		r.tab_search.performClick();
		AppHost.waitFor("the results", () -> r.listView.getCount() == 6);
		assertEquals("NA PREDAJ", AppHost.title(r));
	}

	/** J8: the map tab has a marker for each result with coordinates, also after Back; a marker's info loads its ad in the background and opens it. */
	@Test
	public void mapTabMarksResultsAndOpensTheAd() {
		ResultsActivity r = search(AppHost.startApp());
		r.tab_map.performClick();
		// Only five of the six results get a marker; the same list must be rebuilt after Back.
		assertEquals("145000 €; 129900 €; 289000 €; 235000 €; dohodou; ", markers(r));
		r.onBackPressed();
		r.tab_map.performClick();
		assertEquals("145000 €; 129900 €; 289000 €; 235000 €; dohodou; ", markers(r));
		markerRows(r).performItemClick(null, 1, 1);
		// Clicking a marker row starts nothing at once; the ad loads in the background and only
		// then opens.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		AdViewActivity ad = AppHost.follow(r);
		assertEquals("Projekt Zámocké záhrady - 2-izbové byty", ad.title.getText().toString());
	}

	/** J10: the side menu's discounted, new developments and projects lists. */
	@Test
	public void sideMenuListsDiscountedNewDevelopmentsAndProjects() {
		SearchActivity s = AppHost.startApp();
		assertEquals("ZĽAVNENÉ: 10008 ", list(s, R.string.ZLAVNENE));
		assertEquals("NOVOSTAVBY: 10005 10002 10006 ", list(s, R.string.NOVOSTAVBY));
		assertEquals("PROJEKTY: 10005 10006 ", list(s, R.string.PROJEKTY));
	}

	/** J27: mode 1 with a seller's id lists that seller's active ads. */
	@Test
	public void userModeListsOneSellersActiveAds() {
		AppHost.startApp();
		// MODE_USER with query "1" asks for the active ads of seller 1.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ResultsActivity_.class)
				.putExtra("mode", ResultsActivity.MODE_USER).putExtra("query", "1");
		ResultsActivity r = Robolectric.buildActivity(ResultsActivity_.class, i).setup().get();
		AppHost.waitFor("the seller's ads", () -> r.results_count.getText().length() > 0);
		assertEquals("3 ponuky", r.results_count.getText().toString());
		AppHost.waitFor("the rows", () -> ids(r).equals("10001 10007 10009 "));
	}

	private static ListView markerRows(ResultsActivity r) {
		// Reaches the marker list through the map view's first child and that child's second
		// child, so this path follows the layout.
		return (ListView) ((ViewGroup) ((ViewGroup) r.resultsMapFragment.map.getView()).getChildAt(0)).getChildAt(1);
	}

	private static String markers(ResultsActivity r) {
		AppHost.waitFor("the map", () -> r.resultsMapFragment.isAdded() && r.resultsMapFragment.resultsByMarker != null);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < markerRows(r).getAdapter().getCount(); i++)
			b.append(((Marker) markerRows(r).getAdapter().getItem(i)).getTitle()).append("; ");
		return b.toString();
	}

	private static String list(SearchActivity s, int titleId) {
		ResultsActivity r = AppHost.openMenuItem(s, titleId);
		// Waits until the last item is not null, so the list has finished loading rather than just
		// started.
		AppHost.waitFor("the list", () -> r.listView.getCount() > 0 && r.listView.getAdapter().getItem(r.listView.getCount() - 1) != null);
		return AppHost.title(r) + ": " + ids(r);
	}

	private static ResultsActivity search(SearchActivity s) {
		s.search_button.performClick();
		ResultsActivity r = AppHost.follow(s);
		AppHost.waitFor("the results", () -> r.results_count.getText().length() > 0);
		// The count appears before the rows are laid out, so a short settle lets later reads see
		// them.
		AppHost.settle(100);
		return r;
	}

	private static String ids(ResultsActivity r) {
		StringBuilder b = new StringBuilder();
		ResultsAdapter a = ((ResultsEndlessAdapter) r.listView.getAdapter()).getWrapped();
		for (int i = 0; i < a.getCount(); i++)
			b.append(a.getItem(i).id).append(' ');
		return b.toString();
	}
}
