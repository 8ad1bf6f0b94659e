/*
 * Wraps another customizable item with a relief scale while itself being a customizable item. It
 * copies its name from the wrapped item at construction and reads its category from the wrapped
 * item on every call. deepEquals and deepHashCode extend the superclass versions with the item and
 * the scale, so the two stay consistent.
 */
package com.garbenor.migraineapp.view.model;

import java.io.Serializable;

import services.migraine.NamedPatientCustomizable;
import services.migraine.NamedPatientCustomizableImpl;
import services.migraine.ReliefScale;

public class ScaledNamedPatientCustomizable<T extends NamedPatientCustomizable<T>>
        extends NamedPatientCustomizableImpl<ScaledNamedPatientCustomizable<T>>
        implements Serializable {

    private static final long serialVersionUID = 3092884421020591517L;
    private static final String[] NONE_NAMES = new String[0];

    private T item;
    private ReliefScale reliefScale;

    @Override
    public boolean deepEquals(ScaledNamedPatientCustomizable<T> o) {
        if (o == this)
            return true;
        if (o == null)
            return false;
        if (item == null) {
            if (o.item != null)
                return false;
        } else if (!item.deepEquals(o.item))
            return false;
        if (reliefScale == null) {
            if (o.reliefScale != null)
                return false;
        } else if (!reliefScale.equals(o.reliefScale))
            return false;
        return super.deepEquals(o);
    }

    /**
     * item must be non-null because its name is read here, and a later setItem does not update the
     * copied name.
     */
    public ScaledNamedPatientCustomizable(T item, ReliefScale reliefScale) {
        super(NONE_NAMES, null);
        setName(item.getName());
        this.item = item;
        this.reliefScale = reliefScale;
    }

    /**
     * Standard fold with multiplier 31 that starts from the superclass hash, where null fields
     * contribute 0.
     */
    public @Override int deepHashCode() {
        final int prime = 31;
        int result = super.deepHashCode();
        result = prime * result + ((item == null) ? 0 : item.deepHashCode());
        result = prime * result + ((reliefScale == null) ? 0 : reliefScale.hashCode());
        return result;
    }

    @Override
    public String getCategory() {
        return item.getCategory();
    }

    public T getItem() {
        return item;
    }

    public ReliefScale getReliefScale() {
        return reliefScale;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public void setReliefScale(ReliefScale reliefScale) {
        this.reliefScale = reliefScale;
    }

}
