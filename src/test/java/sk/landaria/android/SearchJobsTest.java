/*
 * Robolectric tests of the search form and its type, location and full-text pickers, each run from
 * the app's start. setUp starts the app and waits for the first count, 6, which the form shows in
 * the Search button's label. count() polls that label because every change re-counts in the
 * background. drag() moves the range bars with a touch-down and a touch-up, and comeBack()
 * searches and reopens the form from the results' menu to check what was saved.
 */
package sk.landaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.ExternalResource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2-J5: the search form and its pickers, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	SearchActivity s;

	@Rule
	public ExternalResource server = AppHost.server();

	@Before
	public void setUp() {
		s = AppHost.startApp();
		// Waiting here ensures every test begins after the first count has arrived.
		count(s, 6);
	}

	/** J2: each change re-counts; Search saves the form and opens its results; Search from the menu shows it again. */
	@Test
	public void formRecountsSearchesAndComesBackSaved() {
		assertEquals("6 ponúk", s.results_count.getText().toString());
		assertEquals(View.GONE, s.row_studentsky_podnajom.getVisibility());
		assertEquals(View.GONE, s.box_vzdialenost.getVisibility());
		s.novostavby.performClick();
		count(s, 3);
		s.realitne_kancelarie.performClick();
		count(s, 2);
		// Dragging the area bar's thumb from 0.95 to 0.093 of its width sets an upper limit of 64
		// m².
		drag(s.vymera_seekbar, 0.95f, 0.093f);
		assertEquals("Do 64 m²", s.vymera.getText().toString());
		count(s, 1);
		// Two drags move the lower price thumb to the middle and then the upper thumb to the end,
		// giving only a lower limit of 75000 €.
		drag(s.cena_seekbar, 0.01f, 0.5f);
		drag(s.cena_seekbar, 0.99f, 1f);
		assertEquals("Od 75000 €", s.cena.getText().toString());
		// Switching to rent shows the student-sublet row, and ticking it brings the count to 0.
		s.radio_prenajom.performClick();
		assertEquals(View.VISIBLE, s.row_studentsky_podnajom.getVisibility());
		s.studentsky_podnajom.performClick();
		count(s, 0);
		assertEquals("0 ponúk", s.results_count.getText().toString());
		// Back on sale the row hides again but its box stays ticked, as the reopened form shows.
		s.radio_predaj.performClick();
		assertEquals(View.GONE, s.row_studentsky_podnajom.getVisibility());
		count(s, 1);
		s.search_button.performClick();
		ResultsActivity r = AppHost.follow(s);
		AppHost.waitFor("the results", () -> r.results_count.getText().length() > 0);
		assertEquals("NA PREDAJ", AppHost.title(r));
		assertEquals("1 ponuka", r.results_count.getText().toString());
		assertEquals(10005, ((ResultsEndlessAdapter) r.listView.getAdapter()).getWrapped().getItem(0).id);
		// Reopening Search from the results' menu must restore the saved radios, boxes, texts and
		// bar positions.
		SearchActivity back = AppHost.openMenuItem(r, R.string.VYHLADAVANIE);
		assertTrue(back.radio_predaj.isChecked() && back.novostavby.isChecked() && back.studentsky_podnajom.isChecked());
		assertFalse(back.realitne_kancelarie.isChecked());
		assertEquals(View.GONE, back.row_studentsky_podnajom.getVisibility());
		assertEquals("Od 75000 € / Do 64 m²", back.cena.getText() + " / " + back.vymera.getText());
		// The upper price thumb was saved at the bar's absolute maximum.
		assertEquals(back.cena_seekbar.getAbsoluteMaxValue(), back.cena_seekbar.getSelectedMaxValue());
		count(back, 1);
	}

	/** J3: a group row ticks its types, a child row unticks one; OK shows the names and re-counts. */
	@Test
	public void typePickerGroupRowTicksItsTypes() {
		s.findViewById(R.id.box_druh).performClick();
		AdTypePickerActivity t = AppHost.follow(s);
		AppHost.settle(100);
		// The group row ticks all its types; the settles let the list redraw before the next
		// click.
		t.list.getChildAt(0).performClick();
		AppHost.settle(100);
		// Clicking the child row unticks one type, leaving the six names below and a count of 4.
		t.list.getChildAt(1).performClick();
		AppHost.selectMenuItem(t, AdTypePickerActivity.ITEM_OK);
		AppHost.returnResult(s, t.getIntent(), t);
		String names = "1-izbový byt, 2-izbový byt, 3-izbový byt, 4-izbový byt, 5 a viac izbový byt, Mezonet";
		assertEquals(names, s.druh.getText().toString());
		count(s, 4);
		assertEquals(names, comeBack(s).druh.getText().toString());
	}

	/** J4: typing brings suggestions, a pick adds a row, delete removes one; the form shows the names and the distance. */
	@Test
	public void locationPickerAddsDeletesAndShowsTheDistance() {
		s.findViewById(R.id.box_lokalita).performClick();
		AdLocationPickerActivity l = AppHost.follow(s);
		// Suggestions for "sen" list districts before the town; pick() takes the first one.
		assertEquals("[Senec (okres), Senica (okres), Senec (obec)]", pick(l.location_autocomplete, "sen"));
		AppHost.selectMenuItem(l, AdLocationPickerActivity.ITEM_OK);
		AppHost.returnResult(s, l.getIntent(), l);
		assertEquals("Senec (okres)", s.lokalita.getText().toString());
		assertEquals(View.VISIBLE, s.box_vzdialenost.getVisibility());
		// One district with the distance box visible gives a count of 2.
		count(s, 2);
		s.findViewById(R.id.box_lokalita).performClick();
		l = AppHost.follow(s);
		assertEquals("[Trnavský kraj, Trnava (okres), Trnava (obec)]", pick(l.location_autocomplete, "trn"));
		AppHost.settle(100);
		// The new pick joined Senec, making two rows; deleting the second removes it and leaves
		// only Senec.
		assertEquals(2, l.list.getChildCount());
		l.list.getChildAt(1).findViewById(R.id.delete_button).performClick();
		AppHost.selectMenuItem(l, AdLocationPickerActivity.ITEM_OK);
		AppHost.returnResult(s, l.getIntent(), l);
		assertEquals("Senec (okres)", s.lokalita.getText().toString());
		// Progress 3 means 15 km, which raises the count to 3.
		s.vzdialenost_seekbar.setProgress(3);
		assertEquals("15 km", s.vzdialenost.getText().toString());
		count(s, 3);
		SearchActivity back = comeBack(s);
		assertEquals("Senec (okres)", back.lokalita.getText().toString());
		assertEquals(View.VISIBLE, back.box_vzdialenost.getVisibility());
		assertEquals("15 km", back.vzdialenost.getText().toString());
		count(back, 3);
	}

	/** J4's picker started without locations, which it allows, returns the one picked. */
	@Test
	public void locationPickerWithoutLocationsReturnsThePick() {
		AdLocationPickerActivity l = Robolectric.buildActivity(AdLocationPickerActivity_.class).setup().get();
		pick(l.location_autocomplete, "sen");
		AppHost.selectMenuItem(l, AdLocationPickerActivity.ITEM_OK);
		// The picker returns its locations as a serialized LocationData extra under LOCATIONS.
		LocationData d = (LocationData) shadowOf(l).getResultIntent().getSerializableExtra(AdLocationPickerActivity.LOCATIONS);
		assertEquals("[Senec (okres)]", d.suggestions.toString());
	}

	/** J5: terms go into the history, newest first; a deleted row stays gone after a new start; a row picks its term. */
	@Test
	public void fulltextHistoryIsKeptNewestFirstAndDeletable() {
		fulltext("novy");
		assertEquals("novy", s.button_fulltext.getText().toString());
		count(s, 2);
		fulltext("dom");
		// The second term replaces the first, narrowing the count from 2 to 1.
		count(s, 1);
		AdFulltextActivity f = openFulltext(s);
		// The history lists the newest term first.
		assertEquals("dom, novy", history(f.list));
		f.list.getChildAt(1).findViewById(R.id.delete_button).performClick();
		AppHost.selectMenuItem(f, AdFulltextActivity.ITEM_OK);
		// Starting the app again shows that the deleted term stayed gone.
		SearchActivity again = AppHost.startApp();
		f = openFulltext(again);
		assertEquals("dom", history(f.list));
		f.list.performItemClick(f.list.getChildAt(0), 0, 0);
		// Picking a history row returns its term to the form.
		AppHost.returnResult(again, f.getIntent(), f);
		assertEquals("dom", again.button_fulltext.getText().toString());
		assertEquals("dom", comeBack(again).button_fulltext.getText().toString());
	}

	/** Searches and opens Search again from the results' side menu. */
	private static SearchActivity comeBack(SearchActivity from) {
		// Presses Search so the form is saved before the menu reopens it.
		from.search_button.performClick();
		return AppHost.openMenuItem(AppHost.follow(from), R.string.VYHLADAVANIE);
	}

	private void fulltext(String term) {
		AdFulltextActivity f = openFulltext(s);
		f.location_autocomplete.setText(term);
		AppHost.selectMenuItem(f, AdFulltextActivity.ITEM_OK);
		// Hands the picker's result back to the search activity, so its button shows the term.
		AppHost.returnResult(s, f.getIntent(), f);
	}

	private static AdFulltextActivity openFulltext(SearchActivity from) {
		from.button_fulltext.performClick();
		AdFulltextActivity f = AppHost.follow(from);
		// Lets the history list lay out its rows before callers read child views.
		AppHost.settle(100);
		return f;
	}

	private static String history(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			b.append(i > 0 ? ", " : "").append(list.getAdapter().getItem(i));
		return b.toString();
	}

	/** Types text, waits for the dropdown and picks its first row; returns the suggestions shown. */
	private static String pick(AutoCompleteTextView field, String text) {
		field.setText(text);
		// Suggestions arrive in the background, so this waits for the dropdown before reading its
		// adapter.
		AppHost.waitFor("suggestions for " + text, () -> field.isPopupShowing());
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < field.getAdapter().getCount(); i++)
			b.append(i > 0 ? ", " : "").append(field.getAdapter().getItem(i));
		// Selecting row 0 and then completing makes the field take the first suggestion, as a tap
		// would.
		field.setListSelection(0);
		field.performCompletion();
		return b.append("]").toString();
	}

	private static void count(SearchActivity search, int n) {
		// The count exists only in the button's label, so the wait compares the whole "Vyhľadať
		// (n)" text.
		AppHost.waitFor("the count " + n, () -> search.search_button.getText().toString().equals("Vyhľadať (" + n + ")"));
	}

	private static void drag(View bar, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// The touch is at half the bar's height; x is the given fraction of the width.
		int y = bar.getHeight() / 2;
		// Both events share one time and no move event is sent, so the bar must react to the down
		// and up positions alone.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * from, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
	}
}
