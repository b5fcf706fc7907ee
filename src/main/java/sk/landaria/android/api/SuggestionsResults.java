/*
 * Parses suggestion responses into a single list of Suggestion objects. createFromGpsTask reads a
 * flat "data" array in the default format, while createFromJson reads a "data" object holding a
 * separate array for each kind of place. Both pass each array to addSuggestionsFromArray, which
 * converts the items through SuggestionFactory, and both return null on any JSONException.
 */
package sk.landaria.android.api;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionsResults {
    public int count;
    public int loginstatus;
    public ArrayList<Suggestion> suggestions;

    private SuggestionsResults() {
        suggestions = new ArrayList<Suggestion>();
    }

    /**
     * Creates a SuggestionsResult instance from a JSON
     * from the GPS Task
     */
    public static SuggestionsResults createFromGpsTask(String json) {
        SuggestionsResults result = new SuggestionsResults();
        JSONObject jo;

        try {
            Log.d(API.TAG, "SuggestionsResult() " + json);
            jo = new JSONObject(json);
            // loginstatus is required; without it no suggestions are read and the result is null.
            result.loginstatus = jo.getInt("loginstatus");

            addSuggestionsFromArray(SuggestionFactory.DEFAULT, "data", result, jo);

        } catch (JSONException ex) {
            ex.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Creates a SuggestionsResult instance from a JSON
     */
    public static SuggestionsResults createFromJson(final String json) {
        SuggestionsResults result = new SuggestionsResults();
        JSONObject jo;

        try {
            Log.d(API.TAG, "SuggestionsResult() " + json);
            jo = new JSONObject(json);
            result.loginstatus = jo.getInt("loginstatus");

            // Here data must be an object; if it is absent or is an array, the whole result is
            // null.
            JSONObject data = jo.getJSONObject("data");

            // These calls set the list order: staty first, then kraje, okresy and obce.
            addSuggestionsFromArray(SuggestionFactory.COUNTRY, "staty", result, data);
            addSuggestionsFromArray(SuggestionFactory.COUNTY, "kraje", result, data);
            addSuggestionsFromArray(SuggestionFactory.DISTRICT, "okresy", result, data);
            addSuggestionsFromArray(SuggestionFactory.CITY, "obce", result, data);

        } catch (JSONException ex) {
            ex.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Creates suggestions of the given type from the array under name
     * and adds them to the suggestions list
     */
    protected static void addSuggestionsFromArray(int type, String name, SuggestionsResults result, JSONObject data) throws JSONException {
        JSONArray arr;

        arr = data.optJSONArray(name);

        // An absent or non-array entry adds nothing and is not an error.
        if (arr == null) {
            return;
        }

        for (int a = 0; a < arr.length(); a++) {
            JSONObject iobj = arr.getJSONObject(a);
            // An item lacking a key that its type requires throws, and the callers then return
            // null, discarding suggestions already added.
            Suggestion suggestion = SuggestionFactory.suggestionFromJsonObject(iobj, type);

            result.suggestions.add(suggestion);
        }
    }
}
