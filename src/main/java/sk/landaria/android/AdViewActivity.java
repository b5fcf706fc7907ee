/*
 * Shows one ad in detail from the JSON string passed as the json extra. After the views are
 * injected, setup sets typefaces, parses the JSON into the inherited result, then wires up an
 * image gallery or hides it, and finally loadData fills the header, the summary boxes and a table
 * of extra rows. Summary boxes with no value are hidden, and the visible ones get alternating
 * white and grey backgrounds. Tapping a thumbnail opens a full-screen gallery with every image
 * URL, and the gallery's loader thread is stopped when the activity is destroyed.
 */
package sk.landaria.android;

import android.content.Intent;
import android.location.Location;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.viewpagerindicator.CirclePageIndicator;

import eu.taltarix.gallery.GalleryActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import sk.landaria.android.api.API;
import sk.landaria.android.api.Result;

@EActivity(R.layout.adview)
public class AdViewActivity extends AdViewBaseActivity {
	
	@ViewById TextView item_desc;
	@ViewById TableLayout technicalBox;
	@ViewById TextView price;
	@ViewById TextView monthly;
	@ViewById TextView title;
	@ViewById TextView energies;
	@ViewById TextView description;
	@ViewById CirclePageIndicator indicator;
	@ViewById TextView category;
	@ViewById TextView area;
	@ViewById TextView date;
	@ViewById TextView category_label;
	@ViewById TextView area_label;
	@ViewById TextView date_label;
	@ViewById TextView desc_label;
	@ViewById TextView okres;
	@ViewById TextView okres_label;
	@ViewById TextView plocha_label;
	@ViewById TextView plocha;
	@ViewById TextView uzitkova_plocha_label;
	@ViewById TextView uzitkova_plocha;
	@ViewById TextView plocha_pozemku_label;
	@ViewById TextView plocha_pozemku;
	
	/**
	 * Filled in setup before loadData, which stripes the summary boxes with this and color_white.
	 */
	int color_gray;
	
	@ViewById TextView vasa_vzdialenost_label;
	@ViewById TextView vasa_vzdialenost;
	@ViewById TextView cena;
	@ViewById TextView cena_label;
	@ViewById TextView datum_pridania_label;
	@ViewById TextView datum_pridania;
	
	@ViewById View okres_box;
	@ViewById View plocha_box;
	@ViewById View uzitkova_plocha_box;
	@ViewById View plocha_pozemku_box;
	@ViewById View vasa_vzdialenost_box;
	@ViewById View datum_pridania_box;
	@ViewById View cena_box;
	
	@Extra
	public String json;
	
	int color_white;
	
	
	@AfterViews
	protected void setup() {
		setTitle("");
		indicator.setSnap(false); 
		// Both colors must be read before loadData runs, because the striping uses them.
		color_white = this.getResources().getColor(R.color.white);
		color_gray = this.getResources().getColor(R.color.adview_grey);
		TextView regularTextViews[] =  {category_label, area_label, date_label, description, item_desc, price, title, 
				desc_label, okres_label, plocha_label, uzitkova_plocha_label, plocha_pozemku_label, vasa_vzdialenost_label, datum_pridania_label, cena_label};
		TextView boldTextViews[] = {monthly, energies, category, area, date, okres, plocha, uzitkova_plocha, plocha_pozemku, 
				vasa_vzdialenost, datum_pridania, cena};
		setTypeface(regularTextViews, boldTextViews);
		try {
			// Stored in the base class field, so the menu and its click handlers can use the ad
			// once it is parsed.
			result = new Result(new JSONObject(json));
		} catch (JSONException e) {
			// If the JSON can't be parsed, setup stops here: result is not assigned, and neither
			// the gallery nor the data is filled.
			e.printStackTrace();
			// abort 
			return;
		}
		//////////////////////////////////////////////
		// setup gallery
		if (!result.hasImages()) {
			// Without images the gallery is hidden and takes no space.
			Gallery gallery = (Gallery)findViewById(R.id.gallery);
        	gallery.setVisibility(View.GONE);
		} else { // we have images
			setupGallery();
		}
		
		///////////////////////////////////////////
		// proceed with loading data
		loadData();
	}

