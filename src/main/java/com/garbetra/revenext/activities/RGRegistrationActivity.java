/*
 * Runs one of three screens picked by the page identifier extra: participant sign-up (password,
 * time zone, notification choices, optional photo), project terms acceptance, or terms acceptance
 * while switching project. Each path goes through RGAcceptTermsApi, and termsAccepted then
 * branches on viewIdentifer. Terms page loads all projects and opens the menu. Switch page
 * refreshes one cached project and returns it to the caller as the result. Sign-up optionally
 * uploads the avatar, then updates the user, then loads projects and opens the menu. loadSpinner
 * must run before populateDefaultvalueToSpinner and userUpdateApi, which both index
 * timeZoneValues.
 */
package com.garbetra.revenext.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.api.RGAcceptTermsApi;
import com.garbetra.revenext.api.RGAllProjectsApi;
import com.garbetra.revenext.api.RGAvatarApi;
import com.garbetra.revenext.api.RGPutUserApi;
import com.garbetra.revenext.api.RGSingleProjectApi;
import com.garbetra.revenext.api.beans.response.RGAcceptTermsResponseBean;
import com.garbetra.revenext.api.beans.response.RGAllProjectsResponseBean;
import com.garbetra.revenext.api.beans.response.RGAvatarResponseBean;
import com.garbetra.revenext.api.beans.response.RGSingleProjectResponseBean;
import com.garbetra.revenext.api.beans.response.RGUserResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.app.GarbeTraApp;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.interfaces.RGAcceptTermsApiListener;
import com.garbetra.revenext.interfaces.RGAllProjectsApiListener;
import com.garbetra.revenext.interfaces.RGAvatarApiListener;
import com.garbetra.revenext.interfaces.RGPutUserApiListener;
import com.garbetra.revenext.interfaces.RGSingleProjectApiListener;
import com.garbetra.revenext.models.ProjectDetails;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGUtility;
import com.garbetra.revenext.utilities.RGVisiblityHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * This class were used for Particiapant register, in function for Paritciapnt
 * Registration and change project Terms and services acceptance. The class
 * functions are to navigate the user from registration page to rest of the app
 * parts.
 * 
 */
