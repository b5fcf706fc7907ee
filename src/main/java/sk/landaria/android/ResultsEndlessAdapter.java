/*
 * Wraps a ResultsAdapter in the CommonsWare EndlessAdapter, so that another page is fetched when
 * the list is scrolled to its end, with a spinning image as the pending row. cacheInBackground
 * runs off the main thread, fetches page currentPage through the loader and parses it into
 * cachedResults; appendCachedData then adds those results to the wrapped adapter on the main
 * thread. The first parsed page sets maxCount to the total and reports it once through
 * notifyResultCount.
 */
package sk.landaria.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.commonsware.cwac.endless.EndlessAdapter;

import java.util.ArrayList;

import sk.landaria.android.api.API;
import sk.landaria.android.api.Result;
import sk.landaria.android.api.SearchResults;
import sk.landaria.android.utils.Functional;

public abstract class ResultsEndlessAdapter extends EndlessAdapter
{
	SearchResults cachedResults;
	private int currentPage = 1;
	private Context context;
	private RotateAnimation rotate;
	/**
	 * Unbounded until the first page gives the total.
	 */
	public int maxCount=Integer.MAX_VALUE;
	public Functional.Func2<Integer,String> getJson ;

	public ResultsEndlessAdapter(Context context, Functional.Func2<Integer, String> loader) {
		super(new ResultsAdapter(context, R.layout.result_row, R.id.text,
				new ArrayList<Result>()));
		this.context = context;
		// One full turn every 2 seconds about the image's centre, repeated without end.
		rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setDuration(2000);
		rotate.setRepeatMode(Animation.RESTART);
		rotate.setRepeatCount(Animation.INFINITE);

		this.getJson = loader;
	}

	public ResultsAdapter getWrapped() {
		return (ResultsAdapter) getWrappedAdapter();
	}
	
	@Override
	protected View getPendingView(ViewGroup parent) {
		RelativeLayout ll = new RelativeLayout(context);
		ImageView iv = new ImageView(context);
		iv.setImageDrawable(context.getResources().getDrawable(
				R.drawable.spinner_small));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.setMargins(8, 8, 8, 8);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		ll.addView(iv,params);
		iv.startAnimation(rotate);

		return ll;
	}

	@Override
	protected boolean cacheInBackground() throws Exception {
		boolean shouldAppend = false;
		// Once the list holds maxCount rows, nothing is fetched and false ends the loading.
		if (getWrappedAdapter().getCount() < maxCount) {
			
			String json = getJson.f(currentPage);
			
			// A null response clears cachedResults and does not advance currentPage.
			cachedResults = null;
			if (json!=null)
			{
				cachedResults = SearchResults.createFromJson(json, null,
						currentPage, API.COUNT_ON_PAGE);
				currentPage++;
			}

			// More is wanted only while the rows so far plus this page stay under the total: with
			// pages of 20 and a total of 45, 20 held plus 20 new gives 40, so loading goes on; the
			// next 5 give 45 and it stops.
			if (cachedResults != null && getWrappedAdapter().getCount()
					+ cachedResults.results.size() < cachedResults.count) {
				shouldAppend = true;
			}

		}
		return (shouldAppend);
	}

	@Override
	protected void appendCachedData() {

		ResultsAdapter ad = getWrapped();
		
		if (maxCount==Integer.MAX_VALUE && cachedResults != null)
		{
			maxCount=cachedResults.count;
			notifyResultCount(maxCount);
		}
		
		if (cachedResults != null) {
			
			for(Result r : cachedResults.results)
				ad.add(r);
		}
	}

	protected abstract void notifyResultCount(int resultCount);

}
