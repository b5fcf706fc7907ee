/*
 * Builds the side menu rows for SidebarMenuFragment from its SideMenuItem entries, reusing
 * recycled row views. Each row shows the item's tag in the fragment's bold typeface and the item's
 * color, an optional left icon, and a highlighted background when the tag equals the fragment's
 * selected tag.
 */
package sk.landaria.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class SideMenuAdapter extends ArrayAdapter<SidebarMenuFragment.SideMenuItem> {

	private final SidebarMenuFragment sidebarMenuFragment;

	public SideMenuAdapter(SidebarMenuFragment sidebarMenuFragment, Context context) {
		// Resource 0 is passed because getView inflates menu_row itself.
		super(context, 0);
		this.sidebarMenuFragment = sidebarMenuFragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_row, null);
		}
		SidebarMenuFragment.SideMenuItem item = getItem(position);
		// row title
		TextView titleTextView = (TextView) convertView.findViewById(R.id.row_title);
		titleTextView.setTypeface(this.sidebarMenuFragment.bold);
		titleTextView.setText(item.tag);
		titleTextView.setTextColor(getContext().getResources().getColor(item.textColorResource));

		// row icon
		ImageView iconImageView = (ImageView) convertView.findViewById(R.id.row_icon);
		// Icon visibility and background are set on both branches, because a reused row may still
		// show the previous item's icon or highlight.
		if (item.hasIcon()) {
			iconImageView.setVisibility(View.VISIBLE);
			iconImageView.setImageResource(item.drawableLeftId);
		} else {
			iconImageView.setVisibility(View.GONE);
		}

		View layout = convertView.findViewById(R.id.layout);
		if (item.tag.equals( this.sidebarMenuFragment.getSelectedItemTag() )) {
			layout.setBackgroundResource(R.drawable.menu_selected);
		}
		else {
			layout.setBackgroundResource(R.drawable.menu_selector);
		}

		return convertView;
	}
}
