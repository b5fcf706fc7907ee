/*
 * Lets the user pick one location suggestion. The suggestions are parsed from the JSON extra with
 * SuggestionsResults.createFromGpsTask and listed through a SearchAdapter. Tapping a row returns
 * that Suggestion under RESULT with RESULT_OK and closes the screen.
 */
package sk.landaria.android;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import sk.landaria.android.api.Suggestion;
import sk.landaria.android.api.SuggestionsResults;

public class GpsSuggestionsActivity extends ListActivity {

	public static final String RESULT = "RESULT";
	public static final String JSON = "JSON";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insert_gps_suggestions);
		// The starting intent must carry the JSON extra; getExtras() is used without a check.
		showSuggestionsFromJson(this.getIntent().getExtras().getString(JSON));
	}

	private void showSuggestionsFromJson(String json) {
		SuggestionsResults results = SuggestionsResults.createFromGpsTask(json);
		SearchAdapter adapter = new SearchAdapter(this,R.layout.suggestion_row_in_list, R.id.text, results.suggestions);

		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the tapped item through the parent's adapter rather than the local
				// variable.
				SearchAdapter adapter = (SearchAdapter) parent.getAdapter();
				Suggestion item = adapter.getItem(position);
				Intent result = new Intent();
				result.putExtra(RESULT, item);
				setResult(RESULT_OK, result);
				finish();
			}
		});

	}

}
