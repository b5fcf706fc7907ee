/*
 * Shows a paged list of ads in one of several modes given by the mode extra, with tabs for search
 * results, favourites, a sort dialog and a map. After the views bind, setup sets the title and the
 * mode's controls, creates the login manager, builds a ResultsLoaderManager whose query reads the
 * current sort order, and loads the first page. Every loadPage builds a fresh endless adapter from
 * the loader for the current mode, so a change of mode or sort restarts paging at page 1 and drops
 * checked rows. In the active, inactive and deleted modes the tabs are hidden, and two buttons and
 * an edit menu item act on the checked rows.
 */
package sk.landaria.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import sk.landaria.android.api.API;
import sk.landaria.android.api.AdOrder;
import sk.landaria.android.api.LoginManager;
import sk.landaria.android.api.Result;
import sk.landaria.android.api.UserAdsController;
import sk.landaria.android.myadsactions.IEditActions;
import sk.landaria.android.myadsactions.MyAdsActionSupplier;
import sk.landaria.android.utils.BundleUtils;
import sk.landaria.android.utils.Utils;

@EActivity(R.layout.results)
public class ResultsActivity extends BaseMenuActivity {

	/**
	 * Values of the mode extra; ResultsLoaderManager.getLoader picks a page loader by them, and 5
	 * to 7 are the user-ads modes that show checkboxes and action buttons.
	 */
	public static final int
	MODE_CLASSIC = 0,
	MODE_USER = 1,
	MODE_NEWDEVELOPMENT = 2,
	MODE_DISCOUNT = 3,
	MODE_PROJECTS = 4,
	MODE_ACTIVE = 5,
	MODE_INACTIVE = 6,
	MODE_DELETED = 7,
	MODE_FAVORITES = 8,
	MODE_MAP = 9
	;
	@Extra
	public String query;
	
	@ViewById
	Button button_left,button_right;
	
	@ViewById
	ViewGroup buttons_layout;
	
	@ViewById
	FrameLayout map_frame;
	
	@ViewById(android.R.id.list)
	ListView listView;

	@ViewById
	TextView results_count,filter_desc;

	@ViewById
	RadioGroup tabs;

	@ViewById
	RadioButton tab_search,tab_favorites,tab_sort,tab_map;
	
	FragmentTransaction tx;
	
	@Extra
	public int mode=MODE_CLASSIC;
	
	/**
	 * sortOrder is the committed order sent in every query; sortChoice is the item checked in the
	 * sort dialog and becomes sortOrder only on OK.
	 */
	int sortOrder=0;
	int sortChoice=0;
		
	@Extra
	public String title;
	@Extra
	public int titleId;

	ResultsLoaderManager resultsLoader;
	
	IEditActions editActions;
	private static final int ITEM_EDIT = 99;
	
