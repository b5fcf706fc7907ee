/*
 * Base activity for screens that have a sliding side menu. onCreate initializes the API, sets up
 * the action bar helper, places a SidebarMenuFragment in the view behind the content and styles
 * the sliding menu. onResume then asks that fragment to log in. The class also offers helpers for
 * titles, toasts, list scroll position (kept in index and top) and typefaces. Subclasses must name
 * the side menu item to highlight.
 */
package sk.landaria.android;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import sk.landaria.android.api.API;
import sk.landaria.android.api.LoginManager;
import sk.landaria.android.utils.ActivityUtils;

public abstract class BaseMenuActivity extends SlidingFragmentActivity implements ITypefaceSetter {

	ActionbarHelper helper;

	protected LoginManager loginManager;

	private SidebarMenuFragment sideMenuFragment;

	// for scrolling position restore
	protected int top = -1;
	/**
	 * An index of -1 marks a list that was empty when saved, so restoreScrollPosition leaves it
	 * alone; top is the pixel offset of the first visible row.
	 */
	protected int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		API.Initialize(this);

		helper = new ActionbarHelper(this);
		helper.onCreate();

		getSupportActionBar().setIcon(R.drawable.actionbar_open);

		setBehindContentView(R.layout.menu_frame);
		// After recreation the fragment manager has already restored the menu fragment, so it is
		// looked up by id instead of being added again.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			sideMenuFragment = new SidebarMenuFragment();
			t.replace(R.id.menu_frame, sideMenuFragment);
			t.commit();
		} else {
			sideMenuFragment = (SidebarMenuFragment) this
					.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.5f);
		sm.setBehindScrollScale(0.33f);
		sm.setTouchModeAbove(0);

		setSlidingActionBarEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Depends on sideMenuFragment having been assigned in onCreate.
		sideMenuFragment.doLogin();
	}

	abstract protected int getSideMenuHighlightedItemId();

	/**
	 * Resolves the string resource and hands it to the String overload.
	 */
	protected void setCustomTitle(int titleId) {
		this.setCustomTitle(getString(titleId));
	}

	protected void setCustomTitle(String title) {
		helper.setCustomTitle(title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// The home icon, set to actionbar_open above, opens or closes the side menu; every other
		// item goes to the superclass.
		case android.R.id.home:
			toggle(); // toggle the sliding menu
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	protected void shortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Example: if row 12 is first visible and its view sits 30 px above the list top, index
	 * becomes 12 and top -30, and a restore puts row 12 back at -30. Any failure is only printed.
	 */
	protected void saveScrollPosition(ListView list) {
		try {
			if (list.getCount() == 0) {
				this.index = -1;
				this.top = 0;
				return;
			}
			this.index = list.getFirstVisiblePosition();
			View v = list.getChildAt(0);
			this.top = (v == null) ? 0 : v.getTop();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	protected void restoreScrollPosition(ListView list) {
		if (this.index != -1) {
			list.setSelectionFromTop(this.index, this.top);
		}
	}
	/**
	 * Each variant passes null for the weight it does not set.
	 */
	public void setTypeface(TextView[] regularViews, TextView[] boldViews) {
		ActivityUtils.setTypeface(this, regularViews, boldViews);
	}
	
	public void setTypefaceRegular(TextView... regularViews) {
		ActivityUtils.setTypeface(this, regularViews, null);
	} 
	public void setTypefaceBold(TextView... boldViews) {
		ActivityUtils.setTypeface(this, null, boldViews);
	}

}
