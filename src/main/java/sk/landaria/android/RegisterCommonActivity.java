/*
 * Shared base for the registration screens. It names form values as register[...] request
 * parameters in a HashMap, reads text fields with or without a required check, maps spinner text
 * back to a district id, and applies the application's regular and bold typefaces to a view tree.
 */
package sk.landaria.android;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;

import sk.landaria.android.api.API;

public abstract class RegisterCommonActivity extends BaseActivity {
    /**
     * Recurses through SetTypefaceOfView so nested groups are covered; a null typeface, layout or
     * view makes both methods do nothing.
     */
    public static void SetTypefaceOfViewGroup(ViewGroup layout, Typeface def, Typeface bold) {
        if (def == null || bold == null || layout == null)
            return;

        for (int i=0;i<layout.getChildCount();i++) {
            View v = layout.getChildAt(i);
            SetTypefaceOfView(v, def, bold);
        }
    }

    public static void SetTypefaceOfView(View view, Typeface def, Typeface bold) {
        if (def == null || bold == null || view == null) return;

        // EditText is tested before TextView because EditText is a TextView subclass; in the
        // reverse order, inputs would get the bold face.
        if (view instanceof EditText) {
            EditText et = (EditText)view;
            et.setTypeface(def);
        } else if (view instanceof TextView) {
            TextView tv = (TextView)view;
            tv.setTypeface(bold);
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            SetTypefaceOfViewGroup(vg, def, bold);
        }
    }

    protected String getIdAsString(Spinner spinner, LinkedHashMap<Integer, String> map) {
        String item = spinner.getSelectedItem().toString();
        int id = API.getIntKeyFromLinkedHashMap(map, item);
        return String.valueOf(id);
    }

    protected void addItem(HashMap<String,String > items, String key, String value) {
        // For example, the key nick becomes register[nick].
        items.put(String.format("register[%s]", key), value);
    }

    protected void addItem(HashMap<String,String > items, String key, String subKey, String value) {
        // The inner brackets close and reopen around the subkey, so key adm with subKey psc gives
        // register[adm][psc].
        addItem(items, String.format("%s][%s", key, subKey), value);
    }

    protected String getItemOrThrow(EditText editText, String message) throws Exception {
        // Only zero-length text fails, so whitespace passes. Focus moves to the box before the
        // throw.
        if (editText.getText().length() == 0) {
            editText.requestFocus();
            throw new Exception(message);
        }
        return editText.getText().toString();
    }

    protected void setFonts(View v) {
        TRApplication app = (TRApplication)getApplication();
        SetTypefaceOfView(v, app.getRegular(), app.getBold());
    }

    protected String getRadioButton(RadioButton rb) {
        return rb.isChecked() ? "1" : "0";
    }

    private int getRadioButtonValue(RadioButton rb, int value) {
            // An unchecked button yields 0 whatever value is passed.
            return (rb.isChecked() ? value : 0);
    }


    protected String getRadioButton(RadioButton rb, int value) {
        return String.valueOf(getRadioButtonValue(rb, value));
    }

    protected String getItem(EditText editText) {
        // Unlike getItemOrThrow, an empty box here only takes focus, and its empty string is
        // returned.
        if (editText.getText().length() == 0) {
            editText.requestFocus();
        }
        return editText.getText().toString();
    }
}
