/*
 * Shows each student's display name next to a status view colored by whether that student is in
 * the live session. New rows are inflated from the row layout and recycled rows are reused, and
 * both paths rebind name and color from the list at the given position.
 */
package com.dranonix.ilit.subview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranonix.ilit.core.Student;
import com.dranonix.ilit.instructor.view.R;

import java.util.ArrayList;

public class StudentListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Student> studentList;
	
	public StudentListAdapter(Context ctx, ArrayList<Student> list) {
		context = ctx;
		studentList = list;
	}
	
	@Override
	public int getCount() {
		return studentList.size();
	}

	@Override
	public Object getItem(int position) {
		return studentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same ID 0, so IDs cannot distinguish rows.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false lets the row's layout params apply without
			// adding it to the list yet.
			convertView = inflater.inflate(R.layout.student_row_layout, parent, false);
			TextView tv = (TextView) convertView.findViewById(R.id.studentInfoID);
			tv.setText(studentList.get(position).getUserDisplayName());
			
			View connectStatusView = (View) convertView.findViewById(R.id.connectStatusViewID);
			
			if (studentList.get(position).isUserInLiveSession())
			{
				connectStatusView.setBackgroundColor(0xFF53D669);
			}
			else
			{
				connectStatusView.setBackgroundColor(0xFF99999A);
			}
		}
		else{
			TextView tv = (TextView) convertView.findViewById(R.id.studentInfoID);
			tv.setText(studentList.get(position).getUserDisplayName());
			
			View connectStatusView = (View) convertView.findViewById(R.id.connectStatusViewID);
			// The color is set in both cases because a recycled row still holds the previous
			// student's color; one value marks students in the live session, the other everyone
			// else.
			if (studentList.get(position).isUserInLiveSession())
			{
				connectStatusView.setBackgroundColor(0xFF53D669);
			}
			else
			{
				connectStatusView.setBackgroundColor(0xFF99999A);
			}
		}
		
		return convertView;
	}

}
