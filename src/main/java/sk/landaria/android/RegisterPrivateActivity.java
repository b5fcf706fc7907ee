/*
 * Runs the private-user registration form. It fills the district spinner, and on register checks
 * that each text field is non-empty, then sends the values as register[...] parameters with
 * API.USERS_PUBLIC. After that it shows either the server's errors or a success dialog that closes
 * the screen. A missing required field raises an exception, and the register handler shows its
 * message as a toast.
 */
package sk.landaria.android;

import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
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

@EActivity(R.layout.registration_private)
public class RegisterPrivateActivity extends RegisterCommonActivity {

    @ViewById Spinner okres;
    @ViewById EditText meno;
    @ViewById EditText adresa;
    @ViewById EditText psc;
    @ViewById EditText tel;
    @ViewById EditText email;
    @ViewById EditText login;
    @ViewById EditText password;
    @ViewById EditText password2;
    @ViewById EditText mesto;
    @ViewById CheckBox accept;
    @ViewById TableLayout tbl;

    @AfterViews
    void loadOkres() {
        setCustomTitle(R.string.registration);
        // An empty first row comes before the districts, so the spinner's positions are one ahead
        // of the map's order.
        addAdapter(okres, API.okres, true);
        // Fonts are applied only to the tbl subtree.
        setFonts(tbl);
    }

    @Click
    void register() {
        try {
            // A failed required-field check throws before the request is sent.
            String response = API.doRegister(validate(), API.USERS_PUBLIC);

            RegisterResponse reg = new RegisterResponse(response);
            if (reg.hasErrors()) {
                Utils.showErrorMsg(this,"Opravte prosím nasledovné chyby:", TextUtils.join("\n", reg.errors));
            } else {
                Utils.showErrorMsg(this, "Registrácia bola úspešná.", new Functional.Action() {
                    @Override
                    public void execute() {
                        finish();
                    }
                });

            }
        } catch (Exception ex) {
            // The message is either a missing-field text from validate or the message of a request
            // or parsing error.
            shortToast(ex.getMessage());
        }
    }

    /**
     * Same filler as in the business form: the map's values in insertion order, optionally after
     * API.empty_selection.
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

    /**
     * All values are read before any are added. The first empty field takes focus and its message
     * is thrown.
     */
    HashMap<String, String> validate() throws Exception {
        HashMap<String, String> items = new HashMap<String, String>();
        // The checks run in this order and stop at the first empty box. For example, with meno
        // filled and adresa empty, adresa takes focus and "Treba vyplniť: Adresa" is thrown, so
        // later fields are not checked. The district spinner and the accept box are not checked
        // here.
        String _meno = getItemOrThrow(meno, "Treba vyplniť: Meno");
        String _adresa = getItemOrThrow(adresa, "Treba vyplniť: Adresa");
        String _mesto = getItemOrThrow(mesto, "Treba vyplniť: Mesto");
        // Sends the key whose value matches the selected text.
        String _okresID = getIdAsString(okres, API.okres);
        String _psc = getItemOrThrow(psc, "Treba vyplniť: PSČ");
        String _tel = getItemOrThrow(tel, "Treba vyplniť: Telefón");
        String _email = getItemOrThrow(email, "Treba vyplniť: E-Mail");


        String _password = getItemOrThrow(password, "Treba vyplniť: Heslo");
        String _password2 = getItemOrThrow(password2, "Treba vyplniť: Zopakujte heslo");
        String _login = getItemOrThrow(login, "Treba vyplniť: Prihl. meno");

        addItem(items, "meno", _meno);
        addItem(items, "adresa", _adresa);
        addItem(items, "mesto", _mesto);
        addItem(items, "okres", _okresID);
        addItem(items, "psc", _psc);
        addItem(items, "tel", _tel);
        addItem(items, "email", _email);
        addItem(items, "password", _password);
        addItem(items, "password2", _password2);
        // Sent as "1" or "0" without being required.
        addItem(items, "accept", accept.isChecked() ? "1" : "0");
        addItem(items, "nick", _login);

        return items;
    }
}
