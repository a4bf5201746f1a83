package com.garbetra.revenext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.framents.RGToDoListFragment;
import com.garbetra.revenext.utilities.RGUtility;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

public class MenuTest extends JobTestBase {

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
		assertEquals("Everyday Life Study", ((TextView) projects.getSelectedView()).getText().toString());
		String token = RGUtility.getSharedPreferences().getString("api_token", null);
		JsonObject stats = JsonParser.parseString(call("GET", "/projects/10/stats", token, null)).getAsJsonObject();
		waitFor(() -> text(menu, R.id.todoCountTV).equals(stats.get("todo_count").getAsString()));
		assertEquals(stats.get("stream_count").getAsString(), text(menu, R.id.feedCountTV));
		assertEquals(stats.get("message_count").getAsString(), text(menu, R.id.messageCountTV));
	}
}
