/*
 * Adapts product grade items to the grade-name dropdown of GradeListAdapter.
 */
package com.dranonix.ilit.subview;

import android.content.Context;

import com.dranonix.ilit.core.ProductGradeListItem;

import java.util.ArrayList;

/**
 * GradeListAdapter over the GradeName of each product grade, in list order; a null list gives no
 * rows.
 */
public class ProductGradeListAdapter extends GradeListAdapter {

	public ProductGradeListAdapter(Context context, int layout, ArrayList<ProductGradeListItem> list) {
		super(context, layout, gradeNames(list));
	}

	/**
	 * Static so it can run inside the super call, before this object exists. The names are copied
	 * into a new list.
	 */
	private static ArrayList<String> gradeNames(ArrayList<ProductGradeListItem> list) {
		ArrayList<String> names = new ArrayList<String>();
		if (list != null) {
			for (ProductGradeListItem item : list)
				names.add(item.GradeName);
		}
		return names;
	}
}
