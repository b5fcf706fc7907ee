/*
 * Drives the app from its splash screen through a search and the results list into single ads,
 * then checks the ad screen, favourites, sharing, contact, map, gallery, full image and pin
 * overlays. The rule gives each test a newly seeded ListingsServer, and JUnit makes a new instance
 * for each test, so `results` starts null every time. openAd fills `results` on its first call and
 * reuses it afterwards, so later rows come from the same list. Every asynchronous load is awaited
 * through AppHost.waitFor, which runs the main looper until the condition holds.
 */
package sk.landaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.viewpagerindicator.CirclePageIndicator;

import eu.taltarix.gallery.GalleryActivity;
import eu.taltarix.gallery.TouchImageView;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.rules.ExternalResource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J11-J17 and J28: an ad opened from the results of the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
	/**
	 * Set by the first openAd of a test and reused by its later calls, by favourites() and by the
	 * tab clicks.
	 */
	ResultsActivity results;

	/**
	 * AppHost.server() starts the server before each test and stops it after; the start also logs
	 * out and clears API.location, so no test inherits a login or position.
	 */
	@Rule
	public ExternalResource server = AppHost.server();

	/** From the start: Search (rent when asked), its results, and the ad in that row. */
	AdViewActivity openAd(boolean rent, final int row) {
		// Only the first call of a test runs the search, so the rent flag matters only then: both
		// openAd(true, …) calls in the rent test read the same rent results.
		if (results == null) {
			SearchActivity search = AppHost.startApp();
			search.radio_prenajom.setChecked(rent);
			search.search_button.performClick();
			results = AppHost.follow(search);
		}
		// The wrapped adapter's count is used because the endless wrapper's count can differ while
		// loading, as favourites() relies on; row is zero-based, so row 2 needs at least three
		// loaded ads.
		AppHost.waitFor("row " + row, () -> ((ResultsEndlessAdapter) results.listView.getAdapter()).getWrapped().getCount() > row);
		// Position and id are both the row; the click starts the ad screen, which follow then
		// builds and returns.
		results.listView.performItemClick(null, row, row);
		return AppHost.follow(results);
	}

	static MenuBuilder menu(AdViewBaseActivity a) {
		// A fresh MenuBuilder filled by the activity lets tests check which items exist and their
		// icons without a real action bar.
		MenuBuilder m = new MenuBuilder(a);
		a.onCreateOptionsMenu(m);
		return m;
	}

	static boolean favIcon(AdViewBaseActivity a) {
		// Item 3 is the favourite toggle that selectMenuItem(…, 3) taps; the icon counts as
		// selected only when it was created from ic_favorite_selected.
		return shadowOf(menu(a).findItem(3).getIcon()).getCreatedFromResId() == R.drawable.ic_favorite_selected;
	}

	static Intent started() {
		// getNextStartedActivity takes the intent off the queue, so each call returns the next
		// one, and null once none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String rows(AdViewActivity ad) {
		TableLayout t = (TableLayout) ad.findViewById(R.id.technical_box);
		String s = "";
		// Each child of technical_box must be a TableRow whose first two children are TextViews;
		// the result reads like "Poschodie=4/8;Balkón=Áno;".
		for (int i = 0; i < t.getChildCount(); i++) {
			TableRow r = (TableRow) t.getChildAt(i);
			s += ((TextView) r.getChildAt(0)).getText() + "=" + ((TextView) r.getChildAt(1)).getText() + ";";
		}
		return s;
	}

	/** The colour of a served photo of ad 10001. */
	static int photo(int n) throws Exception {
		// startServer points the HTTP proxy at the local server, so this URL is answered there;
		// the pixel at (5,5) serves as the photo's fingerprint to compare with what a view shows.
		return BitmapFactory.decodeStream(new URL("http://www.listings.example/pics/1/10001_" + n + ".jpg").openStream()).getPixel(5, 5);
	}

	static int shown(ImageView iv) {
		// Any drawable that is not a BitmapDrawable, such as a placeholder or none, counts as 0.
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(5, 5) : 0;
	}

	static String days(String pattern, int ago) {
		// The L suffix keeps the product in long arithmetic; ago 1 gives yesterday's date in the
		// default time zone and locale.
		return new SimpleDateFormat(pattern).format(new Date(new Date().getTime() - ago * 86400000L));
	}

	@Test
	public void j11AdDetailShowsFieldsBoxesRowsDistanceAndPhotoStrip() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		// A known network position makes the distance box appear: it lies 0.018 degrees of
		// latitude north of the ad's marker (48.1561, 17.165), about 2.0 km.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(48.1741);
		here.setLongitude(17.165);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		final AdViewActivity ad = openAd(false, 0);
		assertEquals("2-izbový byt s loggiou", ad.title.getText().toString());
		assertEquals("Bajkalská, Ružinov", ad.item_desc.getText().toString());
		assertEquals("145000 € 145000 € 2-izbový byt / Predaj 58m² Bratislava II 58m² 2.0 km", ad.price.getText() + " "
				+ ad.cena.getText() + " " + ad.category.getText() + " " + ad.area.getText() + " " + ad.okres.getText() + " "
				+ ad.uzitkova_plocha.getText() + " " + ad.vasa_vzdialenost.getText());
		assertEquals(days("dd.MM.yyyy", 1), ad.date.getText().toString());
		// The added date is followed by more text, so only the date and its trailing space are
		// compared.
		assertTrue(ad.datum_pridania.getText().toString().startsWith(days("dd.MM.yyyy ", 20)));
		int w = ad.getResources().getColor(R.color.white), g = ad.getResources().getColor(R.color.adview_grey);
		View[] boxes = {ad.cena_box, ad.okres_box, ad.plocha_box, ad.uzitkova_plocha_box, ad.plocha_pozemku_box, ad.vasa_vzdialenost_box, ad.datum_pridania_box};
		String colours = "";
		// Each box becomes '-' when gone, 'w' or 'g' for a white or grey background, and '?'
		// otherwise; "wg-w-gw" shows that the visible boxes alternate colours across the gone
		// ones.
		for (View b : boxes)
			colours += b.getVisibility() == View.GONE ? "-" : ((ColorDrawable) b.getBackground()).getColor() == w ? "w" : ((ColorDrawable) b.getBackground()).getColor() == g ? "g" : "?";
		assertEquals("wg-w-gw", colours);
		assertEquals("Poschodie=4/8;Balkón=Áno;Pivnica=Nie;Výťah=Áno;Stav=Čiastočná rekonštrukcia;Materiál=Panel;", rows(ad));
		assertEquals(View.GONE, ad.monthly.getVisibility());
		final Gallery strip = (Gallery) ad.findViewById(R.id.gallery);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(3, strip.getAdapter().getCount());
		// itemCount is private in CirclePageIndicator, so it is read by reflection; it must match
		// the strip's three photos.
		java.lang.reflect.Field dots = CirclePageIndicator.class.getDeclaredField("itemCount");
		dots.setAccessible(true);
		assertEquals(3, dots.getInt(ad.indicator));
		final int first = photo(1);
		// Thumbnails load in the background, so the test waits until the first child shows photo
		// 1's colour.
		AppHost.waitFor("the first thumbnail", () -> strip.getChildCount() > 0 && shown((ImageView) strip.getChildAt(0)) == first);
	}

	@Test
	public void j11RentAdsShowEnergyRowsByTypeAndNoStripWithoutPhotos() {
		// No position is set in this test, so the distance box stays gone; this ad has no photos,
		// so the strip is hidden.
		AdViewActivity flat = openAd(true, 2);
		assertEquals("Garsónka pri univerzite", flat.title.getText().toString());
		assertEquals(View.GONE, flat.findViewById(R.id.gallery).getVisibility());
		assertEquals(View.VISIBLE, flat.monthly.getVisibility());
		assertEquals("s energiami", flat.energies.getText().toString());
		assertEquals(View.GONE, flat.vasa_vzdialenost_box.getVisibility());
		assertEquals("Poschodie=2/4;Balkón=Nie;Pivnica=Nie;Výťah=Nie;Stav=Čiastočná rekonštrukcia;Materiál=Panel;Energie=S energiami;Študentský podnájom=Áno;", rows(flat));
		// The office in row 0 gets only the energy row, so the technical rows depend on the ad's
		// type.
		AdViewActivity office = openAd(true, 0);
		assertEquals("Kancelárie v centre Košíc", office.title.getText().toString());
		assertEquals("Energie=S energiami;", rows(office));
	}

	@Test
	public void j12FavouriteNeedsALogin() {
		AdViewActivity ad = openAd(false, 0);
		// No login was saved, so the toggle only shows a toast and the icon stays plain.
		AppHost.selectMenuItem(ad, 3);
		assertEquals("Pre pridávanie inzerátov medzi obľúbené sa musíte prihlásiť.", ShadowToast.getTextOfLatestToast());
		assertTrue(!favIcon(ad));
	}

	@Test
	public void j12FavouriteIsAddedAndRemovedOnTheServerAndTheIconAndTabFollow() {
		// Saved before startApp so that the start logs in with it.
		AppHost.saveLogin("jana", "jana123");
		final AdViewActivity ad = openAd(false, 0);
		assertTrue(!favIcon(ad));
		AppHost.selectMenuItem(ad, 3);
		AppHost.waitFor("the selected icon", () -> favIcon(ad));
		results.tab_favorites.performClick();
		// The favourites tab reloads the list from the server: the newly added ad 10001 now sits
		// after 10002, so row 1 of this list is the same ad and shows the selected icon.
		assertEquals("[10002, 10001]", favourites());
		final AdViewActivity again = openAd(false, 1);
		assertTrue(favIcon(again));
		AppHost.selectMenuItem(again, 3);
		AppHost.waitFor("the plain icon", () -> !favIcon(again));
		// Going to search and back to favourites forces a reload that shows the removal.
		results.tab_search.performClick();
		results.tab_favorites.performClick();
		assertEquals("[10002]", favourites());
	}

	String favourites() {
		final ResultsEndlessAdapter list = (ResultsEndlessAdapter) results.listView.getAdapter();
		// Waits until the endless wrapper counts no more than the wrapped adapter, meaning loading
		// is done, then lists the ids in row order.
		AppHost.waitFor("the favourites", () -> list.getCount() == list.getWrapped().getCount());
		Integer[] ids = new Integer[list.getCount()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = list.getWrapped().getItem(i).id;
		return Arrays.toString(ids);
	}

	@Test
	public void j13ShareOffersAChooserWithSubjectAndText() {
		// Item 0 is share; the started intent is a chooser that carries the ACTION_SEND intent in
		// EXTRA_INTENT.
		AppHost.selectMenuItem(openAd(false, 0), 0);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Reality", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Pozrite si ponuku: 2-izbový byt s loggiou (inzerát č. 10001)", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void j14ContactShowsTheSellerAndCallsOrMailsOrSaysThereIsNone() {
		AdViewActivity ad = openAd(false, 2);
		// Item 1 opens the contact screen for the ad in row 2, which is ad 10002.
		AppHost.selectMenuItem(ad, 1);
		AdContactActivity c = AppHost.follow(ad);
		assertEquals("Marta Dunajová|Realitka Dunaj s.r.o.|Obchodná 5, Bratislava|www.realitka-dunaj.example|0252634455|info@realitka-dunaj.example|5 ponúk",
				c.name.getText() + "|" + c.company.getText() + "|" + c.address.getText() + "|" + c.website.getText() + "|"
						+ c.phone.getText() + "|" + c.email.getText() + "|" + c.results_count.getText());
		c.phone_button.performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0252634455", call.getDataString());
		c.email_button.performClick();
		// The mail is sent through a chooser too, so the mail intent is read from its
		// EXTRA_INTENT.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@realitka-dunaj.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Otázka k inzerátu", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Nový 3-izbový byt v centre (č. 10002)"));
		// The seller of row 1 has neither phone nor email, so each button only shows a toast; the
		// earlier intents were already taken, so null here means neither button started anything.
		ad = openAd(false, 1);
		AppHost.selectMenuItem(ad, 1);
		c = AppHost.follow(ad);
		assertEquals("Stavby Senec a.s.", c.company.getText().toString());
		c.phone_button.performClick();
		assertEquals("Predajca nemá vyplnené telefónne číslo!", ShadowToast.getTextOfLatestToast());
		c.email_button.performClick();
		assertEquals("Predajca nemá vyplnenú e-mailovú adresu!", ShadowToast.getTextOfLatestToast());
		assertNull(started());
	}

	@Test
	public void j15MapShowsAMarkerAtTheAdOnlyForAdsWithCoordinates() {
		AdViewActivity ad = openAd(false, 0);
		AppHost.selectMenuItem(ad, 2);
		AdMapActivity map = AppHost.follow(ad);
		// The markers are read from the ListView at child 1 of the map view's first child; there
		// must be exactly one, at the ad's coordinates.
		ListView markers = (ListView) ((ViewGroup) ((ViewGroup) map.map.getView()).getChildAt(0)).getChildAt(1);
		assertEquals(1, markers.getAdapter().getCount());
		Marker m = (Marker) markers.getAdapter().getItem(0);
		assertEquals("48.1561 17.165", m.getPosition().latitude + " " + m.getPosition().longitude);
		// The ad in row 3 has no coordinates, so its menu has no map item 2.
		assertNull(menu(openAd(false, 3)).findItem(2));
	}

	@Test
	public void j16GalleryShowsTheTappedPhotoAndMovesWithinBounds() throws Exception {
		AdViewActivity ad = openAd(false, 0);
		((Gallery) ad.findViewById(R.id.gallery)).performItemClick(null, 1, 1);
		GalleryActivity gallery = AppHost.follow(ad);
		TouchImageView iv = (TouchImageView) gallery.findViewById(R.id.iv);
		Gallery thumbs = (Gallery) gallery.findViewById(R.id.gallery);
		showing(iv, thumbs, 2);
		fling(iv, -200);
		showing(iv, thumbs, 3);
		// A second left fling on the last photo stays on photo 3, and a right fling on photo 1
		// stays there too: moves stop at both ends.
		fling(iv, -200);
		showing(iv, thumbs, 3);
		fling(iv, 200);
		showing(iv, thumbs, 2);
		thumbs.performItemClick(null, 0, 0);
		showing(iv, thumbs, 1);
		fling(iv, 200);
		showing(iv, thumbs, 1);
		fling(iv, -200);
		showing(iv, thumbs, 2);
	}

	/** J11 and J16: an ad's photo strip and the gallery each load thumbnails on a thread that ends when the screen is destroyed. */
	@Test
	public void closedAdAndGalleryEndTheirThumbnailThreads() throws Exception {
		// The first ad screen is closed, and row 0 is tapped again so that the new screen can be
		// built through a controller, which the test can later destroy.
		openAd(false, 0).finish();
		results.listView.performItemClick(null, 0, 0);
		ActivityController<AdViewActivity_> ad = Robolectric.buildActivity(AdViewActivity_.class, started()).setup();
		final Gallery strip = (Gallery) ad.get().findViewById(R.id.gallery);
		final int first = photo(1);
		AppHost.waitFor("the strip's thumbnail", () -> strip.getChildCount() > 0 && shown((ImageView) strip.getChildAt(0)) == first);
		strip.performItemClick(null, 0, 0);
		ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, started()).setup();
		AppHost.waitFor("the gallery's thumbnail", () -> ((Gallery) gallery.get().findViewById(R.id.gallery)).getChildCount() > 0);
		// Both screens are loading at this point; destroying them must end exactly two of the
		// counted threads.
		final int running = thumbnailThreads();
		gallery.destroy();
		ad.destroy();
		AppHost.waitFor("both threads to end", () -> thumbnailThreads() == running - 2);
	}

	static int thumbnailThreads() {
		int n = 0;
		// A thread counts once if any frame belongs to a class whose name ends in
		// ImageManager$QueueManager; break stops it from being counted twice.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().endsWith("ImageManager$QueueManager")) {
					n++;
					break;
				}
		return n;
	}

	static void fling(View v, int dx) {
		long t = SystemClock.uptimeMillis();
		// Four events at +0, +10, +20 and +30 ms: down (0), two moves (2), up (1). With dx -200, x
		// runs 300, 234, 167, 100 under integer division, a leftward swipe that goes to the next
		// photo.
		for (int i = 0; i <= 3; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? 0 : i == 3 ? 1 : 2, 300 + dx * i / 3, 300, 0));
	}

	static void showing(final ImageView iv, Gallery thumbs, int n) throws Exception {
		// Waits until the view is visible and shows photo n's colour, then requires the thumbnail
		// strip to have selected n - 1.
		final int colour = photo(n);
		AppHost.waitFor("photo " + n, () -> iv.getVisibility() == View.VISIBLE && shown(iv) == colour);
		assertEquals(n - 1, thumbs.getSelectedItemPosition());
	}

	@Test
	public void j17ImageViewShowsTheImageZoomableOrAToast() throws Exception {
		final int colour = photo(2);
		// The activity reads the image from the image_url extra and replaces its content with a
		// TouchImageView once the photo arrives.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
				.putExtra("image_url", "http://www.listings.example/pics/1/10001_2.jpg");
		final ImageViewActivity view = Robolectric.buildActivity(ImageViewActivity.class, in).setup().get();
		AppHost.waitFor("the image", () -> view.findViewById(android.R.id.content) != null
				&& ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0) instanceof TouchImageView
				&& shown((ImageView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0)) == colour);
		// Photo 9 lies beyond the ad's three, so its load fails and the only result is the toast.
		in.putExtra("image_url", "http://www.listings.example/pics/1/10001_9.jpg");
		Robolectric.buildActivity(ImageViewActivity.class, in).setup();
		AppHost.waitFor("the toast", () -> "Údaje sa nepodarilo načítať.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void j28PinOverlaysGiveTheCentreAndTheTappedPinsId() {
		PinOverlays pins = new PinOverlays(new ColorDrawable(), RuntimeEnvironment.getApplication());
		// With no pins there is no centre.
		assertNull(pins.getCenter());
		final int[] tapped = {0};
		pins.setOnTapListener(new PinOverlays.OnPinClickListener() {
			@Override
			public void onClick(int id) {
				tapped[0] = id;
			}
		});
		pins.addOverlay(new OverlayItem(new GeoPoint(48000000, 19000000), "a", ""), 5);
		pins.addOverlay(new OverlayItem(new GeoPoint(49000000, 17000000), "b", ""), 7);
		pins.addOverlay(new OverlayItem(new GeoPoint(48200000, 18000000), "c", ""), 9);
		// The centre is the middle of the pins' bounding box: latitudes 48.0–49.0 give 48.5 (the
		// mean would be 48.4), and longitudes 17–19 give 18.
		GeoPoint c = pins.getCenter();
		assertEquals("48500000 18000000", c.getLatitudeE6() + " " + c.getLongitudeE6());
		// A tap on pin b reports 7, the id passed with it to addOverlay, not its index.
		assertTrue(pins.onTap(new GeoPoint(49000000, 17000000)));
		assertEquals(7, tapped[0]);
	}
}
