/*
 * Binds Result items to result_row views: text in two asset fonts loaded once per adapter, a
 * thumbnail through UrlImageViewHelper, and video, top-offer and highlight marks. It also keeps
 * the set of checked row positions, which ResultsActivity reads for its edit, move and delete
 * actions; the checkboxes show only while userAds is set. Positions rather than ids are kept, so
 * the set holds only for this adapter's current list.
 */
package sk.landaria.android;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import eu.taltarix.gallery.ImageManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import sk.landaria.android.api.API;
import sk.landaria.android.api.Result;

public class ResultsAdapter extends ArrayAdapter<Result> {

	private boolean userAds = false;
	
	private Context context;
	private int resource;
	
	public ImageManager manager;

	private Typeface regular,bold;
	
	/**
	 * Positions of checked rows, changed by the row checkbox listeners in getView.
	 */
	HashSet<Integer> checkedPositions;
	public ResultsAdapter(Context context, int resource, int textViewResourceId,
			List<Result> objects)
	{
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		this.resource = resource;
		manager = new ImageManager(context,R.drawable.spinner_small,R.drawable.not_available);
		// The font asset paths come from string resources.
		regular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font));
		bold = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.fontbold));

		checkedPositions = new HashSet<Integer>();
	}
	
	public Collection<Integer> getCheckedPositions()
	{
		return checkedPositions;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Result item = getItem(position);
		View row = convertView;
		if (row==null || !item.valid)
		{
			// Recycled rows are reused as they are, so every visible field is set again below. An
			// invalid item gets a fresh, empty row.
			row = View.inflate(context, resource, null);
		}
		
		// An invalid item is only logged, and its fresh row is returned without being filled.
		if (!item.valid)
		{
			Log.e(API.TAG, "Invalid item!!! id="+item.id);
		}
		else
		{
			
			// A recycled row may have shown a highlighted ad, so the background is set either way.
			row.findViewById(R.id.layout).setBackgroundResource(item.highlight ? R.drawable.result_highlight : R.drawable.result_row_selector);
			
			TextView title = (TextView) row.findViewById(R.id.title);
			TextView price = (TextView) row.findViewById(R.id.price);
			TextView address = (TextView) row.findViewById(R.id.address);
			TextView catArea = (TextView) row.findViewById(R.id.cat_area);
			
			title.setText(Html.fromHtml(item.title));
			price.setText(item.getPrice());
			address.setText(item.getFullAddress());
			catArea.setText(item.getCatAndArea());

			title.setTypeface(bold);
			price.setTypeface(regular);
			address.setTypeface(regular);
			catArea.setTypeface(regular);
			
			
			ImageView imageView = (ImageView) row.findViewById(R.id.image);
			
			UrlImageViewHelper
				.setUrlDrawable(imageView, item.getThumbUrl(), R.drawable.ad_img_bg);
			
			row.findViewById(R.id.video).setVisibility(item.hasVideo() ? View.VISIBLE : View.GONE);
			
			row.findViewById(R.id.top).setVisibility(item.topoffer ? View.VISIBLE : View.GONE);
			
			CheckBox cb = (CheckBox)row.findViewById(R.id.checkbox);
			
			// Hidden outside user-ads mode, though the listener and checked state are still bound.
			cb.setVisibility(isUserAds() ? View.VISIBLE : View.GONE);
			
			// Replaced before setChecked, so the recycled checkbox's old listener, bound to
			// another position, cannot change that position's entry; setChecked then fires this
			// listener with the state the set already holds.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) checkedPositions.add(position);
					else
						checkedPositions.remove(position);
				}
			});
			cb.setChecked(checkedPositions.contains(position));
			
			
		}
		
		return row;
	}

	public boolean isUserAds() {
		return userAds;
	}

	public void setUserAds(boolean userAds) {
		this.userAds = userAds;
	}
}
