/*
 * Holds a serializable list of ProjectDetails entries; the list starts null, and the getter and
 * setter pass the same list reference without copying it.
 */
package com.garbetra.revenext.models;

import java.io.Serializable;
import java.util.ArrayList;

public class AllProjects implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<ProjectDetails> projectDetailsList;

    public ArrayList<ProjectDetails> getProjectDetailsList() {
        return projectDetailsList;
    }

    public void setProjectDetailsList(ArrayList<ProjectDetails> projectDetailsList) {
        this.projectDetailsList = projectDetailsList;
    }
}
