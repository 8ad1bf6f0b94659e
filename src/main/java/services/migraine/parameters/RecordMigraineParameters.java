/*
 * Wraps one migraine event as a mutable bean; the no-argument constructor leaves it null until
 * setMigraine is called.
 */
package services.migraine.parameters;

import services.migraine.MigraineEvent;

public class RecordMigraineParameters {
    /**
     * Holds the same text as the field name, migraine.
     */
    public static final String MIGRAINE_PARAM_NAME = "migraine";

    private MigraineEvent migraine;

    public RecordMigraineParameters() {
    }

    public RecordMigraineParameters(MigraineEvent migraine) {
        this.migraine = migraine;
    }

    public MigraineEvent getMigraine() {
        return migraine;
    }

    public void setMigraine(MigraineEvent migraine) {
        this.migraine = migraine;
    }
}
