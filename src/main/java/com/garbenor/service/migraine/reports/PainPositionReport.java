/*
 * Serializable result of PainPositionReportBuilder, mapping each pain position to the percentage
 * (0 to 100) of events that named it; the constructor and setter store the given map reference
 * itself.
 */
package com.garbenor.service.migraine.reports;

import com.garbenor.service.migraine.PainPosition;

import java.io.Serializable;
import java.util.Map;

public class PainPositionReport implements Serializable{

    private static final long serialVersionUID = -2264609009973947949L;
    /**
     * When built by PainPositionReportBuilder, this holds only positions named by at least one
     * event.
     */
    private Map<PainPosition, Float> significantPainPositions;

    public PainPositionReport(Map<PainPosition, Float> significantPainPositions) {
        this.significantPainPositions = significantPainPositions;
    }

    public Map<PainPosition, Float> getSignificantPainPositions() {
        return significantPainPositions;
    }

    public void setSignificantPainPositions(Map<PainPosition, Float> map) {
        this.significantPainPositions = map;
    }

}
