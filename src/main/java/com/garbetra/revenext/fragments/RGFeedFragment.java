/*
 * Shows a paged stream of feed items for the selected project, filtered by an activity spinner and
 * a You/Everyone toggle pair. onStart wires the views, then either reuses the activity titles and
 * items kept in fields or fetches activities. recievedActivities fills the spinner and calls
 * showFeedList, which requests page one through getFeedData or rebinds the items already held.
 * Each stream reply reaches recievedStream, which replaces or extends streamData according to
 * currentFeedpage and redraws through createFeed. feedEndReached asks for the next page until a
 * short page marks the end; isAPageData, currentFeedpage and reachedEOS tie each request to its
 * reply.
 */
package com.garbetra.revenext.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.adapters.FeedListAdapter;
import com.garbetra.revenext.api.RGActivitiesApi;
import com.garbetra.revenext.api.RGStreamApi;
import com.garbetra.revenext.api.beans.response.RGActivitiesResponseBean;
import com.garbetra.revenext.api.beans.response.RGStreamResponseBean;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.framents.RGToDoDetails;
import com.garbetra.revenext.interfaces.FeedScrollEndListener;
import com.garbetra.revenext.interfaces.FeedUserAvatarClickListener;
import com.garbetra.revenext.interfaces.RGActivitiesApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGMeasuredProgressListener;
import com.garbetra.revenext.interfaces.RGStreamApiListener;
import com.garbetra.revenext.interfaces.RGUploadQueueListener;
import com.garbetra.revenext.models.Activity;
import com.garbetra.revenext.models.FeedItem;
import com.garbetra.revenext.utilities.LazyLoading.ImageLoader;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGUtility;

import java.util.ArrayList;

/**
 * CLASS : Feed fragment
 * 
 * DESCRIPTION : This class has been enabled to provide the feed
 * functionalities.
 */
