/*
 * Runs the side menu, login, registration, forgotten password and My account screens from the
 * app's start. AppHost saves credentials, starts screens, follows started activities and waits for
 * dialogs. The static helpers open the login screen, pick a registration form and look for a
 * showing alert with an exact message. Each test gets a new server from the rule, and several stop
 * it or redirect API.JSON_URL to check failures or request bodies.
 */
package sk.landaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.rules.ExternalResource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sk.landaria.android.api.API;
import sk.landaria.android.api.LoginManager;
import sk.landaria.android.api.Net;

/** J9, J18-J22: the side menu and the account screens, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The five entries both menus begin with, so each test checks only the items that depend on
	 * login.
	 */
	static final String OUT = "[VYHĽADÁVANIE, ZĽAVNENÉ, NOVOSTAVBY, PROJEKTY, PREVÁDZKOVATEĽ, ";

	@Rule
	public ExternalResource server = AppHost.server();

	@Test
	public void sideMenuFollowsLoginOpensScreensAndLogsOut() throws Exception {
		AppHost.saveLogin("jana", "jana123");
		SearchActivity search = AppHost.startApp();
		View menu = search.findViewById(R.id.menu_frame);
		assertFalse(menu.isShown());
		// The home button toggles the side menu open and then closed.
		AppHost.selectMenuItem(search, android.R.id.home);
		assertTrue(menu.isShown());
		AppHost.selectMenuItem(search, android.R.id.home);
		assertFalse(menu.isShown());
		assertEquals(OUT + "MOJE KONTO, AKTÍVNE INZERÁTY, NEAKTÍVNE INZERÁTY, ZMAZANÉ INZERÁTY, PRIDAŤ INZERÁT, ODHLÁSIŤ SA]",
				AppHost.menuItems(search).toString());
		ProfileActivity profile = AppHost.openMenuItem(search, R.string.MOJE_KONTO);
		// Opening a screen from the menu finishes the screen that opened it.
		assertTrue(search.isFinishing());
		ListView list = AppHost.menuList(profile);
		// Only position 5, My account, the open screen, has a ColorDrawable background.
		for (int i = 0; i < list.getCount(); i++)
			assertEquals(i == 5, list.getAdapter().getView(i, null, list).findViewById(R.id.layout).getBackground() instanceof ColorDrawable);
		// The session cookie is read by reflection before logout so it can be put back afterwards.
		Field cookie = Net.class.getDeclaredField("cookie");
		cookie.setAccessible(true);
		Object session = cookie.get(null);
		// Position 10 is the logout entry, the last of the eleven logged-in items.
		list.performItemClick(null, 10, 10);
		AppHost.waitForDialog("Boli ste odhlásený.");
		assertEquals(OUT + "PRIHLÁSENIE]", AppHost.menuItems(profile).toString());
		// Logging out keeps the current screen open and swaps the account items for a single login
		// entry.
		assertFalse(profile.isFinishing());
		// Logout clears the saved password as well as the session.
		assertEquals("", new LoginManager(profile).password);
		cookie.set(null, session);
		// Restoring the old cookie still yields "not logged in", so the logout also ended the
		// session on the server.
		assertTrue(API.getCreditJson("jana").contains("Nie ste prihlásený"));
	}

	@Test
	public void loginSavesCheckedCredentialsThenOpensSearch() {
		LoginActivity login = loginScreen();
		// The spaces around the name are expected to be trimmed before it is saved.
		login.username.setText(" jana ");
		login.password.setText("jana123");
		login.login.performClick();
		AppHost.press(AppHost.waitForDialog("Boli ste prihlásený."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(login.isFinishing());
		SearchActivity search = AppHost.follow(login);
		assertTrue(Net.lastLoginSuccess);
		LoginManager saved = new LoginManager(search);
		// After the login the saved name, password and user id are those of the first account,
		// jana.
		assertEquals(Arrays.asList("jana", "jana123", 1), Arrays.asList(saved.username, saved.password, saved.userID));
	}

	@Test
	public void loginShowsWrongPasswordAndConnectionErrors() {
		LoginActivity login = loginScreen();
		// A submit with empty fields is expected to show the connection error message.
		login.login.performClick();
		AppHost.press(AppHost.waitForDialog("Chyba pripojenia na server"), AlertDialog.BUTTON_POSITIVE);
		assertFalse(login.isFinishing());
		login.username.setText("jana");
		login.password.setText("jana12");
		login.login.performClick();
		// A wrong password shows the login error and leaves the success flag false.
		AppHost.waitFor("the login error", () -> shown("Chyba prihlasovania: zlé meno alebo heslo"));
		assertFalse(Net.lastLoginSuccess);
		// With the server gone, the correct password gives the connection error and the login
		// screen stays open.
		AppHost.stopServer();
		login.password.setText("jana123");
		login.login.performClick();
		AppHost.waitFor("the connection error", () -> shown("Chyba pripojenia na server"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerPrivateListsErrorsThenTheNewAccountLogsIn() {
		LoginActivity login = loginScreen();
		RegisterPrivateActivity reg = register(login, 0);
		reg.findViewById(R.id.register).performClick();
		// The empty form is stopped on the phone with a toast naming the first missing field,
		// before anything is sent.
		assertEquals("Treba vyplniť: Meno", ShadowToast.getTextOfLatestToast());
		// The strings and ids are paired by index, so both arrays must keep the same order.
		String[] fields = {"Ľubica Šťastná", "Hlavná 1", "Nitra", "94901", "0905111222", "lubica@mail.example", "heslo1", "heslo2", "jana"};
		int[] ids = {R.id.meno, R.id.adresa, R.id.mesto, R.id.psc, R.id.tel, R.id.email, R.id.password, R.id.password2, R.id.login};
		for (int i = 0; i < ids.length; i++)
			((EditText) reg.findViewById(ids[i])).setText(fields[i]);
		reg.findViewById(R.id.register).performClick();
		// The server reports all three problems at once, shown joined by newlines in a single
		// alert.
		assertTrue(shown("Prihlasovacie meno je obsadené\nHeslá sa nezhodujú\nMusíte súhlasiť s podmienkami používania"));
		reg.login.setText("lubica");
		reg.password2.setText("heslo1");
		reg.accept.setChecked(true);
		reg.findViewById(R.id.register).performClick();
		AppHost.press(AppHost.waitForDialog("Registrácia bola úspešná."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(reg.isFinishing());
		login.username.setText("lubica");
		login.password.setText("heslo1");
		login.login.performClick();
		AppHost.press(AppHost.waitForDialog("Boli ste prihlásený."), AlertDialog.BUTTON_POSITIVE);
		ProfileActivity profile = AppHost.openMenuItem((SearchActivity) AppHost.follow(login), R.string.MOJE_KONTO);
		AppHost.waitFor("the profile", () -> profile.name.length() > 0);
		// The name with diacritics comes back unchanged from the server after the new account logs
		// in.
		assertEquals("Ľubica Šťastná", profile.name.getText().toString());
	}

	@Test
	public void registerBusinessTablesFollowTheirCheckboxesAndJoinKeepsTheCheckedKind() {
		RegisterBusinessActivity reg = register(loginScreen(), 1);
		// Both extra address tables start hidden.
		assertEquals(Arrays.asList(View.GONE, View.GONE), Arrays.asList(reg.tbl_fakt.getVisibility(), reg.tbl_post.getVisibility()));
		reg.fakt_adm.performClick();
		reg.post_adm.performClick();
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), Arrays.asList(reg.tbl_fakt.getVisibility(), reg.tbl_post.getVisibility()));
		reg.post_fakt.performClick();
		// The post-to-billing box hides the postal table again.
		assertEquals(View.GONE, reg.tbl_post.getVisibility());
		reg.login.setText("jana");
		reg.password.setText("f1");
		reg.findViewById(R.id.register).performClick();
		// The business form adds a fourth error for the missing e-mail.
		assertTrue(shown("Prihlasovacie meno je obsadené\nHeslá sa nezhodujú\nMusíte súhlasiť s podmienkami používania\nZadajte e-mail"));
		reg.login.setText("firma");
		reg.password2.setText("f1");
		reg.adm_email.setText("firma@mail.example");
		reg.adm_web.setText("www.firma.example");
		reg.adm_fax.setText("0331234567");
		reg.accept.setChecked(true);
		reg.rb_developer.performClick();
		reg.findViewById(R.id.register).performClick();
		AppHost.press(AppHost.waitForDialog("Registrácia bola úspešná."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(reg.isFinishing());
		String seller = API.getSellerJson(4, 0, "");
		// Seller 4 is expected to be the new firma account, saved with user kind 3 after the
		// developer option is chosen.
		assertTrue(seller.contains("\"user_username\":\"firma\",\"user_kind\":3"));
		assertTrue(seller.contains("\"user_fax\":\"0331234567\",\"user_web\":\"www.firma.example\""));
	}

	@Test
	public void forgottenPasswordSendsNickAndEmailThenCloses() throws Exception {
		LoginActivity login = loginScreen();
		login.forgot_password.performClick();
		ForgotPasswordActivity forgot = AppHost.follow(login);
		assertEquals("ZABUDNUTÉ HESLO", AppHost.title(forgot));
		forgot.username.setText("jana");
		forgot.email.setText("jana@mail.example");
		final String[] sent = {null};
		// Port 0 lets the system pick a free port, which is then read back to build the URL.
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recorder.createContext("/", x -> {
			sent[0] = new String(x.getRequestBody().readAllBytes(), "UTF-8");
			// Answers 200 with no body, where -1 means no response body.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		recorder.start();
		API.JSON_URL = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/";
		forgot.send.performClick();
		recorder.stop(0);
		// The body is checked right after the click, so the post must have reached the recorder by
		// then; the "@" in the e-mail arrives as "%40".
		assertEquals("action=forgotten&nick=jana&email=jana%40mail.example", sent[0]);
		AppHost.press(AppHost.waitForDialog(forgot.getString(R.string.forgot_password_confirmation)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void myAccountShowsCreditProfileAndLogo() {
		AppHost.saveLogin("realitka", "realitka123");
		// A credit of 12.5 is expected to appear with two decimals as "12.50 €".
		AppHost.server.giveCredit("realitka", 12.5);
		ProfileActivity p = AppHost.openMenuItem((SearchActivity) AppHost.startApp(), R.string.MOJE_KONTO);
		// A drawable not created from a resource id (-1) means the logo bitmap has replaced the
		// placeholder.
		AppHost.waitFor("the logo", () -> p.image.getDrawable() != null && shadowOf(p.image.getDrawable()).getCreatedFromResId() == -1);
		assertEquals("Váš kredit: 12.50 €|Marta Dunajová|Realitka Dunaj s.r.o.|5 ponúk", p.your_credit.getText() + "|"
				+ p.name.getText() + "|" + p.company.getText() + "|" + p.results_count.getText());
	}

	static LoginActivity loginScreen() {
		return AppHost.openMenuItem((SearchActivity) AppHost.startApp(), R.string.LOGIN);
	}

	/** Taps Register on the login screen, picks the form at this position and returns it. */
	static <T extends RegisterCommonActivity> T register(LoginActivity login, int form) {
		// Position 0 opens the private form and position 1 the business form; the caller chooses
		// the result type.
		login.register.performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(form);
		AppHost.press(choice, AlertDialog.BUTTON_POSITIVE);
		return AppHost.follow(login);
	}

	static boolean shown(String message) {
		// Only alerts that are still showing and have exactly this message count.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return true;
		return false;
	}
}
