/*
 * Sign-up screen where a participant sets a password, picks a timezone and notification choices,
 * accepts the terms and may attach a photo from the camera or the gallery. Submitting runs a chain
 * of server calls, each started from the previous call's callback: password check, then
 * RGAcceptTermsApi, then RGAvatarApi if a photo was chosen, then RGPutUserApi. onCheckedChanged
 * mirrors checkbox states into boolean fields. The chosen photo's file path is kept in imagePath,
 * which the activity-result handler, the terms callback and the avatar callback share.
 */
package com.garbetra.revenext.framents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.api.RGAcceptTermsApi;
import com.garbetra.revenext.api.RGAvatarApi;
import com.garbetra.revenext.api.RGPutUserApi;
import com.garbetra.revenext.api.beans.response.RGAcceptTermsResponseBean;
import com.garbetra.revenext.api.beans.response.RGAvatarResponseBean;
import com.garbetra.revenext.api.beans.response.RGUserResponseBean;
import com.garbetra.revenext.fragments.RGBaseFragment;
import com.garbetra.revenext.interfaces.RGAcceptTermsApiListener;
import com.garbetra.revenext.interfaces.RGAvatarApiListener;
import com.garbetra.revenext.interfaces.RGPutUserApiListener;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGUtility;

import java.io.File;

