/*
 * ArrayAdapter of strings whose filter never narrows the list, however much the user types.
 */
package com.dranonix.ilit.subview;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.dranonix.ilit.instructor.view.R;

import java.util.ArrayList;

/**
 * Grade names for the grade AutoCompleteTextView, one per row (TextView spinnerRowID of the
 * layout). The caller reads a clicked position as an index into its own full list, so the filter
 * keeps every row whatever is typed.
 */
public class GradeListAdapter extends ArrayAdapter<String> {

	private final Filter filter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Only the count is set, and values stays null. publishResults ignores both and just
			// redraws the full list.
			FilterResults results = new FilterResults();
			results.count = getCount();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			notifyDataSetChanged();
		}
	};

	/**
	 * layout must contain a TextView with id spinnerRowID; each grade name is written into it.
	 */
	public GradeListAdapter(Context context, int layout, ArrayList<String> list) {
		super(context, layout, R.id.spinnerRowID, list);
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
}
