/*
 * Stores the selection time for all relation classes and makes them Serializable. The field stays
 * 0 until a constructor or caller sets it.
 */
package services.migraine.migrainerel;

import java.io.Serializable;

public abstract class BaseRelationImpl
        implements BaseRelation, Serializable {

    private static final long serialVersionUID = 8934055491356769272L;

    private long selectionTime;

    @Override
    public long getSelectionTime() {
        return selectionTime;
    }

    @Override
    public void setSelectionTime(long selectionTime) {
        this.selectionTime = selectionTime;
    }

}
