/*
 * Builds the form for entering or editing a property ad and turns its inputs into form fields for
 * upload. setup fills the spinners from API maps, loads the ad from InsertAdActivity, copies its
 * values into the views in edit mode, and only then attaches listeners. The okres, obec and street
 * controls form a chain: picking an okres loads its obce, and picking an obec loads its streets
 * into the autocomplete. Flags shared with the listeners (loading, forcedOkres, forcedUlica) keep
 * selections made from code from starting those reloads. fill walks the inputs, stops at the first
 * empty required one, and adds the rest to a Multipart.
 */
package sk.landaria.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import sk.landaria.android.api.API;
import sk.landaria.android.api.LoginManager;
import sk.landaria.android.api.Multipart;
import sk.landaria.android.api.Result;
import sk.landaria.android.api.Suggestion;
import sk.landaria.android.utils.Utils;

@EFragment(R.layout.insert_ad_data)
public class InsertAdDataFragment extends Fragment implements IMultipartFiller {

	/**
	 * Request code that onActivityResult accepts before it reads a GPS Suggestion from the result.
	 */
	protected static final int ACTIVITY_GPS_SUGGESTIONS = 5;

	@ViewById
	TableLayout values;

	LoginManager loginManager;

	/**
	 * True while prepareEditData writes into the views, so the okres and obec listeners ignore
	 * selections made in that time.
	 */
	private boolean loading = false;

	/**
	 * Ad being edited, or null when a new ad is entered; isEditMode relies on this.
	 */
	private Result ad;

	/**
	 * Obec id to name for the chosen okres; each load replaces it, and setSpinner and
	 * getStringValue both look names up in it.
	 */
	private LinkedHashMap<Integer, String> obce;

	private LinkedHashMap<Integer, String> agents;

	protected LinkedHashMap<Integer, String> ulice;

	/**
	 * Set just before the okres spinner is selected from code, so its listener skips one callback
	 * instead of reloading obce and losing the obec that was just set.
	 */
	private boolean forcedOkres = false;

	/**
	 * Makes the obec listener skip one callback after edit data is loaded, so the street list is
	 * not fetched and its dropdown not shown.
	 */
	private boolean forcedUlica = false;

	private int okresID;

	private int obecID;

	private boolean hasAgents = false;

	/**
	 * Street id picked from the autocomplete or taken from the ad; 0 means none, and fill then
	 * leaves out NEHNUT_ULICA_ID.
	 */
	private int ulica_id = 0;

	@AfterViews
	void setup() {
		// The order matters: loginManager must exist before prepareTabData asks for agents by
		// username, prepareTabData sets hasAgents and the adapters that prepareEditData selects
		// in, and loadAd must come before isEditMode.
		setFonts();

		loginManager = new LoginManager(getActivity());

		prepareTabData();

		loadAd();

		if (isEditMode()) {
			prepareEditData();
		}

		// Listeners are attached last so the values filled in above count as neither user picks
		// nor changes.
		attachSpinnerListeners();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return for the GPS request is handled; data is expected to hold a
		// Suggestion under GpsSuggestionsActivity.RESULT.
		if ((resultCode == Activity.RESULT_OK)
				&& (requestCode == ACTIVITY_GPS_SUGGESTIONS)) {
			Suggestion s = (Suggestion) data.getSerializableExtra(GpsSuggestionsActivity.RESULT);
			Toast.makeText(getActivity(), "onActivityResult - " + s.name,
					Toast.LENGTH_LONG).show();

			applySuggestion(s);
		}
	}

	/**
	 * Selects the suggested okres, loads its obce on the calling thread so the obec adapter exists
	 * at once, then selects the suggested obec in it.
	 */
	private void applySuggestion(Suggestion s) {
		setSpinner(R.id.options_okres, s.okres_id, API.okres);

		okresID = s.okres_id;
		// Swallows the listener callback caused by the selection above, which would otherwise
		// start LoadObecTask and swap the obec adapter again.
		forcedOkres = true;

		loadObecSynchronously();

		// make the spinner enabled
		getView().findViewById(R.id.options_obec).setEnabled(true);

		setSpinner(R.id.options_obec, s.obec_id, obce);
	}

