/*
 * Lists saved query strings, each row with bold text and a delete button. Subclasses implement
 * onItemDelete, which receives the string before the adapter removes it and refreshes.
 */
package sk.landaria.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

abstract class AdFulltextAdapter extends ArrayAdapter<String> {
	Context context;

	public AdFulltextAdapter(Context c, ITypefaceSetter s) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(c, 0);
		this.context = c;
		this.typefaceSetter = s;
	}

	ITypefaceSetter typefaceSetter;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled row is reused; its delete listener is replaced on every bind.
		if (v == null) {
			v = View.inflate(context, R.layout.fulltext_row, null);
		}

		TextView tv = (TextView) v.findViewById(R.id.text);
		typefaceSetter.setTypefaceBold(tv);
		tv.setText(getItem(position));

		ImageButton b = (ImageButton) v.findViewById(R.id.delete_button);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is looked up by the bound position at click time, then handed to the
				// subclass before removal.
				String s = getItem(position);
				onItemDelete(s);

				remove(s);
				notifyDataSetChanged();
			}

		});

		return v;
	}

	abstract void onItemDelete(String str);
}
