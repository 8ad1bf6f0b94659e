/*
 * Pairs an Integer pain intensity with a selection time. Equality and hashing depend on the
 * intensity value only.
 */
package services.migraine.migrainerel;

public class PainIntensityRelation extends BaseRelationImpl {

    private static final long serialVersionUID = 8934055491356769264L;

    private Integer painIntensity;

    public PainIntensityRelation() {
    }

    public PainIntensityRelation(Integer painIntensity) {
        this.painIntensity = painIntensity;
    }

    public PainIntensityRelation(Integer painIntensity, long selectionTime) {
        this.painIntensity = painIntensity;
        setSelectionTime(selectionTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PainIntensityRelation that = (PainIntensityRelation) o;

        // Null-aware value comparison: two null intensities are equal, null against a number is
        // not, and Integer.equals compares values, so two separate Integer objects holding 5
        // match.
        if (painIntensity != null ? !painIntensity.equals(that.painIntensity)
                                  : that.painIntensity != null)
            return false;
        return true;
    }

    public Integer getPainIntensity() {
        return painIntensity;
    }

    @Override
    public int hashCode() {
        // Integer's hashCode is the value itself, so intensity 7 hashes to 7; null hashes to 0.
        return painIntensity != null ? painIntensity.hashCode()
                                     : 0;
    }

    public void setPainIntensity(Integer painIntensity) {
        this.painIntensity = painIntensity;
    }

}