@SuppressWarnings("deprecation")
public class RGRegistrationActivity extends RGBaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, RGPutUserApiListener,
		RGAvatarApiListener, RGAcceptTermsApiListener, RGAllProjectsApiListener,
		RGSingleProjectApiListener {

	/**
	 * Written by onCheckedChanged; because the push box cannot stay unchecked, this ends up true
	 * after initViews checks the box.
	 */
	private boolean sendPusMail;
	private boolean sendEmailNotification;
	private CheckBox sendPushCheckBox;
	private CheckBox sendEmailCheckBox;
	private TextView termsTextView;
	private EditText newPasswordEditText;
	private EditText conformPasswordEditText;
	private ImageView UserPhoto;
	private Button cameraButton;
	private Button libraryButton;
	private Button signUpButton;
	private Uri photoUri;
	private TextView header;
	private Spinner timezoneSpinner;
	private ArrayAdapter<CharSequence> timeZoneAdapter;
	private CheckBox termsAndServicesCheckBox;
	/**
	 * Mirrors the terms check box; signUp refuses to continue while it is false.
	 */
	private boolean TermsAndServices;
	private String newPassword;
	private String conformPassword;
	/**
	 * Parallel to R.array.timezones: the spinner position of a display label is the index of the
	 * value sent to the server.
	 */
	private String[] timeZoneValues;
	private CheckBox doNotSendNotificationCheckBox;
	private boolean doNotSendNotification;
	private View createNewPasswordLayout;
	private LinearLayout termsAndConditionLinearLayout;
	RGAcceptTermsApi acceptTermsApi;
	/**
	 * Set after a camera or gallery pick and cleared once an avatar upload succeeds; when non-null
	 * at terms acceptance on the sign-up page, the avatar is uploaded before the user update.
	 */
	private String imagePath;
	private String viewIdentifer = null;
	/**
	 * Filled only on the switch-project page and read by callSingleProjectsApi; projectIdString
	 * holds the same extra on every page.
	 */
	private String projectId;
	private String projectIdString;
	/**
	 * Last result passed to setResult: RESULT_CANCELED on back in switch mode,
	 * RGConstants.RESULT_CODE after a switched project is refreshed.
	 */
	int RESULT_CODE = 0;
	private static final int PASSWORR_MIN_LENGTH = 6;
	private static final int PICK_FROM_CAMERA = 11; // For camera call back
	private static final int PICK_FROM_FILE = 101;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.garbetra.revenext.activities.RGBaseActivity#onCreate(android
	 * .os .Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras carry the page identifier and the current project id; with no extras both stay
		// null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			viewIdentifer = extras.getString(RGConstants.PAGE_IDENTIFIER);
			projectIdString = extras
					.getString(RGConstants.CURRENT_PROJECT_ID);
		}
		// The terms and switch pages share one layout; only sign-up uses the registration layout,
		// so initViews must look up views matching the layout chosen here.
		if (viewIdentifer != null) {
			if (viewIdentifer.equals(RGConstants.REGISRER_PAGE)) {
				setContentView(R.layout.registration);
			} else if (viewIdentifer.equals(RGConstants.TERMS_PAGE)) {
				setContentView(R.layout.terms_fragment);
			} else if (viewIdentifer.equals(RGConstants.SWITCH_PROJECT)) {
				setContentView(R.layout.terms_fragment);
				setProjectId(extras
						.getString(RGConstants.CURRENT_PROJECT_ID));
			}
		}

		// Runs after setContentView, because initViews looks up views in the chosen layout.
		initViews();
	}

	public void onBackPressed() {
		// Switch mode hands control back to the caller with a cancelled result; the other pages
		// sign the user out and return to login instead of going back.
		if (viewIdentifer.equals(RGConstants.SWITCH_PROJECT)) {
			Intent returnIntent = new Intent();
			RESULT_CODE = RESULT_CANCELED;
			setResult(RESULT_CODE, returnIntent);
			finish();

		} else {
			// Clear shared preference
			RGAppUtility.clearUserData();
			// Navigate to activity
			Intent loginIntent = new Intent(this, RGLoginActivity.class);
			startActivity(loginIntent);
			finish();
		}

	}

	/**
	 * Load time zone list to Spinner
	 */
	private void loadSpinner() {
		// ArrayAdapter for spinner
		timeZoneAdapter = ArrayAdapter.createFromResource(this,
				R.array.timezones, R.layout.custom_setting_spinner);
		// Display labels come from R.array.timezones and the sent values from
		// R.array.timezone_values, so both arrays must keep the same order and length.
		timezoneSpinner.setAdapter(timeZoneAdapter);
		timeZoneValues = getResources().getStringArray(R.array.timezone_values);
	}

	/**
	 * Initalizing views
	 */
	private void initViews() {
		// The terms and switch pages wire only the terms check box and link; the sign-up branch
		// also wires photo, time zone, notification and password controls.
		if (viewIdentifer.equals(RGConstants.TERMS_PAGE)) {
			termsAndServicesCheckBox = (CheckBox) findViewById(R.id.termsAndServices);
			termsAndServicesCheckBox.setOnCheckedChangeListener(this);
			termsTextView = (TextView) findViewById(R.id.termsTextView);
			termsTextView.setOnClickListener(this);
		} else if (viewIdentifer.equals(RGConstants.SWITCH_PROJECT)) {
			termsAndServicesCheckBox = (CheckBox) findViewById(R.id.termsAndServices);
			termsAndServicesCheckBox.setOnCheckedChangeListener(this);
			termsTextView = (TextView) findViewById(R.id.termsTextView);
			termsTextView.setOnClickListener(this);
		} else {
			header = (TextView) findViewById(R.id.mainHeader);

			UserPhoto = (ImageView) findViewById(R.id.UserPhoto);
			cameraButton = (Button) findViewById(R.id.btnCamera);
			libraryButton = (Button) findViewById(R.id.btnLibrary);
			signUpButton = (Button) findViewById(R.id.btnUpdateSettings);
			timezoneSpinner = (Spinner) findViewById(R.id.spinTimezone);
			sendPushCheckBox = (CheckBox) findViewById(R.id.cbSendPush);
			sendEmailCheckBox = (CheckBox) findViewById(R.id.cbSendEmail);
			termsAndServicesCheckBox = (CheckBox) findViewById(R.id.termsAndServices);
			timezoneSpinner = (Spinner) findViewById(R.id.spinTimezone);
			termsTextView = (TextView) findViewById(R.id.termsTextView);
			termsTextView.setOnClickListener(this);
			newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
			conformPasswordEditText = (EditText) findViewById(R.id.conformPasswordEditText);
			createNewPasswordLayout = findViewById(R.id.content1);

			findViewById(R.id.divider1);
			sendEmailCheckBox.setOnCheckedChangeListener(this);
			sendPushCheckBox.setOnCheckedChangeListener(this);
			termsAndServicesCheckBox.setOnCheckedChangeListener(this);

			cameraButton.setOnClickListener(this);
			libraryButton.setOnClickListener(this);
			signUpButton.setOnClickListener(this);
			header.setText(getResources().getString(R.string.particpant_sign_up));
			// The listener is attached above, so this call also runs onCheckedChanged and sets
			// sendPusMail to true.
			sendPushCheckBox.setChecked(true);
			// loadSpinner fills timeZoneValues, which populateDefaultvalueToSpinner reads, so this
			// order must stay.
			loadSpinner();
			populateDefaultvalueToSpinner();

			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		// Builds the terms sentence as HTML: terms_text1, then terms_text2 underlined and bold,
		// then terms_text3, then terms_text4 underlined and bold; the termsTextView click opens
		// the full terms.
		termsTextView.setText(Html.fromHtml(getResources().getString(
				R.string.terms_text1)
				+ "<u>"
				+ " "
				+ "<b>"
				+ getResources().getString(R.string.terms_text2)
				+ "</b>"
				+ " " + "</u>" + getResources().getString(R.string.terms_text3)
				+ "<u>" + " " + "<b>"
				+ getResources().getString(R.string.terms_text4)
				+ "</u></b>"));
	}

	/**
	 * Set default timezone to spinner
	 */
	private void populateDefaultvalueToSpinner() {

		// A time zone saved in preferences wins; its position is found by exact match in
		// timeZoneValues, and indexOf gives -1 when the stored value is not in the list.
		if (!RGUtility.getSharedPreferences()
				.getString("timezone", "").equals("")) {
			int position = Arrays.asList(timeZoneValues).indexOf(
					RGUtility.getSharedPreferences().getString(
							"timezone", ""));
			timezoneSpinner.setSelection(position);
		}

		else {
			final Calendar cal = Calendar.getInstance();
			cal.get(Calendar.ZONE_OFFSET);

			SimpleDateFormat sdf = new SimpleDateFormat("Z");
			String localTime = sdf.format(cal.getTime());

			TimeZone tz = TimeZone.getDefault();
			// Only the segment after the first slash of the device zone ID is used, matched
			// case-insensitively as a substring; "America/New_York" looks for "new_york", while
			// "America/Argentina/Buenos_Aires" looks for "argentina".
			String timeZone = tz.getID();
			if (timeZone.contains("/")) {
				String[] timeZoneValue = timeZone.split("/");

				// If several entries match, the last one wins.
				for (int i = 0; i < timeZoneValues.length; i++) {

					if (timeZoneValues[i].trim().toLowerCase()
							.contains(timeZoneValue[1].trim().toLowerCase())) {
						timezoneSpinner.setSelection(i);
					}
				}
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		// Dispatches clicks from the photo buttons, the terms link and the sign-up button; only
		// the terms link is wired on the terms and switch pages.
		switch (v.getId()) {
		case R.id.btnCamera:
			loadImageFromCamera();
			break;
		case R.id.btnLibrary:

			loadImageFromLibrary();

			break;

		case R.id.termsTextView:

			Intent intent = new Intent(this, RGTermsActivity.class);
			// The terms screen receives the project id extra from the launching intent, which may
			// be null.
			intent.putExtra(RGConstants.CURRENT_PROJECT_ID, projectIdString);
			startActivity(intent);
			break;
		case R.id.btnUpdateSettings:
			signUp();

			break;
		default:
			break;
		}
	}

	/**
	 * Function to load registration screa the app as first page to start app
	 * Validations for sending mandatory field and navigate to next page
	 */
	private void signUp() {
		// Checks run in order: passwords, then a time zone other than position 0, then terms
		// checked, then network; each failure shows a message and sends nothing.
		if (ResetPasswordValidation()) {
			if (timezoneSpinner.getSelectedItemPosition() <= 0) {
				RGUtility.showAlert(getString(R.string.warning),
						getString(R.string.select_a_time_zone), this, null);
			} else if (TermsAndServices) {
				if (RGUtility.isNetworkAvailable(this)) {
					acceptTermsApi = new RGAcceptTermsApi(this,
							this, this);
					// With no stored project id, the default 0 is sent as "0".
					acceptTermsApi.acceptTerms(
							Long.toString(RGUtility.getSharedPreferences()
									.getLong("selectedProjectId", 0)),
							TermsAndServices, "");
				} else {
					RGUtility.showCenteredToast(RGRegistrationActivity.this,
							getResources().getString(R.string.offline_text));
				}

			} else {

				RGUtility.showCenteredToast(RGRegistrationActivity.this,
						getResources().getString(R.string.accept_terms_text));

			}
		}
	}

	@Override
	public void errorInAcceptTerms() {

	}

	@Override
	public void termsAccepted(RGAcceptTermsResponseBean responseBean) {

		// Continues only when the server confirms acceptance; a null bean or a false or null
		// accepts_terms leaves the screen as it is.
		if (responseBean != null) {
			if (responseBean.getAccepts_terms() != null
					&& responseBean.getAccepts_terms()) {
				if (viewIdentifer.equals(RGConstants.TERMS_PAGE)) {
					callProjectsApi();
				}
				if (viewIdentifer.equals(RGConstants.SWITCH_PROJECT)) {
					callSingleProjectsApi();
				}

				if (viewIdentifer.equals(RGConstants.REGISRER_PAGE)) {
					// With a picked photo, the user update is deferred to changedAvatar so it runs
					// after the upload.
					if (imagePath != null) {
						RGAvatarApi avatarApi = new RGAvatarApi(this,
								this, this);
						avatarApi.changeAvatar(imagePath);
					} else {
						userUpdateApi();

					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.garbetra.revenext.interfaces.RGAvatarApiListener#changedAvatar
	 * (com
	 * .garbetra.revenext.api.beans.response.RGAvatarResponseBean)
	 */
	@Override
	public void changedAvatar(RGAvatarResponseBean responseBean) {

		// The avatar path is saved and imagePath cleared only on a clean upload (no error, a path,
		// non-zero id), but the user update still runs for any non-null response.
		if (responseBean != null) {
			if (responseBean.getError() == null
					&& responseBean.getPath() != null
					&& responseBean.getId() != 0) {

				if (responseBean.getPath() != null) {
					saveImageToPreference(responseBean.getPath());
				}
				imagePath = null;
			}
			userUpdateApi();
		}

	}

	@Override
	public void errorInAvatar() {

	}

	/**
	 * Save Image to preference for globally user on app
	 * 
	 * @param imageUrl
	 *            -->image url
	 */
	private void saveImageToPreference(String imageUrl) {
		// commit writes synchronously, so the new picture path is stored before the user update
		// request is built.
		SharedPreferences appPreferences = RGUtility.getSharedPreferences();
		SharedPreferences.Editor prefsEditor = appPreferences.edit();
		prefsEditor.putString("profilePicture", imageUrl);
		prefsEditor.commit();
	}

	/**
	 * Call User update api
	 */
	private void userUpdateApi() {
		// Sends the stored project id and email, the time zone value at the spinner position, and
		// the password kept by ResetPasswordValidation; the push argument is always true, and the
		// email flag comes from its check box.
		final String userId = RGAppUtility.getUserId();
		final Long projectId = RGUtility.getSharedPreferences().getLong(
				"selectedProjectId", 0);
		final String email = RGUtility.getSharedPreferences().getString(
				"email", "");
		RGPutUserApi putUserApi = new RGPutUserApi(this,
				this, this);
		putUserApi.putUser(userId, projectId, true, sendEmailNotification,
				email, timeZoneValues[timezoneSpinner
						.getSelectedItemPosition()], newPassword);
	}

	@Override
	public void errorInPutUser() {

	}

	@Override
	public void changedUser(RGUserResponseBean responseBean) {

		if (responseBean != null) {
			// A successful update continues to the project loads, which end by opening the menu.
			if (responseBean.getSuccess()) {

				RGUtility.showCenteredToast(RGRegistrationActivity.this,
						getResources().getString(R.string.user_profile_updated));
				callProjectsApi();
			}
		}
	}

	/**
	 * Calling single project api for the project being switched to
	 */

	private void callSingleProjectsApi() {
		Log.i("KRACK", "Called inside callSingleProjectsApi in registration");
		// Uses projectId, which onCreate sets only on the switch-project page.
		RGSingleProjectApi getSingleProject = new RGSingleProjectApi(this,
				this, this);
		getSingleProject.getSingleProject(getProjectId());
	}

	/**
	 * Handle after getting service response
	 */

	@Override
	public void recievedSingleProject(RGSingleProjectResponseBean responseBean) {

		// Copies terms, active, name and registered flags from the response onto the cached
		// project with the same id; if none matches, the cache is written unchanged.
		ArrayList<ProjectDetails> projectList = RGDataCache.getDataCache()
				.getProjectDetailsList();
		if (projectList != null) {
			for (ProjectDetails project : projectList) {
				if (project.getId() == responseBean.getId()) {
					project.setAccepts_terms(responseBean.getAccepts_terms());
					project.setActive(responseBean.getActive());
					project.setName(responseBean.getName());
					project.setRegistered(responseBean.getRegistered());
					break;
				}
			}
		}

		// Persists the whole data cache to RGConstants.CACHE_FILENAME so the refreshed project
		// survives a restart.
		RGAppUtility.writeToFile(GarbeTraApp.getSharedApplication()
				.getApplicationContext(), RGConstants.CACHE_FILENAME,
				RGDataCache.getDataCache());

		// The caller gets the switched project id as an extra; callProjectsApi also requests a
		// single project, so this result-and-finish path runs on the other pages too.
		Intent returnIntent = new Intent();
		returnIntent.putExtra(RGConstants.CURRENT_PROJECT_ID_TERMS_ACEPTED,
				responseBean.getId());
		RESULT_CODE = RGConstants.RESULT_CODE;
		setResult(RESULT_CODE, returnIntent);
		finish();
	}

	@Override
	public void errorInSingleProject() {
		Log.e("Error in api", "errorInSingleProject");
	}

	/**
	 * Calling all project api for getting all project name
	 */

	private void callProjectsApi() {
		Log.i("KRACK", "Called inside registration");

		// Issues the all-projects and single-project requests one after another; their responses
		// arrive in recievedAllProjects and recievedSingleProject.
		RGAllProjectsApi getProjectsApi = new RGAllProjectsApi(this,
				this, this);
		getProjectsApi.getAllProjects();
		RGSingleProjectApi getSingleProject = new RGSingleProjectApi(this,
				this, this);
		getSingleProject.getSingleProject(RGAppUtility.getSelectedProjectId());
	}

	/**
	 * Handle after getting service response
	 */

	@Override
	public void recievedAllProjects(RGAllProjectsResponseBean responseBean) {

		if (responseBean != null) {
			// The project list is stored in the shared cache before the menu opens, so the menu
			// can read it.
			RGDataCache.getDataCache().setProjectDetailsList(responseBean);
			doneLoadingInitialData();
		}

	}

	@Override
	public void errorInAllProjects() {

	}

	/**
	 * Opens the main menu screen and closes this one
	 */
	private void doneLoadingInitialData() {
		Intent intent = new Intent(this, RGMenuFragmentActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * @return true if both password fields are filled, match and are long
	 *         enough; otherwise shows a toast and returns false
	 */
	private boolean ResetPasswordValidation() {
		// Checks run empty, then mismatch, then length; "abc12" typed twice matches but has 5
		// characters, under the minimum of 6, so the password_test2 message shows and false is
		// returned.
		newPassword = newPasswordEditText.getText().toString();
		conformPassword = conformPasswordEditText.getText().toString();
		if (newPassword == null || conformPassword == null
				|| newPassword.equals("") || conformPassword.equals("")) {

			RGUtility.showCenteredToast(RGRegistrationActivity.this,
					getResources().getString(R.string.please_type_password));

		} else {
			if (newPassword.equals(conformPassword)) {
				if (newPassword.length() >= PASSWORR_MIN_LENGTH) {
					return true;
				} else {

					RGUtility.showCenteredToast(RGRegistrationActivity.this,
							getResources().getString(R.string.password_test2));

				}
			} else {

				RGUtility.showCenteredToast(RGRegistrationActivity.this,
						getResources().getString(R.string.password_not_match));
			}
		}
		return false;
	}

	/**
	 * Load camera option for taking image
	 */
	private void loadImageFromCamera() {

		// The photo goes to a time-stamped file in the external storage root; its URI is kept in
		// photoUri because onActivityResult reads the path from there.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

		File file = new File(Environment.getExternalStorageDirectory(), "my_photo" + String.valueOf(System.currentTimeMillis()) + ".jpg");
		photoUri = Uri.fromFile(file);
		try {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PICK_FROM_CAMERA);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/** 
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Stays empty when no path is found; the camera branch still passes it to decodeImage.
		String path = "";
		switch (requestCode) {
		case PICK_FROM_CAMERA:
			if (resultCode == RESULT_OK) {
				if (photoUri != null) {
					path = photoUri.getPath();
					if (path != null) {
						imagePath = path;
					}
				}

				Bitmap photo = RGUtility.decodeImage(path);

				// Set the image in imageview for display

				UserPhoto.setImageBitmap(photo);

			}

			break;

		case PICK_FROM_FILE:
			if (resultCode == RESULT_OK) {
				// Gallery picks are resolved to a file path through RGUtility, falling back to the
				// URI's own path when that returns null.
				photoUri = data.getData();
				path = RGUtility.getRealPathFromPhotoURI(this, photoUri);
				if (path == null) {
					path = photoUri.getPath();
				}
				if (path != null) {

					imagePath = path;
					Bitmap photo = RGUtility.decodeImage(path);
					
					// imagePath is already set even when decoding fails, so the upload is still
					// attempted at acceptance.
					if (photo != null) {
						UserPhoto.setImageBitmap(photo);
					} else {

						RGUtility.showCenteredToast(RGRegistrationActivity.this, getResources().getString(R.string.not_found));
					}

				}
			}
			break;
		}

	}

	/**
	 * @param title
	 * @param message
	 *            To remove redundancy of show alert creation
	 */
	public void showAlert(String title, String message) {

		// Local dialog with a single OK button that just closes it; used to explain why push stays
		// on.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(title);
		adb.setMessage(message);
		adb.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog ad = adb.create();
		ad.show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
	 * (android .widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.cbSendPush:
			// Unchecking push re-checks the box, which runs this method again with true, and then
			// shows why push cannot be turned off.
			sendPusMail = isChecked;
			if (!isChecked) {
				sendPushCheckBox.setChecked(true);
				showAlert(getResources().getString(R.string.push_head),
						getResources().getString(R.string.push_body));
			}
			break;
		case R.id.cbSendEmail:
			sendEmailNotification = isChecked;
			break;
		case R.id.termsAndServices:
			// On the terms and switch pages, checking the box sends acceptance at once; the
			// sign-up page waits for signUp. Unchecking sends nothing.
			TermsAndServices = isChecked;
			if ((TermsAndServices) && (viewIdentifer.equals(RGConstants.TERMS_PAGE))) {

				acceptTermsApi = new RGAcceptTermsApi(
						this, this, this);
				// The terms page sends the stored project id and name; the switch page sends the
				// id from the intent with an empty name.
				acceptTermsApi.acceptTerms(
						Long.toString(RGUtility.getSharedPreferences().getLong(
								"selectedProjectId", 0)), TermsAndServices,
						RGUtility.getSharedPreferences().getString(
								"SelectedProjectName", ""));

			} else if ((TermsAndServices) && (viewIdentifer.equals(RGConstants.SWITCH_PROJECT))) {

				acceptTermsApi = new RGAcceptTermsApi(this, this, this);
				acceptTermsApi.acceptTerms(projectIdString, TermsAndServices, "");

			}
			break;
		default:
			break;

		}

	}

	/**
	 * Load Image from gallery
	 */
	@SuppressLint("InlinedApi")
	private void loadImageFromLibrary() {

		// Opens a chooser for picking from external images; the result comes back to
		// onActivityResult under PICK_FROM_FILE.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");

		if (RGUtility.isAPiLevelFourteen()) {
			// Restrict the picker to images stored on the device.
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		}
		startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);

	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/** 
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Paired with the decrement in onPause, so the counter counts activities in the
		// foreground.
		RGVisiblityHandler.incrementUiCounter();
		super.onResume();
	}

	/** 
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		RGVisiblityHandler.decrementUiCounter();
		super.onPause();
	}
}
