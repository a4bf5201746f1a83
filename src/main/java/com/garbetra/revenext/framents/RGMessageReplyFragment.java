/*
 * Shows one message with its subject, formatted send time and text, and lets the user write and
 * post a reply. The message must be given through setMessage before the view is created, because
 * onCreateView reads it once in loadValues, and the reply and send handlers read it without a null
 * check. Tapping reply reveals the compose area with the original text quoted below a dashed line.
 * Sending posts the text with the original subject through RGPostMessageApi, and messagePosted
 * then replaces this screen with a fresh message list.
 */
package com.garbetra.revenext.framents;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.api.RGPostMessageApi;
import com.garbetra.revenext.api.beans.response.RGPostMessageResponseBean;
import com.garbetra.revenext.fragments.RGBaseFragment;
import com.garbetra.revenext.interfaces.RGPostMesssageApiListener;
import com.garbetra.revenext.models.Message;
import com.garbetra.revenext.utilities.LazyLoading.ImageLoader;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGTimeUtility;
import com.garbetra.revenext.utilities.RGUtility;

public class RGMessageReplyFragment extends RGBaseFragment implements
		OnClickListener, RGPostMesssageApiListener {
	private View view;

	private TextView back;

	private TextView messageSubjectTextView;

	private TextView messagContentTextView;

	private Button replyButton;

	private RelativeLayout replyRelativeLayout;

	private Button cancelButton;

	private Button sendButton;

	private Message message;

	private EditText messageEditText;

	private TextView dateTextView;

	private ImageView userimageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.reply_message_fragment, null);
		initViews();
		loadValues();
		// Runs the shared menu activity's callStatApi each time this view is built.
		RGMenuFragmentActivity.getsSharedMenu().callStatApi();
		return view;
	}

	private void loadValues() {
		// The avatar shown is the logged-in user's stored "profilePicture" URL, loaded only when
		// it is non-empty.
		String imageUrl = RGUtility.getSharedPreferences().getString(
				"profilePicture", "");
		if (imageUrl != null && imageUrl.length() > 0) {
			ImageLoader imageLoader = new ImageLoader(getActivity());
			imageLoader.DisplayImage(imageUrl, userimageView, false, true);
		}
		if (message != null) {
			if (message.getSent_at() != null
					&& message.getSent_at().trim().length() > 0) {
				dateTextView.setText(RGTimeUtility.FormattedTime(message
						.getSent_at()));
			}

			if (message.getSubject() != null
					&& message.getSubject().trim().length() > 0) {
				messageSubjectTextView.setText(message.getSubject().trim());
			}
			if (message.getText() != null
					&& message.getText().trim().length() > 0) {
				messagContentTextView.setText(message.getText());
				// Pre-fills the reply box with blank lines above a dashed separator and the
				// trimmed original text, so the user types above the quote.
				messageEditText.setText("\n \n \n ------------------------------------- \n "
						+ message.getText().trim());
			}
			// Messages sent by the logged-in user cannot be replied to here, so the reply button
			// is hidden for them.
			if (message.getSender_id() == Integer.parseInt(RGAppUtility
					.getUserId())) {
				replyButton.setVisibility(View.GONE);
			}
		}
	}

	private void initViews() {
		replyRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.contentLayout3);
		back = (TextView) view.findViewById(R.id.backTextView);

		messageSubjectTextView = (TextView) view
				.findViewById(R.id.messageSubjectTextView);
		messagContentTextView = (TextView) view
				.findViewById(R.id.messagContentTextView);
		dateTextView = (TextView) view.findViewById(R.id.dateTextView);
		sendButton = (Button) view.findViewById(R.id.sendButton);

		replyButton = (Button) view.findViewById(R.id.replyButton);

		cancelButton = (Button) view.findViewById(R.id.cancelButton);

		messageEditText = (EditText) view.findViewById(R.id.messageEditText);

		userimageView = (ImageView) view.findViewById(R.id.userimageView);
		cancelButton.setOnClickListener(this);
		replyButton.setOnClickListener(this);
		back.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backTextView:
			backPressed();
			break;

		case R.id.sendButton:
			sendMessage();
			break;
		case R.id.replyButton:
			// Opening the compose area resets its text to the quoted original, discarding any
			// earlier draft; cancel only hides the area and leaves the text as it is.
			replyRelativeLayout.setVisibility(View.VISIBLE);
			replyButton.setVisibility(View.GONE);
			clearEditTextFields();
			break;
		case R.id.cancelButton:
			replyButton.setVisibility(View.VISIBLE);
			replyRelativeLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	private void clearEditTextFields() {
		messageEditText.setText("");
		if (message.getText() != null && message.getText().trim().length() > 0) {
			messageEditText
					.setText("\n \n \n ------------------------------ \n "
							+ message.getText().trim());
		}

	}

	private void backPressed() {
		// Hides the keyboard before popping, while messageEditText still has a window token.
		hideKeyboard();
		RGMenuFragmentActivity.getsSharedMenu().popContentFragment();

	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);

	}

	private void sendMessage() {
		RGPostMessageApi postMessageApi = new RGPostMessageApi(this, this,
				getActivity());
		String replyMessage = messageEditText.getText().toString().trim();
		// Posting needs a non-empty trimmed reply and a non-empty original subject; otherwise a
		// centered toast asks for a message. The quoted original in the box counts as reply text.
		// The reply goes to the selected project and keeps the original subject.
		if (replyMessage != null && message.getSubject() != null
				&& message.getSubject().trim().length() > 0
				&& replyMessage.trim().length() > 0) {
			postMessageApi.postMessage(Long.toString(RGUtility
					.getSharedPreferences().getLong(
							"selectedProjectId", 0)), replyMessage,
					message.getSubject());

		} else {
			RGUtility.showCenteredToast(getActivity(),
					getString(R.string.enter_message));
		}

	}

	@Override
	public void messagePosted(RGPostMessageResponseBean responseBean) {
		// Only a non-null response with success true leaves this screen; nothing happens on
		// failure. The new list fragment reloads messages when it resumes.
		if (responseBean != null && responseBean.getSuccess()) {
			RGMessageListFragment messageListFragment = new RGMessageListFragment();
			hideKeyboard();
			RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(
					messageListFragment, true);
			RGUtility.showCenteredToast(getActivity(),
					getString(R.string.successfully_sent_message));
		}

	}

	@Override
	public void errorInPostMessage() {

	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

}
