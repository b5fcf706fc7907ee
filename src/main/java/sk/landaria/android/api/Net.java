/*
 * Sends form and multipart POST requests through HttpURLConnection and returns the answer body as
 * UTF-8 text, or null on any failure. Every request is opened by the same helper, which adds the
 * user agent and the stored session cookie. Only postAndGetCookie replaces that cookie, and logout
 * clears it. The lastLogin fields are public shared state that forceNextLogin and logout reset.
 */
package sk.landaria.android.api;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import eu.taltarix.gallery.GalleryActivity;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Posts to the server. The session cookie the login receives is sent with every later post.
 */
public class Net {
	public static String USERAGENT = "Mozilla/5.0 (Linux; Android)";

	public static long lastLoginMillis = 0;
	public static boolean lastLoginSuccess = false;

	/**
	 * Holds only the name=value part of a Set-Cookie header, shared by every later request until
	 * logout.
	 */
	private static String cookie;

	public static String post(String url, String body) {
		return post(url, body, false);
	}

	public static String postAndGetCookie(String url, String body) {
		return post(url, body, true);
	}

	private static String post(String url, String body, boolean keepCookie) {
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			String answer = read(conn);
			String setCookie = conn.getHeaderField("Set-Cookie");
			if (keepCookie && setCookie != null) {
				// Keeps the text before the first semicolon: "sid=abc; path=/" becomes "sid=abc".
				cookie = setCookie.split(";")[0];
			}
			return answer;
		} catch (Exception e) {
			Log.e(API.TAG, "post to " + url + " failed", e);
			// Callers get null on failure; RegisterResponse, for one, turns a null answer into a
			// connection error.
			return null;
		}
	}

	/**
	 * Reports the total size first as a negative number, then the bytes sent so far.
	 */
	public static String postMultipart(String url, Multipart multipart,
			CountingMultipartEntity.ProgressListener listener, String username) {
		try {
			Charset utf8 = Charset.forName("UTF-8");
			CountingMultipartEntity entity = new CountingMultipartEntity(listener);
			for (Map.Entry<String, String> e : multipart.formData.entrySet()) {
				entity.addPart(e.getKey(), new StringBody(e.getValue(), utf8));
			}
			for (FileItem fi : multipart.fileItems) {
				entity.addPart(fi.name, new FileBody(fi.file, fi.type));
			}
			// The user name is always added last, after the fields and files.
			entity.addPart("LOGIN_USER", new StringBody(username, utf8));

			// The negative sign lets the listener tell the total from progress: a 50000-byte body
			// reports -50000, then 4096, 8192 and so on up to 50000.
			long total = entity.getContentLength();
			listener.transferred(-total);
			HttpURLConnection conn = open(url);
			// Streams the body without buffering it all; the number of bytes written must then
			// equal this total.
			conn.setFixedLengthStreamingMode(total);
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = conn.getOutputStream();
			entity.writeTo(out);
			out.close();
			return read(conn);
		} catch (Exception e) {
			Log.e(API.TAG, "multipart post to " + url + " failed", e);
			return null;
		}
	}

	public static Bitmap getBitmapSimple(String url) {
		return GalleryActivity.getBitmapSimple(url);
	}

	/**
	 * Only the time is reset; the cookie and success flag stay as they are.
	 */
	public static void forceNextLogin() {
		lastLoginMillis = 0;
	}

	public static void logout() {
		cookie = null;
		lastLoginSuccess = false;
		lastLoginMillis = 0;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Enabling output makes every request a POST.
		conn.setDoOutput(true);
		conn.setRequestProperty("User-Agent", USERAGENT);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// A server error status throws here, so post and postMultipart return null.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
