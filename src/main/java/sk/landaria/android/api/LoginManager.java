/*
 * Keeps the saved login in the app's private "login" preferences. The constructor loads username,
 * password, user id and login flag into public fields, with defaults of empty strings, 0 and
 * false. Callers change the fields and then call saveAuth to store all four together. hashPassword
 * is a static helper that needs no instance.
 */
package sk.landaria.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

/**
 * The saved credentials, kept in the private preferences file "login".
 */
public class LoginManager {
	private static final String PREFS = "login";

	private SharedPreferences prefs;

	public String username;
	public String password;
	public int userID;
	public boolean loggedIn;

	public LoginManager(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
		userID = prefs.getInt("userID", 0);
		loggedIn = prefs.getBoolean("loggedIn", false);
	}

	public boolean isEmpty() {
		// True when either the name or the password is empty, e.g. a saved name with no password.
		return username.length() == 0 || password.length() == 0;
	}

	/**
	 * Field changes stay in memory until this call; commit writes all four values synchronously.
	 */
	public void saveAuth() {
		prefs.edit()
			.putString("username", username)
			.putString("password", password)
			.putInt("userID", userID)
			.putBoolean("loggedIn", loggedIn)
			.commit();
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Lowercase hex SHA-1 of user + ":" + password, UTF-8. Pure Java: the server stand-in calls it too.
	 */
	public static String hashPassword(String user, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// SHA-1 gives 20 bytes, so the result is always 40 hex characters.
			byte[] digest = md.digest((user + ":" + password).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte such as -1 into 255, formatted as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any missing algorithm or charset becomes an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
