package com.garbetra.revenext.api.beans.request;

import com.garbetra.revenext.models.FieldResponseAttribute;
import com.garbetra.revenext.models.Position;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Body of PUT /projects/{id}/responses/{rid}: {"draft", "field_response_attributes",
 * "position"}. Gson writes each attribute by its runtime type, so an attribute with a body
 * carries it.
 */
public class RGPutResponseRequestBean implements RGBaseRequestBean {

	/**
	 * Boxed, so an unset draft is left out of the JSON instead of going out as false.
	 */
	private Boolean draft;

	private ArrayList<FieldResponseAttribute> field_response_attributes;

	private Position position;

	public void setDraft(Boolean draft) {
		this.draft = draft;
	}

	public void setField_response_attributes(
			ArrayList<FieldResponseAttribute> field_response_attributes) {
		// The list is kept, not copied, so changes made to it before toJsonString reach the body.
		this.field_response_attributes = field_response_attributes;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	@Override
	public String toJsonString() {
		return new Gson().toJson(this);
	}

}
