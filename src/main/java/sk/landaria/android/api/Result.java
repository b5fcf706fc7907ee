/*
 * Builds one property listing from a JSON object and derives its display texts and image
 * addresses. The constructor copies JSON keys into public fields, then calls fillPreviewData,
 * which turns the Unix-second timestamps into Dates and resolves numeric ids to names through the
 * lookup tables in API. The remaining methods only format those fields, so they rely on a
 * completed parse, which valid records. Prices, floors, energy costs and addresses each have their
 * own rules for zero or empty values.
 */
package sk.landaria.android.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import sk.landaria.android.utils.Utils;

public class Result {

	/**
	 * Size codes that getThumbUrl puts as the last number of a thumbnail file name; getThumbUrl()
	 * uses S_140x95 and getGalleryUrls uses S_420x280.
	 */
	public static final int S_75x50 = 0;
    public static final int S_114x90 = 1;
    public static final int S_120x90 = 2;
    public static final int S_420x280 = 3;
    public static final int S_140x95 = 4;
    public static final int S_390x250 = 5;
    public static final int S_90x60 = 6;
    public static final int S_402x240 = 8;
    public static final int S_191x142 = 9;
    public static final int S_249_249 = 12;
    public static final int S_199_120 = 15;

	/**
	 * JSON keys read by the constructor, one per listing field.
	 */
	public static final String NEHNUT_USER = "NEHNUT_USER";
	public static final String NEHNUT_KAT = "NEHNUT_KAT";
	public static final String VIDEO_ID = "VIDEO_ID";
	public static final String NEHNUT_ULICA_ZOBRAZIT = "NEHNUT_ULICA_ZOBRAZIT";
	public static final String NEHNUT_DATE = "NEHNUT_DATE";
	public static final String NEHNUT_INS_DATE = "NEHNUT_INS_DATE";
	public static final String NEHNUT_MESTO_ID = "NEHNUT_MESTO_ID";
	public static final String NEHNUT_POZEMOK = "NEHNUT_POZEMOK";
	public static final String NEHNUT_PLOCHA = "NEHNUT_PLOCHA";
	public static final String NEHNUT_HIGHLIGHT = "NEHNUT_HIGHLIGHT";
	public static final String NEHNUT_LONGITUDE = "NEHNUT_LONGITUDE";
	public static final String NEHNUT_LATITUDE = "NEHNUT_LATITUDE";

	public static final String NEHNUT_MENA = "NEHNUT_MENA";
	public static final String NEHNUT_DRUH = "NEHNUT_DRUH";
	public static final String NEHNUT_ID = "NEHNUT_ID";
	public static final String NEHNUT_VIEWS = "NEHNUT_VIEWS";
	public static final String NEHNUT_TITULOK = "NEHNUT_TITULOK";
	public static final String NEHNUT_AGENT = "NEHNUT_AGENT";
	public static final String NEHNUT_PLOCHA_UZIT = "NEHNUT_PLOCHA_UZIT";
	public static final String NEHNUT_ULICA_CISLO = "NEHNUT_ULICA_CISLO";
	public static final String NEHNUT_NOVOSTAVBA = "NEHNUT_NOVOSTAVBA";
	public static final String NEHNUT_IMPORT_ID = "NEHNUT_IMPORT_ID";
	public static final String NEHNUT_ULICA_ID = "NEHNUT_ULICA_ID";
	public static final String NEHNUT_CENA = "NEHNUT_CENA";
	public static final String NEHNUT_POPIS = "NEHNUT_POPIS";
	public static final String NEHNUT_OKRES = "NEHNUT_OKRES";
	public static final String NEHNUT_TYP = "NEHNUT_TYP";
	public static final String NEHNUT_MESTO = "NEHNUT_MESTO";
	public static final String NEHNUT_MESTSKA_CAST = "NEHNUT_MESTSKA_CAST";
	public static final String NEHNUT_ADRESA = "NEHNUT_ADRESA";
	public static final String NEHNUT_OBRAZOK = "NEHNUT_OBRAZOK";
	public static final String NEHNUT_STUDENTS = "NEHNUT_STUDENTS";
	public static final String NEHNUT_CENA_M2 = "NEHNUT_CENA_M2";
	public static final String NEHNUT_POSCHODIE = "NEHNUT_POSCHODIE";
	public static final String NEHNUT_POSCHODI = "NEHNUT_POSCHODI";
	public static final String NEHNUT_VYTAH = "NEHNUT_VYTAH";
	public static final String NEHNUT_BALKON = "NEHNUT_BALKON";
	public static final String NEHNUT_PIVNICA = "NEHNUT_PIVNICA";
	public static final String NEHNUT_MATERIAL = "NEHNUT_MATERIAL";
	public static final String NEHNUT_STAV = "NEHNUT_STAV";
	public static final String NEHNUT_ENERGIE = "NEHNUT_ENERGIE";
	public static final String NEHNUT_CENA_ENERGIE = "NEHNUT_CENA_ENERGIE";
	public static final String NEHNUT_KONTAKT = "NEHNUT_KONTAKT";
	public static final String NEHNUT_TELEFON = "NEHNUT_TELEFON";
	public static final String NEHNUT_TOPOFFER = "NEHNUT_TOPOFFER";

