/*
 * Holds CardListStore's fully qualified class name for package code.
 */
package com.garbenor.migraineapp.braze;

public abstract class OtherClassNames {
    static final String otherClassName = CardListStore.class.getName();
}
