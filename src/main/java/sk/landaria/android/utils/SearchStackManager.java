/*
 * Keeps search strings in a Stack, oldest at the bottom, and persists them in a private
 * SharedPreferences file as a COUNT entry plus one entry per index. The constructor loads the
 * list. push and remove change only memory, so save must be called to keep changes.
 */
package sk.landaria.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Stack;

public class SearchStackManager {
	String SEARCHES = "SEARCHES";
	final String COUNT = "COUNT";
	final int MAX_COUNT = 25;

	public Stack<String> searches;
	private Context context;

	public SearchStackManager(Context context) {
		this.context = context;
		load();
	}

	public void load() {
		SharedPreferences shared = context.getSharedPreferences(SEARCHES, Context.MODE_PRIVATE);

		searches = new Stack<String>();

		int cnt = shared.getInt(COUNT, 0);
		for (int i = 0; i < cnt; i++) {
			searches.push(shared.getString(String.valueOf(i), ""));
		}
	}

	public void remove(String search) {
		if (searches.contains(search)) {
			searches.remove(search);
		}
	}

	public void push(String search) {
		// Removing first moves a repeated search to the top instead of storing it twice.
		remove(search);
		searches.push(search);

		// drop the oldest entries, which sit at the bottom of the stack
		while (searches.size() > MAX_COUNT) {
			searches.remove(0);
		}
	}

	public void save() {
		SharedPreferences.Editor edit = context.getSharedPreferences(SEARCHES, Context.MODE_PRIVATE).edit();
		// Clearing drops index keys left over from a longer earlier list.
		edit.clear();

		int cnt = searches.size();
		edit.putInt(COUNT, cnt);

		for (int i = cnt - 1; i >= 0; i--) {
			edit.putString(String.valueOf(i), searches.get(i));
		}
		edit.commit();
	}
}