	private void setupGallery() {
		Gallery gallery = (Gallery)findViewById(R.id.gallery);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// Result numbers its image URLs from 1, while gallery positions start at 0;
				// tapping the third thumbnail (position 2) opens picture 3.
				position++; // moja logika galerie je od 1-n
				int count = result.obrazokPocet;
				String bigUrls[] = new String[count];
				String thumbUrls[] = new String[count];
				// Builds large and 120x90 thumbnail URLs for all obrazokPocet images, indices 1 to
				// count, so the full-screen gallery can load any of them lazily.
				for (int i=0;i<count;i++) {
					bigUrls[i] = result.getLargeImageUrl(i+1);
					thumbUrls[i] = result.getThumbUrl(i+1,Result.S_120x90);
					Log.d(API.TAG,"thumb url:" + thumbUrls[i]);
				}
                //Start gallery activity with a selected position and arrays of all big and thumbnail URLs for lazy download
                Intent intent = new Intent(getBaseContext(), GalleryActivity.class);
                intent.putExtra(GalleryActivity.CURRENT_PIC, position);
                intent.putExtra(GalleryActivity.PICTURE_COUNT, result.obrazokPocet);
                intent.putExtra(GalleryActivity.BIG_URLS, bigUrls);
                intent.putExtra(GalleryActivity.THUMB_URLS, thumbUrls);
                startActivity(intent);
			}
        	
        });
        
        ImageAdapter imgAdapter = new ImageAdapter(this);
        imgAdapter.setUseDumbResample(false);
        imgAdapter.setUrls(result.getGalleryUrls());
        gallery.setAdapter(imgAdapter);
        //set up synchronization callback for circle page indicator
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the dot indicator on the same image as the gallery's selection.
				indicator.setCurrentItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
        // One dot for each image the adapter holds.
        indicator.setItemCount(imgAdapter.getCount());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is set only in setupGallery, so a non-null adapter is the ImageAdapter whose
		// loader thread is stopped here.
		Gallery gallery = (Gallery)findViewById(R.id.gallery);
		if (gallery.getAdapter() != null)
			((ImageAdapter) gallery.getAdapter()).stopThread();
	}

	/**
	 * Labels boolean features with the localized yes and no strings.
	 */
	private String booleanToYesNo(boolean b) {
		String yes = getString(R.string.yes);
		String no = getString(R.string.no);
		return b ? yes: no;
	}
	
	private void loadData() {
		showEnergie();

		// The monthly marker is shown only for sublets (jePodnajom).
		monthly.setVisibility(result.jePodnajom() ? View.VISIBLE:View.GONE);
		title.setText(Html.fromHtml(result.title));
		price.setText(result.getLongPrice());
		description.setText(result.popis);
		category.setText(result.getKategoria());
		item_desc.setText(result.getFullAddress());
		date.setText(result.getShortDateString());
		area.setText(result.getAreaShort());
		TableLayout table = (TableLayout)findViewById(R.id.technical_box);
		
		cena.setText(result.getPrice());
		
		okres.setText(result.okres); 
		// Area fields are shown only when positive: plocha 75 reads "75" followed by API.m2, while
		// 0 hides the whole box.
		if (result.plocha > 0)
			plocha.setText(result.plocha+API.m2);
		plocha_box.setVisibility(result.plocha > 0 ? View.VISIBLE:View.GONE);
		if (result.plocha_uzit > 0)
			uzitkova_plocha.setText(result.plocha_uzit+API.m2);
		uzitkova_plocha_box.setVisibility(result.plocha_uzit > 0 ? View.VISIBLE:View.GONE);
		if (result.pozemok > 0)
			plocha_pozemku.setText(result.pozemok+API.m2);
		plocha_pozemku_box.setVisibility(result.pozemok > 0 ? View.VISIBLE:View.GONE);
		
		// The distance needs both a known device location in API.location and valid coordinates
		// for the ad, otherwise its box is hidden.
		boolean showLocation = API.location != null && result.HasValidCoordinates();
		if (showLocation) {
			Location loc = new Location("reverseGeocoded");
			loc.setLatitude(result.latitude);
			loc.setLongitude(result.longitude);
			// distanceTo returns metres, so 2345 m is shown as "2.3 km", with the decimal
			// separator of the default locale.
			float distance = API.location.distanceTo(loc); //vratis to v metroch
			vasa_vzdialenost.setText(
					String.format("%1.1f km", distance / 1000)
			);
		} // if showLocation
		vasa_vzdialenost_box.setVisibility(showLocation ? View.VISIBLE : View.GONE);
		datum_pridania.setText(result.getDateInsString());

		// Must run after all the visibility calls above, since the striping skips boxes that are
		// GONE.
		colorizeBoxesAccordingToVisibility(getSummaryBoxes());
		
		
		
		// The rows below are appended to the technical table in this order, and the floor row
		// appears only when the floor is positive.
		if (result.poschodie > 0) {
			addBox(R.string.poschodie, result.getPoschodie().toString(), table);
		}
		// Balcony, cellar and elevator rows apply only to flats (jeByt), and the state row only
		// when stav_id is positive.
		if (result.jeByt()) {
			addBox(R.string.balkon, booleanToYesNo(result.balkon),table);
			addBox(R.string.pivnica,booleanToYesNo(result.pivnica),table);
			addBox(R.string.vytah, booleanToYesNo(result.vytah),table);
			if (result.stav_id > 0)	
				addBox(R.string.stav, result.stav, table);
		}
		if (result.material_id > 0) {
			addBox(R.string.material, result.material, table);
		}
		
		// The energy row is shown only for sublets, like the energies badge.
		if (result.jePodnajom())
			addBox(R.string.energie, result.getEnergieString(), table);
		
		if (result.students) {
			addBox(R.string.studentsky_podnajom, getString(R.string.yes), table);
		}
	}
	
	private void showEnergie() {
		// The badge is hidden for non-sublets, and its text is set only when it is shown.
		energies.setVisibility(result.jePodnajom() ? View.VISIBLE : View.GONE);
		if (result.jePodnajom()) {
			energies.setText(result.energie ? "s energiami" : "bez energi\u00ed"); //TODO internationalization
		}
	}
	
	/**
	 * Appends one two-column row: the localized label in the regular font and the value in bold,
	 * both 14 sp.
	 */
	private void addBox(int titleID, String value,TableLayout table) {
		int spLabelTextSize = 14;
		TableRow row = new TableRow(this);
		TextView tvTitle = new TextView(this);
		// Asterisks in the label string are shown as spaces.
		tvTitle.setText(getString(titleID).replace('*', ' '));
		tvTitle.setTextSize(spLabelTextSize);
		TRApplication app = (TRApplication) getApplication();
		tvTitle.setTypeface(app.getRegular());
		row.addView(tvTitle);
		
		TextView tvValue = new TextView(this);
		tvValue.setText(value);
		tvValue.setTextSize(spLabelTextSize);
		tvValue.setTypeface(app.getBold());
		row.addView(tvValue);
		table.addView(row);
	}
	
	/**
	 * Vrati boxy suhrnu v poradi, v akom sa zobrazuju.
	 */
	private View[] getSummaryBoxes() {		
		// The array order is the on-screen order, which the alternating colors depend on.
		return	new View[] {
				// prvy box je cena
				cena_box,
				// druhy je okres
				okres_box,
				// treti je plocha
				plocha_box,
				uzitkova_plocha_box,
				plocha_pozemku_box,
				vasa_vzdialenost_box,
				datum_pridania_box,
		};
	}
	
	private void colorizeBoxesAccordingToVisibility(View[] summaryBoxes) {
		// Starts with white and toggles only on visible boxes. If plocha_box and
		// uzitkova_plocha_box are hidden, cena is white, okres grey, plocha_pozemku white and so
		// on, so boxes that are neighbours on screen differ.
		boolean colorWhite = true; // toggler pre farby
		for (View v : summaryBoxes) {	
			// ak je viditelny tak aplikuj farbu a prepni toggler
			if (v.getVisibility() != View.GONE) {
				v.setBackgroundColor(colorWhite ? color_white : color_gray);
				colorWhite = !colorWhite;
			}
		}
	}
	

	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {    	
		// Neither the contact icon nor the map icon is drawn as selected on this screen.
		return this.onCreateOptionsMenuInternal(menu,false,false);
    }
	
	@Override
	boolean shouldSkipItem(int itemId) {
		return false;
	}

}
