/*
 * Wraps an ArrayAdapter of Suggestion items whose filter never removes anything. It reports the
 * current count and only asks the list to redraw. Items typed into an autocomplete field therefore
 * do not narrow what the adapter holds.
 */
package sk.landaria.android;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

import sk.landaria.android.api.Suggestion;

/**
 * Suggestions as the server gave them: its filter keeps every item, so an autocomplete shows them
 * all.
 */
public class SearchAdapter extends ArrayAdapter<Suggestion> {

	private Filter keepAll = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Sets the count but no values; the adapter's list is left exactly as it is.
			results.count = getCount();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Only redraws; publishResults never reads the results.
			notifyDataSetChanged();
		}
	};

	public SearchAdapter(Context context, int resource, int textViewResourceId, List<Suggestion> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public Filter getFilter() {
		return keepAll;
	}
}
