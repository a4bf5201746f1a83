package com.garbetra.revenext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.framents.RGToDoDetails;
import com.garbetra.revenext.framents.RGToDoListFragment;

import com.garbetra.revenext.utilities.RGOperationQueue;
import com.garbetra.revenext.utilities.RGUtility;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ToDoTest extends JobTestBase {

	/** The to-do list on top of the menu, once its rows are in and its To do group is open. */
	private ExpandableListView todoList(RGMenuFragmentActivity menu) throws InterruptedException {
		waitFor(() -> content(menu) instanceof RGToDoListFragment && content(menu).getView() != null
				&& list(menu).getExpandableListAdapter() != null && list(menu).isGroupExpanded(0));
		return list(menu);
	}

	private static ExpandableListView list(RGMenuFragmentActivity menu) {
		return (ExpandableListView) content(menu).getView().findViewById(R.id.toDoExpandableListView);
	}

	/** What the list's groups and rows show: each group's title, then its rows' titles, subtitles and icons. */
	private static String rows(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder out = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			TextView title = (TextView) adapter.getGroupView(g, list.isGroupExpanded(g), null, list).findViewById(R.id.todoGroupTitle);
			out.append(title == null ? "(To do)" : title.getText()).append('\n');
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				out.append("  ").append(text(row, R.id.todoTitle).replaceAll("\\s+", " ").trim()).append(" / ")
						.append(text(row, R.id.todoSubtitle).replaceAll(" .*", ""));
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

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps a row of the list, as a user does. */
	private static void tap(ExpandableListView list, int group, int child) {
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/** The WebViews under the view finish loading their pages, as the platform's engine does. */
	private static void pagesLoad(View view) {
		if (view instanceof WebView) {
			shadowOf((WebView) view).getWebViewClient().onPageFinished((WebView) view, "file:///android_asset/");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				pagesLoad(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Taps the row with that title in the list's To do group and waits for its form, its pages loaded. */
	private ViewGroup open(RGMenuFragmentActivity menu, String title) throws InterruptedException {
		ExpandableListView list = todoList(menu);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int c = 0; c < adapter.getChildrenCount(0); c++) {
			if (text(adapter.getChildView(0, c, false, null, list), R.id.todoTitle).trim().startsWith(title)) {
				tap(list, 0, c);
			}
		}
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
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof WebView) {
			org.robolectric.shadows.ShadowWebView web = shadowOf((WebView) view);
			return "page: " + (web.getLastLoadDataWithBaseURL() != null
					? web.getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", "").trim() : web.getLastLoadedUrl()) + "\n";
		}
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
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(form(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}

	/** What the server says of the user's assignments in the project: title=state each. */
	private String serverStates() throws Exception {
		StringBuilder out = new StringBuilder();
		for (JsonElement a : JsonParser.parseString(call("GET", "/projects/10/assignments", token(), null)).getAsJsonArray()) {
			out.append(a.getAsJsonObject().get("title").getAsString()).append('=').append(a.getAsJsonObject().get("state").getAsString()).append(' ');
		}
		return out.toString().trim();
	}

	/** The server's response id of the user's (last listed) assignment with that title. */
	private long responseOf(String title) throws Exception {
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
		JsonObject response = JsonParser.parseString(call("GET", "/projects/10/responses/" + responseId, token(), null)).getAsJsonObject();
		StringBuilder out = new StringBuilder(response.get("draft").getAsBoolean() ? "draft" : "submitted");
		for (JsonElement answer : response.getAsJsonArray("field_responses")) {
			out.append(' ').append(answer.getAsJsonObject().get("field_id")).append('=').append(answer.getAsJsonObject().get("body"));
		}
		return out.toString();
	}

	/** Waits for the app's queued saves to reach the server. */
	private void saved() throws InterruptedException {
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
		assertEquals("Welcome=draft Breakfast=draft Kitchen tour=draft Evening reflection=draft Weekly diary=new"
				+ " Quick check-in=completed First impressions=completed Household snapshot=new", serverStates());
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 0);
		assertTrue(list.isGroupExpanded(2));
		assertEquals(app.getString(R.string.tap_to_hide), text(list.getExpandableListAdapter().getGroupView(2, true, null, list), R.id.todoGroupSubtitle));
	}

	/** T2: a To do row opens its form, each field type built from the server's fields, with the bar to save it. */
	@Test
	public void openAssignmentShowsForm() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		ViewGroup welcome = open(menu, "Welcome");
		assertEquals("Welcome", text(content(menu).getView(), R.id.todoPageHeader));
		assertEquals("page: Thanks for joining the study! This first activity shows what a form can hold.\n"
				+ "page: Here is the kind of kitchen photo we like.\npicture\npicture\n"
				+ "page: A short hello from the research team.\npicture\n"
				+ "page: Listen to the study's jingle.\nbutton: Play audio\n"
				+ "page: " + server.getHost() + "/files/seed/guide.html\n"
				+ "page: Tell us a little about yourself.\ntext: \n"
				+ "button: Save draft\nbutton: Submit\n", form(welcome));
		content(menu).getView().findViewById(R.id.backTextView).performClick();
		assertEquals("page: Do this every morning. You will see the others' breakfasts once you have shared yours.\n"
				+ "page: Take a photo of your breakfast.\nbutton: Add photo\n"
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
		ExpandableListView list = todoList(menu);
		saved();
		assertEquals("submitted 16=\"I am Ana.\"", answers(responseOf("Welcome")));
		assertTrue(rows(todoList(menu)).contains("Completed\n  Welcome / Completed\n"));
	}
}
