/*
 * Starts the app through AppHost.startApp, which returns the SearchActivity the splash opens, with
 * the AppHost.server() rule around each test. The tests check that a saved search is dropped, the
 * offer count on the search screen, the form table, and the login result kept in Net's static
 * fields together with the menu it leads to.
 */
package sk.landaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.rules.ExternalResource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.landaria.android.api.API;
import sk.landaria.android.api.Net;

/** J1: the start, from the launcher activity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * JUnit runs this rule's before and after steps around every test.
	 */
	@Rule
	public ExternalResource server = AppHost.server();

	@Test
	public void splashClearsTheSavedSearchLoadsTablesAndOpensSearchWithTheCount() {
		// commit() writes at once, so form 3 is saved before the app starts; the Predaj radio
		// being checked afterwards shows form 3 was not restored.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("SearchData", "{\"form\":3}").commit();
		SearchActivity search = AppHost.startApp();
		// The count arrives after start returns, so the test waits until its text is set.
		AppHost.waitFor("the count", () -> search.results_count.getText().length() > 0);
		assertEquals("Vyhľadať (6)", search.search_button.getText().toString());
		assertEquals("6 ponúk", search.results_count.getText().toString());
		assertTrue(search.radio_predaj.isChecked());
		assertEquals("Predaj", API.forms.get(1));
		// No credentials were saved, so no login succeeded.
		assertFalse(Net.lastLoginSuccess);
	}

	@Test
	public void splashLogsInWithSavedCredentials() {
		AppHost.saveLogin("jana", "jana123");
		SearchActivity search = AppHost.startApp();
		assertTrue(Net.lastLoginSuccess);
		// The login happened within the last minute, during this start.
		assertTrue(System.currentTimeMillis() - Net.lastLoginMillis < 60000);
		AppHost.waitFor("the logged-in menu", () -> AppHost.menuItems(search).contains(search.getString(R.string.LOGOUT)));
	}

	@Test
	public void splashWithWrongSavedPasswordStaysLoggedOut() {
		AppHost.saveLogin("jana", "wrong");
		SearchActivity search = AppHost.startApp();
		assertFalse(Net.lastLoginSuccess);
		AppHost.waitFor("the logged-out menu", () -> AppHost.menuItems(search).contains(search.getString(R.string.LOGIN)));
	}
}
