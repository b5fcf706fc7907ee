/*
 * Lets the user check property types in an ExpandableListView that stays fully expanded, and
 * returns them as an int array under TYPES. The ids from the types extra are passed to the adapter
 * as the initially checked set. On OK the adapter's checked ids are converted to int[] and
 * returned with RESULT_OK.
 */
package sk.landaria.android;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.HashSet;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import sk.landaria.android.utils.CollectionUtils;

@EActivity(R.layout.ad_type_picker)
public class AdTypePickerActivity extends BaseActivity {

    static final int ITEM_OK = 1;
    
    static final String TYPES = "TYPES";
    
    AdTypePickerAdapter adapter;
	
    @ViewById
    ExpandableListView list;
	
	/**
	 * Null when the caller passes none; nothing is pre-checked then.
	 */
	@Extra int [] types;

	@AfterViews
    void setup() {
    	setCustomTitle("DRUH");
     	
		loadList();
     }


	private void loadList() {
		adapter=new AdTypePickerAdapter(this,this,getInitiallyCheckedIds());
		
        list.setAdapter(adapter);
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

        	@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming the group click stops the default expand and collapse handling.
				return true; // This way the expander cannot be collapsed
			}
        	
        });
        
        // Groups are expanded after setAdapter, since they exist only once the adapter is set.
        for(int g=0;g<adapter.getGroupCount();g++)
			list.expandGroup(g);
	}
    

	HashSet<Integer> getInitiallyCheckedIds() {

		// The set drops duplicate ids, so types {3, 3, 5} becomes {3, 5}.
		HashSet<Integer> set = new HashSet<Integer>();

		if (types != null) {
			for (int i : types)
				set.add(i);
		}

		return set;
	}

    
 // menu
 	@Override
 	public boolean onCreateOptionsMenu(Menu menu) {
 		menu.add(Menu.NONE, ITEM_OK, Menu.FIRST, R.string.search)
 				.setIcon(R.drawable.ic_check_white)
 				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
 		return true;
 	}

 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		switch (item.getItemId()) {
 		case ITEM_OK:
 			doClose();
 		}
 		return super.onOptionsItemSelected(item);
 	}

 	private int[] getSelectedTypes() {
 		// The checked ids are copied into a list because CollectionUtils converts a list to an int
 		// array.
 		return CollectionUtils.listToIntArray(new ArrayList<Integer>(adapter.getCheckedIds()));
 	}

 	private void doClose() {
 		Intent intent=new Intent();
 		intent.putExtra(TYPES, getSelectedTypes());
		setResult(RESULT_OK, intent);
 		finish();
 	}

}
