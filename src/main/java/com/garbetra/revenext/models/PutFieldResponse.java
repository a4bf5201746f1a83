/*
 * Converts a list of FieldResponses into FieldResponseAttribute entries appended to this list. A
 * response whose type is exactly "no image" contributes only its field id and id; any other
 * response also carries its body, through FieldResponseAttributeBody.
 */
package com.garbetra.revenext.models;

import com.garbetra.revenext.app.GarbeTraApp;
import com.garbetra.revenext.utilities.RGUtility;

import java.io.Serializable;
import java.util.ArrayList;

public class PutFieldResponse extends ArrayList<FieldResponseAttribute>
		implements Serializable {

	private static final long serialVersionUID = 1L;

	public PutFieldResponse() {
		super();
	}

	/**
	 * Appends without clearing first, so calling it twice adds each response twice. A null list or
	 * a null element shows a toast and is skipped instead of throwing.
	 */
	public void copy(ArrayList<FieldResponses> assignmentResponses) {

		if (assignmentResponses != null) {
			for (FieldResponses field : assignmentResponses) {
				if (field != null) {

					// Exact, case-sensitive match; a null type takes the body branch.
					if (field.getType() != null
							&& field.getType().equals("no image")) {
						FieldResponseAttribute fieldResponse = new FieldResponseAttribute();
						fieldResponse.setField_id(field.getField_id());
						fieldResponse.setId(field.getId());
						this.add(fieldResponse);
					} else {

						FieldResponseAttributeBody fieldResponse = new FieldResponseAttributeBody();
						fieldResponse.setField_id(field.getField_id());
						fieldResponse.setId(field.getId());
						fieldResponse.setBody(field.getBody());
						this.add(fieldResponse);

					}

				} else {
					RGUtility.showToast(
							GarbeTraApp.getSharedApplication()
									.getApplicationContext(), "Field null");
				}
			}
		} else {
			RGUtility
					.showToast(GarbeTraApp.getSharedApplication()
							.getApplicationContext(), "Array list null");
		}

	}

}
