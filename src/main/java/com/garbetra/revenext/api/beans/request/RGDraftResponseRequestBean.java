/*
 * Callers fill this list with AssignmentId items, and toJsonString turns it into the request body.
 */
package com.garbetra.revenext.api.beans.request;

import com.garbetra.revenext.models.AssignmentId;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Body of POST /projects/{id}/responses/drafts, a top-level JSON array:
 * [{"assignment_id"}, ...].
 */
public class RGDraftResponseRequestBean extends ArrayList<AssignmentId> implements
		RGBaseRequestBean {

	private static final long serialVersionUID = 1L;

	/**
	 * As an ArrayList this serializes as a bare JSON array, so an empty list gives [].
	 */
	@Override
	public String toJsonString() {
		return new Gson().toJson(this);
	}

}
