package com.garbetra.revenext;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.Button;
import android.widget.TextView;

import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.fragments.RGBaseFragment;
import com.garbetra.revenext.framents.RGToDoListFragment;
import com.garbetra.revenext.utilities.RGOperationFileQueue;
import com.garbetra.revenext.utilities.RGOperationQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Runs each job test against a fresh stand-in API server on a free loopback port, with the app's
 * host settings pointed at it, and the app's static caches and queues emptied.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	protected StandInServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
		// Port 0 lets the system pick a free port.
		server.start(0);
		// Set before any app code builds a request, since the app takes its hosts from these
		// properties.
		System.setProperty("revenext.api.host", server.getHost());
		System.setProperty("revenext.video.host", server.getHost());
		app = RuntimeEnvironment.getApplication();
		// These statics last as long as the test process. They are emptied so that one test's data
		// and queued requests do not reach the next.
		RGDataCache.getDataCache().setDataCache(null);
		RGOperationQueue.setRequestQueue(null);
		RGOperationFileQueue.setRequestFileQueue(null);
		// The spinner shared by all screens, and its request count, outlive a test's activities.
		ReflectionHelpers.setStaticField(RGBaseFragment.class, "_progressDialogue", null);
		ReflectionHelpers.setStaticField(RGBaseFragment.class, "sApiCount", 0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the manifest's launcher activity as the launcher does. */
	protected Activity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types the email and password into the login screen and presses sign in. */
	protected static void signIn(Activity login, String email, String password) {
		((EditText) login.findViewById(com.fenvavel.fenvavel.R.id.emailEditText)).setText(email);
		((EditText) login.findViewById(com.fenvavel.fenvavel.R.id.passwordEditText)).setText(password);
		((Button) login.findViewById(com.fenvavel.fenvavel.R.id.loginButton)).performClick();
	}

	/**
	 * Signs in as the seed user whose project is ready (L2) and builds the menu activity from the
	 * intent that sign-in starts; waits for its first content screen.
	 */
	protected RGMenuFragmentActivity signInToMenu() throws Exception {
		Activity login = launch();
		signIn(login, "ana@example.org", "ana-secret");
		// Robolectric does not start activities from intents, so the menu is built by hand from
		// the intent that sign-in started.
		RGMenuFragmentActivity menu = Robolectric.buildActivity(RGMenuFragmentActivity.class, nextStarted(login)).setup().get();
		waitFor(() -> content(menu) != null && content(menu).getView() != null);
		return menu;
	}

	/** The content screen on top of the menu activity's own stack, or null before the first one. */
	protected static Fragment content(RGMenuFragmentActivity menu) {
		// The last entry of _contentFragments is the screen on top.
		return menu._contentFragments.isEmpty() ? null : menu._contentFragments.get(menu._contentFragments.size() - 1);
	}

	/** The to-do list on top of the menu, once its rows are in and its To do group is open. */
	protected ExpandableListView todoList(RGMenuFragmentActivity menu) throws InterruptedException {
		waitFor(() -> content(menu) instanceof RGToDoListFragment && content(menu).getView() != null
				&& todoListView(menu).getExpandableListAdapter() != null && todoListView(menu).isGroupExpanded(0));
		return todoListView(menu);
	}

	/** The to-do list view on top of the menu, as it is now. */
	protected static ExpandableListView todoListView(RGMenuFragmentActivity menu) {
		return (ExpandableListView) content(menu).getView().findViewById(com.fenvavel.fenvavel.R.id.toDoExpandableListView);
	}

	/** The text of a TextView under the view. */
	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Plays the web engine's part, which the host leaves out: each page of a WebView under the view
	 * reports that it has finished loading.
	 */
	protected static void pagesLoad(View view) {
		if (view instanceof WebView) {
			shadowOf((WebView) view).getWebViewClient().onPageFinished((WebView) view, "file:///android_asset/");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				pagesLoad(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The stand-in server's state: while a test holds its lock, the server's answers wait. */
	protected Object serverState() throws Exception {
		return ReflectionHelpers.getField(server, "api");
	}

	/** Waits for the activity to start another one and returns its intent. */
	protected Intent nextStarted(Activity activity) throws InterruptedException {
		// Peek leaves the intent in place, and get then takes it, so the next call sees the
		// activity started after this one.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Calls the stand-in server directly, as another client would; returns the answer's body. */
	protected String call(String method, String path, String token, String json) throws Exception {
		// Paths are given relative to /api/v1.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getHost() + "/api/v1" + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Content-type", "application/json");
		if (token != null) {
			connection.setRequestProperty("X-RevelationAPIToken", token);
		}
		if (json != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Any status of 300 or more fails the test, so this helper can only make calls the server
		// accepts.
		assertTrue(connection.getResponseCode() < 300);
		try (java.io.InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Lets the app's background requests run and the main looper take their results (its clock
	 * moving on with the wait), until the condition holds; fails after about ten seconds.
	 */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each round moves the main looper's clock 25 ms, so delayed posts come due, and sleeps 25
		// ms of real time so the app's network threads can work. 400 rounds × 25 ms is the ten
		// seconds.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
		// A last idle and check, so a condition that turns true in the final round still passes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits, as a user does, while the loading spinner that requests put up is showing. */
	protected void settle() throws InterruptedException {
		// Idles first so that a spinner already posted is on screen before the check. Otherwise it
		// could be missed.
		shadowOf(Looper.getMainLooper()).idle();
		// Only a ProgressDialog that is showing holds the wait. Other dialogs, such as alerts, do
		// not.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/** Writes what a screen shows: each visible text, field and button, one a line. */
	protected static void describe(View view, StringBuilder out) {
		// A hidden or gone view is skipped, and so are all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText shows its hint in parentheses, or nothing if it has none. Buttons
			// and check boxes are TextViews, so they are written too, under their own class name.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: view instanceof EditText && text.getHint() != null ? "(" + text.getHint() + ")" : "";
			out.append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
