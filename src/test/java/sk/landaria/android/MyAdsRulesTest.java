/*
 * Robolectric tests for the own-ads flows: the insert form and what its first page writes into a
 * Multipart, sending it and the dialog that answers, the multipart upload with its progress
 * reports, parsing insert answers, and the own-ads lists and row actions. Each test runs under the
 * server rule and starts with API initialised and a saved login. Tests that use the form first
 * call open(), then fillIn() to set the pickers and text fields, and then fill() or send() to read
 * or submit them. The insert activity and its form view are the only state shared between these
 * helpers.
 */
package sk.landaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.ExternalResource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sk.landaria.android.api.API;
import sk.landaria.android.api.CountingMultipartEntity;
import sk.landaria.android.api.FileItem;
import sk.landaria.android.api.InsertAdResponse;
import sk.landaria.android.api.Multipart;
import sk.landaria.android.api.Net;
import sk.landaria.android.api.UserAdsController;
import sk.landaria.android.myadsactions.IEditActions;
import sk.landaria.android.myadsactions.MyAdsActionSupplier;
import sk.landaria.android.utils.Functional;

/** The rules under J23-J25: the form's required fields and keys, the upload, the answers, own-ads lists. */
@RunWith(RobolectricTestRunner.class)
public class MyAdsRulesTest {
	/**
	 * Set by open(); stay null in tests that never call it.
	 */
	InsertAdActivity insert;
	View form;

	/**
	 * The server rule wraps every test; one test also stops and restarts it to drop the
	 * server-side session.
	 */
	@Rule
	public ExternalResource server = AppHost.server();

	@Before
	public void setUp() {
		// Runs before every test, so each starts with a saved login; tests that call the server
		// directly still call API.login themselves.
		API.Initialize(RuntimeEnvironment.getApplication());
		AppHost.saveLogin("jana", "jana123");
	}

	void open() {
		// setup() creates, starts and resumes the activity, so the form's views exist before
		// form() is read.
		insert = Robolectric.buildActivity(InsertAdActivity_.class).setup().get();
		form = MyAdsJobsTest.form(insert);
	}

	/**
	 * The price goes in as raw text, so "" leaves the required price empty and "12a" gives a price
	 * the server refuses.
	 */
	void fillIn(String druh, String typ, String price) {
		MyAdsJobsTest.select(form, R.id.options_druh, druh);
		MyAdsJobsTest.select(form, R.id.options_typ, typ);
		((TextView) form.findViewById(R.id.options_title)).setText("Byt");
		((TextView) form.findViewById(R.id.options_cena)).setText(price);
		MyAdsJobsTest.select(form, R.id.options_okres, "Bratislava II");
		MyAdsJobsTest.select(form, R.id.options_obec, "Ružinov");
	}

	/**
	 * Casts the adapter's first page to IMultipartFiller and fills a fresh Multipart. It asserts
	 * that fill's boolean equals complete, and returns the Multipart so callers can see what was
	 * added even when filling stopped early.
	 */
	Multipart fill(boolean complete) {
		Multipart m = new Multipart();
		assertEquals(complete, ((IMultipartFiller) insert.adapter.getItem(0)).fill(m));
		return m;
	}

	/**
	 * String.valueOf turns a null message into the text "null" instead of throwing.
	 */
	static String message() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void saveStopsAtTheFirstMissingRequiredFieldFocusesItAndSendsNothing() {
		open();
		fillIn("Predaj", "2-izbový byt", "");
		// Filling stops at the first missing required field: action, kind and title were added,
		// the empty price was not, and nothing after it was written.
		assertEquals("[action, data[NEHNUT_DRUH], data[NEHNUT_TITULOK]]", fill(false).formData.keySet().toString());
		assertEquals("Treba vyplniť položku: Cena *", message());
		assertTrue(form.findViewById(R.id.options_cena).isFocused());
		// Counting dialogs before Send proves that Send shows exactly one new dialog with the same
		// message, so nothing is sent.
		int dialogs = ShadowDialog.getShownDialogs().size();
		form.findViewById(R.id.send).performClick();
		// Gives any background send time to run before the dialog count is checked.
		AppHost.settle(1000);
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		assertEquals("Treba vyplniť položku: Cena *", message());
	}

