/*
 * Adds a relief scale, and the time it was last changed, to a BaseNPCRelation. Neither field takes
 * part in the inherited equals, hashCode or compareTo, so relations that differ only in scale
 * compare as equal.
 */
package services.migraine.migrainerel;

import services.migraine.NamedPatientCustomizable;
import services.migraine.ReliefScale;

public abstract class ReliefRelation<E extends NamedPatientCustomizable, ER extends BaseNPCRelation<E, ER>>
        extends BaseNPCRelation<E, ER> {

    private static final long serialVersionUID = 8934055491356769262L;

    private ReliefScale scale;
    /**
     * Kept apart from the selection time; it starts at 0 and is not updated by setScale.
     */
    private long scaleModifiedTime;

    public ReliefScale getScale() {
        return scale;
    }

    public long getScaleModifiedTime() {
        return scaleModifiedTime;
    }

    public void setScale(ReliefScale scale) {
        this.scale = scale;
    }

    public void setScaleModifiedTime(long scaleModifiedTime) {
        this.scaleModifiedTime = scaleModifiedTime;
    }

}
