/*
 * Shows one assignment's form, lets the user fill it in, and saves it as a draft or submits it by
 * queueing file uploads and a response update. onCreateView finds the assignment in the data cache
 * and loads its response from the server (draft or get call) or from the cache. Either path ends
 * in createTodoForm, which builds one view per field. Before every save, createPutResponseObject
 * reads the widgets back into the shared fieldResponse list. callUploadVideoApi and
 * callPutResponseApi then queue the work, using the assignment state strings to hold back the put
 * while files are pending. Photos and videos picked through createDialog come back through
 * onActivityResult, and a fused location client keeps the latest location for the response
 * position.
 */
package com.garbetra.revenext.framents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fenvavel.fenvavel.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.garbetra.revenext.activities.RGCameraActivity;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.activities.RGVideoPlayer;
import com.garbetra.revenext.api.RGApiConstants;
import com.garbetra.revenext.api.RGBaseApi;
import com.garbetra.revenext.api.RGDeleteApi;
import com.garbetra.revenext.api.RGDraftResponseApi;
import com.garbetra.revenext.api.RGGetResponseApi;
import com.garbetra.revenext.api.RGPutResponseApi;
import com.garbetra.revenext.api.RGUploadPhotoApi;
import com.garbetra.revenext.api.RGVideoAuthParamApi;
import com.garbetra.revenext.api.beans.response.RGDeleteResponseBean;
import com.garbetra.revenext.api.beans.response.RGDraftResponseResponseBean;
import com.garbetra.revenext.api.beans.response.RGGetResponseResponseBean;
import com.garbetra.revenext.api.beans.response.RGPutResponseResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.app.GarbeTraApp;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.fragments.RGBaseFragment;
import com.garbetra.revenext.fragments.RGFeedFragment;
import com.garbetra.revenext.interfaces.RGDeleteApiListener;
import com.garbetra.revenext.interfaces.RGDraftResponseApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGGetResponseApiListener;
import com.garbetra.revenext.interfaces.RGMeasuredProgressListener;
import com.garbetra.revenext.interfaces.RGPutResponseApiListener;
import com.garbetra.revenext.interfaces.RGUploadQueueListener;
import com.garbetra.revenext.models.Assignment;
import com.garbetra.revenext.models.AssignmentId;
import com.garbetra.revenext.models.BodyForMultiChoice;
import com.garbetra.revenext.models.Field;
import com.garbetra.revenext.models.FieldResponses;
import com.garbetra.revenext.models.Id;
import com.garbetra.revenext.models.PhotoBody;
import com.garbetra.revenext.models.Position;
import com.garbetra.revenext.models.PutFieldResponse;
import com.garbetra.revenext.models.Response;
import com.garbetra.revenext.utilities.LazyLoading.FileCache;
import com.garbetra.revenext.utilities.LazyLoading.ImageLoader;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGImageUtils;
import com.garbetra.revenext.utilities.RGOperationFileQueue;
import com.garbetra.revenext.utilities.RGOperationQueue;
import com.garbetra.revenext.utilities.RGUtility;
import com.garbetra.revenext.utilities.RGVisiblityHandler;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * Registers itself as the listener for its own API calls, widgets and location client. The upload
 * progress and queue listeners arrive only through the three-argument constructor.
 */
public class RGToDoDetails extends RGBaseFragment implements RGDraftResponseApiListener,RGPutResponseApiListener,RGGetResponseApiListener,OnClickListener,OnCheckedChangeListener ,OnEditorActionListener,Serializable, OnTouchListener,ConnectionCallbacks, OnConnectionFailedListener,OnLongClickListener,RGDeleteApiListener,LocationListener{

	private static final long serialVersionUID = 1L;
	LinearLayout assignmentBodyLayout;
	Button onBoardingButton;
	Button submitButton;
	Button draftOrCancelButton;
	EditText editText;
	/**
	 * Response entries being edited. They are set from the draft, get or cached response and
	 * rewritten from the widgets by createPutResponseObject before each save.
	 */
	ArrayList<FieldResponses>fieldResponse;
	/**
	 * Snapshot taken from the current response when data loads. backPressed and
	 * isResponseObjectChanged compare against it to decide whether a draft must be saved.
	 */
	ArrayList<FieldResponses> fieldResponsesCopy;
	TextView backButton, assignmentTitle;
	RGOperationQueue operationQueue;
	RGOperationFileQueue operationFileQueue;
	RGDraftResponseResponseBean draftResponseBean;
	View view;

	String projectId;
	LayoutInflater layoutInflater;
	Long assignmentId;
	String assignmentName;
	Assignment assignment ;
	/**
	 * Set when a picker or the camera returns a file, so the onResume that follows rebuilds the
	 * form to show it. It is cleared in onPause and after that rebuild.
	 */
	boolean dataHasChanged;
	private Uri fileUri;
	String filePath;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	//for request image
	Uri selectedImageUri; 
	/**
	 * Id of the response being edited. It is read from the arguments, replaced by the response
	 * bean's id in createTodoForm, and used to match queued put requests.
	 */
	int responseId;
	/**
	 * Field whose upload button was tapped, taken from the button tag. onActivityResult uses it to
	 * find the field response and then sets it to -1.
	 */
	int fieldId;
	private RGDeleteApiListener deleteApiListener;
	private RGExceptionApiListener exceptionApiListener;
	private Location mLastLocation;
	GoogleApiClient mGoogleApiClient;
	RGMeasuredProgressListener uploadProgressListener;
	RGUploadQueueListener uploadQueueListener;
	/**
	 * True when editing an already completed assignment. The back control then pops two fragments,
	 * the draft button reads Cancel, and responseId comes from the response id argument.
	 */
	boolean isCompleted;


	/**
	 * Marks that a draft or get call is running, so requestDidFinish handles the end of that call
	 * itself instead of passing it to the base class.
	 */
	boolean isDraftOrGetResponseApiCall;	
	
	//This will be set To true when Photo or Video will be slected by User.
	//Otherwise it will always be false
	boolean fileSelected = false;
	/**
	 * Request code for recording a video through RGCameraActivity. The camera photo uses 3, the
	 * gallery photo 1 and the gallery video 4.
	 */
	private final int TYPE_RECORD_VIDEO = 2;
	/**
	 * Leaves both upload listeners null and isCompleted false.
	 */
	public RGToDoDetails(){
		
	}
	/*
	 * @param : uploadProgressListener - that receives the upload progress.
	 * @param : uploadQueueListener - that hanle the upload queue
	 * @param : isComplete - whether the assignment is already completed
	 */
	public RGToDoDetails(RGMeasuredProgressListener uploadProgressListener, RGUploadQueueListener uploadQueueListener,boolean isComplete){
		this.uploadProgressListener=uploadProgressListener;
		this.uploadQueueListener = uploadQueueListener;
		isCompleted = isComplete;
	}
	
	/*
	 * method to initialize the parent view and set all the data object
	 * We initilize the object(View) and initialize all the variables need for displying the data
	 * @param : LayoutInflater 
	 * @param : viewGroup
	 * @param : bundle that hold all the information of what comes from the previous screen.   
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.todo_detail_fragment, container, false);//layout of this fragment is inflated
		Bundle arguments = getArguments();  
		if(null==arguments){
			Crashlytics.log(Log.ERROR,"DEBUG_LOG","Bundle value is NULL!");
		}
		if(getActivity()==null){
			Crashlytics.log(Log.ERROR,"DEBUG_LOG","getActivity() returns NULL!");
		}
		else
		if(getActivity().getResources()==null){
			Crashlytics.log(Log.ERROR,"DEBUG_LOG","getResources() returns NULL!");
		}
		responseId = arguments.getInt(getActivity().getResources().getString(R.string.assignment_id));
		// responseId first takes the int stored under the assignment id key. When that is 0, or
		// the assignment is completed, the long stored under the response id key is cast to int
		// instead; for example, a completed assignment opened with response id 58 ends with
		// responseId 58.
		if(responseId==0 || isCompleted){
			responseId = (int) arguments.getLong(getActivity().getResources().getString(R.string.response_id));
		}
		assignmentId = arguments.getLong("assignment id");
		projectId = RGAppUtility.getSelectedProjectId();
		// Looks the assignment up in the data cache by project, response id and assignment id;
		// everything in the else branch depends on a non-null result.
		assignment = RGDataCache.getDataCache().getAssignment(Integer.parseInt(RGAppUtility.getSelectedProjectId()), responseId, assignmentId);
		if(assignment!=null){
			assignment.setAlreadyCompleted(isCompleted);
		}
		if(assignment==null){
			if(!RGMenuFragmentActivity.getsSharedMenu().popContentFragment()){//return to previous screen as the assignment could not be found, now if we cannot go to previous screen finish the activity
				getActivity().finish();
			}
		}else{
			// The cached assignment's id replaces the value read from the arguments.
			assignmentId = assignment.getId();
			assignmentName = arguments.getString(getActivity().getResources().getString(R.string.assignment_name));
			assignmentBodyLayout =(LinearLayout) view.findViewById(R.id.assignmentBody);
			scrollView = (ScrollView)view.findViewById(R.id.scrollView1);
			
			operationQueue = RGOperationQueue.getRequestQueue(getActivity().getApplicationContext());
			// The file queue is given uploadQueueListener, which stays null when the no-argument
			// constructor was used.
			operationFileQueue = RGOperationFileQueue.getRequestFileQueue(getActivity().getApplicationContext(),uploadQueueListener);
			initViews();
			layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

			// Goes to the server only when online and the assignment is either not pending or has
			// no response yet. Otherwise, including every offline open, the cached response is
			// used.
			if(RGUtility.isNetworkAvailable(getActivity())&&(assignment.isPending()==false||assignment.getResponse()==null)){
				getDataFromServer();
			}
			else{
				getDataFromCache();
			}
		}
		// These two listeners are handed to RGDeleteApi in onLongClick.
		deleteApiListener = this;
		exceptionApiListener = this;
		// Re-arms the submit guard that onClick clears on each submit tap.
		submitButtonEnabled=true;
		return view;
	}

	/**
	 * responsible for displaying the onBoarding guide for the screen
	 */
	private void loadOnBoardingDilaog(){
		// Onboarding flags are stored per user as a binary string under the user id key; bit 00010
		// marks this screen's guide as seen.
		String userId = Long.toString(RGUtility.getSharedPreferences().getLong("userId", 0));
		String onBoardingValue = RGUtility.getSharedPreferences().getString(userId, ""); 
		int onBoardnumber = Integer.parseInt(onBoardingValue, 2);
		int toDodetailNumber = Integer.parseInt("00010", 2);
		int numberAllZero = Integer.parseInt("00000", 2);
		// Example: a stored "101" parses to 5, and 5 & 2 is 0, so the guide is shown. Then 5 | 2 =
		// 7 is written back as "111", and the test fails on the next load.
		if((onBoardnumber&toDodetailNumber)==numberAllZero){
			int updatedOnBoardNumber = onBoardnumber|toDodetailNumber;
			loadActivityDialog().show();
			SharedPreferences appPreferences = RGUtility.getSharedPreferences();
			Editor prefsEditor = appPreferences.edit();
			prefsEditor.putString(userId, Integer.toBinaryString(updatedOnBoardNumber));
			prefsEditor.commit();
		}
	}
	
