/*
 * Lets the user build a list of location suggestions and returns it under LOCATIONS inside a
 * LocationData. Each text change starts a SuggestionsTask after cancelling an unfinished one, and
 * its results become the dropdown adapter. Picking a dropdown item appends it to the selected list
 * and clears the field. Confirming copies the list into locationData and finishes with RESULT_OK.
 */
package sk.landaria.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import sk.landaria.android.api.API;
import sk.landaria.android.api.Suggestion;
import sk.landaria.android.api.SuggestionsResults;

@EActivity(R.layout.location_picker)
public class AdLocationPickerActivity extends BaseActivity {

	static final int ITEM_OK = 1;

	/**
	 * Replaced by each task that finishes with results.
	 */
	SearchAdapter autoCompleteSearchAdapter;
	AdLocationPickerAdapter locationsAdapter;

	@ViewById
	AutoCompleteTextView location_autocomplete;

	@ViewById
	ListView list;

	@Extra
	LocationData locationData;

	public static final String LOCATIONS = "LOCATIONS";

	@AfterViews
	void setup() {
		setCustomTitle("LOKALITA");

		setupAutocomplete();

		locationsAdapter = new AdLocationPickerAdapter(this, this);
		// Null when the caller passed no extra; the selected list then starts empty.
		if (locationData != null) {
			for (Suggestion s : locationData.suggestions)
				locationsAdapter.add(s);
		}

		list.setAdapter(locationsAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, ITEM_OK, Menu.FIRST, R.string.search)
				.setIcon(R.drawable.ic_check_white)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM_OK:
			doClose();

		}
		return super.onOptionsItemSelected(item);
	}

	private void doClose() {
		Intent intent = new Intent();

		// The received object is refilled in place, in adapter order, so both additions and
		// deletions are returned. Without the extra a new one is returned.
		if (locationData == null)
			locationData = new LocationData();
		locationData.suggestions.clear();

		for (int i = 0; i < locationsAdapter.getCount(); i++)
			locationData.suggestions.add(locationsAdapter.getItem(i));

		intent.putExtra(LOCATIONS, locationData);
		setResult(RESULT_OK, intent);

		hideSoftKeyboard();
		finish();
	}

	protected void setupAutocomplete() {

		// Fires on every edit, including setText("") after a pick; getSuggestions ignores the
		// empty text.
		location_autocomplete.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				getSuggestions(s.toString());

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});

		location_autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Read from the dropdown's current adapter, which holds the Suggestion objects
				// from the latest finished task.
				Suggestion item = (Suggestion) location_autocomplete
						.getAdapter().getItem(position);
				locationsAdapter.add(item);
				locationsAdapter.notifyDataSetChanged();

				location_autocomplete.dismissDropDown();
				location_autocomplete.setText("");
				// The flag is consumed by the next task to finish, whichever query it served,
				// which then skips showing the dropdown once.
				dontShowDropdown = true;
			}
		});

	}

	private boolean dontShowDropdown = false;
	private SuggestionsTask task;
	/**
	 * The latest results list, shared with the dropdown adapter built from it.
	 */
	private List<Suggestion> suggestions;

	private void getSuggestions(final String query) {
		// Returns before cancelling, so an empty field leaves an in-flight task running.
		if (query.length() == 0)
			return;

		cancelTaskIfRunning();

		task = new SuggestionsTask();
		task.execute(query);
	}

	private void cancelTaskIfRunning() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so results of
		// superseded queries never reach the dropdown.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);
	}

	private class SuggestionsTask extends
			AsyncTask<String, Integer, SuggestionsResults> {

		@Override
		protected SuggestionsResults doInBackground(String... args) {
			query = args[0];

			String json = API.getSuggestionsNew(query);

			// With no JSON the task yields null, and onPostExecute leaves the previous dropdown in
			// place.
			if (json == null) {
				return null;
			} else
				return SuggestionsResults.createFromJson(json);

		}

		@Override
		protected void onPostExecute(SuggestionsResults result) {
			if (result != null) {
				suggestions = result.suggestions;

				autoCompleteSearchAdapter = new SearchAdapter(
						AdLocationPickerActivity.this,
						R.layout.suggestion_row_in_list, R.id.text, suggestions);

				// Setting the adapter or showing the dropdown can throw BadTokenException when the
				// activity's window is no longer valid; those results are then dropped.
				try {
					location_autocomplete
							.setAdapter(autoCompleteSearchAdapter);

					// skip the dropdown once right after a suggestion was picked
					if (dontShowDropdown)
						dontShowDropdown = false;
					else
						location_autocomplete.showDropDown();
				} catch (WindowManager.BadTokenException ignore) {

				}

			}
		}

		public String query;
	}

}
