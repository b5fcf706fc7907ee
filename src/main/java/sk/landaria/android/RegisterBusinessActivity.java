/*
 * Runs the business-user registration form. setup fills the district spinner and hides the billing
 * and postal tables, and the checkbox click handlers show or hide those tables. register gathers
 * every field through validate into a flat map keyed like register[adm][nazov], posts it as an
 * agency registration, and then shows either the server's error list or a success dialog whose
 * action closes the screen. Unlike the private form, no field is required here: an empty text box
 * only takes focus and is sent as an empty string. Key building and font handling come from
 * RegisterCommonActivity.
 */
package sk.landaria.android;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import sk.landaria.android.api.API;
import sk.landaria.android.api.RegisterResponse;
import sk.landaria.android.utils.Functional;
import sk.landaria.android.utils.Utils;

@EActivity(R.layout.registration_business)
public class RegisterBusinessActivity extends RegisterCommonActivity {

    @ViewById EditText login;
    @ViewById EditText password;
    @ViewById EditText password2;
    /**
     * The four kind buttons map to the codes 1, 2, 8 and 4 in getValueForRadioButton, and those
     * codes feed both user_kind and the user_kindN fields.
     */
    @ViewById RadioButton rb_realitna_kancelaria;
    @ViewById RadioButton rb_developer;
    @ViewById RadioButton rb_mesto_obec;
    @ViewById RadioButton rb_ostatne_spolocnosti;
    @ViewById EditText adm_nazov;
    @ViewById EditText adm_adresa;
    @ViewById EditText adm_mesto;
    @ViewById EditText adm_psc;
    @ViewById Spinner adm_okres;
    @ViewById EditText adm_kontaktna_osoba;
    @ViewById EditText adm_tel;
    @ViewById EditText adm_email;
    @ViewById EditText adm_ico;
    @ViewById EditText adm_dic;
    @ViewById EditText adm_ic_dph;
    @ViewById EditText adm_fax;
    @ViewById EditText adm_web;
    /**
     * A checked box hides tbl_fakt, but validate still reads and sends the billing fields either
     * way.
     */
    @ViewById CheckBox fakt_adm;
    @ViewById EditText fakt_nazov;
    @ViewById EditText fakt_adresa;
    @ViewById EditText fakt_mesto;
    @ViewById EditText fakt_psc;
    @ViewById EditText fakt_kontaktna_osoba;
    @ViewById EditText fakt_tel;
    @ViewById EditText fakt_email;
    @ViewById EditText fakt_ico;
    @ViewById EditText fakt_dic;
    @ViewById EditText fakt_ic_dph;
    @ViewById EditText fakt_fax;

    @ViewById CheckBox fakt_platcadph;
    @ViewById CheckBox post_adm;
    @ViewById CheckBox post_fakt;
    @ViewById EditText post_nazov;
    @ViewById EditText post_adresa;
    @ViewById EditText post_mesto;
    @ViewById EditText post_psc;
    @ViewById CheckBox accept;

    @ViewById LinearLayout layout;
    @ViewById TableLayout tbl_fakt;
    @ViewById TableLayout tbl_post;

    @AfterViews
    void setup() {
        setCustomTitle(R.string.registration);
        // The spinner gets an empty first row, so its positions are one ahead of the order of
        // API.okres.
        addAdapter(adm_okres, API.okres, true);
        // Both optional tables start hidden; setup does not change the state of any checkbox.
        tbl_fakt.setVisibility(View.GONE);
        tbl_post.setVisibility(View.GONE);
        // setFonts walks the whole layout tree, including the tables hidden just above.
        setFonts(layout);
    }

    @Click
    void fakt_adm() {
        // A checked box hides the billing table and an unchecked one shows it; the table's
        // contents are left untouched either way.
        tbl_fakt.setVisibility(fakt_adm.isChecked() ? View.GONE : View.VISIBLE);
    }

    @Click
    void post_adm() {
        // If post_fakt was checked, this click only unchecks it and leaves tbl_post's visibility
        // as it was. Otherwise the table follows post_adm: hidden when it is checked, shown when
        // it is not.
        if (post_fakt.isChecked()) {
            post_fakt.setChecked(false);
        } else if (post_adm.isChecked()) {
            tbl_post.setVisibility(View.GONE);
        } else {
            tbl_post.setVisibility(View.VISIBLE);
        }
    }

    @Click
    void post_fakt() {
        // This mirrors post_adm: an already checked post_adm is just unchecked; otherwise tbl_post
        // is hidden when post_fakt is checked and shown when it is not.
        if (post_adm.isChecked()) {
            post_adm.setChecked(false);
        } else if (post_fakt.isChecked()) {
            tbl_post.setVisibility(View.GONE);
        } else {
            tbl_post.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the map's values in insertion order, which LinkedHashMap keeps, optionally after
     * API.empty_selection. Keys are not stored, so getIdAsString later maps the shown text back to
     * its key.
     */
    private void addAdapter(Spinner spinner, LinkedHashMap items, boolean addEmptyRow) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.standard_spinner_row);
        if (addEmptyRow)
            adapter.add(API.empty_selection);
        for (Object item : items.values()) {
            adapter.add(item.toString());
        }
        spinner.setAdapter(adapter);
    }


