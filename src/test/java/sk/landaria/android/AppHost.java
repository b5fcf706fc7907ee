/*
 * Test helpers that all the app's tests share: they start and stop the local ListingsServer,
 * launch the app and follow the activities it starts, select menu items, and wait on dialogs. The
 * static server field is the shared state: startServer sets it, and stopServer clears it. Waiting
 * works by stepping the main looper 50 ms of app time at a time, with a short real sleep so
 * background threads can post their results, until a condition holds or 20 real seconds pass.
 */
package sk.landaria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.view.MenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import sk.landaria.android.api.API;
import sk.landaria.android.api.LoginManager;
import sk.landaria.android.api.Net;
import stubserver.ListingsServer;

/**
 * The host's part, for the tests and the start: runs the listings server stand-in, points the app's
 * setting at it, and starts the activities that the app asks for, as Android would.
 */
public class AppHost {
	/**
	 * Non-null only between startServer and stopServer.
	 */
	public static ListingsServer server;

	/**
	 * Starts the server stand-in on a free local port and points the app and the photo URLs at it.
	 * The app's static state starts afresh as in a new process, and the host behaves as a device:
	 * a missing or broken image decodes to null, a spinner reports a selection on the next layout.
	 */
	public static ListingsServer startServer() {
		// Static login and location are reset before the server starts, so each run behaves like a
		// new process.
		Net.logout();
		API.location = null;
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		server = ListingsServer.start();
		API.JSON_URL = server.jsonUrl();
		// Plain Java HTTP connections honour these proxy properties, so requests to any host,
		// photo URLs included, reach the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** For a @Rule: a freshly seeded server stand-in around each test. */
	public static ExternalResource server() {
		// Wraps startServer and stopServer so that each test gets a newly seeded server.
		return new ExternalResource() {
			@Override
			protected void before() {
				startServer();
			}

			@Override
			protected void after() {
				stopServer();
			}
		};
	}

	public static void stopServer() {
		// The null check makes a second stop, or a stop after a failed start, do nothing.
		if (server != null)
			server.stop();
		server = null;
	}

	/** Launches the app from its launcher activity and returns the screen the splash opens. */
	public static <T extends Activity> T startApp() {
		// setup runs the splash through create, start and resume; follow then waits for the
		// activity the splash starts.
		return follow(Robolectric.buildActivity(SplashActivity_.class).setup().get());
	}

	/** Runs the main looper (its clock too) while background work goes on, until done holds. */
	public static void waitFor(String what, BooleanSupplier done) {
		// The deadline is wall-clock time, while step advances the app's clock; a timeout fails
		// the test, naming what it waited for.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			step();
		}
	}

	/** Lets queued and delayed work run for the given time of the app's clock. */
	public static void settle(int millis) {
		// Integer division: settle(300) runs six steps, settle(100) two, and anything under 50
		// none.
		for (int i = 0; i < millis / 50; i++)
			step();
	}

	private static void step() {
		// idleFor runs every task due within the next 50 ms of looper time; the 5 ms sleep gives
		// background threads time to post work back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the next activity that the app starts and starts it; the intent is taken. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		// Peeking leaves the intent queued; getNextStartedActivity then takes it, so a later
		// started() call doesn't see it again.
		waitFor("an activity started from " + from.getClass().getSimpleName(),
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			// The intent must name its component; the class is loaded by that name and set up with
			// the intent as its launch intent.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return (T) Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the finished child's result back to the parent that started it for a result. */
	public static void returnResult(Activity parent, Intent request, Activity child) {
		// The child must already have set its result; its code and data are delivered to the
		// parent as the reply to request.
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Selects the action bar item with this id, as a tap on it does. */
	public static boolean selectMenuItem(SherlockFragmentActivity activity, int id) {
		// Only the id matters to the activities' handlers; the item gets group 0, order 0 and an
		// empty title, and the handler's return value is passed back.
		MenuItem item = new ActionMenuItem(activity, 0, id, 0, 0, "");
		return activity.onOptionsItemSelected(item);
	}

	/** The title the app set in the action bar. */
	public static String title(Activity activity) {
		View custom = ((SherlockFragmentActivity) activity).getSupportActionBar().getCustomView();
		// Screens without a TextView as their custom view give an empty title.
		return custom instanceof TextView ? ((TextView) custom).getText().toString() : "";
	}

	/** Saves credentials as the login screen does, so the next start logs in with them. */
	public static void saveLogin(String nick, String password) {
		LoginManager lm = new LoginManager(RuntimeEnvironment.getApplication());
		lm.username = nick;
		lm.password = password;
		// saveAuth persists the fields set here, so the next app start logs in with them.
		lm.saveAuth();
	}

	/** The side menu's list. */
	public static ListView menuList(BaseMenuActivity activity) {
		return (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
	}

	/** The titles of the side menu's items, in order. */
	public static List<String> menuItems(BaseMenuActivity activity) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menuList(activity).getCount(); i++)
			titles.add(((SidebarMenuFragment.SideMenuItem) menuList(activity).getAdapter().getItem(i)).tag);
		return titles;
	}

	/** Taps the side menu item with this title and returns the screen it opens. */
	public static <T extends Activity> T openMenuItem(BaseMenuActivity activity, int titleId) {
		// Matches on the text of the string resource; a missing item fails at once rather than
		// clicking position -1.
		int i = menuItems(activity).indexOf(activity.getString(titleId));
		if (i < 0)
			throw new AssertionError("no side menu item " + activity.getString(titleId));
		menuList(activity).performItemClick(null, i, i);
		return follow(activity);
	}

	/** Waits for an alert dialog with this message and returns it. */
	public static AlertDialog waitForDialog(String message) {
		// String.valueOf turns the shadow's message into a String so that equals can compare it.
		waitFor("a dialog saying " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a button of the dialog (AlertDialog.BUTTON_POSITIVE ...) and lets its action run. */
	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Two looper steps let the button's action and anything it posts run.
		settle(100);
	}
}