	/*
	 * Method to get the data from the server.
	 */
	public void getDataFromServer(){
		// Checked in requestDidFinish, which decrements the shared API counter for this call.
		isDraftOrGetResponseApiCall = true;
		    // A "new" assignment gets a draft requested for its id; otherwise the existing
		    // response is fetched by responseId. Results return through responseDraft or
		    // recievedResponse, and errors or cancels fall back to getDataFromCache.
		    if(assignment.getState().equals("new")){
		    	RGDraftResponseApi rgDraftResponseApi = new RGDraftResponseApi(this,this,getActivity());
		    	Log.i("serverResponse", "rgDraftResponseApi inside details");
		    	ArrayList<AssignmentId> assignmentIdArray = new ArrayList<AssignmentId>();
		    	AssignmentId assignId = new AssignmentId();
		    	assignId.setAssignment_id(assignment.getId());
		    	assignmentIdArray.add(assignId);
		    	rgDraftResponseApi.draftResponse(projectId, assignmentIdArray);
		    }else{
		    	Log.i("serverResponse", "RGGetResponseApi");
		    	RGGetResponseApi rgGetResponseApi = new RGGetResponseApi(this, this, getActivity());
		    	rgGetResponseApi.getResponse(projectId, Integer.toString(responseId));
		    }
	}
	
