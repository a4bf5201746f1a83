package com.garbetra.revenext.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavel.fenvavel.R;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.garbetra.revenext.api.RGAllProjectsApi;
import com.garbetra.revenext.api.RGDefaultsApi;
import com.garbetra.revenext.api.RGForgotPasswordApi;
import com.garbetra.revenext.api.RGGetUserApi;
import com.garbetra.revenext.api.RGSessionApi;
import com.garbetra.revenext.api.beans.response.RGAllProjectsResponseBean;
import com.garbetra.revenext.api.beans.response.RGDefaultsResponseBean;
import com.garbetra.revenext.api.beans.response.RGSessionResponseBean;
import com.garbetra.revenext.api.beans.response.RGUserResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.app.GarbeTraApp;
import com.garbetra.revenext.cache.RGAppCache;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.interfaces.RGAllProjectsApiListener;
import com.garbetra.revenext.interfaces.RGDefaultsApiListener;
import com.garbetra.revenext.interfaces.RGForgotPasswordApiListener;
import com.garbetra.revenext.interfaces.RGGetUserApiListener;
import com.garbetra.revenext.interfaces.RGPutUserApiListener;
import com.garbetra.revenext.interfaces.RGSessionApiListener;
import com.garbetra.revenext.interfaces.RGUploadQueueListener;
import com.garbetra.revenext.models.Assignment;
import com.garbetra.revenext.models.ProjectDetails;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGUtility;
import com.garbetra.revenext.utilities.RGVisiblityHandler;
import com.urbanairship.Autopilot;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;

/**
 * @see RGBaseActivity
 * @see RGSessionApiListener
 * @see RGPutUserApiListener
 * @see RGGetUserApiListener
 * @see RGForgotPasswordApiListener
 * @see RGDefaultsApiListener
 * @see RGAllProjectsApiListener
 * @see View.OnClickListener
 * @see com.garbetra.revenext.app.GarbeTraApp
 *
 * <code>RGLoginActivity</code> implements user can login to the app here. Internally it has four Api's calls and their callbacks are managed here.<br>
 * <code>1. getSession - RGSessionApi</code><br>
 * <code>2. getUser    - RGGetUserApi</code><br>
 * <code>3. getDefaults- RGDefaultsApi</code><br>
 * <code>4. getProjects- RGAllProjectsApi</code><br>
 * <code>5. getResetPassword - RGForgotPasswordApi</code><br>
 * <code>Interface variable apiIdentifier</code><br>
 * After login this activity calls all four apis and then after getting all calls ,<br>
 * Moves to next Activity.<br>
 * 
 * @see RGSessionApiListener
 * @see RGPutUserApiListener
 * @see RGGetUserApiListener
 * @see RGForgotPasswordApiListener
 * @see RGDefaultsApiListener
 * @see RGAllProjectsApiListener
 * @see View.OnClickListener
 * @see RGBaseActivity
 * 
 */
