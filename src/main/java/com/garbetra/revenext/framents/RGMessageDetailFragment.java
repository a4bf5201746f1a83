/*
 * Shows one message, which is set through setMessage, with its date, subject and text beside the
 * stored profile picture. onCreateView inflates the layout and triggers the shared menu's stat
 * call. initViews then finds the widgets and loadValues fills them, so the message must be set
 * before the view is created. The reply button pushes a reply fragment carrying the same message,
 * and the back text pops this one.
 */
package com.garbetra.revenext.framents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.fragments.RGBaseFragment;
import com.garbetra.revenext.models.Message;
import com.garbetra.revenext.utilities.LazyLoading.ImageLoader;
import com.garbetra.revenext.utilities.RGUtility;

/**
 * The Class RGMessageDetailFragment.
 */
public class RGMessageDetailFragment extends RGBaseFragment implements
		View.OnClickListener {
	private TextView backTextView, messageSubjectTextView,
			messagContentTextView, dateTextView;
	private Button replyButton;
	private ImageView userimageView;
	private Message message;
	private  View view;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garbetra.revenext.fragments.RGBaseFragment#onCreateView(android
	 * .view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.message_detail_fragment,
				null);
		RGMenuFragmentActivity.getsSharedMenu().callStatApi();
		initViews();
		loadValues();
		return view;
	}

	/**
	 * Load values.
	 */
	private  void loadValues() {
		// The avatar is loaded only when a non-empty profile picture URL is stored. Otherwise the
		// image view keeps what the layout gives it.
		String profileImageUrl = RGUtility.getSharedPreferences().getString(
				"profilePicture", "");
		if (profileImageUrl != null && profileImageUrl.length() > 0) {
			ImageLoader imageLoader = new ImageLoader(getActivity());
			imageLoader.DisplayImage(profileImageUrl, userimageView, false,true);
		}
		// Each field is written only when it is present and not blank after trimming, so a missing
		// part leaves that view at its layout default. With no message set, none of the views
		// change.
		if (message != null) {
			if (message.getSent_at() != null
					&& message.getSent_at().trim().length() > 0) {
				// The raw sent_at string goes through the shared time formatter rather than being
				// shown as is.
				dateTextView.setText(RGUtility.getFormattedTime(message
						.getSent_at()));
			}
			if (message.getSubject() != null
					&& message.getSubject().trim().length() > 0) {
				messageSubjectTextView.setText(message.getSubject().trim());
			}
			if (message.getText() != null
					&& message.getText().trim().length() > 0) {
				messagContentTextView.setText(message.getText().trim());
			}
		}
	}

	// Initialize the views
	private void initViews() {
		backTextView = (TextView) view.findViewById(R.id.backTextView);
		messageSubjectTextView = (TextView) view
				.findViewById(R.id.messageSubjectTextView);
		messagContentTextView = (TextView) view
				.findViewById(R.id.messagContentTextView);
		dateTextView = (TextView) view.findViewById(R.id.dateTextView);
		replyButton = (Button) view.findViewById(R.id.repalyButton);
		userimageView=(ImageView)view.findViewById(R.id.userimageView);
		backTextView.setOnClickListener(this);
		replyButton.setOnClickListener(this);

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
		case R.id.repalyButton:
			loadReplyPage();
			break;

		default:
			break;
		}
	}

	// Go back to previous fragment
	private void backPressed() {
		RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
	}

	// Load the message reply fragment
	private void loadReplyPage() {

		RGMessageReplyFragment messageReplyFragment = new RGMessageReplyFragment();
		// The reply screen is handed this fragment's message so it knows which message is being
		// answered.
		messageReplyFragment.setMessage(message);
		RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(
				messageReplyFragment, false);

	}
	
	
	
	public Message getMessage() {
		return message;
	}

	/**
	 * Call this before the view is created, because loadValues reads the message only once, from
	 * onCreateView.
	 */
	public void setMessage(Message message) {
		this.message = message;
	}

}
