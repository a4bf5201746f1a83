/*
 * Drives the slide-out navigation menu: it shows the user's name, profile picture and to-do, feed
 * and message counts, opens content screens through the shared menu activity, and lets the user
 * switch between cached projects with a spinner. A project switch made by touch runs as a chain:
 * an optional unsaved-edits alert, an optional pending-upload alert, clearing of cached project
 * data and the upload queue, then a single-project request. That request's callback either stores
 * the new selection or sends the user to registration when terms are not accepted. The shared
 * DONT_SET_ID flag, set to 1 by a touch on the spinner and reset to 0 when a switch ends, is
 * cancelled or the fragment pauses, lets selection callbacks tell user choices from selections
 * made by code. The preference keys selectedProjectId and SelectedProjectName record the active
 * project; they are rewritten on success and restored from previousProjectId when a switch is
 * refused offline or the terms are declined.
 */
package com.garbetra.revenext.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.activities.RGRegistrationActivity;
import com.garbetra.revenext.adapters.RGProjectSpinnerAdapter;
import com.garbetra.revenext.api.RGSingleProjectApi;
import com.garbetra.revenext.api.beans.response.RGAllProjectsResponseBean;
import com.garbetra.revenext.api.beans.response.RGSessionResponseBean;
import com.garbetra.revenext.api.beans.response.RGSingleProjectResponseBean;
import com.garbetra.revenext.api.beans.response.RGStatsResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.app.GarbeTraApp;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.framents.RGMessageListFragment;
import com.garbetra.revenext.framents.RGSettingsFragment;
import com.garbetra.revenext.framents.RGSupportFragment;
import com.garbetra.revenext.framents.RGToDoDetails;
import com.garbetra.revenext.framents.RGToDoListFragment;
import com.garbetra.revenext.interfaces.RGAllProjectsApiListener;
import com.garbetra.revenext.interfaces.RGAutoSaveListener;
import com.garbetra.revenext.interfaces.RGMeasuredProgressListener;
import com.garbetra.revenext.interfaces.RGSessionApiListener;
import com.garbetra.revenext.interfaces.RGSingleProjectApiListener;
import com.garbetra.revenext.interfaces.RGUploadQueueListener;
import com.garbetra.revenext.models.Assignment;
import com.garbetra.revenext.models.OnBoarding;
import com.garbetra.revenext.models.OnBoardingArray;
import com.garbetra.revenext.models.ProjectDetails;
import com.garbetra.revenext.utilities.LazyLoading.ImageLoader;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGImageHelper;
import com.garbetra.revenext.utilities.RGUtility;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Passes itself as both the request and result listener to RGSingleProjectApi, so that API's
 * callbacks land in the methods below.
 */
