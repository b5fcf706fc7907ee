/*
 * Holds the app-wide lookup tables and builds every request sent to the listings JSON endpoint.
 * Initialize must run once before the static maps are read: it fills most tables from raw CSV
 * resources and generates the price and area ranges in code. Most request helpers format a query
 * string, pass it to Net.post and return the raw response text. Callers parse that text, or
 * getMapFromJsonInner turns id-to-name lists into maps. Registration instead goes through Apache
 * HttpClient with form-encoded maps, and the locationResult callback keeps the last GPS fix in the
 * shared location field.
 */
package sk.landaria.android.api;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Spinner;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.landaria.android.MyLocation;
import sk.landaria.android.R;

public class API {
	public static final int REQUEST_EDIT = 19999;
	public static final int REQUEST_MOVE = 19998;
	public static final int REQUEST_VIEW = 19997;

	public final static int COUNT_ON_PAGE = 15;
	public final static int COUNT_ON_PAGE_MAP = 300;
	public static final int BLACK_COLOR = 0xff000000;
	public static final int IMPORT_COLOR = 0xff59ff54; 

	public final static String AD_JSON = "AD_JSON";

	// DPH
	public final static double DPH = 1.20;

	public static final String SENDER = "SENDER";

	public static final String USERS_PUBLIC = "USERS_PUBLIC";
	public static final String USERS_AGENCY = "USERS_AGENCY";

	/**
	 * Lookup tables keyed by id, in the order the CSV or the generator produced them; each stays
	 * null until Initialize runs, and a CSV table also stays null if its resource fails to load.
	 */
	public static LinkedHashMap<Integer, String> currency;
	public static LinkedHashMap<Integer, String> forms;
	public static LinkedHashMap<Integer, String> price;
	/**
	 * Maps a position to a euro amount, with position 0 holding 0, so index i+1 holds the i-th key
	 * of price.
	 */
	public static SparseIntArray priceList;
	public static LinkedHashMap<Integer, String> area;
	public static LinkedHashMap<Integer, String> okres;
	public static LinkedHashMap<Integer, String> types;
	public static LinkedHashMap<Integer, String> shortTypes;
	public static LinkedHashMap<Integer, String> order;
	public static LinkedHashMap<Integer, String> materials;
	public static LinkedHashMap<Integer, String> stav;

	public static final int FORM_PREDAJ = 1;
	public static final int FORM_KUPA = 2;
	public static final int FORM_PRENAJOM = 3;
	public final static String empty_selection = "---";

	public static final String CURRENT = "CURRENT";
	public static final String OLD = "OLD";

	static String DATA_URL = "http://www.listings.example/m/json/data.php?key=YOUR_DATA_KEY";
	public static String JSON_URL = "https://www.listings.example/m/json/json_a.php";
	public static String TAG = "listings.example";

	/**
	 * Last fix delivered to locationResult; null until one arrives, and reset to null if the
	 * callback reports null.
	 */
	public static Location location = null;

	/**
	 * Guards Initialize so the tables are built only once per process.
	 */
	private static boolean initialized = false;

	//urls
	public static final String THUMBS_URL = "http://www.listings.example/thumbs/";
	public static String m2 = "m\u00B2";

	/**
	 * The flag is set only after every table is built, so a call that throws part way leaves it
	 * false and a later call tries again.
	 */
	public static void Initialize(Context context) {
		if (!initialized) {

			currency = CSV.loadMapFromCsv(context, R.raw.currency, CSV.intSelector);
			forms = CSV.loadMapFromCsv(context, R.raw.forms, CSV.intSelector);
			okres = CSV.loadMapFromCsv(context, R.raw.okres, CSV.intSelector);
			types = CSV.loadMapFromCsv(context, R.raw.types, CSV.intSelector);
			shortTypes = CSV.loadMapFromCsv(context, R.raw.short_types, CSV.intSelector);
			order = CSV.loadMapFromCsv(context, R.raw.order, CSV.intSelector);
			materials = CSV.loadMapFromCsv(context, R.raw.materials, CSV.intSelector);
			stav = CSV.loadMapFromCsv(context, R.raw.status, CSV.intSelector);

			loadPrices();
			loadAreas();
			loadPricesInt();
			initialized = true;
		}
	}

