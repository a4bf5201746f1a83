package com.garbetra.revenext.models;

import com.garbetra.revenext.api.RGApiConstants;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A response to an assignment: the form's fields and the answers to them, matched through the
 * field id. The assignment id is a boxed Long, compared with equals against Assignment's id.
 * The position stays null until the location is set.
 */
public class Response implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private Long assignment_id;

	private int activity_id;

	private ArrayList<Field> fields;

	private ArrayList<FieldResponses> field_responses;

	private Position position;

	public int getId() {
		return id;
	}

	public Long getAssignment_id() {
		return assignment_id;
	}

	public int getActivity_id() {
		return activity_id;
	}

	public ArrayList<Field> getFields() {
		return fields;
	}

	public ArrayList<FieldResponses> getField_responses() {
		return field_responses;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	/**
	 * Returns the first answer for the field, or null when there is none.
	 */
	public FieldResponses getFieldResponseById(int fieldId) {
		// A null list means no answers, the same as an empty one.
		if (field_responses != null) {
			for (FieldResponses fieldResponse : field_responses) {
				if (fieldResponse.getField_id() == fieldId) {
					return fieldResponse;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first field with the id, or null when there is none.
	 */
	public Field getFieldForId(int fieldId) {
		if (fields != null) {
			for (Field field : fields) {
				if (field.getId() == fieldId) {
					return field;
				}
			}
		}
		return null;
	}

	/**
	 * Snapshot of the answers, each copied by the type of its field, to compare against later.
	 * Answers whose field is not in the form are left out.
	 */
	public ArrayList<FieldResponses> getFieldResponseCopy() {
		// Always a new list, which is empty when there are no answers.
		ArrayList<FieldResponses> fieldResponsesCopy = new ArrayList<FieldResponses>();
		if (field_responses != null) {
			for (FieldResponses fieldResponse : field_responses) {
				// An answer whose field is missing is skipped here and in compare, so it never
				// makes the two differ.
				RGApiConstants.AssignmentType assignmentType = getAssignmentType(fieldResponse);
				if (assignmentType != null) {
					fieldResponsesCopy.add(fieldResponse.copy(assignmentType));
				}
			}
		}
		return fieldResponsesCopy;
	}

	/**
	 * True when every answer equals the one with the same field id in the snapshot, by the type
	 * of its field; an answer missing from the snapshot makes them differ.
	 */
	public boolean compare(ArrayList<FieldResponses> fieldResponsesCopy) {
		// With no answers the result is true, even against a non-empty snapshot.
		if (field_responses != null) {
			for (FieldResponses fieldResponse : field_responses) {
				RGApiConstants.AssignmentType assignmentType = getAssignmentType(fieldResponse);
				// Skipped, as in getFieldResponseCopy, which made no copy of it.
				if (assignmentType == null) {
					continue;
				}
				FieldResponses copy = null;
				// A linear search for each answer: 20 answers against 20 copies take up to 400
				// checks.
				for (FieldResponses fieldResponseCopy : fieldResponsesCopy) {
					if (fieldResponseCopy.getField_id() == fieldResponse.getField_id()) {
						copy = fieldResponseCopy;
						break;
					}
				}
				// Snapshot entries with no current answer are never checked, so removing an answer
				// alone does not make the two differ.
				if (copy == null || !fieldResponse.compare(copy, assignmentType)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * True when no answer holds anything, each judged by the type of its field.
	 */
	public boolean isResponseEmpty() {
		// No answers at all, or only answers to fields outside the form, count as empty.
		if (field_responses != null) {
			for (FieldResponses fieldResponse : field_responses) {
				RGApiConstants.AssignmentType assignmentType = getAssignmentType(fieldResponse);
				if (assignmentType != null && !fieldResponse.isEmpty(assignmentType)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The type of the answer's field, or null when the field is not in the form.
	 */
	private RGApiConstants.AssignmentType getAssignmentType(FieldResponses fieldResponse) {
		// The field is looked up on every call, by a linear search over fields.
		Field field = getFieldForId(fieldResponse.getField_id());
		if (field == null) {
			return null;
		}
		// valueOf throws IllegalArgumentException for a type that names no constant and
		// NullPointerException for a null type.
		return RGApiConstants.AssignmentType.valueOf(field.getType());
	}
}
