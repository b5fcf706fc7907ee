/*
 * Collects shared helpers: callback interfaces, Slovak formatting objects cached in static fields,
 * and parsing and printing helpers. It also holds AlertDialog builders that show the dialog and
 * return it, an SMS intent launcher, tab view helpers, and a Slovak count phrase.
 */
package sk.landaria.android.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import sk.landaria.android.R;

public class Utils {

	public interface Func1<T> {
		T f();
	}

	public interface Action1<T> {
		public void f(T p);
	}

	public interface Action2<T, U> {
		public void f(T p1, U p2);
	}

	public interface F<A, B> {
		B f(A x);
	}

	public interface SimpleIntAction {
		public void execute(int number);

	}

	/**
	 * Each is created on first use by its getter and then reused by every caller.
	 */
	private static Locale localeSk;
	private static NumberFormat currencyFormat;
	private static SimpleDateFormat dateTimeFormat;

	public static Locale getLocaleSk() {
		if (localeSk == null) {
			localeSk = new Locale("sk");
		}
		return localeSk;
	}

	public static NumberFormat getCurrencyFormat() {
		if (currencyFormat == null) {
			// Formats amounts by the Slovak locale's currency rules, and the same instance is
			// returned each time.
			currencyFormat = NumberFormat.getCurrencyInstance(Utils.getLocaleSk());
		}
		return currencyFormat;
	}

	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat getDateTimeFormat() {
		if (dateTimeFormat == null) {
			// Day.month.year with 24-hour hours and minutes. It is cached, unlike getDateFormat,
			// which builds a new formatter on each call.
			dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		}
		return dateTimeFormat;
	}

	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat("dd.MM.yyyy");
	}

	public static int[] intArrayFromCommaSeparatedString(String s) {
		int[] arr;
		// An empty string gives an empty array. Otherwise each comma-separated piece must be a
		// plain integer, so "3,17" gives {3, 17} while "3, 17" throws NumberFormatException. split
		// drops trailing empty pieces, so "3,17," also gives {3, 17}.
		if (s.length() == 0) {
			arr = new int[0];
		} else {
			String[] sarr = s.split(",");
			arr = new int[sarr.length];
			for (int i = 0; i < sarr.length; i++) {
				arr[i] = Integer.valueOf(sarr[i]);
			}
		}
		return arr;
	}

	public static String printHashMap(HashMap<Integer, String> map) {
		StringBuilder sb = new StringBuilder();
		// Writes one "key:value" line per entry, in the HashMap's iteration order, which is
		// unspecified.
		Iterator<Map.Entry<Integer, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, String> pairs = it.next();
			sb.append(pairs.getKey() + ":" + pairs.getValue() + "\n");
		}
		return sb.toString();
	}

	/**
	 * These overloads turn a resource id into text and make the app name the title before
	 * delegating.
	 */
	public static AlertDialog showErrorMsg(Context context, int msgID) {
		return showErrorMsg(context, context.getString(msgID));
	}

	public static AlertDialog showErrorMsg(Context context, String errorMsg) {
		return showErrorMsg(context, context.getString(R.string.app_name), errorMsg);
	}

	public static AlertDialog showErrorMsg(Context context, int msgID, final Functional.Action okAction) {
		return showErrorMsg(context, context.getString(msgID), okAction);
	}

	public static AlertDialog showErrorMsg(Context context, String errorMsg, final Functional.Action okAction) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		return b.setMessage(errorMsg)
				.setTitle(context.getString(R.string.app_name))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int whichButton) {
						dlg.dismiss();
						// OK dismisses the dialog first and then runs okAction if one was given;
						// with null, OK only closes it.
						if (okAction != null) {
							okAction.execute();
						}
					}
				})
				.show();
	}

	public static AlertDialog showErrorMsg(Context context, String title, String errorMsg) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		return b.setMessage(errorMsg)
				.setTitle(title)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int whichButton) {
						dlg.dismiss();
					}
				})
				.show();
	}

	/**
	 * The positive button runs oa, while the negative one only dismisses.
	 */
	public static AlertDialog showConfirmationDialog(Context context, String title, String msg, String yes, String no,
			android.content.DialogInterface.OnClickListener oa) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		return b.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(yes, oa)
				.setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Same as the previous overload, except that the caller also supplies the negative button's
	 * listener.
	 */
	public static AlertDialog showConfirmationDialog(Context context, String title, String msg, String yes, String no,
			android.content.DialogInterface.OnClickListener oa, android.content.DialogInterface.OnClickListener oaNeg) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		return b.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(yes, oa)
				.setNegativeButton(no, oaNeg)
				.show();
	}

	public static AlertDialog showEditBoxDialog(Context context, String title, String msg, String yes, String no,
			android.content.DialogInterface.OnClickListener oa) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(title);
		EditText et = new EditText(context);
		// A known id lets the positive listener find the typed text, for example through
		// findViewById on the dialog.
		et.setId(android.R.id.edit);
		b.setView(et);
		b.setPositiveButton(yes, oa);
		b.setNegativeButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		return b.show();
	}

	public static void startSmsIntent(Context context, int adId) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		// Opens a messaging app addressed to 8877 with the body "TRE" plus the ad id, so ad 42
		// gives "TRE 42". startActivity throws ActivityNotFoundException if no app handles the
		// intent.
		sendIntent.setData(Uri.parse("smsto:8877"));
		sendIntent.putExtra("sms_body", String.format("TRE %d", adId));
		context.startActivity(sendIntent);
	}

	@Deprecated
	public static View createTabView(final Context context, final String text) {
		// Inflates tabs_bg without a parent and puts the text in its tabsText view.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	@Deprecated
	public static void addTab(Context context, TabHost tabHost, int contentId, String label) {
		View tabview = createTabView(context, label);

		// The label serves both as the tab's tag and, through createTabView, as its indicator.
		TabHost.TabSpec setContent = tabHost.newTabSpec(label).setIndicator(tabview).setContent(contentId);
		tabHost.addTab(setContent);
	}

	public static String formatOffers(int cnt) {
		String msg;
		// Picks the Slovak noun form by count: 1 gives "1 ponuka", and 2 to 4 give forms such as
		// "3 ponuky". Every other value, including 0, 5 and 21, ends in "ponúk".
		switch (cnt) {
		case 1:
			msg = "1 ponuka";
			break;
		case 2:
		case 3:
		case 4:
			msg = cnt + " ponuky";
			break;
		default:
			msg = cnt + " ponúk";
		}
		return msg;
	}
}
