/*
 * Feeds an expandable list of ad types for a filter. The type ids from API.types are grouped under
 * their hundred, which forms the group row, and the other ids become child rows with checkboxes.
 * The constructor builds the groups and a position-to-key map once, and every list callback
 * resolves a group position through that map and then into the group's list. Ticking a child or
 * tapping a group row edits checkedIds in place, and getCheckedIds returns that same set, which is
 * also the one the caller passed in.
 */
package sk.landaria.android;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import sk.landaria.android.api.API;

class AdTypePickerAdapter extends BaseExpandableListAdapter {
	Context context;
	/**
	 * Maps each hundred key to its sorted child type ids; the hundred itself is not in its own
	 * list.
	 */
	SparseArray<List<Integer>> ids;
	/**
	 * Maps group position to hundred key in ascending order, so position 0 is the smallest
	 * hundred.
	 */
	SparseIntArray groupPositions;
	/**
	 * Held by reference, the same set the caller passed in, and both checkbox handlers add to it
	 * and remove from it.
	 */
	HashSet<Integer> checkedIds;
	ITypefaceSetter typefaceSetter;
	
	
	public HashSet<Integer> getCheckedIds() {
		return checkedIds;
	}

	public AdTypePickerAdapter(Context context,ITypefaceSetter typefaceSetter,HashSet<Integer> initiallyCheckedIds) {
		this.context = context;
		ids = groupTypesByHundreds(API.types.keySet());
		groupPositions = createMapFromPositionToValue(ids);
		checkedIds = initiallyCheckedIds;
		this.typefaceSetter = typefaceSetter;
	}	
	
	/**
	 * Zgrupi prijate hodnoty ako {100,100,100, 200 ..}
	 * Vysledkom budu nasledovne zgrupene skupiny
	 * 100:{ 111,112,113,115}, 200:{201,202,203..}
	 * ...
	 * @param items
	 * @return
	 */
	SparseArray<List<Integer>> groupTypesByHundreds(Collection<Integer> items) {
		// Sorting first is what makes this work: a hundred sorts before its members, so its list
		// already exists when e.g. 111 arrives and 111 / 100 * 100 = 100 picks it. Input {203,
		// 100, 111, 200} becomes 100:[111], 200:[203]. Each non-hundred type needs its hundred
		// among the items.
		SparseArray<List<Integer>> groups = new SparseArray<List<Integer>>();
		List<Integer> list = new ArrayList<Integer>(items);
		Collections.sort(list);
		for (Integer type : list) {
			if (type % 100 == 0) { // la hundreda
				groups.put(type, new ArrayList<Integer>());
			} else
				groups.get(type / 100 * 100).add(type); // vsetko ostatne pridaj k hundrede, do ktorej patri
		}
		return groups;
	}

	/**
	 * Vytvori mapovanie z pozicie skupiny na jej kluc, zoradene podla klucov.
	 * @param ids
	 * @return pozicia -> kluc skupiny
	 */
	protected SparseIntArray createMapFromPositionToValue(SparseArray<List<Integer>> ids) {
		// Example: keys 100, 200, 500 give 0->100, 1->200, 2->500, which is the order the groups
		// appear in the list.
		SparseIntArray groupPositions = new SparseIntArray();
		List<Integer> vals = extractAndSortKeys(ids);

		for (int i = 0; i <vals.size(); i++) {
			groupPositions.put(i, vals.get(i));
		}
		return groupPositions;
	}

	/**
	 * 
	 * @return list[100,200,500,600] kluce zoradene vzostupne
	 */
	private List<Integer> extractAndSortKeys(SparseArray<List<Integer>> ids) {
		List<Integer> vals = new ArrayList<Integer>(ids.size());
		for (int i = 0; i < ids.size(); i++) {
			vals.add(ids.keyAt(i));
		}
		Collections.sort(vals);
		return vals;
	}
	
	
	@Override
	public int getGroupCount() {
		return ids.size();
	}
	
	private List<Integer> getGroupInternal(int groupPosition) {
		return ids.get(groupPositions.get(groupPosition));
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroupInternal(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupInternal(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildId(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the hundred key itself, which is also the key for the group's label in
		// API.types.
		return groupPositions.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the type id, used both for the label lookup and as the entry in
		// checkedIds.
		return getGroupInternal(groupPosition).get(childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	private boolean areAllChildrenChecked(int groupPosition) {
		// An empty group counts as fully checked, since the loop never runs.
		for (int i=0;i<getChildrenCount(groupPosition);i++){
			int id = (int)getChildId(groupPosition, i);
			if (!checkedIds.contains(id))
				return false;
		}
		return true;
	}
	
	private void setAllChildrenChecked(int groupPosition, boolean b) {
		for (int i=0;i<getChildrenCount(groupPosition);i++){
			int id = (int)getChildId(groupPosition, i);
			if (b)
				checkedIds.add(id);
			else
				checkedIds.remove(id);
		}		
	}
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		int id = (int)getGroupId(groupPosition);
		String groupText = API.types.get(id);

		if (convertView == null)
			convertView = View.inflate(context, R.layout.filter_type_group_row, null);

		TextView tv = (TextView)convertView.findViewById(R.id.text);
		tv.setText(groupText);
		typefaceSetter.setTypefaceBold(tv);
		
		final CheckBox cb = (CheckBox)convertView.findViewById(R.id.checkbox);
		
		// The listener is set again on every bind, so a recycled row acts on its current
		// groupPosition. Tapping a fully checked group clears all its children, otherwise it
		// checks them all: with children [111, 112] and only 111 checked, a tap checks both.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean areAllChecked = areAllChildrenChecked(groupPosition);
				// pokial su vsetky checknute tak odstran
				boolean b = !areAllChecked;
				setAllChildrenChecked(groupPosition,b);
				cb.setChecked(b);
				// Redraws the child rows so their checkboxes follow the changed set.
				notifyDataSetChanged();
				
			}
			
		});
		// The group checkbox is derived only from its children and is recomputed on each bind.
		cb.setChecked(areAllChildrenChecked(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final int childId = (int)getChildId(groupPosition, childPosition);
		// A fresh row is inflated every time instead of reusing convertView, so nothing from an
		// earlier child carries over.
		View v = View.inflate(context, R.layout.filter_type_row, null);
		final CheckBox cb = (CheckBox)v.findViewById(R.id.checkbox);
		cb.setChecked(checkedIds.contains(childId));
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checkbox is flipped first and the set then mirrors its new state; the group
				// row's checkbox catches up only on its next bind.
				cb.setChecked(!cb.isChecked());
				// pokial je cb checknuty, tak pridaj, inac odober
				if (cb.isChecked())
					checkedIds.add(childId);
				else 
					checkedIds.remove(childId);
			
			}
		});
		TextView tv = (TextView)v.findViewById(R.id.text);
		typefaceSetter.setTypefaceBold(tv);
		String txt = API.types.get(childId);
		tv.setText(txt);
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
