/*
 * Holds the search form's state, which is saved as JSON and sent with count and results requests.
 * getSearchParameters turns the fields into a string map of server query keys, and the
 * getTypeText, getPriceText and getAreaText methods build the labels the form shows. The defaults,
 * used when nothing is saved, cover the whole price and area ranges and set realitne_kancelarie to
 * true.
 */
package sk.landaria.android;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sk.landaria.android.api.API;
import sk.landaria.android.utils.CollectionUtils;
import sk.landaria.android.utils.StringUtils;

public class SearchData implements Serializable {
	private static final long serialVersionUID = -2051295447452095928L;

	/**
	 * These are the tops that showFromTo treats as no upper limit, and the default upper bounds of
	 * a fresh search.
	 */
	private static final int PRICE_MAX = 1000000;

	private static final int AREA_MAX = 1000;

	public int form = 1;
	
	public int[] types;
	
	public int priceFrom;
	public int priceTo = PRICE_MAX;
	
	public int areaFrom;
	public int areaTo = AREA_MAX;
	
	public int[] obce;
	public int[] okresy;
	
	public String locationText;
	
	public int distance;
	
	public boolean novostavba;
	public boolean realitne_kancelarie = true;
	public boolean studentsky_podnajom;
	
	public String fulltext;

	public HashMap<String, String> getSearchParameters() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		// Arrays are sent as ids joined by StringUtils.join with a comma, so types {2, 5} gives
		// NEHNUT_TYP 2,5. A null array leaves its key out entirely.
		parameters.put("NEHNUT_DRUH", String.valueOf(this.form));
		putIntArrayIfNotNull(parameters, "NEHNUT_TYP", types);

		parameters.put("NEHNUT_CENA_OD", String.valueOf(this.priceFrom));
		parameters.put("NEHNUT_CENA_DO", String.valueOf(this.priceTo));

		parameters.put("NEHNUT_PLOCHA_OD", String.valueOf(this.areaFrom));
		parameters.put("NEHNUT_PLOCHA_DO", String.valueOf(this.areaTo));

		putIntArrayIfNotNull(parameters, "NEHNUT_OBEC", this.obce);
		putIntArrayIfNotNull(parameters, "NEHNUT_OKRES", this.okresy);
		
		parameters.put("NEHNUT_STAV", booleanToString(this.novostavba));
		
		// The student flag is sent only for rent, so a toggle left on from a rent search has no
		// effect on other forms.
		if (isRent()) {
			parameters.put("NEHNUT_STUDENTS", booleanToString(this.studentsky_podnajom));
		}
		
		// realitne_kancelarie true sends NEHNUT_KAT 0, and false sends 2.
		parameters.put("NEHNUT_KAT", this.realitne_kancelarie ? "0" : "2");
		
		if (this.fulltext != null) {
			parameters.put("FULLTEXT", this.fulltext);
		}
		
		// A distance of 0 sends no DISTANCE key.
		if (distance > 0) {
			parameters.put("DISTANCE", String.valueOf(distance));
		}
		
		return parameters;
	}

	private boolean isRent() {
		return this.form == API.FORM_PRENAJOM;
	}

	private void putIntArrayIfNotNull(HashMap<String, String> parameters,
			String key, int[] array) {
		if (array != null) {
			parameters.put(key, StringUtils.join(",", array));
		}
	}
	
	private String booleanToString(boolean b) {
		return b ? "1" : "0";
	}

	public String getTypeText() {
		// Null or empty types mean all types. Otherwise names come from API.types by id, and two
		// or more ids give their names joined by a comma and a space.
		if (types == null || types.length == 0) {
			return "Všetky nehnuteľnosti";
		}
		if (types.length == 1) {
			return API.types.get(types[0]);
		}
		List<String> typeNames = new ArrayList<String>(types.length);
		for (int typeId : types) {
			typeNames.add(API.types.get(typeId));
		}
		return TextUtils.join(", ", typeNames);
	}

	public String getPriceText() {
		Log.w(API.TAG, "getPriceText from " + priceFrom + " to " + priceTo + " max:" + PRICE_MAX);
		return showFromTo(priceFrom, priceTo, 0, PRICE_MAX, "Nezáleží", "Od %d €", "Do %d €", "%d - %d €");
	}

	public CharSequence getAreaText() {
		return showFromTo(areaFrom, areaTo, 0, AREA_MAX, "Nezáleží", "Od %d m²", "Do %d m²", "%d - %d m²");
	}

	private String showFromTo(int from, int to, int min, int max, String wholeRangeText, String fromFormat, String toFormat, String fromToFormat) {
		// With area max 1000: 0–1000 gives "Nezáleží", 0–200 gives "Do 200 m²", 50–1000 gives "Od
		// 50 m²", 50–200 gives "50 - 200 m²". 0–0 also gives the whole-range text, and 50–0 "Od 50",
		// as a top of 0 (the price bar's end, past priceList) sets no limit.
		if ((from > min || to < max) && !(from == min && to == min)) {
			if (from <= min) {
				return String.format(toFormat, to);
			} else if (to >= max || to == min) {
				return String.format(fromFormat, from);
			} else {
				return String.format(fromToFormat, from, to);
			}
		} else {
			return wholeRangeText;
		}
	}

	public void setObceOkresy(List<Integer> obce, List<Integer> okresy) {
		this.obce = CollectionUtils.listToIntArray( obce );
		this.okresy = CollectionUtils.listToIntArray( okresy );
	}

	public boolean hasLocation() {
		// Both arrays must be non-null here; setObceOkresy sets them together.
		return this.obce.length > 0 || this.okresy.length > 0;
	}

	public String getLocationText() {
		return locationText;
	}

	public void setLocationText(String locationText) {
		this.locationText  = locationText;
	}
}
