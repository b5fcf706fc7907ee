/*
 * Logs in, opens the side menu and tests inserting an ad, editing one, moving ads between the
 * active, inactive and deleted lists, and the About screen. The rule gives each test a newly
 * seeded server, so the ad ids and list contents asserted here assume that seed. Forms are read
 * from the insert screen's first fragment page; lists are read once loading is done; media picks
 * are answered through a local content provider, MediaStore, that always serves one written JPEG.
 */
package sk.landaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.rules.ExternalResource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sk.landaria.android.api.FileItem;
import sk.landaria.android.api.Result;

/** J23-J26: inserting, editing and managing one's own ads, and About, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MyAdsJobsTest {
	final Application app = RuntimeEnvironment.getApplication();

	/** The device's media store: every row's file is the one JPEG the test wrote. */
	public static class MediaStore extends ContentProvider {
		static String path;
		/** Writes the JPEG and puts this store in place of the device's. */
		static void holdPhoto() throws Exception {
			File jpg = File.createTempFile("photo", ".jpg");
			// A 400×300 JPEG; image type 1 is BufferedImage.TYPE_INT_RGB.
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 300, 1), "jpg", jpg);
			path = jpg.getPath();
			Robolectric.setupContentProvider(MediaStore.class, "media");
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// MatrixCursor rejects rows of the wrong length, so callers must ask for exactly one
			// column.
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri u) { return u.getPath().contains("video") ? "video/mp4" : "image/jpeg"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Rule
	public ExternalResource server = AppHost.server();

	static SearchActivity start(String nick) {
		// The password is the nickname plus "123"; saving it before the start makes the app log
		// in.
		AppHost.saveLogin(nick, nick + "123");
		return AppHost.startApp();
	}

	static void select(View form, int spinnerId, final String label) {
		final Spinner s = (Spinner) form.findViewById(spinnerId);
		// Spinner adapters can fill after loads, so the test waits until the label exists.
		AppHost.waitFor(label, () -> s.getAdapter() != null && ((ArrayAdapter) s.getAdapter()).getPosition(label) >= 0);
		s.setSelection(((ArrayAdapter) s.getAdapter()).getPosition(label));
		// startServer turns on real spinner selection, which reports on the next layout; 200 ms of
		// looper time lets the selection listener run before the check.
		AppHost.settle(200);
		assertEquals(label, s.getSelectedItem());
	}

	static String text(View form, int id) {
		View v = form.findViewById(id);
		// For a Spinner, the selected item must be a String.
		return v instanceof Spinner ? (String) ((Spinner) v).getSelectedItem() : ((TextView) v).getText().toString();
	}

	static boolean shown(View form, int id) {
		return form.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static View form(InsertAdActivity insert) {
		// Lets the fragment pages lay out; page 0 of the adapter holds the form.
		AppHost.settle(300);
		return insert.adapter.getItem(0).getView();
	}

	static ResultsActivity list(BaseMenuActivity from, int item) {
		// After a send or an edit the app starts the active list itself, so item is ignored there
		// and 0 is passed; otherwise the side menu item with that title opens the list.
		ResultsActivity r = from instanceof InsertAdActivity ? (ResultsActivity) AppHost.follow(from)
				: AppHost.<ResultsActivity>openMenuItem(from, item);
		ids(r);
		return r;
	}

	static String ids(ResultsActivity r) {
		final ResultsEndlessAdapter e = (ResultsEndlessAdapter) r.listView.getAdapter();
		final ResultsAdapter a = e.getWrapped();
		// Waits until the endless wrapper counts no more than the wrapped adapter, then reads the
		// ids in row order; an empty list gives "".
		AppHost.waitFor("the list", () -> e.getCount() == a.getCount());
		AppHost.settle(100);
		String s = "";
		for (int i = 0; i < a.getCount(); i++)
			s += " " + a.getItem(i).id;
		return s.trim();
	}

	static Result row(ResultsActivity r, int i) {
		return ((ResultsEndlessAdapter) r.listView.getAdapter()).getWrapped().getItem(i);
	}

	static void tick(ResultsActivity r, int row, boolean on) {
		((CheckBox) r.listView.getChildAt(row).findViewById(R.id.checkbox)).setChecked(on);
	}

	static void tap(View button) {
		button.performClick();
		AppHost.settle(300);
	}

	static void pick(InsertAdActivity insert, InsertAdMediaFragment media, int choice, String uri) {
		// The add button opens a choice dialog; choice 1 picks a photo and choice 2 a video, as
		// the callers use them.
		media.getView().findViewById(R.id.button_add).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(choice);
		AppHost.press(d, AlertDialog.BUTTON_POSITIVE);
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The app started a picker for a result; the test answers it with OK and the content URI,
		// which MediaStore resolves.
		shadowOf(insert).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	/** J23, on a Slovak device (decimal comma): the form, the GPS pick, the media, the charge answer and the listed ad. */
	@Test
	public void insertFillsTheFormPicksPlaceAndMediaIsChargedAndListsTheAd() throws Exception {
		// The provider must be in place before the media tab asks for files.
		MediaStore.holdPhoto();
		InsertAdActivity insert = AppHost.openMenuItem(start("realitka"), R.string.PRIDAT_INZERAT);
		View form = form(insert);
		assertEquals("PRIDAŤ INZERÁT", AppHost.title(insert));
		assertTrue(shown(form, R.id.options_agent_box));
		// Energy and floor rows stay hidden until rent of a flat is chosen.
		assertEquals("false false", shown(form, R.id.row_energie) + " " + shown(form, R.id.row_poschodie));
		select(form, R.id.options_druh, "Prenájom");
		select(form, R.id.options_typ, "2-izbový byt");
		assertTrue(shown(form, R.id.row_energie) && shown(form, R.id.row_poschodie) && shown(form, R.id.row_novostavba));
		select(form, R.id.options_okres, "Bratislava II");
		select(form, R.id.options_obec, "Ružinov");
		AutoCompleteTextView street = (AutoCompleteTextView) form.findViewById(R.id.options_ulica);
		// Choosing Ružinov fills the street suggestions, led by Bajkalská.
		assertEquals("Bajkalská", street.getAdapter().getItem(0).toString());

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLatitude(48.22);
		at.setLongitude(17.40);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at);
		Locale host = Locale.getDefault();
		// The Slovak default locale, with a decimal comma, holds only while the GPS screen is
		// created and is restored right after.
		Locale.setDefault(new Locale("sk", "SK"));
		form.findViewById(R.id.insert_gps).performClick();
		GpsSuggestionsActivity gps = AppHost.follow(insert);
		Locale.setDefault(host);
		ListView near = gps.getListView();
		assertEquals("Senec", near.getAdapter().getItem(0).toString());
		near.performItemClick(null, 0, 0);
		// GpsSuggestionsActivity's result is handed back to the insert screen, which sets district
		// and municipality to Senec and opens the street list; its second entry is chosen.
		AppHost.returnResult(insert, gps.getIntent(), gps);
		AppHost.settle(300);
		assertEquals("Senec", text(form, R.id.options_okres));
		assertEquals("Senec", text(form, R.id.options_obec));
		assertTrue(street.isPopupShowing());
		street.setListSelection(1);
		street.performCompletion();
		assertEquals("Hurbanova", text(form, R.id.options_ulica));
		((TextView) form.findViewById(R.id.options_title)).setText("Byt pri jazere");
		((TextView) form.findViewById(R.id.options_cena)).setText("600");

		// Page 1 of the adapter is the media fragment.
		insert.insertad_tabs.check(R.id.tab_media);
		InsertAdMediaFragment media = (InsertAdMediaFragment) insert.adapter.getItem(1);
		pick(insert, media, 1, "content://media/external/images/media/7");
		pick(insert, media, 2, "content://media/external/video/media/8");
		ListView files = media.list;
		// The photo gets a thumbnail and the video is listed as "Video"; deleting the video leaves
		// one file.
		assertNotNull(((FileItem) files.getAdapter().getItem(0)).thumb);
		assertEquals("Video", ((TextView) files.getAdapter().getView(1, null, files).findViewById(R.id.title)).getText());
		files.getAdapter().getView(1, null, files).findViewById(R.id.button_delete).performClick();
		assertEquals(1, files.getAdapter().getCount());

		// Item 0 sends the ad; accepting payment by credit uploads it, and the answer dialog holds
		// an sms view.
		AppHost.selectMenuItem(insert, 0);
		AppHost.press(AppHost.waitForDialog("Prajete si uhradiť inzerát z kreditu?"), AlertDialog.BUTTON_POSITIVE);
		AppHost.waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sms) != null);
		ProgressDialog progress = null;
		// The last shown ProgressDialog is the upload's; it must have reached its maximum.
		for (Dialog d : ShadowDialog.getShownDialogs())
			progress = d instanceof ProgressDialog ? (ProgressDialog) d : progress;
		assertTrue(progress.getMax() > 1000);
		assertEquals(progress.getMax(), progress.getProgress());
		AlertDialog sms = ShadowAlertDialog.getLatestAlertDialog();
		// The SMS text ends with the new ad's id, 10013.
		assertEquals("TRE 10013", ((TextView) sms.findViewById(R.id.sms)).getText().toString());
		AppHost.press(sms, AlertDialog.BUTTON_NEGATIVE);
		// Dismissing the answer dialog makes the app open the active list, whose first row is the
		// new ad.
		ResultsActivity active = list(insert, 0);
		assertEquals("AKTÍVNE INZERÁTY", AppHost.title(active));
		Result ad = row(active, 0);
		assertEquals(10013, ad.id);
		// Each field is joined into one string; with the video deleted only one picture remains.
		assertEquals("Byt pri jazere 600.0 4 402 1", ad.title + " " + ad.cena + " " + ad.mesto_id + " " + ad.ulica_id + " " + ad.obrazokPocet);
	}

	@Test
	public void editOpensTheTickedAdFilledAndSavesTheChange() {
		ResultsActivity active = list(start("jana"), R.string.ACTIVE);
		// First pass: none ticked; second pass: both ticked. Each must show the exactly-one toast,
		// and the reset makes sure the check sees this pass's toast.
		for (int ticked = 0; ticked < 2; ticked++) {
			tick(active, 0, ticked > 0);
			tick(active, 1, ticked > 0);
			ShadowToast.reset();
			AppHost.selectMenuItem(active, 99);
			assertEquals("Označte práve jeden inzerát.", ShadowToast.getTextOfLatestToast());
		}
		// Only row 1 stays ticked, so menu item 99 opens that ad for editing.
		tick(active, 0, false);
		AppHost.selectMenuItem(active, 99);
		InsertAdActivity edit = AppHost.follow(active);
		View form = form(edit);
		// Every form field is filled from the ad being edited.
		assertEquals("Prenájom Garsónka € Nitra Nitra Garsónka pri univerzite 380.0 Chrenovská 2 2 4 28",
				text(form, R.id.options_druh) + " " + text(form, R.id.options_typ) + " " + text(form, R.id.options_mena) + " "
				+ text(form, R.id.options_okres) + " " + text(form, R.id.options_obec) + " " + text(form, R.id.options_title) + " "
				+ text(form, R.id.options_cena) + " " + text(form, R.id.options_ulica) + " " + text(form, R.id.options_ulica_cislo) + " "
				+ text(form, R.id.options_poschodie) + " " + text(form, R.id.options_poschodi) + " " + text(form, R.id.options_uzitkova_plocha));
		assertTrue(((CheckBox) form.findViewById(R.id.options_energie)).isChecked());
		assertTrue(((CheckBox) form.findViewById(R.id.options_studentsky_podnajom)).isChecked());
		assertTrue(!shown(form, R.id.options_agent_box) && shown(form, R.id.row_energie));
		((TextView) form.findViewById(R.id.options_cena)).setText("350");
		form.findViewById(R.id.send).performClick();
		AppHost.press(AppHost.waitForDialog("Inzerát bol upravený."), AlertDialog.BUTTON_POSITIVE);
		active = list(edit, 0);
		// After saving, the edited ad heads the active list with the new price of 350.
		assertEquals("10007 10001 10009", ids(active));
		assertEquals(350, row(active, 0).cena, 0);
	}

	@Test
	public void myAdsUpdateDeleteActivateAndDeleteForGoodReloadTheirLists() {
		ResultsActivity r = list(start("jana"), R.string.ACTIVE);
		assertEquals("Aktualizovať", r.button_left.getText().toString());
		// The right button with nothing ticked only shows a toast.
		tap(r.button_right);
		assertEquals("Označte aspoň jeden inzerát.", ShadowToast.getTextOfLatestToast());
		tick(r, 1, true);
		tap(r.button_left);
		// After the update, ad 10007 moves to the head of the reopened list.
		r = list(r, R.string.ACTIVE);
		assertEquals("10007 10001 10009", ids(r));
		tick(r, 0, true);
		// Deleting 10007 from the active list leaves 10001 and 10009.
		tap(r.button_right);
		assertEquals("10001 10009", ids(r));
		r = list(r, R.string.INACTIVE);
		assertEquals("Aktivovať", r.button_left.getText().toString());
		tick(r, 0, true);
		// Activating the only inactive ad empties that list.
		tap(r.button_left);
		assertEquals("", ids(r));
		r = list(r, R.string.DELETED);
		assertEquals("10007 10012", ids(r));
		tick(r, 0, true);
		// In the deleted list the left button brings 10007 back, and the right button then deletes
		// 10012 for good.
		tap(r.button_left);
		assertEquals("10012", ids(r));
		tick(r, 0, true);
		tap(r.button_right);
		assertEquals("", ids(r));
		assertEquals("0 ponúk", r.results_count.getText().toString());
		// The active list now also holds 10011, activated earlier, and 10007, brought back.
		assertEquals("10007 10011 10001 10009", ids(list(r, R.string.ACTIVE)));
	}

	@Test
	public void aboutShowsTitleAndOpensSiteAndMail() {
		AboutActivity about = AppHost.openMenuItem(start("jana"), R.string.PREVADZKOVATEL);
		assertEquals(about.getString(R.string.PREVADZKOVATEL), AppHost.title(about));
		// The site link starts ACTION_VIEW on the site's address.
		about.findViewById(R.id.landaria_url).performClick();
		Intent site = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.realty-portal.example", site.getAction() + " " + site.getData());
		// Both the email link and the feedback button start ACTION_SENDTO to the same mailto
		// address.
		for (int id : new int[] { R.id.landaria_email, R.id.button_feedback }) {
			about.findViewById(id).performClick();
			Intent mail = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO + " mailto:support@realty-portal.example", mail.getAction() + " " + mail.getData());
		}
	}
}