	public static final String PANOMATIC_ID = "PANOMATIC_ID";

	public String url;
	/**
	 * Seconds since the epoch as received; fillPreviewData multiplies by 1000 because Calendar
	 * takes milliseconds.
	 */
	public long dateUnix;
	private long insDateUnix;
	public Date date;
	public Date insDate;
	public String mena;
	public String okres;
	public String typ;
	public String druh;

	public int views;
	public String popis;
	public String material;
	public String stav;
	/**
	 * Full text of the source object, kept as received before any field is read.
	 */
	public String json;

	public int user_id;
	public int kat_id;
	public String video_id;
	public boolean ulica_zobrazit;
	public int mesto_id;
	public int panomatic_id;
	public int pozemok;
	public int plocha;
	public boolean highlight;
	public double longitude;
	public double latitude;
	public int mena_id;
	public int druh_id;
	public int id;
	public String title;
	public int agent_id;
	public int plocha_uzit;
	public int ulica_cislo;
	public boolean novostavba;
	public String import_id;
	public int ulica_id;
	public double cena;
	public int okres_id;
	public int typ_id;
	public String mesto;
	public String adresa;
	/**
	 * Image count; it drives getGalleryUrls and hasImages.
	 */
	public int obrazokPocet;
	public boolean students;
	public double cena_m2;
	public int poschodie;
	public int poschodi;
	public boolean vytah;
	public boolean balkon;
	public boolean pivnica;
	public int material_id;
	public int stav_id;
	public boolean energie;
	public double cena_energie;
	public String telefon;
	public String kontakt;
	public boolean topoffer;

