/*
 * Shows the user's assignments for the selected project in an expandable list with To do, Web and
 * Completed groups. It also tracks the background media upload queue in a progress cell and a
 * system notification. On each normal start it shows a project-not-running message, calls the
 * assignment list API, or draws the cached list; a push-notification route skips all of these. A
 * server list is merged with locally pending, completed and failed entries, then a draft-response
 * request fills in response ids before the list is cached, sorted and shown. sortAssignments
 * builds groupItems and sortedAssignments as parallel lists, and both the adapter and the child
 * click handler index them by group position.
 */
package com.garbetra.revenext.framents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.adapters.RGExpandableListAdapter;
import com.garbetra.revenext.api.RGAssignmentListApi;
import com.garbetra.revenext.api.RGDraftResponseApi;
import com.garbetra.revenext.api.beans.response.RGAssignmentListResponseBean;
import com.garbetra.revenext.api.beans.response.RGDraftResponseResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.app.GarbeTraApp;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.fragments.RGBaseFragment;
import com.garbetra.revenext.fragments.RGFeedFragment;
import com.garbetra.revenext.fragments.RGTodoCompletedDetailsFragment;
import com.garbetra.revenext.interfaces.RGAssignmentListApiListener;
import com.garbetra.revenext.interfaces.RGDraftResponseApiListener;
import com.garbetra.revenext.interfaces.RGMeasuredProgressListener;
import com.garbetra.revenext.interfaces.RGUploadQueueListener;
import com.garbetra.revenext.interfaces.RGVisiblityChangeListener;
import com.garbetra.revenext.models.Assignment;
import com.garbetra.revenext.models.AssignmentId;
import com.garbetra.revenext.models.Response;
import com.garbetra.revenext.models.TodoListGroupItem;
import com.garbetra.revenext.models.TodoListItem;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGImageUtils;
import com.garbetra.revenext.utilities.RGOperationFileQueue;
import com.garbetra.revenext.utilities.RGOperationQueue;
import com.garbetra.revenext.utilities.RGUtility;
import com.garbetra.revenext.utilities.RGVisiblityHandler;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Lint's ValidFragment check is suppressed because the class has a constructor that takes
 * arguments. When the framework recreates the fragment it uses the no-argument constructor, so the
 * progress listener is left null. The class is its own API, dialog, click, upload-queue and
 * app-visibility listener, so every callback below runs on this one instance.
 */
@SuppressLint("ValidFragment")
public class RGToDoListFragment extends RGBaseFragment implements  RGAssignmentListApiListener, RGDraftResponseApiListener, View.OnClickListener, Serializable, DialogInterface.OnClickListener, RGUploadQueueListener, RGVisiblityChangeListener{

	/**
	 * Version tag for Java serialization, needed because the class implements Serializable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Set by recievedAssignmentList and read by responseDraft, which fills in response ids, caches
	 * the list and sorts it. The draft callback therefore depends on this field being set first.
	 * After merging, it is the same object as the merged server list.
	 */
	RGAssignmentListResponseBean AssignmentListFromServer;

	ExpandableListView toDoListView;
	private TextView heading;
	private Button onBoardingButton;

	/**
	 * Set to this fragment in onCreateView. It is passed to child fragments, the activity and the
	 * upload file queue, so queue changes come back to queueUpdated.
	 */
	RGUploadQueueListener _uploadQueueListener;
	/**
	 * Comes from the constructor and is only handed on to the details and feed fragments that this
	 * screen opens.
	 */
	RGMeasuredProgressListener _uploadProgressListener;

	RGExpandableListAdapter expandableListAdapter;
	/**
	 * Group header data. Entry i describes the list at index i of sortedAssignments, so
	 * sortAssignments rebuilds both together.
	 */
	ArrayList<TodoListGroupItem> groupItems;
	ArrayList<TodoListItem> assignmentItems;
	/**
	 * Each element is an ArrayList<Assignment> holding one group. It is typed Object so group
	 * lists can be added directly, and readers cast them back by group position.
	 */
	ArrayList<Object> sortedAssignments;
	/**
	 * Stored in onAttach. The notification code builds and cancels notifications with this context
	 * rather than with getActivity.
	 */
	Context activityContext;

	/**
	 * Identifiers of the last tapped assignment, written by the child click handler.
	 * showAlertDialogForInfluenced reads them again, so that dialog needs a tap to have happened
	 * first.
	 */
	int selectedResponseId;
	Long selectedAssignmentId;
	String selectedAssignmentTitle;
    /**
     * Only read and written through its getter and setter in this class.
     */
    private boolean showSwitchProjectAlert = false;
	/**
	 * Must be set before onStart runs. The value projectDetail makes onStart jump straight to the
	 * completed details screen, and onStart then clears it.
	 */
	private String pushType = null;
	/**
	 * True while the upload notification is posted. updateQueueProgress only refreshes a
	 * notification that is already posted; it never creates the first one.
	 */
	private boolean uploadNotificationShowing;
	/**
	 * Last pending upload count. When the app moves to the background, this decides whether to
	 * post the notification.
	 */
	private int pendingUploadCount;
	private String pushProjectId = null;
	private String pushResponseId = null;
	private String pushCommentId = null;
	/**
	 * Static, so every instance shares it. It is set when a completed probe assignment is opened,
	 * so the next onStart fetches the list again, and it is reset at the end of each normal
	 * onStart.
	 */
	static public boolean callAssignmentApi = false;
	/**
	 * Forces an API fetch on the first normal onStart of this instance only.
	 */
	private boolean firstEntry = true;
	RelativeLayout progressLayout;
	ProgressBar todoProgressBar;
	TextView todoProgressStatusText;
	TextView todoProgressPercentageText;
	TextView todoProgressRemainingText;
	ImageView todoProgressThumbnail;
	/**
	 * Progress bar value saved in onPause and drawn again in onResume if an upload is still
	 * running.
	 */
	long fileProgressValue;
	/**
	 * Pending count from the last queue update. A different count means the next file has started,
	 * so the bar is reset.
	 */
	int queueProgressValue;

	public RGToDoListFragment() {

	}

	public RGToDoListFragment(RGMeasuredProgressListener fileProgressListener) {
		_uploadProgressListener = fileProgressListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.todo_list_fragment, container, false);
		toDoListView = (ExpandableListView) view.findViewById(R.id.toDoExpandableListView);
		todoProgressPercentageText = (TextView) view.findViewById(R.id.todoProgressPercentage);
		todoProgressRemainingText = (TextView) view.findViewById(R.id.todoProgressRemaining);
		todoProgressStatusText = (TextView) view.findViewById(R.id.todoProgressStatus);
		todoProgressBar = (ProgressBar) view.findViewById(R.id.todoProgressbar);
		todoProgressThumbnail = (ImageView) view.findViewById(R.id.todoProgressThumbnail);
		