	@Test
	public void fillSendsTheKeysOfItsFormAndTypeAndShowsTheirRows() {
		open();
		fillIn("Prenájom", "Garsónka", "450");
		// Worked mapping: Prenájom is sent as 3, Garsónka as 101, Bratislava II and Ružinov as 2
		// and 2; unticked boxes go as 0 and the currency, material and condition pickers default
		// to 1.
		assertEquals("{action=insert, data[NEHNUT_DRUH]=3, data[NEHNUT_TITULOK]=Byt, data[NEHNUT_CENA]=450, "
				+ "data[NEHNUT_NOVOSTAVBA]=0, data[NEHNUT_TYP]=101, data[NEHNUT_MENA]=1, data[NEHNUT_OKRES]=2, "
				+ "data[NEHNUT_MESTO_ID]=2, data[NEHNUT_ULICA_ZOBRAZIT]=0, data[NEHNUT_STUDENTS]=0, data[NEHNUT_ENERGIE]=0, "
				+ "data[NEHNUT_BALKON]=0, data[NEHNUT_PIVNICA]=0, data[NEHNUT_VYTAH]=0, data[NEHNUT_MATERIAL]=1, data[NEHNUT_STAV]=1}",
				fill(true).formData.toString());
		MyAdsJobsTest.select(form, R.id.options_druh, "Predaj");
		MyAdsJobsTest.select(form, R.id.options_typ, "Rodinný dom");
		// For Predaj with Rodinný dom the keys end at ULICA_ZOBRAZIT, so the student, energy,
		// balcony, cellar, lift, material and condition keys are not sent.
		assertEquals("[action, data[NEHNUT_DRUH], data[NEHNUT_TITULOK], data[NEHNUT_CENA], data[NEHNUT_NOVOSTAVBA], "
				+ "data[NEHNUT_TYP], data[NEHNUT_MENA], data[NEHNUT_OKRES], data[NEHNUT_MESTO_ID], data[NEHNUT_ULICA_ZOBRAZIT]]",
				fill(true).formData.keySet().toString());
		// The shown rows match the sent keys: energy and balcony hidden, new-build shown; Záhrada
		// then hides new-build too.
		assertEquals("false false true", MyAdsJobsTest.shown(form, R.id.row_energie) + " "
				+ MyAdsJobsTest.shown(form, R.id.row_balkon) + " " + MyAdsJobsTest.shown(form, R.id.row_novostavba));
		MyAdsJobsTest.select(form, R.id.options_typ, "Záhrada");
		assertFalse(MyAdsJobsTest.shown(form, R.id.row_novostavba));
	}

