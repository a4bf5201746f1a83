package com.garbetra.revenext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.activities.RGVideoPlayer;
import com.garbetra.revenext.fragments.RGFeedFragment;
import com.garbetra.revenext.fragments.RGFeedUserFilteredFragment;
import com.garbetra.revenext.fragments.RGTodoCompletedDetailsFragment;
import com.garbetra.revenext.utilities.RGUtility;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Date;

public class FeedTest extends JobTestBase {

	/** Opens the menu's Feed and waits for its first page. */
	private ListView openFeed(RGMenuFragmentActivity menu) throws Exception {
		settle();
		menu.findViewById(R.id.menuButton).performClick();
		menu.findViewById(R.id.feedView).performClick();
		// A laid-out child means the first page has been drawn, not only requested.
		waitFor(() -> content(menu) instanceof RGFeedFragment && content(menu).getView() != null
				&& list(menu).getChildCount() > 0);
		return list(menu);
	}

	/** The feed list of the top screen. */
	private static ListView list(RGMenuFragmentActivity menu) {
		// Callers must have a screen with a view on top. It serves both the whole feed and one
		// person's feed, since both use feedList.
		return (ListView) content(menu).getView().findViewById(R.id.feedList);
	}

	/** Scrolls the list to the row at the position, lets its loading end and returns it. */
	private View scrollTo(ListView list, int position) throws InterruptedException {
		// setSelection brings the row into view, and settle waits for its loading, including any
		// next page that this row asks for.
		list.setSelection(position);
		settle();
		// Only the rows on screen have views, so the child index is the position minus the first
		// visible position. For a row that is not laid out, getChildAt gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Each row of the list as "user / activity", scrolling through it, then back to the top. */
	private String rows(ListView list) throws InterruptedException {
		StringBuilder out = new StringBuilder();
		// Starts after the header views, such as the name bar of one person's feed, so only
		// response rows are read.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			View row = scrollTo(list, i);
			out.append(text(row, R.id.userName)).append(" / ").append(text(row, R.id.activityName)).append('\n');
		}
		// Back at the top, so later scrolls and child indexes start from a known place.
		scrollTo(list, 0);
		return out.toString();
	}

	/** The position of the row showing the user's response to the activity. */
	private int find(ListView list, String user, String activity) throws InterruptedException {
		// The index counts rows without headers. With duplicate pairs the first match, the newest,
		// is taken.
		int index = Arrays.asList(rows(list).split("\n")).indexOf(user + " / " + activity);
		assertTrue("no row " + user + " / " + activity, index >= 0);
		// Headers are added back to give a list position.
		return list.getHeaderViewsCount() + index;
	}

	/** Opens the feed, taps the user's response to the activity and waits for the response screen. */
	private RGTodoCompletedDetailsFragment openResponse(RGMenuFragmentActivity menu, String user, String activity)
			throws Exception {
		return tapRow(menu, openFeed(menu), user, activity);
	}

	/** Taps the user's response to the activity in the list and waits for the response screen. */
	private RGTodoCompletedDetailsFragment tapRow(RGMenuFragmentActivity menu, ListView list, String user,
			String activity) throws Exception {
		int position = find(list, user, activity);
		View row = scrollTo(list, position);
		// The row must be laid out for performItemClick, which is why it is scrolled to first.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// A first child in the comments group means the response's details are drawn.
		waitFor(() -> content(menu) instanceof RGTodoCompletedDetailsFragment && content(menu).getView() != null
				&& ((ViewGroup) content(menu).getView().findViewById(R.id.commentGroupBody)).getChildCount() > 0);
		// The screen's WebViews must report that their pages have finished before its loading can
		// end.
		pagesLoad(content(menu).getView());
		settle();
		return (RGTodoCompletedDetailsFragment) content(menu);
	}

