package com.garbetra.revenext;

import android.app.Activity;

import org.junit.Test;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts the stand-in API server, points
 * the app at it, has Robolectric create the application and the manifest's launcher activity, and
 * prints what the screen shows. Not a test: surefire runs it only when named.
 */
public class StartApp extends JobTestBase {

	@Test
	public void start() throws Exception {
		// The output is printed, not asserted, so this never fails on what the screen shows.
		System.out.println("Stand-in API server and video service on " + server.getHost());
		Activity activity = launch();
		StringBuilder screen = new StringBuilder();
		// describe writes each view of the window as text.
		describe(activity.getWindow().getDecorView(), screen);
		System.out.println(activity.getClass().getSimpleName() + " shows:\n" + screen);
	}
}