    @Click
    void register() {
        try {
            // validate runs first, so its exceptions skip the request and reach the catch below,
            // just like request or parse failures.
            String response = API.doRegister(validate(), API.USERS_AGENCY);

            RegisterResponse reg = new RegisterResponse(response);
            if (reg.hasErrors()) {
                // The server's errors are joined, one per line, into a single message.
                Utils.showErrorMsg(this,"Opravte prosím nasledovné chyby:", TextUtils.join("\n", reg.errors));
            } else {
                Utils.showErrorMsg(this, "Registrácia bola úspešná.", new Functional.Action() {
                    @Override
                    public void execute() {
                        // The form closes only through the success dialog's action, not directly
                        // after the request.
                        finish();
                    }
                });

            }
        } catch (Exception ex) {
            // Any exception shows only its message as a short toast, and the entered data stays in
            // the form.
            shortToast(ex.getMessage());
        }
    }

    /**
     * Buttons are compared by identity with the fields. Any button other than the first three,
     * including rb_ostatne_spolocnosti, yields 4.
     */
    int getValueForRadioButton(RadioButton rb) {
        if (rb == rb_realitna_kancelaria)
            return 1;
        else if (rb == rb_developer)
            return 2;
        else if (rb == rb_mesto_obec)
            return 8;
        else
            return 4;
    }

    int getUserKind() {
        // Sums the codes of all checked kind buttons. Because 1, 2, 4 and 8 are distinct powers of
        // two, the sum identifies which buttons are checked: developer alone gives 2, developer
        // plus mesto/obec would give 10, and none gives 0.
        int result = 0;
        for (RadioButton rb : new RadioButton[]{rb_realitna_kancelaria,
                rb_developer,
                rb_mesto_obec,
                rb_ostatne_spolocnosti }) {
            int value = rb.isChecked() ? getValueForRadioButton(rb) : 0;
            result += value;
        }

        return result;
    }

    String getRadioButtonBusiness(RadioButton rb) {
        // Returns the button's code as text when it is checked and "0" when it is not; for
        // example, a checked rb_mesto_obec gives "8".
        int value = getValueForRadioButton(rb);
        return getRadioButton(rb, value);
    }

    HashMap<String, String> validate() throws Exception {
        HashMap<String, String> items = new HashMap<String, String>();
        // Nothing here throws on empty text. getItem only moves focus to each empty box in turn,
        // so the last empty field read ends up with focus.
        addItem(items, "nick", getItem(login));
        addItem(items, "accept", accept.isChecked() ? "1" : "0");
        addItem(items, "password", getItem(password));
        addItem(items, "password2", getItem(password2));

        // user_kind carries the summed code, while user_kind1 to user_kind4 each carry one
        // button's own code or 0.
        addItem(items, "user_kind", String.valueOf(getUserKind()));
        addItem(items, "user_kind1", getRadioButtonBusiness(rb_realitna_kancelaria));
        addItem(items, "user_kind2", getRadioButtonBusiness(rb_developer));
        addItem(items, "user_kind3", getRadioButtonBusiness(rb_mesto_obec));
        addItem(items, "user_kind4", getRadioButtonBusiness(rb_ostatne_spolocnosti));

        // Two-level keys come out as register[adm][nazov] and so on, through the common addItem
        // overload.
        addItem(items, "adm", "nazov", getItem(adm_nazov));
        addItem(items, "adm", "adresa", getItem(adm_adresa));
        addItem(items, "adm", "mesto", getItem(adm_mesto));
        // Sends the district key that matches the selected text, not the spinner position.
        addItem(items, "adm", "okres", getIdAsString(adm_okres, API.okres));
        addItem(items, "adm", "psc", getItem(adm_psc));
        addItem(items, "adm", "meno", getItem(adm_kontaktna_osoba));
        addItem(items, "adm", "tel", getItem(adm_tel));
        addItem(items, "adm", "email", getItem(adm_email));
        addItem(items, "adm", "ico", getItem(adm_ico));
        addItem(items, "adm", "dic", getItem(adm_dic));
        addItem(items, "adm", "ic_dph", getItem(adm_ic_dph));
        addItem(items, "adm", "fax", getItem(adm_fax));
        addItem(items, "adm", "web", getItem(adm_web));


        // Billing and postal fields are sent even when their tables are hidden, together with the
        // flags fakt_adm, post_adm and post_fakt.
        addItem(items, "fakt", "nazov", getItem(fakt_nazov));
        addItem(items, "fakt", "adresa", getItem(fakt_adresa));
        addItem(items, "fakt", "mesto", getItem(fakt_mesto));
        addItem(items, "fakt", "psc", getItem(fakt_psc));
        addItem(items, "fakt", "meno", getItem(fakt_kontaktna_osoba));
        addItem(items, "fakt", "tel", getItem(fakt_tel));
        addItem(items, "fakt", "email", getItem(fakt_email));
        addItem(items, "fakt", "ico", getItem(fakt_ico));
        addItem(items, "fakt", "dic", getItem(fakt_dic));
        addItem(items, "fakt", "ic_dph", getItem(fakt_ic_dph));
        addItem(items, "fakt", "fax", getItem(fakt_fax));
        // CheckBox values go through the local getItem overload below and become "1" or "0".
        addItem(items, "fakt", "platcadph", getItem(fakt_platcadph));
        addItem(items, "fakt", "adm", getItem(fakt_adm));


        addItem(items, "post", "nazov", getItem(post_nazov));
        addItem(items, "post", "adresa", getItem(post_adresa));
        addItem(items, "post", "mesto", getItem(post_mesto));
        addItem(items, "post", "psc", getItem(post_psc));
        addItem(items, "post", "adm", getItem(post_adm));
        addItem(items, "post", "fakt", getItem(post_fakt));

        return items;
    }

    /**
     * This overload handles checkboxes; EditText values use the inherited getItem.
     */
    private String getItem(CheckBox cb) {
        return cb.isChecked() ? "1" : "0";
    }
}
