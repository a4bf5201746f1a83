/*
 * Backs an expandable to-do list. Group 0, when titled with the to_do string, is drawn as a blank
 * layout. Other groups show a title and subtitle, and group 2 shows a tap-to-hide hint while
 * expanded. Each child row shows the assignment title in bold followed by a smaller grey status
 * word, a due or completed subtitle, and probe, lock, ongoing and comment icons. Child ids are
 * derived from the assignment's response id.
 */
package com.garbetra.revenext.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.models.Assignment;
import com.garbetra.revenext.models.TodoListGroupItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Expandable to-do list: group i's children are the Assignment list at index i of assignmentLists.
 */
public class RGExpandableListAdapter 	extends BaseExpandableListAdapter implements Serializable{
	
	
	private static final long serialVersionUID = 1L;
	ArrayList<TodoListGroupItem> groupItems;
	Context context;
	LayoutInflater layoutInflater;
	ArrayList<Object> assignmentLists;
	
	public RGExpandableListAdapter(Context _context, ArrayList<TodoListGroupItem> _groupItems,ArrayList<Object> _assignmentLists)
	{
		groupItems = _groupItems;
		context = _context;
		assignmentLists = _assignmentLists;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {	
		
		return true;
	}
	
	@Override
	public boolean hasStableIds() {
		
		return false;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		// Group views are inflated fresh on every call and convertView is ignored, so the blank
		// and cell layouts can't be swapped by recycling.
		if(groupPosition == 0 && groupItems.get(groupPosition).getGroupTitle().equals(context.getResources().getString(R.string.to_do)) ) 
		{
			convertView = layoutInflater.inflate(R.layout.blank_layout,null);
		}
		else
		{
			convertView = layoutInflater.inflate(R.layout.todo_list_group_cell,null);
			TextView titleText = (TextView) convertView.findViewById(R.id.todoGroupTitle);
			TextView subTitleText = (TextView) convertView.findViewById(R.id.todoGroupSubtitle);
			
			titleText.setText(groupItems.get(groupPosition).getGroupTitle());
			// Position 2 is the only group whose subtitle is replaced by the hint while it is
			// expanded.
			if((isExpanded) && (groupPosition == 2)){
				subTitleText.setText(context.getString(R.string.tap_to_hide));
			}else{
				subTitleText.setText(groupItems.get(groupPosition).getGroupSubTitle());
			}
		}
		
		return convertView;
		
	}
	
	@Override
	public long getGroupId(int groupPosition) {		
		// All groups report id 0, and hasStableIds returns false.
		return 0;
	}
	
	@Override
	public int getGroupCount() {		
		return groupItems.size();
	}
	
	@Override
	public Object getGroup(int groupPosition) {		
		// Returns null; group data is read from groupItems directly in getGroupView.
		return null;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		
		
		if (convertView == null) 
		convertView = layoutInflater.inflate(R.layout.todo_list_item_cell, null);

		TextView titleText = (TextView) convertView.findViewById(R.id.todoTitle);
		TextView subTitleText = (TextView) convertView.findViewById(R.id.todoSubtitle);

		ImageView probeIcon = (ImageView) convertView.findViewById(R.id.probeIcon);
		ImageView lockedIcon = (ImageView) convertView.findViewById(R.id.lockIcon);
		ImageView ongoingIcon = (ImageView) convertView.findViewById(R.id.ongoingIcon);
		
		FrameLayout commentIcon=(FrameLayout) convertView.findViewById(R.id.commentIcon);
	    TextView commentCount=(TextView) convertView.findViewById(R.id.commentCount);
		
		// Recycled child views may have icons left visible, so all are hidden first and the checks
		// below only turn them on.
		probeIcon.setVisibility(View.GONE);
		lockedIcon.setVisibility(View.GONE);
		ongoingIcon.setVisibility(View.GONE);
		commentIcon.setVisibility(View.GONE);
		

		
		Assignment assignment = getChild(groupPosition, childPosition); 
		
		Spannable titleTextSpannable = new SpannableString( assignment.getTitle() );
	    titleTextSpannable.setSpan( new StyleSpan( Typeface.BOLD ), 0, titleTextSpannable.length(), 0 );
		String status;
		
		// Branch order matters: a touched draft shows Draft before the generic draft/new case, and
		// the failed states are tested before isPending. Any other state gets a single space.
		if(assignment.getState().equals("draft") &&  assignment.getTouched_by_user())
		{
			status = "   "+context.getResources().getString(R.string.draft);
		}
		else if(assignment.getState().equals("draft") || assignment.getState().equals("new"))
		{
			status = " ";
		}
		else if(assignment.getState().equals("failed") || assignment.getState().equals("failed draft")  || assignment.getState().equals("failed submit"))
		{
			status = "   "+context.getResources().getString(R.string.failed);
		}
		else if(assignment.isPending())
		{
			status = "   "+context.getResources().getString(R.string.pending);
		}
		else
		{
			status = " ";
		}
		Spannable stateTextSpannable = new SpannableString(status);
	    stateTextSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.grey_dark)), 0, stateTextSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The status is grey at 0.75 size and appended after the bold title. For example, "Survey"
		// plus "   Failed" renders as a bold title followed by a small grey word, with the three
		// spaces as a gap.
		stateTextSpannable.setSpan(new RelativeSizeSpan((float) 0.75), 0, stateTextSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		CharSequence completeSpannable = TextUtils.concat(titleTextSpannable, stateTextSpannable);
		
		titleText.setText(completeSpannable);
		
		// Completed is matched ignoring case. The completed date words are appended only when
		// present.
		if(assignment.getState().equalsIgnoreCase("completed"))
		{
			if(getChild(groupPosition, childPosition).getCompleted_date_words() != null)
			{
				subTitleText.setText(context.getResources().getString(R.string.completed)+" "+getChild(groupPosition, childPosition).getCompleted_date_words());
			}
			else
			{
				subTitleText.setText(context.getResources().getString(R.string.completed));
			}
		}
		else
		{
			if(assignment.isPending())
			{
				// Among pending assignments, only the pending draft and pending file draft states
				// show a due date; others get an empty subtitle.
				if(assignment.getState().equals("pending draft") || assignment.getState().equals("pending file draft"))
				{
					subTitleText.setText(context.getResources().getString(R.string.due)+" "+getChild(groupPosition, childPosition).getDue_date_words());
				}
				else
				{
					subTitleText.setText("");
				}
				
			}
			else
			{
				subTitleText.setText(context.getResources().getString(R.string.due)+" "+getChild(groupPosition, childPosition).getDue_date_words());
			}
			
		}
		
		if(getChild(groupPosition, childPosition).getProbe())
		{
			probeIcon.setVisibility(View.VISIBLE);
		}
		
		// The lock is hidden for completed assignments even when they are locked.
		if( getChild(groupPosition, childPosition).getLocked() && !getChild(groupPosition, childPosition).getState().equalsIgnoreCase("completed"))
		{
			lockedIcon.setVisibility(View.VISIBLE);
		}
		
		// The ongoing icon marks unlocked assignments of type many, matched ignoring case.
		if(getChild(groupPosition, childPosition).getType().equalsIgnoreCase("many") && !getChild(groupPosition, childPosition).getLocked() )
		{
			ongoingIcon.setVisibility(View.VISIBLE);
		}	

		if(getChild(groupPosition, childPosition).getComment_count()>0)
		{			
			commentIcon.setVisibility(View.VISIBLE);
			commentCount.setText(Integer.toString(getChild(groupPosition, childPosition).getComment_count()));			
		}
		
		return convertView;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {		
		long id;
		// Uses response_id when it is nonzero, otherwise the id of the response object. If there
		// is no response either, it falls back to response_id, which is 0.
		if(getChild(groupPosition,childPosition).getResponse_id()!=0 )
			id=getChild(groupPosition, childPosition).getResponse_id();
		else if(getChild(groupPosition, childPosition).getResponse()!=null)
		{
			id= getChild(groupPosition, childPosition).getResponse().getId();
		}else{
			id=getChild(groupPosition,childPosition).getResponse_id();
		}
		return id;
	}
	
	@Override
	public Assignment getChild(int groupPosition, int childPosition) {
		
		// Unchecked cast: each entry of assignmentLists must be an ArrayList of Assignment.
		ArrayList<Assignment> assignmentList = (ArrayList<Assignment>) assignmentLists.get(groupPosition);
		return assignmentList.get(childPosition);
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		
		ArrayList<Assignment> assignmentList = (ArrayList<Assignment>) assignmentLists.get(groupPosition);
		// Logs the size on every call.
		Log.i("assignment Size",assignmentList.size()+"");
		return assignmentList.size();
	}

}
