/*
 * Stand-in for SlidingMenu's com.slidingmenu.lib.SlidingMenu, written from its callers
 * (RGMenuFragmentActivity, and SlidingFragmentActivity below). Kept plain: a FrameLayout
 * holding the content view and the behind (menu) view, one of them shown at a time; the
 * other is invisible but still laid out, as both are in the real menu. toggle() shows the
 * other one. There is no dragging or animation: the menu opens and
 * closes by toggle() only.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the content view and the behind view, and shows one or the other.
 */
public class SlidingMenu extends FrameLayout {

	/**
	 * Touch mode: the menu can be opened by a drag anywhere on the content.
	 */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/**
	 * The content view, shown first.
	 */
	private View content;

	/**
	 * The behind view: the menu.
	 */
	private View menu;

	/**
	 * Width, in pixels, left free on the right of the menu when it shows.
	 */
	private int behindOffset;

	/**
	 * Touch mode of the content. Kept only: this stand-in opens the menu by toggle(), not by
	 * dragging.
	 */
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;

	/**
	 * @param context The Context.
	 */
	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * Sets the content view, replacing any earlier one. It shows unless the menu shows.
	 * @param view The content view.
	 */
	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content);
		content.setVisibility(isMenuShowing() ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Sets the behind view (the menu), replacing any earlier one. It is hidden until toggled.
	 * @param view The menu view.
	 */
	public void setMenu(View view) {
		boolean showing = isMenuShowing();
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		addView(menu);
		menu.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
		applyBehindOffset();
	}

	/**
	 * Shows the menu when the content shows, else the content.
	 */
	public void toggle() {
		// Switches at once; the real menu slides across with an animation.
		boolean showMenu = !isMenuShowing();
		if (menu != null) {
			menu.setVisibility(showMenu ? View.VISIBLE : View.INVISIBLE);
		}
		if (content != null) {
			content.setVisibility(showMenu ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/**
	 * Sets the width left free on the right of the menu when it shows.
	 * @param resID A dimension resource.
	 */
	public void setBehindOffsetRes(int resID) {
		behindOffset = getContext().getResources().getDimensionPixelSize(resID);
		applyBehindOffset();
	}

	/**
	 * Sets the touch mode of the content. Kept only (see {@link #touchModeAbove}).
	 * @param mode A TOUCHMODE_ constant.
	 */
	public void setTouchModeAbove(int mode) {
		// Stored only: unlike SlidingMenu, no drag opens the menu here.
		touchModeAbove = mode;
	}

	/**
	 * @return Whether the menu shows.
	 */
	private boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	/**
	 * Applies the behind offset to the menu view as its right margin.
	 */
	private void applyBehindOffset() {
		if (menu == null) {
			return;
		}
		ViewGroup.LayoutParams params = menu.getLayoutParams();
		if (params instanceof MarginLayoutParams) {
			((MarginLayoutParams) params).rightMargin = behindOffset;
			menu.setLayoutParams(params);
		}
	}
}