	private String getSpinnerText(int spinnerId) {
		Spinner s = (Spinner) getView().findViewById(spinnerId);
		return (String) s.getSelectedItem();
	}

	/**
	 * Copies every field of the ad into the views; numbers go in as text, so a price of 1500
	 * appears as "1500".
	 */
	private void prepareEditData() {
		loading = true;

		// basic
		setEditText(R.id.options_title, ad.title);
		setEditText(R.id.options_popis, ad.popis);
		setEditText(R.id.options_ulica, ad.adresa);
		setEditText(R.id.options_cena, String.valueOf(ad.cena));
		setEditText(R.id.options_uzitkova_plocha,
				String.valueOf(ad.plocha_uzit));
		setEditText(R.id.options_zastavana_plocha, String.valueOf(ad.plocha));
		setEditText(R.id.options_plocha_pozemku, String.valueOf(ad.pozemok));
		setEditText(R.id.options_id_zakazky, ad.import_id);
		setCheckbox(R.id.options_novostavba, ad.novostavba);

		setSpinner(R.id.options_druh, ad.druh_id, API.forms);
		setSpinner(R.id.options_typ, ad.typ_id, API.types);
		setSpinner(R.id.options_mena, ad.mena_id, API.currency);

		// The agent spinner has an adapter only when prepareTabData found agents.
		if (hasAgents)
			setSpinner(R.id.options_agent, ad.agent_id, agents);

		// location
		setSpinner(R.id.options_okres, ad.okres_id, API.okres);
		okresID = ad.okres_id;
		forcedOkres = true;
		loadObecSynchronously();
		setSpinner(R.id.options_obec, ad.mesto_id, obce);

		setCheckbox(R.id.options_zobrazit_ulicu, ad.ulica_zobrazit);
		// The street text and id are taken from the ad here, so the obec callback this flag skips
		// cannot disturb them.
		forcedUlica = true;
		setEditText(R.id.options_ulica_cislo, String.valueOf(ad.ulica_cislo));
		ulica_id = ad.ulica_id;
		
		setSpinner(R.id.options_material, ad.material_id, API.materials);
		setSpinner(R.id.options_stav, ad.stav_id, API.stav);

		setCheckbox(R.id.options_studentsky_podnajom, ad.students);
		setCheckbox(R.id.options_vytah, ad.vytah);
		setCheckbox(R.id.options_pivnica, ad.pivnica);
		setCheckbox(R.id.options_balkon, ad.balkon);
		setCheckbox(R.id.options_energie, ad.energie);

		setEditText(R.id.options_cena_energii, String.valueOf(ad.cena_energie));
		
		setEditText(R.id.options_poschodie, ad.getPoschodieText());
		setEditText(R.id.options_poschodi, ad.getPoschodiText());

		loading = false;
	}

	/**
	 * Does nothing while okresID is 0; when the lookup gives null the old obec adapter is kept.
	 */
	private void loadObecSynchronously() {
		if (okresID != 0) {
			obce = API.getObce(okresID, loginManager.username);
			if (obce != null) {
				addAdapter(R.id.options_obec, obce, true);
			}
		}
	}

	private void setEditText(int id, String text) {
		EditText e = (EditText) getView().findViewById(id);
		e.setText(text);
	}

	private void setCheckbox(int id, boolean value) {
		CheckBox c = (CheckBox) getView().findViewById(id);
		c.setChecked(value);
	}

