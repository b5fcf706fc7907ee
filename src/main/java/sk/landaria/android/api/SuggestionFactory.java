package sk.landaria.android.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type constants select which JSON layout and label format a suggestion is read with.
 */
public class SuggestionFactory {
    public static final int DEFAULT = 0;
    public static final int CITY = 1;
    public static final int DISTRICT = 2;
    public static final int COUNTY = 3;
    public static final int COUNTRY = 4;

    /**
     * Creates a Suggestion instance from a JsonObject
     */
    public static Suggestion suggestionFromJsonObject(JSONObject suggestion, int type) throws JSONException {
        Suggestion result;

        switch (type) {
            case CITY:
                result = suggestionFromJsonObjectCity(suggestion);
                break;
            case DISTRICT:
                result = suggestionFromJsonObjectDistrict(suggestion);
                break;
            case COUNTY:
                result = suggestionFromJsonObjectCounty(suggestion);
                break;
            case COUNTRY:
                result = suggestionFromJsonObjectCountry(suggestion);
                break;
            case DEFAULT:
            default:
                // Unknown type values fall back to the default layout rather than failing.
                result = suggestionFromJsonObjectDefault(suggestion);
        }

        return result;
    }

    /**
     * id_obec is optional. If it is missing it becomes 0, which makes isOkres true.
     */
    private static Suggestion suggestionFromJsonObjectDefault(JSONObject suggestion) throws JSONException {
        return new Suggestion(
                suggestion.getString("suggestion"),
                suggestion.getInt("id_okres"),
                suggestion.optInt("id_obec"));
    }


    /**
     * Creates a Suggestion instance from a JsonObject which
     * represents a city
     */
    private static Suggestion suggestionFromJsonObjectCity(JSONObject suggestion) throws JSONException {
        // Both names are required; a missing one throws JSONException to the caller.
        String obec = suggestion.getString("suggestion");
        String okres = suggestion.getString("nazov_okres");
        String name;

        // A city named like its district is marked as a city
        if (obec.equals(okres)) {
           name = obec + " (obec)";
        } else {
            // Example: obec "A" in okres "B" gives "A (B)".
            name = String.format("%s (%s)", obec, okres);
        }

        return new Suggestion(name, suggestion.getInt("id_okres"), suggestion.optInt("id_obec"));
    }

    /**
     * Creates a Suggestion instance from a JsonObject which
     * represents a district
     */
    private static Suggestion suggestionFromJsonObjectDistrict(JSONObject suggestion) throws JSONException {
        // The obec id is forced to 0 so isOkres holds. Unlike COUNTY and COUNTRY, the name gets a
        // suffix.
        return new Suggestion(suggestion.getString("suggestion") + " (okres)", suggestion.getInt("id_okres"), 0);
    }

    /**
     * Creates a Suggestion instance from a JsonObject which
     * represents a county
     */
    private static Suggestion suggestionFromJsonObjectCounty(JSONObject suggestion) throws JSONException {
        // Same layout as COUNTRY: plain name, obec id 0.
        return new Suggestion(suggestion.getString("suggestion"), suggestion.getInt("id_okres"), 0);
    }

    /**
     * Creates a Suggestion instance from a JsonObject which
     * represents a country
     */
    private static Suggestion suggestionFromJsonObjectCountry(JSONObject suggestion) throws JSONException {
        return new Suggestion(suggestion.getString("suggestion"), suggestion.getInt("id_okres"), 0);
    }
}
