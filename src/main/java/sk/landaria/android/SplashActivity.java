/*
 * Startup screen that prepares the app and then hands over to search. onCreate relaxes StrictMode
 * and makes the window full-screen without a title. Once views are bound, setup clears stored
 * search data, starts a location request and launches asyncLoad. asyncLoad initializes the API and
 * clears the image cache on a background thread, then afterLoad runs a LoginTask on the UI thread.
 * That order holds for every launch: setup, asyncLoad, afterLoad, and finally SearchActivity with
 * the splash finished.
 */
package sk.landaria.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import eu.taltarix.gallery.ImageManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import sk.landaria.android.api.API;
import sk.landaria.android.api.LoginManager;
import sk.landaria.android.api.Net;

@EActivity(R.layout.splashscreen)
public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


        StrictModeWrapper.setPermitAll();

        // Window features have to be requested before the content view is set, and the generated
        // subclass sets it only after this method returns.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	// The generated subclass implements AndroidAnnotations' HasViews, which needs the non-generic
	// form that Activity declared before API 26.
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	@AfterViews
	protected void setup() {

        // Stored search data is cleared on every launch.
        new SearchDataProvider(this).clear();
		
		MyLocation myLocation = new MyLocation();
		// The location answer is delivered to API.locationResult; asyncLoad starts without waiting
		// for it.
		myLocation.getLocation(getApplicationContext(), API.locationResult);
        asyncLoad();
	}


    @Background
    protected void asyncLoad() {
        // Runs on the AndroidAnnotations background executor, so API setup and cache clearing stay
        // off the UI thread; afterLoad then returns to the UI thread.
        API.Initialize(this);
        ImageManager.clearCacheDir(this);
        afterLoad();
    }
	
	@UiThread
	protected void afterLoad() {
        final LoginManager loginManager = new LoginManager(this);
        LoginTask task = new LoginTask(this, new LoginTask.PostLoginAction() {
            @Override
            public void execute(int result) {
                // An empty or invalid login, or empty stored credentials, count as not logged in. Any
                // other result records the login time.
                if ((loginManager.isEmpty()) || (result == LoginTask.RESULT_EMPTY_LOGIN)) {
                    loginManager.loggedIn = false;
                } else if (result == LoginTask.RESULT_INVALID_LOGIN) {
                    loginManager.loggedIn = false;
                } else {
                    Net.lastLoginMillis = System.currentTimeMillis();
                }

                // Search opens whatever the login result was, and the splash then finishes so Back
                // does not return to it.
                SearchActivity_.intent(SplashActivity.this).start();
                SplashActivity.this.finish();
            }
        }, true);
        task.execute();


	}

}
