/*
 * Supplies the two insert-ad pages, data first and then media, from an array filled when the
 * adapter is built. Overriding instantiateItem writes back whatever fragment the superclass hands
 * out, so the array and the fragment manager refer to the same instances.
 */
package sk.landaria.android;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The insert-ad pages in tab order, created once. getItem returns the page on screen, also when
 * the fragment manager restored it.
 */
public class InsertAdPagerAdapter extends FragmentPagerAdapter {

	private Fragment[] pages = new Fragment[] { new InsertAdDataFragment_(), new InsertAdMediaFragment_() };

	public InsertAdPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return pages[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass can return a fragment the fragment manager already holds instead of
		// calling getItem; storing it here replaces the array's own instance with that live one.
		pages[position] = (Fragment) super.instantiateItem(container, position);
		return pages[position];
	}

	@Override
	public int getCount() {
		return pages.length;
	}
}