	@AfterViews
	void setup()
	{

		restoreOriginalTitle();
		setupMode();
		
		findViewById(R.id.tip).setVisibility(View.GONE);
		
		// Must exist before setupResultsLoader and loadPage, since the loader manager takes it and
		// getQuery reads its userID.
		lm = new LoginManager(this);		
		
		listView.setClickable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				AdViewActivity_.intent(ResultsActivity.this).json(getItem(position).json).start();
				
			}
		});
		
		setupResultsLoader();
		
		loadPage();
	}

	private void restoreOriginalTitle()
	{
		setCustomTitle(title);
	}
	private void setTitleFavorites()
	{
		setCustomTitle(R.string.FAVORITES);
	}

	private String getQuery()
	{
		// Built anew on each call, so a page fetched after a sort change carries the new order;
		// e.g. query "a=1", sortOrder 2 and userID 7 give "a=1&NEHNUT_ORDER=2&user=7".
		return query+"&NEHNUT_ORDER="+sortOrder+"&user="+lm.userID;
	}
	
	private void setupResultsLoader()
	{

		// The anonymous subclass ties the loaders' search query to getQuery, which is read at each
		// fetch rather than once.
		resultsLoader = new ResultsLoaderManager(getLoginManager()) {
			
			@Override
			String getSearchQuery() {
				return getQuery();
			}
		};
		
	}
	private void setupMode()
	{
		// Tabs and action buttons are alternatives: user-ads modes hide the tabs and show the
		// buttons, whose labels come from that mode's edit actions.
		tabs.setVisibility(isUserAdsMode() ? View.GONE : View.VISIBLE);
		if (isUserAdsMode())
		{
			buttons_layout.setVisibility(View.VISIBLE);
			
			editActions = MyAdsActionSupplier.getEditActions(mode);
			
			button_left.setText(editActions.leftButtonText());
			button_right.setText(editActions.rightButtonText());
			
		}
	}
	private boolean isUserAdsMode()
	{
		return mode==MODE_ACTIVE||mode==MODE_DELETED||mode==MODE_INACTIVE;
	}
	
	private ResultsAdapter getAdapter()
	{
		return ((ResultsEndlessAdapter) listView.getAdapter()).getWrapped();
	}
	private Result getItem(int position)
	{
		return getAdapter().getItem(position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The edit item shows only in user-ads modes; its id 99 is also its menu order.
		if (isUserAdsMode()) menu.add(Menu.NONE, ITEM_EDIT, 99,R.string.edit).setIcon(R.drawable.ic_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	List<Integer> getCheckedPositions()
	{
		return new ArrayList<Integer>(getAdapter().getCheckedPositions());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ITEM_EDIT)
		{
			onItemEdit();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void onItemEdit()
	{
		Intent intent = new Intent(getBaseContext(),InsertAdActivity_.class);
		Result item = getSingleResultOrNull();
		if (item!=null)
		{
			intent.putExtra(API.AD_JSON,item.json);
			startActivityForResult(intent, API.REQUEST_EDIT);
		}
	}

	private Result getSingleResultOrNull()
	{
		List<Integer> positions = getCheckedPositions();
		Result item = null;
		// Needs exactly one checked row: none, or two checked rows, give a toast and null.
		if (positions==null || positions.size()!=1)
		{
			shortToast(getString(R.string.select_exactly_one));
		}
		else
			item = getAdapter().getItem(positions.get(0));
		
		return item;
	}
	
	private List<Integer> getSelectedIdsOrNull()
	{
		List<Integer> positions = getCheckedPositions();
		ArrayList<Integer> ids = null;
		// An empty selection gives a toast and null; otherwise each checked position is mapped to
		// its ad id, e.g. checked rows 0 and 3 give the ids of those two ads.
		if (positions==null || positions.size()==0)
		{
			shortToast(getString(R.string.select_some));
		}
		else
		{
			ids = new ArrayList<Integer>();
			ResultsAdapter adapter = getAdapter();
			for (int position: positions)
			{
				ids.add(adapter.getItem(position).id);
			}
		}
		
		return ids;
	}

	@Click
	void button_left()
	{
		
        // In active mode, this updates one ad and leaves the list as it is. In inactive and
        // deleted mode, it moves the checked ads to the active ones and then reloads.
        if (mode==MODE_ACTIVE)
        {
        	Result item = getSingleResultOrNull();
    		if (item!=null)
    			API.update(item.id,lm.username);
        }
        else
        if (mode == MODE_INACTIVE)
        {
        	List<Integer> ids = getSelectedIdsOrNull();
        	if (ids!=null)
        	{
        		UserAdsController.moveTo(UserAdsController.ACTIVE, ids, lm.username);
            	// Reloading rebuilds the adapter, so the moved ads leave the list and the checked
            	// set is cleared.
            	loadPage();        		
        	}
        }
        else
        if (mode == MODE_DELETED)
        {
        	List<Integer> ids = getSelectedIdsOrNull();
        	if (ids!=null)
        	{
        		UserAdsController.moveTo(UserAdsController.ACTIVE, ids, lm.username);
            	loadPage();        		
        	}
        }

	}

	@Click
	void button_right()
	{

		List<Integer> ids = getSelectedIdsOrNull();
    	if (ids!=null)
    	{
    		// The controller follows the list being shown, so the ids are deleted from the list
    		// they were checked in.
    		int srcController = getWhereToDeleteFromForCurrentMode();
			UserAdsController.delete(srcController,ids,lm.username);
        	loadPage();
    	}
	}

	/**
	 * DELETED for every mode but the active and inactive ones.
	 */
	private int getWhereToDeleteFromForCurrentMode()
	{
		return mode == MODE_ACTIVE ? UserAdsController.ACTIVE 
				: mode == MODE_INACTIVE ? UserAdsController.INACTIVE
				: UserAdsController.DELETED;
	}

	private void removeMapFrame()
	{
		map_frame.setVisibility(View.GONE);
	}
	
	@Click
	void tab_search()
	{
		// A tap on the tab already in effect does nothing; mode is set before loadPage because
		// loadPage picks its loader by mode.
		if (mode!=MODE_CLASSIC)
		{
			mode=MODE_CLASSIC;
			restoreOriginalTitle();
			loadPage();
			removeMapFrame();
		}
	}
	@Click
	void tab_favorites()
	{
		
		if (mode!=MODE_FAVORITES)
		{
			mode=MODE_FAVORITES;
			setTitleFavorites();
			loadPage();
			removeMapFrame();
		}
		
	}
	/**
	 * Unlike the other tabs, this runs on every tap. The fragment is created and added to the back
	 * stack, again after Back has popped it. Later taps re-query it with the current sort order.
	 */
	@Click
	void tab_map()
	{
		// Only the map is refreshed here; the list underneath keeps its last adapter because
		// loadPage is not called.
		mode=MODE_MAP;
		map_frame.setVisibility(View.VISIBLE);
		if (resultsMapFragment!=null && resultsMapFragment.isAdded())
		{
			resultsMapFragment.resetWithQuery(getQuery());
		}
		else
		{
			resultsMapFragment = new ResultsMapFragment_();
			resultsMapFragment.setArguments(
					BundleUtils.makeStringBundle(ResultsMapFragment.QUERY, getQuery())
			);
			tx = getSupportFragmentManager().beginTransaction()
			.addToBackStack(null)
			.add(R.id.map_frame,resultsMapFragment)
			.setBreadCrumbTitle(resultsMapFragment.getClass().getSimpleName())
			;
			tx.commit();
		}
	}
	ResultsMapFragment resultsMapFragment;
	
	@Click
	void tab_sort()
	{
		final String[] items = AdOrder.getOrderItems();
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("Poradie inzerátov podľa:")
		.setSingleChoiceItems(items, sortChoice, new DialogInterface.OnClickListener() 
		{
			
			@Override public void onClick(DialogInterface dialog, int which) 
			{
				// Keeps the tapped item even if the dialog is dismissed without OK, so that item
				// is checked when the dialog opens again.
				sortChoice=which;
			}
		})
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The item index is the order code itself: the third item gives which 2, and
				// "&NEHNUT_ORDER=2" goes into the next query.
				sortOrder =sortChoice;
				showFilterDesc();
				loadPage();
			}
		})
		.show();
	}

	void showFilterDesc()
	{

		filter_desc.setText(String.format("Zoradené podľa %s",AdOrder.getOrderLower(sortOrder)));
	}
	
	
	private void loadPage()
	{
		// A new adapter starts at page 1 with an empty, unchecked ResultsAdapter; its loader is
		// chosen by the mode at this moment.
		ResultsEndlessAdapter adapter = new ResultsEndlessAdapter (this,resultsLoader.getLoader(mode)) {

			@Override
			protected void notifyResultCount(int resultCount)
			{
				// Called once per adapter, when its first page reports the total count.
				results_count.setText(Utils.formatOffers(resultCount));
			}
		};
		// Set before the adapter reaches the list, so the first rows already show or hide their
		// checkboxes.
		adapter.getWrapped().setUserAds(isUserAdsMode());
		listView.setAdapter(adapter);
	}
	
    private LoginManager lm;

	public LoginManager getLoginManager() {
		return lm;
	}

	@Override
    protected int getSideMenuHighlightedItemId() {
		return titleId;
    }

}
