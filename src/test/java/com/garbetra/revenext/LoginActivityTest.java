package com.garbetra.revenext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGLoginActivity;

import org.junit.Test;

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
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginFieldLayout).getVisibility());
	}
}