	/*
	 * Method to get the data from the cache
	 */
	public void getDataFromCache(){
		Response responseBeanFromCache = null;
    	// Both branches look the response up by the assignment's response id.
    	if(assignment.getState().equals("new")){
    		responseBeanFromCache = RGDataCache.getDataCache().getResponse( Integer.parseInt(projectId), assignment.getResponse_id());
    	}else{
    		responseBeanFromCache = RGDataCache.getDataCache().getResponse( Integer.parseInt(projectId), assignment.getResponse_id());
    	}
    	if (responseBeanFromCache != null) {
    		Log.i("NULL CHECK", "Setting cache field response > getDataFromCache");
    		// Sets the edited list, currentResponse and the snapshot that backPressed later
    		// compares against.
    		this.setFieldResponse(responseBeanFromCache.getField_responses());
			currentResponse = assignment.getResponse();
			fieldResponsesCopy = currentResponse.getFieldResponseCopy();
			// The form is rebuilt either way; createTodoForm clears the body first.
			if(assignmentBodyLayout.getChildCount()==0){
	    		createTodoForm(responseBeanFromCache);
			}else{
				createTodoForm(responseBeanFromCache);
			}
    	}else{
    		// With no cached response the form stays empty and only a toast is shown.
    		RGUtility.showToast(GarbeTraApp.getSharedApplication(), getActivity().getResources().getString(R.string.network_not_avilable));
    	}
    	// The onboarding guide is checked whether or not a response was found.
    	loadOnBoardingDilaog();
	}
	/*
	 * Called when this fragment becomes visible; checks the location setting and connects the location client
	 */
	@Override
	public void onStart() {
		// The location-disabled alert is offered only until the preference records that it was
		// shown; checkForLocation sets that flag when it alerts.
		if(!getLocationAlertPref()){
			checkForLocation();
		}
		// A new client is built on every start and disconnected in onStop; location updates begin
		// in onConnected.
		buildGoogleApiClient();
	    mGoogleApiClient.connect();
		super.onStart();
		Log.i("TODO DETAIL LOOP","onStart");
	}	
	
	
	/* 
	 * function that will be called when this screen will resume
	 */
	@Override
	public void onResume() {
		submitButtonEnabled=true;
		Log.i("TODO DETAIL LOOP","onResume");
		super.onResume();
		// After a file pick, dataHasChanged forces a rebuild so the new photo or video appears;
		// otherwise the scroll position saved in onPause is restored.
		if(currentResponse != null && dataHasChanged){
			if(currentResponse != null){
				createTodoForm(currentResponse);
			}
			dataHasChanged = false;
		}else{
			if(scrollView!=null){
				scrollView.smoothScrollTo(scrollX, scrollY);
			}	
		}
		// Restarts the updates that onPause stopped, but only when the client is already
		// connected; a fresh connection starts them in onConnected instead.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
	        startLocationUpdates();
	    }
	}
	
	/*
	 * Method to initialize the views with there reference from the layuot file of the screen
	 */
	private void initViews(){
		backButton = (TextView) view.findViewById(R.id.backTextView);
		onBoardingButton = (Button)view.findViewById(R.id.onBoardingButton);
		onBoardingButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		assignmentTitle = (TextView) view.findViewById(R.id.todoPageHeader);
		// assignmentName must be set before initViews runs, since the title is filled from it
		// here.
		assignmentTitle.setText(assignmentName);
	}
	
	/**
	 * 
	 * @return - this method loads the dialog and returns the dialog to the calling class
	 * This id on boarding screen 
	 */
	private Dialog loadActivityDialog(){
		// Full-screen translucent dialog without a title bar, holding the activity_dialog layout;
		// its close image dismisses it.
		Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.activity_dialog, null, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(view, params);
		dialog.setCancelable(true);
		ImageView closeButton =(ImageView) dialog.findViewById(R.id.closeImageView);
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/*
	 * Method to handle the click of the different UI elements are all handled here
	 */
	@Override
	public void onClick(View view) {
		// Completed assignments leave by popping two fragments without saving; others go through
		// backPressed, which may save a draft first.
		if(view.getId() == R.id.backTextView ){
			if(isCompleted){
				RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
				RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
			}else{
			backPressed();
			}
		}else if(view.getId() == R.id.onBoardingButton){
			loadActivityDialog().show();
		}else if(view.getId() == R.id.submitButton){
			// submitButtonEnabled stops repeated taps from submitting twice. It is set true again
			// by the empty-response and influenced dialogs, in onResume and in onCreateView.
			if(submitButtonEnabled){
			submitButtonEnabled = false;
			dismissKeyboard();
			// Widget values are copied into the field responses before the emptiness check reads
			// them.
			createPutResponseObject();
			if(assignment.getResponse().isResponseEmpty()){
				showAlertDialogForEmptyResponse(getActivity().getResources().getString(R.string.submit_anyway));
			}else{
			submitResponse();
			}
			}
		}else if(view.getId() == draftOrCancelButton.getId()){
			dismissKeyboard();
			// draftOrCancelButton exists only after createTodoForm has added the bottom bar. For
			// completed assignments it reads Cancel and just leaves; otherwise the widgets are
			// saved as a draft.
			if(isCompleted){
				RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
			}else{
				createPutResponseObject();
				callDraftResponse();
			}
		}else if(view.getId() == R.id.uploadPhotoButton){
			// Upload buttons carry their field id as tag; it is kept in fieldId until the picker
			// or camera result arrives.
			this.fieldId =  (Integer) view.getTag();
			createDialog("image");
		}else if(view.getId() == R.id.uploadVideoButton){
			this.fieldId =  (Integer) view.getTag();
			createDialog("video");
		}else if(view.getId() == R.id.place_thumbnail){
			// Place video thumbnails carry the video url under R.string.url; without it a toast is
			// shown instead of playback.
			Intent videoIntent = new Intent(getActivity(), RGVideoPlayer.class);
			if(view.getTag(R.string.url) != null){
				videoIntent.putExtra(getResources().getString(R.string.url),view.getTag(R.string.url).toString());
				startActivity(videoIntent);
			}else{
				RGUtility.showToast(getActivity(), getActivity().getString(R.string.no_video_found));
			}
		} else if (view.getId() == R.id.place_photo) {
			// Opens the photo that the image loader cached under that url in a generic image
			// viewer; failures are only printed.
			if (view.getTag(R.string.url) != null) {
				Intent photoIntent = new Intent();
				FileCache fileCache = new FileCache(getActivity());
				File photoFile;
				try {
					photoFile = fileCache.getFile(view.getTag(R.string.url)
							.toString());
					photoIntent.setAction(android.content.Intent.ACTION_VIEW);
					photoIntent.setDataAndType(Uri.fromFile(photoFile),
							"image/*");
					startActivity(photoIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				RGUtility.showToast(getActivity(),
						getActivity().getString(R.string.no_image_found));
			}
		}else if(view.getId() == R.id.playAudioButton){
			if(view.getTag(R.string.url)!=null){
				Intent photoIntent = new Intent(Intent.ACTION_VIEW);
				String extractedUrl =view.getTag(R.string.url).toString();
				if(extractedUrl!=null){
					try {
						photoIntent.setDataAndType(Uri.parse(extractedUrl), "audio/*");
						startActivity(photoIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
			    	RGUtility.showCenteredToast(getActivity(),getActivity().getString(R.string.error_audio_not_found));
			    }
		}else if(view.getId() == R.id.requestImage){
			// Request photo cells are tagged "server" with a remote url, which is opened from the
			// file cache, or "local" with the stored content uri string.
			String type = (String)view.getTag(R.string.type);
			if(view.getTag(R.string.url)!=null){
				//image is already selected show it to user
				Intent photoIntent = new Intent();
				photoIntent.setAction(android.content.Intent.ACTION_VIEW);
				if(type!=null && type.equals("server")){
					try {
						FileCache fileCache = new FileCache(getActivity());
						File photoFile = fileCache.getFile(view.getTag(R.string.url).toString());
						photoIntent.setDataAndType(Uri.fromFile(photoFile), "image/*");
					} catch (Exception e) {
					e.printStackTrace();
				}
				}else if(type!=null && type.equals("local")){
					try {
						String strUri =(String) view.getTag(R.string.url);
						photoIntent.setDataAndType(Uri.parse(strUri), "image/*");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				startActivity(photoIntent);
			}else{
				RGUtility.showToast(getActivity(),getActivity().getResources().getString(R.string.not_found));
			}
		}
		
	}

	/*
	 * Method to submit the response 
	 */
	private void submitResponse(){
		// The latest location is written into the response before anything is queued.
		setResponseLocation();
		callUploadVideoApi();//queue pending file uploads
		// When callUploadVideoApi has queued files, it leaves the state at "pending upload". The
		// state then moves to "pending file submit", so no put is queued now, and
		// callPutResponseApi returns early for this assignment while that state holds.
		if(assignment.getState().equals("pending upload")){//file already in upload queue so no need for putresponce
			assignment.setPending(true);
			assignment.setState("pending file submit"); //Pending upload removed so it wont revert this back
		}else{
			callPutResponseApi(false);//not to be saved as a draft
		}
		// The whole data cache is written to the cache file after the state change.
		RGAppUtility.writeToFile(GarbeTraApp.getSharedApplication().getApplicationContext(), RGConstants.CACHE_FILENAME, RGDataCache.getDataCache());
		
		// Online, an uninfluenced assignment offers to open the feed, and the rest show success
		// and pop. Offline, an offline toast is shown and the screen pops.
		if(RGUtility.isNetworkAvailable(getActivity())){
				if(assignment.getVisibility().equals("uninfluenced") && RGUtility.isNetworkAvailable(getActivity())){
					showAlertDialogForInfluenced(getActivity().getResources().getString(R.string.view_response_uninfluenced));
				}else{
					if(RGUtility.isNetworkAvailable(getActivity())){
						RGUtility.showCenteredToast(GarbeTraApp.getSharedApplication(), GarbeTraApp.getSharedApplication().getResources().getString(R.string.submit_success));
					}else{
						RGUtility.showCenteredToast(GarbeTraApp.getSharedApplication(), GarbeTraApp.getSharedApplication().getResources().getString(R.string.offline));
					}
					// A completed assignment pops one extra fragment before the normal pop.
					if(isCompleted){
						RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
					}
					if(!RGMenuFragmentActivity.getsSharedMenu().popContentFragment()){//return to the previous screen return true if it can go to previous screen and no exception
						getActivity().finish();//if it fails to go to pervious screen finish the activity
					}
				}
			}else{
				RGUtility.showCenteredToast(GarbeTraApp.getSharedApplication(), GarbeTraApp.getSharedApplication().getResources().getString(R.string.offline));
				if(!RGMenuFragmentActivity.getsSharedMenu().popContentFragment()){
				getActivity().finish();
				}
			}
			//asignment must be moved to some other list
			if(assignment.getType().equals("many")){
			// For "many" assignments a copy is appended to the project's cached assignment list.
			// The copy is marked completed only when this screen was editing a completed one.
			ArrayList<Assignment>assignmentArray = RGDataCache.getDataCache().getAssignmentList(Integer.parseInt(RGAppUtility.getSelectedProjectId()));
			Assignment assignmentCopy = assignment.newCopy();
			if(isCompleted){
				assignmentCopy.setAlreadyCompleted(true);
			}else{
				assignmentCopy.setAlreadyCompleted(false);
			}
			assignmentArray.add(assignmentCopy);
			}
			// Static flag that makes the list fragment reload assignments.
			RGToDoListFragment.callAssignmentApi = true;
	}
	
	/**
	 * Requests a draft for assignmentId; the result reaches responseDraft just like the
	 * new-assignment path of getDataFromServer.
	 */
	public void getAssignmentDetails(){
		RGDraftResponseApi rgDraftResponseApi = new RGDraftResponseApi(this,this,getActivity());
		ArrayList<AssignmentId> assignmentIds = new ArrayList<AssignmentId>();
		AssignmentId idBean = new AssignmentId();
		idBean.setAssignment_id(assignmentId);
		assignmentIds.add(idBean);
		rgDraftResponseApi.draftResponse(RGAppUtility.getSelectedProjectId(), assignmentIds);
	}
	
	/**
	 * Queues uploads for each field response whose uploadType is "video" or "image". Returns true
	 * only if a video was queued; queuing only photos still returns false.
	 */
	public boolean callUploadVideoApi(){
		boolean itemAddedQueue=false;
		// Nothing can be queued without a loaded response.
		if(assignment==null || assignment.getResponse()==null) {
			return itemAddedQueue;
		}
		ArrayList<FieldResponses> responses = assignment.getResponse().getField_responses();
		for(FieldResponses fieldResponse : responses){
			if(fieldResponse.getUploadType()!=null){
				if(fieldResponse.getUploadType().equals("video")){
					itemAddedQueue=true;
                    fieldResponse.setStatus("uploading video");
					// Collects queued tasks for the same field and response id so they can be
					// removed, which keeps only the newest upload per field. A task already
					// running is instead flagged to discard its result.
					RGOperationFileQueue tmpQueue = new RGOperationFileQueue(getActivity(), uploadQueueListener);
					for(RGBaseApi api : operationFileQueue){
						if(api.getId()==fieldResponse.getField_id() && Integer.parseInt(api.getResponseId())==assignment.getResponse_id()){
							//Removing item from operation queue
							Log.d("Qstatus","Video:Match found ... removing");
							//If operation is executing, don't remove, just set the discard flag
							if(api._isExecuting)
								api._discardResponse = true;
							else
								tmpQueue.add(api);
						} else
							Log.d("Qstatus","Video:No match found.   Resp "+assignment.getResponse_id()+" vs "+api.getResponseId()+ 
								",Field "+api.getId()+" vs "+fieldResponse.getField_id());
					}
					Log.i("operation queue size >>", tmpQueue.size()+"");
					operationFileQueue.removeAll(tmpQueue);
					
					//Create a checksum
					Random rand = new Random();
	                // The checksum is the current time in milliseconds followed by a number from
	                // 65 to 79; for example, time 1234 and n 70 give "123470". It is stored on
	                // both the task and the field response.
	                int  n = rand.nextInt(15) + 65;
	                String timestamp = String.valueOf(System.currentTimeMillis());
	                String checkSum = timestamp + Integer.toString(n);

					RGVideoAuthParamApi videoAuthParamApi = new RGVideoAuthParamApi(fieldResponse.getFilePath(), null, null, getActivity(),uploadProgressListener);
					videoAuthParamApi.set_queueRequestListener(operationFileQueue);
					videoAuthParamApi.setId(fieldResponse.getField_id());
					videoAuthParamApi.setApiType("upload video");
					// The auth-param call gets the full response list, the field id and the
					// response id. The task is then queued on operationFileQueue, which is also
					// set as its queue listener.
					videoAuthParamApi.getVideAuthParam(projectId, Integer.toString(assignment.getResponse().getActivity_id()),responses,fieldResponse.getField_id(),Integer.toString(assignment.getResponse().getId()));
					videoAuthParamApi.setCheckSum(checkSum);
					
					operationFileQueue.addTask(videoAuthParamApi);
					//Setting the state to pending upload so won't resubmit
					assignment.setState("pending upload");
                    // Resetting the type to "nil" keeps the next call from queueing the same video
                    // again.
                    fieldResponse.setUploadType("nil");
                    fieldResponse.setCheckSum(checkSum);
					Log.i("operation queue size >>", operationFileQueue.size()+"");
					
				}else if(fieldResponse.getUploadType().equals("image")){
                    fieldResponse.setStatus("uploading image");
					//check if this photoBody is already in upload queue or not
					RGOperationFileQueue tmpQueue = new RGOperationFileQueue(getActivity(), uploadQueueListener);
					for(RGBaseApi api : operationFileQueue){
						// Image tasks are matched by field id and by comparing response ids as
						// strings.
						if(api.getId()==fieldResponse.getField_id() && String.valueOf(assignment.getResponse_id()).equals(api.getResponseId()) ){
							//removing item from operation queue
							Log.d("Qstatus","Image: Match found ... removing");
							//If operation is executing, don't remove, just set the discard flag
							if(api._isExecuting)
								api._discardResponse = true;
							else
								tmpQueue.add(api);
						} else
							Log.d("Qstatus","Image: No match found.   Resp "+assignment.getResponse_id()+" vs "+api.getResponseId()+ 
									", Field "+api.getId()+" vs "+fieldResponse.getField_id());
					}
					Log.i("operation queue size >>", tmpQueue.size()+"");
					operationFileQueue.removeAll(tmpQueue);
					
					//Queue every local photo that hasn't finished uploading
					ArrayList<PhotoBody> photoArray = RGUtility.toPhotoBody(fieldResponse.getBody());
					for(PhotoBody photoBody:photoArray){
						// Only photos with a file path longer than four characters whose status is
						// not "completed" are uploaded; each gets its own checksum and the status
						// "uploading image".
						if(photoBody.getFilePath().length()>4 && !photoBody.getStatus().equals("completed")){
							//Create a checksum
                            Random rand = new Random();
                            int  n = rand.nextInt(15) + 65;
                            String timestamp = String.valueOf(System.currentTimeMillis());
                            String checkSum = timestamp + Integer.toString(n);

                            RGUploadPhotoApi uploadPhotoApi = new RGUploadPhotoApi(null, null, getActivity());
							// Photos upload under the screen's responseId, while the video auth
							// call uses the id of the assignment's response.
							uploadPhotoApi.uploadPhoto(photoBody.getFilePath(), projectId,responseId,fieldResponse.getField_id(),uploadProgressListener);
							uploadPhotoApi.set_queueRequestListener(operationFileQueue);
							uploadPhotoApi.setId(fieldResponse.getField_id());
							uploadPhotoApi.setApiType("upload photo");
                            uploadPhotoApi.setCheckSum(checkSum);
                            photoBody.setCheckSum(checkSum);
                            photoBody.setStatus("uploading image");
							operationFileQueue.addTask(uploadPhotoApi);
						}
					}
					// The converted list, now carrying the new statuses and checksums, replaces
					// the field's body.
					fieldResponse.setBody(photoArray);
					//Setting the state to pending upload so won't resubmit
					assignment.setState("pending upload");
					fieldResponse.setUploadType("nil");
				}
			}
            // A field still uploading from an earlier call keeps the assignment in "pending
            // upload" even when nothing new was queued this time.
            if(fieldResponse.getStatus()!=null && (fieldResponse.getStatus().equals("uploading video") ||
                            fieldResponse.getStatus().equals("uploading image")))
                    assignment.setState("pending upload");
            }
			return itemAddedQueue;
		}

	/**
	 * Queues a put of the current field responses, as a draft when isDraft is true. It is skipped
	 * while the assignment waits on files in "pending file submit" or "pending file draft".
	 */
	public void callPutResponseApi(boolean isDraft){
		if(assignment.getState().equals("pending file submit") || assignment.getState().equals("pending file draft") ){
			return;
		}else{
		PutFieldResponse fieldResponses = new PutFieldResponse();
		// The put carries a PutFieldResponse filled through copy() from fieldResponse.
		fieldResponses.copy(this.getFieldResponse());

		//Remove existing items in operationQueue before adding latest putapi request
		RGOperationQueue tmpQueue = new RGOperationQueue(getActivity());
		// Earlier "put Response" tasks for this responseId that are still waiting are removed so
		// only this one is sent. A running one is flagged to discard its response.
		for(RGBaseApi api : operationQueue){
			if(api.getId()==responseId && api.getApiType().equals("put Response")){
			//removing item from operation queue
				//If operation is executing, don't remove, just set the discard flag
				if(api._isExecuting)
					api._discardResponse = true;
				else
					tmpQueue.add(api);
			}
		}
		operationQueue.removeAll(tmpQueue);

		RGPutResponseApi putResponseApi = new RGPutResponseApi(null, null, getActivity());
		putResponseApi.set_queueRequestListener(operationQueue);
		putResponseApi.setId(responseId);
		putResponseApi.setApiType("put Response");
		
		// The request gets the assignment id, response id, draft flag and assignment; it is
		// created with null listeners and reports only to operationQueue.
		putResponseApi.putResponse(projectId, Long.toString(assignment.getId()),Integer.toString(responseId), isDraft, fieldResponses,assignment);
		operationQueue.addTask(putResponseApi);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
		super.onActivityResult(requestCode, resultCode, returnIntent);
		// Pairs with the incrementUiCounter call made when the picker or camera was started.
		RGVisiblityHandler.decrementUiCounter();
		Log.i("FLOW", "onActivityResult RGToDoDetails");
		FieldResponses fldResponse = null;
			
		//If the camera or picker returned a file
		if (resultCode == Activity.RESULT_OK) {
			// Set on any successful result so that onResume rebuilds the form.
			dataHasChanged = true; 
			
			Uri selectedVideo = null ;
			filePath = null;
			// Codes 1, 2 and 4 return the chosen file in the intent data; code 3 is the camera
			// photo written to selectedImageUri.
			if(requestCode != 3){
				if (returnIntent != null)
					selectedVideo = returnIntent.getData();
				else
					Log.e("UploadVideo", "Video Intent Null!, Not API18");

				String[] filePathColumn = {MediaStore.Video.Media.DATA};
				   
			    // Resolves the content uri to a file path through the DATA column. When the
			    // resolver gives no cursor, the uri's own path is used.
			    Cursor cursor = getActivity().getContentResolver().query(selectedVideo, filePathColumn, null, null, null);
			    if(cursor!=null){
			    	cursor.moveToFirst(); 
				    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				    filePath = cursor.getString(columnIndex);
				    cursor.close(); 
			    }else{
			    	filePath = returnIntent.getData().getPath();
			    }

					// Gallery videos over 100 MB only trigger a warning and are still attached.
					// For example, 157286400 bytes / 1048576 = 150, which is above the limit.
					if(requestCode==4){
						//Warn when the picked video is larger than 100 MB
						float filesize = Float.parseFloat(RGUtility.getFileSize(getActivity().getBaseContext(), selectedVideo))/1048576;
						if(filesize>100)
							RGUtility.showCenteredToastLong(getActivity(),getActivity().getResources().getString(R.string.exceeds_limit));
					}
			}else{
						selectedVideo = selectedImageUri;  
						if(selectedVideo == null){
							Log.e("selcted image", "null");
						}else{
							String[] filePathColumn = {MediaStore.Video.Media.DATA};
							// The camera photo's path is read back from the MediaStore row
							// inserted in createDialog.
							Cursor cursor =  getActivity().managedQuery(selectedVideo, filePathColumn, null, null, null);
							int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							filePath = cursor.getString(column_index_data);
						}
			}
			
			// The field response is looked up by fieldId, and fieldId is then reset to -1.
			if(filePath!=null){
				//Get the correct fieldResponse
				if(assignment!=null)
					fldResponse = assignment.getResponse().getFieldResponseById(this.fieldId);
				fieldId = -1;
			}else{
				RGUtility.showToast(getActivity(), getActivity().getResources().getString(R.string.not_found));
			}
			
			if (fldResponse != null){
				// Marks that a file was chosen, so backPressed saves a draft even when the text is
				// unchanged. Any earlier checksum is cleared.
				fileSelected = true;
				fldResponse.setCheckSum(null);

				// Photos (codes 1 and 3) are appended to the field's list with their path and uri,
				// and uploadType becomes "image"; earlier photos stay in the list.
				if(requestCode == 1 || requestCode ==3){//photo
					
					if(fldResponse != null){
						ArrayList<PhotoBody> body = RGUtility.toPhotoBody(fldResponse.getBody());
						if(body == null){
							body = new ArrayList<PhotoBody>();
						}
						PhotoBody localPhotoBody = new PhotoBody();
						localPhotoBody.setFilePath(filePath);
						localPhotoBody.setUri(selectedVideo.toString());
                        localPhotoBody.setCheckSum(null);
                        body.add(localPhotoBody);
						fldResponse.setBody(body);
						fldResponse.setUploadType("image");
					}
				}
				// Videos (codes 2 and 4) replace the field's single file path and uri and set
				// uploadType "video"; callUploadVideoApi picks them up on the next save.
				if(requestCode == TYPE_RECORD_VIDEO || requestCode==4){//video
					if(fldResponse != null){
						fldResponse.setFilePath(filePath);
						fldResponse.setUploadType("video");
						fldResponse.setUri(selectedVideo.toString());
					}
				}
			}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
		// Only logs the text. Returning false lets the editor action's default handling run.
		RGUtility.Log(textView.getText());
		return false;
	}

	/**
	 * Checkbox states are read later by createPutResponseObject, so nothing happens on each
	 * change.
	 */
	@Override
	public void onCheckedChanged(CompoundButton checkboxButton, boolean isChecked) {
	
	}

	public ArrayList<FieldResponses> getFieldResponse() {
		return fieldResponse;
	}

	public void setFieldResponse(ArrayList<FieldResponses> fieldResponse) {
		this.fieldResponse = fieldResponse;
	}

	public Response getCurrentResponse() {
		return currentResponse;
	}

	public void setCurrentResponse(Response currentResponse) {
		this.currentResponse = currentResponse;
	}
	
	/**
	 * Scroll position saved in onPause, restored in onResume and again once all form pages finish
	 * loading.
	 */
	int scrollX;
	int scrollY;
	ScrollView scrollView ;
	@Override
	public void onPause() {
		super.onPause();
		//save scroll position
		if(scrollView!=null){
			   scrollX = scrollView.getScrollX();
			   scrollY = scrollView.getScrollY();    
		}
		// onActivityResult, which arrives before the next onResume, sets this flag again when a
		// file comes back.
		dataHasChanged = false;
		Log.i("finish", "calling pause");
		// Widget values are copied into the field responses, and the cache is written to file,
		// each time the screen pauses.
		createPutResponseObject();
		RGAppUtility.writeToFile(GarbeTraApp.getSharedApplication().getApplicationContext(), RGConstants.CACHE_FILENAME, RGDataCache.getDataCache());
		// Updates stay stopped until onResume or onConnected starts them again.
		stopLocationUpdates();
	}

	/**
	 * Response whose field responses are being edited; taken from the assignment after data loads.
	 */
	Response currentResponse;
	@Override
	public void responseDraft(RGDraftResponseResponseBean responseBean) {
		// Stores the draft bean in the cache under this project and assignment, then builds the
		// form from its first response. After that it sets the edited list, currentResponse and
		// the change snapshot, and checks the onboarding guide.
		RGDataCache.getDataCache().setResponseDraft(Integer.parseInt(projectId), responseBean,assignment.getId());
		 if(assignmentBodyLayout.getChildCount()==0){
			createTodoForm(responseBean.get(0));
		}else{
			createTodoForm(responseBean.get(0));
		}
		Log.i("NULL CHECK", "Setting cache field response > responseDraft");
		setFieldResponse(responseBean.get(0).getField_responses());
		currentResponse = assignment.getResponse();
		fieldResponsesCopy = currentResponse.getFieldResponseCopy();
		loadOnBoardingDilaog();
	}

	@Override
	public void recievedResponse(RGGetResponseResponseBean responseBean) {
		Log.i("=RESPONSE=",responseBean.toJsonString());
		// Caches the fetched response under responseId before building the form from it.
		RGDataCache.getDataCache().setResponse(Integer.parseInt(projectId), responseBean, responseId);
		if(assignmentBodyLayout.getChildCount()==0){
			createTodoForm(responseBean);
		}else{
			createTodoForm(responseBean);
		}
		Log.i("NULL CHECK", "Setting cache field response > recievedResponse");
		setFieldResponse(responseBean.getField_responses());
		currentResponse = assignment.getResponse();
		fieldResponsesCopy = currentResponse.getFieldResponseCopy();
		loadOnBoardingDilaog();
	}

	/**
	 * Puts from this screen are created with null listeners, so nothing is done with a put result
	 * here.
	 */
	@Override
	public void responsePut(RGPutResponseResponseBean response) {
	}
	
	
	/**
	 * Number of fields whose views get a WebView with the load listener. Each onPageFinished
	 * decrements it, and at zero the dialog is dismissed and the body shown.
	 */
	int fieldCounter;
	/*
	 * method to create the view that joins the views of the various fields of the assignment 
	 * @param : Response bean
	 */
	public void createTodoForm(Response responseBeanFromCache){
		// Counts the field types that get such a WebView. For example, a form with an
		// instructional text, a paragraph and a single choice gives 3, and the body stays
		// invisible until three pages have finished.
		fieldCounter = 0;
		for (Field field : responseBeanFromCache.getFields()) {
			String type = field.getType();
			if(type.equalsIgnoreCase("instructional_text") || type.equalsIgnoreCase("place_photo")
					|| type.equalsIgnoreCase("place_video") || type.equalsIgnoreCase("place_audio")
					|| type.equalsIgnoreCase("paragraph_text") || type.equalsIgnoreCase("request_photo")
					|| type.equalsIgnoreCase("request_video") || type.equalsIgnoreCase("single_choice")
					|| type.equalsIgnoreCase("multiple_choice") ||  type.equalsIgnoreCase("place_website")){
				fieldCounter++;
			}
		}
		Log.i("CREATETODOFORM", "ENTERED");
		// Clears the old field views and bottom bar, so each call rebuilds the whole form.
		assignmentBodyLayout.removeAllViews();
		if(fieldCounter > 0){
		assignmentBodyLayout.setVisibility(View.INVISIBLE);
		}
		// Takes the response bean's id for later puts and uploads.
		responseId = responseBeanFromCache.getId();
		ImageLoader imgLoader = new ImageLoader(getActivity());
		for (Field field : responseBeanFromCache.getFields()) {
			// The progress dialog is created once and shown on the first field; the WebView
			// callbacks dismiss it.
			if(_progressDialogue==null){
			     _progressDialogue = RGUtility.showProgressDialog(getActivity());
			 }
		     if(!_progressDialogue.isShowing()){
		         _progressDialogue.show();
		     }
			if (field.getType().equalsIgnoreCase("instructional_text")) {
				View viewChild = layoutInflater.inflate(R.layout.view_instructional_text, null);
				WebView html = (WebView) viewChild.findViewById(R.id.instructionalText);
				html.setTag(field.getId());
				// A null body still loads an empty page, so this field's WebView also finishes and
				// decrements the counter.
				if(field.getBody() != null){
					setWebData(html, field.getBody());
				}else{
				setWebData(html, "");
				}
				assignmentBodyLayout.addView(viewChild);
			}else if (field.getType().equalsIgnoreCase("place_photo")) {
				ViewGroup viewChild = (ViewGroup) layoutInflater.inflate(R.layout.view_place_photo, null);
				WebView promptWebView = (WebView)viewChild.findViewById(R.id.promptText);
				promptWebView.setVisibility(View.VISIBLE);
				setWebData(promptWebView, field.getPrompt());
				// The body is taken as a list of image urls. Each url gets its own tappable cell,
				// inserted before the layout's last child.
				if(field.getBody()!=null){
				ArrayList<String> imageUrls = (ArrayList<String>)field.getBody();
				for(String ImageUrl:imageUrls){
					View photoImageView = layoutInflater.inflate(R.layout.view_place_photo_image_cell, null);
					ImageView contentImage = (ImageView)photoImageView.findViewById(R.id.place_photo);	
					ProgressBar progressBar = (ProgressBar)photoImageView.findViewById(R.id.loadingIndicator);
					contentImage.setOnClickListener(this);
					if(ImageUrl != null)
						imgLoader.DisplayImageWithProgress(ImageUrl, contentImage, progressBar, false, false);
					else{
						contentImage.setImageResource(R.drawable.no_photo);
					}
					contentImage.setTag(R.string.type, "place_photo");
					contentImage.setTag(field.getId());
					contentImage.setTag(R.string.url, ImageUrl);
					viewChild.addView(photoImageView,viewChild.getChildCount()-1);
					}
				}else{
					// Without a body a single placeholder cell is shown; it has no url tag, so
					// tapping it gives the no-image toast.
					View photoImageView = layoutInflater.inflate(R.layout.view_place_photo_image_cell, null);
					ImageView contentImage = (ImageView)photoImageView.findViewById(R.id.place_photo);
					contentImage.setTag(R.string.type, "place_photo");
					contentImage.setTag(field.getId());
					contentImage.setImageResource(R.drawable.no_photo);
					viewChild.addView(photoImageView,viewChild.getChildCount()-1);
				}
				assignmentBodyLayout.addView(viewChild);
			}else if(field.getType().equalsIgnoreCase("place_video")) {
				View viewChild = layoutInflater.inflate(R.layout.view_place_video, null);
				ImageView contentImage = (ImageView) viewChild.findViewById(R.id.place_thumbnail);
				WebView promptWebView = (WebView) viewChild.findViewById(R.id.promptText);
				ProgressBar progressBar = (ProgressBar)viewChild.findViewById(R.id.loadingIndicator);			
				promptWebView.setVisibility(View.VISIBLE);
				setWebData(promptWebView, field.getPrompt());
				if(field.getBody()!=null){
					// The body is read as JSON. Its screenshot_url becomes the thumbnail and its
					// url goes into the tag that onClick plays; a missing url or "InvalidUrl"
					// shows the no-video image.
					String screenshot_url = RGUtility.getJsonField(field.getBody(),"screenshot_url");
					if(screenshot_url != null && !screenshot_url.equals("InvalidUrl")){
					imgLoader.DisplayImageWithProgress(screenshot_url, contentImage, progressBar, false, false);
					}else{
						contentImage.setImageResource(R.drawable.no_video);
					}
					contentImage.setTag(R.string.url, RGUtility.getJsonField(field.getBody(),"url"));
				}else{
					contentImage.setImageResource(R.drawable.no_video);
				}
				contentImage.setTag(field.getId());
				contentImage.setTag(R.string.type, "place_video");
				contentImage.setOnClickListener(this);
				assignmentBodyLayout.addView(viewChild);
			}else if(field.getType().equalsIgnoreCase("place_audio")){
				View viewChild = layoutInflater.inflate(R.layout.view_place_audio, null);
				Button playAudio = (Button)viewChild.findViewById(R.id.playAudioButton);
				WebView promptWebView = (WebView) viewChild.findViewById(R.id.promptText);
				promptWebView.setVisibility(View.VISIBLE);
				setWebData(promptWebView, field.getPrompt());
				playAudio.setTag(field.getId());
				if(field.getBody() != null){
					// The first body element is the audio url that onClick plays.
					playAudio.setTag(R.string.url, ((ArrayList) field.getBody()).get(0));
				}
				playAudio.setOnClickListener(this);
				assignmentBodyLayout.addView(viewChild);
			}else if(field.getType().equalsIgnoreCase("paragraph_text")){
				View viewChild = layoutInflater.inflate(R.layout.view_paragraph_text, null);
				WebView promptWebView = (WebView) viewChild.findViewById(R.id.promptText);
				EditText response_message = (EditText) viewChild.findViewById(R.id.response_message);
				// The touch listener lets long text scroll inside the box. The field id tag is how
				// createPutResponseObject finds this EditText.
				response_message.setOnTouchListener(this);
				response_message.setTag(field.getId());
				response_message.setOnEditorActionListener(this);
				response_message.clearFocus();
				setWebData(promptWebView, field.getPrompt());
				// Prefills the saved text from the assignment's response.
				FieldResponses fieldResponse = assignment.getResponse().getFieldResponseById(field.getId());
				if(fieldResponse != null){
					if(fieldResponse.getBody() != null){
						response_message.setText((String) assignment.getResponse().getFieldResponseById(field.getId()).getBody());
					}else{
						response_message.setText("");
					}
				}
				assignmentBodyLayout.addView(viewChild);
			}else if(field.getType().equalsIgnoreCase("request_photo")){
				ViewGroup viewChild = (ViewGroup) layoutInflater.inflate(R.layout.view_request_image, null);
				WebView promptWebView = (WebView) viewChild.findViewById(R.id.promptText);
				setWebData(promptWebView, field.getPrompt());
				Button uploadPhoto = (Button) viewChild.findViewById(R.id.uploadPhotoButton);
				uploadPhoto.setTag(field.getId());
				uploadPhoto.setOnClickListener(this);
				// Server photos load from their url and are tagged "server"; local ones with a
				// path and uri show a thumbnail and are tagged "local"; others show a placeholder.
				// Each cell also holds its PhotoBody for long-press delete.
				if(assignment.getResponse().getFieldResponseById(field.getId()) !=null){
					ArrayList<PhotoBody> photoBodies = RGUtility.toPhotoBody(assignment.getResponse().getFieldResponseById(field.getId()).getBody());
					if(photoBodies!=null){
					for (PhotoBody photoBody:photoBodies) {
						View photoImageView = layoutInflater.inflate(R.layout.view_request_photo_image_cell,null);
						ImageView contentImage = (ImageView)photoImageView.findViewById(R.id.requestImage);
						contentImage.setTag(field.getId());//set tag of field id so we can identify the field in onLong click
						contentImage.setOnClickListener(this);
						contentImage.setOnLongClickListener(this);
						contentImage.setTag(R.id.requestImage, photoBody);
						ProgressBar progressBar = (ProgressBar)photoImageView.findViewById(R.id.loadingIndicator);
						if(photoBody.getUrl()!=null && !photoBody.getUrl().equals("null")){ 
							String imageUrl = photoBody.getUrl();
							contentImage.setTag(R.string.type, "server");
							contentImage.setTag(R.string.url, imageUrl);
							imgLoader.DisplayImageWithProgress(imageUrl, contentImage, progressBar, false, false);
							
						}else if(photoBody.getFilePath()!=null && photoBody.getUri()!=null) {
							contentImage.setTag(R.string.type, "local");
							progressBar.setVisibility(View.INVISIBLE);
							String path =photoBody.getFilePath();
							Bitmap  bitmap = RGImageUtils.getThumbnail(path,1080);
							contentImage.setImageBitmap(bitmap);
							contentImage.setTag(R.string.url,photoBody.getUri());
						}else{
							contentImage.setImageResource(R.drawable.no_photo);
						}
							// Cells go before the layout's last two children, so those two stay at
							// the bottom.
							viewChild.addView(photoImageView,viewChild.getChildCount()-2);
						}
					}else{
						ImageView noImage = new ImageView(getActivity());
						viewChild.addView(noImage);
					}
					assignmentBodyLayout.addView(viewChild);
				}else{
					//no response for this field yet: its prompt and button alone
					assignmentBodyLayout.addView(viewChild);
				}
			}else if(field.getType().equalsIgnoreCase("request_video")){
				View viewChild = new View(getActivity());
				viewChild = layoutInflater.inflate(R.layout.view_request_video, null);
				WebView promptWebView =(WebView) viewChild.findViewById(R.id.promptText);
				setWebData(promptWebView, field.getPrompt());
				Button uploadVideoButton = (Button) viewChild.findViewById(R.id.uploadVideoButton);
				uploadVideoButton.setTag(field.getId());
				uploadVideoButton.setOnClickListener(this);
				// The video frame is shown only when the field has a response with a body or a
				// local file path.
				if(assignment.getResponse().getFieldResponseById(field.getId())!=null && (assignment.getResponse().getFieldResponseById(field.getId()).getBody()!=null || assignment.getResponse().getFieldResponseById(field.getId()).getFilePath()!= null)){
					FrameLayout frame = (FrameLayout) viewChild.findViewById(R.id.request_video_framelayout);
					frame.setVisibility(View.VISIBLE);
					ImageView contentImage = (ImageView) viewChild.findViewById(R.id.place_thumbnail);
					ProgressBar progressBar = (ProgressBar)viewChild.findViewById(R.id.loadingIndicator);
					contentImage.setTag(R.string.type, "request_video");
					contentImage.setTag(field.getId());
					contentImage.setOnClickListener(this);
					// A local file takes priority: its thumbnail is made here and the tag holds
					// the local uri. Otherwise the server body supplies the screenshot and url.
					if(assignment.getResponse().getFieldResponseById(field.getId()).getFilePath()!=null){
						File file = new File(assignment.getResponse().getFieldResponseById(field.getId()).getFilePath());
						if(file.exists()){
							Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(assignment.getResponse().getFieldResponseById(field.getId()).getFilePath(), Thumbnails.MINI_KIND);
							progressBar.setVisibility(View.INVISIBLE);
							contentImage.setTag(R.string.url,assignment.getResponse().getFieldResponseById(field.getId()).getUri());
							contentImage.setImageBitmap(bitmap);
						}
					}else if(assignment.getResponse().getFieldResponseById(field.getId()).getBody()!=null){
						String screenshot_url = RGUtility.getJsonField(assignment.getResponse().getFieldResponseById(field.getId()).getBody(),"screenshot_url"); 
						String url = RGUtility.getJsonField(assignment.getResponse().getFieldResponseById(field.getId()).getBody(),"url"); 
						contentImage.setTag(R.string.url, url);
						RGUtility.Log("URL TO LOADD IMAGE "+screenshot_url);
						imgLoader.DisplayImageWithProgress(screenshot_url, contentImage, progressBar, false, false);
					}else{
						contentImage.setImageResource(R.drawable.no_video);
					}
				}
				assignmentBodyLayout.addView(viewChild);
			}else if(field.getType().equalsIgnoreCase("single_choice")){
				View viewChild = layoutInflater.inflate(R.layout.view_single_choice, null);
				WebView promptWebView = (WebView) viewChild.findViewById(R.id.promptText);
				setWebData(promptWebView, field.getPrompt());
				RadioGroup radioGroup = (RadioGroup) viewChild.findViewById(R.id.singleChoice);
				// Choices are [id, label] lists.
				ArrayList<ArrayList<Object>> choices = (ArrayList<ArrayList<Object>>)field.getBody();
				for(ArrayList<Object> list:choices){
					// Ids that arrive as Double, for example 3.0, become Integer 3, so the Integer
					// casts and setId calls below work.
					if(list.get(0) instanceof Double){
						list.set(0, ((Double)list.get(0)).intValue());
					}
				}
				if(field.getBody() != null){
					FieldResponses choiceResponse = responseBeanFromCache.getFieldResponseById(field.getId());
					// Saved answers are [choice id, 1 or 0] lists; a missing response or body
					// gives an empty list.
					ArrayList<ArrayList<Object>> existingChoiceResponses = choiceResponse == null || choiceResponse.getBody() == null ? new ArrayList<ArrayList<Object>>() : (ArrayList<ArrayList<Object>>) choiceResponse.getBody();
					for(ArrayList<Object> list:existingChoiceResponses){
						if(list.get(0) instanceof Double){
							list.set(0, ((Double)list.get(0)).intValue());
						}
						if(list.get(1)!=null && list.get(1) instanceof Double){
							list.set(1, ((Double)list.get(1)).intValue());
						}
					}
					if(choices != null){
						for(ArrayList<Object> choice:choices){	
							RadioButton radioButton = new RadioButton(getActivity());
							radioButton.setText(choice.get(1).toString());
							Integer choiceId = (Integer)choice.get(0);
							// Each button's view id and tag are set to the choice id; saved
							// answers find it by id, and createPutResponseObject finds it by tag.
							radioButton.setId(choiceId);
							radioButton.setTag(choice.get(0));
							radioGroup.addView(radioButton);
						}
						if(existingChoiceResponses.size()>0){
							int checkedId;
							for(ArrayList<Object> singleChoiceBody : existingChoiceResponses){
								checkedId =(Integer) singleChoiceBody.get(0); 
									RadioButton radioButton = (RadioButton) viewChild.findViewById(checkedId);
								// Only entries marked 1 are checked.
								if((Integer)singleChoiceBody.get(1) == 1){//checked or selected
									if(radioButton!=null){
										radioButton.setChecked(true);
									}
								}
							}
						}
						// The single-choice view is added only when the field has a body.
						assignmentBodyLayout.addView(viewChild);
					}
				}
			}else if(field.getType().equalsIgnoreCase("multiple_choice")){
					View viewChild = layoutInflater.inflate(R.layout.view_multiple_choice, null);
					LinearLayout linearLayout = (LinearLayout) viewChild.findViewById(R.id.multiple_choice);
					WebView promptWebView = (WebView) viewChild.findViewById(R.id.promptText);
					setWebData(promptWebView, field.getPrompt());
					// This field-id tag is the container that createPutResponseObject searches for
					// this field's checkboxes.
					linearLayout.setTag(field.getId());
					ArrayList<ArrayList<Object>> choices = (ArrayList<ArrayList<Object>>) field.getBody();
					for(ArrayList<Object> list:choices){
						if(list.get(0) instanceof Double){
							list.set(0, ((Double)list.get(0)).intValue());
						}
					}
					FieldResponses choiceResponse = responseBeanFromCache.getFieldResponseById(field.getId());
					ArrayList<ArrayList<Object>> existingChoiceResponses = choiceResponse == null || choiceResponse.getBody() == null ? new ArrayList<ArrayList<Object>>() : (ArrayList<ArrayList<Object>>) choiceResponse.getBody();
					for(ArrayList<Object> list:existingChoiceResponses){
						if(list.get(0) instanceof Double){
							list.set(0, ((Double)list.get(0)).intValue());
						}
						if(list.get(1)!=null && list.get(1) instanceof Double){
							list.set(1, ((Double)list.get(1)).intValue());
						}
					}
					for(ArrayList<Object> choice:choices){
						CheckBox checkbox = new CheckBox(getActivity());
						checkbox.setTag(choice.get(0));
						checkbox.setText(choice.get(1).toString());
						Integer choiceId = (Integer)choice.get(0);
						checkbox.setId(choiceId);
						checkbox.setOnCheckedChangeListener(this);
						linearLayout.addView(checkbox);
					}
					if(existingChoiceResponses.size()>0){
						int checkedId;
			                       for(ArrayList<Object> checkBoxBody : existingChoiceResponses){
			                       	checkedId =(Integer) checkBoxBody.get(0); 
			                               	CheckBox checkBox = (CheckBox) viewChild.findViewById(checkedId);
			                               	if((Integer)checkBoxBody.get(1) == 1){//checked or selected
			                               		if(checkBox!=null){
			                               			checkBox.setChecked(true);
			                               		}
			                               	}
					}
				}					
			assignmentBodyLayout.addView(viewChild);
			}else if(field.getType().equalsIgnoreCase("place_website")){
				// The body is loaded as a page url; links tapped inside it go to an outside viewer
				// through the listener.
				WebView website = (WebView) layoutInflater.inflate(R.layout.view_place_website, null);
				setupWebViewListener(website);
				website.loadUrl(field.getBody().toString());
				assignmentBodyLayout.addView(website);
			}
		}
		 	// The bottom bar with the submit and draft/cancel buttons is added after the fields,
		 	// and the buttons are looked up again on each rebuild.
		 	assignmentBodyLayout.addView(layoutInflater.inflate(R.layout.assignment_bottombar,null));
		 	submitButton = (Button) assignmentBodyLayout.findViewById(R.id.submitButton);
		 	draftOrCancelButton = (Button) assignmentBodyLayout.findViewById(R.id.draftButton);
			if(isCompleted){
				draftOrCancelButton.setText(getResources().getString(R.string.cancel));
			}else{
				draftOrCancelButton.setText(getResources().getString(R.string.save_draft));
			}
		 	draftOrCancelButton.setOnClickListener(this);
		 	submitButton.setOnClickListener(this);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// When a paragraph box has more than four lines, the outer ScrollView is kept from taking
		// the touch until the finger lifts, so the box itself scrolls. Returning false keeps
		// normal handling.
		if (view.getId() == R.id.response_message) {
			    EditText editText  = (EditText)view;
				if (editText.getLineCount() > 4) {
					view.getParent().requestDisallowInterceptTouchEvent(true);
					switch (motionEvent.getAction() & MotionEvent.ACTION_MASK){
							case MotionEvent.ACTION_UP:
								// Allow ScrollView to intercept touch events once again.
								view.getParent().requestDisallowInterceptTouchEvent(false);
								break;
						}
				}
			}
		return false;
	}

	/*
	 * Copies the values entered in the form into the field responses
	 */
	public void createPutResponseObject(){
		// Does nothing before a response has loaded.
		if(getFieldResponse() == null){
			return;
		}
		for(FieldResponses fieldResponse : getFieldResponse()){
			// Field responses without a matching field definition are skipped.
			Field field = assignment.getResponse().getFieldForId(fieldResponse.getField_id());
			if(field == null){
				continue;
			}
			// Enum valueOf throws when the field type has no AssignmentType constant of exactly
			// that name.
			RGApiConstants.AssignmentType assignmentType = RGApiConstants.AssignmentType.valueOf(field.getType());
			switch(assignmentType){
			case instructional_text:
				Log.i("FieldType", "instructional_text");
				break;
			case place_photo:
				Log.i("FieldType", "place_photo");
				break;
			case place_video:
				Log.i("FieldType", "place_video");
				break;
			case place_audio:
				Log.i("FieldType", "place_audio");
				break;
			case place_website:
				Log.i("FieldType", "place_website");
				break;
			case paragraph_text:
				// Reads the text from the EditText tagged with the field id; if none is found, the
				// body stays as it was.
				editText = (EditText) getView().findViewWithTag(field.getId());
				if(editText != null){
					fieldResponse.setBody(editText.getText().toString());
				}
				Log.i("FieldType", "paragraph_text : " + fieldResponse.getBody());
				break;
			case request_photo:
				// Rebuilds the photo body. Entries with an id and url become PhotoBody objects
				// with their local path, status, uri and checksum. Entries with only an id become
				// Id objects with marked_for_destroy. Entries with no id are not carried over.
				ArrayList<Object> fieldForPhoto = new ArrayList<Object>();
				ArrayList<Object> photoFieldBody = (ArrayList<Object>) fieldResponse.getBody();
				if(photoFieldBody != null){
					for(Object object : photoFieldBody){
						if(RGUtility.getJsonField(object, "id") != null && RGUtility.getJsonField(object, "url") != null){
							//photo already known to the server
							Double parsedId = 0.0;
							try {
								parsedId = Double.parseDouble(RGUtility.getJsonField(object, "id"));
							} catch (NumberFormatException e) {
							}
							// Ids are parsed as doubles and truncated, so "12.0" gives 12; an
							// unparsable id stays 0.
							Long id = parsedId.longValue();
							String url = RGUtility.getJsonField(object, "url");
							String photoFilePath = RGUtility.getJsonField(object, "filePath");
							String status = RGUtility.getJsonField(object, "status");
							String uri = RGUtility.getJsonField(object, "uri");
							String checkSum = RGUtility.getJsonField(object, "checkSum");
							PhotoBody photoBody = new PhotoBody();
							photoBody.setId(id);
							photoBody.setUrl(url);
							photoBody.setFilePath(photoFilePath);
							photoBody.setStatus(status);
							photoBody.setUri(uri);
							photoBody.setCheckSum(checkSum);
							fieldForPhoto.add(photoBody);
							continue;
						}
						if(RGUtility.getJsonField(object, "id") != null){
							String markedForDestroy = "";
							if(RGUtility.getJsonField(object, "marked_for_destroy") != null){
								markedForDestroy = RGUtility.getJsonField(object, "marked_for_destroy");
							}
							Double parsedId = 0.0;
							try {
								parsedId = Double.parseDouble(RGUtility.getJsonField(object, "id"));
							} catch (Exception e) {
							}
							Long id = parsedId.longValue();
							Id idBody = new Id();
							// Only the exact string "true" marks the photo for removal.
							if(markedForDestroy.equals("true")){
								idBody.setMarked_for_destroy(true);
							}else{
								idBody.setMarked_for_destroy(false);
							}
							idBody.setId(id);
							fieldForPhoto.add(idBody);
						}
					}
					fieldResponse.setBody(fieldForPhoto);
				}else{
					// With a null body, the body stays null and the type is set to "no image".
					fieldResponse.setType("no image");
				}
				Log.i("FieldType", "request_photo: ");
				break;
			case request_video:
				Log.i("FieldType", "request_video");
				break;
			case single_choice:
				// Builds [choice id, 1 or 0] for each choice whose RadioButton is found by tag
				// anywhere on the screen. For example, choices 3 and 4 with 3 checked give
				// [[3,1],[4,0]].
				BodyForMultiChoice singleBody = new BodyForMultiChoice();
				ArrayList<ArrayList<Object>> singleFieldBody = (ArrayList<ArrayList<Object>>) field.getBody();
				for(ArrayList<Object> bodyElement : singleFieldBody){
					RadioButton option = (RadioButton) getView().findViewWithTag(bodyElement.get(0));
					if(option != null){
						ArrayList<Object> innerBody = new ArrayList<Object>();
						innerBody.add(bodyElement.get(0));
						if(option.isChecked()){
							innerBody.add(Integer.valueOf(1));
						}else{
							innerBody.add(Integer.valueOf(0));
						}
						singleBody.add(innerBody);
					}
				}
				field.getId();
				fieldResponse.setBody(singleBody);
				Log.i("FieldType", "single_choice :" + singleBody.toString());
				break;
			case multiple_choice:
				BodyForMultiChoice multiBody = new BodyForMultiChoice();
				ArrayList<ArrayList<Object>> multiFieldBody = (ArrayList<ArrayList<Object>>) field.getBody();
				for(ArrayList<Object> bodyElement : multiFieldBody){
					ArrayList<Object> innerBody = new ArrayList<Object>();
					innerBody.add(bodyElement.get(0));
					int tagId;
					// The id may still be a Double here. Its integer value is used for the lookup,
					// while the unconverted value is what goes into the body.
					try {
						tagId = (Integer) bodyElement.get(0);
					} catch (Exception e) {
						tagId = ((Double) bodyElement.get(0)).intValue();
					}
					// Looked up in this field's own list, as choice ids may repeat in another field.
					CheckBox checkBox = (CheckBox) getView().findViewWithTag(field.getId()).findViewWithTag(tagId);
					if(checkBox.isChecked()){
						innerBody.add(Integer.valueOf(1));
					}else{
						innerBody.add(Integer.valueOf(0));
					}
					multiBody.add(innerBody);
				}
				field.getId();
				fieldResponse.setBody(multiBody);
				Log.i("FieldType", "multiple_choice :" + multiBody.toString());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void errorInGetResponse() {
		// A failed or cancelled get or draft call, here and in the handlers below, shows the
		// cached response instead.
		getDataFromCache();
	}
	
	@Override
	public void errorInPutResponse() {
	}

	@Override
	public void errorInDraftResponse() {
		getDataFromCache();
	}

	@Override
	public void refreshUI() {
		super.refreshUI();
	}

	@Override
	public void cancelGetResponse() {
		getDataFromCache();
	}

	@Override
	public void cancelledResponseDraft() {
		getDataFromCache();
	}
	public void dismissKeyboard(){
		// Hides the keyboard only when the window has a focused view with a window token.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getActivity().getWindow()!=null && getActivity().getWindow().getCurrentFocus() != null && getActivity().getWindow().getCurrentFocus().getWindowToken() != null)
		{
		    imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * Offers the camera (positive button) or the gallery (negative button) for an image or a
	 * video. Each choice starts its matching request code and raises the UI counter that
	 * onActivityResult lowers.
	 */
	private void createDialog(final String typeOfSelection){
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setTitle(getActivity().getResources().getString(R.string.complete_action_using));
			alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.camera), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialogInterface, int arg1) {
					dialogInterface.dismiss();
					if (typeOfSelection.equals("image")) {
						
						// A MediaStore row with a timestamped title is inserted first, and its uri
						// is passed to the camera as the output. For code 3, onActivityResult
						// reads the file path back from that row.
						String fileName =  "request_photo" +  String.valueOf(System.currentTimeMillis()) + ".jpg";
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.TITLE, fileName);
						selectedImageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri); 
						startActivityForResult(takePictureIntent, 3);  
						RGVisiblityHandler.incrementUiCounter();
					} else if (typeOfSelection.equals("video")) {		
						Intent recordVideoIntent  = new Intent(getActivity(), RGCameraActivity.class);
						startActivityForResult(recordVideoIntent, TYPE_RECORD_VIDEO);
						RGVisiblityHandler.incrementUiCounter();
					}
				}
			});
			alertDialog.setCancelable(false);
			alertDialog.setNegativeButton(getActivity().getResources().getString(R.string.gallery), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (typeOfSelection.equals("image")) {
						Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						
						// On devices where the API check passes, the picker is limited to local
						// files.
						if(RGUtility.isAPiLevelFourteen() ){
							photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
						}
						photoPickerIntent.setType("image/*");
						startActivityForResult(photoPickerIntent, 1);
						RGVisiblityHandler.incrementUiCounter();   
					} else if (typeOfSelection.equals("video")) {
						Intent videoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							if(RGUtility.isAPiLevelFourteen() ){
								videoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
							}
						videoPickerIntent.setType("video/*");
						startActivityForResult(videoPickerIntent, 4);
						RGVisiblityHandler.incrementUiCounter();
					}
					dialog.dismiss();
				}
			});
			alertDialog.setCancelable(true);
			alertDialog.show();
		} catch (Exception e) {
			Log.i("Exception", "caught");
			e.printStackTrace();
		}
	}
	
	/**
	 * Shown after submitting an uninfluenced assignment online. Go replaces this screen with a
	 * feed fragment for the response's activity in "uninfluenced" mode. Close shows success and
	 * pops like a normal submit.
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
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitButtonEnabled=true;
						dialog.dismiss();
						Bundle args = new Bundle();
						if(currentResponse!=null){
							args.putInt("activity id", currentResponse.getActivity_id());
							args.putString("visibility type", "uninfluenced");
							RGFeedFragment feed = new RGFeedFragment(uploadProgressListener, uploadQueueListener);
							feed.setArguments(args);
							// The top entry of _contentFragments is removed directly before the
							// feed is pushed, so the feed takes this screen's place in that list.
							int curr_size = RGMenuFragmentActivity.getsSharedMenu()._contentFragments.size()-1;
							RGMenuFragmentActivity.getsSharedMenu()._contentFragments.remove(curr_size);
							RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(feed, false);
						}else{
							RGUtility.showCenteredToast(getActivity(), getActivity().getResources().getString(R.string.activity_not_found));
						} 
					}
				});
		alertDialog.setNegativeButton(GarbeTraApp.getSharedApplication().getResources().getString(R.string.close), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitButtonEnabled=true;
						dialog.dismiss();
						if(RGUtility.isNetworkAvailable(getActivity())){
							RGUtility.showCenteredToast(GarbeTraApp.getSharedApplication(), GarbeTraApp.getSharedApplication().getResources().getString(R.string.submit_success));
						}
						if(isCompleted){
							RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
						}
						if(!RGMenuFragmentActivity.getsSharedMenu().popContentFragment()){//return to the previous screen return true if it can go to previous screen and no exception
							getActivity().finish();//if it fails to go to pervious screen finish the activity
						}
					}
				});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Returns true in every case, after the same handling as the on-screen back control.
	 */
	@Override
	public boolean onBackPressed() {
		if(isCompleted){
			RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
			RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
		}else{
			backPressed();
		}
		return true;
	}

	/**
	 * Copies widget values first. If the response matches the snapshot and no file was chosen, it
	 * leaves without saving; otherwise it saves a draft, which also leaves. With nothing loaded it
	 * just leaves.
	 */
	public void backPressed(){
		createPutResponseObject();
		dismissKeyboard();
		if (currentResponse != null && fieldResponsesCopy != null) {
			if (currentResponse.compare(fieldResponsesCopy) && !fileSelected) {
				boolean finishFlag = !RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
				if(finishFlag){
					getActivity().finish();
				}
				Log.i("IS EQUAL", "OBJECTS ARE EQUAL");
			} else {
				Log.i("IS EQUAL", "OBJECTS ARE NOT EQUAL");
				callDraftResponse();
			}
		} else {
			if (!RGMenuFragmentActivity.getsSharedMenu().popContentFragment()) {
				getActivity().finish();
			}
		}
	}
	
	/**
	 * True when the response differs from the snapshot or a file was chosen; false when unchanged
	 * or when nothing is loaded. It also copies widget values into the responses.
	 */
	public boolean isResponseObjectChanged(){
		createPutResponseObject();
		if(currentResponse != null && fieldResponsesCopy != null){
			if(currentResponse.compare(fieldResponsesCopy) && !fileSelected){
				return false;
			}
			return true;
		}
		return false;
	}
	boolean submitButtonEnabled;
	
	/**
	 * Same sequence as submitResponse, but as a draft: location, file uploads, then either
	 * "pending file draft" or a draft put, a cache write, a toast and the list refresh flag,
	 * before leaving the screen.
	 */
	private void callDraftResponse(){
		setResponseLocation();
		callUploadVideoApi();//queue pending file uploads
		if(assignment.getState().equals("pending upload")){//file already in upload queue no need for putresponce
			assignment.setPending(true);
			assignment.setState("pending file draft"); //Pending upload removed so it wont revert this back
		}else{
			callPutResponseApi(true);//to be saved as draft
		}
		RGAppUtility.writeToFile(GarbeTraApp.getSharedApplication().getApplicationContext(), RGConstants.CACHE_FILENAME, RGDataCache.getDataCache());

			if(RGUtility.isNetworkAvailable(getActivity())==true){
				RGUtility.showCenteredToast(GarbeTraApp.getSharedApplication(), GarbeTraApp.getSharedApplication().getResources().getString(R.string.draft_success));
			}else{
				RGUtility.showCenteredToast(GarbeTraApp.getSharedApplication(), GarbeTraApp.getSharedApplication().getResources().getString(R.string.offline));
			}
		RGToDoListFragment.callAssignmentApi = true;//app api call is needed 
		if(!RGMenuFragmentActivity.getsSharedMenu().popContentFragment()){
			getActivity().finish();
		}
	}
	
	/**
	 * Asks before submitting an empty response. Both buttons re-enable submit, and only the
	 * positive one submits.
	 */
	private void showAlertDialogForEmptyResponse(String msg){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		TextView myMsg = new TextView(getActivity());
		myMsg.setText(msg);
		myMsg.setTextColor(Color.WHITE);
		myMsg.setTextSize(20);
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		alertDialog.setView(myMsg);
		alertDialog.setPositiveButton(GarbeTraApp.getSharedApplication().getResources().getString(R.string.submit_response),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitButtonEnabled=true;
						dialog.dismiss();
						submitResponse();
					}
				});
		alertDialog.setNegativeButton(GarbeTraApp.getSharedApplication().getResources().getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitButtonEnabled=true;
						dialog.dismiss();
					}
				});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
	
	/**
	 * Finds the MediaStore video uri for a file path, inserting a row when the file exists but has
	 * no row yet; returns null when neither works. The cursor is closed on both paths.
	 */
	public static Uri getVideoContentUri(Context context, File videoFile) {
	    String filePath = videoFile.getAbsolutePath();
	    Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + "=? ", new String[] { filePath }, null);
	    Uri uriVideo = null;
	    if (cursor != null && cursor.moveToFirst()) {
	        Log.d("UploadVideo","Found cursor: API18");
	    	int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	        // The item uri is the external video base uri with the row id appended.
	        Uri baseUri = Uri.parse("content://media/external/video/media");
	        uriVideo = Uri.withAppendedPath(baseUri, "" + id);
	    } else {
	        Log.d("UploadVideo", "Updating video to Mediastore: API18");
	        if (videoFile.exists()) {
	            ContentValues values = new ContentValues();
	            values.put(MediaStore.Video.Media.DATA, filePath);
	            uriVideo = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	        }
	    }
	    if (cursor != null) {
	        cursor.close();
	    }
	    return uriVideo;
	}
	
	/**
	 * Wraps the prompt in a page that links default.css; the asset base url lets that relative
	 * link load from the app assets. A null prompt gives an empty body.
	 */
	private void setWebData(WebView html, Object prompt){
		setupWebViewListener(html);
		StringBuilder htmlString = new StringBuilder();
		htmlString
				.append("<html><head><link href=\"default.css\" type=\"text/css\" rel=\"stylesheet\"/></head><body>");
		if (prompt != null) {
			htmlString.append(prompt.toString());
		}
		htmlString.append("</body></html>");
		html.loadDataWithBaseURL("file:///android_asset/",
				htmlString.toString(), "text/html", "utf-8", null);
	}
	
	/*
	 * We need it to detect if all web views are loaded or not
	 */
	private void setupWebViewListener(WebView wv){
		// Each page finish decrements fieldCounter. At zero, the progress dialog is dismissed if
		// no API call is still pending, the body is shown and the saved scroll is restored.
		wv.setWebViewClient(new WebViewClient(){
			@Override
            public void onPageFinished(WebView view, String url) {
				fieldCounter--;
				if(fieldCounter <= 0){
				 if( _progressDialogue!=null&&_progressDialogue.isShowing()){
					 dismissCombinedDialog(); 
				 }
				 assignmentBodyLayout.setVisibility(View.VISIBLE);
				 if(scrollView != null)
					 scrollView.smoothScrollTo(scrollX, scrollY);
				}else{
					if( _progressDialogue != null && _progressDialogue.isShowing());
				}
                super.onPageFinished(view, url);
            }
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    // Any link tapped inside a page opens in an outside viewer, and returning true
			    // keeps the WebView itself from navigating.
			    Uri uri = Uri.parse(url);
			    Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			    startActivity(browserIntent);
			    return true;
			}
			
			// A load error dismisses the dialog and shows the body without waiting for the other
			// pages.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// stop progress dialog here
				if(_progressDialogue != null && _progressDialogue.isShowing())
					dismissCombinedDialog();
				assignmentBodyLayout.setVisibility(View.VISIBLE);
				
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
		});
	}
	
	@Override
	public void requestDidFinish() {
		// Draft and get calls decrement the shared counter here and make the dialog cancelable;
		// all other calls go to the base class.
		if(isDraftOrGetResponseApiCall){
			sApiCount--;
			isDraftOrGetResponseApiCall = false; 
			if(_progressDialogue != null)
				_progressDialogue.setCancelable(true);
		}else
			super.requestDidFinish();
	}

	/*
	 * Dismisses the progress dialog only when no api call is pending
	 */
	private void dismissCombinedDialog(){
		// sApiCount counts API calls still running; the dialog stays while any remain.
		if(sApiCount <= 0){
			dismissProgressDialog();
		}
	}

	@Override
    public void onDestroy() {
      dismissProgressDialog();
      super.onDestroy();
    }
	
	/*
	 * Stops location updates, disconnects the location client and dismisses the progress dialog
	 */
	@Override
	public void onStop() {		
		// Updates are removed before disconnecting, because stopLocationUpdates only acts while
		// the client is connected.
		stopLocationUpdates();
		 if (mGoogleApiClient != null) {
		      mGoogleApiClient.disconnect();
		    }
		 dismissProgressDialog();
		super.onStop();
	}
	
	/**
	 * This method is responsible for dismissing the progress dialog.
	 * */
	private void dismissProgressDialog() {
		// Dismisses the dialog unless the activity is finishing, and nulls it so that
		// createTodoForm creates a new one next time.
		if ((getActivity() == null || !getActivity().isFinishing())
				&& _progressDialogue != null
				&& _progressDialogue.isShowing()) {
			_progressDialogue.dismiss();
			_progressDialogue = null;
		}
	}
	
	/**
	 * Registered only on request photo cells, whose tags hold the PhotoBody and field id. Photos
	 * with a server id are deleted through RGDeleteApi and removed in deleteSuccess; local ones
	 * are removed at once by file path.
	 */
	@Override
	public boolean onLongClick(View v) {
		  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
           builder.setTitle(getResources().getString(R.string.warning));
           builder.setMessage(getResources().getString(R.string.delete_photo_prompt));
           
           builder.setPositiveButton(R.string.delete,
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                     // User clicked delete button 
                    	   PhotoBody photoBody = (PhotoBody) v.getTag(R.id.requestImage);
                    	   int fieldId = (Integer) v.getTag();
                    	  
                    	   if (photoBody.getId() != null && photoBody.getId() != 0) {
	                    	   RGDeleteApi deleteApi = new RGDeleteApi(deleteApiListener, exceptionApiListener, getActivity());
	                    	   deleteApi.delete(photoBody, fieldId, projectId);
                    	   } else {
                    		   deleteLocalPhoto(photoBody.getFilePath(), fieldId);
                    	   } 
                       }
                   });
           builder.setNegativeButton(R.string.cancel,
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           dialog.dismiss();
                       }
                   });
         builder.create().show();
		return true;
	}

	/**
	 * Removes the first photo with the same file path from the field's body and shows the outcome.
	 * It then writes the list back and rebuilds the form, even when no photo matched.
	 */
	private void deleteLocalPhoto(String filePath, int fieldId) {
		ArrayList<PhotoBody> photoArray = RGUtility.toPhotoBody(assignment.getResponse().getFieldResponseById(fieldId).getBody());
		PhotoBody photoBodyToremove = null;
		for(PhotoBody body:photoArray){
			if (body.getFilePath().equals(filePath)) {
				photoBodyToremove = body;
				break;
			}
		}
		if (photoBodyToremove != null) {
			photoArray.remove(photoBodyToremove);
			Toast.makeText(getActivity(), getResources().getString(R.string.photo_deleted), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
		}
		assignment.getResponse().getFieldResponseById(fieldId).setBody(photoArray);
		createTodoForm(assignment.getResponse());
	}
	
	/**
	 * Swaps in the list element whose id equals the deleted photo's id, so remove() drops it from
	 * this list. The list is then written back and the form rebuilt.
	 */
	@Override
	public void deleteSuccess(RGDeleteResponseBean responseBean,int fieldId,PhotoBody photoBody) {
		Toast.makeText(getActivity(), getResources().getString(R.string.photo_deleted), Toast.LENGTH_SHORT).show();
		ArrayList<PhotoBody> photoArray = RGUtility.toPhotoBody(assignment.getResponse().getFieldResponseById(fieldId).getBody());
		for(PhotoBody photo:photoArray){
			if(photo.getId().equals(photoBody.getId())){
				photoBody = photo;
				break;
			}
		}
		photoArray.remove(photoBody);
		assignment.getResponse().getFieldResponseById(fieldId).setBody(photoArray);
		createTodoForm(assignment.getResponse());
	}

	@Override
	public void errorInDelete() {
		Toast.makeText(getActivity(), getResources().getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
	}
	
	
	
	/**
	 * Location related code
	 */
	private void checkForLocation(){
		// The alert appears when neither the network nor the GPS provider is enabled, and the flag
		// is saved so onStart stops checking.
		LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		        if(!gps_enabled){
		        	showLocationNotEnabledAlert();
		        	setLocationAlertShownToPref(true);
		        }
	}
	
	private void setLocationAlertShownToPref(boolean state){
		SharedPreferences appPreferences = RGUtility.getSharedPreferences();
		Editor prefsEditor = appPreferences.edit();
		prefsEditor.putBoolean("locationAlert", state);
		prefsEditor.commit();
	}
	
	private boolean getLocationAlertPref(){
		return RGUtility.getSharedPreferences().getBoolean("locationAlert", false);
	}
	
	/**
	 * Builds a client with callbacks on this fragment and the location API; onStart calls
	 * connect() right after.
	 */
	protected synchronized void buildGoogleApiClient() {
	    mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this)
	        .addApi(LocationServices.API)
	        .build();
	}
	
	
	@Override
	public void onConnected(Bundle bundle) {
		createLocationRequest();
		startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int i) {
		  Log.d("locations","Suspended " + i);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Refer to the javadoc for ConnectionResult to see what error codes might be returned in
		// onConnectionFailed.
		Log.d("Revelation","Failed to get location :" + connectionResult.getErrorCode());
	}


	/**
	 * Configured in onConnected: updates every 20 s, no faster than every 10 s, at high accuracy.
	 */
	LocationRequest mLocationRequest = new LocationRequest();
	
	/**
	 * Set the update interval
	 */			
	private void createLocationRequest() {
	    mLocationRequest.setInterval(20000);
	    mLocationRequest.setFastestInterval(10000);
	    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}
	
	/**
	 * Request location updates using the configured location request.
	 */	
	private void startLocationUpdates() {
	    // Updates arrive at onLocationChanged, which keeps only the latest location.
	    LocationServices.FusedLocationApi.requestLocationUpdates(
	            mGoogleApiClient, mLocationRequest, this);
	}
	
	 protected void stopLocationUpdates() {
	        if(mGoogleApiClient.isConnected()){
	        LocationServices.FusedLocationApi.removeLocationUpdates(
	        		mGoogleApiClient, this);
	        }
	 }

	@Override
	public void onLocationChanged(Location location) {
		  mLastLocation = location;
		
	}
	
	/**
	 * Copies the latest latitude and longitude into the response position; with no location
	 * received yet, the position is left unchanged.
	 */
	private void setResponseLocation(){
		if(mLastLocation != null){
			Position position = new Position();
			double latitude = mLastLocation.getLatitude();
			double longitude = mLastLocation.getLongitude(); 
			position.setLatitude(latitude);
			position.setLongitude(longitude);
			assignment.getResponse().setPosition(position);
		}
	}
	
	/**
	 * Ignore just closes the alert; Settings opens the system location settings.
	 */
	private void showLocationNotEnabledAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.location_disabled_message).setTitle(R.string.location_disabled_alert);
		builder.setPositiveButton(R.string.ignore, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	 
	                  // User chose to ignore 
	        	  dialog.dismiss();
	           }
           });
          builder.setNegativeButton(R.string.settings, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	 
	                  // Open the location settings
	        	  dialog.dismiss();
	        	  Intent intent = new  Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	        	  startActivity(intent);
	           }
          });
		builder.create().show();
	}

}
