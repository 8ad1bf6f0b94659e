/*
 * Adds no members of its own and carries only what VariationCallback declares.
 */
package com.garbenor.migraineapp.pressure;

public interface PressureBase extends VariationCallback {

}