	/**
	 * Callback handed to MyLocation; it overwrites location with whatever arrives, including null.
	 */
	public static MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		@Override
		public void gotLocation(Location _location) {
			Log.d(TAG, "gotLocation:" + (_location == null ? "null" : _location.toString()));
			location = _location;
		}
	};

	/**
	 * Builds euro price labels keyed by amount, e.g. 100 maps to "100€"; each range stops before
	 * its upper bound, so the next range starts there without a duplicate key, and the last one
	 * ends at 1000000.
	 */
	public static void loadPrices() {
		price = new LinkedHashMap<Integer, String>();

		addItems(100, 500, 50, "\u20AC", price);
		addItems(500, 2000, 100, "\u20AC", price);
		addItems(2000, 5000, 500, "\u20AC", price);
		addItems(5000, 20000, 1000, "\u20AC", price);
		addItems(20000, 100000, 5000, "\u20AC", price);
		addItems(100000, 500000, 10000, "\u20AC", price);
		addItems(500000, 1050000, 50000, "\u20AC", price);
	}

	/**
	 * Produces the same amounts as loadPrices behind a leading 0, giving 112 positions: 0 at index
	 * 0, 100 at index 1 and 1000000 at index 111.
	 */
	public static void loadPricesInt() {
		ArrayList<Integer> priceTempList = new ArrayList<Integer>(100);
		priceTempList.add(0);

		addItems(100, 500, 50, "\u20AC", priceTempList);
		addItems(500, 2000, 100, "\u20AC", priceTempList);
		addItems(2000, 5000, 500, "\u20AC", priceTempList);
		addItems(5000, 20000, 1000, "\u20AC", priceTempList);
		addItems(20000, 100000, 5000, "\u20AC", priceTempList);
		addItems(100000, 500000, 10000, "\u20AC", priceTempList);
		addItems(500000, 1050000, 50000, "\u20AC", priceTempList);

		// Keying the SparseIntArray by position lets getIndexFromSparseIntArray turn an amount
		// back into its position.
		priceList = new SparseIntArray(priceTempList.size());
		for (int i = 0; i < priceTempList.size(); i++) {
			priceList.put(i, priceTempList.get(i));
		}
	}

	/**
	 * Appends from, from+step and so on while below to, ignoring character; for example (100, 500,
	 * 50) adds the eight values 100 through 450.
	 */
	private static void addItems(int from, int to, int step, String character, List<Integer> list) {
		for (int i = from; i < to; i += step) {
			list.add(i);
		}
	}

	/**
	 * Same stepping, with the amount plus the unit suffix as the label; a key that is already
	 * present keeps its original position.
	 */
	private static void addItems(int from, int to, int step, String character, LinkedHashMap<Integer, String> map) {
		for (int i = from; i < to; i += step) {
			map.put(i, i + character);
		}
	}

	/**
	 * Area steps from 10 up to 18000 square metres, each labelled with the m2 suffix.
	 */
	private static void loadAreas() {
		area = new LinkedHashMap<Integer, String>();

		addItems(10, 100, 10, m2, area);
		addItems(100, 500, 50, m2, area);
		addItems(500, 2000, 100, m2, area);
		addItems(2000, 5000, 500, m2, area);
		addItems(5000, 19000, 1000, m2, area);
	}

	/**
	 * Scans in insertion order and returns the key of the first matching value, or null when none
	 * matches.
	 */
	public static String getStringKeyFromLinkedHashMap(LinkedHashMap<String, String> map, String value) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getValue() == value) return entry.getKey();
		}
		return null;
	}

	/**
	 * Returns -1 when nothing matches, which is also the value getIntValue uses for no selection.
	 */
	public static int getIntKeyFromLinkedHashMap(LinkedHashMap<Integer, String> map, String value) {
		for (Map.Entry<Integer, String> entry : map.entrySet()) {
			if (entry.getValue() == value) return entry.getKey();
		}
		return -1;
	}

	/**
	 * Linear scan over positions 0..size-1, so with priceList the result is the amount's position,
	 * e.g. 500 gives 9 because 100..450 sit at 1..8. An unknown value throws instead of returning
	 * a sentinel.
	 */
	public static int getIndexFromSparseIntArray(SparseIntArray array, int value){
		for(int i = 0; i < array.size(); i++){
			if(array.get(i) == value){
				return i;
			}
		}

		throw new RuntimeException("getIndexFromSparseIntArray - invalid value : " + value);
	}

	/**
	 * Joins pairs as key=encodedValue& and keeps a trailing ampersand; keys are not encoded and
	 * the order follows HashMap iteration. For example, {q: "a b"} gives "q=a+b&", and an empty
	 * map gives an empty string.
	 */
	public static String getStringFromHashmap(HashMap<String, String> paramsMap) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(urlEncode(entry.getValue()));
			sb.append("&");
		}
		return sb.toString();
	}

	/**
	 * Fetches the obec list for id_okres through getMapFromJsonInner, so malformed JSON yields
	 * null.
	 */
	public static LinkedHashMap<Integer, String> getObce(int id, String login_user) {
		String json = Net.post(JSON_URL, String.format("action=obec&id_okres=%d&LOGIN_USER=%s", id, login_user));
		return getMapFromJsonInner(json, "id", "value");
	}

	public static LinkedHashMap<Integer, String> getUlice(int id_obec, String login_user) {
		String json = Net.post(JSON_URL, String.format("action=ulica&id_obec=%d&LOGIN_USER=%s", id_obec, login_user));
		return getMapFromJsonInner(json, "id", "value");
	}

	/**
	 * Expects an object whose data array holds objects that carry keyKey and valueKey. A missing
	 * data array gives an empty map, while malformed JSON or an entry without those keys gives
	 * null. A repeated id replaces the earlier value but keeps its earlier position.
	 */
	private static LinkedHashMap<Integer, String> getMapFromJsonInner(String json, String keyKey, String valueKey) {
		try {
			LinkedHashMap<Integer, String> results = new LinkedHashMap<Integer, String>();
			JSONObject jObject = new JSONObject(json);
			JSONArray jArray = jObject.optJSONArray("data");
			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					results.put(json_data.getInt(keyKey), json_data.getString(valueKey));
				}
			}

			return results;

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "Error at getMapFromJson()");
			return null;
		}
	}

	/**
	 * Vrati celociselnu hodnotu daneho kluca z json stringu, pri chybe 0.
	 */
	public static int getIntFromJson(String json, String key) {
		try {
			JSONObject jObject = new JSONObject(json);
			return jObject.getInt(key);

		} catch (JSONException e) {
		}

		return 0;
	}

	public static String getSuggestions(String text, String login_user) {
		// Encoding first keeps spaces or an & in the search text from splitting the query.
		text = urlEncode(text);
		return Net.post(JSON_URL, String.format("action=search&search=%s&LOGIN_USER=%s", text, login_user));
	}

	public static String getSuggestionsNew(String term) {
		return Net.post(JSON_URL, String.format("action=suggest_location&search=%s", urlEncode(term)));
	}

	/**
	 * Every Java platform must support UTF-8, so the catch does not fire in practice; form
	 * encoding turns spaces into +.
	 */
	public static String urlEncode(String s) {
		try {
			s = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return s;
	}

	/**
	 * Locale.US keeps a dot as the decimal separator, so a comma-decimal locale cannot break the
	 * query; %f prints six decimals, e.g. 48.148600. Latitude is passed first to match the format
	 * order.
	 */
	public static String getGpsSuggestions(double longtitude, double latitude, String login_user) {
		return Net.post(
				JSON_URL,
				String.format(Locale.US, "action=%s&NEHNUT_LATITUDE=%f&NEHNUT_LONGITUDE=%f&LOGIN_USER=%s", "gps", latitude, longtitude, login_user));
	}

	/**
	 * searchString is spliced in raw, so it must already be encoded key=value pairs joined by &,
	 * as getStringFromHashmap produces; that helper's trailing & just leaves a doubled &.
	 */
	public static String getResultsMapJson(String searchString, int countOnPage, String login_user) {
		return Net.post(JSON_URL, String.format("action=results&countonpage=%d&%s&LOGIN_USER=%s&mapdata=true", countOnPage, searchString, login_user));
	}

	public static String getResultJson(int id, String login_user) {
		return Net.post(JSON_URL, String.format("action=results&id=%d&LOGIN_USER=%s", id, login_user));
	}

	public static String getResultsJson(String searchString, int page, int countOnPage, String login_user) {
		return Net.post(JSON_URL, String.format("action=results&countonpage=%d&page=%d&%s&LOGIN_USER=%s", countOnPage, page, searchString, login_user));
	}

	/**
	 * The action is passed through, so any list action can reuse the paging parameters.
	 */
	public static String getCustomResultsJson(String action, int page, int countOnPage, String login_user) {
		return Net.post(JSON_URL, String.format("action=%s&countonpage=%d&page=%d&LOGIN_USER=%s", action, countOnPage, page, login_user));
	}

	/**
	 * Vrati pocet inzeratov s formou action=results daneho searchStringu
	 * searchString v internet ready
	 */
	public static String getResultsCount(String searchString, String login_user) {
		return Net.post(JSON_URL, String.format("action=results&countonly=1&%s&LOGIN_USER=%s", searchString, login_user));
	}

	public static String getActiveJson(int page, int countOnPage, String login_user) {
		return getLoginActionJson("records", page, countOnPage, login_user);
	}

	public static String getActiveJsonForUser(int page, int countOnPage, String login_user, String user) {
		return getActionJson("records", page, countOnPage, user, login_user);
	}

	public static String getExpiredJson(int page, int countOnPage, String login_user) {
		return getLoginActionJson("expired2", page, countOnPage, login_user);
	}

	public static String getDeletedJson(int page, int countOnPage, String login_user) {
		return getLoginActionJson("expired", page, countOnPage, login_user);
	}

	/**
	 * Shared builder for the records and expired helpers when a user parameter is needed;
	 * getLoginActionJson below is the same without it.
	 */
	public static String getActionJson(String action, int page, int countOnPage, String user, String login_user) {
		return Net.post(JSON_URL, String.format("action=%s&page=%d&countonpage=%d&user=%s&LOGIN_USER=%s", action, page, countOnPage, user, login_user));
	}

	public static String getLoginActionJson(String action, int page, int countOnPage, String login_user) {
		return Net.post(JSON_URL, String.format("action=%s&page=%d&countonpage=%d&LOGIN_USER=%s", action, page, countOnPage, login_user));
	}

	public static String getCreditJson(String login_user) {
		return Net.post(JSON_URL, String.format("action=credit&user=%s&LOGIN_USER=%s", login_user, login_user));
	}

	public static String getSellerJson(String login_user) {
		return Net.post(JSON_URL, String.format("action=user&LOGIN_USER=%s", login_user));
	}

	public static String getSellerJson(int id_user, int id_agent, String login_user) {
		// An id_agent of 0 means no agent, so searchagent is left out and only searchuser is sent.
		if (id_agent == 0) {
			return Net.post(JSON_URL, String.format("action=user&searchuser=%s&LOGIN_USER=%s", id_user, login_user));
		} else {
			return Net.post(JSON_URL, String.format("action=user&searchuser=%d&searchagent=%d&LOGIN_USER=%s", id_user, id_agent, login_user));
		}
	}

	public static String login(String user, String password) {
		// The password is hashed together with the user name by LoginManager before sending, and
		// the call goes through postAndGetCookie rather than post.
		return Net.postAndGetCookie(JSON_URL, String.format("LOGIN_USER=%s&LOGIN_PASS=%s", user, LoginManager.hashPassword(user, password)));
	}

	public static String logout() {
		return Net.post(JSON_URL, "action=logout");
	}

	public static String getVideos(int id, String login_user) {
		return Net.post(JSON_URL, String.format("action=videos&id=%d&LOGIN_USER=%s", id, login_user));
	}

	public static String postAction(String params) {
		return Net.post(JSON_URL, params);
	}

	public static LinkedHashMap<Integer, String> getAgents(String login_user) {
		String json = Net.post(JSON_URL, String.format("action=agents&LOGIN_USER=%s", login_user));
		return getMapFromJsonInner(json, "id", "value");
	}

	public static String getYoutubeUrl(String code) {
		return String.format("http://www.youtube.com/watch?v=%s", code);
	}

	/**
	 * Converts a 1-based page into the range shown, clamped to count: with count 40 and page 3,
	 * start = min(31, 40) = 31 and end = min(45, 40) = 40, giving "31-40 z 40"; with count 0 both
	 * are 0.
	 */
	public static Spanned getPagerString(int count, int page) {
		int start = Math.min((((page - 1) * COUNT_ON_PAGE + 1)), count);
		int end = Math.min((page * COUNT_ON_PAGE), count);
		return Html.fromHtml(String.format("inzeráty <font color=\"#ffffff\"><b>%d-%d</b></font> z %d", start, end, count));
	}

	/**
	 * Reads the selected spinner label and maps it back to its id; the --- entry yields -1, as
	 * does a label absent from the map.
	 */
	public static int getIntValue(int spinnerId, LinkedHashMap map, Activity activity) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		String val = spinner.getSelectedItem().toString();
		return val.equals(empty_selection) ? -1 : getIntKeyFromLinkedHashMap(map, val);
	}

	/**
	 * Sends the whole payload as one UTF-8 form field named data; BasicResponseHandler returns the
	 * body and throws on a status of 300 or above.
	 */
	private static String doPost(String postValue) throws ClientProtocolException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		ResponseHandler<String> responseHandler = new BasicResponseHandler();

		HttpPost postMethod = new HttpPost(JSON_URL);
		postMethod.addHeader("User-Agent", Net.USERAGENT);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("data", postValue));
		postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

		Log.d(TAG, "post: " + postValue);

		String response = httpClient.execute(postMethod, responseHandler);

		return response;
	}

	/**
	 * Sends each map entry as its own UTF-8 form field and returns the response body, or null if
	 * any step throws.
	 */
	public static String postHttpClient(String url, HashMap<String, String> postValues) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("user-agent", Net.USERAGENT);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			for (Map.Entry<String, String> e : postValues.entrySet())
				nameValuePairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			httppost.setEntity(entity);

			// Reading the entity for the log before execute still leaves the body intact, because
			// a UrlEncodedFormEntity is repeatable.
			String req = getStringFromInputStream(entity.getContent());
			Log.e(TAG + "hc", req);

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			String res = getStringFromInputStream(resEntity.getContent());
			Log.e(TAG + "HCpost", res);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Copies the caller's map so the added action and who keys do not leak back, and these two
	 * override any entries with the same names. postHttpClient catches everything, so failures
	 * arrive as null rather than as the declared exceptions.
	 */
	public static String doRegister(HashMap<String, String> postValues, String who) throws ClientProtocolException, IOException {
		HashMap<String, String> postValuesWithAction = new HashMap<String, String>(postValues);
		postValuesWithAction.put("action", "join");
		postValuesWithAction.put("who", who);
		return postHttpClient(JSON_URL, postValuesWithAction);
	}

	/**
	 * Reads to EOF in 1024-byte chunks, closes the stream, and decodes the bytes with the platform
	 * default charset.
	 */
	private static String getStringFromInputStream(InputStream is) throws IOException {

		int BUFFER_SIZE = 1024;

		ByteArrayBuffer baf = new ByteArrayBuffer(BUFFER_SIZE);
		byte[] buffer = new byte[BUFFER_SIZE];

		int currentByte = 0;
		//read until EOF
		while ((currentByte = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
			baf.append(buffer, 0, currentByte);
		}

		is.close();
		return new String(baf.toByteArray());
	}

	public static String forgotten(String nick, String email) {
		// Both nick and email are URL-encoded, since an email may contain characters such as +
		// that would otherwise be misread.
		return Net.post(JSON_URL, String.format("action=forgotten&nick=%s&email=%s", urlEncode(nick), urlEncode(email)));
	}

	public static String update(int id, String login_user) {
		return Net.post(JSON_URL, String.format("action=update&ids=%d&LOGIN_USER=%s", id, login_user));
	}
}