		// Upload progress cell, hidden and shown only by updateQueueProgress.
		progressLayout = (RelativeLayout) view.findViewById(R.id.todoProgressCell);
        
		// Set here so it is ready before onResume hands it to the activity and the file queue.
		_uploadQueueListener= this;
		
		// Registers for foreground and background changes, so the upload notification follows app
		// visibility.
		RGVisiblityHandler.setmVisiblityChangeListener(this);
		return view;
	}	

	@Override
    public void menuButtonClick() {
		// the menu walkthrough is shown once per user, tracked as a bit flag in the preferences
		int menuOnBoardingNumber,numberAllZero,onBoardnumber,updatedOnBoardNumber;
		// User id defaults to 0 when none is stored. The onboarding flags are saved under that id
		// as a binary string.
		String userId=Long.toString(RGUtility.getSharedPreferences().getLong("userId",0));		
		String onBoardingValue=RGUtility.getSharedPreferences().getString(userId, "");
		// Integer.parseInt with radix 2 turns the stored string into a bit set. A stored value
		// that is not a binary number makes it throw NumberFormatException.
		onBoardnumber = Integer.parseInt(onBoardingValue, 2);
		menuOnBoardingNumber = Integer.parseInt("10000", 2);
		numberAllZero=Integer.parseInt("0000",2);

		// Example: a stored value of 1000 is 8. 8 AND 16 is 0, so the menu walkthrough is shown
		// and 8 OR 16 = 24 is saved back as 11000. Later taps then skip the walkthrough.
		if((onBoardnumber&menuOnBoardingNumber)==numberAllZero){

			updatedOnBoardNumber=onBoardnumber |menuOnBoardingNumber;	
			loadMenuDialog().show();	
			SharedPreferences appPreferences = RGUtility.getSharedPreferences();
			SharedPreferences.Editor prefsEditor = appPreferences.edit();
			prefsEditor.putString(userId, Integer.toBinaryString(updatedOnBoardNumber));
			prefsEditor.commit();


		}

		// The base class menu handling runs on every tap, after any walkthrough dialog has been
		// shown.
		super.menuButtonClick();
    }

	/**
	 * Uses the same bit-flag scheme as menuButtonClick, but for the to-do walkthrough bit 01000,
	 * which is 8. Example: a stored 10000 (16) gives 16 AND 8 = 0, so the dialog is shown and
	 * 11000 (24) is saved. Callers run it whenever a list or a no-activities message is about to
	 * appear.
	 */
	private void loadOnBoardingDilaog() {

		int toDONumber,numberAllZero,onBoardnumber,updatedOnBoardNumber;
		String userId=Long.toString(RGUtility.getSharedPreferences().getLong("userId",0));			
		String onBoardingValue=RGUtility.getSharedPreferences().getString(userId, "");
		onBoardnumber = Integer.parseInt(onBoardingValue, 2);
		toDONumber = Integer.parseInt("01000", 2);
		numberAllZero=Integer.parseInt("00000",2);

		if((onBoardnumber&toDONumber)==numberAllZero){

			updatedOnBoardNumber=onBoardnumber |toDONumber;	
			loadToDoDialog().show();	
			SharedPreferences appPreferences = RGUtility.getSharedPreferences();
			SharedPreferences.Editor prefsEditor = appPreferences.edit();
			prefsEditor.putString(userId, Integer.toBinaryString(updatedOnBoardNumber));
			prefsEditor.commit();


		}
	}


	/**
	 * Builds the translucent full-screen menu walkthrough dialog but does not show it; the caller
	 * calls show().
	 */
	private Dialog loadMenuDialog() {
		final Dialog menuDialog = new Dialog(getActivity(),android.R.style.Theme_Translucent);
		// requestWindowFeature must be called before any content is added, so it comes before
		// addContentView.
		menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		View view= inflater.inflate(R.layout.menu_dialog, null, false);

		LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(android.view.ViewGroup.
				LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		menuDialog.addContentView(view, layoutParameter);		
		menuDialog.setCancelable(true);

		TextView textView3=(TextView) menuDialog.findViewById(R.id.textView3);
		TextView textView4=(TextView) menuDialog.findViewById(R.id.textView4);
		TextView textView5=(TextView) menuDialog.findViewById(R.id.textView5);
		TextView textView6=(TextView) menuDialog.findViewById(R.id.textView6);
		TextView textView7=(TextView) menuDialog.findViewById(R.id.textView7);
		TextView textView8=(TextView) menuDialog.findViewById(R.id.textView8);

		ImageView closeButton=(ImageView)menuDialog.findViewById(R.id.closeImageView);

		// Each label is HTML with a black heading word followed by white description text,
		// rendered by Html.fromHtml below.
		String text1 = "<font color='#000000'>"+getResources().getString(R.string.menu_text2)+" </font><font color='#FFFFFF'>"+getResources().getString(R.string.menu_text3)+"</font>";			
		String text2 = "<font color='#000000'>"+getResources().getString(R.string.to_do1)+" </font><font color='#FFFFFF'>"+getResources().getString(R.string.menu_text4)+"</font>";			
		String text3 = "<font color='#000000'>"+getResources().getString(R.string.feed)+" </font><font color='#FFFFFF'>"+getResources().getString(R.string.menu_text5)+"</font>";			
		String text4 = "<font color='#000000'>"+getResources().getString(R.string.messages)+" </font><font color='#FFFFFF'>"+getResources().getString(R.string.menu_text6)+"</font>";			
		String text5 = "<font color='#000000'>"+getResources().getString(R.string.settings)+" </font><font color='#FFFFFF'>"+getResources().getString(R.string.menu_text7)+"</font>";			
		String text6 = "<font color='#000000'>"+getResources().getString(R.string.support)+" </font><font color='#FFFFFF'>"+getResources().getString(R.string.menu_text9)+"</font>";			


		textView3.setText(Html.fromHtml(text1));			
		textView4.setText(Html.fromHtml(text2));		
		textView5.setText(Html.fromHtml(text3));		
		textView6.setText(Html.fromHtml(text4));			
		textView7.setText(Html.fromHtml(text5));
		textView8.setText(Html.fromHtml(text6));

		// The close icon dismisses the dialog. setCancelable(true) also lets the back key close
		// it.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
			}
		});

		return menuDialog;
	}

	@Override
	public void onAttach(Activity activity) {
		// Saved before the base call so the notification methods have a context to use.
		activityContext = activity;
		super.onAttach(activity);
	}

	/**
	 * Runs on every start. It either follows the push-notification route or sets up listeners and
	 * picks the message, fetch or cached display, then installs the child click handler.
	 */
	@Override
	public void onStart() {
		
		super.onStart();
		
		// Push route: opens the completed details screen with the push ids and skips the rest of
		// the setup.
		if (pushType != null && pushType.equals("projectDetail")) {
			RGTodoCompletedDetailsFragment toDoDetailsFragment = new RGTodoCompletedDetailsFragment();
			toDoDetailsFragment.setPushNotificationFlow(true);
			toDoDetailsFragment.setPushProjectId(getPushProjectId());
			toDoDetailsFragment.setPushResponseId(getPushResponseId());
			toDoDetailsFragment.setPushCommentId(getPushCommentId());
			
			RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(toDoDetailsFragment, false);
			// Cleared so that coming back to this fragment takes the normal path.
			pushType = null;
		} else {
			
			onBoardingButton=(Button)getView().findViewById(R.id.onBoardingButton);
			onBoardingButton.setOnClickListener(this);

			// The menu button and header belong to the activity layout, so they are looked up
			// through getActivity, not getView.
			menuButton = (Button) getActivity().findViewById(R.id.menuButton);
			heading=(TextView)getActivity().findViewById(R.id.todoPageHeader);
			heading.setOnClickListener(this);
			menuButton.setOnClickListener(this);

			// When the cache has no entry for the selected project, the user is sent to the login
			// screen instead.
			if(RGDataCache.getDataCache().getProject(Integer.parseInt(RGAppUtility.getSelectedProjectId()))!=null){
				String startDate=RGDataCache.getDataCache().getProject(Integer.parseInt(RGAppUtility.getSelectedProjectId())).getStart_date();
				String endDate=RGDataCache.getDataCache().getProject(Integer.parseInt(RGAppUtility.getSelectedProjectId())).getFinish_date();

				// A start date still in the future means the project has not begun. A finish date
				// no longer in the future means it is over. Only a running project gets a list.
				if(RGUtility.isFutureDate(startDate)){
					displayNoNewactivitiesMessage("project to begin");

				}else if(!RGUtility.isFutureDate(endDate)){
					displayNoNewactivitiesMessage("project over");

				}else{

					assignmentItems=new ArrayList<TodoListItem>();	
					RGOperationQueue operationQueue = RGOperationQueue.getRequestQueue(getActivity().getApplicationContext());
					// Fetch when no network operations are queued, this is the first entry or a
					// fetch was requested, and the network is up. A missing cached list forces a
					// fetch whatever the rest says. Example: a second visit with the flag false
					// and a cached list present goes to displayFromCache.
					if((operationQueue.size()<1 && (firstEntry || callAssignmentApi )&& RGUtility.isNetworkAvailable(getActivity()))|| 
							RGDataCache.getDataCache().getProject(Integer.parseInt(RGAppUtility.getSelectedProjectId())).getAssignmentList()==null){
						callAssignmentListApi();
					}else if(RGDataCache.getDataCache().getProject(Integer.parseInt(RGAppUtility.getSelectedProjectId())).getAssignmentList()!=null){
						displayFromCache();
					}
					

				}

			}else{
				RGAppUtility.redirectToLogin(getActivity());
			}
			// Reset on the message paths too, so later starts fall back to the cache unless
			// callAssignmentApi is set again.
			firstEntry = false;
			callAssignmentApi = false;
			toDoListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {		
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {

					Bundle bundle=new Bundle();	

					// groupPosition indexes sortedAssignments, which holds one
					// ArrayList<Assignment> per visible group in the same order as groupItems.
					ArrayList<Assignment> groupAssignments= (ArrayList<Assignment>) sortedAssignments.get(groupPosition);		
					Assignment assignment=groupAssignments.get(childPosition);
										
					selectedResponseId=assignment.getResponse_id();	
					selectedAssignmentId=assignment.getId();				

					// States are checked in order: failed, then new completed, then pending
					// uploads, then mobile or completed. Anything else must be done on the web.
					if(assignment.getState().equals("failed draft")||assignment.getState().equals("failed submit")){
						RGUtility.showCenteredToast(getActivity(), getActivity().getString(R.string.submit_failed));
					}else if(assignment.getState().equals("new completed")){

						if(RGUtility.isNetworkAvailable(getActivity()))
							RGUtility.showCenteredToast(getActivity(), getActivity().getString(R.string.already_completed));
						else
							RGUtility.showCenteredToast(getActivity(), getActivity().getString(R.string.connect_to_complete));
					}else if(assignment.getState().equals("pending file submit")||assignment.getState().equals("pending submit") ){
						// Assignments whose upload is pending ignore the tap; the click is still
						// consumed.
						return true;

					}
					else if(assignment.getMobile() || assignment.getState().equals("completed")){

						// A locked assignment cannot be opened. The alert names whoever holds the
						// lock.
						if(assignment.getLocked()){
							RGUtility.showAlertNoTitle(getActivity().getString(R.string.locked_by_)+assignment.getBlocked_by(), getActivity(), null);	
						}else{
							if(assignment.getState().equals("completed")){

								// Opening a completed probe assignment sets callAssignmentApi, so
								// the next onStart calls the API again.
								if(assignment.getProbe()){
									callAssignmentApi=true;
								}
								RGTodoCompletedDetailsFragment todoCompletedDetailsFragment=new RGTodoCompletedDetailsFragment();		
								// The completed screen gets the response id as a long, plus the
								// assignment id and title.
								bundle.putLong(getResources().getString(R.string.response_id), ((ArrayList<Assignment>) sortedAssignments.get(groupPosition)).get(childPosition).getResponse_id());	
								bundle.putLong("assignment id", ((ArrayList<Assignment>) sortedAssignments.get(groupPosition)).get(childPosition).getId());	
								bundle.putString(getResources().getString(R.string.assignment_name), ((ArrayList<Assignment>) sortedAssignments.get(groupPosition)).get(childPosition).getTitle());
								todoCompletedDetailsFragment.setArguments(bundle);		
								RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(todoCompletedDetailsFragment, false);

							}
							else{
								selectedAssignmentTitle=((ArrayList<Assignment>) sortedAssignments.get(groupPosition)).get(childPosition).getTitle();
								RGToDoDetails toDoDetailsFragment=new RGToDoDetails(_uploadProgressListener, _uploadQueueListener, false);			
								// The details screen gets the response id under the assignment_id
								// string key and the assignment id under the literal key
								// "assignment id".
								bundle.putInt(getResources().getString(R.string.assignment_id), selectedResponseId);
								bundle.putLong("assignment id", selectedAssignmentId);
								bundle.putString(getResources().getString(R.string.assignment_name), selectedAssignmentTitle);
								toDoDetailsFragment.setArguments(bundle);		
								RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(toDoDetailsFragment, false);

							}			
						}

					}else{
						// Assignments not marked mobile can only be completed on the web.
						RGUtility.showCenteredToast(getActivity(), getActivity().getString(R.string.please_complete_on_web));
					}											
					return true;						
				}

			});

		}		
	} 


	
	@Override
	public void onPause() {
		
		
		// Saved so onResume can put the bar back at the same percentage.
		fileProgressValue = todoProgressBar.getProgress();
		
		Log.d("PROGRESS", fileProgressValue+"");
		
		super.onPause();
	}

	@Override
	public void onResume() {
		
		super.onResume();		
		
		((RGMenuFragmentActivity)getActivity()).setTodoProgressbar(this.todoProgressBar);
		((RGMenuFragmentActivity)getActivity()).setTodoProgressTextView(this.todoProgressPercentageText);
		((RGMenuFragmentActivity)getActivity()).setQueueListener(this._uploadQueueListener);
		
		// Set again after being handed to the activity; onCreateView already stored the same
		// value.
		this._uploadQueueListener= this;
		
		// size() is the number of file uploads still waiting in the queue.
		int pending = RGOperationFileQueue.getRequestFileQueue(this.getActivity(), _uploadQueueListener).size();	
			
		
		RGOperationFileQueue fileQueue = RGOperationFileQueue.getRequestFileQueue(getActivity(), _uploadQueueListener);
		
		// Progress is drawn again only when a task is running, the network is up and files remain.
		if( fileQueue.currentTask != null && RGUtility.isNetworkAvailable(this.getActivity()) && pending > 0 ){
			String filePath = fileQueue.currentTask._mediaFilePath;
			String uploadType = fileQueue.currentTask._apiType;
			
			Log.d("PROGRESS", fileProgressValue+"");
						
			updateFileProgress(fileProgressValue);
			
			updateQueueProgress(pending, filePath, uploadType);
		}		
		
		// Offline or with nothing pending, a count of 0 is reported. That hides the cell or
		// cancels the notification, even if files are still queued.
		if( ! RGUtility.isNetworkAvailable(this.getActivity()) ||  pending <= 0 ){
			updateQueueProgress(0, null, null);
		}
		
	}
	
	
	/**
	 * Called by the upload queue; queueSize is not used. It does nothing once the fragment is
	 * detached, and it posts the update to the UI thread because views may only be changed there.
	 */
	@Override
	public void queueUpdated(final int pending,final int queueSize, final String filePath, final String uploadType){	
		if(getActivity()!=null){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					updateQueueProgress(pending,filePath, uploadType);
				}
			});						
		}
	}
	
	/**
	 * Values above 100 are ignored. The long is narrowed to int for the bar; for example, 42 shows
	 * "42%".
	 */
	private void updateFileProgress(long percent){
		Log.d("PROGRESS", percent+"");
		if( percent <= 100 ){
			todoProgressPercentageText.setText((percent)+"%");
			todoProgressBar.setProgress((int)percent);
		}	
	}
	
	/**
	 * Keeps the cell, thumbnail and notification in line with the queue. With zero pending and the
	 * cell visible it resets the bar and hides the cell. Otherwise it tracks file changes, shows
	 * the cell and updates or cancels the notification.
	 */
	public void updateQueueProgress(int pending, String filePath, String uploadType){	
		todoProgressRemainingText.setText(pending+ getResources().getString(R.string.remaining));
		
		if( pending == 0  && progressLayout != null && progressLayout.getVisibility() == View.VISIBLE){
			updateFileProgress(0);
			progressLayout.setVisibility(View.GONE);
		} else {
			// Any progress saved in onPause is dropped once a queue update arrives.
			fileProgressValue = 0;
			
			if( queueProgressValue != pending ){
				// file progress starts over for the next queue item
				updateFileProgress(0);
			}
			
			queueProgressValue = pending;
			
			// A thumbnail is drawn only when a file path is known. Photo uploads use RGImageUtils,
			// and every other upload type is treated as video.
			if( filePath != null ){			
				Bitmap thumbImage = null;
				// 120 dp converted to pixels; only the video thumbnail crop uses it.
				int thumbDim = RGUtility.dpToPx( getActivity(), 120 );							
				Log.d("UPLOADTYPE", uploadType);
				if (uploadType.equalsIgnoreCase("upload photo")) {
					thumbImage = RGImageUtils.getThumbnail(
							filePath, 120
							);
				} else {
					
					// extractThumbnail scales and center-crops the video frame into a square
					// thumbDim pixels wide.
					thumbImage = ThumbnailUtils
							.extractThumbnail(
									ThumbnailUtils
											.createVideoThumbnail(
													filePath,
													MediaStore.Images.Thumbnails.MINI_KIND),
									thumbDim,
									thumbDim);

				}
				todoProgressThumbnail.setImageBitmap(thumbImage);
			}
			
			// A pending upload shows the cell again if an earlier empty update hid it.
			if( pending != 0 && progressLayout.getVisibility() == View.GONE ){
				progressLayout.setVisibility(View.VISIBLE);
			}
			
			// Remembered so onAppVisibilityChanged can post the notification with the current
			// count.
			pendingUploadCount = pending;
			
			if (pending != 0) {
				
				// Example: going from 3 to 2 pending while the app is in the background replaces
				// the notification title with the count 2.
				if(uploadNotificationShowing){
					showLocalNotification(pending);
				}
			} else {
				// Reached with zero pending when the cell was not visible, so the notification is
				// cancelled.
				hideLocalNotification();			
			}
		}
		
	}	
	
	
	/**
	 * Posts notification id 0, or replaces it if already posted. For 3 pending, the title is "3"
	 * plus the remaining string. Tapping it opens RGMenuFragmentActivity with its parent stack
	 * from TaskStackBuilder. FLAG_UPDATE_CURRENT reuses request code 0, and auto-cancel removes
	 * the notification on tap.
	 */
	private void showLocalNotification(int pending) {

		NotificationManager mNotificationManager = (NotificationManager) activityContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent resultIntent = new Intent(activityContext,
				RGMenuFragmentActivity.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(activityContext);

		stackBuilder.addParentStack(RGMenuFragmentActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				activityContext)
				.setContentTitle(
						Integer.toString(pending).concat(
								activityContext.getString(R.string.remaining)))
				.setContentText(
						activityContext
								.getString(R.string.please_keep_app_open))
				.setSmallIcon(R.drawable.icon_launcher);

		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setAutoCancel(true);

		mNotificationManager.notify(0, mBuilder.build());
		uploadNotificationShowing = true;
	}

	/**
	 * Does nothing before onAttach has stored a context. Otherwise it cancels the notification and
	 * clears the flag, so updateQueueProgress stops refreshing it.
	 */
	private void hideLocalNotification() {
		if (activityContext != null) {
			NotificationManager mNotificationManager = (NotificationManager) activityContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Only the upload notification (id 0) is removed.
			mNotificationManager.cancel(0);
			uploadNotificationShowing = false;
		}
	}

	/**
	 * Going to the background with uploads pending posts the notification. Coming to the
	 * foreground always cancels it.
	 */
	@Override
	public void onAppVisibilityChanged(boolean isInForeground) {
		if (!isInForeground) {
			if (pendingUploadCount != 0) {
				showLocalNotification(pendingUploadCount);
			}
		} else {
			hideLocalNotification();
		}
		
	} 

	/**
	 * Shared dialog button handler that only closes the dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();	
	}

	/**
	 * Draws the list from the cached assignments of the selected project. It sends the user to
	 * login when the project is missing and does nothing when the cached list is null.
	 */
	public void displayFromCache() {
		if(RGDataCache.getDataCache().getProject(Integer.parseInt(RGAppUtility.getSelectedProjectId()))==null){
			RGAppUtility.redirectToLogin(getActivity());
		}else{

			ArrayList<Assignment> assignmentList=	RGDataCache.getDataCache().getProject(Integer.parseInt(RGAppUtility.getSelectedProjectId())).getAssignmentList();
			if(assignmentList!=null){
				// sortAssignments also rebuilds groupItems, which the adapter needs next to
				// sortedAssignments.
				sortedAssignments = sortAssignments(assignmentList);
				if (sortedAssignments != null && sortedAssignments.size() > 0) {

					expandableListAdapter = new RGExpandableListAdapter(getActivity(), groupItems, sortedAssignments);
					// Places the group indicator near the right edge: its left bound is the
					// display width minus the 32 value and its right bound the display width minus
					// the 10 value, both converted by RGUtility.getDpsFromPixel.
					int leftBounds=RGUtility.getDisplatWidth(getActivity())-RGUtility.getDpsFromPixel(32,getActivity());
					int rightBounds=RGUtility.getDisplatWidth(getActivity())-RGUtility.getDpsFromPixel(10,getActivity());
					toDoListView.setIndicatorBounds(leftBounds,rightBounds);

					toDoListView.setAdapter(expandableListAdapter);
					// groupItems is not empty here because it parallels a non-empty
					// sortedAssignments. Only a To do first group is expanded, after a 200 ms
					// delay.
					if(groupItems.get(0).getGroupTitle().equals(getActivity().getResources().getString(R.string.to_do))){
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								toDoListView.expandGroup(0);

							}  
						}, 200); 
					}
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.menuButton:
			menuButtonClick();
			break;
		case R.id.onBoardingButton:			
			loadToDoDialog().show();
			break;
		case R.id.browseFeedButton:	
			RGFeedFragment contentFragment=new RGFeedFragment(_uploadProgressListener, _uploadQueueListener);	
			RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(contentFragment, false);
			break;
		}


	}


	/**
	 * Builds the to-do walkthrough dialog without showing it. The onboarding button shows it on
	 * every tap, and loadOnBoardingDilaog shows it once per user.
	 */
	private Dialog loadToDoDialog() {
		final Dialog toDoDialog = new Dialog(getActivity(),android.R.style.Theme_Translucent);
		toDoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		View view= inflater.inflate(R.layout.todo_dialog, null, false);

		LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(android.view.ViewGroup.
				LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		toDoDialog.addContentView(view, layoutParameter);		
		toDoDialog.setCancelable(true);
		ImageView closeButton=(ImageView)toDoDialog.findViewById(R.id.closeImageView);  		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				toDoDialog.dismiss();
			}
		});	

		return toDoDialog;
	}

	/**
	 * Callback of the assignment list API. A non-empty list is merged with the cache when a cached
	 * list exists, or is stored as is. A draft-response request is then sent for assignments that
	 * can start on the phone. Display and caching of the merged list wait for responseDraft.
	 */
	@Override
	public void recievedAssignmentList(RGAssignmentListResponseBean responseBean) {
		// merge the server list with locally pending, completed and failed assignments
		if(responseBean!=null && responseBean.size()>=1){					
			AssignmentListFromServer=responseBean;

			if(RGDataCache.getDataCache().getAssignmentList(Integer.parseInt(RGAppUtility.getSelectedProjectId()))!=null){

				ArrayList<Assignment> assignmentList= RGDataCache.getDataCache().getAssignmentList(Integer.parseInt(RGAppUtility.getSelectedProjectId()));
				ArrayList<Assignment> failedAssignments =new ArrayList<Assignment>();
				ArrayList<Assignment> removeAssignments =new ArrayList<Assignment>();
				ArrayList<Assignment> insertAssignments =new ArrayList<Assignment>();

				for(Assignment cachedAssignment : assignmentList){

					// Failed cached entries are collected and removed from the result at the end.
					if(cachedAssignment.getState().equals("failed draft")||cachedAssignment.getState().equals("failed submit"))
						failedAssignments.add(cachedAssignment);


					for(Assignment newAssignment : responseBean  ){

						// Match on a non-zero response id. A pending cached entry always replaces
						// the server entry when it is a pending draft or of type once. Otherwise
						// the server copy is kept as well.
						if(cachedAssignment.getResponse_id()!=0 && cachedAssignment.getResponse_id()==newAssignment.getResponse_id()){
							if(cachedAssignment.isPending()){
								if(cachedAssignment.getState().equals("pending file draft")||cachedAssignment.getState().equals("pending draft")||cachedAssignment.getType().equals("once")){
									Log.i("remove","many pending");
									removeAssignments.add(newAssignment);
								}		
								insertAssignments.add(cachedAssignment);
								// Stops scanning the server list for this cached entry once its
								// pending match is handled.
								break;
							}else if(cachedAssignment.getState().equals("completed") && newAssignment.getState().equals("draft"))	{
								if(cachedAssignment.getType().equals("once")){
									Log.i("remove","many pending");
									removeAssignments.add(newAssignment);
								}
								insertAssignments.add(cachedAssignment);
							}
						}else if(cachedAssignment.getResponse_id()==0 && cachedAssignment.getResponse()!=null){
							if(cachedAssignment.getResponse().getId()==newAssignment.getResponse_id() ){
								if(cachedAssignment.isPending()){
									if(cachedAssignment.getState().equals("pending file draft")||cachedAssignment.getState().equals("pending draft")||cachedAssignment.getType().equals("once")){
										removeAssignments.add(newAssignment);
									}		
									insertAssignments.add(cachedAssignment);
									break;
								}else if(cachedAssignment.getState().equals("completed") && newAssignment.getState().equals("draft"))	{
									if(cachedAssignment.getType().equals("once")){
										removeAssignments.add(newAssignment);
									}
									insertAssignments.add(cachedAssignment);
								}
							}
						}else if(cachedAssignment.getResponseIdCopy()!=0 &&(cachedAssignment.getState().equals("new completed") || (cachedAssignment.getState().equals("new") 
								&& newAssignment.getState().equals("draft")))){

							// For other entries with a copied response id, the copy is compared.
							// This applies to state new completed, or state new when the server
							// reports draft. Here the cached entry always replaces the server one.
							if( cachedAssignment.getResponseIdCopy()==newAssignment.getResponse_id()){
								removeAssignments.add(newAssignment);
								insertAssignments.add(cachedAssignment);
							}


						}

					}
				}
				// Order matters: replaced server entries go first, cached entries are appended,
				// then failed cached entries are dropped. Example: 5 server entries, one replaced
				// by its pending cached entry, gives 4 + 1 = 5.
				responseBean.removeAll(removeAssignments);
				responseBean.addAll(insertAssignments);
				responseBean.removeAll(failedAssignments);	

			}else{
				// No cached list yet, so the server list is stored and the whole cache is written
				// to file.
				RGDataCache.getDataCache().setAssignment(Integer.parseInt(RGAppUtility.getSelectedProjectId()),responseBean);
				RGAppUtility.writeToFile(GarbeTraApp.getSharedApplication().getApplicationContext(), RGConstants.CACHE_FILENAME,RGDataCache.getDataCache());
			}
			// Drafts are requested only for mobile, non-group assignments in state new or draft.
			// The request is sent even when that id list is empty.
			ArrayList<AssignmentId> assignmentIdList=new ArrayList<AssignmentId>();
			for(Assignment assignment : responseBean){
				if((assignment.getState().equals("new") || assignment.getState().equals("draft")) && assignment.getMobile() && !assignment.getType().equals("group")){
					AssignmentId  assignmentId=new  AssignmentId();
					assignmentId.setAssignment_id(assignment.getId());
					assignmentIdList.add(assignmentId);
				}
			}
			RGDraftResponseApi draftResponseApi=new RGDraftResponseApi(this, this, getActivity());		
			draftResponseApi.draftResponse(RGAppUtility.getSelectedProjectId(), assignmentIdList);		
		}
		else{
			displayNoNewactivitiesMessage("no activities");
		}

	}

	/**
	 * Shows the message panel for one of four cases and runs the to-do walkthrough first. The
	 * username comes from preferences and falls back to "user". Any other type string only shows
	 * an empty panel.
	 */
	public void displayNoNewactivitiesMessage(String type){
		loadOnBoardingDilaog();
		LinearLayout layout=(LinearLayout)getView().findViewById(R.id.noNewTodosToDisplay);
		layout.setVisibility(View.VISIBLE);
		TextView messageText=(TextView)getView().findViewById(R.id.noNewActivitiesTextMessage);
		Button browseFeedButton=(Button)getView().findViewById(R.id.browseFeedButton);
		String user = "user";
		SharedPreferences appPreferences = RGUtility.getSharedPreferences();
		if(appPreferences!= null && appPreferences.getString("username", "") !=null){
			user = appPreferences.getString("username", "");
		}
		if(type.equals("no todo")){
			messageText.setText(String.format(getResources().getString(R.string.no_todo), user));
			browseFeedButton.setOnClickListener(this);
			
		}else if(type.equals("no activities")){
			messageText.setText(String.format(getResources().getString(R.string.no_todo), user));
			browseFeedButton.setVisibility(View.GONE);
		
		}else if(type.equals("project over")){
			// Project-over and not-started cases also hide the list itself.
			toDoListView.setVisibility(View.GONE);
			browseFeedButton.setVisibility(View.GONE);
			messageText.setText(String.format(getResources().getString(R.string.project_over), user));
			
		}else if(type.equals("project to begin")){
			toDoListView.setVisibility(View.GONE);
			String date="";
			if(RGDataCache.getDataCache().getProject(Integer.parseInt(RGAppUtility.getSelectedProjectId())) != null){
				
				 date=RGDataCache.getDataCache().getProject(Integer.parseInt(RGAppUtility.getSelectedProjectId())).getStart_date();

			}
			 else {
				 // Without the cached project the date stays empty, but the message is still
				 // formatted after the login redirect.
				 RGAppUtility.redirectToLogin(getActivity());
			 }
			
			messageText.setText(String.format(getResources().getString(R.string.project_to_be_started), user,RGUtility.getDateString(date)));
			browseFeedButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The result comes back through recievedAssignmentList, errorInAssignmentList or
	 * cancelledAssignmentList.
	 */
	public  void callAssignmentListApi(){
		RGAssignmentListApi assignmentListApi=new RGAssignmentListApi(this, this, getActivity());
		assignmentListApi.getAssignmentList(RGAppUtility.getSelectedProjectId());
	} 

	@SuppressWarnings("unchecked")
	public ArrayList<Object> sortAssignments(ArrayList<Assignment> unsortedAssignments){
		ArrayList<Assignment> assignmentsTodo=new ArrayList<Assignment>();
		ArrayList<Assignment> assignmentsWeb=new ArrayList<Assignment>();
		ArrayList<Assignment> assignmentsCompleted=new ArrayList<Assignment>();
		ArrayList<Assignment> assignmentPendingComplete=new ArrayList<Assignment>();

		ArrayList<Object> sortedAssignments=new ArrayList<Object>();

		for(Assignment assignment:unsortedAssignments){


			// Completed non-probe entries go to Completed. Failed or pending submissions also go
			// to the Completed group, placed after it. Of the rest, non-mobile entries go to Web
			// and mobile ones not already completed go to To do.
			if(assignment.getState().equals("completed")&& !assignment.getProbe()){
				assignmentsCompleted.add(assignment);
			}else if(!assignment.getState().equals("failed submit")&&!assignment.getState().equals("pending submit")&&!assignment.getState().equals("pending file submit")){
				if(!assignment.getMobile()){				
					assignmentsWeb.add(assignment);				

				}else{
					if(!assignment.isAlreadyCompleted())
						assignmentsTodo.add(assignment);
				}
			}else{
				assignmentPendingComplete.add(assignment);
			}
		}

		groupItems = new ArrayList<TodoListGroupItem>();

		if (assignmentsTodo != null && assignmentsTodo.size() > 0) {
			sortedAssignments.add(assignmentsTodo);
			TodoListGroupItem todoListGroupItem = new TodoListGroupItem();
			todoListGroupItem.setGroupTitle(getActivity().getResources().getString(R.string.to_do));
			todoListGroupItem.setGroupSubTitle(getActivity().getResources().getString(R.string.tap_to_view));
			groupItems.add(todoListGroupItem);

			// A To do group hides the no-activities panel left by an earlier call.
			LinearLayout layout=(LinearLayout)getView().findViewById(R.id.noNewTodosToDisplay);
			layout.setVisibility(View.GONE);
		} else {
			displayNoNewactivitiesMessage("no todo");
		}

		if (assignmentsWeb != null && assignmentsWeb.size() > 0) {
			sortedAssignments.add(assignmentsWeb);
			TodoListGroupItem todoListGroupItem =  new TodoListGroupItem();
			todoListGroupItem = new TodoListGroupItem();
			todoListGroupItem.setGroupTitle(getActivity().getResources().getString(R.string.web));
			todoListGroupItem.setGroupSubTitle(getActivity().getResources().getString(R.string.login_to_complete));
			groupItems.add(todoListGroupItem);
		} 

		if ((assignmentsCompleted != null && assignmentsCompleted.size() > 0) || (assignmentPendingComplete!=null && assignmentPendingComplete.size()>0)) {

			if(assignmentsCompleted != null && assignmentsCompleted.size() > 0){
				if(assignmentPendingComplete!=null && assignmentPendingComplete.size()>0){
					ArrayList<Assignment>  assignmentlistCompletedWithPending =  sortAssignmentWithCompletedDate(assignmentsCompleted);
					// Inserting at index size() appends, so pending submissions follow the
					// completed ones. Example: 2 completed plus 1 pending give the 2 newest-first,
					// then the pending one at index 2.
					assignmentlistCompletedWithPending.addAll(assignmentsCompleted.size(),assignmentPendingComplete);
					sortedAssignments.add(assignmentlistCompletedWithPending);
				}else {
					sortedAssignments.add(sortAssignmentWithCompletedDate(assignmentsCompleted));
				}
			}else {
				sortedAssignments.add(assignmentPendingComplete);
			}
			TodoListGroupItem todoListGroupItem = new TodoListGroupItem();
			todoListGroupItem = new TodoListGroupItem();
			todoListGroupItem.setGroupTitle(getActivity().getResources().getString(R.string.completed));
			todoListGroupItem.setGroupSubTitle(getActivity().getResources().getString(R.string.tap_to_view));
			groupItems.add(todoListGroupItem);
		}

		return sortedAssignments;
	}

	/**
	 * Callback of the draft-response request. It copies each returned response onto the matching
	 * new or draft server assignment and marks it draft. It then caches and writes the whole list
	 * and draws it.
	 */
	@Override
	public void responseDraft(RGDraftResponseResponseBean responseBean) {
		loadOnBoardingDilaog();
		for(Response response: responseBean){
			for(Assignment assignment: AssignmentListFromServer){
				// Ids are compared with equals, so boxed values match by value.
				if(response.getAssignment_id().equals(assignment.getId())){
					if(assignment.getState().equals("new") || assignment.getState().equals("draft")){
						assignment.setState("draft");
						assignment.setResponse_id(response.getId());
						assignment.setResponse(response);
					}
				}

			}
		}

		// The merged list from recievedAssignmentList replaces the cached list here, so pending
		// and completed local entries survive.
		RGDataCache.getDataCache().setAssignment(Integer.parseInt(RGAppUtility.getSelectedProjectId()),AssignmentListFromServer);
		RGAppUtility.writeToFile(GarbeTraApp.getSharedApplication().getApplicationContext(), RGConstants.CACHE_FILENAME,RGDataCache.getDataCache());


		sortedAssignments = sortAssignments(AssignmentListFromServer);

		if (sortedAssignments != null && sortedAssignments.size() > 0) {

			expandableListAdapter = new RGExpandableListAdapter(
					getActivity(), groupItems, sortedAssignments);	


			toDoListView.setAdapter(expandableListAdapter);
			int leftBounds=RGUtility.getDisplatWidth(getActivity())-RGUtility.getDpsFromPixel(32,getActivity());
			int rightBounds=RGUtility.getDisplatWidth(getActivity())-RGUtility.getDpsFromPixel(10,getActivity());
			toDoListView.setIndicatorBounds(leftBounds,rightBounds);
			if(groupItems.get(0).getGroupTitle().equals(getActivity().getResources().getString(R.string.to_do))){
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						toDoListView.expandGroup(0);

					}  
				}, 200); 
			}
		}


	}

	@Override
	public void errorInDraftResponse() {

	}

	@Override
	public void errorInAssignmentList() {

	}   

	/**
	 * Runs only after a list has been shown and a cached list exists. sortAssignments rebuilds
	 * groupItems from the cache, and the adapter is then told to redraw.
	 */
	@Override
	public void refreshUI() {
		super.refreshUI();
		
		if(expandableListAdapter!=null&& sortedAssignments != null && sortedAssignments.size() > 0 && RGDataCache.getDataCache().getAssignmentList(Integer.parseInt(RGAppUtility.getSelectedProjectId()))!=null && getActivity()!=null){
			sortAssignments(RGDataCache.getDataCache().getAssignmentList(Integer.parseInt(RGAppUtility.getSelectedProjectId())));
			expandableListAdapter.notifyDataSetChanged();
		}
	}

	public void refreshAssignmentList(){
		
		if(getActivity()!=null){
			RGOperationQueue operationQueue = RGOperationQueue.getRequestQueue(getActivity().getApplicationContext());
			// Only fetches when fewer than two network operations are queued.
			if(operationQueue.size()<2){
				callAssignmentListApi();
			}		
		}

	}

	@Override
	public void cancelledResponseDraft() {
		// On cancel, a non-empty cached list is shown instead. With no cached list, only the
		// walkthrough runs.
		if(RGDataCache.getDataCache().getProject(Integer.parseInt(RGAppUtility.getSelectedProjectId()))==null){
			RGAppUtility.redirectToLogin(getActivity());
		}else if(RGDataCache.getDataCache().getProject(Integer.parseInt(RGAppUtility.getSelectedProjectId())).getAssignmentList() != null && RGDataCache.getDataCache().getProject(Integer.parseInt(RGAppUtility.getSelectedProjectId())).getAssignmentList().size()>0 ){
			loadOnBoardingDilaog();
			displayFromCache();
		}else{
			loadOnBoardingDilaog();
		}
		
	}

	@Override
	public void cancelledAssignmentList() {
		// Same fallback as cancelledResponseDraft: show the cache when it has entries, otherwise
		// only the walkthrough.
		if(RGDataCache.getDataCache().getProject(Integer.parseInt(RGAppUtility.getSelectedProjectId()))==null){
			RGAppUtility.redirectToLogin(getActivity());
		}else if(RGDataCache.getDataCache().getProject(Integer.parseInt(RGAppUtility.getSelectedProjectId())).getAssignmentList() != null && RGDataCache.getDataCache().getProject(Integer.parseInt(RGAppUtility.getSelectedProjectId())).getAssignmentList().size()>0 ){
			loadOnBoardingDilaog();
			displayFromCache();
		}else{
			loadOnBoardingDilaog();
		}
		
	} 

	/**
	 * Sorts the given list in place, newest completion first, and returns that same list.
	 */
	private ArrayList<Assignment> sortAssignmentWithCompletedDate(ArrayList<Assignment> assigmentListToSort){

		Collections.sort(assigmentListToSort, new Comparator<Assignment>() {

			@Override
			public int compare(Assignment a1, Assignment a2) {

				// The pattern covers up to seconds. parse(String) reads only that leading part, so
				// trailing offset text is not used.
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
				Date d1= null;
				Date d2= null;

				try {
					String d = a1.getCompleted_date();
					if(d!=null){
						d1= f.parse(a1.getCompleted_date());
					}else{
						// Entries without a completion date get a fixed fallback timestamp, which
						// places them among the others.
						d1= f.parse("2013-03-17T18:44:19+05:30");
					}

					String d2String = a2.getCompleted_date();
					if(d2String!=null){
						d2= f.parse(a2.getCompleted_date());
					}else{
						d2= f.parse("2013-03-17T18:44:19+05:30");
					}

				} catch (ParseException e) {

					e.printStackTrace();
				}  


				// Comparing d2 with d1 reverses the natural order, giving newest first.
				return d2.compareTo(d1);
			}

		});
		return assigmentListToSort;
	}

	/**
	 * Offers a choice between the feed of the selected assignment's activity and its details
	 * screen. It relies on the selected fields set by an earlier list tap.
	 */
	public void showAlertDialogForInfluenced(String msg){

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());         
		TextView myMsg = new TextView(getActivity());
		myMsg.setText(msg);
		myMsg.setTextColor(Color.WHITE);
		myMsg.setTextSize(20);
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);            
		alertDialog.setView(myMsg);

		alertDialog.setPositiveButton(GarbeTraApp.getSharedApplication().getResources().getString(R.string.go),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Bundle bundle=new Bundle();
				bundle.putInt(getResources().getString(R.string.assignment_id), selectedResponseId);
				bundle.putLong("assignment id", selectedAssignmentId);
				bundle.putString(getResources().getString(R.string.assignment_name), selectedAssignmentTitle);
				Assignment assignmentForFeed = null;
				int  activityId = -1;	
				// The activity id comes from the cached assignment's Response. It stays -1 when
				// either is missing, which shows a not-found toast.
				if(RGDataCache.getDataCache().getAssignment(Integer.parseInt(RGAppUtility.getSelectedProjectId()), selectedResponseId, selectedAssignmentId)!=null){
					assignmentForFeed=RGDataCache.getDataCache().getAssignment(Integer.parseInt(RGAppUtility.getSelectedProjectId()), selectedResponseId,selectedAssignmentId);
					if (assignmentForFeed.getResponse() != null)
						activityId = assignmentForFeed.getResponse()
								.getActivity_id();
				}
				if (activityId != -1) {
					bundle.putInt("activity id", activityId);
					RGFeedFragment feedFragment = new RGFeedFragment(_uploadProgressListener, _uploadQueueListener);
					feedFragment.setArguments(bundle);
					RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(feedFragment, false);
				} else {
					RGUtility.showCenteredToast(getActivity(),getActivity().getResources().getString(R.string.activity_not_found));
				}
				dialog.dismiss();
			}
		});

		// Close opens the details screen with the same bundle keys as the list tap.
		alertDialog.setNegativeButton(GarbeTraApp.getSharedApplication().getResources().getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						RGToDoDetails toDoDetailsFragment=new RGToDoDetails(_uploadProgressListener, _uploadQueueListener, false);			
						Bundle bundle=new Bundle();
						bundle.putInt(getResources().getString(R.string.assignment_id), selectedResponseId);
						bundle.putLong("assignment id", selectedAssignmentId);
						bundle.putString(getResources().getString(R.string.assignment_name), selectedAssignmentTitle);
						toDoDetailsFragment.setArguments(bundle);		
						RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(toDoDetailsFragment, false);
					}
				});
		alertDialog.setCancelable(true);

		alertDialog.show();
	} 

	public boolean isShowSwitchProjectAlert() {
		return showSwitchProjectAlert;
	}

	public void setShowSwitchProjectAlert(boolean showSwitchProjectAlert) {
		this.showSwitchProjectAlert = showSwitchProjectAlert;
	}

	public String getPushProjectId() {
		return pushProjectId;
	}

	public void setPushProjectId(String pushProjectId) {
		this.pushProjectId = pushProjectId;
	}

	public String getPushResponseId() {
		return pushResponseId;
	}

	public void setPushResponseId(String pushResponseId) {
		this.pushResponseId = pushResponseId;
	}

	public String getPushType() {
		return pushType;
	}

	/**
	 * Only takes effect if called before the fragment's next onStart.
	 */
	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public String getPushCommentId() {
		return pushCommentId;
	}

	public void setPushCommentId(String pushCommentId) {
		this.pushCommentId = pushCommentId;
	} 
}
