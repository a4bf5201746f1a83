/*
 * Spinner adapter over the project list. The closed view shows a project name in white. While
 * online it also saves that name to shared preferences under SelectedProjectName. Offline it shows
 * the saved name, whatever the position. Dropdown rows inflate custom_spinner with black text.
 * Every item reports id 0, there is one view type, and data set observers are not stored.
 */
package com.garbetra.revenext.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.api.beans.response.RGAllProjectsResponseBean;
import com.garbetra.revenext.utilities.RGUtility;

public class RGProjectSpinnerAdapter implements SpinnerAdapter{
	
	private RGAllProjectsResponseBean _projectList;
	private Context _context;
	
	public RGProjectSpinnerAdapter(RGAllProjectsResponseBean projectList, Context context) {
		setProjectList(projectList);
		set_context(context);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	
	}

	@Override
	public int getCount() {
		// A null project list gives a count of 0.
		return getProjectList()!=null ? getProjectList().size() : 0;

	}

	@Override
	public Object getItem(int position) {
		return getProjectList().get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new TextView is built on every call, and convertView is not reused.
		TextView textView = new TextView(get_context());
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(18);

		// Offline, fall back to the last project name saved while online
		if(RGUtility.isNetworkAvailable(_context)){
			textView.setText(getProjectList().get(position).getName());
			SharedPreferences.Editor editor= RGUtility.getSharedPreferences().edit();
			editor.putString("SelectedProjectName", getProjectList().get(position).getName());
			// commit writes synchronously each time the closed view is drawn while online.
			editor.commit();
		}
		else{
			// Falls back to an empty string if no name has been saved yet.
			textView.setText(RGUtility.getSharedPreferences().getString("SelectedProjectName", ""));
		}

		return textView;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {

		// Reuses the dropdown row when one is passed in and only inflates custom_spinner when none
		// is.
		if(view == null){
			LayoutInflater layoutInflater = (LayoutInflater) get_context().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.custom_spinner, null);
		}
		TextView textView = (TextView) view.findViewById(R.id.projectTextView);
		textView.setTextColor(Color.BLACK);
		textView.setText(getProjectList().get(position).getName());
		return view;
	}

	public RGAllProjectsResponseBean getProjectList() {
		return _projectList;
	}

	public void setProjectList(RGAllProjectsResponseBean projectList) {
		this._projectList = projectList;
	}

	public Context get_context() {
		return _context;
	}

	public void set_context(Context _context) {
		this._context = _context;
	}	
}
