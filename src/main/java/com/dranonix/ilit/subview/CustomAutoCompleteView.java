/*
 * Builds a searchable drop-down from an inflated layout: an edit text filters a list of
 * DistrictItem entries by name, a list view shows the matches, and a "no data" label appears when
 * nothing matches. Typing runs searchEntries on every change, tapping a row stores it as the
 * selection and collapses the list, and the clear and drop-down buttons swap visibility to match.
 * Callers supply the entries through setEntries, can preset a choice with setSelectedEntry, and
 * read the result with getSelectEntry.
 */
package com.dranonix.ilit.subview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranonix.ilit.core.DistrictItem;
import com.dranonix.ilit.instructor.view.R;

import java.util.ArrayList;

public class CustomAutoCompleteView extends RelativeLayout {
	protected static final String TAG = CustomAutoCompleteView.class.getSimpleName();

	private EditText editText;
	private ListView listView;
	private Button btnClear,btndd;

	/**
	 * The list the adapter displays; it is rebuilt in place on each search, whereas
	 * originalEntries keeps the full set given to setEntries.
	 */
	private ArrayList<DistrictItem> filteredEntries;
	private ArrayList<DistrictItem> originalEntries;
	private TextView noDataId;
	private CustomAutoCompleteAdapter adapter;
	/**
	 * Set by a row tap or by setSelectedEntry; cleared by the clear button and by a search that
	 * matches nothing.
	 */
	private DistrictItem selectedEntry;

