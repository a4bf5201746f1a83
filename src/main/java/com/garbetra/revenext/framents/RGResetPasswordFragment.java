/*
 * Lets the signed-in user choose a new password. The two fields must be non-empty, equal and at
 * least six characters long. The value is then sent through RGPutUserApi. The project id and
 * email-notification flag sent with it are read from preferences when the view is created, and the
 * email and timezone are read at submit time. When the put succeeds, changedUser saves the new
 * password under the "password" preference, which the settings screen sends again with every later
 * update, and pops this screen off the shared menu's content stack.
 */
package com.garbetra.revenext.framents;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.api.RGPutUserApi;
import com.garbetra.revenext.api.beans.response.RGUserResponseBean;
import com.garbetra.revenext.fragments.RGBaseFragment;
import com.garbetra.revenext.interfaces.RGPutUserApiListener;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGUtility;

public class RGResetPasswordFragment extends RGBaseFragment implements View.OnClickListener, RGPutUserApiListener {
	private EditText newPasswordEditText;
	private EditText confirmPasswordEditText;
	private Button submitButton;
	private TextView backTextView;
	View view;
	/**
	 * Read from preferences in getValuesFromPreferences. A missing key gives 0 here and false for
	 * sendEmailNotification, and both are passed unchanged to putUser.
	 */
	private Long projectId;
	private boolean sendEmailNotification;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.reset_password_fragment, null);
		initViews();
		getValuesFromPreferences();
		return view;
	}

	private void getValuesFromPreferences() {
		projectId = RGUtility.getSharedPreferences().getLong(
				"selectedProjectId", 0);
		sendEmailNotification = RGUtility.getSharedPreferences().getBoolean(
				"revievedEmailNotification", false);
	}

	private void initViews() {
		newPasswordEditText = (EditText) view
				.findViewById(R.id.newPasswordEditText);
		confirmPasswordEditText = (EditText) view
				.findViewById(R.id.conformPasswordEditText);
		submitButton = (Button) view.findViewById(R.id.submitButton);
		backTextView = (TextView) view.findViewById(R.id.backTextView);
		submitButton.setOnClickListener(this);
		backTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submitButton:
			ResetPassword();
			break;
		case R.id.backTextView:
			// The keyboard is hidden before popping so it does not stay open over the screen
			// underneath.
			hideKeyboard();
			RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
			break;
		default:
			break;
		}

	}

	/**
	 * hides the keyboard
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(newPasswordEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(confirmPasswordEditText.getWindowToken(), 0);
	}

	/**
	 * check the conditions and make the api call to reset password
	 */
	private void ResetPassword() {
		String newPassword = newPasswordEditText.getText().toString();
		String confirmPassword = confirmPasswordEditText.getText().toString();
		// Checks run in order (empty, mismatch, then length) and at most one toast shows. For
		// example, "abc12" typed twice passes the first two checks but fails the length test,
		// since 5 < 6, so nothing is sent.
		if (newPassword == null || confirmPassword == null
				|| newPassword.length() <= 0 || confirmPassword.length() <= 0)
			Toast.makeText(getActivity(),
					getResources().getString(R.string.please_type_password),
					Toast.LENGTH_SHORT).show();
		else
			if (newPassword.equals(confirmPassword))
			{
				if (newPassword.length() < 6) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.password_test2),
						Toast.LENGTH_SHORT).show();
			} else
				resetPasswordAPICall(newPassword);
		}
		else
			Toast.makeText(getActivity(),
					getResources().getString(R.string.password_not_match),
					Toast.LENGTH_SHORT).show();

	}

	/**
	 * GET the details from preferences and make the API call to change the
	 * password
	 */
	private void resetPasswordAPICall(String newPass) {
		// Email and timezone come from the preferences the settings screen writes when it loads or
		// updates the user, and default to empty strings if absent.
		hideKeyboard();

		String userId = RGAppUtility.getUserId();
		String email = RGUtility.getSharedPreferences().getString(
				"email", "");
		String timeZone = RGUtility.getSharedPreferences().getString(
				"timezone", "");

		RGPutUserApi putUserApi = new RGPutUserApi(this, this, getActivity());
		putUserApi.putUser(userId, projectId, true, sendEmailNotification,
				email, timeZone, newPass);
	}

	@Override
	public void changedUser(RGUserResponseBean responseBean) {
		// A null response or a false success flag leaves the screen open with no message.
		if (responseBean != null && responseBean.getSuccess()) {
			SharedPreferences appPreferences = RGUtility.getSharedPreferences();
			SharedPreferences.Editor prefsEditor = appPreferences.edit();
			// The password is read again from the field rather than kept from the request, so it
			// reflects whatever the field holds when the response arrives.
			prefsEditor.putString("password",
					newPasswordEditText.getText().toString());
			prefsEditor.commit();
			RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
			Toast
					.makeText(getActivity(), R.string.password_reset,
							Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void errorInPutUser() {
	}
}
