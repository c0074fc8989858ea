/*
 * Binds a list of pending class records to rows showing section name, section ID and a Create or
 * Update label, each with an open button. The context given to the constructor doubles as the
 * OnOpenListener, and pressing a row's button passes that row's record to it, while taps on the
 * row itself are disabled.
 */
package com.dranonix.ilit.subview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dranonix.ilit.core.ILITPendingClassInfo;
import com.dranonix.ilit.instructor.view.R;
import com.dranonix.ilit.instructor.view20.ILITInstructorSessionActivity;

import java.util.ArrayList;

public class PendingClassListAdapter extends BaseAdapter {
 
    /**
     * Static, so it is shared by every adapter instance and replaced by each construction.
     */
    private static LayoutInflater inflater=null;
    public ArrayList<ILITPendingClassInfo> initialList;
    private OnOpenListener listener;
    ILITInstructorSessionActivity myApp;
    Context context;
    public PendingClassListAdapter(Context c, ArrayList<ILITPendingClassInfo> initialList) 
    {
    	inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must implement OnOpenListener, otherwise this cast throws ClassCastException
        // at construction.
        listener = (OnOpenListener) c;
        this.initialList = initialList;
        this.context = c;
    }
 
    public int getCount() 
    {
    	return initialList.size();
    }
 
    public Object getItem(int position) 
    {
        return initialList.get(position);
    }
 
    public long getItemId(int position) 
    {
        return position;
    }
    
    /**
     * Returning false for every position makes rows unselectable, leaving the open button as the
     * only way to act on a row.
     */
    public boolean isEnabled (int position) 
    {
        return false;
    }
 
    
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	 View vi=convertView;
         ViewHolder holder;
         if(convertView==null)
         {
             vi = inflater.inflate(R.layout.pendingclasslistrow, null);
             
             holder=new ViewHolder();
             holder.sName=(TextView)vi.findViewById(R.id.sectionName);
             holder.spid=(TextView)vi.findViewById(R.id.sectionPifId); 
             holder.status = (TextView) vi.findViewById(R.id.status);
             holder.open = (Button) vi.findViewById(R.id.open);
             
             vi.setTag(holder);
         }
         else
             holder=(ViewHolder)vi.getTag();
          
         // Recycled rows keep their holder, so every binding rewrites the texts and the click
         // listener to match the item now at this position.
         final ILITPendingClassInfo item = initialList.get(position);
         holder.sName.setText(item.edCloudSectionName);
         holder.spid.setText(item.edCloudSectionID);
         
         // Example: a status of "Pending" shows "Create"; any other value, such as "updated",
         // shows "Update"; classStatus must not be null here.
         if(item.classStatus.equalsIgnoreCase("pending"))
        	 holder.status.setText("Create");
         else 
        	 holder.status.setText("Update");
         
         holder.open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onPendingClassesOpen(item);
			}
		});
		return vi;
    }
    
    public interface OnOpenListener
	{
		public void onPendingClassesOpen(ILITPendingClassInfo pending); 
	}
    private static class ViewHolder{
        TextView sName;
        TextView spid;
        TextView status;
        Button open;
        
    }
}
