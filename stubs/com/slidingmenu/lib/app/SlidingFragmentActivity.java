/*
 * Stand-in for SlidingMenu's com.slidingmenu.lib.app.SlidingFragmentActivity, written from
 * its caller RGMenuFragmentActivity (and toggle() from RGBaseFragment, RGMenuFragment,
 * RGFeedFragment): a support FragmentActivity whose window holds a SlidingMenu, with the
 * content view and the behind (menu) view in it. Both are in the window, so findViewById
 * finds the views of either.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity with a content view and a behind menu; toggle() shows one or the other.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	/**
	 * The view that holds the content and the menu.
	 */
	private SlidingMenu slidingMenu;

	/**
	 * Makes the SlidingMenu the window's content.
	 * @param savedInstanceState The saved state, or null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	/**
	 * Sets the content (above) view from a layout.
	 * @param layoutResID The layout.
	 */
	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	/**
	 * Sets the behind view, the menu, from a layout.
	 * @param layoutResID The layout.
	 */
	public void setBehindContentView(int layoutResID) {
		// Nothing checks this is called in onCreate; SlidingMenu's activity throws when it is not.
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	/**
	 * @return The SlidingMenu that holds the content and the menu.
	 */
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * Shows the menu when the content shows, else the content.
	 */
	public void toggle() {
		slidingMenu.toggle();
	}
}
