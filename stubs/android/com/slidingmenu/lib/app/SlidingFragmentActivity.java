/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, written for this project (no
 * registry serves that library). An ActionBarSherlock fragment activity whose window holds a
 * SlidingMenu: the content given to setContentView below the menu view given to
 * setBehindContentView, so fragments can be added to the menu's containers; toggle() shows or
 * hides the menu.
 */
package com.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private SlidingMenu menu;

	public SlidingMenu getSlidingMenu() {
		if (menu == null)
			menu = new SlidingMenu(this);
		return menu;
	}

	/**
	 * The library's activity throws IllegalStateException after onCreate unless both this and
	 * setContentView were called there; this stub checks neither.
	 */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, menu, false));
	}

	// Each form hands the SlidingMenu to the superclass's setContentView(View) directly, never
	// through this class's own overrides, which subclasses may override again.
	@Override
	public void setContentView(int layoutResID) {
		View view = getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false);
		menu.setContent(view, null);
		super.setContentView(menu);
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view, null);
		super.setContentView(menu);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getSlidingMenu().setContent(view, params);
		super.setContentView(menu);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	/** Whether the action bar would slide with the content; nothing slides here. */
	public void setSlidingActionBarEnabled(boolean enabled) {
	}
}
