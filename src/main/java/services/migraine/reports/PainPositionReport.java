/*
 * Carries, for each pain position that appeared, the percentage of events that listed it, as its
 * builder produces it.
 */
package services.migraine.reports;

import java.io.Serializable;
import java.util.Map;

import com.garbenor.service.migraine.PainPosition;

public class PainPositionReport implements Serializable {

    private static final long serialVersionUID = -2264609009973947949L;
    /**
     * Keyed by position with values from 0 to 100; only positions seen at least once are present.
     */
    private Map<PainPosition, Float> significantPainPositions;


    public PainPositionReport(Map<PainPosition, Float> significantPainPositions) {
        this.significantPainPositions = significantPainPositions;
    }

    public Map<PainPosition, Float> getSignificantPainPositions() {
        return significantPainPositions;
    }


    public void setSignificantPainPositions(Map<PainPosition, Float> significantPainPositions) {
        this.significantPainPositions = significantPainPositions;
    }

}
