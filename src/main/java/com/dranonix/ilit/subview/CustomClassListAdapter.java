/*
 * Backs a class list with one row for each ILITClassInfo whose hideClassForDisplay is "N". A row
 * whose visiblity is "H" is drawn gray, disabled and reported as not enabled. Each row's hide
 * button passes that row's item to onHide on the Context, which must therefore implement
 * OnHideListener. setSelectedIndex highlights one row and redraws the list.
 */
package com.dranonix.ilit.subview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dranonix.ilit.core.ILITClassInfo;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.instructor.view20.ILITInstructorSessionActivity;

import java.util.ArrayList;

public class CustomClassListAdapter extends BaseAdapter
{
	/**
	 * Static, so it is shared by every instance and replaced by each constructor call.
	 */
	private static LayoutInflater inflater = null;
	public ArrayList<ILITClassInfo> initialList;
	private int selectedIndex;
	ILITInstructorSessionActivity myApp; 
	Context context;

	private OnHideListener listener;

	public interface OnHideListener{
		public void onHide(ILITClassInfo info);
	}

	public CustomClassListAdapter(Context context,
			ArrayList<ILITClassInfo> initialList){

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Throws ClassCastException if the Context does not implement OnHideListener.
		this.listener= (OnHideListener) context;
		this.initialList = initialList;
		this.context=context;
		selectedIndex = -1;
	}

	@Override
	public int getCount()
	{
		// Counts only items whose hideClassForDisplay is "N", ignoring case. For example, 5
		// classes of which 2 have "Y" give a count of 3.
		int visibleItems = 0;
		for (int i=0;i<initialList.size();i++)
		{
			if (initialList.get(i).hideClassForDisplay.equalsIgnoreCase("N"))
			{
				visibleItems++;
			}
		}
		return visibleItems;
	}
	@Override
	public Object getItem(int position)
	{
		return initialList.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		// The row position doubles as the item id.
		return position;
	}
	private static class ViewHolder
	{
		TextView cid;
		TextView cName;
		TextView sName;
		Button hide;
	}
	/**
	 * -1 means no highlighted row; notifyDataSetChanged makes the list rebind its rows so the new
	 * highlight is drawn.
	 */
	public void setSelectedIndex(int ind) 
	{
		selectedIndex = ind;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Rows whose visiblity is "H" cannot be selected by the list.
		Boolean isEnabled = true;
		ILITClassInfo classInfo = initialList.get(position);
		if (classInfo.visiblity.equalsIgnoreCase("H"))
		{
			isEnabled = false;
		}

		return isEnabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi=convertView;
		// Only classes not hidden for display get a row
		if (initialList.get(position).hideClassForDisplay.equalsIgnoreCase("N"))
		{
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; a recycled row reuses
			// the holder stored in its tag.
			if(convertView==null)
			{
				vi = inflater.inflate(R.layout.classlist_row, null);
				holder = new ViewHolder();
				holder.cName = (TextView) vi.findViewById(R.id.className);
				holder.cid= (TextView) vi.findViewById(R.id.classId);
				holder.sName = (TextView) vi.findViewById(R.id.sectionName);
				holder.hide = (Button) vi.findViewById(R.id.hide);
				vi.setTag(holder);
			}
			else 
			{
				holder = (ViewHolder) vi.getTag();
			}

			// The highlight is applied first, so for an "H" row the gray background set below
			// takes its place.
			if(selectedIndex!=-1 && position == selectedIndex) {
				vi.setBackgroundResource(R.color.selected);
			}
			else {
				vi.setBackgroundResource(android.R.color.white);
			}
		
			
			if (initialList.get(position).visiblity.equalsIgnoreCase("H"))
			{
				// Make the row disabled/gray
				((Button)vi.findViewById(R.id.hide)).setEnabled(false);
				vi.setBackgroundResource(R.color.gray);
				vi.setEnabled(false);
				vi.setFocusable(false);
				vi.setOnTouchListener(null);
				vi.setClickable(false);
				vi.setFocusableInTouchMode(false);
				((Button)vi.findViewById(R.id.hide)).setFocusable(false);
				((Button)vi.findViewById(R.id.hide)).setFocusableInTouchMode (false);
			}
			else
			{
				// A recycled row may come from an "H" row
				holder.hide.setEnabled(true);
				vi.setEnabled(true);
			}

			final ILITClassInfo item = initialList.get(position);

			holder.cName.setText(item.getClassName());
			holder.cid.setText(item.classDisplayCode);
			holder.sName.setText(item.sectionName);

			System.out.println("dataadapter->"+item.displayOrder+item.getClassName()+" "+item.hideClassForDisplay);			
			// A new listener is attached on every bind and captures this position's item, so a
			// recycled row reports the class it currently shows.
			holder.hide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					listener.onHide(item);
				}
			});


		}

		return vi;

	}


}