	public CustomAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeView(context);
	}

	public CustomAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}

	public CustomAutoCompleteView(Context context) {
		super(context);
		initializeView(context);
	}

	private void initializeView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true makes the layout's views children of this
		// RelativeLayout, so the findViewById calls below search that layout.
		View view = inflater.inflate(R.layout.custom_autocomplete_layout, this, true);

		listView = (ListView) view.findViewById(R.id.listViewID);
		editText = (EditText) view.findViewById(R.id.customEditTextID);
		
		btnClear = (Button) view.findViewById(R.id.btn_clear);
		btndd = (Button) view.findViewById(R.id.btn_drpdown);

		noDataId = (TextView) view.findViewById(R.id.noDataId);


		// Initialize the variables
		initialize();

		// Hide the list view
		listView.setVisibility(View.GONE);

		btndd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showListView(true);
			}
		});
		
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which searches with an empty string and
				// shows the full list.
				editText.getText().clear();
				selectedEntry = null;
			}
		});	

		// Set the text change listener
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Runs for every change, including programmatic setText calls from a row tap or
				// from setSelectedEntry, so each of those also triggers a search.
				btnClear.setVisibility(View.VISIBLE);

				btndd.setVisibility(View.GONE);

				// filter the entries based on the input string
				searchEntries(editText.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes filteredEntries, the same list the current adapter was built
				// from, so the tapped row and the stored item correspond.
				selectedEntry= filteredEntries.get(position);

				editText.setText(filteredEntries.get(position).getDistName());
				editText.setSelection(editText.getText().length()); // Set the cursor at the end of the text

				// setText above ran a search that made the list visible, so it has to be hidden
				// again here.
				listView.setVisibility(View.GONE);

				noDataId.setVisibility(View.GONE);

				// show the dd icon
				btndd.setVisibility(View.VISIBLE);
				btnClear.setVisibility(View.GONE);
			}
		});

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					editText.setHint("Search");

					if(editText.getText().length() > 0){
						btnClear.setVisibility(View.VISIBLE);
						btndd.setVisibility(View.GONE);
					}

				}
				else{
					// Losing focus always collapses the control, whatever text is left in the
					// field.
					editText.setHint("Select Organization");

					btnClear.setVisibility(View.GONE);
					btndd.setVisibility(View.VISIBLE);

					listView.setVisibility(View.GONE);
					noDataId.setVisibility(View.GONE);
				}

			}
		});
	}

	private void initialize() {
		originalEntries = new ArrayList<DistrictItem>();
		filteredEntries = new ArrayList<DistrictItem>();
		selectedEntry = null;
	}

	/**
	 * Stores the given list by reference as the full set and copies its items into filteredEntries
	 * for a new adapter. The list view stays hidden until the user types or presses the drop-down
	 * button.
	 */
	public void setEntries(ArrayList<DistrictItem> _dataList) {
		originalEntries = _dataList;
		filteredEntries.addAll(originalEntries);

		// create the adapter from the filtered items
		adapter = new CustomAutoCompleteAdapter(getContext(), filteredEntries);
		listView.setAdapter(adapter);
	}

	private void refreshListView() {
		// A new adapter is created for every refresh instead of notifying the existing one.
		adapter = new CustomAutoCompleteAdapter(getContext(), filteredEntries);
		listView.setAdapter(adapter);

		if(!listView.isShown()) {
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds filteredEntries from originalEntries. Names that start with the text come first and
	 * names that only contain it follow, each group in its original order, and the match ignores
	 * case. For example, with "North Ridge", "Ridgeway" and "Eastridge", typing "ridge" lists
	 * Ridgeway, then North Ridge, then Eastridge.
	 */
	protected void searchEntries(String searchString) {

		// Clear the filtered items
		filteredEntries.clear();

		if(noDataId.isShown()){
			noDataId.setVisibility(View.GONE);
		}

		// Tests the edit text's own length, not searchString; the only caller passes the edit
		// text's contents, so the two agree.
		if(editText.getText().length()>0){

			// lets search case insensitive
			ArrayList<DistrictItem> initialsEntries = new ArrayList<DistrictItem>();
			ArrayList<DistrictItem> containsEntries = new ArrayList<DistrictItem>();
			for (DistrictItem entry : originalEntries) {
				// Names shorter than the query are skipped, since they could not contain it
				// anyway.
				if (searchString.length() <= (entry.getDistName()).length()) {
					if ((entry.getDistName()).toLowerCase().startsWith(searchString.toString().toLowerCase())) {
						initialsEntries.add(entry);
					}
					if (((entry.getDistName()).toLowerCase()).contains(searchString.toString().toLowerCase()) && !(entry.getDistName()).toLowerCase().startsWith(searchString.toString().toLowerCase())) {
						containsEntries.add(entry);
					}
				}
			}

			filteredEntries.addAll(initialsEntries);
			filteredEntries.addAll(containsEntries);

			// Check if no entry was found
			if ((initialsEntries.size() == 0) &&  (containsEntries.size() == 0) ) {
				// When nothing matches, the selection is dropped and the label is shown;
				// refreshListView still shows the list, which is empty.
				selectedEntry = null;
				noDataId.setVisibility(View.VISIBLE);
			}	



		}
		else{
			noDataId.setVisibility(View.GONE);
			// Empty text restores the whole list.
			filteredEntries.addAll(originalEntries);
		}
		refreshListView();
	}

	private void resetListView() {
		// Clear the filtered list
		filteredEntries.clear();

		// add all the original items to the filtered list
		filteredEntries.addAll(originalEntries);

		refreshListView();
	}

	/**
	 * Called from the drop-down button; it always shows the full list, whatever text has been
	 * typed.
	 */
	private void showListView(boolean status) {

		if(noDataId.isShown()){
			noDataId.setVisibility(View.GONE);
		}

		// update adapter with the filtered items
		resetListView();
		// Show the list
		listView.setVisibility(View.VISIBLE);
	}


	public void setSelectedEntry(DistrictItem selectedDistrictItem) {
		// Set the selected item
		selectedEntry = selectedDistrictItem;

		// A null argument clears the selection and leaves the text and buttons as they are.
		if(selectedEntry!=null){
			editText.setText(selectedEntry.getDistName());
			// setText's search drops the selection when the name is not among the entries.
			selectedEntry = selectedDistrictItem;
			btndd.setVisibility(View.VISIBLE);
			btnClear.setVisibility(View.GONE);

			listView.setVisibility(View.GONE);
		}
	}

	public DistrictItem getSelectEntry() {
		return selectedEntry;
	}

	/**
	 * Enables or disables typing and the drop-down button, and in both cases returns the control
	 * to its collapsed state.
	 */
	public void  setStatus(Boolean flag){

		editText.setEnabled(flag); 

		btndd.setEnabled(flag); 
		btndd.setVisibility(View.VISIBLE);
		btnClear.setVisibility(View.GONE);

		noDataId.setVisibility(View.GONE);
		if(listView.isShown()){
			listView.setVisibility(View.GONE);
		}

	}

}
