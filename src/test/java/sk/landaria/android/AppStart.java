/*
 * Prints the app's start: it starts the server, launches the splash, waits until the search
 * button's text contains "(", which shows the offers count has arrived, and prints the screen it
 * reached.
 */
package sk.landaria.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): starts the listings server stand-in, launches SplashActivity_ as
 * Android would, lets its tasks finish and prints each screen it reaches. Robolectric is the host.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		AppHost.startServer();
		System.out.println("server stand-in: " + AppHost.server.jsonUrl());
		System.out.println("screen: SplashActivity_");
		final SearchActivity search = AppHost.startApp();
		AppHost.waitFor("the offers count", () -> search.search_button.getText().toString().contains("("));
		System.out.println("screen: " + search.getClass().getSimpleName() + " \"" + AppHost.title(search) + "\" "
				+ search.search_button.getText() + ", " + search.results_count.getText());
		// No rule is used here, so the server is stopped explicitly.
		AppHost.stopServer();
	}
}