	/**
	 * get* calls make a key required and throw JSONException when it is absent, while opt* calls
	 * fall back to 0, "" or the given default. A throw stops parsing at that key, so later fields
	 * keep their defaults, fillPreviewData never runs, date and insDate stay null, and valid stays
	 * false; the JSON is logged instead.
	 */
	public Result(JSONObject jo) {

		try {
			json = jo.toString();

			user_id = jo.getInt(NEHNUT_USER);
			kat_id = jo.getInt(NEHNUT_KAT);
			video_id = jo.optString(VIDEO_ID);
			ulica_zobrazit = getBoolean(jo, NEHNUT_ULICA_ZOBRAZIT);
			dateUnix = jo.getLong(NEHNUT_DATE);
			insDateUnix = jo.getLong(NEHNUT_INS_DATE);
			mesto_id = jo.getInt(NEHNUT_MESTO_ID);
			panomatic_id = jo.optInt(PANOMATIC_ID, 0);
			pozemok = jo.optInt(NEHNUT_POZEMOK);
			plocha = jo.optInt(NEHNUT_PLOCHA);

			highlight = getBoolean(jo, NEHNUT_HIGHLIGHT);
			longitude = jo.optDouble(NEHNUT_LONGITUDE, 0);
			latitude = jo.optDouble(NEHNUT_LATITUDE, 0);
			mena_id = jo.getInt(NEHNUT_MENA);
			druh_id = jo.getInt(NEHNUT_DRUH);

			id = jo.getInt(NEHNUT_ID);
			views = jo.optInt(NEHNUT_VIEWS, 0);
			title = jo.getString(NEHNUT_TITULOK);
			agent_id = jo.optInt(NEHNUT_AGENT);
			plocha_uzit = jo.optInt(NEHNUT_PLOCHA_UZIT);
			ulica_cislo = jo.optInt(NEHNUT_ULICA_CISLO);
			novostavba = getBoolean(jo, NEHNUT_NOVOSTAVBA);
			import_id = jo.getString(NEHNUT_IMPORT_ID);
			ulica_id = jo.getInt(NEHNUT_ULICA_ID);
			cena = jo.getDouble(NEHNUT_CENA);
			popis = jo.getString(NEHNUT_POPIS);
			okres_id = jo.getInt(NEHNUT_OKRES);
			typ_id = jo.getInt(NEHNUT_TYP);
			mesto = jo.getString(NEHNUT_MESTO);
			adresa = jo.getString(NEHNUT_ADRESA);
			obrazokPocet = jo.getInt(NEHNUT_OBRAZOK);

			students = getBoolean(jo, NEHNUT_STUDENTS);
			cena_m2 = jo.optDouble(NEHNUT_CENA_M2, 0);
			poschodie = jo.optInt(NEHNUT_POSCHODIE);
			poschodi = jo.optInt(NEHNUT_POSCHODI);

			vytah = getBoolean(jo, NEHNUT_VYTAH);
			balkon = getBoolean(jo, NEHNUT_BALKON);
			pivnica = getBoolean(jo, NEHNUT_PIVNICA);
			material_id = jo.optInt(NEHNUT_MATERIAL);
			stav_id = jo.getInt(NEHNUT_STAV);

			energie = getBoolean(jo, NEHNUT_ENERGIE);
			cena_energie = jo.optDouble(NEHNUT_CENA_ENERGIE,0);
			telefon = jo.getString(NEHNUT_TELEFON);
			kontakt = jo.getString(NEHNUT_KONTAKT);
			topoffer = getBoolean(jo, NEHNUT_TOPOFFER);

			// Runs only after every id has been read, because it resolves those ids to names.
			fillPreviewData();

			valid = true;

		} catch (JSONException e) {
			Log.d(API.TAG, jo.toString());
			e.printStackTrace();
		}
	}

	public void fillPreviewData() {
		// One Calendar converts both timestamps; for example, 60 seconds becomes 60000 ms.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dateUnix * 1000);
		date = cal.getTime();

		cal.setTimeInMillis(insDateUnix * 1000);
		insDate = cal.getTime();

		// Falls back to "€" when API.currency has no entry for mena_id.
		mena = API.currency.get(mena_id);
		if (mena == null)
			mena = "€";

		okres = API.okres.get(okres_id);
		typ = API.types.get(typ_id);
		typShort = API.shortTypes.get(typ_id);
		druh = API.forms.get(druh_id);

		// NaN coordinates are reset to 0, so HasValidCoordinates treats them as absent.
		if (Double.isNaN(longitude))
			longitude = 0;
		if (Double.isNaN(latitude))
			latitude = 0;

		material = API.materials.get(material_id);
		stav = API.stav.get(stav_id);

	}

	public boolean getBoolean(JSONObject jo, String name)
			throws JSONException {
		// Only the integer 1 counts as true; a missing key gives 0 and therefore false, and a
		// value of 2 is false as well.
		return jo.optInt(name) == 1;
	}

	public String getUrl() {
		return "http://listings.example/id" + id;
	}

	public String getFullAddress() {
		// An address shorter than 2 characters shows the city alone; otherwise the result is
		// adresa, a comma and mesto.
		if (adresa.length() < 2)
			return mesto;
		return adresa + ", " + mesto;
	}

	/**
	 * Images are grouped into folders by id / 10000: id 123456, image 2 and code S_420x280 give
	 * folder 12 and the file 123456-2-3.jpg.
	 */
	public String getThumbUrl(int img, int code) {
		return String.format("http://www.listings.example/t/%d/%d-%d-%d.jpg",
				(id / 10000), id, img, code);
	}

	public String getThumbUrl() {
		// The first image at the thumbnail size.
		return getThumbUrl(1, S_140x95);
	}

