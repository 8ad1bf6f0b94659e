/*
 * Mutable pair of a label and a start date for a treatment, both null until set.
 */
package com.garbenor.migraineapp.view.model;

import java.util.Date;

public class TreatmentStartDateItem {

    private String displayName;
    private Date startDate;

    public String getDisplayName() {
        return displayName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