public class RGMenuFragment extends RGBaseFragment implements View.OnClickListener,
		RGSessionApiListener, RGSingleProjectApiListener,
		RGAllProjectsApiListener 
{
	TextView logoutTextView, feedTextView, supportTextView, settingsTextView;
	TextView usernameTextView;
	
	ImageView helpImageView;
	
	TextView todoTextView, messageTextView, feedCountTextView, todoCountTextView,messageCountTextView;

	/**
	 * Project list read from RGDataCache, shared by the spinner adapter, the selection callbacks,
	 * the alert buttons and onActivityResult; it is reloaded from the cache in onActivityResult.
	 */
	RGAllProjectsResponseBean responseBean;
	private ImageView profileImageView;

	RGStatsResponseBean response;
	/**
	 * Project that was active before the user's latest spinner choice, used to roll the selection
	 * back when offline or when terms are declined.
	 */
	private Long previousProjectId;

	Spinner projectListSpinner;
	RGProjectSpinnerAdapter dataAdapter;

	/**
	 * Target of the switch in progress; it is set before any alert is shown, so the OK buttons and
	 * clearDataAndSwitchProject fetch this id.
	 */
	private int currentProjectId;
	RGAutoSaveListener autoSaveListener;
	
	/**
	 * Only written to SelectedProjectName once the single-project response confirms the switch.
	 */
	private String currentProjectName;
	/**
	 * isPushNotificationFlow stops gotoToDoList from pushing the list; isUnsavedEditsFlow makes
	 * the next selection made by code skip its project fetch once, then it is cleared.
	 */
	private boolean isPushNotificationFlow = false,isUnsavedEditsFlow = false;

	/**
	 * Passed to the feed, to-do list and to-do detail fragments; both listeners stay null when the
	 * no-argument constructor is used.
	 */
	RGMeasuredProgressListener _uploadProgressListener;
	RGUploadQueueListener _uploadQueueListener;

	/**
	 * Leaves the upload listeners null, so fragments opened from this menu receive null listeners.
	 */
	public RGMenuFragment() 
	{

	}

	public RGMenuFragment(RGMeasuredProgressListener fileProgressListener,
			RGUploadQueueListener queueListener) {
		_uploadProgressListener = fileProgressListener;
		_uploadQueueListener = queueListener;
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("TRACK", "RGMenuFragment onCreateView");
		View view = inflater.inflate(R.layout.menu_fragment, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		Log.d("TRACK", "RGMenuFragment onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// initViews must run before populateMenuData, which writes to usernameTextView, and before
		// populateSpinner, which needs projectListSpinner.
		initVariables();
		initViews();		
		responseBean = new RGAllProjectsResponseBean();
		responseBean = (RGAllProjectsResponseBean) RGDataCache.getDataCache().getProjectDetailsList();
		populateMenuData();
		
		// With no cached project list the spinner gets no adapter and no selection listener, so no
		// project switching is possible until the fragment is created again.
		if (responseBean != null) {
			Log.i("KRACK", "RGMenuFragment > onActivityCreated > response bean null");
			populateSpinner();
		}
	
		
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		Log.d("TRACK", "RGMenuFragment onAttach");
		super.onAttach(activity);
		// The host activity must implement RGAutoSaveListener; any other activity makes attachment
		// fail with a ClassCastException naming the activity.
		try 
		{
			autoSaveListener = (RGAutoSaveListener) activity;
		} 
		catch (ClassCastException e) 
		{
			throw new ClassCastException(activity.toString()
					+ " must implement RGAutoSaveListener");
		}
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		Log.d("TRACK", "onStart");
		// Stats are requested again on every start, so the counts can change while the menu is
		// hidden.
		RGMenuFragmentActivity.getsSharedMenu().callStatApi();
	}


	@Override
	public void onPause() {

		// Clears the touch flag so a touch that led to no selection before pausing does not make a
		// later selection by code count as the user's.
		RGMenuFragmentActivity.getsSharedMenu().DONT_SET_ID = 0;

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	private void initVariables() 
	{
		response = new RGStatsResponseBean();
	}

	private void populateMenuData() 
	{
		SharedPreferences appPreferences = RGUtility.getSharedPreferences();
		usernameTextView.setText(appPreferences.getString("username",
				"No Name"));
		DownloadImage downloadImage = new DownloadImage();
		// Runs in the background; if the URL cannot be opened or the image cannot be decoded, the
		// result is null and the profile image is left unchanged.
		downloadImage.execute(appPreferences.getString("profilePicture", ""));
	}

	private void initViews() 
	{

		// The profile picture is looked up in the activity's layout, not in this fragment's view,
		// unlike every other view here.
		profileImageView = (ImageView) getActivity().findViewById(R.id.profilePicture);
		usernameTextView = (TextView) getView().findViewById(R.id.userNameTextView);
		helpImageView = (ImageView) getView().findViewById(R.id.helpImageView);
		helpImageView.setOnClickListener(this);
		todoTextView = (TextView) getView().findViewById(R.id.toDoTextView);
		todoTextView.setOnClickListener(this);
		todoCountTextView = (TextView) getView().findViewById(R.id.todoCountTV);

		feedTextView = (TextView) getView().findViewById(R.id.feedView);
		feedTextView.setOnClickListener(this);
		feedCountTextView = (TextView) getView().findViewById(R.id.feedCountTV);
		messageTextView = (TextView) getView().findViewById(R.id.messageView);
		messageTextView.setOnClickListener(this);
		messageCountTextView = (TextView) getView().findViewById(R.id.messageCountTV);
		
		settingsTextView = (TextView) getView().findViewById(R.id.settingView);
		settingsTextView.setOnClickListener(this);
		
		supportTextView = (TextView) getView().findViewById(R.id.supportView);
		supportTextView.setOnClickListener(this);
		logoutTextView = (TextView) getView().findViewById(R.id.logout);
		logoutTextView.setOnClickListener(this);

		projectListSpinner = (Spinner) getView().findViewById(R.id.projectListSpinner);

	}

	private void populateSpinner() 
	{
		
		dataAdapter = new RGProjectSpinnerAdapter(responseBean,getActivity());
		projectListSpinner.setAdapter(dataAdapter);
		
		
		// Selects the entry whose id matches the stored selectedProjectId; if none matches the
		// spinner stays on its first item. The resulting selection callback runs with DONT_SET_ID
		// at 0.
		for (int i = 0; i < responseBean.size(); i++)
			{
				if(responseBean.get(i).getId() == RGUtility.getSharedPreferences().getLong("selectedProjectId",0))
				{
					projectListSpinner.setSelection(i);
					
				}
			}
		
		// A touch is the only marker of a user choice: it sets DONT_SET_ID to 1 and leaves the
		// push-notification flow, so the selection callback that follows runs the full switch
		// chain.
		projectListSpinner.setOnTouchListener(new View.OnTouchListener() 
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		    	RGMenuFragmentActivity.getsSharedMenu().DONT_SET_ID = 1;
				Log.i("KRACK", "DONT_SET_ID =1");
		    	setPushNotificationFlow(false);
		        // Returning false leaves the event to the spinner, so the dropdown still opens.
		        return false;
		    }
		});
		
        // Runs both for user choices and for selections made by code; DONT_SET_ID tells them
        // apart.
        projectListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
    		public void onItemSelected(AdapterView<?> parent, View view,
    				int position, long id) 
    		{
            	Log.d("KRACK", "projectListSpinner onItemSelected");
            	// Captured from getSelectedProjectId before any of this class's preference writes
            	// for the new project, so it names the project being left.
            	RGMenuFragment.this.setPreviousProjectId(Long
						.parseLong(RGAppUtility.getSelectedProjectId()));
            	Log.i("KRACK", " pref not set DONT_SET_ID = "
						+ RGMenuFragmentActivity.getsSharedMenu().DONT_SET_ID);
            	Log.i("KRACK","Selected project " + RGUtility.getSharedPreferences().getLong("selectedProjectId", 0));
            	
            	// Example: offline, the user picks project 9 while 5 is active; the else branch
            	// below clears the flag, stores 5 and its name again and moves the spinner back to
            	// 5.
            	if(RGUtility.isNetworkAvailable(getActivity()))
            	{
                	RGMenuFragment.this.setCurrentProjectName(responseBean.get(position)
        					.getName());

            		RGMenuFragment.this.setCurrentProjectId(responseBean.get(position)
        					.getId());
            		            		    
            		// User choice: unsaved edits are asked about first, then pending uploads, and
            		// only then is data cleared and the project fetched.
            		if (RGMenuFragmentActivity.getsSharedMenu().DONT_SET_ID == 1) 
					{
						// isUnsavedEditsFlow is set so that when Cancel moves the spinner back,
						// the resulting selection callback with the flag at 0 does not fetch the
						// restored project.
						if (checkForUnsavedEdits())
						{
							isUnsavedEditsFlow = true;
							showAlertForUnsavedChangesSwitch(getResources()
									.getString(R.string.warning), getResources()
									.getString(R.string.pending_save_switch),
									getActivity(), true);

						}
						else
						{
							checkForPendingUploadsAndSwitch();
						}
					} 
    				else 
    				{
					// Selection made by code: the project is fetched without clearing data, unless
					// one fetch is being skipped after an unsaved-edits alert; the skip flag is
					// always cleared afterwards.
					if(!isUnsavedEditsFlow)
					switchProject(getCurrentProjectId());
					isUnsavedEditsFlow = false;
					Log.i("KRACK", "current project id "+getCurrentProjectId());
					}
    			} 
            	else 
    			{
					// Offline, a user-initiated change is rolled back to the previous project.
					// Both the stored id and name are rewritten, and the spinner is reset; the
					// flag is cleared first, so the rollback's own selection is no user change.
					if (RGMenuFragmentActivity.getsSharedMenu().DONT_SET_ID == 1) 
					{
						RGMenuFragmentActivity.getsSharedMenu().DONT_SET_ID = 0;
						Toast.makeText(
								getActivity(),
								R.string.project_cannot_change, Toast.LENGTH_SHORT)
								.show();
						for (int i = 0; i < responseBean.size(); i++) 
						{
							if (responseBean.get(i).getId() == RGMenuFragment.this.previousProjectId) 
							{

								SharedPreferences.Editor editor = RGUtility
										.getSharedPreferences().edit();
								editor.putLong("selectedProjectId",
										(responseBean.get(i).getId()));
								editor.putString("SelectedProjectName",
										(responseBean.get(i).getName()));

								editor.commit();
								projectListSpinner.setSelection(i);

							}

						}

					}

				}
    			Log.i("Spinner", "onItemSelected");

    		}

            @Override
            public void onNothingSelected(AdapterView<?> adapter) 
    		{
            	Log.i("KRACK", "onNothingSelected");

            }
        });        
        Log.i("KRACK","Selected project out of loop" + RGUtility.getSharedPreferences().getLong("selectedProjectId", 0));        
        for (int i = 0; i < responseBean.size(); i++) 
		{
			if (responseBean.get(i).getId() == RGUtility.getSharedPreferences().getLong("selectedProjectId", 0) )
			{				
			}
		}		
	}
    
    /**
     * Only starts the request; the project becomes active in recievedSingleProject.
     */
    public void switchProject(int projectId)
    {
    		callSingleProjectApi(projectId);    		
    }
    
	protected void callSingleProjectApi(int id) 
	{
		// This fragment is both the progress and the result listener, so requestDidStart,
		// requestDidFinish and the project callbacks below receive the outcome.
		RGSingleProjectApi api = new RGSingleProjectApi(this,
				this, getActivity());
		// The int id is sent as its decimal string, for example 9 becomes "9".
		api.getSingleProject(id+"");		
	}
	
	public ImageView get_profileImageView() 
	{
		return profileImageView;
		
	}
	
	public void set_profileImageView(ImageView mProfileImageView) 
	{
		this.profileImageView = mProfileImageView;
		
	}


	/**
	 * Each menu entry first asks the host to save drafts, then pushes its screen through the
	 * shared menu activity and toggles the menu closed; logout and the help overlay do not close
	 * the menu.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) 
		{
		
		case R.id.helpImageView:
			loadSettingDialog().show();

			break;
			
		// Clearing the push-notification flow before gotoToDoList makes sure the list is pushed.
		case R.id.toDoTextView:
			autoSaveDraft();
			setPushNotificationFlow(false);
			RGMenuFragmentActivity.getsSharedMenu().callStatApi();
			Log.i("Flowing","calling goto TODO >> RGMenuFragment");
			gotoToDoList();
			RGMenuFragmentActivity.getsSharedMenu().toggle();

			break;

		case R.id.feedView:
			autoSaveDraft();
			RGMenuFragmentActivity.getsSharedMenu().callStatApi();
			RGFeedFragment contentFragment = new RGFeedFragment(_uploadProgressListener, _uploadQueueListener);
			RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(
					contentFragment, true);
			RGMenuFragmentActivity.getsSharedMenu().toggle();
			break;
			
		case R.id.messageView:
			autoSaveDraft();
			RGMenuFragmentActivity.getsSharedMenu().callStatApi();			
			RGMessageListFragment messageContentFragment = new RGMessageListFragment();
			RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(messageContentFragment, true);									
			RGMenuFragmentActivity.getsSharedMenu().toggle();
			
			break;
		
		case R.id.settingView:		
			autoSaveDraft();
			RGSettingsFragment settingContentFragment = new RGSettingsFragment();
			RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(settingContentFragment, true);
			RGMenuFragmentActivity.getsSharedMenu().toggle();
			
			break;
			
		case R.id.supportView:		
			autoSaveDraft();
			RGSupportFragment supportContentFragment = new RGSupportFragment();
			RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(supportContentFragment, true);
			RGMenuFragmentActivity.getsSharedMenu().toggle();
			
			break;	
	
		// Logout may first ask for confirmation when unsaved edits exist.
		case R.id.logout:
			
			callLogoutApi();
			break;	
			
		// Any other view routed to this listener opens a new to-do detail screen.
		default:
			RGToDoDetails toDoDetailsFragment = new RGToDoDetails(
					_uploadProgressListener, _uploadQueueListener, false);
			RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(
					toDoDetailsFragment, true);

			RGMenuFragmentActivity.getsSharedMenu().toggle();
			break;
		}

	}
	
	/**
	 * Passing false asks the host to act on pending edits; the return value is ignored here.
	 */
	private void autoSaveDraft()
	{
		if(autoSaveListener!=null)
		{
			autoSaveListener.menuItemSelected(false);
		}
		
	}
	
	/**
	 * Passing true asks the host whether unsaved edits exist; without a listener the answer is
	 * false.
	 */
	private boolean checkForUnsavedEdits()
	{
		boolean unsavedEditsPresent = false;
		if(autoSaveListener!=null)
		{
			unsavedEditsPresent = autoSaveListener.menuItemSelected(true);
			
		}
		return unsavedEditsPresent;
	}
	
	/**
	 * Rewrites onboarding.txt with the current user's entry updated from the onboarding preference
	 * flags; entries of other users are copied unchanged. If the file cannot be read as an
	 * OnBoardingArray, nothing is written.
	 */
	private void onBoardingStatusUpdate()
	{
		OnBoardingArray onBoardingArray = (OnBoardingArray) RGAppUtility
				.readFromFile(getActivity(), "onboarding.txt");
		
		OnBoardingArray modifiedBoardingArray = new OnBoardingArray();
		if(onBoardingArray!=null)
		{
		for(OnBoarding onBoarding : onBoardingArray)
		{
			if(onBoarding.getUserId().equals(RGUtility.getSharedPreferences().getLong("userId", 0)))
			{			
				onBoarding.setActivities(RGUtility.getSharedPreferences().getBoolean("onBoardingActivity", false));
				onBoarding.setFeed(RGUtility.getSharedPreferences().getBoolean("onBoardingFeed", false));
				onBoarding.setMenu(RGUtility.getSharedPreferences().getBoolean("onBoardingMenu", false));
				onBoarding.setSettings(RGUtility.getSharedPreferences().getBoolean("onBoardingSetting", false));
				onBoarding.setToDo(RGUtility.getSharedPreferences().getBoolean("onBoardingtoDo", false));
				modifiedBoardingArray.add(onBoarding);		
			}
			else
			{
				modifiedBoardingArray.add(onBoarding);
			}
		}
		RGAppUtility.writeToFile(getActivity(), "onboarding.txt",
				modifiedBoardingArray);

		}
	}

	/**
	 * Builds the help overlay: a translucent, untitled dialog that lists each menu entry with its
	 * description and closes from its close image or from back.
	 */
	private Dialog loadSettingDialog() 
	{
		
		final Dialog settingDialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent);
		settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.menu_dialog, null, false); 
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		settingDialog.addContentView(view, params);
		settingDialog.setCancelable(true);
		
		TextView textView3 = (TextView) settingDialog
				.findViewById(R.id.textView3);
		TextView textView4 = (TextView) settingDialog
				.findViewById(R.id.textView4);
		TextView textView5 = (TextView) settingDialog
				.findViewById(R.id.textView5);
		TextView textView6 = (TextView) settingDialog
				.findViewById(R.id.textView6);
		TextView textView7 = (TextView) settingDialog
				.findViewById(R.id.textView7);
		TextView textView8 = (TextView) settingDialog
				.findViewById(R.id.textView8);
		ImageView closeButton = (ImageView) settingDialog
				.findViewById(R.id.closeImageView);
		
		// Each line puts the entry's title in black and its description in white; Html.fromHtml
		// turns the font tags into styled text.
		String text1 = "<font color='#000000'>"
				+ getResources().getString(R.string.menu_text2) + " </font><font color='#FFFFFF'>"
				+ getResources().getString(R.string.menu_text3) + "</font>";

		String text2 = "<font color='#000000'>"
				+ getResources().getString(R.string.to_do1)
				+ " </font><font color='#FFFFFF'>"
				+ getResources().getString(R.string.menu_text4) + "</font>";
		
		String text3 = "<font color='#000000'>"
				+ getResources().getString(R.string.feed) + " </font><font color='#FFFFFF'>"
				+ getResources().getString(R.string.menu_text5) + "</font>";

		String text4 = "<font color='#000000'>"
				+ getResources().getString(R.string.messages) + " </font><font color='#FFFFFF'>"
				+ getResources().getString(R.string.menu_text6) + "</font>";

		String text5 = "<font color='#000000'>"
				+ getResources().getString(R.string.settings) + " </font><font color='#FFFFFF'>"
				+ getResources().getString(R.string.menu_text7)
				+ "</font>";
		
		String text6 = "<font color='#000000'>"
				+ getResources().getString(R.string.support) + " </font><font color='#FFFFFF'> </font><font color='#FFFFFF'>"
				+ getResources().getString(R.string.menu_text9)
				+ "</font>";


		textView3.setText(Html.fromHtml(text1));
		textView4.setText(Html.fromHtml(text2));
		textView5.setText(Html.fromHtml(text3));
		textView6.setText(Html.fromHtml(text4));
		textView7.setText(Html.fromHtml(text5));
		textView8.setText(Html.fromHtml(text6));
		
		
		closeButton.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View view) {
				settingDialog.dismiss();

			}

		});
		return settingDialog;
	}

	/**
	 * Setting up logout API call
	 */ 
	private void callLogoutApi() 
	{		
		// With unsaved edits the user must confirm in an alert before logout is called; otherwise
		// logout runs at once.
		if(checkForUnsavedEdits())
		{
			showAlertForUnsavedChangesLogout(getResources()
					.getString(R.string.warning), getString(R.string.pending_save_logout),
					getActivity());
		}
		else
		{
			RGMenuFragmentActivity.getsSharedMenu().callLogout();
		}
	}

	
	/**
	 * Pushes a new to-do list only outside the push-notification flow; in that flow the call does
	 * nothing.
	 */
	private void gotoToDoList() 
	{
		
		if(isPushNotificationFlow())
		{
			Log.i("PUSH","MenuFragment pushNotification flow. So no todo ");
		}
		else
		{			
			Log.i("Flowing","calling todolist > RGMenuFragmnet");
			RGToDoListFragment toDoContentFragment = new RGToDoListFragment(
			_uploadProgressListener);
			RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(
					toDoContentFragment, true);
		}
	}
	
	/**
	 * Copies the cached stats into the three counters; when no stats are cached, the counts keep
	 * their previous text.
	 */
	public void updateStatValues() 
	{
		if (RGDataCache.getDataCache().getStatsResponse()!= null)
			{
				setResponse(RGDataCache.getDataCache().getStatsResponse());
				todoCountTextView.setText(getResponse().getTodo_count().toString());
				feedCountTextView.setText(getResponse().getStream_count().toString());
				messageCountTextView.setText(getResponse().getMessage_count().toString());
				
			}
		
		
		
	}



	public RGStatsResponseBean getResponse() {
		return response;
	}

	public void setResponse(RGStatsResponseBean response) {
		this.response = response;
	}

	@Override
	public void requestDidStart() {
		super.requestDidStart();
	}
	
	@Override
	public void requestDidFinish() {
		super.requestDidFinish();
	}
	
	@Override
	public void createdSession(RGSessionResponseBean respBean) 
	{	
		
	}
	
	@Override
	public void errorInCreateSession(ArrayList<String> errors) 
	{	
		
	}
	
	/**
	 * Completes a switch: the matching cached project takes the server's terms, active, registered
	 * and name values, then the terms decide between registration and the to-do list.
	 */
	@Override
	public void recievedSingleProject(RGSingleProjectResponseBean responseBean) 
	{
		// A missing project list sends the user to login instead of completing the switch.
		ArrayList<ProjectDetails> projectList = RGDataCache.getDataCache().getProjectDetailsList();
		if(projectList!=null)
		{
			for (ProjectDetails project : projectList) 
			{
				if (project.getId() == responseBean.getId()) 					
				{			
					project.setAccepts_terms(responseBean.getAccepts_terms());
					project.setActive(responseBean.getActive());
					project.setRegistered(responseBean.getRegistered());
					project.setName(responseBean.getName());
					break;					
				}		
			}	
						
			// Terms not accepted: registration runs with request code 1 and the result comes back
			// to onActivityResult, which stores or rolls back the selection.
			if(!responseBean.getAccepts_terms())
			{
				Intent registerIntent = new Intent (getActivity(), RGRegistrationActivity.class);
				registerIntent.putExtra(RGConstants.PAGE_IDENTIFIER, RGConstants.SWITCH_PROJECT);
				registerIntent.putExtra(RGConstants.CURRENT_PROJECT_ID, Integer.toString(responseBean.getId()));
				startActivityForResult(registerIntent,1);
			
			}
						
			else
			{
				// Only a user-initiated switch stores the new id and name and reloads stats; a
				// switch caused by code leaves the stored selection as it is. The flag is reset so
				// the next selection is not treated as the user's.
				if (RGMenuFragmentActivity.getsSharedMenu().DONT_SET_ID == 1) 
				{
					Log.i("KRACK", "set pref DONT_SET_ID =1");
					SharedPreferences.Editor editor = RGUtility
							.getSharedPreferences().edit();
					editor.putLong("selectedProjectId", responseBean.getId());
					editor.commit();
					RGMenuFragmentActivity.getsSharedMenu().callStatApi();
					SharedPreferences.Editor editor1 = RGUtility
							.getSharedPreferences().edit();
					editor1.putString("SelectedProjectName",getCurrentProjectName());

					editor1.commit();
					RGMenuFragmentActivity.getsSharedMenu().DONT_SET_ID = 0;
					
				}
				
				Log.i("Flowing","calling goto TODO > RgMenufragment");
				gotoToDoList();
				Log.i("KRACK","Selected project out of loop" + RGUtility.getSharedPreferences().getLong("selectedProjectId", 0));				

			}
						
		}
		
	
		else
		{
			RGAppUtility.redirectToLogin(getActivity());
		}
								
	}
	
	@Override
	public void errorInSingleProject() {
		
	}
	
	

	/**
	 * Handles the registration result; the project list is reloaded from the cache first, since
	 * the switch may have replaced it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.i("TRACK", "RGMenuFragment onActivityResult");

		responseBean = (RGAllProjectsResponseBean) RGDataCache.getDataCache().getProjectDetailsList();
		// Accepted: the project id comes from the result extra, or 0 when there is no data or no
		// extra, and is stored before the spinner is reselected.
		if (resultCode == RGConstants.RESULT_CODE) 
		{
			int projectId = 0;
			if(data !=null)
			{
				projectId = data.getIntExtra(RGConstants.CURRENT_PROJECT_ID_TERMS_ACEPTED,0);								
			}
			
			Log.i("KRACK", "set pref DONT_SET_ID =1");
			SharedPreferences.Editor editor = RGUtility
					.getSharedPreferences().edit();
			editor.putLong("selectedProjectId", projectId);
			editor.commit();
			// With the flag at 0, the selection callback caused by setSelection below takes the
			// branch for selections made by code.
			RGMenuFragmentActivity.getsSharedMenu().DONT_SET_ID = 0;
			
			// Setting the adapter again resets the spinner before the loop selects the stored
			// project.
			projectListSpinner.setAdapter(dataAdapter);

			for (int i = 0; i < responseBean.size(); i++)
			{
				if(responseBean.get(i).getId() == RGUtility.getSharedPreferences().getLong("selectedProjectId",0))
				{
					projectListSpinner.setSelection(i);
					
				}
			}
			Log.i("KRACK","Selected project " + RGUtility.getSharedPreferences().getLong("selectedProjectId", 0));
		} 
		
		else 
		{
			Log.e("TRACK", "T&C not accepted");
			
			// Declined: the project that was active before the switch is stored again with its
			// name, and the spinner returns to it.
			if(responseBean!=null)
			{
			for (int i = 0; i < responseBean.size(); i++) 
			{
				if (responseBean.get(i).getId() == previousProjectId) 
				{
					SharedPreferences.Editor editor = RGUtility.getSharedPreferences().edit();
					editor.putLong("selectedProjectId",(responseBean.get(i).getId()));
					editor.putString("SelectedProjectName",(responseBean.get(i).getName()));

					editor.commit();
					projectListSpinner.setSelection(i);
				}
			}
		}
		}
		
	}

	public Long getPreviousProjectId() 
	{
		return this.previousProjectId;
	}

	public void setPreviousProjectId(Long previousProjectId) 
	{
		this.previousProjectId = previousProjectId;
	}
	
	/**
	 * Caches the project list in memory and writes the whole data cache to the cache file, so the
	 * list survives a restart.
	 */
	@Override
	public void recievedAllProjects(RGAllProjectsResponseBean responseBean) 
	{			

		
		RGDataCache.getDataCache().setProjectDetailsList(responseBean);
		RGAppUtility.writeToFile(GarbeTraApp.getSharedApplication().getApplicationContext(),
				RGConstants.CACHE_FILENAME, RGDataCache.getDataCache());
		
		
	}
	
	@Override
	public void errorInAllProjects() 
	{
	}
	
	/**
	 * Null or empty URLs are ignored; otherwise ImageLoader shows the photo in the profile image.
	 */
	public void loadPhoto(String photoURL) 
	{			
	
		if (photoURL != null && photoURL.length() > 0) 
		{
			ImageLoader imageLoader = new ImageLoader(getActivity());
			imageLoader.DisplayImage(photoURL, profileImageView, false, true);
		}		
	}
	

	/**
	 * Loads the profile picture off the main thread; onPostExecute then sets it on the main
	 * thread.
	 */
	private class DownloadImage extends AsyncTask<String, Void, Object> 
	{

		@Override
		protected Object doInBackground(String... url)
				{
			Bitmap bitmap = null;
			HttpURLConnection conn = null;
			try {
				URL imageUrl = new URL(url[0]);
				conn = (HttpURLConnection) imageUrl
						.openConnection();
				// Connect and read timeouts are 30000 ms each, so a stalled server ends the load
				// after at most 30 seconds per phase.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				// Any failure from URL parsing through decoding is caught and leaves the bitmap
				// null.
				bitmap = BitmapFactory.decodeStream(conn.getInputStream(), null, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Disconnecting also closes the stream, so no socket is left open per load.
				if (conn != null)
					conn.disconnect();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			Bitmap resultImage = (Bitmap) result;
			if(resultImage != null)
			{
				// Rounds the corners with a radius of 360 before display.
				Bitmap image = RGImageHelper
						.getRoundedCornerBitmap(resultImage, 360);
				profileImageView.setImageBitmap(image);

			}			
		}
	}
	
	public int getCurrentProjectId() 
	{
		return currentProjectId;
	}

	public void setCurrentProjectId(int currentProjectId) 
	{
		this.currentProjectId = currentProjectId;
	}
	
	public String getCurrentProjectName()
	{
		return currentProjectName;
	}
	public void setCurrentProjectName(String currentprojectName)
	{
		this.currentProjectName=currentprojectName;
	}
	/**
	 * Order matters: cached data and the queue for the project being left are cleared before the
	 * fetch for currentProjectId. Example: leaving 5 for 9, the project list for the id from
	 * getSelectedProjectId is cleared, then project 9 is requested; the stored id changes only
	 * when the response arrives.
	 */
	public void clearDataAndSwitchProject()
	{
		RGAppUtility.deleteFile(getActivity(),RGConstants.CACHE_FILENAME);
		RGAppUtility.stopQueueExecution();
		// getSelectedProjectId must return a decimal integer string, or parseInt throws
		// NumberFormatException.
		RGAppUtility.clearProjectList(Integer.parseInt(RGAppUtility.getSelectedProjectId()));
		RGAppUtility.clearQueue();
		switchProject(getCurrentProjectId());
	}
	
	/**
	 * True as soon as one assignment of the selected project is pending; false when that project
	 * has no assignment list or none is pending.
	 */
	public boolean pendingAssignment()
	{
		boolean pendingAssignment =  false;
						
		if(RGDataCache.getDataCache().getAssignmentList(
				Integer.parseInt(RGAppUtility.getSelectedProjectId())) != null)
		{

			ArrayList<Assignment> assignmentList = RGDataCache.getDataCache()
					.getAssignmentList(
							Integer.parseInt(RGAppUtility.getSelectedProjectId()));
			for(Assignment assignment : assignmentList)
			{
				if(assignment.isPending())
				{
					pendingAssignment=true;
					break;
				}
			}	
			
		}
		
		return pendingAssignment;
	}

	public boolean isPushNotificationFlow() {
		return isPushNotificationFlow;
	}

	public void setPushNotificationFlow(boolean isPushNotificationFlow) {
		this.isPushNotificationFlow = isPushNotificationFlow;
	}
	
	/**
	 * OK cancels the dialog and logs out; Cancel only closes it, so the edits stay unsaved and the
	 * user stays signed in.
	 */
	public static void showAlertForUnsavedChangesLogout(String title,String message, Activity activity)
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setTitle(title);
		adb.setMessage(message );
		
		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});

		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
				RGMenuFragmentActivity.getsSharedMenu().callLogout();
			}
		});		
		AlertDialog ad = adb.create();
		ad.show();
		
	}
	
	/**
	 * primaryCheck marks the stage: true is the unsaved-edits alert, whose OK moves on to the
	 * pending-upload check; false is the pending-upload alert, whose OK clears data and switches.
	 */
	public void showAlertForUnsavedChangesSwitch(String title,String message, Activity activity,
			final boolean primaryCheck)
	{
		
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setTitle(title);
		adb.setMessage(message );
		
		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
				// Cancel clears the touch flag and moves the spinner back to the stored project,
				// so the callback that follows is treated as a selection made by code.
				RGMenuFragmentActivity.getsSharedMenu().DONT_SET_ID = 0;
				
				for (int i = 0; i < responseBean.size(); i++)
				{
					if(responseBean.get(i).getId() == Integer.parseInt(RGAppUtility.getSelectedProjectId()))
					{
						projectListSpinner.setSelection(i);	
						
						
					}
				}				
			}
		});

		// Both OK paths lead to clearDataAndSwitchProject, directly or through
		// checkForPendingUploadsAndSwitch.
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
				if(primaryCheck)
				{
					checkForPendingUploadsAndSwitch();
				}		
				else
				{
					RGMenuFragment.this.isUnsavedEditsFlow = false;
					dialog.cancel();
					clearDataAndSwitchProject();
				}
			}
		});		
		AlertDialog ad = adb.create();
		ad.show();
	}

	/**
	 * Pending assignments need a second confirmation, because clearing the queue drops them;
	 * without any, the switch goes ahead at once.
	 */
	private void checkForPendingUploadsAndSwitch() 
	{
		if(pendingAssignment())
		{
			showAlertForUnsavedChangesSwitch(getResources()
					.getString(R.string.warning), getResources().getString(R.string.pending_upload_switch),
					getActivity(),false);
		}
		else
		{
			clearDataAndSwitchProject();
		}
	}
	
}
