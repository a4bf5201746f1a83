/*
 * Binds the feed activity list to feed_mosaic rows. Each row shows the poster's name and avatar,
 * the like and comment counts, a relative time, a content area chosen by the mosaic type (image,
 * video screenshot or text) and one inflated cell per comment. The avatar's user and activity data
 * are stored as view tags, read back in onClick and passed to whichever fragment was given. Rows
 * come from feedItems rather than ArrayAdapter's own storage. Binding the last row asks the
 * fragment to load more items.
 */
package com.garbetra.revenext.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.fragments.RGFeedFragment;
import com.garbetra.revenext.fragments.RGFeedUserFilteredFragment;
import com.garbetra.revenext.interfaces.FeedScrollEndListener;
import com.garbetra.revenext.interfaces.FeedUserAvatarClickListener;
import com.garbetra.revenext.models.Activity;
import com.garbetra.revenext.models.FeedItem;
import com.garbetra.revenext.utilities.LazyLoading.ImageLoader;
import com.garbetra.revenext.utilities.RGTimeUtility;
import com.garbetra.revenext.utilities.RGUtility;

import java.util.ArrayList;

public class FeedListAdapter extends ArrayAdapter<Activity> implements View.OnClickListener{
	
	
	FeedUserAvatarClickListener avatarClickListener;
	FeedScrollEndListener scrollEndListener;
	Context context;
	LayoutInflater inflater;
	ArrayList<FeedItem> feedItems;
	ImageLoader imageLoader;
	