	void send(String answer) {
		form.findViewById(R.id.send).performClick();
		// Waits for a dialog with exactly this message before pressing OK, so a wrong answer fails
		// the wait.
		AppHost.press(AppHost.waitForDialog(answer), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void saveShowsTheSaveErrorTheLoginErrorOrTheFreeAnswer() {
		open();
		fillIn("Predaj", "Rodinný dom", "12a");
		// A price of "12a" reaches the server and comes back as the save error.
		send("Inzerát sa nepodarilo uložiť.");
		// After the restart the next send answers with the login error, even with a valid price,
		// until API.login runs again.
		AppHost.stopServer();
		AppHost.startServer();
		((TextView) form.findViewById(R.id.options_cena)).setText("95000");
		send("Chyba: Nie ste prihlásený");
		API.login("jana", "jana123");
		send("Inzerát bol bezplatne zverejnený.");
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A free insert opens the results screen in mode 5.
		assertEquals(ResultsActivity_.class.getName() + " 5", next.getComponent().getClassName() + " " + next.getIntExtra("mode", 0));
	}

	@Test
	public void anAdWithPhotosIsChargedUnlessPaidFromCreditThatCoversTheFee() throws Exception {
		MyAdsJobsTest.MediaStore.holdPhoto();
		// A credit of 3 covers the fee; the final check shows 1.0 left after one paid insert, so
		// the fee is 2.
		AppHost.server.giveCredit("jana", 3);
		open();
		fillIn("Predaj", "Rodinný dom", "95000");
		MyAdsJobsTest.pick(insert, (InsertAdMediaFragment) insert.adapter.getItem(1), 1, "content://media/external/images/media/7");
		String answers = "";
		// Declining to pay from credit leads to the dialog with the SMS view; accepting pays from
		// credit and gives the free answer.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			form.findViewById(R.id.send).performClick();
			AppHost.press(AppHost.waitForDialog("Prajete si uhradiť inzerát z kreditu?"), button);
			// The answer arrives in the background, so this polls for either outcome before
			// reading which one came.
			AppHost.waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sms) != null
					|| "Inzerát bol bezplatne zverejnený.".equals(message()));
			answers += ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sms) != null ? "SMS " : "free ";
		}
		assertEquals("SMS free ", answers);
		assertTrue(API.getCreditJson("jana").contains("\"credit\":1.0"));
	}

	@Test
	public void postMultipartSendsEveryPartAndReportsTheTotalThenTheBytesSent() throws Exception {
		// Logs in first because the upload below is sent as that user.
		API.login("jana", "jana123");
		Multipart m = new Multipart();
		m.addFormData("action", "insert");
		for (String[] kv : new String[][] { { "DRUH", "1" }, { "TITULOK", "Dom" }, { "CENA", "99000" }, { "TYP", "201" },
				{ "OKRES", "2" }, { "MESTO_ID", "2" } })
			m.addFormData("data[NEHNUT_" + kv[0] + "]", kv[1]);
		FileItem photo = new FileItem();
		photo.name = "photos[]";
		photo.type = "image/jpeg";
		photo.file = File.createTempFile("photo", ".jpg");
		// Writes a real 200×100 JPEG so the file part has content to count.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 100, 1), "jpg", photo.file);
		m.addFileItem(photo);
		final List<Long> progress = new ArrayList<Long>();
		InsertAdResponse answer = new InsertAdResponse(Net.postMultipart(API.JSON_URL, m, new CountingMultipartEntity.ProgressListener() {
			public void transferred(long num) {
				progress.add(num);
			}
		}, "jana"));
		// A stored insert answers with loginstatus 1, status 1 and the new ad's id in data.
		assertEquals("1 1 10013", answer.loginstatus + " " + answer.status + " " + answer.data);
		// The first report is the negated total length, which is larger in magnitude than the
		// photo alone because the form parts are counted too.
		assertTrue(progress.get(0) < -photo.file.length());
		// The loop starts at 2 so the negative total at index 0 is not compared; the byte counts
		// that follow must rise strictly.
		for (int i = 2; i < progress.size(); i++)
			assertTrue(progress.get(i) > progress.get(i - 1));
		// The last count equals the total announced first, so every byte was reported.
		assertEquals(-progress.get(0), (long) progress.get(progress.size() - 1));
		// One stored photo shows as NEHNUT_OBRAZOK 1 on the new ad.
		assertTrue(API.getResultJson(10013, "jana").contains("\"NEHNUT_OBRAZOK\":1"));
	}

	@Test
	public void insertAdResponseTellsChargedFreeAndTheFirstError() {
		// chargestatus 1 marks the insert as charged, and data carries its id.
		InsertAdResponse charged = new InsertAdResponse("{\"loginstatus\":1,\"status\":1,\"chargestatus\":1,\"data\":10013}");
		assertTrue(charged.isCharged() && charged.data == 10013);
		assertFalse(new InsertAdResponse("{\"loginstatus\":1,\"status\":1,\"chargestatus\":0,\"data\":10014}").isCharged());
		// error holds only the first entry of the error array.
		assertEquals("Zlá cena", new InsertAdResponse("{\"loginstatus\":1,\"status\":0,\"error\":[\"Zlá cena\",\"x\"]}").error);
		// A body that is not JSON leaves zeros and a null error instead of throwing.
		InsertAdResponse broken = new InsertAdResponse("<html>");
		assertEquals("0 0 null", broken.loginstatus + " " + broken.status + " " + broken.error);
	}

	@Test
	public void ownAdListsNameTheirButtonsAndTheServersLists() {
		// Indexed by mode minus 5 for the own-ads modes 5 to 7; mode 8 must throw.
		String[] captions = { "Aktualizovať/Zmazať", "Aktivovať/Zmazať", "Aktivovať/Zmazať" };
		for (int mode = 5; mode <= 7; mode++) {
			IEditActions a = MyAdsActionSupplier.getEditActions(mode);
			assertEquals(captions[mode - 5], a.leftButtonText() + "/" + a.rightButtonText());
		}
		assertThrows(RuntimeException.class, () -> MyAdsActionSupplier.getEditActions(8));
		API.login("jana", "jana123");
		// After deleting 10011 from the inactive list, the expired list is empty and the deleted
		// list holds 10011.
		UserAdsController.delete(UserAdsController.INACTIVE, Arrays.asList(10011), "jana");
		assertEquals(0, API.getIntFromJson(API.getExpiredJson(1, 15, "jana"), "count"));
		assertTrue(API.getDeletedJson(1, 15, "jana").contains("\"NEHNUT_ID\":10011"));
		// Moving 10011 and 10012 to active brings the active count to 5.
		UserAdsController.moveTo(UserAdsController.ACTIVE, Arrays.asList(10011, 10012), "jana");
		assertEquals(5, API.getIntFromJson(API.getActiveJson(1, 15, "jana"), "count"));
	}

	/** A recycled own-ads row shows the tick of its new position, not of the row it was. */
	@Test
	public void aRecycledOwnAdRowShowsItsOwnTick() {
		ResultsActivity r = MyAdsJobsTest.list(AppHost.startApp(), R.string.ACTIVE);
		ResultsAdapter a = ((ResultsEndlessAdapter) r.listView.getAdapter()).getWrapped();
		// A null convertView builds a fresh row; ticking it sets the state that the later getView
		// calls must follow.
		View row = a.getView(0, null, r.listView);
		((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
		// Reusing the ticked row for position 1 must untick it, and reusing it for position 0 must
		// tick it again, because the tick is kept per position in the adapter, not in the view.
		assertFalse(((CheckBox) a.getView(1, row, r.listView).findViewById(R.id.checkbox)).isChecked());
		assertTrue(((CheckBox) a.getView(0, row, r.listView).findViewById(R.id.checkbox)).isChecked());
		assertEquals("[0]", a.getCheckedPositions().toString());
	}

	/** The camera's photo arrives also when the insert screen was recreated while the camera was open. */
	@Test
	public void cameraPhotoArrivesAfterTheScreenWasRecreated() {
		// Keeps the controller so the activity can be recreated while the camera request is
		// outstanding.
		ActivityController<InsertAdActivity_> c = Robolectric.buildActivity(InsertAdActivity_.class).setup();
		MyAdsJobsTest.form(c.get());
		c.get().insertad_tabs.check(R.id.tab_media);
		((InsertAdMediaFragment) c.get().adapter.getItem(1)).getView().findViewById(R.id.button_add).performClick();
		AppHost.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// The request code is taken before recreate so the result can be delivered to the new
		// instance.
		int request = shadowOf(c.get()).getNextStartedActivityForResult().requestCode;
		c.recreate();
		// Builds the form on the recreated instance before the result arrives.
		MyAdsJobsTest.form(c.get());
		// RESULT_OK with null data is the camera case; it must still add a Foto item to the media
		// list.
		shadowOf(c.get()).callOnActivityResult(request, Activity.RESULT_OK, null);
		ListView files = ((InsertAdMediaFragment) c.get().adapter.getItem(1)).list;
		assertEquals("Foto", ((FileItem) files.getAdapter().getItem(0)).displayType);
	}

	/** An action that got no answer shows the error and does not run the success action. */
	@Test
	public void doActionTaskRunsItsActionOnlyOnAnAnswer() {
		// An array so the lambda can change the counter.
		final int[] done = {0};
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Functional.Action count = () -> done[0]++;
		new DoActionTask(a, "action=update&ids=10001", count).execute();
		// With an answer, the success action runs exactly once.
		AppHost.waitFor("the answer", () -> done[0] == 1);
		AppHost.server.failing("update");
		new DoActionTask(a, "action=update&ids=10001", count).execute();
		AppHost.waitFor("the error", () -> AccountTest.shown(a.getString(R.string.error_send_generic)));
		// After the update action fails, the error is shown and the counter stays at 1.
		assertEquals(1, done[0]);
	}
}