	/**
	 * Turns an id into its label through list and then finds that label in the adapter; for
	 * example, id 3 mapped to "Nitra" selects the row with "Nitra". The selection stays as it is
	 * when the spinner has no adapter or the label is not among its rows.
	 */
	private void setSpinner(int spinnerId, int value,
			LinkedHashMap<Integer, String> list) {
		Spinner s = (Spinner) getView().findViewById(spinnerId);
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) s.getAdapter();
		if (adapter != null) {
			String strValue = list.get(value);
			int position = adapter.getPosition(strValue);
			if (position != -1) {
				s.setSelection(position);
			}
		}
	}

	private void attachSpinnerListeners() {
		((Spinner) getView().findViewById(R.id.options_okres))
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Callbacks during prepareEditData are ignored, and a forced selection
						// uses up its flag once.
						if (!loading) {
							if (forcedOkres) {
								forcedOkres = false;
								return;
							}

							String okres = getSpinnerText(R.id.options_okres);
							// A result of -1 means the label has no key, as with the empty
							// selection row, so the obec spinner is turned off.
							okresID = API.getIntKeyFromLinkedHashMap(API.okres,
									okres);

							if (okresID == -1) {
								// disable the listbox
								getView().findViewById(R.id.options_obec)
										.setEnabled(false);
								return;
							}

							// make the spinner enabled
							getView().findViewById(R.id.options_obec)
									.setEnabled(true);

							// Obce are fetched off the UI thread; the task writes obce and
							// rebuilds the obec adapter when it finishes.
							LoadObecTask t = new LoadObecTask(getActivity());
							t.execute();
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					};
				});

		((Spinner) getView().findViewById(R.id.options_obec))
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (!loading) {
							if (forcedUlica) {
								forcedUlica = false;
								return;
							}

							String obec = getSpinnerText(R.id.options_obec);
							// Same rule as for okres: no key for the label turns the street input
							// off.
							obecID = API.getIntKeyFromLinkedHashMap(obce, obec);

							if (obecID == -1) {
								// disable the autocompletetextview
								getView().findViewById(R.id.options_ulica)
										.setEnabled(false);
								Log.d(API.TAG,
										"setting options_ulica to disabled");
								return;
							}

							getView().findViewById(R.id.options_ulica)
									.setEnabled(true);
							Log.d(API.TAG, "setting options_ulica to enabled");

							// The street map is turned into Ulica items in the map's order so each
							// row carries its id for the click listener.
							LinkedHashMap<Integer, String> ulice = API
									.getUlice(obecID, loginManager.username);
							ArrayList<Ulica> uliceArr = new ArrayList<Ulica>();

							for (Map.Entry<Integer, String> ulica : ulice
									.entrySet())
								uliceArr.add(new Ulica(ulica.getKey(), ulica
										.getValue()));

							UliceAdapter adapter = new UliceAdapter(
									getActivity(),
									R.layout.suggestion_row_in_list, R.id.text,
									uliceArr);
							AutoCompleteTextView edit = (AutoCompleteTextView) getView()
									.findViewById(R.id.options_ulica);
							edit.setAdapter(adapter);
							edit.showDropDown();
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					};
				});

		final AutoCompleteTextView edit = (AutoCompleteTextView) getView()
				.findViewById(R.id.options_ulica);
		edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter by position, so ulica_id follows the row the
				// user tapped rather than the typed text.
				Ulica item = (Ulica) edit.getAdapter().getItem(position);
				ulica_id = item.id;
	        }
	    });		
		

		// Opens the street list whenever the field gains focus, without waiting for typing.
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					edit.showDropDown();
				}
			}
		});

		((Spinner) getView().findViewById(R.id.options_druh))
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						showHideEnergie();
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					};
				});

		((Spinner) getView().findViewById(R.id.options_typ))
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						showHideAtributyBytov();
						showHideNovostavba();
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					};
				});

		((CheckBox) getView().findViewById(R.id.options_energie))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Shows the energy price row only while energy is checked, hiding it with
						// GONE so it takes no space.
						getView().findViewById(R.id.row_cena_energii)
								.setVisibility(
										boolToVisibility(isChecked));
					}
				});

	}

	private int boolToVisibility(boolean value) {
		return value ? View.VISIBLE : View.GONE;
	}

	private boolean isEditMode() {
		return ad != null;
	}

	// fill spinners with prebuilt data
	private void prepareTabData() {
		// The third argument adds API.empty_selection as the first row, which getStringValue reads
		// back as no value; currency, material and stav get no such row.
		addAdapter(R.id.options_druh, API.forms, true);
		addAdapter(R.id.options_typ, API.types, true);
		addAdapter(R.id.options_mena, API.currency, false);
		addAdapter(R.id.options_okres, API.okres, true);
		addAdapter(R.id.options_material, API.materials, false);
		addAdapter(R.id.options_stav, API.stav, false);

		// hide the Agents spinner when there are no Agents
		agents = API.getAgents(loginManager.username);
		// With no agents, or a null result, the agent box is hidden and hasAgents stays false, so
		// fill and prepareEditData skip the agent spinner.
		if (agents != null && agents.size() > 0) {
			addAdapter(R.id.options_agent, agents, true);
			hasAgents = true;
		} else {
			getView().findViewById(R.id.options_agent_box)
					.setVisibility(View.GONE);
			hasAgents = false;
		}
	}

	private void addAdapter(int spinnerId, LinkedHashMap map) {
		addAdapter(spinnerId, map, true);
	}

	/**
	 * Rows are the map's values in iteration order, after an optional empty row; with that row,
	 * the label at position 1 is the first map value.
	 */
	private void addAdapter(int spinnerId, LinkedHashMap map,
			boolean addEmptyRow) {
		Spinner s = (Spinner) getView().findViewById(spinnerId);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.standard_spinner_row);
		if (addEmptyRow) {
			adapter.add(API.empty_selection);
		}
		for (Object o : map.values()) {
			adapter.add(o.toString());
		}
		s.setAdapter(adapter);
	}

	// does not use Background
	@Click
	void insert_gps() {
		// Reads API.location after asking MyLocation for a fix; when it is still null the user
		// gets a toast, and otherwise the coordinates go to InsertAdGpsTask.
		MyLocation myLocation = new MyLocation();

		myLocation.getLocation(getActivity(), API.locationResult);

		if (API.location == null) {
			Toast.makeText(getActivity(), R.string.unable_to_get_location,
					Toast.LENGTH_SHORT).show();
		} else {
			double longitude = API.location.getLongitude();
			double latitude = API.location.getLatitude();

			// show suggestions
			InsertAdGpsTask t = new InsertAdGpsTask(this, getActivity(),
					longitude, latitude);
			t.execute();
		}
	}

	private void setFonts() {
		TRApplication app = (TRApplication) getActivity().getApplication();

		SetTypefaceOfView(values, app.getRegular(), app.getBold());
	}

	/**
	 * Walks a view tree and sets fonts: input fields get the regular face, other text views the
	 * bold face. EditText is tested first because it is also a TextView. Nothing happens when
	 * either face or the view is null.
	 */
	public static void SetTypefaceOfView(View view, Typeface regular,
			Typeface bold) {
		if (regular == null || bold == null || view == null) {
			return;
		}
		if (view instanceof EditText) {
			EditText t = (EditText) view;
			t.setTypeface(regular);
		} else if (view instanceof TextView) {
			TextView t = (TextView) view;
			t.setTypeface(bold);
		} else if (view instanceof ViewGroup) {
			SetTypefaceOfViewGroup((ViewGroup) view, regular, bold);
		}
	}

	/**
	 * Recurses through each child with SetTypefaceOfView, so nested layouts at any depth are
	 * covered.
	 */
	public static void SetTypefaceOfViewGroup(ViewGroup layout,
			Typeface regular, Typeface bold) {
		if (regular == null || bold == null || layout == null) {
			return;
		}
		for (int i = 0; i < layout.getChildCount(); i++) {
			SetTypefaceOfView(layout.getChildAt(i), regular, bold);
		}
	}

	/**
	 * Formats the item label into the "needs to be filled" message under the incomplete-ad title.
	 */
	private void showErrorDialog(String itemName) {
		Utils.showErrorMsg(getActivity(), getString(R.string.incomplete_ad),
				String.format(getString(R.string.item_xx_need_to_fill),
						itemName));
	}

	/**
	 * Loads obce for the current okresID on a background thread while a progress dialog is shown,
	 * and reports back through an Integer code.
	 */
	class LoadObecTask extends AsyncTask<Integer, Integer, Integer> {
		protected ProgressDialog dialog;

		private Context context;

		public LoadObecTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context,
					context.getString(R.string.app_name),
					context.getString(R.string.loading_obce));
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			obce = API.getObce(okresID, loginManager.username);

			// Returns 97 when the lookup gives null and -1 when it succeeds; onPostExecute
			// branches on exactly these two values.
			return obce == null ? 97 : -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == -1) {
				addAdapter(R.id.options_obec, obce);
			} else if (result == 97) {
				Utils.showErrorMsg(getActivity(),
						getString(R.string.error_load_generic));
			}

			// The dialog is closed in both branches.
			dialog.dismiss();
		}
	}

	protected void showHideNovostavba() {
		setVisibility(boolToVisibility(isBuilding()), R.id.row_novostavba);
	}

	private void showHideAtributyBytov() {
		setVisibility(boolToVisibility(jeByt()), R.id.row_poschodie,
				R.id.row_vytah, R.id.row_balkon, R.id.row_pivnica,
				R.id.row_material, R.id.row_stav);
	}

	private void setVisibility(int visible, int... ids) {
		for (int id : ids) {
			getView().findViewById(id).setVisibility(visible);
		}
	}

	/**
	 * Groups the type id by hundreds: type 205 gives group 2 and counts as a building, while 410
	 * gives group 4 and does not.
	 */
	private boolean isBuilding() {
		int typ = API.getIntValue(R.id.options_typ, API.types, getActivity());
		int group = typ / 100;
		return group <= 3;
	}

	/**
	 * Only group 1 counts here, for example type 105; these are the rows showHideAtributyBytov
	 * shows and the fields fill sends.
	 */
	private boolean jeByt() {
		int typ = API.getIntValue(R.id.options_typ, API.types, getActivity());
		int group = typ / 100;
		return group == 1;
	}

	private void showHideEnergie() {
		setVisibility(boolToVisibility(jePrenajom()), R.id.row_energie,
				R.id.row_cena_energii, R.id.row_studentsky_podnajom);
	}

	/**
	 * Rent is what switches the energy and student rows on, both on screen and in fill.
	 */
	private boolean jePrenajom() {
		// Compares the id of the selected druh with API.FORM_PRENAJOM.
		return API.getIntValue(R.id.options_druh, API.forms, getActivity()) == API.FORM_PRENAJOM;
	}

	@Override
	public boolean fill(Multipart m) {
		if (isEditMode()) {
			m.addFormData("action", "edit");
			m.addFormData("data[NEHNUT_ID]", ad.id);
		} else
			m.addFormData("action", "insert");

		if (!addFormData(m, "data[NEHNUT_DRUH]", getStringValue(
				R.id.options_druh, API.forms), R.string.ins_druh,
				R.id.options_druh))
			return false;
		if (!addFormData(m, "data[NEHNUT_TITULOK]",
				getEditTextText(R.id.options_title), R.string.ins_nadpis,
				R.id.options_title))
			return false;
		if (!addFormData(m, "data[NEHNUT_PLOCHA_UZIT]",
				getEditTextText(R.id.options_uzitkova_plocha),
				R.string.ins_uzitkova, R.id.options_uzitkova_plocha))
			return false;

		if (!addFormData(m, "data[NEHNUT_CENA]",
				getEditTextText(R.id.options_cena), R.string.ins_cena,
				R.id.options_cena))
			return false;

		if (!addFormData(m, "data[NEHNUT_POZEMOK]",
				getEditTextText(R.id.options_plocha_pozemku),
				R.string.ins_plocha_pozemku, R.id.options_plocha_pozemku))
			return false;

		if (!addFormData(m, "data[NEHNUT_NOVOSTAVBA]",
				getCheckboxValue(R.id.options_novostavba),
				R.string.ins_novostavba, R.id.options_novostavba))
			return false;

		if (!addFormData(m, "data[NEHNUT_TYP]",
				getStringValue(R.id.options_typ, API.types), R.string.ins_typ,
				R.id.options_typ))
			return false;

		if (!addFormData(m, "data[NEHNUT_POPIS]",
				getEditTextText(R.id.options_popis), R.string.ins_popis,
				R.id.options_popis))
			return false;

		if (!addFormData(m, "data[NEHNUT_ADRESA]",
				getEditTextText(R.id.options_ulica), R.string.ins_ulica,
				R.id.options_ulica))
			return false;

		if (!addFormData(m, "data[NEHNUT_ULICA_CISLO]",
				getEditTextText(R.id.options_ulica_cislo), R.string.ins_cislo,
				R.id.options_ulica_cislo))
			return false;

		if (!addFormData(m, "data[NEHNUT_MENA]",
				getStringValue(R.id.options_mena, API.currency),
				R.string.ins_mena, R.id.options_mena))
			return false;

		if (!addFormData(m, "data[NEHNUT_OKRES]",
				getStringValue(R.id.options_okres, API.okres),
				R.string.ins_okres, R.id.options_okres))
			return false;

		if (!addFormData(m, "data[NEHNUT_PLOCHA]",
				getEditTextText(R.id.options_zastavana_plocha),
				R.string.ins_zastavana, R.id.options_zastavana_plocha))
			return false;

		if (!addFormData(m, "data[NEHNUT_IMPORT_ID]",
				getEditTextText(R.id.options_id_zakazky),
				R.string.ins_id_zakazky, R.id.options_id_zakazky))
			return false;

		if (!addFormData(m, "data[NEHNUT_MESTO_ID]",
				getStringValue(R.id.options_obec, obce), R.string.ins_obec,
				R.id.options_obec))
			return false;

		// The agent is checked and sent only when the agent spinner has data.
		if (hasAgents)
			if (!addFormData(
					m,
					"data[NEHNUT_AGENT]",
					getStringValue(R.id.options_agent, agents),
					R.string.ins_agent, R.id.options_agent))
				return false;

		// The label resource decides whether a field is required, but this value is built from a
		// nonzero int and is never null, so the 0 passed as focus target is never used.
		if (ulica_id != 0) {
			if (!addFormData(m, "data[NEHNUT_ULICA_ID]",
					String.valueOf(ulica_id), R.string.ulica, 0))
				return false;
		}

		if (!addFormData(m, "data[NEHNUT_ULICA_ZOBRAZIT]",
				getCheckboxValue(R.id.options_zobrazit_ulicu),
				R.string.ins_zobrazit_ulicu, R.id.options_zobrazit_ulicu))
			return false;

		// The rent and flat blocks match the rows showHideEnergie and showHideAtributyBytov show,
		// so hidden fields are never sent or required.
		if (jePrenajom()) {
			if (!addFormData(m, "data[NEHNUT_STUDENTS]",
					getCheckboxValue(R.id.options_studentsky_podnajom),
					R.string.studentsky_podnajom,
					R.id.options_studentsky_podnajom))
				return false;
			if (!addFormData(m, "data[NEHNUT_ENERGIE]",
					getCheckboxValue(R.id.options_energie),
					R.string.s_energiami, R.id.options_energie))
				return false;
			if (!addFormData(m, "data[NEHNUT_CENA_ENERGII]",
					getEditTextText(R.id.options_cena_energii),
					R.string.ins_cena_energii, R.id.options_cena_energii))
				return false;
		}

		if (jeByt()) {
			if (!addFormData(m, "data[NEHNUT_BALKON]",
					getCheckboxValue(R.id.options_balkon), R.string.ins_balkon,
					R.id.options_balkon))
				return false;
			if (!addFormData(m, "data[NEHNUT_PIVNICA]",
					getCheckboxValue(R.id.options_pivnica), R.string.pivnica,
					R.id.options_pivnica))
				return false;

			if (!addFormData(m, "data[NEHNUT_VYTAH]",
					getCheckboxValue(R.id.options_vytah), R.string.vytah,
					R.id.options_vytah))
				return false;

			if (!addFormData(m, "data[NEHNUT_MATERIAL]",
					getStringValue(R.id.options_material, API.materials),
					R.string.material, R.id.options_material))
				return false;

			if (!addFormData(m, "data[NEHNUT_STAV]",
					getStringValue(R.id.options_stav, API.stav), R.string.stav,
					R.id.options_stav))
				return false;

			if (!addFormData(m, "data[NEHNUT_POSCHODIE]",
					getEditTextText(R.id.options_poschodie), R.string.poschodie,
					R.id.options_poschodie))
				return false;

			if (!addFormData(m, "data[NEHNUT_POSCHODI]",
					getEditTextText(R.id.options_poschodi), R.string.poschodie,
					R.id.options_poschodi))
				return false;
		}
		return true;
	}

	private String getCheckboxValue(int id) {
		CheckBox c = (CheckBox) getView().findViewById(id);
		// Checkboxes always produce a value, "1" or "0", so they can never fail the required
		// check.
		return c.isChecked() ? "1" : "0";
	}

	/**
	 * The empty selection row gives null, which counts as missing; any other label is turned into
	 * its key from list and sent as a string.
	 */
	private String getStringValue(int spinnerId, LinkedHashMap list) {
		Spinner s = (Spinner) getView().findViewById(spinnerId);
		String value = s.getSelectedItem().toString();
		return (value.equals(API.empty_selection)) ? null : String.valueOf(API
				.getIntKeyFromLinkedHashMap(list, value));
	}

	private String getEditTextText(int id) {
		String s = ((EditText) getView().findViewById(id)).getText().toString();
		// Text that is blank after trimming becomes null and so counts as missing; other text is
		// returned as typed, untrimmed.
		if (s.trim().length() == 0)
			s = null;
		return s;
	}

	private boolean addFormData(Multipart m, String key, String value,
			String errorItem, int focusableItem, boolean requiredField) {
		// A required field with null value shows the error and moves focus to focusableItem; an
		// optional null value is left out of m and true is returned.
		if (requiredField && value == null) {
			showErrorDialog(errorItem);

			// focus the item
			getView().findViewById(focusableItem).requestFocus();

			return false;
		}

		if (value != null)
			m.addFormData(key, value);

		return true;
	}

	private boolean addFormData(Multipart m, String formField,
			String fieldValue, int errorItem, int focusableItem) {
		// A field is required when its label string ends in "*", so "Cena *" is required and
		// "Cena" is not.
		String title = getString(errorItem);
		boolean requiredField = title.endsWith("*");
		return addFormData(m, formField, fieldValue, title, focusableItem,
				requiredField);
	}

	class TypefacedArrayAdapter<T> extends ArrayAdapter<T> {
		public TypefacedArrayAdapter(Context context, int resource) {
			super(context, resource);
		}

		/**
		 * Sets the regular application font on the row's R.id.text view each time a row is built.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			// set the font
			TextView tv = (TextView) v.findViewById(R.id.text);
			TRApplication app = (TRApplication) getActivity().getApplication();
			tv.setTypeface(app.getRegular());

			return v;
		}

	}

	@Click
	void send() {
		// The parent InsertAdActivity carries out the save.
		getParentActivity().onSave();
	}

	private InsertAdActivity getParentActivity() {
		return (InsertAdActivity) getActivity();
	}

	private void loadAd() {
		ad = getParentActivity().getAd();
	}

	/**
	 * toString gives the street name, so ArrayAdapter filtering and the text put into the field
	 * use the name, while id stays available for ulica_id.
	 */
	private class Ulica {
		public int id;
		public String value;

		public Ulica(int id, String value) {
			this.id = id;
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}
	
	private class UliceAdapter extends ArrayAdapter<Ulica> {
		private Context context;
		private int resource;

		public UliceAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<Ulica> objects) {
			super(context, resource, textViewResourceId, objects);
			this.context = context;
			this.resource = resource;
		}

		/**
		 * Reuses convertView when there is one, otherwise inflates the row layout, then writes the
		 * street name into its R.id.text view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			Ulica item = getItem(position);

			if (convertView == null) {
				view = View.inflate(context, resource, null);
			}
			else {
				view = convertView;
			}

			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(item.value);

			return view;
		}
	}
}
