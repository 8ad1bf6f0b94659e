/*
 * Pairs a patient-customizable item with a ReliefScale so the pair can be handled as a named
 * customizable itself, taking the wrapped item's name. deepHashCode and deepEquals extend the
 * superclass versions with the same two fields, so objects that compare equal also hash equally.
 */
package com.garbenor.migraineapp.view.model;

import java.io.Serializable;

import services.migraine.NamedPatientCustomizable;
import services.migraine.NamedPatientCustomizableImpl;
import services.migraine.ReliefScale;

public class ScaledNamedPatientCustomizableItem<T extends NamedPatientCustomizable<T>> extends NamedPatientCustomizableImpl<ScaledNamedPatientCustomizableItem<T>>
        implements Serializable {

    /**
     * For serialization compatibility.
     */
    private static final long serialVersionUID = 3092884421020591517L;

    /**
     * Shared empty array passed to the superclass, so the wrapper has no names of its own beyond
     * the single name copied from the item.
     */
    private static final String[] NONE_NAMES = new String[] {};

    private T item;

    private ReliefScale reliefScale;

    /**
     * The item must not be null, because its name is read before anything else. The name is copied
     * once here, so a later setItem leaves the wrapper's name unchanged.
     */
    public ScaledNamedPatientCustomizableItem(T item, ReliefScale reliefScale) {
        super(NONE_NAMES, null);
        super.setName(item.getName());
        this.item = item;
        this.reliefScale = reliefScale;
    }

    /**
     * Combines the superclass hash, the item's deep hash and the scale's hash with the multiplier
     * 31, counting a null field as 0, so the result matches the fields that deepEquals compares.
     */
    @Override
    public int deepHashCode() {
        final int prime = 31;
        int result = super.deepHashCode();
        result = prime * result + ((item == null) ? 0 : item.deepHashCode());
        result = prime * result + ((reliefScale == null) ? 0 : reliefScale.hashCode());
        return result;
    }

    /**
     * Get the item.
     * 
     * @return the item
     */
    public T getItem() {
        return item;
    }

    /**
     * Get the reliefScale.
     * 
     * @return the reliefScale
     */
    public ReliefScale getReliefScale() {
        return reliefScale;
    }

    /**
     * Set the item.
     * 
     * @param item the item to set
     */
    public void setItem(T item) {
        this.item = item;
    }

    /**
     * Set the reliefScale.
     * 
     * @param reliefScale the reliefScale to set
     */
    public void setReliefScale(ReliefScale reliefScale) {
        this.reliefScale = reliefScale;
    }

    /**
     * Two wrappers match when their items are deeply equal, their scales are equal (or both null)
     * and the superclass fields match, checked in that order with early exits.
     */
    @Override
    public boolean deepEquals(ScaledNamedPatientCustomizableItem<T> obj) {
        if (obj == this) return true;
        if (obj == null) return false;
        
        if (item == null) {
            if (obj.item != null) return false;
        }
        else if (!item.deepEquals(obj.item)) return false;
        
        if (reliefScale == null) {
            if (obj.reliefScale != null) return false;
        }
        else if (!reliefScale.equals(obj.reliefScale)) return false;
        
        return super.deepEquals(obj);
    }

}
