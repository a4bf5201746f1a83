package com.garbetra.revenext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.framents.RGComposeMessageFragment;
import com.garbetra.revenext.framents.RGMessageListFragment;
import com.garbetra.revenext.framents.RGMessageReplyFragment;
import com.garbetra.revenext.utilities.RGUtility;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tests of the Messages screen against the seed project's messages, signed in as the seed user.
 */
public class MessagesTest extends JobTestBase {

	/** Ana's messages in her project as the seed holds them: inbox newest first, the separator, sent. */
	private static final List<String> SEED_ROWS = Arrays.asList("Kitchen tour", "Photos", "Welcome to the study",
			"SENT", "Photos");

	/** Signs in, opens Messages from the menu and waits for the list. */
	private RGMenuFragmentActivity openMessages() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		menu.findViewById(R.id.messageView).performClick();
		waitForList(menu);
		return menu;
	}

	/** Waits for the message list to be the content screen and to show its rows. */
	private void waitForList(RGMenuFragmentActivity menu) throws InterruptedException {
		// The fragment check comes first so that list() never reads another screen, whose view has
		// no message list and would give null. getView() must be non-null before the rows are
		// counted.
		waitFor(() -> content(menu) instanceof RGMessageListFragment && content(menu).getView() != null
				&& list(menu).getChildCount() > 0);
	}

	private static ListView list(RGMenuFragmentActivity menu) {
		return (ListView) find(menu, R.id.messageListView);
	}

	/** A view of the top content screen. */
	private static View find(RGMenuFragmentActivity menu, int id) {
		return content(menu).getView().findViewById(id);
	}

	/** The row at that position: its subject, or the separator itself. */
	private static TextView subject(RGMenuFragmentActivity menu, int position) {
		// getChildAt counts only the rows laid out on screen, so a position here matches an
		// adapter position only while the list is scrolled to the top.
		View row = list(menu).getChildAt(position);
		// The separator row is itself a TextView. A message row is a container that holds its
		// subject view.
		return row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.messageSubjectTextView);
	}

	/** What the list shows: the subject of each row, or the separator's label. */
	private static List<String> rows(RGMenuFragmentActivity menu) {
		List<String> out = new ArrayList<String>();
		// Only laid-out rows are read, so a list longer than the screen would be cut short.
		for (int i = 0; i < list(menu).getChildCount(); i++) {
			out.add(subject(menu, i).getText().toString());
		}
		return out;
	}

	private static boolean bold(TextView view) {
		// A null typeface counts as not bold. The style must equal BOLD exactly, so BOLD_ITALIC
		// would not count.
		return view.getTypeface() != null && view.getTypeface().getStyle() == Typeface.BOLD;
	}

	/** Taps the row at that position. */
	private static void tap(RGMenuFragmentActivity menu, int position) {
		// The position is passed as the item id as well, so a click listener gets the position
		// rather than the adapter's own id.
		list(menu).performItemClick(list(menu).getChildAt(position), position, position);
	}

	private static String text(RGMenuFragmentActivity menu, int id) {
		return ((TextView) find(menu, id)).getText().toString();
	}

	/** Ana's messages in her project as the server holds them, newest first. */
	private JsonArray serverMessages() throws Exception {
		// Sign-in stores the token under "api_token". The value is null when no one is signed in.
		String token = RGUtility.getSharedPreferences().getString("api_token", null);
		// The server lists newest first, so get(0) is the message sent last.
		return JsonParser.parseString(call("GET", "/projects/10/messages", token, null)).getAsJsonArray();
	}

	/** G1: menu Messages lists the inbox, then the Sent separator, then the sent messages, each with its time. */
	@Test
	public void listShowsInboxThenSent() throws Exception {
		RGMenuFragmentActivity menu = openMessages();
		assertEquals(SEED_ROWS, rows(menu));
		// Index 3 is the separator, which has no time view.
		for (int i : new int[] {0, 1, 2, 4}) {
			TextView time = (TextView) list(menu).getChildAt(i).findViewById(R.id.messageTimeTextView);
			assertFalse(time.getText().toString().isEmpty());
		}
	}

	/** G2: tapping an unread message fetches it and shows its subject, date and text, with Reply. */
	@Test
	public void tapOpensMessage() throws Exception {
		RGMenuFragmentActivity menu = openMessages();
		// Row 0 is the newest inbox message, which is still unread.
		tap(menu, 0);
		waitFor(() -> content(menu) instanceof RGMessageReplyFragment);
		assertEquals("Kitchen tour", text(menu, R.id.messageSubjectTextView));
		assertEquals("Please finish the kitchen tour when you can.", text(menu, R.id.messagContentTextView));
		assertFalse(text(menu, R.id.dateTextView).isEmpty());
		assertEquals(View.VISIBLE, find(menu, R.id.replyButton).getVisibility());
	}

	/** G3: New message, subject and text, Send: posted, confirmed, and listed under Sent. */
	@Test
	public void composeSendsMessage() throws Exception {
		RGMenuFragmentActivity menu = openMessages();
		find(menu, R.id.newMessageButton).performClick();
		waitFor(() -> content(menu) instanceof RGComposeMessageFragment && content(menu).getView() != null);
		((EditText) find(menu, R.id.subjectEditText)).setText("Question");
		((EditText) find(menu, R.id.messageEditText)).setText("When is the next activity?");
		find(menu, R.id.sendButton).performClick();
		waitForList(menu);
		assertEquals(menu.getString(R.string.successfully_sent_message), ShadowToast.getTextOfLatestToast());
		// The sent part is newest first, so a new message lands at index 4, right after the
		// separator.
		assertEquals("Question", rows(menu).get(4));
		JsonObject sent = serverMessages().get(0).getAsJsonObject();
		assertEquals("When is the next activity?", sent.get("text").getAsString());
		assertEquals(1, sent.get("sender_id").getAsInt());
	}

	/** G4: Reply on an open message, text above the quote, Send: posted under the same subject. */
	@Test
	public void replySendsMessage() throws Exception {
		RGMenuFragmentActivity menu = openMessages();
		// Row 2 has already been read (it is plain in the bold test), and its text is quoted in
		// the reply.
		tap(menu, 2);
		waitFor(() -> content(menu) instanceof RGMessageReplyFragment && content(menu).getView() != null);
		find(menu, R.id.replyButton).performClick();
		EditText reply = (EditText) find(menu, R.id.messageEditText);
		// Reply fills the field in advance with a quote that ends with the original text.
		assertTrue(reply.getText().toString().endsWith("Hi Ana, thanks for joining. Write to me here any time."));
		// The new words are put in front so they sit above the quote.
		reply.setText("Thank you!" + reply.getText());
		find(menu, R.id.sendButton).performClick();
		waitForList(menu);
		assertEquals(menu.getString(R.string.successfully_sent_message), ShadowToast.getTextOfLatestToast());
		// A reply keeps the subject and is the newest sent row.
		assertEquals("Welcome to the study", rows(menu).get(4));
		JsonObject sent = serverMessages().get(0).getAsJsonObject();
		assertEquals("Welcome to the study", sent.get("subject").getAsString());
		assertTrue(sent.get("text").getAsString().startsWith("Thank you!"));
	}

	/**
	 * Unread inbox messages are bold until opened (read on the server, plain once back on the
	 * list); one's own sent message opens without a Reply button.
	 */
	@Test
	public void unreadBoldUntilOpenedAndNoReplyToOwn() throws Exception {
		RGMenuFragmentActivity menu = openMessages();
		// Rows 0 and 1 are unread. Row 2, the separator and the sent row are plain.
		assertEquals(Arrays.asList(true, true, false, false, false), Arrays.asList(bold(subject(menu, 0)),
				bold(subject(menu, 1)), bold(subject(menu, 2)), bold(subject(menu, 3)), bold(subject(menu, 4))));
		tap(menu, 0);
		waitFor(() -> content(menu) instanceof RGMessageReplyFragment && content(menu).getView() != null);
		// Going back rebuilds the list from the server, so row 0 is now plain.
		find(menu, R.id.backTextView).performClick();
		waitForList(menu);
		assertFalse(bold(subject(menu, 0)));
		// Opening one message leaves the other unread ones bold.
		assertTrue(bold(subject(menu, 1)));

		// Row 4 is the user's own sent message.
		tap(menu, 4);
		waitFor(() -> content(menu) instanceof RGMessageReplyFragment && content(menu).getView() != null);
		assertEquals("Can I add more than one photo to an answer?", text(menu, R.id.messagContentTextView));
		assertEquals(View.GONE, find(menu, R.id.replyButton).getVisibility());
	}

	/** A message needs a subject, then a text; a reply needs a text. Each says so and nothing is sent. */
	@Test
	public void emptySubjectOrTextIsRefused() throws Exception {
		RGMenuFragmentActivity menu = openMessages();
		find(menu, R.id.newMessageButton).performClick();
		waitFor(() -> content(menu) instanceof RGComposeMessageFragment && content(menu).getView() != null);
		((EditText) find(menu, R.id.messageEditText)).setText("No subject");
		find(menu, R.id.sendButton).performClick();
		// The subject is checked before the text.
		assertEquals(menu.getString(R.string.enter_subject), ShadowToast.getTextOfLatestToast());
		((EditText) find(menu, R.id.subjectEditText)).setText("No text");
		((EditText) find(menu, R.id.messageEditText)).setText("  ");
		find(menu, R.id.sendButton).performClick();
		assertEquals(menu.getString(R.string.enter_message), ShadowToast.getTextOfLatestToast());

		find(menu, R.id.backTextView).performClick();
		waitForList(menu);
		tap(menu, 2);
		waitFor(() -> content(menu) instanceof RGMessageReplyFragment && content(menu).getView() != null);
		find(menu, R.id.replyButton).performClick();
		// The reply's check below shows the same string as the compose check above. Without this
		// reset, it would pass even if the reply showed no toast.
		ShadowToast.reset();
		((EditText) find(menu, R.id.messageEditText)).setText("");
		find(menu, R.id.sendButton).performClick();
		assertEquals(menu.getString(R.string.enter_message), ShadowToast.getTextOfLatestToast());
	}
}
