/*
 * Declares the one property every relation carries: the selection time, held as a long.
 */
package services.migraine.migrainerel;

public interface BaseRelation {

    public long getSelectionTime();

    public void setSelectionTime(long selectionTime);

}
