/*
 * Checks, under Robolectric, the rules that searching and loading results rest on: how SearchData
 * turns its fields into query parameters and into price and area texts, how the type picker groups
 * and ticks types, how SearchStackManager keeps the fulltext history across a reload, how
 * suggestion and result JSON is parsed or rejected, how ResultsEndlessAdapter asks for pages until
 * the server's total, and that the price slider holds each amount once. setUp passes the
 * application to API.Initialize before every test body, so every API member and parser used here
 * runs after that call.
 */
package sk.landaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.landaria.android.api.API;
import sk.landaria.android.api.Result;
import sk.landaria.android.api.SearchResults;
import sk.landaria.android.api.Suggestion;
import sk.landaria.android.api.SuggestionsResults;
import sk.landaria.android.utils.SearchStackManager;

/** The rules the search and results jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
	/**
	 * The Robolectric application, set again in setUp for each test; the Intent,
	 * SearchStackManager and ResultsEndlessAdapter below are all built on it.
	 */
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Runs before every test body, so API.price, API.priceList and the parsers that go through
		// API are used only after API has this application.
		API.Initialize(app);
	}

	/** The query: arrays, fulltext and distance only when set, the students flag only for rent, agencies as KAT 0/2. */
	@Test
	public void searchParameters() {
		SearchData d = new SearchData();
		// A fresh SearchData gives only the seven base keys (price 0 to 1000000, area 0 to 1000,
		// DRUH 1, KAT 0, STAV 0); the TreeMap sorts the keys so the text compare does not depend
		// on the map's own order.
		assertEquals("{NEHNUT_CENA_DO=1000000, NEHNUT_CENA_OD=0, NEHNUT_DRUH=1, NEHNUT_KAT=0, NEHNUT_PLOCHA_DO=1000, NEHNUT_PLOCHA_OD=0, NEHNUT_STAV=0}",
				new TreeMap<String, String>(d.getSearchParameters()).toString());
		d.form = 3;
		d.types = new int[] {101, 102};
		// An empty district list still yields the NEHNUT_OKRES key, with an empty value, while
		// municipalities 4 and 5 are joined as 4,5.
		d.setObceOkresy(Arrays.asList(4, 5), new ArrayList<Integer>());
		// Each flag shows up in the expected map: novostavba turns STAV to 1, the students flag
		// with form 3 adds NEHNUT_STUDENTS=1, and leaving out agencies turns KAT from 0 to 2.
		d.novostavba = d.studentsky_podnajom = true;
		d.realitne_kancelarie = false;
		d.fulltext = "dom";
		d.distance = 15;
		// FULLTEXT and DISTANCE appear only now that they are set, and the types are joined with a
		// comma and no space, as 101,102.
		assertEquals("{DISTANCE=15, FULLTEXT=dom, NEHNUT_CENA_DO=1000000, NEHNUT_CENA_OD=0, NEHNUT_DRUH=3, NEHNUT_KAT=2, NEHNUT_OBEC=4,5, "
				+ "NEHNUT_OKRES=, NEHNUT_PLOCHA_DO=1000, NEHNUT_PLOCHA_OD=0, NEHNUT_STAV=1, NEHNUT_STUDENTS=1, NEHNUT_TYP=101,102}",
				new TreeMap<String, String>(d.getSearchParameters()).toString());
	}

	/** The price and area texts: whole range, only a top, only a bottom, both, and a top of 0 that sets no limit. */
	@Test
	public void rangeTexts() {
		int[][] prices = {{0, 1000000}, {0, 0}, {0, 500}, {100, 1000000}, {100, 500}, {100, 0}};
		// One SearchData serves every pair; each pass sets both bounds, so no earlier value leaks
		// into the next text.
		StringBuilder b = new StringBuilder();
		SearchData d = new SearchData();
		for (int[] p : prices) {
			d.priceFrom = p[0];
			d.priceTo = p[1];
			b.append(d.getPriceText()).append("; ");
		}
		// Traced per pair: 0 to 1000000 is the whole range and 0 to 0 has no top, so both give
		// Nezáleží; 0 to 500 has only a top; 100 to 1000000 and 100 to 0 both have only a bottom,
		// since 1000000 is the range's top and 0 sets no limit; 100 to 500 shows both bounds.
		assertEquals("Nezáleží; Nezáleží; Do 500 €; Od 100 €; 100 - 500 €; Od 100 €; ", b.toString());
		// For area the top of the range is 1000, so 50 to 1000 reads as only a bottom, while 999
		// is a real top and gives the range.
		d.areaFrom = 50;
		d.areaTo = 1000;
		assertEquals("Od 50 m²", d.getAreaText());
		d.areaTo = 999;
		assertEquals("50 - 999 m²", d.getAreaText());
	}

	/** Types group under their hundreds whatever the order; a group row ticks all its types, or unticks them when all are ticked. */
	@Test
	public void typePickerGroupsByHundreds() {
		// Opened with type 201 already ticked; setup() takes the activity through create, start,
		// resume and visible, so its adapter and list exist.
		AdTypePickerActivity t = Robolectric.buildActivity(AdTypePickerActivity_.class,
				new Intent(app, AdTypePickerActivity_.class).putExtra("types", new int[] {201})).setup().get();
		AdTypePickerAdapter a = t.adapter;
		// The input is unordered and includes the round hundreds themselves: 100 and 200 become
		// keys, not members, and 201 and 203 land under 200 in rising order.
		assertEquals("{100=[101], 200=[201, 203]}", a.groupTypesByHundreds(Arrays.asList(203, 200, 101, 100, 201)).toString());
		// The group count and ids come from the adapter's own data, not from the list grouped
		// above; the group at index 1 is 200.
		assertEquals(4, a.getGroupCount());
		assertEquals(200, a.getGroupId(1));
		View group = a.getGroupView(1, true, null, t.list);
		// With only 201 ticked the group is partly ticked, so the first click ticks all four of
		// its types; the second click, with all of them ticked, unticks them all. The TreeSet
		// sorts the ids for the compare.
		group.performClick();
		assertEquals("[201, 202, 203, 204]", new TreeSet<Integer>(a.getCheckedIds()).toString());
		group.performClick();
		assertTrue(a.getCheckedIds().isEmpty());
	}

	/** The fulltext history keeps the last 25, a repeated term moves to the top, and a save drops removed terms. */
	@Test
	public void searchStackOrderAndLimit() {
		SearchStackManager m = new SearchStackManager(app);
		// Pushing 27 terms, t0 to t26, against a limit of 25 drops the two oldest, t0 and t1.
		for (int i = 0; i < 27; i++)
			m.push("t" + i);
		// t5 is already held, so it moves to the top instead of being added twice; 25 terms
		// remain, and removing t2 leaves 24.
		m.push("t5");
		m.remove("t2");
		m.save();
		// A new manager reads what save() wrote, so the checks below cover what was stored, not
		// the first manager's memory.
		m = new SearchStackManager(app);
		assertEquals(24, m.searches.size());
		// Index 0 is the oldest term: t3 and t4 sit at 0 and 1, t6 to t26 at 2 to 22, and the
		// moved t5 at 23, which peek() returns as the top.
		assertEquals("t3", m.searches.get(0));
		assertEquals("t26", m.searches.get(22));
		assertEquals("t5", m.searches.peek());
	}

	/** Suggestions come in the order countries, regions, districts, municipalities, named by kind; a broken answer gives null. */
	@Test
	public void suggestionsParsing() {
		// The keys are unquoted and the strings single-quoted, which the org.json parser accepts.
		// The kinds arrive as municipalities, districts, regions, countries, with loginstatus 0,
		// yet a list still comes back, with the kinds in reverse order.
		SuggestionsResults r = SuggestionsResults.createFromJson("{loginstatus:0,data:{obce:[{suggestion:'Senec',nazov_okres:'Senec',id_okres:8,id_obec:4},"
				+ "{suggestion:'Bernolákovo',nazov_okres:'Senec',id_okres:8,id_obec:5}],okresy:[{suggestion:'Senec',id_okres:8}],"
				+ "kraje:[{suggestion:'Bratislavský kraj',id_okres:1001}],staty:[{suggestion:'Slovensko',id_okres:1000}]}}");
		StringBuilder b = new StringBuilder();
		for (Suggestion s : r.suggestions)
			b.append(s.name).append(s.isOkres() ? " " + s.okres_id : " " + s.obec_id).append("; ");
		// Names gain a tag by kind: the district Senec gets (okres), the municipality Senec gets
		// (obec), and Bernolákovo gets its district's name.
		assertEquals("Slovensko 1000; Bratislavský kraj 1001; Senec (okres) 8; Senec (obec) 4; Bernolákovo (Senec) 5; ", b.toString());
		// Null comes back when loginstatus is missing, when a municipality entry is not an object,
		// and when there is no data at all.
		assertNull(SuggestionsResults.createFromJson("{data:{}}"));
		assertNull(SuggestionsResults.createFromJson("{loginstatus:1,data:{obce:[1]}}"));
		assertNull(SuggestionsResults.createFromJson("{loginstatus:1}"));
		// The GPS answer gives the suggestions as a flat data array; an entry with only id_okres
		// comes out as a district.
		assertTrue(SuggestionsResults.createFromGpsTask("{loginstatus:1,data:[{suggestion:'Senec',id_okres:8}]}").suggestions.get(0).isOkres());
	}

	/** An ad missing a required key is kept but not valid; a count of 0 falls back to the page; favourites are noted; broken answers. */
	@Test
	public void searchResultsParsing() throws Exception {
		// The ad holds every NEHNUT_ key the parser reads, numbers as 1 and texts as x; no
		// coordinate keys are set.
		JSONObject ad = new JSONObject();
		for (String k : "USER KAT DATE INS_DATE MESTO_ID MENA DRUH ULICA_ID OKRES TYP OBRAZOK STAV".split(" "))
			ad.put("NEHNUT_" + k, 1);
		for (String k : "TITULOK IMPORT_ID POPIS MESTO ADRESA TELEFON KONTAKT".split(" "))
			ad.put("NEHNUT_" + k, "x");
		ad.put("NEHNUT_ID", 7).put("NEHNUT_TYP", 101).put("NEHNUT_CENA", 550).put("NEHNUT_TOPOFFER", 2).put("NEHNUT_HIGHLIGHT", 1);
		// Copied through its text, so removing the price from the copy, which has id 8, leaves the
		// first ad whole.
		JSONObject broken = new JSONObject(ad.toString()).put("NEHNUT_ID", 8);
		broken.remove("NEHNUT_CENA");
		// count is 0 although two ads come, and the favourites list names the broken ad 8.
		String page = new JSONObject().put("loginstatus", 1).put("count", 0).put("data", new JSONArray().put(ad).put(broken))
				.put("fav", new JSONArray().put(8)).toString();
		SearchResults sr = SearchResults.createFromJson(page, null, 1, 15);
		// With a count of 0, the count falls back to the two ads on the page.
		assertEquals(2, sr.count);
		Result ok = sr.results.get(0);
		// HIGHLIGHT 1 counts as highlighted while TOPOFFER 2 does not count as a top offer; with
		// no coordinates, HasValidCoordinates is false.
		assertTrue(ok.valid && ok.highlight && !ok.topoffer && !ok.HasValidCoordinates());
		// Price 550 gives 550 €, and type 101 is shown as Garsónka.
		assertEquals("550 € Garsónka", ok.getPrice() + " " + ok.typ);
		// The ad without a price stays in the list, at index 1, but is marked invalid.
		assertFalse(sr.results.get(1).valid);
		// Parsing the page records the fav ids in the application's favourites manager.
		assertTrue(TRApplication.getInstance().getFavoritesManager().contains(8));
		// loginstatus 0 without data gives an empty result with count 0, not null; null comes only
		// for a missing loginstatus or for data entries that are not objects.
		assertEquals(0, SearchResults.createFromJson("{loginstatus:0,count:5}", null, 1, 15).count);
		assertNull(SearchResults.createFromJson("{count:5,data:[]}", null, 1, 15));
		assertNull(SearchResults.createFromJson("{loginstatus:1,data:[1]}", null, 1, 15));
	}

	/** Pages load while the rows stay below the server's total, which is reported once; then no more is asked. */
	@Test
	public void endlessAdapterStopsAtTheTotal() throws Exception {
		final List<Integer> asked = new ArrayList<Integer>(), reported = new ArrayList<Integer>();
		// The fetcher records the page number it is given and answers 15 empty ads for page 1 and
		// 5 for every later page, always with a total of 20.
		ResultsEndlessAdapter a = new ResultsEndlessAdapter(app, p -> {
			asked.add(p);
			JSONArray data = new JSONArray();
			for (int i = 0; i < (p == 1 ? 15 : 5); i++)
				data.put(new JSONObject());
			return "{loginstatus:1,count:20,data:" + data + "}";
		}) {
			// The counts are recorded instead of shown, so the test can check how often the total
			// is reported.
			@Override
			protected void notifyResultCount(int resultCount) {
				reported.add(resultCount);
			}
		};
		// The two steps of a load are called directly on this thread: page 1 brings 15 of 20 rows,
		// so more remains.
		assertTrue(a.cacheInBackground());
		a.appendCachedData();
		// Page 2 brings the rows to 15 + 5 = 20, the total, so loading ends.
		assertFalse(a.cacheInBackground());
		a.appendCachedData();
		// A call after the end returns false without asking the fetcher, so asked stays [1, 2].
		assertFalse(a.cacheInBackground());
		// getWrapped() holds all 20 rows, which shows the empty ads are kept as rows.
		assertEquals(20, a.getWrapped().getCount());
		assertEquals("[1, 2] [20]", asked + " " + reported);
	}

	/** A page that failed (null) adds no rows and ends the loading, on the first page as on a later one. */
	@Test
	public void endlessAdapterAddsNothingForAFailedPage() throws Exception {
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size and its
		// remove would throw. The answers come in call order: a failure, then a page of 2 rows out
		// of 20, then a failure.
		final List<String> answers = new ArrayList<String>(Arrays.asList(null, "{loginstatus:1,count:20,data:[{},{}]}", null));
		// The page number is ignored; each call takes the next answer.
		ResultsEndlessAdapter a = new ResultsEndlessAdapter(app, p -> answers.remove(0)) {
			@Override
			protected void notifyResultCount(int resultCount) {
			}
		};
		// A null first page ends the loading, and the append that follows adds nothing.
		assertFalse(a.cacheInBackground());
		a.appendCachedData();
		assertEquals(0, a.getWrapped().getCount());
		// Called again directly, the adapter still fetches; 2 rows of 20 leave more to load.
		assertTrue(a.cacheInBackground());
		a.appendCachedData();
		// A later failure also returns false and keeps the 2 rows already held.
		assertFalse(a.cacheInBackground());
		a.appendCachedData();
		assertEquals(2, a.getWrapped().getCount());
	}

	/** The price slider's positions: 0 (no bottom), then each amount of the price list once, rising. */
	@Test
	public void priceListHoldsEachPriceOnceInOrder() {
		List<Integer> positions = new ArrayList<Integer>();
		// The positions are read by index, in slider order.
		for (int i = 0; i < API.priceList.size(); i++)
			positions.add(API.priceList.get(i));
		List<Integer> prices = new ArrayList<Integer>(API.price.keySet());
		// The expected list is the API.price keys in their own order with 0 put at the head; equal
		// lists need the same length, so a repeated or missing amount fails.
		prices.add(0, 0);
		assertEquals(prices, positions);
	}
}
