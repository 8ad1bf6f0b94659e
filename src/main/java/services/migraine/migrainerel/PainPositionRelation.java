/*
 * Pairs a PainPosition with a selection time. Two relations are equal when they hold the same
 * position reference, whatever their times.
 */
package services.migraine.migrainerel;

import com.garbenor.service.migraine.PainPosition;

public class PainPositionRelation extends BaseRelationImpl {

    private static final long serialVersionUID = 8934055491356769265L;

    private PainPosition painPosition;

    public PainPositionRelation() {
    }

    /**
     * Both item constructors go through setPainPosition rather than assigning the field, so
     * anything that setter does also happens at construction.
     */
    public PainPositionRelation(PainPosition painPosition) {
        this.setPainPosition(painPosition);
    }

    public PainPositionRelation(PainPosition painPosition, long selectionTime) {
        this.setPainPosition(painPosition);
        this.setSelectionTime(selectionTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PainPositionRelation that = (PainPositionRelation) o;

        // Reference comparison: equal only for the identical PainPosition object, or when both are
        // null.
        if (this.painPosition != that.painPosition)
            return false;
        return true;
    }

    public PainPosition getPainPosition() {
        return painPosition;
    }

    @Override
    public int hashCode() {
        // A null position hashes to 0, consistent with the null-equals-null case above.
        return painPosition != null ? painPosition.hashCode()
                                    : 0;
    }

    public void setPainPosition(PainPosition painPosition) {
        this.painPosition = painPosition;
    }

}
