package com.garbetra.revenext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.fragments.RGFeedFragment;
import com.garbetra.revenext.fragments.RGTodoCompletedDetailsFragment;
import com.garbetra.revenext.framents.RGToDoDetails;
import com.garbetra.revenext.framents.RGToDoListFragment;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGOperationQueue;
import com.garbetra.revenext.utilities.RGUtility;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tests of the to-do list, forms, drafts and submissions in project 10, checked against what the
 * server stores.
 */
public class ToDoTest extends JobTestBase {

	/** What the list's groups and rows show: each group's title, then its rows' titles, subtitles and icons. */
	private static String rows(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder out = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// A null convertView makes the adapter build a fresh view. The first group has no
			// title view, so it prints as "(To do)".
			TextView title = (TextView) adapter.getGroupView(g, list.isGroupExpanded(g), null, list).findViewById(R.id.todoGroupTitle);
			out.append(title == null ? "(To do)" : title.getText()).append('\n');
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				// Collapsing whitespace turns a title with its marker on another line into
				// "Kitchen tour Draft". Only the subtitle's first word is kept.
				out.append("  ").append(text(row, R.id.todoTitle).replaceAll("\\s+", " ").trim()).append(" / ")
						.append(text(row, R.id.todoSubtitle).replaceAll(" .*", ""));
				// The icons are read in a fixed order and named by resource entry, for example
				// "probeIcon".
				for (int icon : new int[] {R.id.probeIcon, R.id.lockIcon, R.id.ongoingIcon, R.id.commentIcon}) {
					if (row.findViewById(icon).getVisibility() == View.VISIBLE) {
						out.append(' ').append(row.getResources().getResourceEntryName(icon));
					}
				}
				out.append('\n');
			}
		}
		return out.toString();
	}

	/** Taps a row of the list, as a user does, first its group's header if the group is closed. */
	private static void tap(ExpandableListView list, int group, int child) {
		// Tapping an open group's header would close it. A child has a flat position only while
		// its group is open.
		if (!list.isGroupExpanded(group)) {
			list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		}
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/** Taps the row with that title, in whichever group it is. */
	private static void tapRow(ExpandableListView list, String title) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// startsWith, because a title may carry a Draft or Pending marker after it.
				if (text(adapter.getChildView(g, c, false, null, list), R.id.todoTitle).trim().startsWith(title)) {
					tap(list, g, c);
					return;
				}
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Taps the row with that title and waits for its form, its pages loaded. */
	private ViewGroup open(RGMenuFragmentActivity menu, String title) throws InterruptedException {
		tapRow(todoList(menu), title);
		// The form body is built after the fragment's view, so the wait lasts until the submit
		// button exists.
		waitFor(() -> content(menu) instanceof RGToDoDetails && content(menu).getView() != null
				&& content(menu).getView().findViewById(R.id.submitButton) != null);
		pagesLoad(content(menu).getView());
		return (ViewGroup) content(menu).getView().findViewById(R.id.assignmentBody);
	}

	/**
	 * What a form shows, one part a line: each page (its text, or the address it loads), picture,
	 * button, text field and choice.
	 */
	private static String form(View view) {
		// A hidden view is left out together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof WebView) {
			org.robolectric.shadows.ShadowWebView web = shadowOf((WebView) view);
			// A page loaded from data shows its text without tags. A page loaded by address shows
			// the address.
			return "page: " + (web.getLastLoadDataWithBaseURL() != null
					? web.getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", "").trim() : web.getLastLoadedUrl()) + "\n";
		}
		// CompoundButton is checked before Button because check boxes are Buttons too.
		if (view instanceof android.widget.CompoundButton) {
			return (((android.widget.CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText() + "\n";
		}
		if (view instanceof android.widget.EditText) {
			return "text: " + ((TextView) view).getText() + "\n";
		}
		if (view instanceof android.widget.Button) {
			return "button: " + ((TextView) view).getText() + "\n";
		}
		if (view instanceof android.widget.ImageView) {
			return "picture\n";
		}
		StringBuilder out = new StringBuilder();
		// Views that match none of the kinds above and are not groups, such as plain labels and
		// headers, add nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(form(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}

	/** What the server says of the user's assignments in the project: title=state each. */
	private String serverStates() throws Exception {
		StringBuilder out = new StringBuilder();
		// The server lists in its own order, not the app's grouping.
		for (JsonElement a : JsonParser.parseString(call("GET", "/projects/10/assignments", token(), null)).getAsJsonArray()) {
			out.append(a.getAsJsonObject().get("title").getAsString()).append('=').append(a.getAsJsonObject().get("state").getAsString()).append(' ');
		}
		return out.toString().trim();
	}

	/** The server's response id of the user's (last listed) assignment with that title. */
	private long responseOf(String title) throws Exception {
		// When the title repeats, the last match wins. The result is 0 when the title is absent.
		long id = 0;
		for (JsonElement a : JsonParser.parseString(call("GET", "/projects/10/assignments", token(), null)).getAsJsonArray()) {
			if (a.getAsJsonObject().get("title").getAsString().equals(title)) {
				id = a.getAsJsonObject().get("response_id").getAsLong();
			}
		}
		return id;
	}

	private static String token() {
		return RGUtility.getSharedPreferences().getString("api_token", null);
	}

	/** The answers that the server holds for a response: draft or submitted, then field id=body each. */
	private String answers(long responseId) throws Exception {
		// The project comes from the app's selection, not the fixed 10 used above.
		JsonObject response = JsonParser.parseString(call("GET", "/projects/" + RGAppUtility.getSelectedProjectId() + "/responses/" + responseId, token(), null)).getAsJsonObject();
		// Bodies print as JSON: null when unanswered, quoted text, and choice lists of [choice id,
		// 1 if checked else 0].
		StringBuilder out = new StringBuilder(response.get("draft").getAsBoolean() ? "draft" : "submitted");
		for (JsonElement answer : response.getAsJsonArray("field_responses")) {
			out.append(' ').append(answer.getAsJsonObject().get("field_id")).append('=').append(answer.getAsJsonObject().get("body"));
		}
		return out.toString();
	}

	/** Waits for the app's queued saves to reach the server. */
	private void saved() throws InterruptedException {
		// An empty queue means every queued save has been sent.
		waitFor(() -> RGOperationQueue.getRequestQueue(app).isEmpty());
	}

	/**
	 * T1: after sign-in the to-do list shows the user's assignments from the server, each new one
	 * given a draft, grouped To do / Web / Completed with their states and icons; the Completed
	 * group opens on a tap.
	 */
	@Test
	public void toDoListGroupsAssignments() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		ExpandableListView list = todoList(menu);
		assertEquals("(To do)\n"
				+ "  Welcome / Due\n"
				+ "  Breakfast / Due ongoingIcon\n"
				+ "  Kitchen tour Draft / Due\n"
				+ "  Evening reflection / Due lockIcon\n"
				+ "  Quick check-in / Completed probeIcon commentIcon\n"
				+ "  Household snapshot / Due\n"
				+ "Web\n"
				+ "  Weekly diary / Due\n"
				+ "Completed\n"
				+ "  First impressions / Completed commentIcon\n", rows(list));
		// These are the server's states after the list has loaded.
		assertEquals("Welcome=draft Breakfast=draft Kitchen tour=draft Evening reflection=draft Weekly diary=new"
				+ " Quick check-in=completed First impressions=completed Household snapshot=new", serverStates());
		// Group 2 is Completed and starts closed, so tap opens its header first.
		tap(list, 2, 0);
		assertTrue(list.isGroupExpanded(2));
		// An open group's subtitle offers to hide it.
		assertEquals(app.getString(R.string.tap_to_hide), text(list.getExpandableListAdapter().getGroupView(2, true, null, list), R.id.todoGroupSubtitle));
	}

	/** T2: a To do row opens its form, each field type built from the server's fields, with the bar to save it. */
	@Test
	public void openAssignmentShowsForm() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		ViewGroup welcome = open(menu, "Welcome");
		assertEquals("Welcome", text(content(menu).getView(), R.id.todoPageHeader));
		// No progress dialog may still be showing once the form has loaded.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertTrue(!(dialog instanceof android.app.ProgressDialog) || !dialog.isShowing());
		}
		assertEquals("page: Thanks for joining the study! This first activity shows what a form can hold.\n"
				+ "page: Here is the kind of kitchen photo we like.\npicture\npicture\n"
				+ "page: A short hello from the research team.\npicture\n"
				+ "page: Listen to the study's jingle.\nbutton: Play audio\n"
				+ "page: " + server.getHost() + "/files/seed/guide.html\n"
				+ "page: Tell us a little about yourself.\ntext: \n"
				+ "button: Save draft\nbutton: Submit\n", form(welcome));
		content(menu).getView().findViewById(R.id.backTextView).performClick();
		assertEquals("page: Do this every morning. You will see the others' breakfasts once you have shared yours.\n"
				+ "page: Take a photo of your breakfast.\nbutton: Add photo\npicture\n"
				+ "page: What did you eat?\ntext: \n"
				+ "page: How hungry were you?\n[ ] Very\n[ ] A little\n[ ] Not at all\n"
				+ "button: Save draft\nbutton: Submit\n", form(open(menu, "Breakfast")));
	}

	/** T3: the draft button sends the form's answers as a draft; the list shows it as a draft. */
	@Test
	public void saveDraft() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		ViewGroup form = open(menu, "Kitchen tour");
		assertEquals("page: Film a short tour of your kitchen.\nbutton: Add video\n"
				+ "page: Which appliances do you use every day?\n[x] Kettle\n[ ] Toaster\n[ ] Microwave\n[ ] Oven\n"
				+ "page: What would you change in your kitchen?\ntext: I would like more cupboards and\n"
				+ "button: Save draft\nbutton: Submit\n", form(form));
		((TextView) form.findViewById(R.id.response_message)).setText("More cupboards and a window.");
		((CheckBox) form.findViewWithTag(514)).setChecked(true);
		form.findViewById(R.id.draftButton).performClick();
		assertEquals(app.getString(R.string.draft_success), ShadowToast.getTextOfLatestToast());
		todoList(menu);
		saved();
		// 3015 is the Kitchen tour response. The unanswered video field 31 is null.
		assertEquals("draft 31=null 32=[[511,1],[512,0],[513,0],[514,1]] 33=\"More cupboards and a window.\"", answers(3015));
		assertTrue(rows(todoList(menu)).contains("  Kitchen tour Draft / Due\n"));
	}

	/** T4: submit sends the answers; the response is submitted and moves to the Completed group. */
	@Test
	public void submitResponse() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		ViewGroup form = open(menu, "Welcome");
		((TextView) form.findViewById(R.id.response_message)).setText("I am Ana.");
		form.findViewById(R.id.submitButton).performClick();
		assertEquals(app.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
		todoList(menu);
		saved();
		// The Welcome response id is looked up, not fixed.
		assertEquals("submitted 16=\"I am Ana.\"", answers(responseOf("Welcome")));
		assertTrue(rows(todoList(menu)).contains("Completed\n  Welcome / Completed\n"));
	}

	/** The help overlays shown so far, each by its first text. */
	private static List<String> overlays() {
		List<String> out = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.closeImageView) != null) {
				StringBuilder shown = new StringBuilder();
				describe(dialog.getWindow().getDecorView(), shown);
				// The regex drops the "TextView: " prefix and everything from the first line break
				// on, leaving the first text.
				out.add(shown.toString().replaceAll("^TextView: |\\n.*", ""));
			}
		}
		return out;
	}

	/**
	 * T7: the to-do list's, the menu's and the form's help overlays show on a user's first visit
	 * only, and again on their help buttons; each closes on its close image.
	 */
	@Test
	public void helpOverlaysShowOnce() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		todoList(menu);
		String todo = app.getString(R.string.todo_text1);
		assertEquals(Arrays.asList(todo), overlays());
		ShadowDialog.getLatestDialog().findViewById(R.id.closeImageView).performClick();
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
		// The menu opens twice, yet its overlay shows only once.
		menu.findViewById(R.id.menuButton).performClick();
		menu.findViewById(R.id.menuButton).performClick();
		String help = app.getString(R.string.menu_text2) + " " + app.getString(R.string.menu_text3);
		assertEquals(Arrays.asList(todo, help), overlays());

		open(menu, "Welcome");
		String activity = app.getString(R.string.activity_dialog_text1);
		assertEquals(Arrays.asList(todo, help, activity), overlays());
		// On a form, this button shows the form's overlay again.
		content(menu).getView().findViewById(R.id.onBoardingButton).performClick();
		content(menu).getView().findViewById(R.id.backTextView).performClick();
		// A second form does not show the form overlay again; it shows only on the first form
		// visit.
		open(menu, "Breakfast");
		content(menu).getView().findViewById(R.id.backTextView).performClick();
		todoList(menu);
		// The list's help button shows its overlay again.
		content(menu).getView().findViewById(R.id.onBoardingButton).performClick();
		assertEquals(Arrays.asList(todo, help, activity, activity, todo), overlays());
	}

	/**
	 * T2's rules: a locked row tells what it waits for, a web-only row says to use the web; a
	 * submission that the server refuses is marked failed, and its row says so; a row saved or
	 * submitted offline is marked pending, and a pending submission does not open.
	 */
	@Test
	public void rowRules() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		tapRow(todoList(menu), "Evening reflection");
		// A locked row names the assignment it waits for.
		assertEquals(app.getString(R.string.locked_by_) + "Kitchen tour",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tapRow(todoList(menu), "Weekly diary");
		assertEquals(app.getString(R.string.please_complete_on_web), ShadowToast.getTextOfLatestToast());
		// A web-only row stays on the list.
		assertTrue(content(menu) instanceof RGToDoListFragment);

		ViewGroup form = edit(menu, "First impressions");
		// The response to edit still holds photo 8005, which the server no longer has.
		call("DELETE", "/projects/10/photos/8005", token(), null);
		// While this block holds the lock, the server does not answer.
		synchronized (serverState()) {
			// the server is slow to answer; the list is back, the submission pending, when the network goes
			form.findViewById(R.id.submitButton).performClick();
			waitFor(() -> content(menu).getView() != null && todoListView(menu).getExpandableListAdapter() != null
					&& rows(todoListView(menu)).contains("First impressions Pending"));
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		// Out of the block, the pending submission ends as Failed.
		waitFor(() -> rows(todoListView(menu)).contains("First impressions Failed"));
		tapRow(todoListView(menu), "First impressions");
		// A failed row does not open; it shows the failure.
		assertEquals(app.getString(R.string.submit_failed), ShadowToast.getTextOfLatestToast());

		form = open(menu, "Kitchen tour");
		((TextView) form.findViewById(R.id.response_message)).setText("More light.");
		form.findViewById(R.id.draftButton).performClick();
		// The network is still gone, so the draft is kept for later and the row shows Pending.
		assertEquals(app.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
		form = open(menu, "Welcome");
		((TextView) form.findViewById(R.id.response_message)).setText("I am Ana.");
		form.findViewById(R.id.submitButton).performClick();
		assertEquals(app.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
		ExpandableListView list = todoList(menu);
		assertTrue(rows(list).contains("  Kitchen tour Pending / Due\n"));
		// A pending submission's row has an empty subtitle.
		assertTrue(rows(list).contains("  Welcome Pending / \n"));
		tapRow(list, "Welcome");
		// The tap's work gets a turn before the test checks that no form opened.
		waitFor(() -> true);
		assertTrue(content(menu) instanceof RGToDoListFragment);
		// The offline submission never reached the server, which still holds a draft.
		assertEquals("draft 16=null", answers(responseOf("Welcome")));
	}

	/** The message of the latest alert, shown as its text or as its own view's text. */
	private static String alert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		StringBuilder shown = new StringBuilder();
		describe(alert.getWindow().getDecorView(), shown);
		return shown.toString();
	}

	/** Presses a button of the latest alert, which hands the press on through the main looper. */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the main looper runs the posted button handler before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * T4's rules: submitting an empty form asks first (Cancel keeps the form); once submitted, an
	 * uninfluenced activity offers its feed, and Go opens the feed of that activity.
	 */
	@Test
	public void submitRules() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		ViewGroup form = open(menu, "Welcome");
		form.findViewById(R.id.submitButton).performClick();
		// An empty form asks before it is submitted.
		assertEquals("TextView: " + app.getString(R.string.submit_anyway) + "\nButton: Submit\nButton: Cancel\n", alert());
		// Cancel keeps the form open and sends nothing.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(content(menu) instanceof RGToDoDetails);
		assertEquals("draft 16=null", answers(responseOf("Welcome")));
		form.findViewById(R.id.submitButton).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
		saved();
		assertEquals("submitted 16=\"\"", answers(responseOf("Welcome")));

		form = open(menu, "Breakfast");
		((TextView) form.findViewById(R.id.response_message)).setText("Toast.");
		form.findViewById(R.id.submitButton).performClick();
		assertEquals("TextView: " + app.getString(R.string.view_response_uninfluenced) + "\nButton: Go\nButton: Close\n", alert());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(content(menu) instanceof RGFeedFragment);
		assertEquals(102, content(menu).getArguments().getInt("activity id"));
		assertEquals("uninfluenced", content(menu).getArguments().getString("visibility type"));
		// The feed is stacked over one other screen.
		assertEquals(2, menu._contentFragments.size());
		ListView feed = (ListView) content(menu).getView().findViewById(R.id.feedList);
		// Rows exist beyond the headers only once the feed has loaded.
		waitFor(() -> feed.getChildCount() > feed.getHeaderViewsCount());
		View first = feed.getChildAt(feed.getHeaderViewsCount());
		assertEquals("Ana Lima / Breakfast", text(first, R.id.userName) + " / " + text(first, R.id.activityName));
	}

	/** Taps the Completed row with that title and waits for the completed response screen, its pages loaded. */
	private RGTodoCompletedDetailsFragment completed(RGMenuFragmentActivity menu, String title) throws InterruptedException {
		tapRow(todoList(menu), title);
		waitFor(() -> content(menu) instanceof RGTodoCompletedDetailsFragment && content(menu).getView() != null
				&& ((ViewGroup) content(menu).getView().findViewById(R.id.commentGroupBody)).getChildCount() > 0);
		pagesLoad(content(menu).getView());
		return (RGTodoCompletedDetailsFragment) content(menu);
	}

	/** T5: a Completed row opens the completed response: its answers, likes and comments. */
	@Test
	public void completedRowOpensResponse() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		StringBuilder shown = new StringBuilder();
		describe(completed(menu, "First impressions").getView(), shown);
		assertEquals("TextView: Back\nTextView: First impressions\nButton: ?\nTextView: Clear and friendly.\n"
				+ "CheckBox: Easy\nCheckBox: Fun\nCheckBox: Too long\nTextView: 2\nTextView: Hide comments\n"
				+ "TextView: Dr. Rosa Marin\nTextView: Thanks Ana, a lovely desk!\nTextView: Dan Reyes\nTextView: Mine is messier.\n"
				+ "EditText: \nButton: Post\n", shown.toString());
	}

	/** Opens the completed response of the Completed row with that title for editing, by its edit button. */
	private ViewGroup edit(RGMenuFragmentActivity menu, String title) throws InterruptedException {
		// On a completed response, this id is the edit button.
		completed(menu, title).getView().findViewById(R.id.onBoardingButton).performClick();
		waitFor(() -> content(menu) instanceof RGToDoDetails && content(menu).getView() != null
				&& content(menu).getView().findViewById(R.id.submitButton) != null);
		pagesLoad(content(menu).getView());
		return (ViewGroup) content(menu).getView().findViewById(R.id.assignmentBody);
	}

	/** T6: a completed response opens for editing with its answers; submitting sends the new ones. */
	@Test
	public void editCompletedResponse() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		ViewGroup form = edit(menu, "First impressions");
		assertEquals("page: What do you think of the study so far?\ntext: Clear and friendly.\n"
				+ "page: Show us where you will fill in the study.\npicture\nbutton: Add photo\n"
				+ "page: The study is...\n[x] Easy\n[x] Fun\n[ ] Too long\n"
				+ "button: Cancel\nbutton: Submit\n", form(form));
		((TextView) form.findViewById(R.id.response_message)).setText("Clear, and shorter than I feared.");
		((CheckBox) form.findViewWithTag(533)).setChecked(true);
		form.findViewById(R.id.submitButton).performClick();
		assertEquals(app.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
		// After an edit is submitted, one content screen is left; the form is not stacked.
		assertEquals(1, menu._contentFragments.size());
		todoList(menu);
		saved();
		// The photo field is sent back as its existing id and address.
		assertEquals("submitted 71=\"Clear, and shorter than I feared.\" 72=[{\"id\":8005,\"url\":\"" + server.getHost()
				+ "/files/seed/desk-ana.png\"}] 73=[[531,1],[532,1],[533,1]]", answers(3001));
	}

	/**
	 * T5 and T6 when two choice fields share their choice ids: the completed response and its
	 * form each show and send each field's own answers.
	 */
	@Test
	public void choiceFieldsSharingIds() throws Exception {
		// This user's project has two choice fields that both use choice ids 1 and 2.
		RGMenuFragmentActivity menu = signInAs("kim@example.org", "kim-secret");
		String shown = "page: Which rooms do you clean every day?\n[x] Kitchen\n[ ] Bathroom\n"
				+ "page: Which rooms do you clean every week?\n[ ] Kitchen\n[x] Bathroom\n";
		assertEquals(shown, form(completed(menu, "Chores").getView().findViewById(R.id.assignmentBody)));
		content(menu).getView().findViewById(R.id.backTextView).performClick();
		ViewGroup form = edit(menu, "Chores");
		assertEquals(shown + "button: Cancel\nbutton: Submit\n", form(form));
		((CheckBox) form.findViewWithTag(2)).setChecked(true);
		form.findViewById(R.id.submitButton).performClick();
		todoList(menu);
		saved();
		// The second field keeps its own answers.
		assertEquals("submitted 6011=[[1,1],[2,1]] 6012=[[1,0],[2,1]]", answers(3017));
	}

	/** T5 when the user leaves the app while the response loads: it lands meanwhile and shows on return. */
	@Test
	public void responseLandsWhileAway() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		ExpandableListView list = todoList(menu);
		// The lock keeps the response from arriving until the activity has stopped.
		synchronized (serverState()) {
			tapRow(list, "First impressions");
			// The tap's request starts before the activity pauses.
			shadowOf(Looper.getMainLooper()).idle();
			new Instrumentation().callActivityOnPause(menu);
			new Instrumentation().callActivityOnStop(menu);
		}
		// The response arrives while the activity is stopped and fills the body.
		waitFor(() -> ((ViewGroup) content(menu).getView().findViewById(R.id.assignmentBody)).getChildCount() > 0);
		// Restart, start and resume, in the order the framework calls them after a stop.
		new Instrumentation().callActivityOnRestart(menu);
		new Instrumentation().callActivityOnStart(menu);
		new Instrumentation().callActivityOnResume(menu);
		pagesLoad(content(menu).getView());
		assertTrue(form(content(menu).getView().findViewById(R.id.assignmentBody)).endsWith("[x] Easy\n[x] Fun\n[ ] Too long\n"));
	}

	/** T3's rule: back with no change leaves without saving; back with a change saves a draft. */
	@Test
	public void backSavesChanges() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		open(menu, "Kitchen tour");
		menu.onBackPressed();
		// Back with no change shows no toast at all.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		ViewGroup form = open(menu, "Kitchen tour");
		((CheckBox) form.findViewWithTag(512)).setChecked(true);
		menu.onBackPressed();
		assertEquals(app.getString(R.string.draft_success), ShadowToast.getTextOfLatestToast());
		todoList(menu);
		saved();
		// The text field keeps its seed answer.
		assertEquals("draft 31=null 32=[[511,1],[512,1],[513,0],[514,0]] 33=\"I would like more cupboards and\"", answers(3015));
	}

	/** Signs in as that user on a fresh install and returns the menu with its first content screen. */
	private RGMenuFragmentActivity signInAs(String email, String password) throws Exception {
		// Clearing the preferences keeps anything from the previous sign-in from carrying over.
		RGUtility.getSharedPreferences().edit().clear().commit();
		android.app.Activity login = launch();
		signIn(login, email, password);
		RGMenuFragmentActivity menu = Robolectric.buildActivity(RGMenuFragmentActivity.class, nextStarted(login)).setup().get();
		waitFor(() -> !menu._contentFragments.isEmpty() && content(menu).getView() != null);
		return menu;
	}

	/** What the empty list says, and whether it offers the feed. */
	private String emptyState(RGMenuFragmentActivity menu) throws InterruptedException {
		View screen = content(menu).getView();
		// The empty-state container shows only once the list has loaded.
		waitFor(() -> screen.findViewById(R.id.noNewTodosToDisplay).getVisibility() == View.VISIBLE);
		return text(screen, R.id.noNewActivitiesTextMessage)
				+ (screen.findViewById(R.id.browseFeedButton).getVisibility() == View.VISIBLE ? " [" + text(screen, R.id.browseFeedButton) + "]" : "");
	}

	/**
	 * T1's empty states: a project that is over, one yet to begin, and one with nothing left to
	 * do on the phone, which offers the feed.
	 */
	@Test
	public void emptyStates() throws Exception {
		assertEquals("Thank you, Gus Holm. This project is over.", emptyState(signInAs("gus@example.org", "gus-secret")));
		RGMenuFragmentActivity menu = signInAs("hana@example.org", "hana-secret");
		// The start date is read from the app's cache and formatted as the app formats it.
		String start = RGDataCache.getDataCache().getProject(40).getStart_date();
		assertEquals(String.format(app.getString(R.string.project_to_be_started), "Hana Ito", RGUtility.getDateString(start)), emptyState(menu));
		RGMenuFragmentActivity nothingToDo = signInAs("ivo@example.org", "ivo-secret");
		assertEquals("Well done, Ivo Marsh! You have nothing to do right now. [Browse the feed]", emptyState(nothingToDo));
		// Nothing is left on the phone, but a web-only row remains.
		assertEquals("Web\n  Desk diary / Due\n", rows(todoListView(nothingToDo)));
		content(nothingToDo).getView().findViewById(R.id.browseFeedButton).performClick();
		waitFor(() -> content(nothingToDo) instanceof RGFeedFragment && content(nothingToDo).getView() != null);
	}
}
