package com.garbetra.revenext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGLoginActivity;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.activities.RGRegistrationActivity;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.fragments.RGFeedFragment;
import com.garbetra.revenext.fragments.RGTodoCompletedDetailsFragment;
import com.garbetra.revenext.framents.RGMessageListFragment;
import com.garbetra.revenext.framents.RGMessageReplyFragment;
import com.garbetra.revenext.framents.RGResetPasswordFragment;
import com.garbetra.revenext.framents.RGSettingsFragment;
import com.garbetra.revenext.framents.RGSupportFragment;
import com.garbetra.revenext.framents.RGToDoListFragment;
import com.garbetra.revenext.utilities.RGUtility;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class MenuTest extends JobTestBase {

	/** A 3 by 2 red PNG, the photo that the camera takes. */
	private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGM4IScHQQxwFgBBAAYZPEVBlgAAAABJRU5ErkJggg==";

	/** Spinners tell a new selection as Android does (once, after layout), not at each setSelection. */
	@Before
	public void realSpinnerSelection() {
		// Set before each test and cleared after it, so the setting reaches no test outside this
		// class.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void fakeSpinnerSelection() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The text that a view of the menu activity shows. */
	private static String text(RGMenuFragmentActivity menu, int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	/**
	 * M1: after sign-in the to-do list is the content; the menu behind it shows the user, the
	 * selected project and the project's counts from the server.
	 */
	@Test
	public void menuAfterSignIn() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		assertTrue(content(menu) instanceof RGToDoListFragment);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mainContentLayout).getVisibility());

		menu.findViewById(R.id.menuButton).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menuLayout).getVisibility());
		assertEquals("Ana Lima", text(menu, R.id.userNameTextView));
		Spinner projects = (Spinner) menu.findViewById(R.id.projectListSpinner);
		// Project 10 is expected to be selected after sign-in.
		assertEquals("Everyday Life Study", ((TextView) projects.getSelectedView()).getText().toString());
		String token = RGUtility.getSharedPreferences().getString("api_token", null);
		JsonObject stats = JsonParser.parseString(call("GET", "/projects/10/stats", token, null)).getAsJsonObject();
		// Counts come from the server after the menu shows, so the first is awaited. The other two
		// are expected by then.
		waitFor(() -> text(menu, R.id.todoCountTV).equals(stats.get("todo_count").getAsString()));
		assertEquals(stats.get("stream_count").getAsString(), text(menu, R.id.feedCountTV));
		assertEquals(stats.get("message_count").getAsString(), text(menu, R.id.messageCountTV));
	}

	/** Whether the view shows the text. */
	private static boolean shows(View view, String text) {
		StringBuilder shown = new StringBuilder();
		describe(view, shown);
		return shown.toString().contains(text);
	}

	/** The stored selected project. */
	private static long selectedProject() {
		// 0 when no project is stored.
		return RGUtility.getSharedPreferences().getLong("selectedProjectId", 0);
	}

	/** The project that the menu's spinner shows. */
	private static String shownProject(RGMenuFragmentActivity menu) {
		return ((TextView) ((Spinner) menu.findViewById(R.id.projectListSpinner)).getSelectedView()).getText().toString();
	}

	/** Touches the menu's project spinner and picks the project at the position, as a user does. */
	private static void pickProject(RGMenuFragmentActivity menu, int position) {
		Spinner projects = (Spinner) menu.findViewById(R.id.projectListSpinner);
		long now = SystemClock.uptimeMillis();
		// The ACTION_DOWN at (1,1) is sent before setSelection so that the pick arrives as a
		// touched selection, the way a user's would. Down time and event time are both now.
		projects.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		projects.setSelection(position);
	}

	/**
	 * M2: switching to a project whose terms are not accepted opens the terms page; accepting
	 * them (PUT /projects/20) returns to the menu, which stores the project and shows its to-do
	 * list; switching back to a project with accepted terms goes straight to its to-do list.
	 */
	@Test
	public void switchProject() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		menu.findViewById(R.id.menuButton).performClick();
		pickProject(menu, 1);
		Intent terms = nextStarted(menu);
		// The loadPage extra tells the registration activity to show the project switch terms.
		assertEquals("switch_project", terms.getStringExtra("loadPage"));
		RGRegistrationActivity page = Robolectric.buildActivity(RGRegistrationActivity.class, terms).setup().get();
		page.findViewById(R.id.termsAndServices).performClick();
		waitFor(page::isFinishing);
		// Activities built one by one in Robolectric are not linked, so the terms page's result
		// code and intent are handed to the menu here by hand.
		shadowOf(menu).receiveResult(terms, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		// The stored project id and a created content view are both awaited. Only then can the
		// content be inspected.
		waitFor(() -> selectedProject() == 20 && content(menu).getView() != null);
		assertTrue(content(menu) instanceof RGToDoListFragment);
		waitFor(() -> shows(content(menu).getView(), "Your route"));
		assertEquals("Commute Study", shownProject(menu));

		pickProject(menu, 0);
		// Both the stored id and project 10's to-do content ("Breakfast") must be back before
		// checking the stored name.
		waitFor(() -> selectedProject() == 10 && content(menu).getView() != null && shows(content(menu).getView(), "Breakfast"));
		assertEquals("Everyday Life Study", RGUtility.getSharedPreferences().getString("SelectedProjectName", null));
		// Project 10's terms are already accepted, so switching back must start no terms page.
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}

	/** Opens the menu with the content screen's menu button, unless it is open, and clicks the item. */
	private static void choose(RGMenuFragmentActivity menu, int item) {
		// The menu button on the content screen is used only when the menu is closed. Clicking it
		// while open could close the menu again.
		if (menu.findViewById(R.id.menuLayout).getVisibility() != View.VISIBLE) {
			content(menu).getView().findViewById(R.id.menuButton).performClick();
		}
		menu.findViewById(item).performClick();
	}

	/** Settings opened from the menu, once the user's details have come. */
	private RGSettingsFragment openSettings(RGMenuFragmentActivity menu) throws Exception {
		choose(menu, R.id.settingView);
		waitFor(() -> content(menu) instanceof RGSettingsFragment && content(menu).getView() != null);
		// Waits for the user's details to arrive, so Settings shows the server's values.
		settle();
		return (RGSettingsFragment) content(menu);
	}

	/** The user's profile as the server has it now. */
	private JsonObject profile() throws Exception {
		return JsonParser.parseString(call("GET", "/users/1", RGUtility.getSharedPreferences().getString("api_token", null), null)).getAsJsonObject();
	}

	/**
	 * M3: To-do, Settings, Support and Messages each open their screen; the help overlay opens and closes;
	 * back goes down the app's own stack (reset password to Settings) and leaves from its root.
	 */
	@Test
	public void moveBetweenScreens() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		openSettings(menu);
		choose(menu, R.id.supportView);
		waitFor(() -> content(menu) instanceof RGSupportFragment && content(menu).getView() != null);
		choose(menu, R.id.messageView);
		waitFor(() -> content(menu) instanceof RGMessageListFragment && content(menu).getView() != null);
		choose(menu, R.id.feedView);
		waitFor(() -> content(menu) instanceof RGFeedFragment && content(menu).getView() != null);
		choose(menu, R.id.toDoTextView);
		waitFor(() -> content(menu) instanceof RGToDoListFragment && content(menu).getView() != null);
		// Each menu item replaces the content rather than stacking on it. After five items the
		// stack still holds one fragment.
		assertEquals(1, menu._contentFragments.size());

		choose(menu, R.id.helpImageView);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) help.findViewById(R.id.textView8)).getText().toString().startsWith(menu.getString(R.string.support)));
		help.findViewById(R.id.closeImageView).performClick();
		assertFalse(help.isShowing());

		RGSettingsFragment settings = openSettings(menu);
		settings.getView().findViewById(R.id.resetPasswordRelativeLayout).performClick();
		waitFor(() -> content(menu) instanceof RGResetPasswordFragment && content(menu).getView() != null);
		// Reset password sits on top of Settings. Back must bring back the same Settings instance,
		// not a new one.
		menu.onBackPressed();
		waitFor(() -> content(menu) == settings && settings.getView() != null);
		// With only the root left, back finishes the activity instead of emptying the content.
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
	}

	/** M4: logout ends the session on the server, clears the stored user and opens the login screen. */
	@Test
	public void logOut() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		String token = RGUtility.getSharedPreferences().getString("api_token", null);
		choose(menu, R.id.logout);
		Intent next = nextStarted(menu);
		assertEquals(RGLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(menu.isFinishing());
		assertEquals(null, RGUtility.getSharedPreferences().getString("api_token", null));
		// The token read before logout must now be refused by the server, not only dropped from
		// preferences.
		assertEquals(401, status("GET", "/users/1", token));
	}

	/** The HTTP status that the server answers to a request with the token. */
	private int status(String method, String path, String token) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getHost() + "/api/v1" + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("X-RevelationAPIToken", token);
		// getResponseCode returns 4xx codes such as 401 rather than throwing, so refused tokens
		// can be checked here.
		return connection.getResponseCode();
	}

	/**
	 * M5: Settings shows the user's time zone and e-mail choice from the server; a new time zone
	 * and e-mail choice are sent with Update settings, and settings_updated is told.
	 */
	@Test
	public void changeSettings() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		View settings = openSettings(menu).getView();
		Spinner zones = (Spinner) settings.findViewById(R.id.spinTimezone);
		assertEquals("(GMT+00:00) London", zones.getSelectedItem().toString());
		CheckBox email = (CheckBox) settings.findViewById(R.id.cbSendEmail);
		assertTrue(email.isChecked());
		// Position 10 of the zone list is Tokyo, which the server stores as "Asia/Tokyo".
		zones.setSelection(10);
		// The box starts checked, so one click clears it and false is expected for
		// receive_notification_emails.
		email.performClick();
		settings.findViewById(R.id.btnUpdateSettings).performClick();
		waitFor(() -> menu.getString(R.string.settings_updated).equals(ShadowToast.getTextOfLatestToast()));
		JsonObject profile = profile();
		assertEquals("Asia/Tokyo", profile.get("timezone").getAsString());
		assertFalse(profile.get("receive_notification_emails").getAsBoolean());
	}

	/** M5: for a user who has made no e-mail choice, Settings shows the box clear, and updates. */
	@Test
	public void settingsWithoutEmailChoice() throws Exception {
		Activity login = launch();
		signIn(login, "dan@example.org", "dan-secret");
		// Signs in a second user by hand, because signInToMenu signs in Ana.
		RGMenuFragmentActivity menu = Robolectric.buildActivity(RGMenuFragmentActivity.class, nextStarted(login)).setup().get();
		waitFor(() -> content(menu) != null && content(menu).getView() != null);
		View settings = openSettings(menu).getView();
		assertFalse(((CheckBox) settings.findViewById(R.id.cbSendEmail)).isChecked());
		settings.findViewById(R.id.btnUpdateSettings).performClick();
		waitFor(() -> menu.getString(R.string.settings_updated).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * M6: a photo taken with the camera (written where the camera was told to) is previewed,
	 * uploaded with Update settings (POST /avatar), and shows in the menu.
	 */
	@Test
	public void changePhoto() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		View settings = openSettings(menu).getView();
		settings.findViewById(R.id.btnCamera).performClick();
		Intent camera = shadowOf(menu).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written to the file named in EXTRA_OUTPUT, and the result carries no data
		// intent. The app has to read the picture from that path.
		Files.write(new File(output.getPath()).toPath(), Base64.getDecoder().decode(PHOTO));
		shadowOf(menu).receiveResult(camera, Activity.RESULT_OK, null);
		settings.findViewById(R.id.btnUpdateSettings).performClick();
		// The "" default keeps contains from failing while no picture is stored yet.
		waitFor(() -> RGUtility.getSharedPreferences().getString("profilePicture", "").contains("/files/avatars/"));
		assertEquals(profile().get("profile_pic").getAsString(), RGUtility.getSharedPreferences().getString("profilePicture", ""));
		ImageView photo = (ImageView) menu.findViewById(R.id.profilePicture);
		// A width of 3 matches the 3 by 2 PHOTO. This shows that the uploaded photo, not some
		// other image, reached the menu.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 3);
	}

	/** Types the two passwords into the reset password screen and submits them. */
	private static void submitPasswords(View page, String password, String confirm) {
		((EditText) page.findViewById(R.id.newPasswordEditText)).setText(password);
		((EditText) page.findViewById(R.id.conformPasswordEditText)).setText(confirm);
		page.findViewById(R.id.submitButton).performClick();
	}

	/** The reset password screen, opened from Settings. */
	private View openResetPassword(RGMenuFragmentActivity menu, RGSettingsFragment settings) throws Exception {
		settings.getView().findViewById(R.id.resetPasswordRelativeLayout).performClick();
		waitFor(() -> content(menu) instanceof RGResetPasswordFragment && content(menu).getView() != null);
		return content(menu).getView();
	}

	/**
	 * M7: the new password is sent (PUT /users/1) and stored; the screen returns to Settings,
	 * which still shows the user's time zone, and password_reset is told.
	 */
	@Test
	public void changePassword() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		RGSettingsFragment settings = openSettings(menu);
		((Spinner) settings.getView().findViewById(R.id.spinTimezone)).setSelection(10);
		settings.getView().findViewById(R.id.btnUpdateSettings).performClick();
		waitFor(() -> menu.getString(R.string.settings_updated).equals(ShadowToast.getTextOfLatestToast()));
		submitPasswords(openResetPassword(menu, settings), "ana-new-secret", "ana-new-secret");
		waitFor(() -> content(menu) == settings && settings.getView() != null);
		assertEquals(menu.getString(R.string.password_reset), ShadowToast.getTextOfLatestToast());
		assertEquals("ana-new-secret", RGUtility.getSharedPreferences().getString("password", null));
		// A new session opened with the new password proves the server has it, not only the
		// preferences.
		assertTrue(call("POST", "/sessions", null, "{\"email\":\"ana@example.org\",\"password\":\"ana-new-secret\"}").contains("api_token"));
		assertEquals("Asia/Tokyo", profile().get("timezone").getAsString());
		assertEquals("(GMT+09:00) Tokyo", ((Spinner) settings.getView().findViewById(R.id.spinTimezone)).getSelectedItem().toString());
	}

	/** M8: an empty question is refused (enter_message); a written one is sent, and the menu opens. */
	@Test
	public void askForSupport() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		choose(menu, R.id.supportView);
		waitFor(() -> content(menu) instanceof RGSupportFragment && content(menu).getView() != null);
		View support = content(menu).getView();
		support.findViewById(R.id.SendButton).performClick();
		assertEquals(menu.getString(R.string.enter_message), ShadowToast.getTextOfLatestToast());
		EditText text = (EditText) support.findViewById(R.id.messageEditText);
		text.setText("How do I add a second photo?");
		support.findViewById(R.id.SendButton).performClick();
		waitFor(() -> menu.getString(R.string.help_success_message).equals(ShadowToast.getTextOfLatestToast()));
		// After a successful send the question field is emptied.
		assertEquals("", text.getText().toString());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menuLayout).getVisibility());
	}

	/** Delivers an opened notification with the extras, as the push service does; returns the intent it starts. */
	private Intent openNotification(String... extras) {
		Map<String, String> push = new HashMap<String, String>();
		// Extras are read as key, value pairs. An odd count fails with
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < extras.length; i += 2) {
			push.put(extras[i], extras[i + 1]);
		}
		PushManager.deliverNotificationOpened(app, push);
		// The main looper is idled so the activity that the push handling starts is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * M9: an opened "message" push starts the menu, which opens that message; a "projectDetail"
	 * push of another project selects that project and hands the response and comment to the
	 * to-do list, which opens them.
	 */
	@Test
	public void openPushNotification() throws Exception {
		signInToMenu();
		Intent opened = openNotification("pushType", "message", "push project id", "10", "message value", "603");
		assertEquals(RGMenuFragmentActivity.class.getName(), opened.getComponent().getClassName());
		RGMenuFragmentActivity menu = Robolectric.buildActivity(RGMenuFragmentActivity.class, opened).setup().get();
		waitFor(() -> content(menu) instanceof RGMessageReplyFragment && content(menu).getView() != null);
		assertTrue(shows(content(menu).getView(), "Yes, add as many as you like."));

		opened = openNotification("pushType", "projectDetail", "push project id", "10", "response value", "3003", "push comment id", "9004");
		RGMenuFragmentActivity detail = Robolectric.buildActivity(RGMenuFragmentActivity.class, opened).setup().get();
		// The comment id 9004 is looked up as a view id. The wait ends only once that comment's
		// view exists.
		waitFor(() -> content(detail) instanceof RGTodoCompletedDetailsFragment && content(detail).getView() != null
				&& content(detail).getView().findViewById(9004) != null);
		assertTrue(shows(content(detail).getView().findViewById(9004), "Nice plant on that desk."));

		opened = openNotification("pushType", "projectDetail", "push project id", "20", "response value", "3015", "push comment id", "9001");
		// This menu is only created, not set up. The push ids are checked as the to-do list holds
		// them, together with the stored project.
		RGToDoListFragment todo = (RGToDoListFragment) content(Robolectric.buildActivity(RGMenuFragmentActivity.class, opened).create().get());
		assertEquals("3015", todo.getPushResponseId());
		assertEquals("9001", todo.getPushCommentId());
		assertEquals(20, selectedProject());
	}

	/** M9 from a cold start: the push goes through sign-in, which loads the data and hands its extras on; the message opens. */
	@Test
	public void pushOpensAfterColdStart() throws Exception {
		signInToMenu();
		// Clearing the data cache makes the push behave as after a cold start. It then goes
		// through the login activity instead of straight to the menu.
		RGDataCache.getDataCache().setDataCache(null);
		Intent opened = openNotification("pushType", "message", "push project id", "10", "message value", "604");
		assertEquals(RGLoginActivity.class.getName(), opened.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(RGLoginActivity.class, opened).setup().get();
		RGMenuFragmentActivity menu = Robolectric.buildActivity(RGMenuFragmentActivity.class, nextStarted(login)).setup().get();
		waitFor(() -> content(menu) instanceof RGMessageReplyFragment && content(menu).getView() != null);
		assertTrue(shows(content(menu).getView(), "Please finish the kitchen tour when you can."));
	}

	/** M2 offline: the project cannot change (project_cannot_change); the selection stays. */
	@Test
	public void offlineProjectSwitchIsRefused() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		content(menu).getView().findViewById(R.id.menuButton).performClick();
		pickProject(menu, 1);
		// Idling lets the refusal toast be posted before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(menu.getString(R.string.project_cannot_change), ShadowToast.getTextOfLatestToast());
		assertEquals(10, selectedProject());
		assertEquals("Everyday Life Study", shownProject(menu));
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}

	/** M2 with the terms declined (back on the terms page): the previous project is selected again. */
	@Test
	public void declinedTermsKeepProject() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		content(menu).getView().findViewById(R.id.menuButton).performClick();
		pickProject(menu, 1);
		Intent terms = nextStarted(menu);
		RGRegistrationActivity page = Robolectric.buildActivity(RGRegistrationActivity.class, terms).setup().get();
		// Back on the terms page is the decline.
		page.onBackPressed();
		shadowOf(menu).receiveResult(terms, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		waitFor(() -> content(menu).getView() != null && shows(content(menu).getView(), "Breakfast"));
		assertEquals(10, selectedProject());
		assertEquals("Everyday Life Study", shownProject(menu));
		// The server still has project 20's terms unaccepted, so nothing was sent on decline.
		assertTrue(call("GET", "/projects/20", RGUtility.getSharedPreferences().getString("api_token", null), null).contains("\"accepts_terms\":false"));
	}

	/** While uploads are pending, logout is refused with pending_upload_logout, and the user stays. */
	@Test
	public void pendingUploadsHoldLogout() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		// The to-do list is loaded first, so that assignment list 10 has an entry 0 to mark.
		todoList(menu);
		// One pending assignment is enough to hold logout.
		RGDataCache.getDataCache().getAssignmentList(10).get(0).setPending(true);
		choose(menu, R.id.logout);
		// The refusal comes as an alert dialog, not a toast.
		assertEquals(menu.getString(R.string.pending_upload_logout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The short sleep and idle give any delayed logout work time to run. A login screen or
		// finish would show up in the checks below.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
		assertFalse(menu.isFinishing());
		assertTrue(RGUtility.getSharedPreferences().getString("api_token", null) != null);
	}

	/**
	 * The mistakes that Settings and reset password check: no time zone (select_a_time_zone),
	 * push cannot be turned off (push_head), and an empty, mismatched or short password, none of
	 * which is sent.
	 */
	@Test
	public void settingsMistakesAreShown() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		RGSettingsFragment settings = openSettings(menu);
		View view = settings.getView();
		((Spinner) view.findViewById(R.id.spinTimezone)).setSelection(0);
		view.findViewById(R.id.btnUpdateSettings).performClick();
		assertEquals(menu.getString(R.string.select_a_time_zone), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		CheckBox push = (CheckBox) view.findViewById(R.id.cbSendPush);
		// Push starts checked. After the click it is checked again, and the push_head dialog
		// explains why.
		push.performClick();
		assertTrue(push.isChecked());
		assertEquals(menu.getString(R.string.push_head), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		View page = openResetPassword(menu, settings);
		// The three wrong pairs are tried in a row on the same page: empty, mismatched, then too
		// short.
		submitPasswords(page, "", "");
		assertEquals(menu.getString(R.string.please_type_password), ShadowToast.getTextOfLatestToast());
		submitPasswords(page, "ana-new-1", "ana-new-2");
		assertEquals(menu.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
		submitPasswords(page, "short", "short");
		assertEquals(menu.getString(R.string.password_test2), ShadowToast.getTextOfLatestToast());
		// The sleep and idle let any send that was started finish before the checks.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(menu) instanceof RGResetPasswordFragment);
		// The old password still opens a session, so none of the three submissions changed it.
		assertTrue(call("POST", "/sessions", null, "{\"email\":\"ana@example.org\",\"password\":\"ana-secret\"}").contains("api_token"));
	}
}
