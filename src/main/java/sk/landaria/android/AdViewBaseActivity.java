/*
 * Shared base for the ad detail screens: it builds the action bar menu of share, contact, map and
 * favourite items from the current result and routes their clicks. Subclasses fill result and use
 * shouldSkipItem to say which items they handle themselves. The favourite toggle is sent to the
 * server in a background task, which then updates the local favourites and redraws the menu.
 */
package sk.landaria.android;

import android.content.Intent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import sk.landaria.android.api.FavoritesController;
import sk.landaria.android.api.LoginManager;
import sk.landaria.android.api.Result;

/**
 * Abstraktna baza pre obrazovky detailu inzeratu (zdielanie, kontakt, mapa, oblubene).
 */
public abstract class AdViewBaseActivity extends BaseActivity {
	
	protected LoginManager loginManager;
	/**
	 * Set by subclasses and null until an ad has been read, which the menu building and the click
	 * handling both check.
	 */
	protected Result result;
	
	/**
	 * Serve both as menu item ids and as the cases in onOptionsItemSelected.
	 */
	protected static final int ITEM_SHARE = 0;
	protected static final int ITEM_CONTACT = 1;
	protected static final int ITEM_MAP = 2;
	protected static final int ITEM_FAVORITE = 3;
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Created on every resume, and onFavoriteClick reads it, so the favourite action depends
		// on onResume having run.
		loginManager = new LoginManager(this);		
	}


	/**
	 * Before result is set, the favourite icon is unselected and the map item is left out; the map
	 * item appears only when the ad has valid coordinates.
	 */
	protected boolean onCreateOptionsMenuInternal(Menu menu,boolean contactSelected,boolean mapSelected) {    	
		// zistim ci je favorite
		boolean favorite = false;
		// uplne po prve je result null tak nespustaj toto
		if (result != null)
			favorite = TRApplication.getInstance().getFavoritesManager().contains(result.id);
		
    	menu.add(0, ITEM_SHARE, 0, R.string.share_btn).setIcon(R.drawable.ic_export_selector).setShowAsAction(
    			MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, ITEM_CONTACT, 1, R.string.contact).setIcon(contactSelected ? R.drawable.ic_phone_selected : R.drawable.ic_phone_selector).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (result != null && result.HasValidCoordinates())
        	menu.add(0, ITEM_MAP, 2, R.string.map).setIcon(mapSelected ? R.drawable.ic_gps_selected : R.drawable.ic_gps_selector).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, ITEM_FAVORITE, 3, R.string.favorite).setIcon(favorite ? R.drawable.ic_favorite_selected : R.drawable.ic_favorite_selector).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
	
	protected void doShare(Result result) {
		// share_template is formatted with the ad's title and then its id.
		share(getString(R.string.app_name),String.format(getString(R.string.share_template),result.title,result.id));
	}

	
	public void share(String subject,String text) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		// Add data to the intent, the receiving app will decide what to do with it.
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		// The chooser lets the user pick the receiving app for the plain-text share.
		startActivity(Intent.createChooser(sharingIntent,getString(R.string.share)));		
	}
	
	abstract boolean shouldSkipItem(int itemId);
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Skipped items, and the ad's items while no ad was read, are still reported as handled.
		// Home finishes here without BaseActivity's keyboard hiding.
		if (!shouldSkipItem(itemId) && (result != null || itemId == android.R.id.home)) {
			switch (item.getItemId()) {
			case ITEM_SHARE:
				doShare(result);
				break;
			case ITEM_CONTACT:
				// The contact and map screens receive the ad's raw JSON, not the parsed result.
				AdContactActivity_.intent(this).json(result.json).start();
				break;
			case ITEM_MAP:
				if (result.HasValidCoordinates())
					AdMapActivity_.intent(this).json(result.json).start();
				break;
			case ITEM_FAVORITE:
				onFavoriteClick();				
				break;
			case android.R.id.home:
	            finish();
				break;
			}
			
		}
	    return true;
	}
	
	private void onFavoriteClick() {
		if (loginManager.isEmpty()) {			
			shortToast("Pre prid\u00e1vanie inzer\u00e1tov medzi ob\u013e\u00faben\u00e9 sa mus\u00edte prihl\u00e1si\u0165.");
		} else {
			final FavoritesManager favoritesManager = TRApplication.getInstance().getFavoritesManager();
			// The favourite state is read at tap time and decides both the server action and the
			// local update afterwards.
			final boolean isInFavorite = favoritesManager.contains(result.id);
			new SpinningLoadingTaskNew<String>(this) {

				@Override
				void postExecuteAction(String result) {
					// Local favourites change only on a non-null server reply, but the menu is
					// invalidated either way so the favourite icon reflects the current state.
					if (result != null) {
						if (isInFavorite) {
							// Inside the task, result is the server reply, so the ad is reached
							// through AdViewBaseActivity.this.
							favoritesManager.remove(AdViewBaseActivity.this.result.id);
						} else {
							favoritesManager.add(AdViewBaseActivity.this.result.id);
						}
					}
					supportInvalidateOptionsMenu();
				}

				@Override
				String backgroundAction() {
					String action =  isInFavorite ? FavoritesController.DELETE : FavoritesController.ADD;
					return FavoritesController.doAction(AdViewBaseActivity.this.result.id, action, loginManager.username);
				}
			}.execute();
		}
	}
	
}