public class RGFeedFragment extends RGBaseFragment implements
		RGExceptionApiListener, RGStreamApiListener,
		RGActivitiesApiListener, OnClickListener, OnItemSelectedListener,
		OnCheckedChangeListener, OnItemClickListener,
		FeedUserAvatarClickListener, FeedScrollEndListener, OnScrollListener {

	Spinner activityListSpinner;
	/**
	 * Entry 0 is the "all activities" label, so spinner position p above 0 maps to index p-1 of
	 * the cached activity list.
	 */
	ArrayList<String> activityTitles;
	LinearLayout navigationBar;
	TextView backTextView;
	/**
	 * The checked filter ends up disabled and the other enabled, so pressing the other one is the
	 * only way to switch.
	 */
	ToggleButton feedFilterYouButton, feedFilterEveryoneButton;
	Button menuButton, helpButton;
	View headerView;

	TextView pageHeader;
	ListView feedList;
	ImageLoader imageLoader;

	/**
	 * Holds every item loaded so far. A page-one reply replaces it; later pages are appended to
	 * the same list the adapter was built on.
	 */
	ArrayList<FeedItem> streamData = new ArrayList<FeedItem>();

	LayoutInflater inflater;
	/**
	 * Size of the final, short page.
	 */
	int lastPageItemsCount = 0;
	/**
	 * youOnly keeps the filter choice across view recreation; spinnerEnabled makes the first
	 * selection event after setup only record the position; reachedEOS is set when a reply is
	 * shorter than itemsPerPage.
	 */
	boolean youOnly, spinnerEnabled, reachedEOS;
	/**
	 * currentFirstItem is updated by onScroll and copied into listResumePosition in onPause, so
	 * the list can scroll back later.
	 */
	int spinnerPosition, currentFirstItem, listResumePosition,
			currentVisibleItemCount;
	/**
	 * Passed on next-page requests; 0 lets getFeedData pick the user from the You toggle.
	 */
	long selectedUserId = 0;
	/**
	 * Next page to request. When it equals firstPageNumber, the next reply replaces streamData
	 * instead of extending it.
	 */
	int currentFeedpage = 0;
	/**
	 * Sent as the page size and also used as the end test: with 10, a reply of 7 items marks the
	 * end of the stream.
	 */
	int itemsPerPage = 10;
	int firstPageNumber = 1;
	/**
	 * Read from the "activity id" argument. 0 means none was given (Bundle.getInt returns 0 for a
	 * missing key), and -1 is treated as not found.
	 */
	int activityIdFromTodo;

	/**
	 * True while an appended page is awaited, so createFeed refreshes the existing adapter instead
	 * of building a new one.
	 */
	boolean isAPageData = false;

	/**
	 * The arguments, kept for onBackPressed.
	 */
	Bundle bundle;

	/**
	 * Both listeners are only passed on to the detail fragments this screen opens.
	 */
	RGMeasuredProgressListener _MeasuredProgressListener;
	RGUploadQueueListener _UploadQueueListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		RGUtility.Log("ONCREATE");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		RGUtility.Log("ONDESTROY");
		super.onDestroy();

	}

	/**
	 * The no-argument constructor is the one the framework uses when it re-creates the fragment;
	 * the two listeners then stay null.
	 */
	public RGFeedFragment() {
	}

	public RGFeedFragment(RGMeasuredProgressListener measuredProgressListener,
			RGUploadQueueListener uploadQueueListener) {
		_MeasuredProgressListener = measuredProgressListener;
		_UploadQueueListener = uploadQueueListener;
	}

	@Override
	public void onPause() {
		// Saves the first visible row so showFeedList can scroll back to it when the screen
		// returns.
		listResumePosition = currentFirstItem;
		RGUtility.Log("Saving current position " + listResumePosition);
		RGUtility.Log("ONPAUSE");
		super.onPause();
	}

	@Override
	public void onResume() {
		RGUtility.Log("ONRESUME");
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RGUtility.Log("ONCREATEVIEW");
		View view = inflater.inflate(R.layout.feed_fragment, null);
		this.inflater = inflater;
		feedFilterYouButton = (ToggleButton) view
				.findViewById(R.id.youButton);
		feedFilterEveryoneButton = (ToggleButton) view
				.findViewById(R.id.everyoneButton);
		imageLoader = new ImageLoader(getActivity());

		// Arguments are present only when the screen is opened with them; the activity id then
		// preselects a spinner entry in recievedActivities.
		if ((getArguments() != null)) {

			bundle = getArguments();
			activityIdFromTodo = bundle.getInt("activity id");
		}

		return view;

	}

	/**
	 * Shows the feed help dialog once per user. A binary digit string stored under the user's id
	 * holds one flag per screen, and the lowest bit is this screen's. Example: "00100" parses to
	 * 4; 4 & 1 is 0, so the dialog shows and "101" is saved (toBinaryString drops leading zeros).
	 * Next time 5 & 1 is 1, so nothing shows.
	 */
	private void loadOnBoardingDilaog() {
		String userId = Long.toString(RGUtility.getSharedPreferences().getLong(
				"userId", 0));
		String onBoardingValue = RGUtility.getSharedPreferences().getString(
				userId, "");

		int onBoardnumber = Integer.parseInt(onBoardingValue, 2);
		int feedNumber = Integer.parseInt("00001", 2);
		int numberAllZero = Integer.parseInt("00000", 2);

		// The feed bit is clear, so the dialog has not been shown yet.
		if ((onBoardnumber & feedNumber) == numberAllZero) {
			int updatedOnBoardNumber = onBoardnumber | feedNumber;

			loadFeedDialog().show();

			SharedPreferences appPreferences = RGUtility
					.getSharedPreferences();
			Editor prefsEditor = appPreferences.edit();
			prefsEditor.putString(userId, Integer.toBinaryString(updatedOnBoardNumber));
			// commit writes synchronously, so the flag is stored before the next reply checks it
			// again.
			prefsEditor.commit();
		}

	}

	/**
	 * Builds a full-screen translucent, title-less dialog around the feed_dialog layout and
	 * returns it unshown. Both the close image and the back key dismiss it.
	 */
	private Dialog loadFeedDialog() {
		final Dialog feedDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent);
		// A window feature has to be requested before any content is added to the dialog, or
		// Android throws.
		feedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.feed_dialog, null, false);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		feedDialog.addContentView(view, params);

		feedDialog.setCancelable(true);

		// The close image can be found on the dialog only after addContentView has attached the
		// layout.
		ImageView closeButton = (ImageView) feedDialog
				.findViewById(R.id.closeImageView);

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				feedDialog.dismiss();
			}
		});

		return feedDialog;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		RGUtility.Log("ONSTART");
		// Listeners are attached before the toggles are set below, so setting Everyone here runs
		// onCheckedChanged. That can also flip You and, through You's branch, request page one.
		feedFilterYouButton.setOnCheckedChangeListener(this);
		feedFilterEveryoneButton
				.setOnCheckedChangeListener(this);
		// Resets the first page before any request this method may start.
		firstPageNumber = 1;
		feedList = (ListView) getView().findViewById(R.id.feedList);

		// Removes any header row so list positions match streamData indexes, which onItemClick and
		// clickedUserAvatar rely on.
		if (feedList.getHeaderViewsCount() != 0) {
			feedList.removeHeaderView(headerView);
		}

		feedList.setDivider(new ColorDrawable(getResources().getColor(
				android.R.color.black)));
		feedList.setDividerHeight(1);
		feedList.setOnItemClickListener(this);
		feedList.setOnScrollListener(this);
		activityListSpinner = (Spinner) getView().findViewById(
				R.id.assignmentListSpinner);
		pageHeader = (TextView) getView().findViewById(R.id.pageHeader);
		pageHeader.setText(getActivity().getResources().getString(
				R.string.feed));
		// Restores the filter pair from youOnly: the chosen button is disabled and the other
		// enabled.
		feedFilterEveryoneButton.setChecked(!youOnly);
		if (youOnly) {
			feedFilterYouButton.setEnabled(false);
			feedFilterEveryoneButton.setEnabled(true);
		} else {
			feedFilterYouButton.setEnabled(true);
			feedFilterEveryoneButton.setEnabled(false);
		}

		activityListSpinner.setOnItemSelectedListener(this);
		menuButton = (Button) getView().findViewById(R.id.menuButton);
		navigationBar = (LinearLayout) getView().findViewById(
				R.id.feedNavigationBar);
		menuButton.setOnClickListener(this);
		backTextView = (TextView) getView().findViewById(R.id.backTextView);
		backTextView.setOnClickListener(this);
		helpButton = (Button) getView().findViewById(R.id.helpButton);
		helpButton.setOnClickListener(this);
		// The selection events raised by setAdapter and setSelection below must not count as user
		// choices; onItemSelected only records the position while this is false.
		spinnerEnabled = false;

		// Show the menu button and navigation bar, hide the back text.
		menuButton.setVisibility(View.VISIBLE);
		backTextView.setVisibility(View.GONE);
		navigationBar.setVisibility(View.VISIBLE);

		// Titles kept from an earlier visit are reused without a new activities request; otherwise
		// the chain starts with getActivities.
		if (activityTitles != null && activityTitles.size() > 0) {
			activityListSpinner.setAdapter(new ArrayAdapter<String>(
					getActivity(), R.layout.custom_spinner, activityTitles));
			activityListSpinner.setEnabled(false);
			spinnerEnabled = false;
			activityListSpinner.setSelection(spinnerPosition);
			activityListSpinner.setEnabled(true);
			showFeedList();
		} else
			getActivities();

		super.onStart();
	}

	/** Creating the feed list */
	public void showFeedList() {

		// An empty list requests page one. Otherwise the held items are rebound, and the view
		// scrolls to the saved row when that row is off screen. Example: rows 0 to 5 visible and
		// row 12 saved; 5 <= 12, so it scrolls to 12.
		if (streamData != null && streamData.size() == 0) {
			getFeedData(0l, firstPageNumber, 0, false);
		} else {
			feedList.setAdapter(new FeedListAdapter(getActivity(), streamData,
					this, null));

			if ((feedList.getFirstVisiblePosition() > listResumePosition)
					|| (feedList.getLastVisiblePosition() <= listResumePosition)) {
				RGUtility.Log("Resuming list to position" + listResumePosition);
				feedList.setSelection(listResumePosition);
			}
		}
	}

	/* Get the activities */
	private void getActivities() {
		RGActivitiesApi activitiesApi = new RGActivitiesApi(this, this,
				getActivity());
		activitiesApi.getActivities(RGAppUtility.getSelectedProjectId());
	}

	/* Get the stream data */
	public void getFeedData(Long userId, int pageNumber, int activityId,
			boolean isAPage) {
		// A page request (isAPage true) appends to the list. Any other request resets
		// currentFeedpage to the first page, so its reply replaces the list.
		isAPageData = isAPage;
		if (!isAPage)
		// If its nota page..make a request to get the data from 1st page
		{
			currentFeedpage = firstPageNumber;
			RGUtility.Log("Not a page.Current page set to 1");
		}
		// The filter is read from the toggle at request time, not from the saved field.
		youOnly = feedFilterYouButton.isChecked();

		if (youOnly)
			RGUtility.Log("You only is checked");

		// With You checked and no user given, the signed-in user's stored id is used; with
		// Everyone, 0 is passed as it is.
		if (userId == 0 && youOnly)
			userId = RGUtility.getSharedPreferences().getLong("userId", 0);
		// No explicit activity: spinner position 0 ("all activities") gives 0, and position p
		// gives the id at cached list index p-1. Example: position 3 uses list index 2.
		if (activityId == 0) {
			if (activityListSpinner.getSelectedItemPosition() < 1)
				activityId = 0;
			else
				activityId = RGDataCache.getDataCache().getActivitiesList()
						.get(activityListSpinner.getSelectedItemPosition() - 1)
						.getId();
		}

		// This fragment gets the reply through recievedStream, errorInStream or
		// cancelButtonClickedInStream.
		RGStreamApi streamApi = new RGStreamApi(this, this,
				getActivity());
		RGUtility.Log("Getting data for page = " + pageNumber);
		streamApi.getStream(RGAppUtility.getSelectedProjectId(), userId,
				activityId, pageNumber, itemsPerPage);
	}

	/* Creating the UI content for the feed list. */
	public void createFeed(ArrayList<FeedItem> streamDataItems) {
		LinearLayout noFeedsMessageLayout = (LinearLayout) getView()
				.findViewById(R.id.noFeedsToDisplay);
		// An empty result hides the list and shows the no-feeds message instead.
		if (streamDataItems.size() != 0) {
			noFeedsMessageLayout.setVisibility(View.GONE);
			feedList.setVisibility(View.VISIBLE);
			// For an appended page, recievedStream has already added the items to the list the
			// adapter holds, so a change notice is enough; the flag is then cleared.
			if (isAPageData) {
				FeedListAdapter adapter = (FeedListAdapter) feedList
						.getAdapter();
				adapter.notifyDataSetChanged();
				RGUtility.Log("Updating List");
				isAPageData = false;
			} else {
				feedList.setAdapter(new FeedListAdapter(getActivity(),
						streamDataItems, this, null));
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
		// The back text has no action here; any other id only shows the id in a toast.
		if (v.getId() == R.id.menuButton)
			RGMenuFragmentActivity.getsSharedMenu().toggle();
		else if (v.getId() == R.id.helpButton) {
			loadFeedDialog().show();

		}
		else if (v.getId() == R.id.backTextView) {

		} else {
			RGUtility.showToast(getActivity(), ""
					+ v.getId());
		}
	}

	/** Callback function when the stream data is returned.. */
	@Override
	public void recievedStream(RGStreamResponseBean responseBean) {
		// A reply that comes after the view is gone (the screen left or recreated) has no list
		// to fill.
		if (getView() == null)
			return;
		// Recomputed for every reply, so a full page clears an earlier end mark.
		reachedEOS = false;

		// Example with 10 per page: a reply of 4 sets the end mark and stores 4. A reply of
		// exactly 10 leaves the mark clear, so one more request is made, and an empty reply then
		// ends the stream.
		if (responseBean.size() < itemsPerPage) {
			reachedEOS = true;
			lastPageItemsCount = responseBean.size();
		}
		RGUtility.Log("End of page = " + reachedEOS);
		// The response bean is itself the item list. On the first page it replaces the list; later
		// pages are appended.
		if (currentFeedpage == firstPageNumber) {
			streamData = responseBean;
			RGUtility.Log("Setting whole data to page");
		} else {
			streamData.addAll(responseBean);
			RGUtility.Log("Adding data to page");
		}
		// Moves on so the next feedEndReached asks for the following page.
		currentFeedpage++;
		createFeed(streamData);
		// Runs after every reply, but the stored flag lets the dialog appear only once per user.
		loadOnBoardingDilaog();
	}

	/** Returns error response in stream. */
	@Override
	public void errorInStream() {
		RGUtility.showToast(getActivity(),
				getResources().getString(R.string.generic_error_message));
	}

	/** Returns response from activities call */
	@Override
	public void recievedActivities(RGActivitiesResponseBean responseBean) {
		// The same holds for the activities: with the view gone there is no spinner to fill.
		if (getView() == null)
			return;
		RGDataCache dataCache = RGDataCache.getDataCache();
		// Cached so getFeedData and clickedUserAvatar can turn spinner positions into activity
		// ids.
		dataCache.setActivitiesList(responseBean);
		activityTitles = new ArrayList<String>();
		activityTitles
				.add(getResources().getString(R.string.all_activities));

		for (Activity activityItem : responseBean) {
			activityTitles.add(activityItem.getName());
		}
		ArrayAdapter<String> activityList = new ArrayAdapter<String>(
				getActivity(), R.layout.custom_spinner, activityTitles);
		activityListSpinner.setAdapter(activityList);
		// A preselected activity that is -1 or missing from the list shows a toast and pops this
		// screen; the early return skips loading the feed.
		if (activityIdFromTodo != 0) {
			if (activityIdFromTodo == -1) {
				RGUtility.showToast(getActivity(),
						getResources().getString(R.string.activity_not_found));
				RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
				return;
			}
			if (getActivityPositionInSpinner(responseBean, activityIdFromTodo) != -1)
				activityListSpinner.setSelection(getActivityPositionInSpinner(
						responseBean, activityIdFromTodo));
			else {
				RGUtility.showToast(getActivity(),
						getResources().getString(R.string.activity_not_found));
				RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
				return;

			}
		}
		showFeedList();
	}

	/* Calculate the positon of an activity id in the spinner */
	public int getActivityPositionInSpinner(ArrayList<Activity> activityList,
			int activityId) {

		// Returns the list index plus one to skip the leading "all activities" entry. Example: a
		// match at index 2 gives spinner position 3; no match gives -1.
		for (int position = 0; position < activityList.size(); position++) {
			if (activityList.get(position).getId() == activityId)
				return position + 1;
		}

		return -1;
	}

	/** Returns error response from activities call */
	@Override
	public void errorInActivities() {
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> parentView,
			View selectedItemView, int position, long id) {

		// After setup, choosing a different position requests page one; getFeedData reads the new
		// position from the spinner itself.
		if (spinnerEnabled) {
			if (spinnerPosition != position)
				getFeedData(0l, firstPageNumber, 0, false);
		}
		if (activityListSpinner.getSelectedItemPosition() != -1)
			spinnerPosition = activityListSpinner.getSelectedItemPosition();
		spinnerEnabled = true;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parentView) {

	}

	/* (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any filter change restarts paging at the first page.
		currentFeedpage = firstPageNumber;
		// Each press sets the other toggle to the opposite state, disables the button now chosen
		// and enables the other. Setting the other toggle fires this method again for it, so
		// pressing Everyone reaches the You branch whenever You changes. That branch is the only
		// one that requests data.
		if (buttonView.getId() == R.id.youButton) {
			feedFilterEveryoneButton.setEnabled(false);
			feedFilterEveryoneButton.setChecked(!isChecked);
			feedFilterYouButton.setEnabled(false);
			feedFilterEveryoneButton.setEnabled(true);
			RGUtility.Log("One");
			getFeedData(0l, firstPageNumber, 0, false);
		} else if (buttonView.getId() == R.id.everyoneButton) {
			feedFilterYouButton.setEnabled(false);
			feedFilterYouButton.setChecked(!isChecked);
			feedFilterEveryoneButton.setEnabled(false);
			feedFilterYouButton.setEnabled(true);
			RGUtility.Log("Two");
		}
	}

	/* For the click event of each item in the list */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Saves the filter so onStart restores it when this screen comes back.
		youOnly = feedFilterYouButton.isChecked();
		Bundle bundle = new Bundle();
		// The list position is used directly as a streamData index, which holds because onStart
		// removes any header row.
		RGTodoCompletedDetailsFragment responseDetailFragment = new RGTodoCompletedDetailsFragment(
				true, streamData.get(position).getUser_avatar(), streamData
						.get(position).getUser_name(),
				_MeasuredProgressListener, _UploadQueueListener);
		RGUtility.Log(id);
		// The response id comes from the row view's id and the assignment name from its tag, so
		// the adapter has to set both on each row.
		bundle.putLong(getResources().getString(R.string.response_id),
				view.getId());
		bundle.putString(getResources().getString(R.string.assignment_name),
				view.getTag().toString());
		responseDetailFragment.setArguments(bundle);

		RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(
				responseDetailFragment, false);
	}

	/* (non-Javadoc)
	 * @see com.garbetra.revenext.interfaces.FeedUserAvatarClickListener#clickedUserAvatar(long, java.lang.String, java.lang.String, int)
	 */
	@Override
	public void clickedUserAvatar(long userId, String userName,
			String avatarUrl, int activityId) {
		// Acts only without a header row and only for users other than the signed-in one; the ids
		// are compared as strings. The activity id passed in is replaced by the spinner's current
		// choice, and the title is taken at the same spinner position.
		if ((feedList.getHeaderViewsCount() == 0)
				&& (!Long.toString(userId).equalsIgnoreCase(
						RGAppUtility.getUserId()))) {
			activityId = 0;
			String tempActName = "";
			if (activityListSpinner.getSelectedItemPosition() < 1) {
				activityId = 0;
			} else {
				activityId = RGDataCache.getDataCache().getActivitiesList()
						.get(activityListSpinner.getSelectedItemPosition() - 1)
						.getId();
				tempActName = activityTitles.get(activityListSpinner
						.getSelectedItemPosition());
			}
			RGFeedUserFilteredFragment contentFragment = new RGFeedUserFilteredFragment(
					userId, activityId, userName, avatarUrl, tempActName,
					_MeasuredProgressListener, _UploadQueueListener);
			RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(
					contentFragment, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Tracks the first visible row for onPause and feedEndReached.
		currentFirstItem = firstVisibleItem;
		currentVisibleItemCount = visibleItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public boolean onBackPressed() {

		// Opened with arguments and not marked "uninfluenced": this screen is swapped for a to-do
		// details screen with the same arguments, and true reports the back press as handled.
		// Without arguments it falls through to the base result.
		if (bundle != null) {

			String visibilityType = bundle.getString("visibility type");
			if (visibilityType != null && visibilityType.equals("uninfluenced")) {
				return super.onBackPressed();

			} else {
				RGToDoDetails toDoDetailsFragment = new RGToDoDetails();
				toDoDetailsFragment.setArguments(bundle);
				// Drops the last entry of the menu's content fragment list before pushing, so the
				// to-do screen takes that place instead of stacking on top.
				int size = RGMenuFragmentActivity.getsSharedMenu()._contentFragments
						.size();
				RGMenuFragmentActivity.getsSharedMenu()._contentFragments
						.remove(size - 1);
				RGMenuFragmentActivity
						.getsSharedMenu()
						.pushContentFragment(toDoDetailsFragment,
								false);

				return true;
			}

		}

		else
			return super.onBackPressed();
	}

	@Override
	public void feedEndReached(int position) {
		// While the stream has more pages, the next one is requested as an appended page. At the
		// end, the toast is skipped when the first row is still at the top, as with a short list
		// that fits on one screen.
		if (!reachedEOS)
			getFeedData(selectedUserId, currentFeedpage, 0, true);
		else if (currentFirstItem != 0) {
			RGUtility.showCenteredToast(getActivity(),
					getActivity().getResources().getString(
							R.string.feed_no_more_items));
		}

	}

	@Override
	public void cancelButtonClickedInActivities() {
		// With no activity list loaded, the spinner and both filters are disabled; the onboarding
		// check still runs.
		activityListSpinner.setEnabled(false);
		feedFilterEveryoneButton.setEnabled(false);
		feedFilterYouButton.setEnabled(false);
		loadOnBoardingDilaog();
	}

	@Override
	public void cancelButtonClickedInStream() {
		// A cancelled stream request clears the list rather than keeping stale rows.
		feedList.setAdapter(null);
		loadOnBoardingDilaog();

	}

}