	public String getLargeImageUrl(int index) {
		// Uses the same folder rule as getThumbUrl, but the file name is id, underscore, index,
		// such as 123456_1.jpg, with no size code.
		return String.format("http://www.listings.example/pics/%d/%d_%d.jpg",
				(id / 10000), id, index);
	}

	/**
	 * One URL per image, numbered from 1, in size S_420x280. The list is empty when
	 * obrazokPocet is 0 or less.
	 */
	public ArrayList<String> getGalleryUrls() {
		ArrayList<String> list = new ArrayList<String>();
		for (int a = 0; a < obrazokPocet; a++)
			list.add(getThumbUrl(a + 1, S_420x280));

		return list;
	}

	public String getKategoria() {
		return typ + " / " + druh;
	}

	public String getPrice() {
		// A price of 0 or above 99999999 shows as "dohodou"; getLongPrice treats only 0 this way,
		// so 150000000 is printed in full there.
		if (cena == 0 || cena > 99999999)
			return "dohodou";
		return formatPrice(cena, mena);
	}

	public String getLongPrice() {
		if (cena == 0)
			return "Cena dohodou";
		return formatPrice(cena, mena);
	}

	public static String formatPrice(double cena, String mena) {
		// Rounds to whole units with no digit grouping: 1234.6 with "€" gives "1235 €".
		return String.format("%.0f %s", cena, mena);
	}

	public String getDateInsString() {
		return Utils.getDateTimeFormat().format(insDate);
	}

	public String getDateAktString() {
		return Utils.getDateTimeFormat().format(date);
	}

	public String getShortDateString() {
		return Utils.getDateFormat().format(date);
	}

	/**
	 * Field initializers run before the constructor body, so the true set at the end of a
	 * successful parse is kept.
	 */
	public boolean valid = false;

	public boolean HasValidCoordinates() {
		// A coordinate of exactly 0 on either axis counts as missing.
		return latitude != 0 && longitude != 0;
	}

	public boolean hasVideo() {
		// video_id comes from optString, which returns "" for an absent key, so such listings
		// report no video.
		return !video_id.equals("");
	}

	public boolean hasImages() {
		return obrazokPocet > 0;
	}

	public int getBackgroundColor() {
		return highlight ? 0xAAFFE594 : 0x00FFFFFF;
	}

	private String typShort;

	public String getUlica() {
		// A street number of 0 means there is none and gives adresa alone; otherwise it is
		// appended, as in adresa followed by 12.
		if (ulica_cislo == 0)
			return adresa;
		else
			return adresa + " " + ulica_cislo;
	}

	public CharSequence getArea() {
		return "Úžitková plocha: " + plocha_uzit + API.m2;
	}

	public CharSequence getAreaShort() {
		return plocha_uzit + API.m2;
	}

	public CharSequence getCat() {
		return String.format("Kategória: %s / %s", druh, typ);
	}

	public String getPoschodieText() {
		// A value of 0 means the floor was not given and yields "", whereas getPoschodie prints it
		// as is, for example "0/5".
		if (poschodie == 0)
			return "";
		return String.valueOf(poschodie);
	}

	public String getPoschodiText() {
		if (poschodi == 0)
			return "";
		return String.valueOf(poschodi);
	}

	public CharSequence getPoschodie() {
		return poschodie + "/" + poschodi;
	}

	public boolean jeByt() {
		// Integer division means only typ_id 100 to 199 qualifies: 105 / 100 == 1, while 99 and
		// 200 do not.
		return typ_id / 100 == 1;
	}

	public boolean jePodnajom() {
		return druh_id == API.FORM_PRENAJOM;
	}

	public String getEnergieString() {
		// There are three cases: with energie set the text is "S energiami"; otherwise a
		// cena_energie of 0 gives "Bez energií", and 50 with "€" gives "Bez energií \n(+50 €)" on
		// two lines.
		return energie ? "S energiami" : cena_energie == 0 ? "Bez energií"
				: String.format("Bez energií \n(+%s)",
						formatPrice(cena_energie, mena));
	}

	public CharSequence getCatAndArea() {
		// Uses the short type name from API.shortTypes rather than typ, followed by druh, the
		// whole-number area and API.m2.
		return String.format("%s / %s, %d %s", typShort, druh, plocha_uzit,
				API.m2);
	}

}
