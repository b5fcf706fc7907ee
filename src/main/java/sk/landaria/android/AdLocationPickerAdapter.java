/*
 * Shows the selected suggestions by name, each with bold text and a delete button that removes
 * that suggestion from the adapter. Deletions have no callback and reach the caller only through
 * the adapter contents read when the picker closes.
 */
package sk.landaria.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import sk.landaria.android.api.Suggestion;

class AdLocationPickerAdapter extends ArrayAdapter<Suggestion> { 

    Context context;
    public AdLocationPickerAdapter(Context c, ITypefaceSetter s) {
    	super(c,0);
        this.context = c;
        this.typefaceSetter = s;
	}
    
    ITypefaceSetter typefaceSetter;
    @Override 
    public View getView(final int position, View convertView, ViewGroup parent) { 
    // convertView is not reused; a new row is inflated on every call.
    View v = View.inflate(context, R.layout.location_picker_row, null);

		   TextView tv = (TextView) v.findViewById(R.id.text);
		   typefaceSetter.setTypefaceBold(tv);
		   tv.setText(getItem(position).name);
		   
		   ImageButton b = (ImageButton) v.findViewById(R.id.delete_button);
		    b.setOnClickListener(new View.OnClickListener(){

		 @Override
		 public void onClick(View v) {
			 // The suggestion is looked up by the bound position when the button is clicked.
			 remove(getItem(position));
		    	notifyDataSetChanged();
		 }
		    	
		    });
  
    return v; 
    } 
}
