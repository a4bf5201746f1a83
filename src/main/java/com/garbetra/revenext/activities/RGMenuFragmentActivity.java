/*
 * Runs the app's main screen as a sliding-menu activity: a menu fragment sits in the behind view,
 * and content fragments are swapped into the main layout while a hand-kept list records their
 * history for back navigation. onCreate reads push-notification extras to choose the first content
 * fragment, and switches the stored selected project only when no uploads are pending. The
 * activity also starts the logout and stats API calls and receives their results through the
 * listener interfaces it implements. It shows a progress dialog around requests and upload
 * percentages in views supplied by a fragment, and a static reference lets other code reach the
 * latest instance.
 */
package com.garbetra.revenext.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.api.RGLogoutApi;
import com.garbetra.revenext.api.RGStatsApi;
import com.garbetra.revenext.api.beans.response.RGLogoutResponseBean;
import com.garbetra.revenext.api.beans.response.RGStatsResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.cache.RGAppCache;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.fragments.RGBaseFragment;
import com.garbetra.revenext.fragments.RGMenuFragment;
import com.garbetra.revenext.framents.RGMessageListFragment;
import com.garbetra.revenext.framents.RGToDoDetails;
import com.garbetra.revenext.framents.RGToDoListFragment;
import com.garbetra.revenext.interfaces.RGAutoSaveListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGLogoutApiListener;
import com.garbetra.revenext.interfaces.RGMeasuredProgressListener;
import com.garbetra.revenext.interfaces.RGStatsApiListener;
import com.garbetra.revenext.interfaces.RGUploadQueueListener;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGUtility;
import com.garbetra.revenext.utilities.RGVisiblityHandler;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.urbanairship.push.PushManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class RGMenuFragmentActivity extends  SlidingFragmentActivity implements
RGLogoutApiListener, RGExceptionApiListener, RGStatsApiListener, Serializable ,
RGMeasuredProgressListener,RGAutoSaveListener{

	private static final long serialVersionUID = 1L;

	/**
	 * Each fragment passed to pushContentFragment is appended here, and the last element is
	 * treated as the current content by onBackPressed, popContentFragment and notifyUIChange.
	 */
	public ArrayList<Fragment> _contentFragments = new ArrayList<Fragment>();

	public int DONT_SET_ID = 0;

	RGMenuFragment slideMenuFragment;

	/**
	 * Assigned in onCreate, so getsSharedMenu returns the most recently created instance, and
	 * goToLoginPage finishes that instance.
	 */
	private static RGMenuFragmentActivity sSharedMenu = null;

	/**
	 * Both views are static and set by a fragment through the setters below; transferred skips
	 * updates until both are set.
	 */
	private static TextView todoProgressTextView;
	private static ProgressBar todoProgressbar;
	/**
	 * Read once in onCreate when the menu fragment is built, so a value set later through
	 * setQueueListener does not reach that fragment's constructor.
	 */
	RGUploadQueueListener _uploadQueueListener;
	/**
	 * Non-null while a dialog from requestDidStart is held; requestDidFinish sets it back to null
	 * after dismissing it.
	 */
	private ProgressDialog _progressDialogue;
	
	//Layout members
	private LinearLayout _menuLayout;
	private LinearLayout _mainContentLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Flow" , "RGMenuFragmentActivity OnCreate");
		setContentView(R.layout.container_activity);
		setBehindContentView(R.layout.menu_activity);
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setBehindOffsetRes(R.dimen.menu_behind_offset);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		sSharedMenu = this;
		
		// Must run after both layouts are set and before any push call, because
		// pushContentFragment and pushMenuFragment read the two containers it looks up.
		initViews();

		// Created before the extras are handled because both redirect methods call
		// setPushNotificationFlow on it.
		slideMenuFragment = new RGMenuFragment(this,_uploadQueueListener);

		// Any extras are treated as a push payload: pushType "message" leads to the message list,
		// "projectDetail" to the to-do list, and any other value pushes no content fragment here.
		Bundle extras = getIntent().getExtras();
		if(extras!=null)
		{
			Log.i("PUSH", "push reached MenuFragment Activity page");
			if(extras.getString("pushType").equals("message"))
			{
				// When the push belongs to the project already selected, its target opens directly
				// without touching preferences.
				if(RGAppUtility.getSelectedProjectId().equals((extras.getString("push project id"))))
				{
					redirectToMessageDetail(extras);

				}
				else{

					// With uploads still pending, the project is not switched; the to-do list
					// opens with a switch-project alert instead.
					if(RGDataCache.getDataCache().isAnythingPending())
					{
						Log.i("PUSH", "pending items in previous project");
						RGUtility.showCenteredToastLong(this, getResources().getString(R.string.pending_file_upload_messages));
						RGToDoListFragment toDoFragment = new RGToDoListFragment(RGMenuFragmentActivity.this);
						toDoFragment.setShowSwitchProjectAlert(true);
						pushContentFragment(toDoFragment,false);
					}else{
						// The push project id is stored as a long under the key callStatApi reads;
						// a non-numeric id makes Long.parseLong throw NumberFormatException.
						SharedPreferences.Editor editor = RGUtility.getSharedPreferences().edit();
						editor.putLong("selectedProjectId", Long.parseLong(extras
								.getString("push project id")));
						// commit writes synchronously, so the new project id is already stored
						// when the redirect builds its fragment.
						editor.commit();
						redirectToMessageDetail(extras);
					}
				}

			}
			else if(extras.getString("pushType").equals("projectDetail"))
			{

				// Same project check and pending-upload rule as the message branch, but the target
				// is the to-do list carrying response and comment ids.
				if(RGAppUtility.getSelectedProjectId().equals((extras.getString("push project id"))))
				{
					redirectToTodoListWithAPush(extras);
				}
				else{
					if(RGDataCache.getDataCache().isAnythingPending())
					{
						Log.i("PUSH", "pending items in previous project");
						RGUtility.showCenteredToastLong(this, getResources().getString(R.string.pending_file_upload_messages));
						RGToDoListFragment toDoFragment = new RGToDoListFragment(RGMenuFragmentActivity.this);
						toDoFragment.setShowSwitchProjectAlert(true);
						pushContentFragment(toDoFragment,false);
					}else{
						SharedPreferences.Editor editor = RGUtility.getSharedPreferences().edit();
						editor.putLong("selectedProjectId", Long.parseLong(extras
								.getString("push project id")));
						editor.commit();
						redirectToTodoListWithAPush(extras);
					}
				}
			}
		}
		else{
			// Without extras a content fragment is pushed here only when the network is
			// unavailable.
			slideMenuFragment.setPushNotificationFlow(false);
			if(!RGUtility.isNetworkAvailable(RGMenuFragmentActivity.this)){
				RGToDoListFragment toDoFragment = new RGToDoListFragment(RGMenuFragmentActivity.this);
				pushContentFragment(toDoFragment,false);
			}
		}
		
		// Registers this activity so upload progress reaches transferred.
		RGAppCache.getAppCache().setProgressListener(this);
		pushMenuFragment(slideMenuFragment,true);

	}

	/**
	 * Hands the push project id and message id to a message list fragment, then marks the menu as
	 * being in the push flow.
	 */
	private void redirectToMessageDetail(Bundle extras) {
		RGMessageListFragment messageFragment = new RGMessageListFragment();
		messageFragment.setPushType("message");
		messageFragment.setPushProjectId(extras.getString("push project id"));
		messageFragment.setPushMessageId(extras.getString("message value"));
		pushContentFragment(messageFragment,false);
		slideMenuFragment.setPushNotificationFlow(true);
	}

	/**
	 * Hands the push project, response and comment ids to a to-do list fragment, then marks the
	 * menu as being in the push flow.
	 */
	private void redirectToTodoListWithAPush(Bundle extras) {
		RGToDoListFragment toDoFragment = new RGToDoListFragment(RGMenuFragmentActivity.this);
		toDoFragment.setPushType("projectDetail");
		toDoFragment.setPushProjectId(extras.getString("push project id"));
		toDoFragment.setPushResponseId(extras.getString("response value"));
		toDoFragment.setPushCommentId(extras.getString("push comment id"));
		pushContentFragment(toDoFragment,false);
		slideMenuFragment.setPushNotificationFlow(true);
	}

	private void initViews() {
		_menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		_mainContentLayout = (LinearLayout) findViewById(R.id.mainContentLayout);

	}

	/**
	 * Adds into an empty container and replaces otherwise; for example, the first push adds and
	 * later pushes replace. With clearStack true the history holds just the new fragment
	 * afterwards. commitAllowingStateLoss lets this run after the activity state is saved, at the
	 * cost that the change can be lost if the state is restored.
	 */
	public void pushContentFragment(Fragment contentFragment, boolean clearStack){
		FragmentManager fm = getSupportFragmentManager();
		
		if(clearStack==true){
			_contentFragments.clear();
		}
		
		FragmentTransaction contentTransaction = fm.beginTransaction();
		// The animations apply to the add or replace that follows them.
		contentTransaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
		
		if(_mainContentLayout.getChildCount() != 0){
			contentTransaction.replace(_mainContentLayout.getId(), contentFragment);
		}else{
			contentTransaction.add(_mainContentLayout.getId(), contentFragment);
		}
		
	
		contentTransaction.commitAllowingStateLoss();
		
		_contentFragments.add(contentFragment);
	}

	/**
	 * Trace with history [A, B, C]: C is removed, B is read and removed, then pushContentFragment
	 * re-shows B and appends it, giving [A, B]. Removing B first keeps it from appearing twice.
	 * With one or no entries nothing changes and false is returned.
	 */
	public boolean  popContentFragment(){
		
		boolean isPopSuccessful = true;

		if(_contentFragments.size() > 1){
			_contentFragments.remove(_contentFragments.size()-1);
			Fragment contentFragment = _contentFragments.get(_contentFragments.size()-1);
			_contentFragments.remove(_contentFragments.size()-1);
			pushContentFragment(contentFragment, false);
		}else{
			isPopSuccessful = false;
		}

		return isPopSuccessful;
	}

	/**
	 * Uses the same add-or-replace rule as pushContentFragment, but the menu fragment is not
	 * recorded in any history.
	 */
	public void pushMenuFragment(Fragment menuFragment, boolean clearStack){
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction menuTransaction = fm.beginTransaction();
		menuTransaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
		
		if(_menuLayout.getChildCount() != 0){
			menuTransaction.replace(_menuLayout.getId(), menuFragment);
		}else{
			menuTransaction.add(_menuLayout.getId(), menuFragment);
		}
		menuTransaction.commitAllowingStateLoss();		
	}

	public static RGMenuFragmentActivity getsSharedMenu() {
		return sSharedMenu;
	}

	@Override
	public void onBackPressed() {

		if(_contentFragments.size()>0){
			// Every content fragment is cast to RGBaseFragment here, so a fragment of another type
			// pushed as content throws ClassCastException on back.
			RGBaseFragment contentFragment = (RGBaseFragment)_contentFragments.get(_contentFragments.size()-1);
			boolean isBackPressConsumed = false;
			if(contentFragment != null){
				// The top fragment gets the first chance to handle back; only when it returns
				// false is the history popped, and only when nothing can be popped does the
				// activity's default back run.
				isBackPressConsumed = contentFragment.onBackPressed();
				if(isBackPressConsumed==false){
					// If back press not consumed by the top fragment, then pop it from the stack
					boolean isPopSuccessful = popContentFragment();
					if(isPopSuccessful==false){
						// Back press is not consumed by the top fragment and there was only one content fragment
						// so let the activity execute the back press
						super.onBackPressed();
					}
				}
			}else{
				boolean isPopSuccessful = popContentFragment();
				if(isPopSuccessful==false){
					// There was only one content fragment, so let the activity execute the back press
					super.onBackPressed();
				}
			}
		}else{
			super.onBackPressed();
		}
	}


	/**
	 * Local session data, queued work, notifications and the cache file are all cleared, and the
	 * push alias is set to "-1", before the login page opens.
	 */
	public void logout() {
		RGAppUtility.clearWebViewCookies(RGMenuFragmentActivity.this);
		RGAppUtility.clearUserData();
		RGAppUtility.stopQueueExecution();
		RGAppUtility.clearAllNotifications(this);
		RGAppUtility.deleteFile(this,RGConstants.CACHE_FILENAME);
		PushManager.shared().setAlias("-1");
		Log.i("UALib","current getDeviceId: " + PushManager.shared().getPreferences().getDeviceId());
		goToLoginPage();
	}

	private void goToLoginPage() {
		Intent intent = new Intent(RGMenuFragmentActivity.this,
				RGLoginActivity.class);
		startActivity(intent);
		// Finishes the instance held in sSharedMenu, which is this one when it is the most
		// recently created.
		getsSharedMenu().finish();
	}


	/**
	 * With pending uploads a warning alert is shown and no logout happens here; online, the server
	 * logout runs and both its success and error callbacks end in logout(); offline, only the
	 * local logout runs.
	 */
	public void callLogout() {

		if(RGDataCache.getDataCache().isAnythingPending()){
			RGAppUtility.pendingActivityAlert(getResources().getString(R.string.warning), getString(R.string.pending_upload_logout), getsSharedMenu());
		}else if(RGUtility.isNetworkAvailable(RGMenuFragmentActivity.this)){
			callLogoutApi();
		}else{
			logout();
		}
		
	}

	private void callLogoutApi() {

		RGLogoutApi logout = new RGLogoutApi(this, this, this);
		logout.logout();
	}

	@Override
	public void logoutSuccess(RGLogoutResponseBean responseBean) {
		logout();
	}

	public void callStatApi() {

		RGStatsApi getStat = new RGStatsApi(this, this, this);
		// Falls back to 0 when no project is stored, so the request is sent with the string "0".
		String projectId = RGUtility.getSharedPreferences().getLong("selectedProjectId", 0)+"";
		getStat.getStats(projectId);

	}

	@Override
	public void recievedStats(RGStatsResponseBean response) {

		// Cached first, then the menu fragment, if present, is told to refresh its stat values.
		RGDataCache.getDataCache().setStatsResponse(response);
		Log.d("TRACK", response.toJsonString());
		if(null!=slideMenuFragment){
			slideMenuFragment.updateStatValues();
		}
	}

	@Override
	public void errorInStats() {

	}

	
	@Override
	public void errorInLogout() {
		// A failed server logout still clears the local session and returns to login.
		logout();
	}

	@Override
	public void onNetWorkUnavailableResponse(
			Map<String, Object> errorResponse) {
		
	}

	@Override
	public void onRequestTimedoutResponse(
			Map<String, Object> errorResponse) {
		
	}

	@Override
	public void onInternalServerErrorResponse(
			Map<String, Object> errorResponse) {
		
		
	}

	@Override
	public void onAuthenticationErrorResponse(
			Map<String, Object> errorResponse) {
		
	}

	@Override
	public void onNetworkSessionTimeOut(Map<String, Object> errorResponse) {
		
	}

	/**
	 * Refreshes the current content fragment; a to-do list also reloads its assignments. The same
	 * RGBaseFragment cast rule as onBackPressed applies.
	 */
	public void notifyUIChange(){
		if(_contentFragments.size() > 0){
			
			Log.i("FLOW", "inside Activity");
			RGBaseFragment contentFragment = (RGBaseFragment) _contentFragments.get(_contentFragments.size()-1);
			contentFragment.refreshUI();
			if(contentFragment instanceof RGToDoListFragment){
				((RGToDoListFragment) contentFragment).refreshAssignmentList();
			}
		}		
	}
	
	@Override
	protected void onPause() {

		Log.i("TRACK", "RGMenuFragmentActivity onPause");
		// Decremented on each pause and incremented on each resume, so the counter stays balanced
		// across the activity's visible periods.
		RGVisiblityHandler.decrementUiCounter();
		super.onPause();
	}

	@Override
	protected void onResume() {

		Log.i("FOLLOW", "RGMenuFragmentActivity onResume");
		RGVisiblityHandler.incrementUiCounter();
		super.onResume();
		
		if(RGDataCache.getDataCache().getProjectDetailsList()==null)
		{
			// No project details are cached, so go back to the login page to load them again.
			Intent intent = new Intent(RGMenuFragmentActivity.this, RGLoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onStart() {

		Log.i("FOLLOW", "RGMenuFragmentActivity onStart");
		super.onStart();

	}
	
	@Override
	protected void onStop() {

		Log.i("FOLLOW", "RGMenuFragmentActivity onStop");
		super.onStop();

	}

	public void upadtePhoto(String filePath){
		
		if(slideMenuFragment!=null){
			slideMenuFragment.loadPhoto(filePath);	
		}
		
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {

		Log.i("KRACK", "onDestroy");
		super.onDestroy();
	}
	
	/**
	 * A new dialog is created only when none is held, so overlapping requests share one dialog:
	 * start, start, finish dismisses it, and the second finish does nothing.
	 */
	@Override
	public void requestDidStart() {
		
		if (_progressDialogue != null) {
			if (_progressDialogue.isShowing())
				Log.i("progress bar is showing", "true");

		} else {
			try {
				_progressDialogue = RGUtility.showProgressDialog(this);

			} catch (Exception e) {
				Log.w("Warning", "" + e);
			}
		}

	}

	@Override
	public void requestDidFinish() {
		if (_progressDialogue != null) {

			// A held dialog that is not showing is kept, so requestDidStart will not create a new
			// one while it remains.
			if (_progressDialogue.isShowing()) {
				try {

					_progressDialogue.dismiss();
					_progressDialogue = null;

				} catch (Exception e) {
					Log.w("Exception in requestDidFinish : ", e);
				}

			}
		}
	}

	@Override
	public void transferred(final long percent) {
		
		// Progress may arrive off the UI thread, so the view update is posted through
		// runOnUiThread.
		if(todoProgressTextView != null && todoProgressbar != null)
		{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
			
					updateFileProgress(percent);
					
				}
			});
		}
	}

	public void setTodoProgressTextView(TextView todoProgressTextView) {
		RGMenuFragmentActivity.todoProgressTextView = todoProgressTextView;
	}
	
	public void setQueueListener(RGUploadQueueListener queueListener)
	{
		this._uploadQueueListener = queueListener;
	}

	public void setTodoProgressbar(ProgressBar todoProgressbar) {
		RGMenuFragmentActivity.todoProgressbar = todoProgressbar;
	}
	
	/**
	 * Values above 100 are ignored; 42 shows "42%" and sets the bar to 42. Both static views are
	 * used without a null check, so direct callers must have set them first.
	 */
	public  void updateFileProgress(long  progress){
		if(progress <= 100){
			todoProgressTextView.setText(String.valueOf(progress)+"%");
			todoProgressbar.setProgress((int)progress);
		}
	}
	
	@Override
	public boolean menuItemSelected(boolean isFromMenu){
		
		// Looks up the fragment actually in the container through the FragmentManager rather than
		// the history list.
		Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.mainContentLayout);
		
		if(contentFragment instanceof RGToDoDetails)
		{
			// From the menu, a to-do detail fragment reports whether its response was changed;
			// otherwise it is told back was pressed and false is returned, as for every other
			// fragment.
			if(isFromMenu){
				return ((RGToDoDetails)contentFragment).isResponseObjectChanged();
			}else{
				((RGToDoDetails)contentFragment).backPressed();
			}
		}
		
		return false;
		
	}


}
