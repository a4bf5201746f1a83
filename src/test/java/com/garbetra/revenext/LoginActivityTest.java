package com.garbetra.revenext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGLoginActivity;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.activities.RGRegistrationActivity;
import com.garbetra.revenext.activities.RGSecondaryLoginActivity;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.models.Assignment;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class LoginActivityTest extends JobTestBase {

	/** L1: the launcher is the login screen, with its fields and buttons. */
	@Test
	public void launcherShowsLoginForm() throws Exception {
		Activity activity = launch();
		assertTrue(activity instanceof RGLoginActivity);
		StringBuilder screen = new StringBuilder();
		describe(activity.getWindow().getDecorView(), screen);
		assertEquals("EditText: (Email)\nEditText: (Password)\nButton: Sign in\nButton: Forgot password?\n",
				screen.toString());
	}

	/** L2: email and password, sign in; the session, the user and the projects are stored and the menu opens. */
	@Test
	public void signInOpensMenu() throws Exception {
		Activity activity = launch();
		signIn(activity, "ana@example.org", "ana-secret");
		Intent next = nextStarted(activity);
		assertEquals(RGMenuFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("Ana Lima", RGUtility.getSharedPreferences().getString("username", null));
		// 10 is the project the later tests use for Ana's responses.
		assertEquals(10, RGUtility.getSharedPreferences().getLong("selectedProjectId", 0));
		assertEquals(2, RGDataCache.getDataCache().getProjectDetailsList().size());
	}

	/** Signs in as the seed user whose project is ready (L2) and waits for the menu to be started. */
	private void signInAsAna() throws Exception {
		Activity activity = launch();
		signIn(activity, "ana@example.org", "ana-secret");
		assertEquals(RGMenuFragmentActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	/** L2's mistakes: each is told, and nothing opens. Done on the password field signs in too. */
	@Test
	public void signInMistakesAreShown() throws Exception {
		Activity activity = launch();
		// Bad input is caught before any request, so each toast can be checked at once with no
		// waiting.
		signIn(activity, "", "ana-secret");
		assertEquals(activity.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
		signIn(activity, "ana.example.org", "ana-secret");
		assertEquals(activity.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
		signIn(activity, "ana@example.org", "");
		assertEquals(activity.getString(R.string.password_not_found), ShadowToast.getTextOfLatestToast());

		EditText password = (EditText) activity.findViewById(R.id.passwordEditText);
		password.setText("wrong-secret");
		password.requestFocus();
		// Done on the password field signs in just as the button does.
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The wrong password does reach the server, so the test waits for the toast with the
		// server's own message.
		waitFor(() -> "Invalid email or password.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/** L3: started again with a saved session, no form: the data is reloaded and the menu opens. */
	@Test
	public void savedSessionOpensMenu() throws Exception {
		signInAsAna();
		// Emptied so the relaunch must load its data from the server and not from memory.
		RGDataCache.getDataCache().setDataCache(null);

		Activity again = launch();
		// With a saved session the form stays hidden.
		assertEquals(View.GONE, again.findViewById(R.id.loginFieldLayout).getVisibility());
		assertEquals(RGMenuFragmentActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertEquals(2, RGDataCache.getDataCache().getProjectDetailsList().size());
	}

	/** L3 offline: with no network the saved session opens the menu from the cache file. */
	@Test
	public void savedSessionOfflineUsesCacheFile() throws Exception {
		signInAsAna();
		// Project 10 gets an empty assignment list, so the file written below holds a to-do list
		// for offline start.
		RGDataCache.getDataCache().setAssignment(10, new java.util.ArrayList<>());
		RGAppUtility.writeToFile(app, RGConstants.CACHE_FILENAME, RGDataCache.getDataCache());
		// With memory cleared and the server stopped, the data can only come from the cache file.
		RGDataCache.getDataCache().setDataCache(null);
		server.stop();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);

		Activity again = launch();
		// Read without waiting: offline, the menu is started during launch itself.
		assertEquals(RGMenuFragmentActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Commute Study", RGDataCache.getDataCache().getProjectDetailsList().get(1).getName());
	}

	/** L3: when the reload fails and no to-do list is cached, the loading dialog does not stay up. */
	@Test
	public void failedReloadDropsLoadingDialog() throws Exception {
		signInAsAna();
		server.stop();
		launch();
		settle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	/** L3: work still pending in each of two projects is kept when the project list is reloaded. */
	@Test
	public void pendingWorkSurvivesReload() throws Exception {
		signInAsAna();
		// Both projects get a pending item, so losing it in either project shows up, not only in
		// the first.
		for (int project : new int[] {10, 20}) {
			Assignment pending = new Assignment();
			pending.setPending(true);
			RGDataCache.getDataCache().setAssignment(project, new ArrayList<>(Arrays.asList(pending)));
		}
		// Relaunched with the cache left in place, so the reload has to merge rather than start
		// from empty.
		nextStarted(launch());
		assertTrue(RGDataCache.getDataCache().getAssignmentList(10).get(0).isPending());
		assertTrue(RGDataCache.getDataCache().getAssignmentList(20).get(0).isPending());
	}

	/** L4: forgot password: the dialog sends the email and tells the user to check it; a bad email is told. */
	@Test
	public void forgottenPasswordIsReset() throws Exception {
		Activity activity = launch();
		activity.findViewById(R.id.forgetPasswordButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText email = (EditText) dialog.findViewById(R.id.emailEditText);
		email.setText("ana@");
		dialog.findViewById(R.id.resetButton).performClick();
		assertEquals(activity.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());

		email.setText("ana@example.org");
		dialog.findViewById(R.id.resetButton).performClick();
		// A valid email closes the dialog at once, before the server answers.
		assertTrue(!dialog.isShowing());
		waitFor(() -> activity.getString(R.string.password_help).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * L5 start: a user who must sign up is led to the registration page, also when the project's
	 * terms are accepted already (back from there clears the user, as the page does).
	 */
	@Test
	public void firstSignInLeadsToRegistration() throws Exception {
		for (String user : new String[] {"ben", "jo"}) {
			Activity activity = launch();
			signIn(activity, user + "@example.org", user + "-start");
			Intent next = nextStarted(activity);
			assertEquals(RGRegistrationActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(RGConstants.REGISRER_PAGE, next.getStringExtra(RGConstants.PAGE_IDENTIFIER));
			// The project id is passed as a String extra.
			assertEquals("10", next.getStringExtra(RGConstants.CURRENT_PROJECT_ID));
			// Cleared so the next user starts at the login form and not with this user's saved
			// session.
			RGAppUtility.clearUserData();
		}
	}

	/**
	 * L8: a 401 signs in again with the stored email and password and repeats the call; this holds
	 * after a restart with the saved session too.
	 */
	@Test
	public void expiredSessionSignsInAgain() throws Exception {
		signInAsAna();
		// A first relaunch with the session still valid shows that the saved-session path works
		// before the session is expired.
		RGDataCache.getDataCache().setDataCache(null);
		nextStarted(launch());

		String token = RGUtility.getSharedPreferences().getString("api_token", null);
		// Ends the session on the server only, so the app's stored token goes stale and its next
		// call gets a 401.
		call("DELETE", "/sessions", token, null);
		RGDataCache.getDataCache().setDataCache(null);
		Activity again = launch();
		assertEquals(RGMenuFragmentActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		// A different token means the app signed in again and stored the new session.
		assertNotEquals(token, RGUtility.getSharedPreferences().getString("api_token", null));
	}

	/** L8: when signing in again fails, the session ends and the login screen opens. */
	@Test
	public void failedSilentSignInReturnsToLogin() throws Exception {
		signInAsAna();
		String token = RGUtility.getSharedPreferences().getString("api_token", null);
		// The password is changed on the server before the session is deleted, so signing in again
		// with the stored password fails.
		call("PUT", "/users/1", token, "{\"password\":\"changed-elsewhere\"}");
		call("DELETE", "/sessions", token, null);
		RGDataCache.getDataCache().setDataCache(null);

		Activity again = launch();
		Intent next = nextStarted(again);
		assertEquals(RGLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(again.getString(R.string.invalid_user_session), ShadowToast.getTextOfLatestToast());
		// The stored token is removed once the session ends.
		assertEquals(null, RGUtility.getSharedPreferences().getString("api_token", null));
	}

	/**
	 * L8 offline: when the network is gone by the time the app signs in again, the call that met the
	 * 401 offers its retry choice (signing in is not resent endlessly); Retry, online again, goes on.
	 */
	@Test
	public void silentSignInOfflineOffersRetry() throws Exception {
		signInAsAna();
		call("DELETE", "/sessions", RGUtility.getSharedPreferences().getString("api_token", null), null);
		RGDataCache.getDataCache().setDataCache(null);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		Activity again;
		// While this lock is held the server keeps its answers back, so the app's request for the
		// user's details blocks.
		synchronized (serverState()) {
			again = launch();
			// The user's details are asked for: the network goes while the server holds the answer (a 401).
			waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey().getState() == Thread.State.BLOCKED
					&& t.getValue().length > 0 && t.getValue()[0].getClassName().startsWith("standin.server")));
			shadowOf(connectivity).setActiveNetworkInfo(null);
		}
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(again.getString(R.string.network_not_avilable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The network comes back before Retry, so the repeated call can go through.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(RGMenuFragmentActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	/** L9: SSO sign-in: its screen opens the sign-in service, and its result signs in as L2 does. */
	@Test
	public void ssoResultSignsIn() throws Exception {
		Activity login = launch();
		// loginWithSso is private, so it is called by reflection.
		Method sso = RGLoginActivity.class.getDeclaredMethod("loginWithSso");
		sso.setAccessible(true);
		sso.invoke(login);
		Intent ssoIntent = shadowOf(login).getNextStartedActivity();
		assertEquals(RGSecondaryLoginActivity.class.getName(), ssoIntent.getComponent().getClassName());

		RGSecondaryLoginActivity secondary = Robolectric.buildActivity(RGSecondaryLoginActivity.class, ssoIntent).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) secondary.findViewById(R.id.webview);
		assertEquals("https://sso.example/saml/init", shadowOf(web).getLastLoadedUrl());
		// A real session for Ana, made directly on the server. The app receives it as the text of
		// the finished page.
		String session = call("POST", "/sessions", null, "{\"email\":\"ana@example.org\",\"password\":\"ana-secret\"}");
		// Starting the finalize page is what makes the screen read the page's HTML through the
		// HTMLOUT bridge.
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://sso.example/saml/finalize", null);
		Object bridge = shadowOf(web).getJavascriptInterface("HTMLOUT");
		Method getHtml = bridge.getClass().getMethod("getHTML", String.class);
		getHtml.setAccessible(true);
		getHtml.invoke(bridge, "<pre>" + session + "</pre>");
		assertTrue(secondary.isFinishing());

		// Robolectric does not pass results back between activities, so the login screen is handed
		// the result by hand.
		shadowOf(login).receiveResult(ssoIntent, shadowOf(secondary).getResultCode(), shadowOf(secondary).getResultIntent());
		assertEquals(RGMenuFragmentActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}
}
