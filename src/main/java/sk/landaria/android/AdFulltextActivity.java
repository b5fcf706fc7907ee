/*
 * Lets the user type or pick a full-text search query and returns it as the FULLTEXT result extra.
 * Earlier queries come from SearchStackManager and are listed newest first, and deleting a row
 * removes it from the manager too. Tapping a row or the OK action pushes a non-blank query onto
 * the stack, saves the stack and finishes with RESULT_OK.
 */
package sk.landaria.android;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import sk.landaria.android.utils.SearchStackManager;

@EActivity(R.layout.fulltext)
public class AdFulltextActivity extends BaseActivity {

	static final int ITEM_OK = 1;

	AdFulltextAdapter savedSearchesAdapter;
	@Extra
	String fulltext;
	/**
	 * Extra key under which the chosen query is returned.
	 */
	public static final String FULLTEXT = "FULLTEXT";
	@ViewById
	ListView list;
	@ViewById
	EditText location_autocomplete;

	private SearchStackManager manager;

	@ItemClick
	void listItemClicked(String item) {
		closeWithString(item);
	}

	@AfterViews
	void setup() {
		setCustomTitle("FULLTEXTOVÉ VYHĽADÁVANIE");

		setupAdapter();
		location_autocomplete.setText(fulltext);
		list.setAdapter(savedSearchesAdapter);

	}

	private void setupAdapter() {
		// The anonymous subclass forwards row deletions to manager, which is assigned just below,
		// before any row can be clicked.
		savedSearchesAdapter = new AdFulltextAdapter(this, this) {

			@Override
			void onItemDelete(String str) {
				manager.remove(str);
			}
		};

		manager = new SearchStackManager(this);
		manager.load();

		// add searches to adapter, newest first
		for (int i = manager.searches.size() - 1; i >= 0; i--) {
			savedSearchesAdapter.add(manager.searches.get(i));
		}

	}

	private void closeWithString(String str) {
		// Blank or whitespace-only queries are still returned to the caller but not added to the
		// history.
		if (str.trim().length() > 0)
			manager.push(str);
		
		hideSoftKeyboard();
		// Saved even when nothing was pushed, so deletions made in the list are kept.
		manager.save();
		setResult(RESULT_OK, new Intent().putExtra(FULLTEXT, str));
		finish();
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
		case ITEM_OK: {
			closeWithString(location_autocomplete.getText().toString());
		}
		}
		return super.onOptionsItemSelected(item);
	}

}
