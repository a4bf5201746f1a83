package com.garbetra.revenext.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.adapters.FeedListAdapter;
import com.garbetra.revenext.api.RGStreamApi;
import com.garbetra.revenext.api.beans.response.RGStreamResponseBean;
import com.garbetra.revenext.interfaces.FeedScrollEndListener;
import com.garbetra.revenext.interfaces.FeedUserAvatarClickListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGMeasuredProgressListener;
import com.garbetra.revenext.interfaces.RGStreamApiListener;
import com.garbetra.revenext.interfaces.RGUploadQueueListener;
import com.garbetra.revenext.models.FeedItem;
import com.garbetra.revenext.utilities.LazyLoading.ImageLoader;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGUtility;

import java.util.ArrayList;

/**
 * The Class RGFeedUserFilteredFragment.
 */
public class RGFeedUserFilteredFragment extends RGBaseFragment implements
		RGExceptionApiListener, RGStreamApiListener,
		AdapterView.OnItemClickListener, FeedScrollEndListener, View.OnClickListener,
		FeedUserAvatarClickListener, AbsListView.OnScrollListener {

	/** The feed list. */
	ListView feedList;

	/** The header view. */
	View headerView;

	/** The page header. */
	TextView pageHeader;

	/** The help button. */
	Button helpButton;

	/** The stream data. */
	ArrayList<FeedItem> streamData = new ArrayList<FeedItem>();

	/** The back text view. */
	TextView backTextView;

	/** The reached eos. */
	boolean reachedEOS;

	/** The activity titles. */
	ArrayList<String> activityTitles;

	/** The image loader. */
	ImageLoader imageLoader;

	/** The inflater. */
	LayoutInflater inflater;

	/** The last page items count. */
	int currentFirstItem, lastPageItemsCount = 0, currentFeedpage = 0,
			itemsPerPage = 10, firstPageNumber = 1, listResumePosition,
			currentVisibleItemCount;

	/** The is a page data. */
	boolean isAPageData = false;

	/** The avatar url. */
	String userName, avatarUrl, activityName;

	/** The filtered user id. */
	long filteredUserId;

	/** The filtered activity id. */
	int filteredActivityId;

	/** The _ measured progress listener. */
	RGMeasuredProgressListener _MeasuredProgressListener;

	/** The _ upload queue listener. */
	RGUploadQueueListener _UploadQueueListener;

	/**
	 * Instantiates a new rG feed user filtered fragment.
	 */
	public RGFeedUserFilteredFragment() {
		// empty constructor

	}

	/**
	 * Instantiates a new rG feed user filtered fragment.
	 * 
	 * @param _UserId
	 *            the _ user id
	 * @param _ActivityId
	 *            the _ activity id
	 * @param _UserName
	 *            the _ user name
	 * @param _AvatarUrl
	 *            the _ avatar url
	 * @param _ActivityName
	 *            the _ activity name
	 * @param _MeasuredProgListener
	 *            the _ measured prog listener
	 * @param _UpQueListener
	 *            the _ up que listener
	 */
	public RGFeedUserFilteredFragment(long _UserId, int _ActivityId,
			String _UserName, String _AvatarUrl, String _ActivityName,
			RGMeasuredProgressListener _MeasuredProgListener,
			RGUploadQueueListener _UpQueListener) {
		// The filtered user and activity go in the arguments, which the system keeps when it
		// recreates this fragment; onCreate reads them back for every page request, including the
		// first load in onStart and each later page in feedEndReached.
		Bundle arguments = new Bundle();
		arguments.putLong("user id", _UserId);
		arguments.putInt("activity id", _ActivityId);
		arguments.putString("user name", _UserName);
		arguments.putString("avatar url", _AvatarUrl);
		arguments.putString("activity name", _ActivityName);
		setArguments(arguments);
		_MeasuredProgressListener = _MeasuredProgListener;
		_UploadQueueListener = _UpQueListener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filteredUserId = getArguments().getLong("user id");
		filteredActivityId = getArguments().getInt("activity id");
		userName = getArguments().getString("user name");
		avatarUrl = getArguments().getString("avatar url");
		activityName = getArguments().getString("activity name");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {

		// Remembers the first visible row so onStart can scroll back to it when the list is
		// rebuilt from streamData instead of refetched.
		listResumePosition = currentFirstItem;
		RGUtility.Log("Saving current position " + listResumePosition);
		RGUtility.Log("ONPAUSE");
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garbetra.revenext.fragments.RGBaseFragment#onCreateView(android
	 * .view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.feed_user_filtered_fragment,
				null);

		this.inflater = inflater;
		imageLoader = new ImageLoader(getActivity());

		return view;
	}

	/**
	 * Load feed dialog.
	 * 
	 * @return the dialog
	 */
	private Dialog loadFeedDialog() {

		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.feed_dialog, null, false);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(view, param);
		dialog.setCancelable(true);

		ImageView ivClose = (ImageView) dialog.findViewById(R.id.closeImageView);
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {

		// Page numbers start at 1; recievedStream compares currentFeedpage against this to tell a
		// fresh load from an appended page.
		firstPageNumber = 1;

		feedList = (ListView) getView().findViewById(R.id.feedList);
		feedList.setDivider(new ColorDrawable(getResources().getColor(
				android.R.color.black)));
		feedList.setDividerHeight(1);
		feedList.setOnItemClickListener(this);
		feedList.setOnScrollListener(this);

		headerView = inflater.inflate(R.layout.feed_user_bar, null);
		// Avatar
		final ImageView avatarImage = (ImageView) headerView
				.findViewById(R.id.barUserAvatar);

		// User Name
		TextView tabBartextView = (TextView) headerView
				.findViewById(R.id.barUserNameText);
		tabBartextView.setText(userName);

		imageLoader.DisplayImage(avatarUrl, avatarImage, false, true);

		// onStart runs on every return to this fragment and from reloadFeedPage, so the header is
		// only added the first time to avoid stacking duplicates. It is added as non-selectable,
		// which shifts every feed row down by one position.
		if (feedList.getHeaderViewsCount() == 0) {
			feedList.addHeaderView(headerView, null, false);
		}

		pageHeader = (TextView) getView().findViewById(R.id.pageHeader);
		pageHeader.setText(activityName);

		backTextView = (TextView) getView().findViewById(R.id.backTextView);
		backTextView.setOnClickListener(this);

		helpButton = (Button) getView().findViewById(R.id.helpButton);
		helpButton.setOnClickListener(this);
		// An empty list means nothing has been fetched yet, so the first page is requested;
		// otherwise the cached items are shown again without a network call.
		if (streamData != null && streamData.size() == 0) {

			getFeedData(filteredUserId, firstPageNumber, filteredActivityId, false);
		} else {
			feedList.setAdapter(new FeedListAdapter(getActivity(), streamData,
					null, this));

			// Only jumps to the saved row when it is not already on screen, so the list does not
			// snap when the user is still near it.
			if (feedList.getFirstVisiblePosition() <= listResumePosition
					&& feedList.getLastVisiblePosition() > listResumePosition) {

				// saved position is already visible
			} else
				feedList.setSelection(listResumePosition);

		}

		super.onStart();
	}

	/**
	 * Gets the feed data.
	 * 
	 * @param userId
	 *            the user id
	 * @param pageNumber
	 *            the page number
	 * @param aId
	 *            the activity id
	 * @param isBottomReached
	 *            the is bottom reached
	 */
	public void getFeedData(Long userId, int pageNumber, int aId,
			boolean isBottomReached) {

		// Marks whether the reply is a further page; createFeed uses this to refresh the existing
		// adapter instead of replacing it.
		isAPageData = isBottomReached;
		// A fresh load resets paging so the reply replaces streamData rather than being appended
		// to it.
		if (!isBottomReached)
			currentFeedpage = firstPageNumber;

		RGStreamApi streamApi = new RGStreamApi(this,
				this, getActivity());
		streamApi.getStream(RGAppUtility.getSelectedProjectId(),
				userId, aId, pageNumber, itemsPerPage);

	}

	/**
	 * Creates the feed.
	 * 
	 * @param data
	 *            the data
	 */
	public void createFeed(final ArrayList<FeedItem> data) {
		LinearLayout noFeedsMessageLayout = (LinearLayout) getView().findViewById(
				R.id.noFeedsToDisplay);

		// An empty result hides the list and shows the no-feeds message instead.
		if (data.size() != 0) {
			noFeedsMessageLayout.setVisibility(View.GONE);
			feedList.setVisibility(View.VISIBLE);
			if (isAPageData) {
				// Because the list has a header view, getAdapter returns a HeaderViewListAdapter
				// wrapper, so the FeedListAdapter has to be unwrapped. On this path the adapter is
				// expected to already hold streamData, the list that recievedStream appended to.
				FeedListAdapter listAdapter = (FeedListAdapter) ((HeaderViewListAdapter) feedList
						.getAdapter()).getWrappedAdapter();
				listAdapter.notifyDataSetChanged();
				RGUtility.Log("Updating List");
				isAPageData = false;
			} else {
				feedList.setAdapter(new FeedListAdapter(getActivity(), data,
						null, this));
				RGUtility.Log("Creating list ");
			}
		} else {
			feedList.setVisibility(View.GONE);
			noFeedsMessageLayout.setVisibility(View.VISIBLE);
			TextView noFeedsMessage = (TextView) getView().findViewById(
					R.id.noFeedsTextMessage);
			noFeedsMessage.setText(getResources().getString(
					R.string.no_feeds_message));
		}

	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.backTextView) {
			RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
		} else if (v.getId() == R.id.helpButton) {
			loadFeedDialog().show();
		} 
		else {
			RGUtility.showToast(getActivity(), v.getId() + "");
		}
	}

	/**
	 * Reload feed page.
	 */
	public void reloadFeedPage() {
		// Clearing the adapter before onStart lets the list be rebuilt from scratch; with
		// streamData still filled, onStart reattaches it instead of refetching.
		feedList.setAdapter(null);
		onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.garbetra.revenext.interfaces.RGStreamApiListener#recievedStream(com
	 * .garbetra.revenext.api.beans.response.RGStreamResponseBean)
	 */
	@Override
	public void recievedStream(RGStreamResponseBean responseBean) {
		// A reply that comes after the view is gone (the screen left or recreated) has no list
		// to fill.
		if (getView() == null)
			return;
		reachedEOS = false;
		// A short page means the server has no more items: with 10 per page, a reply of 7 sets
		// reachedEOS and stops further page requests.
		if (responseBean.size() < itemsPerPage) {
			reachedEOS = true;
			lastPageItemsCount = responseBean.size();
		}

		RGUtility.Log("End of page = " + reachedEOS);
		// The first page replaces the whole list; later pages are appended, so items keep server
		// order across pages.
		if (currentFeedpage == firstPageNumber) {
			streamData = responseBean;
			RGUtility.Log("Setting whole data to page");
		} else {
			streamData.addAll(responseBean);
			RGUtility.Log("Adding data to page");
		}
		// Advances to the next page number, which feedEndReached passes to the next request.
		currentFeedpage++;

		createFeed(streamData);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.garbetra.revenext.interfaces.RGStreamApiListener#errorInStream()
	 */
	@Override
	public void errorInStream() {
		RGUtility.showToast(getActivity(),
				getResources().getString(R.string.generic_error_message));

	}

	/**
	 * Update page header.
	 * 
	 * @param activityTitle
	 *            the activity title
	 */
	public void updatePageHeader(String activityTitle) {
		// The "all activities" title is shown as blank text rather than literally.
		if (!activityTitle.equalsIgnoreCase(getResources().getString(
				R.string.all_activities)))
			pageHeader.setText(activityTitle);
		else
			pageHeader.setText(getResources().getString(R.string.blank_text));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.
	 * AdapterView, android.view.View, int, long)
	 */

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			int position, final long id) {

		// Position 0 is the user header bar, so feed rows start at 1 and map to streamData index
		// position - 1.
		if (position != 0) {

			final Bundle bundle = new Bundle();

			final RGTodoCompletedDetailsFragment responseDetailFragment = new RGTodoCompletedDetailsFragment(
					true, streamData.get(position - 1).getUser_avatar(),
					streamData.get(position - 1).getUser_name(),
					_MeasuredProgressListener, _UploadQueueListener);

			RGUtility.Log(id);
			// The response id and assignment name are read from the tapped row view's id and tag,
			// not from streamData.
			bundle.putLong(getResources().getString(R.string.response_id),
					view.getId());
			bundle.putString(getResources().getString(R.string.assignment_name),
					view.getTag().toString());

			responseDetailFragment.setArguments(bundle);

			RGMenuFragmentActivity.getsSharedMenu()
					.pushContentFragment(responseDetailFragment, false);

		}

	}

	/**
	 * Clicked user avatar.
	 * 
	 * @param userId
	 *            the user id
	 * @param userName
	 *            the user name
	 * @param avatarUrl
	 *            the avatar url
	 * @param activityId
	 *            the activity id
	 */
	@Override
	public void clickedUserAvatar(long userId, String userName,
			String avatarUrl, int activityId) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView
	 * , int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		currentFirstItem = firstVisibleItem;
		currentVisibleItemCount = visibleItemCount;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget
	 * .AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garbetra.revenext.interfaces.FeedScrollEndListener#feedEndReached
	 * (int)
	 */
	@Override
	public void feedEndReached(int last_api_item) {

		// Further pages are requested only while the last reply was full. After the end, the
		// message is shown only if the list has been scrolled, so a short list that fits on screen
		// stays quiet.
		if (!reachedEOS)
			getFeedData(filteredUserId, currentFeedpage, filteredActivityId, true);
		else {
			if (currentFirstItem != 0)
				RGUtility.showCenteredToast(getActivity(), getActivity()
						.getResources().getString(R.string.feed_no_more_items));
		}
	}

	/**
	 * Cancel button clicked in stream.
	 */
	@Override
	public void cancelButtonClickedInStream() {
		RGMenuFragmentActivity.getsSharedMenu().popContentFragment();

	}

}
