/*
 * Runs the search form. setup loads the saved SearchData through SearchDataProvider, builds the
 * two range sliders and copies the saved values into the widgets. From then on, each widget change
 * writes into that same searchData object and schedules a result count. The count runs in
 * SearchCountTask, which reads searchData back through getSearchData and reports through
 * publishSearchResult. Type, location and fulltext are edited in picker activities whose results
 * arrive in the @OnActivityResult handlers. Searching from the button or the action bar saves
 * searchData and opens the results screen with the query built from it.
 */
package sk.landaria.android;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.ViewById;

import sk.landaria.android.api.API;
import sk.landaria.android.api.LoginManager;
import sk.landaria.android.api.Suggestion;
import sk.landaria.android.utils.DistanceManager;
import sk.landaria.android.utils.Functional;
import sk.landaria.android.utils.RangeSeekBar;
import sk.landaria.android.utils.Utils;

@EActivity(R.layout.search)
public class SearchActivity extends BaseMenuActivity implements
		ISearchCountUser {

	static final int REQUEST_LOCATION = 3;
	static final int REQUEST_TYPE = 2;
	static final int ITEM_SEARCH = Menu.FIRST;
	static final int REQUEST_FULLTEXT = 4;
	
	@ViewById TextView label_studentsky_podnajom;
	@ViewById LinearLayout row_studentsky_podnajom;
	
	@ViewById ToggleButton studentsky_podnajom;

	@ViewById AutoCompleteTextView location_autocomplete;

	@ViewById TextView results_count;

	@ViewById TextView label_lokalita;
	@ViewById TextView lokalita;

	@ViewById TextView button_fulltext;
	
	@ViewById TextView vzdialenost;
	@ViewById ViewGroup box_vzdialenost;
	
	@ViewById SeekBar vzdialenost_seekbar;
	@ViewById TextView cena;
	@ViewById ViewGroup cena_seekbar_box;

	@ViewById ViewGroup vymera_seekbar_box;
	@ViewById TextView vymera;

	@ViewById TextView druh;
	@ViewById ToggleButton novostavby;
	
	@ViewById RadioButton radio_predaj;
	@ViewById RadioButton radio_prenajom;
	@ViewById RadioButton radio_kupa;

	@ViewById ToggleButton realitne_kancelarie;
	@ViewById RadioGroup radio_search_type;
	@ViewById Button search_button;

	@ViewById TextView label_cena;
	@ViewById TextView label_druh;
	@ViewById TextView label_vymera;
	@ViewById TextView label_vzdialenost;
	@ViewById TextView label_novostavby;
	@ViewById TextView label_realitne_kancelarie;
	
	/**
	 * These bars are built in code and added to their boxes. The price bar works on indexes into
	 * API.priceList, while the area bar works on square metres directly.
	 */
	RangeSeekBar<Integer> cena_seekbar;
	RangeSeekBar<Integer> vymera_seekbar;

	/**
	 * searchData is the single mutable search state. Slider listeners, toggles and picker results
	 * write into it, and SearchCountTask reads it from a background thread.
	 */
	SearchData searchData;
	SearchDataProvider searchDataProvider;
		
	@Override
	protected int getSideMenuHighlightedItemId() {
		return R.string.VYHLADAVANIE;
	}
	
	/**
	 * The sliders are built on the whole range; showSearchData then moves them to the loaded
	 * amounts.
	 */
	@AfterViews
	void setup() {
		searchDataProvider = new SearchDataProvider(this);
		searchData = searchDataProvider.load();
		
		setCustomTitle(R.string.VYHLADAVANIE);
		loginManager = new LoginManager(this);

		setTypefaceRegular(button_fulltext, cena, druh, lokalita, vymera, vzdialenost);
		setTypefaceBold(radio_predaj, radio_prenajom, radio_kupa, label_cena,
				label_druh, label_vymera, label_vzdialenost,
				label_lokalita, label_novostavby, label_realitne_kancelarie,
				label_studentsky_podnajom);

		setupRangeSliders();
		
		// The student-rent row applies only to rent, so it is shown or hidden on every form
		// switch. During restore, showForm triggers this listener too; the row is still updated,
		// but getResultsCount returns early.
		radio_search_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				row_studentsky_podnajom.setVisibility(isRent() ? View.VISIBLE : View.GONE);

				getResultsCount();
			}
		});

		// Set before showSearchData so that setProgress is not clamped to the SeekBar's default
		// maximum. While the saved form is shown, the widgets' listeners must not copy the
		// half-restored widgets back into searchData.
		restoring = true;
		vzdialenost_seekbar.setMax(DistanceManager.getInstance().getDistancesCount());
		
		showSearchData();
		restoring = false;
		// This counts once for the fully restored form, now that restoring is false.
		getResultsCount();
	}

	private void showSearchData() {
		showForm();
		showFullText();

		int minPriceIndex = getPriceIndexByPrice(searchData.priceFrom);
		// A saved priceTo of 0 means no upper limit and puts the top thumb on index
		// priceList.size(), the bar's absolute end. Any other price is looked up as an index. For
		// example, with 20 listed prices, priceTo 0 gives index 20, one past the bar's initial
		// top.
		int maxPriceIndex = searchData.priceTo == 0 ? API.priceList.size() : getPriceIndexByPrice(searchData.priceTo);
		cena_seekbar.setSelectedMinValue(minPriceIndex);
		cena_seekbar.setSelectedMaxValue(maxPriceIndex);
		showPriceText();

		showTypeText();

		vymera_seekbar.setSelectedMinValue(searchData.areaFrom);
		vymera_seekbar.setSelectedMaxValue(searchData.areaTo);
		showAreaText();

		showLocation();
		// hasLocation reads obce.length, so a saved search with no picked location (obce still
		// null) must not reach it.
		if (searchData.obce != null)
			showDistanceBoxIfNecessary();
		
		// The saved value is in kilometres and is mapped back to a bar index here;
		// onDistanceChanged maps progress forward again for the label.
		int distanceIndex = DistanceManager.getInstance().getIndexByDistance(searchData.distance);
		vzdialenost_seekbar.setProgress(distanceIndex);
		
		novostavby.setChecked(searchData.novostavba);
		realitne_kancelarie.setChecked(searchData.realitne_kancelarie);
		studentsky_podnajom.setChecked(searchData.studentsky_podnajom);
	}
	
	@CheckedChange({R.id.studentsky_podnajom, R.id.realitne_kancelarie, R.id.novostavby })
	void checkboxCheckedChange() {
		getResultsCount();
	}

	@SeekBarProgressChange({R.id.vzdialenost_seekbar})
	void onDistanceChanged() {
		// Progress is an index into DistanceManager's list, not kilometres.
		vzdialenost.setText(DistanceManager.getInstance().getDistanceByIndex(vzdialenost_seekbar.getProgress()) + " km");
		getResultsCount();
	}
	
	int getPriceIndexByPrice(int price) {
		// This is the reverse of getPriceByIndex: it finds the position of a price in
		// API.priceList for placing the price thumbs.
		return API.getIndexFromSparseIntArray(API.priceList, price);
	}
	
	int getPriceByIndex(int priceIndex) {
		return API.priceList.get(priceIndex);
	}

	private void setupRangeSliders() {
		// The bars are created and added only once, so a repeated call cannot add a second pair of
		// views to the boxes.
		if (cena_seekbar == null || vymera_seekbar == null) {
			createPriceSeekbar();
			createAreaSeekbar();
	
			cena_seekbar_box.addView(cena_seekbar);
			vymera_seekbar_box.addView(vymera_seekbar);
		}
	}

	private void createAreaSeekbar() {
		vymera_seekbar = new RangeSeekBar<Integer>(0, 1000, this);
		vymera_seekbar.setSelectedMinValue(0);
		vymera_seekbar.setSelectedMaxValue(1000);

		vymera_seekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Integer minValue, Integer maxValue) {
				showArea();
				getResultsCount();
			}
		});
	}

	private void createPriceSeekbar() {
		// The bar spans 0 to priceList.size(), but its top thumb starts at size() - 1, the last
		// listed price.
		cena_seekbar = new RangeSeekBar<Integer>(0, API.priceList.size(), this);
		cena_seekbar.setSelectedMinValue(0);
		cena_seekbar.setSelectedMaxValue(cena_seekbar.getAbsoluteMaxValue() - 1);
		
		cena_seekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
					@Override
					public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
						showPrice();
						getResultsCount();
					}
				});
	}
	
	protected void showArea() {
		// Area thumbs are already in square metres, so they are stored without conversion.
		searchData.areaFrom = vymera_seekbar.getSelectedMinValue();
		searchData.areaTo = vymera_seekbar.getSelectedMaxValue();
		showAreaText();
	}

	private void showAreaText() {
		vymera.setText(searchData.getAreaText());
	}

	private void showPrice() {
		// Both thumb indexes are converted to prices before storing, because searchData holds
		// amounts, not bar positions.
		searchData.priceFrom = getPriceByIndex(cena_seekbar.getSelectedMinValue());
		searchData.priceTo = getPriceByIndex(cena_seekbar.getSelectedMaxValue());

		showPriceText();
	}

	private void showPriceText() {
		cena.setText(searchData.getPriceText());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, ITEM_SEARCH, Menu.FIRST, R.string.search);
		item.setIcon(R.drawable.ic_search_selected).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The search item is handled here, but the call still falls through to super, which
		// receives every item.
		if (item.getItemId() == ITEM_SEARCH) {
			doSearch();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Click
	void search_button() {
		doSearch();
	}

	private void doSearch() {
		// fillSearchData copies the form, distance and toggles. Price, area, types, location and
		// fulltext are already in searchData from their own handlers, so what is saved and queried
		// is the whole form.
		fillSearchData();
		searchDataProvider.save(searchData);
		String query = API.getStringFromHashmap(searchData.getSearchParameters());
		Log.d(API.TAG, "new search: " + query);
		startResultsActivity(query);
	}

	/******************** delayed results count ****************************/
	
	Runnable resultsAction;
	boolean restoring;

	/**
	 * Debounces count requests. Each change cancels the pending runnable and reposts it one second
	 * later, so a burst of changes less than a second apart ends in a single SearchCountTask.
	 */
	private void getResultsCount() {
		if (restoring) return;
		fillSearchData();
		// A single runnable instance is kept and reused, because removeCallbacks only cancels the
		// same instance that was posted. It runs on the UI thread through button_fulltext's
		// handler.
		if (resultsAction == null) {
			resultsAction = new Runnable() {
				@Override
				public void run() {
					Log.d(API.TAG,"starting CountTask");
					new SearchCountTask(SearchActivity.this).execute();
				}
			};
		}
		
		button_fulltext.removeCallbacks(resultsAction);
		Log.d(API.TAG,"scheduling CountTask");
		button_fulltext.postDelayed(resultsAction, 1000);
	}
	
	@Override
	public void publishSearchResult(int count) {
		// The count goes into the button label and, formatted by Utils.formatOffers, into the
		// summary text.
		search_button.setText(String.format("Vyhľadať (%d)", count));
		results_count.setText(Utils.formatOffers(count));
	}

	@Override
	public SearchData getSearchData() {
		return searchData;
	}
	
	@Override
	public String getLoginUser() {
		return loginManager.getUsername();
	}

	private int getResultsTitleId() {
		// Any form other than sale or rent gets the purchase title.
		return getForm() == API.FORM_PREDAJ ? R.string.NA_PREDAJ : 
			getForm() == API.FORM_PRENAJOM ? R.string.NA_PRENAJOM : R.string.KUPA;
	}

	private void startResultsActivity(String query) {
		ResultsActivity_.intent(this)
			.title(getString(getResultsTitleId()))
			.titleId(R.string.search)
			.query(query)
			.start();
	}

	/**
	 * Copies only the widgets that do not write into searchData from their own listeners.
	 */
	private void fillSearchData() {
		searchData.form = getForm();
		searchData.distance = DistanceManager.getInstance().getDistanceByIndex(vzdialenost_seekbar.getProgress());
		searchData.studentsky_podnajom = studentsky_podnajom.isChecked();
		searchData.realitne_kancelarie = realitne_kancelarie.isChecked();
		searchData.novostavba = novostavby.isChecked();
	}

	void showTypeText() {
		druh.setText(searchData.getTypeText());
	}

	/**
	 * If neither sale nor purchase is checked, the result is rent.
	 */
	private int getForm() {
		return radio_predaj.isChecked() ? API.FORM_PREDAJ : (radio_kupa.isChecked() ? API.FORM_KUPA
				: API.FORM_PRENAJOM);
	}
	
	private void showForm() {
		radio_predaj.setChecked(searchData.form == API.FORM_PREDAJ);
		radio_kupa.setChecked(searchData.form == API.FORM_KUPA);
		radio_prenajom.setChecked(searchData.form == API.FORM_PRENAJOM);
	}
	
	private boolean isRent() {
		return getForm() == API.FORM_PRENAJOM;
	}

	@OnActivityResult(REQUEST_TYPE)
	void onAdTypePicked(Intent data) {
		// A null intent leaves the search unchanged.
		if (data != null) {
			int[] types = data
					.getIntArrayExtra(AdTypePickerActivity.TYPES);
			searchData.types = types;
			showTypeText();
			getResultsCount();
		}
	}

	@OnActivityResult(REQUEST_LOCATION)
	void onLocationPicked(Intent data) {
		if (data != null) {
			LocationData d = (LocationData) data
					.getSerializableExtra(AdLocationPickerActivity.LOCATIONS);
			
			ArrayList<Integer> obce = new ArrayList<Integer>();
			ArrayList<Integer> okresy = new ArrayList<Integer>();
			// Suggestions flagged by isOkres go to okresy by okres_id, and the rest go to obce by
			// obec_id. For example, one district and two municipalities give okresy of size 1 and
			// obce of size 2.
			for (Suggestion s : d.suggestions) {
				if (s.isOkres()) {
					okresy.add(s.okres_id);
				} else {
					obce.add(s.obec_id);
				}
			}
			
			// Both arrays are set together here, so the hasLocation call below cannot meet a null
			// array.
			searchData.setObceOkresy(obce, okresy);
			
            List<String> names = Functional.select(d.suggestions, new Functional.F<Suggestion, String>() {
                public String f(Suggestion s) { return s.name; }
            });
            // The display text is the suggestion names joined by commas, with no space.
            searchData.setLocationText(TextUtils.join(",", names));
			
			showLocation();

			getResultsCount();

			// Kept so the location picker reopens with this same choice.
			lastLocationData = d;

			showDistanceBoxIfNecessary();
		}
	}
	
	private void showLocation() {
		lokalita.setText(searchData.getLocationText());
	}

	private void showDistanceBoxIfNecessary() {
		box_vzdialenost.setVisibility(searchData.hasLocation() ? View.VISIBLE : View.GONE);
	}

	@OnActivityResult(REQUEST_FULLTEXT)
	void onFulltextPicked(Intent data) {
		if (data != null) {
			// If the extra is missing, fulltext becomes null and getSearchParameters then leaves
			// FULLTEXT out.
			searchData.fulltext = data.getStringExtra(AdFulltextActivity.FULLTEXT);
			showFullText();
			getResultsCount();
		}
	}

	private void showFullText() {
		button_fulltext.setText(searchData.fulltext);
	}

	@Click
	void box_druh() {
		// Passes the current types so the picker starts from them.
		AdTypePickerActivity_.intent(this).types(searchData.types).startForResult(REQUEST_TYPE);
	}

	LocationData lastLocationData = new LocationData();

	@Click
	void box_lokalita() {
		AdLocationPickerActivity_.intent(this).locationData(lastLocationData).startForResult(REQUEST_LOCATION);
	}
	
	@Click
	void button_fulltext() {
		AdFulltextActivity_.intent(this).fulltext(searchData.fulltext).startForResult(REQUEST_FULLTEXT);
	}

}