public class RGRegistrationFragment extends RGBaseFragment implements
		OnClickListener, OnCheckedChangeListener, RGPutUserApiListener,
		RGAvatarApiListener, RGAcceptTermsApiListener {
	View view;

	private LinearLayout termsAndConditionLinearLayout;

	private CheckBox doNotSendNotificationCheckBox;

	private CheckBox sendPushCheckBox;

	private CheckBox sendEmailCheckBox;

	private CheckBox termsAndServicesCheckBox;

	private Spinner timezoneSpinner;

	private ArrayAdapter<CharSequence> timeZoneAdapter;

	private TextView header;

	private Button signUpButton;
	private Uri photoUri;

	private String[] timeZoneValues;

	private Button menButton;

	private EditText newPasswordEditText;

	private EditText conformPasswordEditText;

	private Button cameraButton;

	private Button libraryButton;

	private ImageView menuButton;

	/**
	 * Mirrors termsAndServicesCheckBox; signUp goes no further while it is false.
	 */
	private boolean TermsAndServices;

	private boolean sendPusMail;

	private boolean doNotSendNotification;

	/**
	 * Mirrors sendEmailCheckBox and is sent as the email notification flag in the profile update.
	 */
	private boolean sendEmailNotification;

	/**
	 * File path of the chosen photo, set in onActivityResult and cleared after a successful
	 * upload; a non-null value makes termsAccepted upload the photo before updating the user.
	 */
	private String imagePath;

	private String newPassword;

	private String conformPassword;

	private ImageView UserPhoto;

	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int PICK_FROM_CAMERA = 11;

	private static final int PICK_FROM_FILE = 101;

	/**
	 * Minimum password length in characters; ResetPasswordValidation rejects anything shorter.
	 */
	private static final int PASSWORR_MIN_LENGTH = 6;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.registration, null);
		initViews();
		loadSpinner();

		return view;
	}

	private void loadSpinner() {
		timeZoneAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.timezones, R.layout.custom_spinner);
		timezoneSpinner.setAdapter(timeZoneAdapter);
		timeZoneValues = getResources().getStringArray(R.array.timezone_values);

	}

	private void initViews() {
		header = (TextView) view.findViewById(R.id.mainHeader);
		UserPhoto = (ImageView) view.findViewById(R.id.UserPhoto);
		cameraButton = (Button) view.findViewById(R.id.btnCamera);
		libraryButton = (Button) view.findViewById(R.id.btnLibrary);
		signUpButton = (Button) view.findViewById(R.id.btnUpdateSettings);
		timezoneSpinner = (Spinner) view.findViewById(R.id.spinTimezone);
		sendPushCheckBox = (CheckBox) view.findViewById(R.id.cbSendPush);
		sendEmailCheckBox = (CheckBox) view.findViewById(R.id.cbSendEmail);
		termsAndServicesCheckBox = (CheckBox) view
				.findViewById(R.id.termsAndServices);
		timezoneSpinner = (Spinner) view.findViewById(R.id.spinTimezone);
		newPasswordEditText = (EditText) view
				.findViewById(R.id.newPasswordEditText);
		conformPasswordEditText = (EditText) view
				.findViewById(R.id.conformPasswordEditText);
		menuButton = (ImageView) view.findViewById(R.id.menuButton);
		sendEmailCheckBox.setOnCheckedChangeListener(this);
		sendPushCheckBox.setOnCheckedChangeListener(this);
		// The sign-up layout has no do-not-send box, so doNotSendNotificationCheckBox stays null.
		if (doNotSendNotificationCheckBox != null)
			doNotSendNotificationCheckBox.setOnCheckedChangeListener(this);
		termsAndServicesCheckBox.setOnCheckedChangeListener(this);
		cameraButton.setOnClickListener(this);
		libraryButton.setOnClickListener(this);
		signUpButton.setOnClickListener(this);
		header.setText(getResources().getString(R.string.particpant_sign_up));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCamera:
			loadImageFromCamera();
			break;
		case R.id.btnLibrary:
			loadImageFromLibrary();
			break;
		case R.id.btnUpdateSettings:
			signUp();
			break;
		default:
			break;
		}

	}

	@SuppressLint("InlinedApi")
	private void loadImageFromLibrary() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The picked image's content URI comes back in onActivityResult under PICK_FROM_FILE.
		startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
	}

	private void signUp() {
		// Nothing is sent and no message is shown when the terms box is unchecked; a failed
		// password check shows its own toast. On success the flow continues in termsAccepted.
		if (ResetPasswordValidation()) {
			if (TermsAndServices) {
				new RGAcceptTermsApi(this, this, getActivity()).acceptTerms(Long.toString(RGUtility
						.getSharedPreferences().getLong("selectedProjectId", 0)), TermsAndServices, "");

			}
		}

	}

	/**
	 * Call the update user api
	 */
	private void userUpdateApi() {
		// This sends the timezone string at the spinner's position in timeZoneValues, which
		// loadSpinner fills in the same order as R.array.timezones.
		String userId = RGAppUtility.getUserId();
		Long projectId = RGUtility.getSharedPreferences().getLong(
				"selectedProjectId", 0);
		String email = RGUtility.getSharedPreferences().getString(
				"email", "");
		RGPutUserApi putUserApi = new RGPutUserApi(this, this, getActivity());
		// newPassword is the value captured by the last ResetPasswordValidation; TermsAndServices
		// and sendEmailNotification come from the checkboxes, and the email from stored
		// preferences.
		putUserApi.putUser(userId, projectId, TermsAndServices,
				sendEmailNotification, email,
				timeZoneValues[timezoneSpinner.getSelectedItemPosition()],
				newPassword);
	}

	/**
	 * Reads both password fields into newPassword and conformPassword and returns true only when
	 * both are non-empty, equal and at least PASSWORR_MIN_LENGTH long; each failure shows one
	 * toast. Example: "abc12" typed twice fails the length check with password_test2, while
	 * "abc123" and "abc124" fail with password_not_match.
	 */
	private boolean ResetPasswordValidation() {
		boolean value = false;
		newPassword = newPasswordEditText.getText().toString();
		conformPassword = conformPasswordEditText.getText().toString();
		if (newPassword != null && conformPassword != null && !newPassword.equals("") && !conformPassword.equals("")) {

			if (newPassword.equals(conformPassword)) {
				if (newPassword.length() < PASSWORR_MIN_LENGTH) {
					Toast.makeText(getActivity(), getResources().getString(R.string.password_test2),
							Toast.LENGTH_SHORT).show();
				} else
					value = true;

			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.password_not_match),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.please_type_password),
					Toast.LENGTH_SHORT).show();

		}
		return value;

	}

	/**
	 * To load Image from device camera
	 */
	private void loadImageFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full image to this uniquely named file in external storage.
		// photoUri keeps its location so onActivityResult can read the photo back, since the
		// camera branch there does not use the result intent.
		File file = new File(Environment.getExternalStorageDirectory(),
				"my_photo" + String.valueOf(System.currentTimeMillis()) + ".jpg");
		photoUri = Uri.fromFile(file);
		try {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PICK_FROM_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap photo;
		String path = "";
		switch (requestCode) {
		case PICK_FROM_CAMERA:

			if (resultCode == Activity.RESULT_OK) {
				if (photoUri != null) {
					path = photoUri.getPath();
					if (path != null) {
						imagePath = path;
					}
				}
				photo = RGUtility.decodeImage(path);
				UserPhoto.setImageBitmap(photo);
			}

			break;
		case PICK_FROM_FILE:
			if (resultCode == Activity.RESULT_OK) {

				// Gallery results carry a content URI; RGUtility.getRealPathFromPhotoURI maps it
				// to a file path, and the URI's own path is the fallback when that returns null.
				// The photo is shown and kept only when a path was found.
				photoUri = data.getData();
				path = RGUtility.getRealPathFromPhotoURI(getActivity(),
						photoUri);
				if (path == null) {
					path = photoUri.getPath();
				}
				if (path != null) {
					imagePath = path;
					photo = RGUtility.decodeImage(path);
					UserPhoto.setImageBitmap(photo);
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbSendPush:
			// Checking push or email unchecks the do-not-send box when that box exists; unchecking
			// leaves it as it is.
			sendPusMail = isChecked;
			if (isChecked && doNotSendNotificationCheckBox != null)
				doNotSendNotificationCheckBox.setChecked(false);
			break;
		case R.id.cbSendEmail:
			sendEmailNotification = isChecked;
			if (isChecked && doNotSendNotificationCheckBox != null)
				doNotSendNotificationCheckBox.setChecked(false);
			break;
		case R.id.termsAndServices:
			TermsAndServices = isChecked;
			break;

		default:
			break;
		}

	}

	@Override
	public void changedUser(RGUserResponseBean responseBean) {
		// Only a successful response shows the profile-updated toast; the screen itself stays.
		if (responseBean != null && responseBean.getSuccess()) {
			Toast.makeText(getActivity(), getResources().getString(R.string.user_profile_updated),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void errorInPutUser() {

	}

	@Override
	public void changedAvatar(RGAvatarResponseBean responseBean) {
		// The profile update runs for any non-null response, even when the upload reported an
		// error. Only an upload that returns a path and a non-zero id shows the toast and clears
		// imagePath, so a later sign-up does not upload the same photo again.
		if (responseBean != null) {
			if (responseBean.getError() == null) {
				if (responseBean.getPath() != null && responseBean.getId() != 0) {
					Toast.makeText(getActivity(), getResources().getString(
									R.string.photo_updated_successfully),
							Toast.LENGTH_SHORT).show();
					imagePath = null;
				}
			}
			userUpdateApi();
		}

	}

	@Override
	public void errorInAvatar() {

	}

	@Override
	public void termsAccepted(RGAcceptTermsResponseBean responseBean) {
		if (responseBean != null) {

			// When the server reports the terms as not accepted, the sign-up chain stops here.
			if (responseBean.getAccepts_terms()) {
				// The avatar upload starts only when a photo was chosen; changedAvatar then updates
				// the user. With no photo, the user is updated at once.
				if (imagePath != null) {

					RGAvatarApi avatarApi = new RGAvatarApi(this, this,
							getActivity());
					avatarApi.changeAvatar(imagePath);
				} else
					userUpdateApi();
			}
		}
	}

	@Override
	public void errorInAcceptTerms() {

	}

}
