/*
 * Checks the account rules behind LoginTask, registration and My account against the server that
 * AppHost.server() runs for each test. The login helper runs a LoginTask and waits until its
 * callback reports a result. Each test saves credentials or builds a screen first, and some stop
 * the server or make its credit answer fail.
 */
package sk.landaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.rules.ExternalResource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.landaria.android.api.Net;

/** Rules the account jobs rest on: LoginTask's results and skip, the registration keys, the logo placeholder. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
	@Rule
	public ExternalResource server = AppHost.server();

	static int login(boolean ignoreInvalidPassword) {
		// A one-element array lets the anonymous callback write the result; waiting for a non-zero
		// value assumes no result code is 0.
		final int[] result = {0};
		new LoginTask(Robolectric.buildActivity(Activity.class).setup().get(), new LoginTask.PostLoginAction() {
			public void execute(int r) {
				result[0] = r;
			}
		}, ignoreInvalidPassword).execute();
		AppHost.waitFor("the login", () -> result[0] != 0);
		return result[0];
	}

	@Test
	public void loginTaskEmptyWithoutCredentialsAndSkippedWithin15Minutes() {
		// Set to true first, so the assertions below show that LoginTask clears it.
		Net.lastLoginSuccess = true;
		assertEquals(LoginTask.RESULT_EMPTY_LOGIN, login(false));
		assertFalse(Net.lastLoginSuccess);
		Net.lastLoginSuccess = true;
		AppHost.saveLogin("jana", "jana123");
		// With the server stopped, a successful result can only come from skipping the request.
		AppHost.stopServer();
		// 840000 ms is 14 minutes, still inside the window, so the task skips and leaves the
		// success flag true.
		Net.lastLoginMillis = System.currentTimeMillis() - 840000;
		assertEquals(LoginTask.RESULT_SKIP, login(false));
		assertTrue(Net.lastLoginSuccess);
		// At exactly 900000 ms, 15 minutes, the task no longer skips; with the server down the
		// test expects RESULT_EMPTY_LOGIN and a cleared flag.
		Net.lastLoginMillis = System.currentTimeMillis() - 900000;
		assertEquals(LoginTask.RESULT_EMPTY_LOGIN, login(false));
		assertFalse(Net.lastLoginSuccess);
	}

	@Test
	public void loginTaskWrongPasswordAlertsUnlessIgnored() {
		AppHost.saveLogin("jana", "jana12");
		// Passing true suppresses the wrong-password alert; the result code is the same either
		// way.
		assertEquals(LoginTask.RESULT_INVALID_LOGIN, login(true));
		assertFalse(AccountTest.shown("Nesprávne prihlasovacie meno alebo heslo."));
		assertEquals(LoginTask.RESULT_INVALID_LOGIN, login(false));
		assertTrue(AccountTest.shown("Nesprávne prihlasovacie meno alebo heslo."));
	}

	@Test
	public void registerKeysNestGroupsAndSendIds() throws Exception {
		RegisterBusinessActivity reg = Robolectric.buildActivity(RegisterBusinessActivity_.class).setup().get();
		reg.login.setText("firma");
		reg.adm_nazov.setText("Firma");
		reg.adm_okres.setSelection(2);
		reg.rb_developer.setChecked(true);
		reg.post_fakt.performClick();
		HashMap<String, String> keys = reg.validate();
		// Expects district position 2 sent as "2", billing and postal address flags of 1 and 0,
		// the post-to-billing flag 1, and user kinds 0 and 2 with the developer option chosen.
		assertEquals("firma|Firma|2|1|0|1|0|2", keys.get("register[nick]") + "|" + keys.get("register[adm][nazov]") + "|"
				+ keys.get("register[adm][okres]") + "|" + keys.get("register[fakt][adm]") + "|" + keys.get("register[post][adm]")
				+ "|" + keys.get("register[post][fakt]") + "|" + keys.get("register[user_kind1]") + "|" + keys.get("register[user_kind2]"));
		reg.adm_okres.setSelection(0);
		// Position 0 of the district spinner is sent as -1.
		assertEquals("-1", reg.validate().get("register[adm][okres]"));
	}

	@Test
	public void myAccountWithoutLogoShowsThePlaceholder() {
		AppHost.saveLogin("jana", "jana123");
		ProfileActivity p = AppHost.openMenuItem((SearchActivity) AppHost.startApp(), R.string.MOJE_KONTO);
		AppHost.waitFor("the profile", () -> p.name.length() > 0);
		// The placeholder is the same not_available resource that ImageAdapter's ImageManager
		// uses.
		assertEquals(R.drawable.not_available, shadowOf(p.image.getDrawable()).getCreatedFromResId());
	}

	/** Without an answer for the credit, My account still shows the seller's profile. */
	@Test
	public void myAccountShowsTheProfileWhenTheCreditFails() {
		AppHost.saveLogin("jana", "jana123");
		SearchActivity s = AppHost.startApp();
		// Only the credit request fails; the profile request still gets an answer.
		AppHost.server.failing("credit");
		ProfileActivity p = AppHost.openMenuItem(s, R.string.MOJE_KONTO);
		AppHost.waitFor("the profile", () -> p.name.length() > 0);
		// The credit field stays empty instead of showing an error.
		assertEquals("", p.your_credit.getText().toString());
	}
}
