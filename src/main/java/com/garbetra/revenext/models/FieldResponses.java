/*
 * Models one answer to a form field, identified by a field id and a response id, with an untyped
 * body whose shape follows the assignment type: a list of [option id, value] pairs for single and
 * multiple choice, a String for paragraph text, and any object for photo and video. copy, compare
 * and isEmpty each switch on an AssignmentType supplied by the caller, so the caller must pass the
 * type the body was built for or the casts inside fail. In choice bodies the numbers may be
 * Integer or Double, and a value of 1 counts as an answer.
 */
package com.garbetra.revenext.models;

import com.garbetra.revenext.api.RGApiConstants;

import java.io.Serializable;
import java.util.ArrayList;

public class FieldResponses implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both ids default to 0 until set; compare matches two responses on field_id alone before it
     * looks at their bodies.
     */
    private int id, field_id;
    private Object body;
    private String uploadType;
    private String status;
    private String filePath;
    private String type;
    private String uri;
    private BodyForPhoto photoIds;
    private String checkSum;

    public BodyForPhoto getPhotoIds() {

        // Lazy creation means callers of this getter never see null, but copy reads the field
        // itself and so passes a null through unchanged.
        if (photoIds == null) {
            photoIds = new BodyForPhoto();
        }

        return photoIds;
    }

    public void setPhotoIds(BodyForPhoto photoIds) {
        this.photoIds = photoIds;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public int getField_id() {
        return field_id;
    }

    public void setField_id(int field_id) {
        this.field_id = field_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Builds a new response with the same ids, status, type, paths, checksum and photo ids. Only
     * the choice bodies are rebuilt as new lists, so later edits to one response's selections
     * leave the other alone. Photo, video and default bodies are the same object in both
     * responses, and paragraph text is a String, which cannot change.
     */
    public FieldResponses copy(RGApiConstants.AssignmentType assignmentType) {

        FieldResponses fieldResponse = new FieldResponses();

        fieldResponse.setField_id(this.field_id);

        fieldResponse.setFilePath(this.filePath);

        fieldResponse.setId(this.id);

        fieldResponse.setStatus(this.status);

        fieldResponse.setType(this.type);

        fieldResponse.setUploadType(this.uploadType);

        fieldResponse.setUri(this.uri);

        fieldResponse.setCheckSum(this.checkSum);

        // Assigns the reference, so both responses hold the same BodyForPhoto, and a null photoIds
        // stays null in the copy.
        fieldResponse.setPhotoIds(this.photoIds);

        // A null assignmentType throws NullPointerException at this switch.
        switch (assignmentType) {
            case multiple_choice:
                /**
                 * In multiple choice if we have to iterate an array and add
                 * value to other arrayList because if we take a object and
                 * replace to body and again take another object and replace
                 * body values are same (past object modify)
                 */
                ArrayList<ArrayList<Object>> multiChoiceResponses = (ArrayList<ArrayList<Object>>) this.getBody();
                // The body must be a list of lists. Any other type throws ClassCastException, and
                // a null body throws NullPointerException when the loop starts.
                ArrayList<ArrayList<Object>> newMultiChoiceResponses = new ArrayList<ArrayList<Object>>();
                for (ArrayList<Object> choice : multiChoiceResponses) {
                    ArrayList<Object> newChoice = new ArrayList<Object>();
                    // Each inner list needs at least two elements or get throws. A Double id is
                    // truncated to int, so [2.0, 1.0] becomes [2, 1] holding Integer values; an id
                    // of any other type is not added.
                    if (choice.get(0) instanceof Double) {

                        try {
                            int id = ((Double) choice
                                    .get(0)).intValue();
                            newChoice.add(0, id);
                        } catch (Exception e) {
                        }
                    } else if (choice.get(0) instanceof Integer) {
                        Integer id = (Integer) choice.get(0);
                        newChoice.add(0, id);
                    }

                    // A null value is left out, so the copied pair shrinks to just its id. A
                    // numeric value is inserted at index 1, which requires that the id was already
                    // added at index 0; otherwise add throws IndexOutOfBoundsException.
                    if (choice.get(1) != null) {
                        if (choice.get(1) instanceof Double) {

                            try {
                                int id = ((Double) choice
                                        .get(1)).intValue();
                                newChoice.add(1, id);
                            } catch (Exception e) {
                            }
                        } else if (choice.get(1) instanceof Integer) {
                            Integer id = (Integer) choice.get(1);
                            newChoice.add(1, id);
                        }
                    }

                    newMultiChoiceResponses.add(newChoice);
                }

                fieldResponse.setBody(newMultiChoiceResponses);
                break;

            case single_choice:
                /**
                 * In single choice if we have to iterate an array and add value
                 * to other arrayList because if we take a object and replace to
                 * body and again take another object and replace body values are
                 * same (past object modify)
                 */
                ArrayList<ArrayList<Object>> singleChoiceResponses = (ArrayList<ArrayList<Object>>) this.getBody();
                // Same conversion as multiple_choice, applied pair by pair into fresh lists.
                ArrayList<ArrayList<Object>> newSingleChoiceResponses = new ArrayList<ArrayList<Object>>();
                for (ArrayList<Object> choice : singleChoiceResponses) {
                    ArrayList<Object> newSingleChoiceArrayList = new ArrayList<Object>();
                    if (choice.get(0) instanceof Double) {

                        try {
                            int id = ((Double) choice
                                    .get(0)).intValue();
                            newSingleChoiceArrayList.add(0, id);
                        } catch (Exception e) {
                        }
                    } else if (choice.get(0) instanceof Integer) {
                        Integer id = (Integer) choice.get(0);
                        newSingleChoiceArrayList.add(0, id);
                    }

                    if (choice.get(1) != null) {
                        if (choice.get(1) instanceof Double) {

                            try {
                                int id = ((Double) choice
                                        .get(1)).intValue();
                                newSingleChoiceArrayList.add(1, id);
                            } catch (Exception e) {
                            }
                        } else if (choice.get(1) instanceof Integer) {
                            Integer id = (Integer) choice.get(1);
                            newSingleChoiceArrayList.add(1, id);
                        }
                    }

                    newSingleChoiceResponses.add(newSingleChoiceArrayList);
                }

                fieldResponse.setBody(newSingleChoiceResponses);
                break;

            // Photo and video bodies, like the default case, are shared by reference between the
            // original and the copy.
            case request_photo:
                fieldResponse.setBody(this.body);
                break;
            case request_video:
                fieldResponse.setBody(this.body);

                break;
            case paragraph_text:
                // A body that is not a String throws ClassCastException; a null body copies as
                // null.
                String paragraphText = (String) this.getBody();
                fieldResponse.setBody(paragraphText);
                break;
            default:
                fieldResponse.setBody(this.body);
                break;
        }
        return fieldResponse;
    }

    /**
     * Returns false on a different field_id, otherwise compares bodies by type. The argument must
     * not be null. For choice types and paragraph text, a null body equals only a null body. All
     * other types count as equal once the field ids match, whatever their bodies hold.
     */
    public boolean compare(FieldResponses fieldResponses, RGApiConstants.AssignmentType assignmentType) {
        if (fieldResponses.getField_id() != this.field_id) {
            return false;
        }


        switch (assignmentType) {

            case single_choice:
                ArrayList<ArrayList<Object>> singleChoiceResponses = (ArrayList<ArrayList<Object>>) this.getBody();
                ArrayList<ArrayList<Object>> newSingleChoiceResponses = (ArrayList<ArrayList<Object>>) fieldResponses.getBody();
                if (this.getBody() != null && fieldResponses.getBody() != null) {
                    // Every pair of entries across the two lists is tried, but only pairs whose
                    // ids match are checked, so ids present on one side only get through this
                    // loop.
                    for (ArrayList<Object> choice : singleChoiceResponses) {
                        for (ArrayList<Object> newChoice : newSingleChoiceResponses) {

                            if (choice.get(0) != null && newChoice.get(0) != null) {

                                Integer intValueId;
                                // A null element casts to null without error, and an Integer
                                // passes straight through. A Double makes the cast throw
                                // ClassCastException, which is caught here to fall back to
                                // intValue, so 4 and 4.0 both yield 4. Any other type throws out
                                // of compare.
                                try {
                                    intValueId = (Integer) choice.get(0);
                                } catch (Exception e) {
                                    Double dbValue = (Double) choice.get(0);
                                    intValueId = dbValue.intValue();
                                }

                                Integer newIntValueId;
                                try {
                                    newIntValueId = (Integer) newChoice.get(0);
                                } catch (Exception e) {
                                    Double dbValue = (Double) newChoice.get(0);
                                    newIntValueId = dbValue.intValue();
                                }

                                if (intValueId.equals(newIntValueId)) {
                                    // Matching ids need both values null, or both non-null and
                                    // equal after normalization. For example, [5, 1] against [5,
                                    // 0.0] returns false.
                                    if (choice.get(1) != null && newChoice.get(1) != null) {

                                        Integer intValue;
                                        try {
                                            intValue = (Integer) choice.get(1);
                                        } catch (Exception e) {
                                            Double dbValue = (Double) choice.get(1);
                                            intValue = dbValue.intValue();
                                        }

                                        Integer newIntValue;
                                        try {
                                            newIntValue = (Integer) newChoice.get(1);
                                        } catch (Exception e) {
                                            Double dbValue = (Double) newChoice.get(1);
                                            newIntValue = dbValue.intValue();
                                        }

                                        if (!intValue.equals(newIntValue)) {
                                            return false;
                                        }
                                    } else if (choice.get(1) != null || newChoice.get(1) != null) {
                                        return false;
                                    }

                                }
                            }
                        }
                    }

                    // Against an empty other list, this response differs if any of its pairs has
                    // value 1: [[5, 1]] vs [] gives false, while [[5, 0]] vs [] gives true. A null
                    // value casts to a null Integer, which the check below skips.
                    if (newSingleChoiceResponses != null
                            && newSingleChoiceResponses.size() < 1) {
                        for (ArrayList<Object> choice : singleChoiceResponses) {

                            Integer intValue;
                            try {
                                intValue = (Integer) choice.get(1);
                            } catch (Exception e) {
                                Double dbValue = (Double) choice.get(1);
                                intValue = dbValue.intValue();
                            }
                            if (intValue != null && intValue.equals(1)) {
                                return false;
                            }
                        }
                    }
                } else if (this.getBody() != null || fieldResponses.getBody() != null) {
                    return false;
                }

                break;

            case multiple_choice:

                ArrayList<ArrayList<Object>> multiChoiceResponses = (ArrayList<ArrayList<Object>>) this.getBody();
                ArrayList<ArrayList<Object>> newMultiChoiceResponses = (ArrayList<ArrayList<Object>>) fieldResponses.getBody();
                if (this.getBody() != null && fieldResponses.getBody() != null) {
                    for (ArrayList<Object> choice : multiChoiceResponses) {

                        // Set once some entry in the other list has this entry's id.
                        boolean valueAvilable = false;

                        // Normalized once per entry of this list, ahead of the scan, using the
                        // same Integer-then-Double fallback as single choice.
                        Integer intValueId = null;
                        Integer intValue = null;

                        if (choice.get(0) != null) {
                            try {
                                intValueId = (Integer) choice.get(0);
                            } catch (Exception e) {
                                Double dbValue = (Double) choice.get(0);
                                intValueId = dbValue.intValue();
                            }
                        }

                        if (choice.get(1) != null) {
                            try {
                                intValue = (Integer) choice.get(1);
                            } catch (Exception e) {
                                Double dbValue = (Double) choice.get(1);
                                intValue = dbValue.intValue();
                            }
                        }

                        for (ArrayList<Object> newChoice : newMultiChoiceResponses) {
                            if (choice.get(0) != null && newChoice.get(0) != null) {

                                Integer newIntValueId;
                                try {
                                    newIntValueId = (Integer) newChoice.get(0);
                                } catch (Exception e) {
                                    Double dbValue = (Double) newChoice.get(0);
                                    newIntValueId = dbValue.intValue();
                                }


                                // intValueId is non-null here because element 0 of this entry was
                                // checked in the condition above.
                                if (intValueId.equals(newIntValueId)) {
                                    valueAvilable = true;

                                    if (choice.get(1) != null && newChoice.get(1) != null) {

                                        Integer newIntValue;
                                        try {
                                            newIntValue = (Integer) newChoice.get(1);
                                        } catch (Exception e) {
                                            Double dbValue = (Double) newChoice.get(1);
                                            newIntValue = dbValue.intValue();
                                        }


                                        // intValue is non-null here because element 1 of this
                                        // entry was checked in the enclosing condition.
                                        if (!intValue.equals(newIntValue)) {
                                            return false;
                                        }
                                    } else if (choice.get(1) != null || newChoice.get(1) != null) {
                                        return false;
                                    }

                                }
                            }
                        }

                        // An option of this response that the other list lacks only matters if it
                        // is selected. This [[3, 1]] against other [[4, 0]] returns false, whereas
                        // [[3, 0]] against [[4, 0]] passes.
                        if (!valueAvilable && intValue != null && intValue.equals(1)) {
                            return false;
                        }
                    }

                    if (newMultiChoiceResponses != null
                            && newMultiChoiceResponses.size() < 1) {
                        for (ArrayList<Object> choice : multiChoiceResponses) {

                            Integer intValue;
                            try {
                                intValue = (Integer) choice.get(1);
                            } catch (Exception e) {
                                Double dbValue = (Double) choice.get(1);
                                intValue = dbValue.intValue();
                            }

                            if (intValue != null && intValue.equals(1)) {
                                return false;
                            }
                        }
                    }
                } else if (this.getBody() != null || fieldResponses.getBody() != null) {
                    return false;
                }

                break;

            case paragraph_text:

                // Uses the body's own equals, so two Strings with the same characters match.
                if (this.getBody() != null && fieldResponses.getBody() != null) {
                    if (!this.getBody().equals(fieldResponses.getBody())) {
                        return false;
                    }
                } else if (this.getBody() != null
                        || fieldResponses.getBody() != null) {
                    return false;
                }

                break;

            // Photo, video and any other type are not compared beyond field_id.
            default:
                break;
        }

        return true;
    }

    /**
     * Returns false as soon as an answer is found, and true otherwise. Types without a case here
     * always count as empty.
     */
    public boolean isEmpty(RGApiConstants.AssignmentType assignmentType) {

        switch (assignmentType) {
            case multiple_choice:
                ArrayList<ArrayList<Object>> multiChoiceResponses = (ArrayList<ArrayList<Object>>) this.getBody();
                // A null or empty choice list counts as empty without entering the loop.
                if (null != multiChoiceResponses && multiChoiceResponses.size() >= 1) {
                    for (ArrayList<Object> choice : multiChoiceResponses) {

                        Integer intValue;
                        try {
                            // Same Integer-then-Double fallback as in compare. A Double is
                            // truncated, so 1.0 and also 1.9 count as 1. Each entry needs at least
                            // two elements. Example: [[7, 0], [8, 1.0]] finds 1 on the second
                            // entry and returns false.
                            intValue = (Integer) choice.get(1);
                        } catch (Exception e) {
                            Double dbValue = (Double) choice.get(1);
                            intValue = dbValue.intValue();
                        }


                        if (intValue != null) {
                            if (intValue.equals(1)) {
                                return false;
                            }
                        }
                    }
                }
                break;
            case single_choice:
                ArrayList<ArrayList<Object>> singleChoiceResponses = (ArrayList<ArrayList<Object>>) this.getBody();
                if (null != singleChoiceResponses && singleChoiceResponses.size() >= 1) {
                    // Same rule as multiple choice: any entry whose value is 1 is an answer.
                    for (ArrayList<Object> choice : singleChoiceResponses) {

                        Integer intValue;
                        try {
                            intValue = (Integer) choice.get(1);
                        } catch (Exception e) {
                            Double dbValue = (Double) choice.get(1);
                            intValue = dbValue.intValue();
                        }

                        if (intValue != null) {
                            if (intValue.equals(1)) {
                                return false;
                            }
                        }
                    }
                }
                break;
            case paragraph_text:
                // A non-String body throws ClassCastException; an empty string counts as empty.
                String paragraphText = (String) this.getBody();

                if (null != paragraphText && paragraphText.length() >= 1) {
                    return false;
                }
                break;
            case request_photo:
                // Either a body or a file path counts as an answer, even when the other one is
                // null.
                if (this.getBody() != null || this.getFilePath() != null) {
                    return false;
                }
                break;
            case request_video:
                if (this.getBody() != null || this.getFilePath() != null) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Carried over by copy but used by neither compare nor isEmpty.
     */
    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }
}
