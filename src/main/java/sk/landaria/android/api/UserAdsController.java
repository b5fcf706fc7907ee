/*
 * Sends move and delete requests for a user's ads as form-encoded POSTs to API.JSON_URL and
 * returns whatever Net.post returns. Ids are joined with "|", so [3, 7] becomes "3|7".
 */
package sk.landaria.android.api;

import android.text.TextUtils;

import java.util.List;

public class UserAdsController {

    public static final int ACTIVE = 0;
    public static final int INACTIVE = 1;
    public static final int DELETED = 2;


    public static String moveTo(int where, List<Integer> ids, String login_user) {
        // Any value other than ACTIVE, DELETED included, maps to "expired".
        String to = where == ACTIVE ? "records" : "expired";

        return Net.post(API.JSON_URL, String.format("action=move&moveTo=%s&ids=%s&LOGIN_USER=%s",
                to, TextUtils.join("|",ids), login_user));
    }

    public static String delete(int from, List<Integer> ids, String login_user) {
        String deleteFrom = UserAdsController.getDeleteFrom(from);

        return Net.post(API.JSON_URL, String.format("action=delete&deleteFrom=%s&ids=%s&LOGIN_USER=%s", deleteFrom,
                TextUtils.join("|",ids), login_user));

    }

    static String getDeleteFrom(int from) {
        // Maps each list to its server name; INACTIVE and DELETED get different names, and any
        // other value gives "???".
        return from == ACTIVE ? "records" :
                from == INACTIVE ? "expired2" :
                        from == DELETED ? "expired" :
                                "???";
    }
}
