/*
 * Lets the user write a subject and a message and post them for the currently selected project.
 * onCreateView inflates the layout, and initViews wires the back and send buttons to onClick,
 * which dispatches by view id. Sending checks both fields and calls the post-message API with this
 * fragment as its listener. messagePosted closes the screen once the reply reports success.
 */
package com.garbetra.revenext.framents;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.api.RGPostMessageApi;
import com.garbetra.revenext.api.beans.response.RGPostMessageResponseBean;
import com.garbetra.revenext.fragments.RGBaseFragment;
import com.garbetra.revenext.interfaces.RGPostMesssageApiListener;
import com.garbetra.revenext.utilities.RGUtility;

/**
 * The Class RGComposeMessageFragment.
 */
public class RGComposeMessageFragment extends RGBaseFragment implements
		View.OnClickListener, RGPostMesssageApiListener {
	private TextView backTextView;
	private Button sendButton;
	private EditText messageEditText, subjectEditText;
	private  View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.compose_message_fragment, null);
		initViews();
		return view;
	}

	// Initialize the views
	private void initViews() {
		backTextView = (TextView) view.findViewById(R.id.backTextView);
		sendButton = (Button) view.findViewById(R.id.sendButton);
		messageEditText = (EditText) view.findViewById(R.id.messageEditText);
		subjectEditText = (EditText) view.findViewById(R.id.subjectEditText);
		backTextView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		// Hints are built from HTML so the prompt text shows bold in a light gray.
		messageEditText.setHint(Html.fromHtml("<font color='#B8B8B8'><b>"+getResources().getString(R.string.type_your_messages)+"</b></font> "));
		subjectEditText.setHint(Html.fromHtml("<font color='#B8B8B8'><b>"+getResources().getString(R.string.subject)+"</b></font> "));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backTextView:
			backPressed();

			break;
		case R.id.sendButton:
			messageSend();
			break;

		default:
			break;
		}
	}

	// Go back previous fragment
	private void backPressed() {
		// The keyboard is hidden before popping so it does not stay open over the screen shown
		// next.
		hideKeyboard();
		RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
	}

	//Hide the softkeyboard
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Both fields are passed because either may hold focus and so own the keyboard.
		imm.hideSoftInputFromWindow(subjectEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
	}

	
	//Do the message send  -api call
	private void messageSend() {
		RGPostMessageApi postMessageApi = new RGPostMessageApi(this, this,
				getActivity());
		// Both values are trimmed, so text made only of spaces counts as empty and shows the
		// matching prompt instead of sending a request. The subject is checked first, so when both
		// are empty only the subject prompt appears.
		String subjectText = subjectEditText.getText().toString().trim();
		String messageText = messageEditText.getText().toString().trim();
		if (subjectText == null || subjectText.trim().length() <= 0) {
			RGUtility.showCenteredToast(getActivity(),
					getString(R.string.enter_subject));
		} else {
			if (messageText == null || messageText.trim().length() <= 0) {
				RGUtility.showCenteredToast(getActivity(),
						getString(R.string.enter_message));
			} else {
				// The project id comes from shared preferences under selectedProjectId, falls back
				// to 0 when none is stored, and is sent as a decimal string.
				long projectId = RGUtility.getSharedPreferences().getLong(
						"selectedProjectId", 0l);
				postMessageApi.postMessage(Long.toString(projectId),
						messageText, subjectText);
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garbetra.revenext.interfaces.RGPostMesssageApiListener#messagePosted
	 * (com.garbetra.revenext.api.beans.response.RGPostMessageResponseBean)
	 */
	@Override
	public void messagePosted(RGPostMessageResponseBean responseBean) {
		// Only a non-null reply whose success flag is set closes the screen. Any other reply
		// leaves the typed text in place.
		if (responseBean != null && responseBean.getSuccess()) {

			hideKeyboard();
			RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
			RGUtility.showCenteredToast(getActivity(),
					getString(R.string.successfully_sent_message));

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.garbetra.revenext.interfaces.RGPostMesssageApiListener#errorInPostMessage
	 * ()
	 */
	@Override
	public void errorInPostMessage() {

	}
}
