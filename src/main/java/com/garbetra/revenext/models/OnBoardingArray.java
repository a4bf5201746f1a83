/*
 * List of OnBoarding records that finds the first one whose userId equals a given id, returning
 * null when none matches.
 */
package com.garbetra.revenext.models;

import java.io.Serializable;
import java.util.ArrayList;

public class OnBoardingArray extends ArrayList<OnBoarding> implements Serializable {

	private static final long serialVersionUID = 1L;

	public OnBoarding isUserExist(Long UserId) {
		for (OnBoarding onBoarding : this) {
			// Long.equals compares by value, so a null argument never matches, and an entry with a
			// null userId throws NullPointerException.
			if (onBoarding.getUserId().equals(UserId)) {
				return onBoarding;
			}
		}

		return null;
	}
}
