/*
 * Wraps a named, patient-customizable item so that the wrapper behaves as that item. Every
 * property getter and setter, and deepEquals, merge, deepHashCode, compareTo, equals and hashCode,
 * forward to the object the subclass returns from getBaseNPC. Subclasses own the field and supply
 * getBaseNPC, setBaseNPC and clone, while the selection time comes from BaseRelationImpl. The
 * selection time plays no part in equality, hashing or ordering, so two relations to equal items
 * at different times are equal. Each forwarding call throws NullPointerException when the wrapped
 * item is null.
 */
package services.migraine.migrainerel;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import services.common.SyncState;
import services.migraine.NamedPatientCustomizable;

/**
 * U is the concrete relation class itself, so compareTo, deepEquals, merge and clone work on the
 * same relation type rather than on the base class.
 */
public abstract class BaseNPCRelation<T extends NamedPatientCustomizable, U extends BaseNPCRelation<T, U>>
        extends BaseRelationImpl
        implements NamedPatientCustomizable<U>, Comparable<U> {

    private static final long serialVersionUID = 8934055491356769262L;

    @Override
    public int compareTo(U t) {
        // Ordering follows the wrapped items alone; selection time is never consulted, not even to
        // break ties.
        return this.getBaseNPC().compareTo(t.getBaseNPC());
    }

    @Override
    public boolean deepEquals(U t) {
        return this.getBaseNPC().deepEquals(t.getBaseNPC());
    }

    @Override
    public void merge(U t) {
        // Merges the other relation's item into this relation's item in place; the other
        // relation's selection time is not taken over.
        this.getBaseNPC().merge(t.getBaseNPC());
    }

    @Override
    public abstract U clone();

    @Override
    public int deepHashCode() {
        return this.getBaseNPC().deepHashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Requires the exact same runtime class, so an instance of a subclass never equals an
        // instance of its parent class.
        if (o == null || getClass() != o.getClass())
            return false;
        return this.getBaseNPC().equals(((BaseNPCRelation<?, ?>) o).getBaseNPC());
    }

    /**
     * Hidden from Jackson so the item is not written as a nested object; its properties appear
     * instead through the forwarding getters on the relation itself.
     */
    @JsonIgnore
    public abstract T getBaseNPC();

    @Override
    public String getCategory() {
        return this.getBaseNPC().getCategory();
    }

    @Override
    public String getClientId() {
        return this.getBaseNPC().getClientId();
    }

    @Override
    public String getIconUrl() {
        return this.getBaseNPC().getIconUrl();
    }

    @Override
    public String getKeyName() {
        return this.getBaseNPC().getKeyName();
    }

    @Override
    public Date getLastModifiedTime() {
        return this.getBaseNPC().getLastModifiedTime();
    }

    @Override
    public String getName() {
        return this.getBaseNPC().getName();
    }

    @Override
    public long getServerId() {
        return this.getBaseNPC().getServerId();
    }

    @Override
    public SyncState getSyncState() {
        return this.getBaseNPC().getSyncState();
    }

    @Override
    public Long getUserId() {
        return this.getBaseNPC().getUserId();
    }

    @Override
    public boolean hasNameAsNone() {
        return this.getBaseNPC().hasNameAsNone();
    }

    @Override
    public int hashCode() {
        // Hashes the item alone, which keeps it consistent with equals, since equals also ignores
        // the selection time.
        return this.getBaseNPC().hashCode();
    }

    @Override
    public boolean isNoneItem() {
        return this.getBaseNPC().isNoneItem();
    }

    /**
     * Replaces the wrapped item; after this call every forwarding getter and setter acts on the
     * new object.
     */
    public abstract void setBaseNPC(T baseNPC);

    @Override
    public void setCategory(String category) {
        // Setters write through to the wrapped item, so a change made through the relation is seen
        // by every other holder of that same item object.
        this.getBaseNPC().setCategory(category);
    }

    @Override
    public void setClientId(String clientId) {
        this.getBaseNPC().setClientId(clientId);
    }

    @Override
    public void setIconUrl(String iconUrl) {
        this.getBaseNPC().setIconUrl(iconUrl);
    }

    @Override
    public void setKeyName(String keyName) {
        this.getBaseNPC().setKeyName(keyName);
    }

    @Override
    public void setLastModifiedTime(Date date) {
        this.getBaseNPC().setLastModifiedTime(date);
    }

    @Override
    public void setName(String name) {
        this.getBaseNPC().setName(name);
    }

    @Override
    public void setNoneItem(boolean noneItem) {
        this.getBaseNPC().setNoneItem(noneItem);
    }

    @Override
    public void setServerId(long serverId) {
        this.getBaseNPC().setServerId(serverId);
    }

    @Override
    public void setSyncState(SyncState syncState) {
        this.getBaseNPC().setSyncState(syncState);
    }

    @Override
    public void setUserId(Long userId) {
        this.getBaseNPC().setUserId(userId);
    }

    @Override
    public boolean isVisible() {
        return this.getBaseNPC().isVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        this.getBaseNPC().setVisible(visible);
    }
}
