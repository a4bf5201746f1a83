/*
 * Shows a completed assignment response read-only, then a like and comment section under it.
 * onStart either reuses the last fetched response bean or requests it through RGGetResponseApi,
 * and recievedResponse stores it before loadFragmentData rebuilds the screen. createResponseForm
 * turns each field into a view inside assignmentBodyLayout, with the prompt HTML in a WebView. It
 * counts the prompt-bearing fields and keeps the body invisible until that many WebView pages
 * finish; the last one dismisses the progress dialog and restores the saved scroll position. Likes
 * and comments go through their own API objects, whose callbacks update the like count or append
 * comment rows.
 */
package com.garbetra.revenext.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.crashlytics.android.Crashlytics;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.activities.RGVideoPlayer;
import com.garbetra.revenext.api.RGApiConstants;
import com.garbetra.revenext.api.RGCommentApi;
import com.garbetra.revenext.api.RGGetResponseApi;
import com.garbetra.revenext.api.RGLikeApi;
import com.garbetra.revenext.api.beans.response.RGCommentResponseBean;
import com.garbetra.revenext.api.beans.response.RGGetResponseResponseBean;
import com.garbetra.revenext.api.beans.response.RGLikeResponseBean;
import com.garbetra.revenext.app.GarbeTraApp;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.framents.RGToDoDetails;
import com.garbetra.revenext.framents.RGToDoListFragment;
import com.garbetra.revenext.interfaces.RGCommentApiListener;
import com.garbetra.revenext.interfaces.RGGetResponseApiListener;
import com.garbetra.revenext.interfaces.RGLikeApiListener;
import com.garbetra.revenext.interfaces.RGMeasuredProgressListener;
import com.garbetra.revenext.interfaces.RGUploadQueueListener;
import com.garbetra.revenext.models.Assignment;
import com.garbetra.revenext.models.Comment;
import com.garbetra.revenext.models.Field;
import com.garbetra.revenext.models.FieldResponses;
import com.garbetra.revenext.models.PhotoBody;
import com.garbetra.revenext.utilities.LazyLoading.FileCache;
import com.garbetra.revenext.utilities.LazyLoading.ImageLoader;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGUtility;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Acts as the listener for its own API calls (get response, like, comment) and as the click
 * handler for every tappable view it builds, telling them apart by view id or tag in onClick.
 */
