/*
 * Binds each DistrictItem to the district_name TextView of the district_list_item layout.
 */
package com.dranonix.ilit.subview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranonix.ilit.core.DistrictItem;
import com.dranonix.ilit.instructor.view.R;

import java.util.ArrayList;

/**
 * Rows of the district picker, one district name each. CustomAutoCompleteView does the filtering
 * and builds a new adapter over its filtered list.
 */
public class CustomAutoCompleteAdapter extends ArrayAdapter<DistrictItem> {

	public CustomAutoCompleteAdapter(Context context, ArrayList<DistrictItem> list) {
		super(context, R.layout.district_list_item, R.id.district_name, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super first fills that TextView with the item's toString. The next line overwrites it
		// with the district name, so the row shows the name whatever toString returns.
		View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(R.id.district_name)).setText(getItem(position).getDistName());
		return row;
	}
}
