/*
 * Empty abstract class with no members; it cannot be instantiated.
 */
package com.garbenor.migraineapp.view.adapter.grouping;

public abstract class GroupingBase {
}
