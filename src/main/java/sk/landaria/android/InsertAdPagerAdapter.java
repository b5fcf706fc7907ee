package sk.landaria.android;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The insert-ad pages in tab order, created once, so that getItem returns the pages on screen.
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
	public int getCount() {
		return pages.length;
	}
}