	/** What a screen shows. */
	private static String shown(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, out);
		return out.toString();
	}

	/** The response as the server holds it now, for Ana. */
	private JsonObject response(int id) throws Exception {
		// The token saved at sign-in, so the server is read as Ana.
		String token = RGUtility.getSharedPreferences().getString("api_token", null);
		// 10 is Ana's selected project.
		return JsonParser.parseString(call("GET", "/projects/10/responses/" + id, token, null)).getAsJsonObject();
	}

	/**
	 * F1: the menu's Feed shows the project's responses, newest first: user, activity, time, counts,
	 * picture or text, comments.
	 */
	@Test
	public void browseFeed() throws Exception {
		// The phone's clock, which the host starts in 1970: a row tells its time against it.
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		RGMenuFragmentActivity menu = signInToMenu();
		ListView list = openFeed(menu);
		assertEquals(10, list.getCount());
		View first = scrollTo(list, 0);
		assertEquals("Dan Reyes", text(first, R.id.userName));
		assertEquals("Quick check-in", text(first, R.id.activityName));
		assertEquals("Good", text(first, R.id.textData));
		// Sent at the last half past twelve (noon), with no comments.
		ZonedDateTime now = ZonedDateTime.now(), sent = now.with(LocalTime.of(12, 30));
		sent = sent.isAfter(now) ? sent.minusDays(1) : sent;
		// The expected text comes from the same DateUtils call, so its wording and rounding match
		// the row's.
		assertEquals(DateUtils.getRelativeTimeSpanString(sent.toInstant().toEpochMilli()).toString(),
				text(first, R.id.updatedTimeText));
		assertEquals(0, ((ViewGroup) first.findViewById(R.id.commentsLayout)).getChildCount());
		ImageView avatar = (ImageView) first.findViewById(R.id.userAvatar);
		// Pictures load in the background, so they are waited for rather than asserted at once.
		waitFor(() -> avatar.getDrawable() != null);
		int photo = find(list, "Eve Sato", "First impressions");
		View photoRow = scrollTo(list, photo);
		assertEquals("2", text(photoRow, R.id.likeCount));
		// Only a video row shows the play overlay.
		assertEquals(View.GONE, photoRow.findViewById(R.id.playOverlay).getVisibility());
		waitFor(() -> ((ImageView) photoRow.findViewById(R.id.thumbnail)).getDrawable() != null);
		View video = scrollTo(list, find(list, "Dan Reyes", "Kitchen tour"));
		assertEquals("1", text(video, R.id.commentCount));
		assertEquals(View.VISIBLE, video.findViewById(R.id.playOverlay).getVisibility());
		assertEquals("Great tour!", text(((ViewGroup) video.findViewById(R.id.commentsLayout)).getChildAt(0), R.id.userComment));
	}

	/** F2: scrolling to the last row appends the next page; at the end of the last, feed_no_more_items. */
	@Test
	public void nextPageAtTheEnd() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		ListView list = openFeed(menu);
		// Position 9 is the last row of the first page of 10. Reaching it asks for the next page.
		scrollTo(list, 9);
		// 10 rows of the first page + 3 of the last page = 13.
		assertEquals(13, list.getCount());
		assertTrue(rows(list).endsWith("Eve Sato / Welcome\nDan Reyes / Welcome\n"));
		scrollTo(list, 12);
		assertEquals(app.getString(R.string.feed_no_more_items), ShadowToast.getTextOfLatestToast());
		// The count is unchanged, so nothing was appended after the last page.
		assertEquals(13, list.getCount());
	}

	/** F3: picking an activity shows its responses only; All activities shows all again. */
	@Test
	public void filterByActivity() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		ListView list = openFeed(menu);
		Spinner activities = (Spinner) content(menu).getView().findViewById(R.id.assignmentListSpinner);
		assertEquals("All activities", ((TextView) activities.getSelectedView()).getText().toString());
		// Position 0 is All activities. Position 3 is the activity whose three responses are
		// listed below.
		activities.setSelection(3);
		// Picking an activity reloads from the server, so the count is waited for.
		waitFor(() -> list.getCount() == 3);
		assertEquals("Finn Berg / Kitchen tour\nEve Sato / Kitchen tour\nDan Reyes / Kitchen tour\n", rows(list));
		activities.setSelection(0);
		// All activities brings back only the first page of 10.
		waitFor(() -> list.getCount() == 10);
	}

	/** F4: You shows only my responses, Everyone everybody's again. */
	@Test
	public void onlyMine() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		ListView list = openFeed(menu);
		View you = content(menu).getView().findViewById(R.id.youButton);
		View everyone = content(menu).getView().findViewById(R.id.everyoneButton);
		assertTrue(you.isEnabled());
		you.performClick();
		waitFor(() -> list.getCount() == 2);
		assertEquals("Ana Lima / Quick check-in\nAna Lima / First impressions\n", rows(list));
		// You stays disabled while it is the active choice.
		assertFalse(you.isEnabled());
		assertTrue(everyone.isEnabled());
		everyone.performClick();
		waitFor(() -> list.getCount() == 10);
	}

	/** F5: tapping a row's avatar opens that person's responses, under a bar with their name. */
	@Test
	public void onePersonsFeed() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		ListView list = openFeed(menu);
		scrollTo(list, 0).findViewById(R.id.userAvatar).performClick();
		// More than one entry means responses have loaded besides the name bar.
		waitFor(() -> content(menu) instanceof RGFeedUserFilteredFragment && content(menu).getView() != null
				&& list(menu).getCount() > 1);
		ListView theirs = list(menu);
		// The name bar is the first child of the list.
		assertEquals("Dan Reyes", text(theirs.getChildAt(0), R.id.barUserNameText));
		assertEquals("Dan Reyes / Quick check-in\nDan Reyes / Kitchen tour\nDan Reyes / First impressions\n"
				+ "Dan Reyes / Welcome\n", rows(theirs));
		content(menu).getView().findViewById(R.id.backTextView).performClick();
		waitFor(() -> content(menu) instanceof RGFeedFragment && content(menu).getView() != null);
	}

	/** F6: tapping a row opens the response: its author, fields and answers, likes and comments. */
	@Test
	public void openAResponse() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		RGTodoCompletedDetailsFragment detail = openResponse(menu, "Dan Reyes", "First impressions");
		assertEquals("TextView: Back\nTextView: First impressions\nTextView: Dan Reyes\nTextView: A bit long, but fun.\n"
				+ "CheckBox: Easy\nCheckBox: Fun\nCheckBox: Too long\nTextView: 1\nTextView: Hide comments\n"
				+ "TextView: Eve Sato\nTextView: Nice plant on that desk.\nEditText: \nButton: Post\n", shown(detail.getView()));
	}

	/** F7: the like icon posts a like: the count goes up by one and the icon is disabled. */
	@Test
	public void likeAResponse() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		RGTodoCompletedDetailsFragment detail = openResponse(menu, "Dan Reyes", "Kitchen tour");
		View like = detail.getView().findViewById(R.id.likeimageView);
		assertTrue(like.isEnabled());
		like.performClick();
		waitFor(() -> !like.isEnabled());
		assertEquals("3", text(detail.getView(), R.id.likeCount));
		// The server's count shows the like was stored, not only drawn.
		assertEquals(3, response(3004).get("like_count").getAsInt());
	}

	/** F8: a comment written and posted appears above the field, which is emptied. */
	@Test
	public void commentOnAResponse() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		RGTodoCompletedDetailsFragment detail = openResponse(menu, "Dan Reyes", "Kitchen tour");
		EditText write = (EditText) detail.getView().findViewById(R.id.writeComment);
		write.setText("Lovely light.");
		detail.getView().findViewById(R.id.postCommentButton).performClick();
		waitFor(() -> write.getText().length() == 0);
		ViewGroup comments = (ViewGroup) detail.getView().findViewById(R.id.commentsBody);
		// commentsBody holds one child per comment plus the row with the field: 1 earlier comment
		// + 1 new + 1 = 3.
		assertEquals(3, comments.getChildCount());
		assertEquals("TextView: Ana Lima\nTextView: Lovely light.\n", shown(comments.getChildAt(1)));
		// The server now holds both comments, the earlier one and the new one.
		assertEquals(2, response(3004).getAsJsonArray("comments").size());
	}

	/** F9: the comments header hides the comments, then shows them again; its text and chevron follow. */
	@Test
	public void showOrHideComments() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		RGTodoCompletedDetailsFragment detail = openResponse(menu, "Dan Reyes", "Kitchen tour");
		View header = ((ViewGroup) detail.getView().findViewById(R.id.commentGroupBody)).getChildAt(0);
		View comments = detail.getView().findViewById(R.id.commentsBody);
		ImageView chevron = (ImageView) header.findViewById(R.id.groupIndicatorImage);
		header.performClick();
		// Asserted without waiting: toggling the comments needs no request.
		assertEquals(View.GONE, comments.getVisibility());
		assertEquals(app.getString(R.string.show_comments), text(header, R.id.showCommentsToggleText));
		// getCreatedFromResId tells which drawable resource the icon was made from.
		assertEquals(R.drawable.navigation_icon_chevron_down, shadowOf(chevron.getDrawable()).getCreatedFromResId());
		header.performClick();
		assertEquals(View.VISIBLE, comments.getVisibility());
		assertEquals(app.getString(R.string.hide_comments), text(header, R.id.showCommentsToggleText));
		assertEquals(R.drawable.navigation_icon_chevron_up, shadowOf(chevron.getDrawable()).getCreatedFromResId());
	}

	/** F10: a photo opens in the photo viewer from the cached file; a video thumbnail plays the video. */
	@Test
	public void seePhotoPlayVideo() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		RGTodoCompletedDetailsFragment detail = openResponse(menu, "Dan Reyes", "First impressions");
		ImageView photo = (ImageView) detail.getView().findViewById(R.id.place_photo);
		waitFor(() -> photo.getDrawable() != null);
		photo.performClick();
		Intent viewer = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("image/*", viewer.getType());
		// The viewer is given a file path. A non-empty file means the picture was saved before the
		// viewer opened.
		assertTrue(new File(viewer.getData().getPath()).length() > 0);

		detail.getView().findViewById(R.id.backTextView).performClick();
		waitFor(() -> content(menu) instanceof RGFeedFragment && content(menu).getView() != null
				&& list(menu).getChildCount() > 0);
		// The feed is already on top, so its list is used as it is rather than opened again.
		detail = tapRow(menu, list(menu), "Dan Reyes", "Kitchen tour");
		detail.getView().findViewById(R.id.place_thumbnail).performClick();
		Intent play = shadowOf(menu).getNextStartedActivity();
		assertEquals(RGVideoPlayer.class.getName(), play.getComponent().getClassName());
		// Robolectric does not start activities from intents, so the player is built from the
		// intent that was sent.
		RGVideoPlayer player = Robolectric.buildActivity(RGVideoPlayer.class, play).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_player_view));
		// The address is built from the video host set at the start of each test.
		assertEquals(server.getHost() + "/files/seed/kitchen-dan.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	/** F1, F3: a feed with nothing to show says so; a feed with rows hides that message again. */
	@Test
	public void emptyFeed() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		ListView list = openFeed(menu);
		View none = content(menu).getView().findViewById(R.id.noFeedsToDisplay);
		Spinner activities = (Spinner) content(menu).getView().findViewById(R.id.assignmentListSpinner);
		// Position 5 is an activity with no responses.
		activities.setSelection(5);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(app.getString(R.string.no_feeds_message), text(none, R.id.noFeedsTextMessage));
		activities.setSelection(0);
		// Waits for both conditions, since the list may show again before its rows come in.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 10);
		assertEquals(View.GONE, none.getVisibility());
	}

	/**
	 * F7, F8 on their error paths: a like sent when the session has ended is counted once after
	 * the silent sign-in (L8); an empty comment is not sent; a like already given shows disabled.
	 */
	@Test
	public void likeOnceEmptyCommentNotSent() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		RGTodoCompletedDetailsFragment detail = openResponse(menu, "Dan Reyes", "Kitchen tour");
		// Ending the session on the server makes the like meet a 401, which triggers the silent
		// sign-in.
		call("DELETE", "/sessions", RGUtility.getSharedPreferences().getString("api_token", null), null);
		View like = detail.getView().findViewById(R.id.likeimageView);
		like.performClick();
		waitFor(() -> !like.isEnabled());
		// Each test starts from a fresh server, so 3 is the same count as one ordinary like. A
		// like repeated after the silent sign-in would show 4.
		assertEquals("3", text(detail.getView(), R.id.likeCount));
		assertEquals(3, response(3004).get("like_count").getAsInt());

		EditText write = (EditText) detail.getView().findViewById(R.id.writeComment);
		// Whitespace only counts as an empty comment.
		write.setText("   ");
		detail.getView().findViewById(R.id.postCommentButton).performClick();
		// Nothing should change here, so there is no condition to wait for. A fixed pause gives a
		// wrongly sent comment time to reach the server and its result time to reach the looper.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// commentsBody holds one child per comment plus the row with the field: 1 comment + 1 = 2.
		assertEquals(2, ((ViewGroup) detail.getView().findViewById(R.id.commentsBody)).getChildCount());
		assertEquals(1, response(3004).getAsJsonArray("comments").size());

		detail.getView().findViewById(R.id.backTextView).performClick();
		waitFor(() -> content(menu) instanceof RGFeedFragment && content(menu).getView() != null
				&& list(menu).getChildCount() > 0);
		detail = tapRow(menu, list(menu), "Dan Reyes", "Kitchen tour");
		// Reopened from the feed, the liked state comes from the server, not from the earlier tap.
		ImageView liked = (ImageView) detail.getView().findViewById(R.id.likeimageView);
		assertFalse(liked.isEnabled());
		assertEquals(R.drawable.social_icon_like_disabled, shadowOf(liked.getDrawable()).getCreatedFromResId());
		assertEquals("3", text(detail.getView(), R.id.likeCount));
	}
}
