/*
 * Shows the current user's messages for the selected project as one list: inbox messages, a null
 * separator row, then sent messages. Each resume reloads the list through RGAllMessageApi, unless
 * a push of type "message" was set, in which case only that message is fetched.
 * recievedAllMessages splits the response by sender and hands the combined list and the inbox
 * count to MessageListAdapter. onItemClick then uses the same list and count to map a tapped row
 * back to a message. Opening a message or composing a new one pushes a fragment onto the shared
 * menu activity.
 */
package com.garbetra.revenext.framents;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.adapters.MessageListAdapter;
import com.garbetra.revenext.api.RGAllMessageApi;
import com.garbetra.revenext.api.RGSingleMessageApi;
import com.garbetra.revenext.api.beans.response.RGAllMessagesResponseBean;
import com.garbetra.revenext.api.beans.response.RGSingleMessageResponseBean;
import com.garbetra.revenext.fragments.RGBaseFragment;
import com.garbetra.revenext.interfaces.RGAllMessagesApiListener;
import com.garbetra.revenext.interfaces.RGSingleMessageApiListener;
import com.garbetra.revenext.models.Message;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGUtility;

import java.util.ArrayList;

public class RGMessageListFragment extends RGBaseFragment implements
		OnClickListener, RGAllMessagesApiListener, OnItemClickListener,
		RGSingleMessageApiListener {
	private View view;

	private ListView messageListView;

	/**
	 * Count of inbox messages in the last loaded list, which is also the index of the null
	 * separator row; onItemClick ignores taps at this position.
	 */
	private int size;

	private Button newMessageButton;

	private ArrayList<Message> inboxMessage;

	private ArrayList<Message> sentMessage;

	private MessageListAdapter messageListAdapter;

	private ImageView menuButton;

	/**
	 * Set from outside through setPushType; only the value "message" changes what onResume loads.
	 */
	private String pushType = null;

	private String pushProjectId = null;

	private String pushMessageId = null;

	private LinearLayout noMessagesDisplay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.list_message_fragment, null);
		inboxMessage = new ArrayList<Message>();
		sentMessage = new ArrayList<Message>();
		initViews();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pushType != null && pushType.equals("message")) {
			Log.i("PUSH", "push reached MessageList page");
			callSingleMessage(getPushMessageId());
			// Cleared so that later resumes reload the full list instead of opening the same
			// pushed message again.
			pushType = null;
		} else {
			callAllMessageApi();
		}
	}

	/**
	 * Empties both lists in place, so the separator and sent messages from an earlier response are
	 * not appended a second time; recreates either list if it is null.
	 */
	private void clearMessageLists() {
		if (inboxMessage != null) {
			inboxMessage.clear();
		} else {
			inboxMessage = new ArrayList<Message>();
		}
		if (sentMessage != null) {
			sentMessage.clear();
		} else {
			sentMessage = new ArrayList<Message>();
		}

	}

	/**
	 * call get all message api
	 */
	private void callAllMessageApi() {
		// The project id comes from the stored "selectedProjectId" preference, defaulting to 0,
		// and is sent as a decimal string; the result arrives in recievedAllMessages.
		RGAllMessageApi allMessageApi = new RGAllMessageApi(this, this,
				getActivity());
		allMessageApi.getAllMessages(Long.toString(RGUtility
				.getSharedPreferences().getLong(
						"selectedProjectId", 0)));
	}

	private void initViews() {
		noMessagesDisplay = (LinearLayout) view
				.findViewById(R.id.noMessagesDisplay);
		messageListView = (ListView) view.findViewById(R.id.messageListView);

		newMessageButton = (Button) view.findViewById(R.id.newMessageButton);
		menuButton = (ImageView) view.findViewById(R.id.menuButton);

		messageListView.setOnItemClickListener(this);
		newMessageButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		// Keeps the soft keyboard hidden while this list is shown.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuButton:
			menuButtonClick();
			break;
		case R.id.newMessageButton:
			loadMessageComposePage();
			break;
		default:
			break;
		}
	}

	private void loadMessageComposePage() {
		RGComposeMessageFragment contentFragment = new RGComposeMessageFragment();
		RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(
				contentFragment, false);
	}

	@Override
	public void recievedAllMessages(RGAllMessagesResponseBean responseBean) {
		if (responseBean != null) {
			clearMessageLists();
			// Messages whose sender id equals the logged-in user's id go to sentMessage, all
			// others to inboxMessage; null entries are dropped.
			for (Message message : responseBean) {
				if (message != null) {
					if (message.getSender_id() == Integer.parseInt(RGAppUtility
							.getUserId()))
						sentMessage.add(message);
					else
						inboxMessage.add(message);
				}
			}
			// inbox first, then a null separator row, then sent messages
			size = inboxMessage.size();
			inboxMessage.add(null);
			inboxMessage.addAll(sentMessage);
			// The list always holds the separator, so a size above 1 means at least one real
			// message. Example: 3 inbox and 2 sent messages give size 3, the separator at index 3,
			// sent messages at 4 and 5, and 6 rows; an empty response leaves only the separator
			// and shows noMessagesDisplay instead.
			if (inboxMessage != null && inboxMessage.size() > 1) {
				noMessagesDisplay.setVisibility(View.GONE);
				messageListView.setVisibility(View.VISIBLE);
				messageListAdapter = new MessageListAdapter(getActivity(),
						inboxMessage, size);
				messageListView.setAdapter(messageListAdapter);
			} else {
				noMessagesDisplay.setVisibility(View.VISIBLE);
				messageListView.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void errorInAllMessages() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes inboxMessage, the same list the adapter was given, and the
		// separator row is skipped. Messages already read open at once in the reply view; unread
		// ones are fetched from the server first, and recievedSingleMessage opens the result.
		if (position != size && inboxMessage.get(position) != null) {
			if (inboxMessage.get(position).getRead()) {
				RGMessageReplyFragment messageReplyFragment = new RGMessageReplyFragment();
				messageReplyFragment.setMessage(inboxMessage.get(position));
				RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(
						messageReplyFragment, false);
			} else {
				RGSingleMessageApi singleMessageApi = new RGSingleMessageApi(
						this, this, getActivity());
				singleMessageApi.getSingleMessage(Long.toString(RGUtility
						.getSharedPreferences().getLong(
								"selectedProjectId", 0)),
						Integer.toString(inboxMessage.get(position).getId()));
			}
		}

	}

	@Override
	public void recievedSingleMessage(RGSingleMessageResponseBean responseBean) {
		if (responseBean != null) {
			RGMessageReplyFragment messageReplyFragment = new RGMessageReplyFragment();
			// The response bean is itself a Message, so the reply view shows the server's copy of
			// the message.
			messageReplyFragment.setMessage(responseBean);
			RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(
					messageReplyFragment, false);
		}
	}

	/**
	 * Used for push-driven opens: fetches the message with the given id in the selected project
	 * and, like a tap on an unread message, ends in recievedSingleMessage.
	 */
	public void callSingleMessage(String messageId) {
		RGSingleMessageApi singleMessageApi = new RGSingleMessageApi(this,
				this, getActivity());
		singleMessageApi
				.getSingleMessage(
						Long.toString(RGUtility.getSharedPreferences().getLong(
								"selectedProjectId", 0)), messageId);
	}

	@Override
	public void errorInSingleMessage() {

	}

	public String getPushType() {
		return pushType;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public String getPushMessageId() {
		return pushMessageId;
	}

	public void setPushMessageId(String pushMessageId) {
		this.pushMessageId = pushMessageId;
	}

	public String getPushProjectId() {
		return pushProjectId;
	}

	public void setPushProjectId(String pushProjectId) {
		this.pushProjectId = pushProjectId;
	}

}