public class RGLoginActivity extends RGBaseActivity implements
		RGSessionApiListener, RGPutUserApiListener, RGGetUserApiListener,
		RGForgotPasswordApiListener, RGDefaultsApiListener,
		RGAllProjectsApiListener, View.OnClickListener {

	/** progressDialog. */
	private android.app.ProgressDialog progressDialog;

	/** userAuthenticatedback. */
	private boolean userAuthenticatedback;

	/** apiIdentifier. */
	private String apiIdentifier = "Login";

	/** uploadQueueListener. */
	private RGUploadQueueListener uploadQueueListener;

	/** isUserLogingIn. */
	private boolean isUserLogingIn = true;

	/**
	 * isLoading - To check that Any API is Loading or not, and according to update
	 * the login elements.
	 *
	 * @param loading
	 *            - Boolean to check whether Loading is going on or not.
	 */
	public void isLoading(boolean loading) {
		if (loading) {
			loadingLayout.setVisibility(View.VISIBLE);
			signInButton.setVisibility(View.GONE);
			emailEditText.setEnabled(false);
			passwordEditText.setEnabled(false);
			forgetPasswordButton.setEnabled(false);
			// Only the automatic path from a stored session hides the fields and shows the
			// non-cancelable dialog. A manual login shows loadingLayout alone.
			if (!isUserLogingIn) {
				loginFieldLayout.setVisibility(View.GONE);
				if (progressDialog != null)
					progressDialog.show();
			}

		} else {
			loadingLayout.setVisibility(View.GONE);
			signInButton.setVisibility(View.VISIBLE);
			emailEditText.setEnabled(true);
			passwordEditText.setEnabled(true);
			forgetPasswordButton.setEnabled(true);
			if (!isUserLogingIn && progressDialog != null)
				progressDialog.dismiss();
			// Every finished load resets to manual-login mode. Later requests then leave the
			// fields on screen.
			isUserLogingIn = true;
		}
	}

	/** signInButton. */
	private Button signInButton;

	/** forgetPasswordButton. */
	private Button forgetPasswordButton;

	/** loadingLayout. */
	private RelativeLayout loadingLayout;

	/** loginFieldLayout. */
	private LinearLayout loginFieldLayout;

	/** emailEditText. */
	private EditText emailEditText;

	/** passwordEditText. */
	private EditText passwordEditText;

	/** password. */
	private String password;

	/**
	 * onCreate - Called when activity is first created. This is where we do all of
	 * our normal static set up: create views, bind data to lists, and so on.
	 *
	 * @param savedInstanceState
	 *            - We are passing this in order to restore the previous state,
	 *            otherwise this object is null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started first, so crashes in the rest of onCreate are reported.
		Crashlytics.start(this);

		Log.i("Flow", " RGLoginActivity>> onCreate");

		// When the launcher's MAIN intent reaches an activity that is not the task root, the app's
		// task already exists. Finishing here returns the user to that task instead of stacking a
		// second login screen.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				Log.w("FLOW", "LoginAvtivity is not the root. Finishing it.");
				finish();
				return;
			}
		}

		/*
		 * Starting Urban Airship if the user is not logged in.
		 */
		if (!RGAppUtility.isUserLoggedIn())
			Autopilot
			.automaticTakeOff(GarbeTraApp.getSharedApplication());

		setContentView(R.layout.login_activity);

		initViews();

		// A stored api_token means an earlier session. Login is skipped and data is reloaded with
		// the saved email and password. isUserLogingIn is false, so isLoading hides the fields and
		// shows the blocking dialog.
		if (RGUtility.getSharedPreferences().getString("api_token",
				null) != null) {
			isUserLogingIn = false;
			emailEditText
			.setText(RGUtility.getSharedPreferences().getString(
					"email", ""));
			passwordEditText.setText(RGUtility.getSharedPreferences()
					.getString("password", ""));
			// An empty in-memory cache is refilled from the cache file. If the file lacks the
			// project list or the selected project's assignments, the full chain starts again at
			// the user request. Otherwise the upload queue is rebuilt from the cache and the
			// defaults are refreshed, or, offline, the menu opens directly.
			if (RGDataCache.getDataCache().getProjectDetailsList() == null) {
				final RGDataCache cache = (RGDataCache) RGAppUtility
						.readFromFile(this, RGConstants.CACHE_FILENAME);
				RGDataCache.getDataCache().setDataCache(cache);
				if (RGDataCache.getDataCache().getProjectDetailsList() == null
						|| RGDataCache.getDataCache().getAssignmentList(
								Integer.parseInt(RGAppUtility
										.getSelectedProjectId())) == null) {
					// Restarts the chain with the stored user id.
					callGetUserApi(RGAppUtility.getUserId());
				} else {
					RGDataCache.getDataCache().generateQueueFromCache(
							RGAppCache.getAppCache().getProgressListener(),
							null);
					if (RGUtility.isNetworkAvailable(this))
						callGetDefaultProjectApi();
					else
						doneLoadingInitialData();
				}
			} else if (RGUtility.isNetworkAvailable(this))
				callGetDefaultProjectApi();
			else
				doneLoadingInitialData();

		}
	}

	/**
	 * initViews - this method initialises all the views and sets OnClickListener
	 * wherever necessary.
	 */
	private void initViews() {

		signInButton = (Button) findViewById(R.id.loginButton);
		signInButton.setOnClickListener(this);

		forgetPasswordButton = (Button) findViewById(R.id.forgetPasswordButton);
		forgetPasswordButton.setOnClickListener(this);

		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		loginFieldLayout = (LinearLayout) findViewById(R.id.loginFieldLayout);

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		passwordEditText
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// IME actions arrive with a null event. Both the Enter key and DONE submit. An
				// empty password returns false and leaves the default handling in place.
				if ((((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) || actionId == EditorInfo.IME_ACTION_DONE) {
					if(passwordEditText.getText().toString().trim().length() > 0){
						handled = true;
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(RGLoginActivity.this
								.getWindow().getCurrentFocus().getWindowToken(),0);
						login();
					}
				}
				return handled;
			}
		});

	}

	/**
	 * onResume - This called in the activity's lifecycle when all recent activities
	 * have been resumed, activity is resumed and in foreground.
	 *
	 * @see com.garbetra.revenext.utilities.RGVisiblityHandler
	 */
	@Override
	protected void onResume() {
		// The UI counter goes up here and down in onPause; the two calls must stay paired.
		RGVisiblityHandler.incrementUiCounter();
		super.onResume();
	}

	@Override
	protected void onPause() {
		RGVisiblityHandler.decrementUiCounter();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissed when the activity leaves the screen, so the dialog's window does not outlive
		// it.
		if (progressDialog != null)
			progressDialog.dismiss();

	}

	/**
	 * onClick - Called when a view has been clicked.
	 * 
	 * @param view
	 *            - The view that was clicked.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.loginButton:
			login();
			break;
		case R.id.forgetPasswordButton:
			resetPasswordDialog().show();
			break;
		}
	}

	/**
	 * loginWithSso - opens the secondary login screen and waits for its result.
	 */
	private void loginWithSso() {
		final Intent intent = new Intent(this,	RGSecondaryLoginActivity.class);
		// Request code 0; the result arrives in onActivityResult.
		startActivityForResult(intent, 0);
	}

	/**
	 * loginWithEmail - method to proceed with email credentials for login.
	 */
	private void loginWithEmail() {
		final RGSessionApi sessionApi = new RGSessionApi(this, this, this);

		final String email = emailEditText.getText().toString();
		password = passwordEditText.getText().toString().trim();

		// The session is requested only for a non-empty, valid email and a non-empty password.
		// Each failure shows its own toast.
		if (email.length() != 0 && RGUtility.isValidateEmail(email)) {
			if (passwordEditText.getText().toString() != null && passwordEditText.getText().toString().length() > 0)
				sessionApi.createSession(emailEditText.getText().toString(),
						passwordEditText.getText().toString());
			else
				Toast.makeText(this, R.string.password_not_found,
						Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT)
			.show();

	}

	/**
	 * resetPasswordDialog - method to create Dialog for resetting password.
	 * 
	 * @return Dialog variable.
	 */
	private Dialog resetPasswordDialog() {
		// A new dialog is built on every click, so no input carries over between openings.
		final Dialog resetPassworddialog = new Dialog(this);
		// Window features must be requested before content is added, so this comes before
		// addContentView.
		resetPassworddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		final LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflate.inflate(R.layout.forget_password_dialog,
				null, false);

		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		resetPassworddialog.addContentView(layout, params);
		resetPassworddialog.setCancelable(true);

		final Button resetButton = (Button) resetPassworddialog
				.findViewById(R.id.resetButton);
		final Button cancelButton = (Button) resetPassworddialog
				.findViewById(R.id.Cancelbutton);
		// This is the dialog's own email field; it shadows the login field of the same name.
		final EditText emailEditText = (EditText) resetPassworddialog
				.findViewById(R.id.emailEditText);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPassworddialog.dismiss();
			}
		});

		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emailEditText.getText() != null
						&& emailEditText.getText().toString().trim().length() > 0
						&& RGUtility.isValidateEmail(emailEditText.getText()
								.toString().trim())) {

					// This identifier routes requestDidStart and requestDidFinish to a separate
					// progress dialog instead of the login layout. It goes back to "Login" when
					// the request finishes or the reset result arrives.
					apiIdentifier = "forgotPasswordApi";
					final RGForgotPasswordApi forgotPasswordApi = new RGForgotPasswordApi(
							RGLoginActivity.this, RGLoginActivity.this,
							RGLoginActivity.this);
					forgotPasswordApi.resetPassword(emailEditText.getText()
							.toString().trim());
					resetPassworddialog.dismiss();
				} else
					Toast.makeText(
							RGLoginActivity.this,
							RGLoginActivity.this.getResources().getString(
									R.string.invalid_email), Toast.LENGTH_SHORT)
									.show();
			}
		});
		return resetPassworddialog;
	}

	/**
	 * login - method called when user clicks on Login Button.<br>
	 * Checks the emailId and password Field and hits the API.
	 */
	private void login() {
		// A build constant picks the SSO screen or the email form.
		if (RGConstants.SSO_LOGIN)
			loginWithSso();
		else
			loginWithEmail();
	}

	/**
	 * addToPreference - method to reset the onboarding flags in the shared
	 * Preference.
	 */
	@SuppressWarnings("unused")
	private void addToPreference() {

		final SharedPreferences appPreferences = RGUtility
				.getSharedPreferences();
		final SharedPreferences.Editor prefsEditor = appPreferences.edit();
		prefsEditor.putBoolean("onBoardingFeed", false);
		prefsEditor.putBoolean("onBoardingActivity", false);
		prefsEditor.putBoolean("onBoardingSetting", false);
		prefsEditor.putBoolean("onBoardingMenu", false);
		prefsEditor.putBoolean("onBoardingtoDo", false);
		prefsEditor.commit();
	}

	/**
	 * callGetUserApi - to call the getUser method to get the current user details
	 * from the server.
	 * 
	 * @param userId
	 *            - current User Id
	 */
	private void callGetUserApi(String userId) {
		final RGGetUserApi getUserApi = new RGGetUserApi(this, this, this);
		getUserApi.getUser(userId);
	}

	/**
	 * callGetDefaultProjectApi - to call the getDefaults method to get the
	 * default project details from the server.
	 */
	private void callGetDefaultProjectApi() {
		final RGDefaultsApi getDefaultApi = new RGDefaultsApi(this, this, this);
		getDefaultApi.getDefaults();
	}

	/**
	 * callProjectsApi - to call the getProjects method to get the current
	 * details from the server.
	 */
	private void callProjectsApi() {
		final RGAllProjectsApi getProjectsApi = new RGAllProjectsApi(this,
				this, this);
		getProjectsApi.getAllProjects();
	}

	/**
	 * doneLoadingInitialData - method called when the initial data is loaded.<br>
	 * Navigate to the menu activity.
	 * 
	 * @see RGMenuFragmentActivity
	 */
	private void doneLoadingInitialData() {
		boolean isCacheAvailable = false;

		if (RGDataCache.getDataCache().getProjectDetailsList() != null
				&& RGDataCache.getDataCache().getAssignmentList(
						Integer.parseInt(RGAppUtility.getSelectedProjectId())) != null)
			isCacheAvailable = true;

		// The upload queue is rebuilt only for a returning user with cached data for the selected
		// project. After a user change the cache was cleared.
		if (userAuthenticatedback && isCacheAvailable)
			RGDataCache.getDataCache().generateQueueFromCache(
					RGAppCache.getAppCache().getProgressListener(), null);
		final Intent intent = new Intent(this,
				RGMenuFragmentActivity.class);
		// The extras this activity was started with are passed on to the menu.
		intent.putExtras(getIntent());
		final SharedPreferences.Editor prefEditor = RGUtility
				.getSharedPreferences().edit();
		// Set just before leaving, so the flag is stored only once the initial data load has
		// finished.
		prefEditor.putBoolean("isUserloggedIn", true);
		prefEditor.commit();
		startActivity(intent);
		finish();
	}

	/**
	 * changedUser - This interface method of <RGPutUserApiListener> Interface
	 * called when put user api successful active, we are not using this method for
	 * now.
	 * 
	 * @see RGPutUserApiListener
	 */
	@Override
	public void changedUser(RGUserResponseBean responseBean) {

	}

	/**
	 * errorInPutUser - This interface method of <RGPutUserApiListener> Interface
	 * called when put user api is unsuccessful or any error occurred.
	 * 
	 * @see RGPutUserApiListener
	 */
	@Override
	public void errorInPutUser() {

	}

	// Start loading
	/**
	 * requestDidStart - This interface method of <RGSessionApiListener> Interface
	 * called when request start.
	 * 
	 * @see RGSessionApiListener
	 */
	@Override
	public void requestDidStart() {
		if (apiIdentifier.equals("forgotPasswordApi")) {
			if (_progressDialogue != null)
				_progressDialogue.isShowing();
			else
				try {
					_progressDialogue = RGUtility.showProgressDialog(this);
				} catch (Exception e) {

				}
		} else
			isLoading(true);
	}

	/**
	 * requestDidFinish - This interface method of <RGSessionApiListener> Interface
	 * called when request finish.
	 * 
	 * @see RGSessionApiListener
	 */
	@Override
	public void requestDidFinish() {
		if (apiIdentifier.equals("forgotPasswordApi")) {
			if (_progressDialogue != null && _progressDialogue.isShowing())
				try {
					_progressDialogue.dismiss();
					_progressDialogue = null;
					apiIdentifier = "Login";
				} catch (Exception e) {

				}
		} else
			isLoading(false);
	}

	/**
	 * dispatchTouchEvent - Every time you touch the screen, this method is called.
	 * this method is overridden to check the cursor focus.
	 *
	 * @param event
	 *            - The MotionEvent object containing full information about the
	 *            event.
	 * 
	 * @return boolean - true if this event was consumed. False otherwise.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The focus is read before the event is dispatched, because dispatching can move focus.
		// The keyboard is hidden only when that earlier focus was an EditText and a touch ends
		// outside the view focused after dispatch.
		final View v = getCurrentFocus();
		final boolean ret = super.dispatchTouchEvent(event);

		if (v instanceof EditText) {
			final View w = getCurrentFocus();
			final int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Turns raw screen coordinates into the view's parent coordinates so they can be
			// compared with getLeft/getRight. Example: a view at left 20 in its parent and x 50 on
			// screen, touched at raw x 60, gives 60 + 20 - 50 = 30, which is inside.
			final float x = event.getRawX() + w.getLeft() - scrcoords[0];
			final float y = event.getRawY() + w.getTop() - scrcoords[1];

			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
					.getBottom())) {

				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(RGLoginActivity.this.getWindow()
						.getCurrentFocus().getWindowToken(), 0);
			}
		}
		return ret;

	}

	/**
	 * createdSession - This interface method of <RGSessionApiListener> Interface
	 * called when request successfully create session.
	 * 
	 * @see RGSessionApiListener
	 */
	@Override
	public void createdSession(RGSessionResponseBean respBean) {

		// The default 0 means no earlier login. The same user keeps the cache, and the flag lets
		// doneLoadingInitialData rebuild the upload queue. A different user clears the cache
		// first.
		final long lastUser = RGUtility.getSharedPreferences().getLong(
				"last_logged_in_user", 0);
		if (respBean.getUser_id().longValue() == lastUser)
			userAuthenticatedback = true;
		else
			RGAppUtility.clearCache();

		Log.i("Login", "Success");
		final SharedPreferences appPreferences = RGUtility
				.getSharedPreferences();

		final SharedPreferences.Editor prefsEditor = appPreferences.edit();
		prefsEditor.putString("api_token", respBean.getApi_token());
		prefsEditor.putLong("userId", respBean.getUser_id());
		prefsEditor.putLong("last_logged_in_user",
				respBean.getUser_id());
		prefsEditor.putString("userEmail", emailEditText.getText()
				.toString());

		// The per-user key, named by the user id, is seeded only when it is absent. An existing
		// value is kept.
		if (RGUtility.getSharedPreferences()
				.getString(Long.toString(respBean.getUser_id().longValue()),
						"noData").equals("noData"))
			prefsEditor.putString(
					Long.toString(respBean.getUser_id().longValue()),
					"00000");

		prefsEditor.putString("password", passwordEditText.getText()
				.toString());
		// commit() writes synchronously, so the token and user id are stored before the user
		// request starts.
		prefsEditor.commit();

		// First step of the chain: user, then defaults, then projects, then the menu.
		callGetUserApi(Long.toString(respBean.getUser_id().longValue()));

		Log.i("UALib", "previous alias: " + PushManager.shared().getAlias());
		Log.i("UALib",
				"previous getDeviceId: "
						+ PushManager.shared().getPreferences().getDeviceId());
		// The push alias is set to the user id, so pushes can be addressed to this user.
		PushManager.shared().setAlias(
				Long.toString(respBean.getUser_id().longValue()));
		PushManager.enablePush();
		Log.i("UALib", "current alias: " + PushManager.shared().getAlias());
	}

	/**
	 * errorInCreateSession - This interface method of <RGSessionApiListener>
	 * Interface called when api call unsuccessful or any error occurred.<br>
	 * Stops loading and Toasts the first error message.
	 * 
	 * @see RGSessionApiListener
	 */
	@Override
	public void errorInCreateSession(ArrayList<String> errors) {
		Log.i("Login", "Failed");
		isLoading(false);
		// Only the first error message is shown.
		Toast.makeText(this, errors.get(0), Toast.LENGTH_SHORT).show();
	}

	/**
	 * recievedDefaults - This interface method of <RGDefaultsApiListener>
	 * Interface called when defaults successfully recieved.
	 * 
	 * @see RGDefaultsApiListener
	 */
	@Override
	public void recievedDefaults(RGDefaultsResponseBean responseBean) {

		Log.w("Default", responseBean.getProject().getName());
		final SharedPreferences.Editor prefEditor = RGUtility
				.getSharedPreferences().edit();

		prefEditor.putLong("defaultProjectId", responseBean
				.getProject().getId());
		// A stored 0 means no project has been chosen. Only then is the default adopted; otherwise
		// the user's choice stays. defaultProjectId is updated every time.
		if (RGUtility.getSharedPreferences().getLong(
				"selectedProjectId", 0) == 0) {
			prefEditor.putLong("selectedProjectId", responseBean
					.getProject().getId());
			prefEditor.putString("SelectedProjectName", responseBean
					.getProject().getName());
			Log.i("Default", "User login: project id="
					+ responseBean.getProject().getId());
		} else
			Log.i("Default", "User already logged in "
					+ RGAppUtility.getSelectedProjectId());

		prefEditor.putBoolean("accepted_terms", responseBean
				.getProject().getAccepts_terms());
		prefEditor.putBoolean("isRegistered",
				responseBean.getRegistered());

		prefEditor.commit();

		// Registered with terms accepted fetches projects. Neither registered nor accepted opens
		// registration. In the mixed cases, pending uploads still lead on to projects, so queued
		// work is not stranded.
		if (responseBean.getRegistered()
				&& responseBean.getProject().getAccepts_terms())
			callProjectsApi();
		else if (responseBean.getRegistered() == false
				&& responseBean.getProject().getAccepts_terms() == false) {
			final Intent intent = new Intent(this,
					RGRegistrationActivity.class);
			intent.putExtra(RGConstants.CURRENT_PROJECT_ID,
					Long.toString(responseBean.getProject().getId()));
			intent.putExtra(RGConstants.PAGE_IDENTIFIER,
					RGConstants.REGISRER_PAGE);
			startActivity(intent);
			finish();
		} else {
			if (RGDataCache.getDataCache().isAnythingPending())
				callProjectsApi();
			else {
				// Registered: only the terms are missing; not registered: the user signs up.
				final Intent intent = new Intent(this,
						RGRegistrationActivity.class);
				intent.putExtra(RGConstants.CURRENT_PROJECT_ID,
						Long.toString(responseBean.getProject().getId()));
				intent.putExtra(RGConstants.PAGE_IDENTIFIER, responseBean
						.getRegistered() ? RGConstants.TERMS_PAGE : RGConstants.REGISRER_PAGE);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * errorInDefaults - This interface method of <RGDefaultsApiListener>
	 * Interface called when api call unsuccessful or any error occurred.<br>
	 * Stops loading and continues from the cached data if it is available.
	 * 
	 * @see RGDefaultsApiListener
	 */
	@Override
	public void errorInDefaults() {
		isLoading(false);
		Log.i("LOGIN", "errorInDefaults");
		// The cache file is reloaded, and the menu opens only if it holds the project list and the
		// selected project's assignments. Otherwise the activity stays on the login screen.
		final RGDataCache cache = (RGDataCache) RGAppUtility.readFromFile(this,
				RGConstants.CACHE_FILENAME);
		RGDataCache.getDataCache().setDataCache(cache);
		if (RGDataCache.getDataCache().getProjectDetailsList() != null
				&& RGDataCache.getDataCache().getAssignmentList(
						Integer.parseInt(RGAppUtility.getSelectedProjectId())) != null)
			doneLoadingInitialData();
	}

	/**
	 * recievedUser - This interface method of <RGGetUserApiListener> Interface
	 * called when user details successfully recieved.
	 * 
	 * @see RGGetUserApiListener
	 */
	@Override
	public void recievedUser(RGUserResponseBean responseBean) {

		final SharedPreferences appPreferences = RGUtility
				.getSharedPreferences();
		final SharedPreferences.Editor prefsEditor = appPreferences.edit();

		prefsEditor.putString("username", responseBean.getName());
		prefsEditor.putString("email", responseBean.getEmail());
		prefsEditor.putString("profilePicture",
				responseBean.getProfile_pic());
		// In the automatic path this field was filled from the stored password in onCreate. The
		// stored value is therefore rewritten unchanged.
		prefsEditor.putString("password", passwordEditText.getText().toString());

		prefsEditor.putString("timezone", responseBean.getTimezone());
		prefsEditor.putBoolean("revievedEmailNotification",
				Boolean.TRUE.equals(responseBean.getReceive_notification_emails()));
		prefsEditor.commit();
		callGetDefaultProjectApi();
	}

	/**
	 * errorInGetUser - This interface method of <RGGetUserApiListener> Interface
	 * called when api call unsuccessful or any error occurred.<br>
	 * Clears the user data and shows the login fields again.
	 * 
	 * @see RGGetUserApiListener
	 */
	@Override
	public void errorInGetUser() {
		isLoading(false);
		Log.i("LOGIN", "errorInGetUser");
		RGAppUtility.clearUserData();
		isUserLogingIn = true;
		// The automatic path hid the login fields, so they are shown again for a manual login.
		loginFieldLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * recievedAllProjects - This interface method of <RGAllProjectsApiListener>
	 * Interface called when all projects successfully recieved.
	 * 
	 * @see RGAllProjectsApiListener
	 */
	@Override
	public void recievedAllProjects(RGAllProjectsResponseBean responseBean) {
		Log.i("KRACK", "RGLooginActivity Recieved all projects to call done loading");
		// The response is copied so the substitutions below change only this list and not
		// responseBean.
		final RGAllProjectsResponseBean projectList = new RGAllProjectsResponseBean();
		projectList.addAll(responseBean);
		boolean isProjectPresent = false;
		for (ProjectDetails project : projectList) {
			final int selectedProjectId = Integer.parseInt(RGAppUtility
					.getSelectedProjectId());
			final int projectId = project.getId();
			if (selectedProjectId == projectId) {
				isProjectPresent = true;
				break;
			}
			isProjectPresent = false;
		}

		// A selected project missing from the server's list is replaced by defaultProjectId. The
		// default 0 is used if no default was stored.
		if (!isProjectPresent) {
			final SharedPreferences.Editor editor = RGUtility
					.getSharedPreferences().edit();
			editor.putLong("selectedProjectId", RGUtility
					.getSharedPreferences().getLong(
							"defaultProjectId", 0));
			editor.commit();
		}

		ProjectDetails tempProjectDetail = null;

		// While uploads are pending, each server project that has a cached assignment still
		// pending is replaced by its cached entry, so that work is not lost. Example: server [1,
		// 2] with cached project 2 pending gives [1, cached 2].
		if (RGDataCache.getDataCache().isAnythingPending()) {
			if (RGDataCache.getDataCache().getProjectDetailsList() != null) {
				for (ProjectDetails projectDetail : RGDataCache
						.getDataCache().getProjectDetailsList()) {
					if (RGDataCache.getDataCache().getAssignmentList(
							projectDetail.getId()) != null)
						for (Assignment assignment : RGDataCache.getDataCache()
								.getAssignmentList(projectDetail.getId())) {
							if (assignment.isPending()) {
								tempProjectDetail = projectDetail;
								int i = 0;
								for (ProjectDetails project : projectList) {
									Log.i("KRACK", " project.getId() "
											+ project.getId() + " name "
											+ project.getName()
											+ "projectDetail.getId() "
											+ projectDetail.getId() + " name "
											+ projectDetail.getName());
									final int projctId = project.getId();
									final int projctDetailId = projectDetail
											.getId();
									if (projctId == projctDetailId) {
										projectList.set(i, tempProjectDetail);
									}
									i++;
								}
							}
						}
				}
			}
			RGDataCache.getDataCache().getProjectDetailsList().clear();
			RGDataCache.getDataCache().setProjectDetailsList(projectList);
		} else
			RGDataCache.getDataCache().setProjectDetailsList(responseBean);
		// The cache file written here is what a later offline start and the error fallbacks read
		// back.
		RGAppUtility.writeToFile(GarbeTraApp.getSharedApplication()
				.getApplicationContext(), RGConstants.CACHE_FILENAME,
				RGDataCache.getDataCache());
		doneLoadingInitialData();
	}

	/**
	 * passwordReset - This interface method of <RGForgotPasswordApiListener>
	 * Interface called when user reset password.
	 * 
	 * @see RGForgotPasswordApiListener
	 */
	@Override
	public void passwordReset(RGUserResponseBean responseBean) {
		// The toast appears only on success, but the identifier is reset in every case.
		if (responseBean != null)
			if (responseBean.getSuccess())

				RGUtility.showCenteredToast(this, getResources().getString(
						R.string.password_help));
		apiIdentifier = "Login";
	}

	/**
	 * errorInForgotPassword - This interface method of
	 * <RGForgotPasswordApiListener> Interface called when the password reset
	 * fails.
	 * 
	 * @see RGForgotPasswordApiListener
	 */
	@Override
	public void errorInForgotPassword(String error) {

	}

	/**
	 * errorInAllProjects - This interface method of <RGAllProjectsApiListener>
	 * Interface called when api call unsuccessful or any error occurred.<br>
	 * Stops loading and continues from the cached data if it is available.
	 * 
	 * @see RGAllProjectsApiListener
	 */
	@Override
	public void errorInAllProjects() {
		isLoading(false);
		Log.i("LOGIN", "errorInAllProjects");
		// Same fallback as errorInDefaults: continue offline only when the cache file covers the
		// selected project.
		final RGDataCache cache = (RGDataCache) RGAppUtility.readFromFile(this,
				RGConstants.CACHE_FILENAME);
		RGDataCache.getDataCache().setDataCache(cache);
		if (RGDataCache.getDataCache().getProjectDetailsList() != null
				&& RGDataCache.getDataCache().getAssignmentList(
						Integer.parseInt(RGAppUtility.getSelectedProjectId())) != null)
			doneLoadingInitialData();
	}

	/**
	 * cancelButtonClicked - This interface method of <RGGetUserApiListener>
	 * Interface, clears the user data and shows the login fields again.
	 * 
	 * @see RGGetUserApiListener
	 */
	@Override
	public void cancelButtonClicked() {
		// Does what errorInGetUser does, and also closes the blocking dialog opened for the
		// automatic path.
		isLoading(false);
		Log.i("LOGIN", "errorInGetUser");
		RGAppUtility.clearUserData();
		isUserLogingIn = true;
		loginFieldLayout.setVisibility(View.VISIBLE);
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/** onActivityResult */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check if the RGSecondaryLoginActivity exited normally or the user hit the
		// back
		// button
		if(data != null && data.getExtras() != null){
			// The secondary screen returns the session JSON under "response". It is fed into
			// createdSession, the same path as email login. Only a result carrying extras
			// continues; requestCode and resultCode are not checked.
			String json = data.getExtras().getString("response");
			Gson gson = new Gson();
			RGSessionResponseBean loginSession = gson.fromJson(json, RGSessionResponseBean.class);

			// the response holds the api token, so only its presence is logged
			Crashlytics.log(Log.ERROR ,"SSO_LOG", "json present = "+(json != null) );
			if(loginSession == null)
				Crashlytics.log(Log.ERROR ,"SSO_LOG","loginSession is null");
			else
				Crashlytics.log(Log.ERROR ,"SSO_LOG", "loginSession not null");


			createdSession(loginSession);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


}
