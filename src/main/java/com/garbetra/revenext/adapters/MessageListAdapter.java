/*
 * Lists messages as rows showing the subject and the sent time, except the single position equal
 * to size, which uses the separator layout custom_message_list_cell2. Declaring two view types
 * keeps the list from handing a separator view to an item position or the reverse. Unread messages
 * from someone other than the current user have their subject drawn in bold.
 */
package com.garbetra.revenext.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.models.Message;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGTimeUtility;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Message> allmessages;
	/**
	 * The position drawn as the separator. For example, with size 3, position 3 gets
	 * TYPE_SEPARATOR and all other positions are items.
	 */
	private int size;
	private LayoutInflater inflater;
	private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    /**
     * Equals 2, matching the two values getItemViewType can return.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	public MessageListAdapter(Context context, ArrayList<Message> messages,int size) {
		super();
		this.context = context;
		this.allmessages = messages;
		this.size = size;
		 inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return allmessages!=null ? allmessages.size() : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		 return TYPE_MAX_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return allmessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	 @Override
	    public int getItemViewType(int position) {
	        return (position == size) ? TYPE_SEPARATOR : TYPE_ITEM;
	    }
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final int type = getItemViewType(position);
		MessageListViewHolder messageListholder;

		if (convertView == null) {
			messageListholder = new MessageListViewHolder();
			// The separator's holder keeps null text fields, which is why binding below runs only
			// for non-separator types.
			if(type == TYPE_SEPARATOR){
				convertView = inflater.inflate(R.layout.custom_message_list_cell2, null);
			}else{
				convertView = inflater.inflate(R.layout.custom_message_list, null);
				messageListholder.messageSubjectTextView = (TextView) convertView.findViewById(R.id.messageSubjectTextView);
				messageListholder.messageTimeTextView = (TextView) convertView.findViewById(R.id.messageTimeTextView);
			}
			convertView.setTag(messageListholder);
		} else {
			// Because of the view types, a recycled view's holder matches the layout of the
			// current position's type.
			messageListholder = (MessageListViewHolder) convertView.getTag();
		}

		if(type != TYPE_SEPARATOR)
		{

			if (allmessages.get(position).getSubject() != null) {
				messageListholder.messageSubjectTextView.setText(allmessages.get(position).getSubject().trim());
			} else {
				messageListholder.messageSubjectTextView.setText("");
			}
			if (allmessages.get(position).getSent_at() != null) {
				messageListholder.messageTimeTextView.setText(""
						+ RGTimeUtility.FormattedTime(allmessages.get(position).getSent_at()));
			} else {
				messageListholder.messageTimeTextView.setText("");
			}

			// The sender id is compared with the current user id parsed from its string. The
			// colour is the same in both branches, so only the typeface differs, and NORMAL must
			// be set so recycled rows lose the bold.
			if(allmessages.get(position).getRead()==false
					&& allmessages.get(position).getSender_id()!= Integer.parseInt(RGAppUtility.getUserId())){
				messageListholder.messageSubjectTextView.setTextColor(context.getResources().getColor(R.color.grey_dark));
				messageListholder.messageSubjectTextView.setTypeface(null, Typeface.BOLD);
			}else{
				messageListholder.messageSubjectTextView.setTextColor(context.getResources().getColor(R.color.grey_dark));
				messageListholder.messageSubjectTextView.setTypeface(null,Typeface.NORMAL);
			}
		}

		return convertView;
	}
	
	private static class MessageListViewHolder {
		TextView messageSubjectTextView;
		TextView messageTimeTextView;
	}


}