	/**
	 * The feed fragment takes precedence when both fragments are given. If both are null, the
	 * listeners stay null.
	 */
	public FeedListAdapter(Context _context, ArrayList<FeedItem> _feedItems,RGFeedFragment feedFragment, RGFeedUserFilteredFragment feedUserFilteredFragment) {
		// Passes no items to ArrayAdapter, which is why getCount is overridden to read feedItems.
		super(_context,0);
		context=_context;
		feedItems=_feedItems;
		
		if(feedFragment!=null){
			avatarClickListener=feedFragment;
			scrollEndListener=feedFragment;
		}else if(feedUserFilteredFragment!=null){
			avatarClickListener=feedUserFilteredFragment;
			scrollEndListener=feedUserFilteredFragment;
		}
				
		imageLoader=new ImageLoader(context);	
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched on every call and kept in the field, because the comment loop below also
		// inflates with it.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (convertView == null)
			convertView = inflater.inflate(R.layout.feed_mosaic, null);
					
		TextView userNameText=(TextView) convertView.findViewById(R.id.userName);
		TextView likeCountText=(TextView) convertView.findViewById(R.id.likeCount);
		TextView commentCountText=(TextView) convertView.findViewById(R.id.commentCount);
		TextView activityNameText=(TextView) convertView.findViewById(R.id.activityName);
		TextView updatedTimeText=(TextView) convertView.findViewById(R.id.updatedTimeText);
		
		ImageView userAvatarImage=(ImageView) convertView.findViewById(R.id.userAvatar);
		ImageView thumbnailImage=(ImageView) convertView.findViewById(R.id.thumbnail);	
		ImageView playOverlay=(ImageView) convertView.findViewById(R.id.playOverlay);
		
		TextView textData=(TextView) convertView.findViewById(R.id.textData);	
		final ProgressBar loadingIndicator=(ProgressBar) convertView.findViewById(R.id.loadingIndicator);
		
		// One listener serves every avatar. The tags set below, keyed by string resource ids, tell
		// onClick which row's user and activity were tapped.
		userAvatarImage.setOnClickListener(this);
		userAvatarImage.setTag(R.string.user_id, feedItems.get(position).getUser_id());
		userAvatarImage.setTag(R.string.user_name, feedItems.get(position).getUser_name().toString());
		userAvatarImage.setTag(R.string.url, feedItems.get(position).getUser_avatar());
		userAvatarImage.setTag(R.string.activity_id,feedItems.get(position).getActivity_id());
		// Clears the image of a recycled row so the previous row's avatar isn't shown while the
		// new one loads.
		userAvatarImage.setImageDrawable(null);
		
		userNameText.setText(feedItems.get(position).getUser_name());
		likeCountText.setText(Integer.toString(feedItems.get(position).getLike_count()));
		commentCountText.setText(Integer.toString(feedItems.get(position).getComment_count()));
		activityNameText.setText(feedItems.get(position).getActivity_title());
		
		imageLoader.DisplayImage(feedItems.get(position).getUser_avatar(), userAvatarImage, false, true);
		updatedTimeText.setText(RGTimeUtility.getFormattedTime(feedItems.get(position).getCompleted_at(), context));	
		
		
		// Types are matched ignoring case. Any other type leaves the thumbnail, overlay and text
		// visibility as the recycled view last had them.
		if(feedItems.get(position).getMosaic().getType().equalsIgnoreCase("image"))
		{				
				thumbnailImage.setVisibility(View.VISIBLE);
				playOverlay.setVisibility(View.GONE);
				textData.setVisibility(View.GONE);
				loadingIndicator.bringToFront();	
				// The spinner is raised above the thumbnail and shown until
				// DisplayImageWithProgress is handed it to manage.
				loadingIndicator.setVisibility(View.VISIBLE);
				imageLoader.DisplayImageWithProgress(feedItems.get(position).getMosaic().getBody().toString(), thumbnailImage, loadingIndicator,false,false);		
		}
		else if(feedItems.get(position).getMosaic().getType().equalsIgnoreCase("video"))
		{
				thumbnailImage.setVisibility(View.VISIBLE);
				playOverlay.setVisibility(View.VISIBLE);
				textData.setVisibility(View.GONE);	
				loadingIndicator.bringToFront();	
				loadingIndicator.setVisibility(View.VISIBLE);								
				// For video the mosaic body is JSON, and its screenshot_url field is loaded as the
				// thumbnail under the play overlay.
				imageLoader.DisplayImageWithProgress(RGUtility.getJsonField(feedItems.get(position).getMosaic().getBody(),"screenshot_url"), thumbnailImage,loadingIndicator,false,false);					
		} else if(feedItems.get(position).getMosaic().getType().equalsIgnoreCase("text"))
		{
			textData.setVisibility(View.VISIBLE);
			thumbnailImage.setVisibility(View.GONE);
			playOverlay.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the indicator's space in the layout.
			loadingIndicator.setVisibility(View.INVISIBLE);				
			textData.setText(feedItems.get(position).getMosaic().getBody().toString());			
		}
		
		LinearLayout commentsLayout = (LinearLayout) convertView.findViewById(R.id.commentsLayout);
		// Recycled rows still hold the previous item's comment cells, so they are removed before
		// the new ones are added.
		commentsLayout.removeAllViews();
		
		// An item with no comment list (none in the response) shows no comments.
		for(int i=0; feedItems.get(position).getComments()!=null && i<feedItems.get(position).getComments().size();i++)
		{
			
			if(feedItems.get(position).getComments()!=null  && feedItems.get(position).getComments().get(i)!=null)
			{
				View commentsView = inflater.inflate(R.layout.feed_comment_cell, null);
				TextView commentText = (TextView) commentsView.findViewById(R.id.userComment);
				ImageView commentAvatar = (ImageView) commentsView.findViewById(R.id.userAvatar);	
				
				imageLoader.DisplayImage(feedItems.get(position).getComments().get(i).getUser_avatar(), commentAvatar, false, true);
				commentText.setText(feedItems.get(position).getComments().get(i).getText());			
				commentsLayout.addView(commentsView);		
			}				
		}
		
		
		// The row view carries the response id as its id and the activity title as its tag, for
		// code that reads them back from the view.
		convertView.setId(feedItems.get(position).getResponse_id());
		convertView.setTag(feedItems.get(position).getActivity_title());	
		
		// With 20 items, binding position 19 calls feedEndReached(19). This happens each time the
		// last row is bound again, not only the first time.
		if(position==feedItems.size()-1){
			scrollEndListener.feedEndReached(position);
		}
		
		return convertView;
	}
	
	
	@Override
	public int getCount() {
		return (feedItems.size());
	}
	
	@Override
	public void onClick(View v) {
		
		// Tags come back as Objects: the user id is parsed to long through its string form and the
		// activity id is cast back to Integer.
		avatarClickListener.clickedUserAvatar(Long.parseLong(v.getTag(R.string.user_id).toString()),v.getTag(R.string.user_name).toString(),
				v.getTag(R.string.url).toString(),(Integer)v.getTag(R.string.activity_id));
		
	}

}