public class RGTodoCompletedDetailsFragment extends RGBaseFragment implements RGLikeApiListener,
		RGGetResponseApiListener, View.OnClickListener, Serializable,
		RGCommentApiListener {

	LayoutInflater layoutInflater;
	ScrollView scrollView;
	/**
	 * Saved in onPause and restored by smoothScrollTo once every prompt WebView has finished
	 * loading, so a rebuilt form returns to where the user was.
	 */
	int scrollX, scrollY;
	View view;
	TextView assignmentTitle;
	TextView backButton;
	Button helpOrEditButton;
	Bundle bundle;
	/**
	 * Set in onCreateView from the push id string or the argument bundle; every get, like and
	 * comment request is keyed by it.
	 */
	Long responseId;
	Long assignmentId = 0L;

	private static final long serialVersionUID = 1L;

	TextView showCommentsToggleText;
	ImageView groupIndicatorImageView;
	LinearLayout assignmentBodyLayout;
	LinearLayout commentLayout;
	int commentCount;
	TextView likeCountText;
	ImageView likeImageView;
	int likeCount;
	public ArrayList<Comment> comments = new ArrayList<Comment>();
	LinearLayout commentGrouplayout;
	ExpandableListView commentsList;
	/**
	 * Set just before the get-response request so that requestDidFinish handles that request's
	 * completion itself instead of passing it to the base class.
	 */
	boolean isGetResponseApi;
	/**
	 * likeSuccess compares returned counts against this; the class never assigns it, so it keeps
	 * its default of 0.
	 */
	int initialLikeCount;
	String assignmentName;
	ImageLoader imageLoader;
	TextView writeComment;
	private String pushProjectId;
	private String pushResponseId;
	private String pushCommentId;
	/**
	 * When true, onCreateView takes responseId from pushResponseId and skips the argument bundle,
	 * so the push setters must be called before the view is created.
	 */
	private boolean pushNotificationFlow = false;
	boolean fromFeed = false;
	private final String URL = "url";
	String userAvatarUrl;
	String userName;

	RGMeasuredProgressListener measuredProgressListener;
	RGUploadQueueListener uploadQueueListener;

	public RGTodoCompletedDetailsFragment() {

	}

	/**
	 * Feed variant: fromFeed hides the edit button at first and makes createResponseForm add a
	 * user bar showing the given name and avatar.
	 */
	public RGTodoCompletedDetailsFragment(boolean fromFeed,
			String userAvatarUrl, String userName, int comment) {
		this.fromFeed = fromFeed;
		this.userAvatarUrl = userAvatarUrl;
		this.userName = userName;
	}
	/**
	 * Also keeps the progress and upload-queue listeners, which are passed on to RGToDoDetails
	 * when the edit button opens it.
	 */
	public RGTodoCompletedDetailsFragment(boolean fromFeed,
			String userAvatarUrl, String userName,
			RGMeasuredProgressListener progressListener,
			RGUploadQueueListener queueListener
			) {
		this.fromFeed = fromFeed;
		this.userAvatarUrl = userAvatarUrl;
		this.userName = userName;
		this.measuredProgressListener=progressListener;
		this.uploadQueueListener=queueListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.todo_detail_fragment, container, false);

		// Long.parseLong throws NumberFormatException if the pushed id is null or not a whole
		// number.
		if (isPushNotificationFlow()) {
			responseId = Long.parseLong(getPushResponseId());
		} else {
			bundle = getArguments();
			// These checks only write a log entry; they do not stop the reads that follow.
			if (bundle == null) {
				Crashlytics.log(Log.ERROR, "DEBUG_LOG",
						"Bundle value is NULL!");
			}
			if (getActivity() == null) {
				Crashlytics.log(Log.ERROR, "DEBUG_LOG",
						"getActivity() returns NULL!");
			} else if (getActivity().getResources() == null) {
				Crashlytics.log(Log.ERROR, "DEBUG_LOG",
						"getResources() returns NULL!");
			}
			responseId = bundle.getLong(getActivity().getResources().getString(
					R.string.response_id));
			// Bundle.getLong returns 0 when the key is absent.
			assignmentId = bundle.getLong("assignment id");
			if (assignmentId == null) {
				assignmentId = 0L;
			}
			assignmentName = bundle.getString(getActivity().getResources()
					.getString(R.string.assignment_name));
		}

		assignmentBodyLayout = (LinearLayout) view
				.findViewById(R.id.assignmentBody);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
		imageLoader = new ImageLoader(getActivity());
		// initViews sets the header from assignmentName, so it runs after the bundle read; in the
		// push flow the name stays null until loadFragmentData replaces it with the response
		// title.
		initViews();

		// Kept for createResponseForm and the comment builders, which inflate their rows long
		// after onCreateView returns.
		layoutInflater = inflater;

		return view;
	}

	@Override
	public void onStart() {

		// A bean kept from an earlier fetch rebuilds the screen without a new request, for example
		// after returning from the edit screen.
		if (responseBeanData == null) {
			getTodoDetails();
		} else {
			loadFragmentData(responseBeanData);
		}
		super.onStart();
	}

	@Override
	public void onPause() {

		// Captured here because the form is rebuilt on the next onStart and the scroll position
		// would otherwise be lost.
		if (scrollView != null) {
			scrollX = scrollView.getScrollX();
			scrollY = scrollView.getScrollY();
		}
		super.onPause();
	}

	public void getTodoDetails() {
		// Must be set before the request starts, since requestDidFinish reads it when the call
		// completes.
		isGetResponseApi = true;
		RGGetResponseApi getResponseApi = new RGGetResponseApi(this, this,
				getActivity());
		getResponseApi.getResponse(RGAppUtility.getSelectedProjectId(),
				responseId.toString());
	}

	private void initViews() {
		// header

		assignmentTitle = (TextView) view.findViewById(R.id.todoPageHeader);
		assignmentTitle.setText(assignmentName);

		backButton = (TextView) view.findViewById(R.id.backTextView);
		backButton.setOnClickListener(this);
		helpOrEditButton = (Button) view.findViewById(R.id.onBoardingButton);
		helpOrEditButton
				.setBackgroundResource(R.drawable.messages_actionbar_icon_compose);
		helpOrEditButton.setOnClickListener(this);
		
		// From the feed the edit button starts hidden; loadFragmentData shows it again only when
		// the signed-in user wrote the response.
		if (this.fromFeed) {
			helpOrEditButton.setVisibility(View.INVISIBLE);
		}

		View verticalDivider = view.findViewById(R.id.verticalDivider);
		verticalDivider.setVisibility(View.INVISIBLE);

	}

	/**
	 * The last response received; onStart reuses it so that coming back to this fragment does not
	 * fetch again.
	 */
	RGGetResponseResponseBean responseBeanData;

	@Override
	public void recievedResponse(RGGetResponseResponseBean responseBean) {

		responseBeanData = responseBean;

		loadFragmentData(responseBean);
	}

	public void loadFragmentData(RGGetResponseResponseBean responseBean) {

		// The user id is stored as a string and parsed here; a non-numeric value throws
		// NumberFormatException.
		if (responseBean.getUser_id() == Integer.parseInt(RGAppUtility
				.getUserId())) {
			helpOrEditButton.setVisibility(View.VISIBLE);
		}

		// Old field and comment views are removed first so that rebuilding from the cached bean
		// does not add duplicates.
		assignmentBodyLayout.removeAllViews();
		if (commentGrouplayout != null)
			commentGrouplayout.removeAllViews();
		if (commentLayout != null)
			commentLayout.removeAllViews();
		createResponseForm(responseBean);

		// The response title replaces the name taken from the bundle, which is the only source of
		// a title in the push flow.
		assignmentName = responseBean.getTitle();
		assignmentTitle.setText(assignmentName);
	}

	@Override
	public void errorInGetResponse() {

		// dismissCombinedDialog closes the dialog only when no other counted API call is still
		// pending.
		dismissCombinedDialog();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.backTextView) {
			RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
		} else if (v.getId() == R.id.place_thumbnail) {
			Intent videoIntent = new Intent(getActivity(), RGVideoPlayer.class);
			// The thumbnail carries a url tag only for a real video (see request_video), so
			// tapping a thumbnail without one does nothing.
			if (v.getTag(R.string.url) != null) {
				RGUtility.Log(v.getTag(R.string.url));
				videoIntent.putExtra(getResources().getString(R.string.url), v
						.getTag(R.string.url).toString());
				startActivity(videoIntent);
			}
		} else if (v.getId() == R.id.place_photo) {
			if (v.getTag(R.string.url) != null) {
				Intent showImage = new Intent();
				// The tapped photo's url maps to a local file in FileCache, which is handed to any
				// app that views images through a file Uri.
				FileCache fileCache = new FileCache(getActivity());
				File imageFile = fileCache.getFile(v.getTag(R.string.url).toString());
				
				showImage.setAction(android.content.Intent.ACTION_VIEW);
				showImage.setDataAndType(Uri.fromFile(imageFile), "image/*");
				
				startActivity(showImage);
			}
		} else if (v.getTag() != null && v.getTag().equals("groupButton")) {
			if (commentLayout.getVisibility() == View.VISIBLE) {
				commentLayout.setVisibility(View.GONE);
				showCommentsToggleText.setText(getResources().getString(
						R.string.show_comments));
				groupIndicatorImageView
						.setImageResource(R.drawable.navigation_icon_chevron_down);
			} else if (commentLayout.getVisibility() == View.GONE) {
				commentLayout.setVisibility(View.VISIBLE);
				showCommentsToggleText.setText(getResources().getString(
						R.string.hide_comments));
				groupIndicatorImageView
						.setImageResource(R.drawable.navigation_icon_chevron_up);
				commentLayout.clearFocus();
				commentLayout.requestFocus();
			}
		} else if (v.getId() == R.id.likeimageView) {
			likeApiCall();
		} else if (v.getId() == R.id.postCommentButton) {
			// Empty or whitespace-only text is ignored, and posted text is trimmed.
			if (writeComment.getText() != null
					&& writeComment.getText().toString().trim().length() > 0) {
				commentApiCall(writeComment.getText().toString().trim());				
			}			
		} else if (v.getId() == helpOrEditButton.getId()) {
			RGToDoDetails toDoDetailsFragment = new RGToDoDetails(
					this.measuredProgressListener,
					this.uploadQueueListener, true);
			toDoDetailsFragment.setArguments(bundle);
			RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(
					toDoDetailsFragment, false);
		}
	}

	int fieldCounter = 0;

	public void createResponseForm(RGGetResponseResponseBean responseBean) {

		Log.d("TODODETAILS", "Drawing");
		// The counter is reset and then set to the number of fields whose type draws a prompt
		// WebView. onPageFinished decrements it and the body is revealed at zero; for example, two
		// paragraph fields and one photo field give 3, so the body stays hidden until the third
		// page finishes.
		fieldCounter = 0;

		// calculate fields
		for (Field fieldObject : responseBean.getFields()) {
			String fieldType = fieldObject.getType();
			if (fieldType.equalsIgnoreCase("paragraph_text")
					|| fieldType.equalsIgnoreCase("request_photo")
					|| fieldType.equalsIgnoreCase("request_video")
					|| fieldType.equalsIgnoreCase("multiple_choice")
					|| fieldType.equalsIgnoreCase("single_choice")) {
				fieldCounter++;
			}
		}

		// With no counted fields no page load will reveal the body, so it is left visible.
		if (fieldCounter > 0) {
			assignmentBodyLayout.setVisibility(View.INVISIBLE);
		}

		// add a user bar
		if (this.fromFeed) {
			View headerView = layoutInflater.inflate(R.layout.feed_user_bar,
					null);
			assignmentBodyLayout.addView(headerView);
			ImageView avatarPic = (ImageView) headerView
					.findViewById(R.id.barUserAvatar);
			TextView userName = (TextView) headerView
					.findViewById(R.id.barUserNameText);

			userName.setText(this.userName);
			imageLoader.DisplayImage(userAvatarUrl, avatarPic, false, true);
		}

		// draw rest of the fields
		for (Field field : responseBean.getFields()) {

			// The dialog is shown again for each field if it was hidden; once
			// dismissProgressDialog sets it to null, this no longer happens.
			if (_progressDialogue != null && !_progressDialogue.isShowing()) {
				_progressDialogue.show();
			}
			// valueOf needs the exact enum constant name and throws IllegalArgumentException for
			// any other type string.
			RGApiConstants.AssignmentType assignmentType = RGApiConstants.AssignmentType
					.valueOf(field.getType());
			switch (assignmentType) {
			case paragraph_text:
				View v = layoutInflater.inflate(
						R.layout.view_paragraph_text_completed, null);
				WebView fieldText = (WebView) v.findViewById(R.id.promptText);
				TextView textResponse = (TextView) v
						.findViewById(R.id.response_message);

				// Disabled because this screen only displays the answer.
				textResponse.setEnabled(false);

				setWebData(fieldText, field.getPrompt());

				if (responseBean.getFieldResponseById(field.getId()) != null) {
					if (responseBean.getFieldResponseById(field.getId())
							.getBody() != null) {
						textResponse.setText(responseBean
								.getFieldResponseById(field.getId()).getBody()
								.toString());
					}
				}

				assignmentBodyLayout.addView(v);
				break;

			// The response body becomes a list of PhotoBody entries, and each one gets its own
			// image cell, tagged with its url so that a tap opens it in an image viewer.
			case request_photo: {
				ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(
						R.layout.view_place_photo, null);
				WebView fieldText2 = (WebView) viewGroup
						.findViewById(R.id.promptText);

				setWebData(fieldText2, field.getPrompt());
				fieldText2.setVisibility(View.VISIBLE);

				FieldResponses fieldResponse = (responseBean
						.getFieldResponseById(field.getId()));

				if (fieldResponse != null && fieldResponse.getBody() != null) {

					ArrayList<PhotoBody> photoObjects = RGUtility
							.toPhotoBody(fieldResponse.getBody());

					for (int i = 0; i < photoObjects.size(); i++) {
						View imageFrame = layoutInflater.inflate(
								R.layout.view_place_photo_image_cell, null);
						ImageView fieldImage = (ImageView) imageFrame
								.findViewById(R.id.place_photo);
						ProgressBar loadingIndicator = (ProgressBar) imageFrame
								.findViewById(R.id.loadingIndicator);
						fieldImage.setOnClickListener(this);
						String url = RGUtility.getJsonField(
								photoObjects.get(i), "url");

						fieldImage.setTag(R.string.url, url);

						imageLoader.DisplayImageWithProgress(url, fieldImage,
								loadingIndicator, false, false);

						viewGroup.addView(imageFrame);
					}

				} else {
					// With no answer a single placeholder cell is used; inserting it at
					// getChildCount() - 1 places it before the group's last child.
					View imageFrame = layoutInflater.inflate(
							R.layout.view_place_photo_image_cell, null);
					ImageView fieldImage = (ImageView) imageFrame
							.findViewById(R.id.place_photo);

					fieldImage.setTag(field.getId());
					fieldImage.setImageResource(R.drawable.no_photo);

					viewGroup.addView(imageFrame, viewGroup.getChildCount() - 1);
				}

				assignmentBodyLayout.addView(viewGroup);

				break;
			}
			// The thumbnail loads from screenshot_url. The playable url becomes the tap tag only
			// when it is not "Default", so a tap then starts RGVideoPlayer.
			case request_video: {
				v = layoutInflater.inflate(R.layout.view_place_video, null);
				WebView fieldText2 = (WebView) v.findViewById(R.id.promptText);
				ProgressBar loadingIndicator = (ProgressBar) v
						.findViewById(R.id.loadingIndicator);

				setWebData(fieldText2, field.getPrompt());
				fieldText2.setVisibility(View.VISIBLE);

				ImageView fieldImage = (ImageView) v
						.findViewById(R.id.place_thumbnail);				
				fieldImage.setOnClickListener(this);

				// With no response entry at all, the thumbnail and loading indicator are left as
				// inflated.
				if (responseBean.getFieldResponseById(field.getId()) != null) {
					if (responseBean.getFieldResponseById(field.getId())
							.getBody() != null) {
						String url = RGUtility.getJsonField(responseBean
								.getFieldResponseById(field.getId()).getBody(),
								"screenshot_url");
						RGUtility.Log("URL TO LOAD IMAGE " + url);
						imageLoader.DisplayImageWithProgress(url, fieldImage,
								loadingIndicator, false, false);

						if (!RGUtility.getJsonField(
								responseBean.getFieldResponseById(field.getId())
										.getBody(), "url").equalsIgnoreCase(
										"Default")) {
							fieldImage
									.setTag(R.string.url, RGUtility
											.getJsonField(
													responseBean
															.getFieldResponseById(
																	field.getId())
															.getBody(), "url"));
						}
					} else {
						loadingIndicator.setVisibility(View.INVISIBLE);
						fieldImage.setImageResource(R.drawable.no_video);
					}
				}

				assignmentBodyLayout.addView(v);
				break;
			}
			// Choices arrive as [id, label] pairs, with JSON numbers as Double, and each id
			// becomes the RadioButton's view id. Answers are [id, flag] pairs, and a flag of 1.0
			// checks that button. For example, choices [[1.0,"Yes"],[2.0,"No"]] with answer
			// [[2.0,1.0]] check "No".
			case single_choice:
				v = layoutInflater.inflate(R.layout.view_single_choice, null);
				fieldText = (WebView) v.findViewById(R.id.promptText);
				setWebData(fieldText, field.getPrompt());
				RadioGroup radioGroup = (RadioGroup) v
						.findViewById(R.id.singleChoice);
				radioGroup.setEnabled(false);

				ArrayList<ArrayList<Object>> singleChoices = (ArrayList<ArrayList<Object>>) field
						.getBody();

				// A single-choice field with a null body is never added to the layout, although
				// its prompt was already loaded.
				if (field.getBody() != null) {

					FieldResponses choiceResponse = responseBean.getFieldResponseById(field.getId());
					ArrayList<ArrayList<Object>> singleChoiceResponses = choiceResponse == null ? null
							: (ArrayList<ArrayList<Object>>) choiceResponse.getBody();

					if (singleChoices != null) {
						for (ArrayList<Object> singleChoice : singleChoices) {

							RadioButton radioButton = new RadioButton(
									getActivity());
							radioButton.setText(singleChoice.get(1).toString());
							radioButton
									.setId(((Double) singleChoice.get(0))
											.intValue());
							radioButton.setEnabled(false);
							radioGroup.addView(radioButton);
						}
						if (singleChoiceResponses != null && singleChoiceResponses.size() > 0) {
							for (ArrayList<Object> singleChoiceResponse : singleChoiceResponses) {
								// The button is looked up inside this field's own view, so a
								// choice id used by another field cannot match.
								RadioButton button = (RadioButton) v
										.findViewById(((Double) singleChoiceResponse
												.get(0)).intValue());
								if (((Double) singleChoiceResponse.get(1)) == 1.0
										&& button != null) {
									button.setChecked(true);
								}
							}
						}

					}
					assignmentBodyLayout.addView(v);
				}
				break;
			// Uses the same [id, label] and [id, flag] formats as single choice, with CheckBoxes,
			// so any number of answers can be checked.
			case multiple_choice: {
				v = layoutInflater.inflate(R.layout.view_multiple_choice, null);
				LinearLayout linearLayout = (LinearLayout) v
						.findViewById(R.id.multiple_choice);
				fieldText = (WebView) v.findViewById(R.id.promptText);
				setWebData(fieldText, field.getPrompt());
				ArrayList<ArrayList<Object>> multiChoices = (ArrayList<ArrayList<Object>>) field
						.getBody();

				FieldResponses choiceResponse = responseBean.getFieldResponseById(field.getId());
				ArrayList<ArrayList<Object>> multiChoiceResponses = choiceResponse == null ? null
						: (ArrayList<ArrayList<Object>>) choiceResponse.getBody();
				for (ArrayList<Object> multiChoice : multiChoices) {
					CheckBox checkBox = new CheckBox(getActivity());
					checkBox.setText(multiChoice.get(1).toString());
					checkBox.setEnabled(false);
					checkBox.setId(((Double) multiChoice.get(0)).intValue());
					linearLayout.addView(checkBox);
				}
				// The checkboxes are looked up in this field's own view, as choice ids may repeat
				// in another field.
				assignmentBodyLayout.addView(v);
				if (multiChoiceResponses != null && multiChoiceResponses.size() > 0) {
					for (ArrayList<Object> multiChoiceResponse : multiChoiceResponses) {
						CheckBox checkBox = (CheckBox) v
								.findViewById(((Double) multiChoiceResponse
										.get(0)).intValue());
						if (((Double) multiChoiceResponse.get(1)) == 1.0
								&& checkBox != null) {
							checkBox.setChecked(true);
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
		// addCommentsView finds its containers through getView(), so the comment section is built
		// only while the fragment has a view.
		if (getView() != null) {
			addCommentsView(responseBean);
		}
	}

	public void addCommentsView(RGGetResponseResponseBean responseBean) {
		RGUtility.Log(responseBean.toJsonString());
		// The comment count is stored here, and the header is tagged so that onClick can recognise
		// a tap on it.
		commentCount = responseBean.getComments().size();
		commentGrouplayout = (LinearLayout) getView().findViewById(
				R.id.commentGroupBody);

		View commentGroupView = layoutInflater.inflate(
				R.layout.todo_list_comments_group_cell, null);
		commentGroupView.setTag("groupButton");
		likeImageView = (ImageView) commentGroupView
				.findViewById(R.id.likeimageView);
		showCommentsToggleText = (TextView) commentGroupView
				.findViewById(R.id.showCommentsToggleText);
		groupIndicatorImageView = (ImageView) commentGroupView
				.findViewById(R.id.groupIndicatorImage);
		likeImageView.setOnClickListener(this);
		likeCountText = (TextView) commentGroupView.findViewById(R.id.likeCount);

		// An already-liked response gets a disabled like icon, so it cannot be liked twice from
		// this screen.
		if (responseBean.getLiked()) {
			likeImageView.setEnabled(false);
			likeImageView
					.setImageResource(R.drawable.social_icon_like_disabled);
		} else {
			likeImageView.setEnabled(true);
			likeImageView.setImageResource(R.drawable.social_icon_like);
		}

		likeCountText.setText(Integer.toString(responseBean.getLike_count()));

		commentGrouplayout.addView(commentGroupView);
		commentGroupView.setOnClickListener(this);

		commentLayout = (LinearLayout) getView().findViewById(R.id.commentsBody);
		// Each row's view id is set to its comment id, which is how a pushed comment id finds its
		// row below; intValue truncates ids beyond the int range.
		for (Comment comment : responseBean.getComments()) {
			View commentItemView = layoutInflater.inflate(
					R.layout.todo_list_comments_item_cell, null);
			ImageView userAvtar = ((ImageView) commentItemView
					.findViewById(R.id.userAvatar));
			TextView userName = ((TextView) commentItemView
					.findViewById(R.id.userNameText));
			TextView userComment = ((TextView) commentItemView
					.findViewById(R.id.userComment));

			imageLoader
					.DisplayImage(comment.getUser_avatar(), userAvtar, false, true);
			userName.setText(comment.getUser_name());
			userComment.setText(comment.getText());

			if (comment.getResearcher_comment() != null
					&& comment.getResearcher_comment() == true) {
				commentItemView.setBackgroundColor(getResources().getColor(
						R.color.primary_color));
				userComment.setTextColor(getResources().getColor(
						android.R.color.white));
				userName.setTextColor(getResources().getColor(
						android.R.color.white));
			}
			commentItemView.setId(comment.getId().intValue());

			commentLayout.addView(commentItemView);
		}

		// The write-comment view is always the last child, and commentPosted inserts new rows just
		// before it.
		View commentWriteCommentView = layoutInflater.inflate(
				R.layout.todo_list_write_comment_view, null);
		commentLayout.addView(commentWriteCommentView);
		Button postCommentButton = (Button) commentWriteCommentView
				.findViewById(R.id.postCommentButton);
		postCommentButton.setOnClickListener(this);
		writeComment = (TextView) commentWriteCommentView
				.findViewById(R.id.writeComment);

		// Focus on add a comment section, if the assignment is that of probe.
		Assignment assignment = RGDataCache.getDataCache().getAssignment(
				Integer.parseInt(RGAppUtility.getSelectedProjectId()),
				responseId.intValue(), assignmentId);
		// A null probe flag counts as not a probe, so focus stays where it was.
		if (assignment != null && assignment.getProbe() != null
				&& assignment.getProbe() == true) {

			commentLayout.requestFocus();
		}

		if (pushCommentId != null) {

			// The pushed id is parsed as a float and truncated, so "42" or "42.0" both find the
			// row with id 42; the row root is cast to RelativeLayout.
			Float pushedCommentId = Float.parseFloat(pushCommentId);
			RelativeLayout focusableComment = (RelativeLayout) commentLayout
					.findViewById(pushedCommentId.intValue());
			if (focusableComment != null) {
				focusableComment.clearFocus();
				focusableComment.requestFocusFromTouch();
			}
		}
	}

	public void commentApiCall(String text) {
		// The keyboard is hidden before posting. The project id comes from the "selectedProjectId"
		// preference, defaulting to 0.
		dismissKeyboard();
		RGCommentApi conmmentApi = new RGCommentApi(this, this, getActivity());
		// The long id goes through a string to int; Integer.parseInt throws NumberFormatException
		// for values beyond the int range.
		conmmentApi.postComment(Long.toString(RGUtility.getSharedPreferences()
				.getLong("selectedProjectId", 0)), text,
				Integer.parseInt(Long.toString(responseId)));
	}

	@Override
	public void commentPosted(RGCommentResponseBean responseBean) {

		if (responseBean != null) {
			// Builds a row the same way as addCommentsView, including the researcher colouring,
			// from the server's copy of the new comment.
			View commentItemView = layoutInflater.inflate(
					R.layout.todo_list_comments_item_cell, null);
			ImageView userAvtar = ((ImageView) commentItemView
					.findViewById(R.id.userAvatar));
			TextView userName = ((TextView) commentItemView
					.findViewById(R.id.userNameText));
			TextView userComment = ((TextView) commentItemView
					.findViewById(R.id.userComment));

			imageLoader.DisplayImage(responseBean.getUser_avatar(), userAvtar,
					false, true);
			userName.setText(responseBean.getUser_name());
			userComment.setText(responseBean.getText());

			if (responseBean.getResearcher_comment() != null
					&& responseBean.getResearcher_comment() == true) {

				commentItemView.setBackgroundColor(getResources().getColor(
						R.color.primary_color));
				userComment.setTextColor(getResources().getColor(
						android.R.color.white));
				userName.setTextColor(getResources().getColor(
						android.R.color.white));
			}

			// Inserted at getChildCount() - 1 so that the new comment sits above the write-comment
			// view.
			commentLayout
					.addView(commentItemView, commentLayout.getChildCount() - 1);
			RGToDoListFragment.callAssignmentApi = true;
		}
		// The input box is cleared even when the callback brings a null bean.
		writeComment.setText("");

	}

	@Override
	public void errorInPostComment() {

	}

	@Override
	public void cancelGetResponse() {
		// Needs a live activity for the message text; it then leaves this screen, since there is
		// nothing to show.
		RGUtility.showToast(
				GarbeTraApp.getSharedApplication(),
				getActivity().getResources().getString(
						R.string.network_not_avilable));
		RGMenuFragmentActivity.getsSharedMenu().popContentFragment();
	}

	public void likeApiCall() {

		// Like requests use the same project id preference as comment posting.
		RGLikeApi likeApi = new RGLikeApi(this, this, getActivity());

		likeApi.likeResponse(Long.toString(RGUtility.getSharedPreferences()
				.getLong("selectedProjectId", 0)), Long.toString(responseId));
	}

	@Override
	public void likeSuccess(RGLikeResponseBean responseBean) {

		if (responseBean != null) {

			// A count of 0, or one not above initialLikeCount, changes nothing. For example, with
			// initialLikeCount 0 a returned count of 5 shows "5" and disables the like icon.
			if (responseBean.getLike_count() != 0) {

				if (responseBean.getLike_count() <= initialLikeCount) {

				} else {
					likeCountText.setText(Integer.toString(responseBean
							.getLike_count()));
					likeImageView.setEnabled(false);

					likeImageView
							.setImageResource(R.drawable.social_icon_like_disabled);
					RGToDoListFragment.callAssignmentApi = true;
				}
			}
		}
	}

	@Override
	public void errorInLike() {

	}

	public void dismissKeyboard() {

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each step is checked because a window with no focused view has no token to hide the
		// keyboard from.
		if (getActivity().getWindow() != null
				&& getActivity().getWindow().getCurrentFocus() != null
				&& getActivity().getWindow().getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getActivity().getWindow()
					.getCurrentFocus().getWindowToken(), 0);
		}

	}

	public boolean isPushNotificationFlow() {
		return pushNotificationFlow;
	}

	/**
	 * All push setters take effect only if called before onCreateView, which is when
	 * pushResponseId is read; pushCommentId is read later, in addCommentsView.
	 */
	public void setPushNotificationFlow(boolean pushNotificationFlow) {
		this.pushNotificationFlow = pushNotificationFlow;
	}

	public String getPushProjectId() {
		return pushProjectId;
	}

	public void setPushProjectId(String pushProjectId) {
		this.pushProjectId = pushProjectId;
	}

	public String getPushResponseId() {
		return pushResponseId;
	}

	public void setPushResponseId(String pushResponseId) {
		this.pushResponseId = pushResponseId;
	}

	public String getPushCommentId() {
		return pushCommentId;
	}

	public void setPushCommentId(String pushCommentId) {
		this.pushCommentId = pushCommentId;
	}

	private void setWebData(WebView fieldWebview, Object htmlData) {
		setupWebViewListener(fieldWebview);
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><link href=\"default.css\" type=\"text/css\" rel=\"stylesheet\"/></head><body>");
		if (htmlData != null) {
			sb.append(htmlData.toString());
		}
		sb.append("</body></html>");
		fieldWebview.loadDataWithBaseURL("file:///android_asset/", sb
				.toString(), "text/html", "utf-8", null);
	}

	private void setupWebViewListener(WebView wv) {
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Every finished prompt page decrements the shared counter. At zero or below it
				// dismisses the dialog, if no API call is pending, reveals the body and restores
				// the saved scroll position.
				fieldCounter--;
				if (fieldCounter <= 0) {
					if (_progressDialogue != null
							&& _progressDialogue.isShowing()) {
						dismissCombinedDialog();
					}
					assignmentBodyLayout.setVisibility(View.VISIBLE);

					if (scrollView != null) {
						scrollView.smoothScrollTo(scrollX, scrollY);
					}
				} else {
					if (_progressDialogue != null
							&& _progressDialogue.isShowing()) {

					}
				}
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Every link in a prompt opens outside the app through ACTION_VIEW; returning true
				// keeps the WebView itself from navigating.
				Uri redirectUrl = Uri.parse(url);

				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						redirectUrl);
				startActivity(browserIntent);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// A load error reveals the body straight away, whatever the counter says, so one
				// failed prompt does not leave the screen blank.
				if (_progressDialogue != null
						&& _progressDialogue.isShowing()) {
					dismissCombinedDialog();
				}
				assignmentBodyLayout.setVisibility(View.VISIBLE);

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	@Override
	public void requestDidFinish() {

		// Other requests go to the base handling. The get-response request lowers sApiCount itself
		// and only makes the dialog cancelable, leaving it up for the WebView callbacks to dismiss
		// once the prompts have loaded.
		if (!isGetResponseApi) {
			super.requestDidFinish();
		} else {
			sApiCount--;
			isGetResponseApi = false;
			if (_progressDialogue != null)
				_progressDialogue.setCancelable(true);
		}
	}

	private void dismissCombinedDialog() {
		// Closes the dialog only when no counted API call remains, so a finished page or failed
		// fetch does not hide it while another request is still running.
		if (sApiCount <= 0)
			dismissProgressDialog();
	}

	@Override
	public void onDestroy() {
		// The dialog is also dismissed when the fragment stops, so it never outlives the screen.
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		dismissProgressDialog();
		super.onStop();
	}

	private void dismissProgressDialog() {
		// Nothing is done while the activity is finishing. After a dismissal the reference is
		// cleared, so later null checks treat the dialog as gone.
		if (getActivity() != null && getActivity().isFinishing()) {
			return;
		}
		if (_progressDialogue != null && _progressDialogue.isShowing()) {
			_progressDialogue.dismiss();
			_progressDialogue = null;
		}
	}

}
