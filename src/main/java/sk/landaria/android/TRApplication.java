/*
 * Holds process-wide state: onCreate stores the instance in a static field, loads regular and bold
 * typefaces from asset paths named in string resources, and creates one FavoritesManager.
 */
package sk.landaria.android;

import android.app.Application;
import android.graphics.Typeface;

public class TRApplication extends Application {

    /**
     * Set only in onCreate, so getInstance returns null before the application object has been
     * created.
     */
    private static TRApplication instance;

    private FavoritesManager favoritesManager;

    private Typeface regular;
    private Typeface bold;

    private boolean loggedIn = false;

    public static TRApplication getInstance() {

        return instance;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        instance = this;
        regular = Typeface.createFromAsset(getAssets(), getString(R.string.font));
        bold = Typeface.createFromAsset(getAssets(), getString(R.string.fontbold));

        favoritesManager = new FavoritesManager();
    }

    public Typeface getBold() { return bold; }

    public Typeface getRegular() {
        return regular;
    }


    public boolean isLoggedIn() {
        return loggedIn;
    }

    public FavoritesManager getFavoritesManager() {
        return  favoritesManager;
    }

}
