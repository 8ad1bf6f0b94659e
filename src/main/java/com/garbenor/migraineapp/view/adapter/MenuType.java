/*
 * Six constants naming menu actions, with no fields or behavior.
 */
package com.garbenor.migraineapp.view.adapter;

public enum MenuType {
  HIDE,
  UNHIDE,
  ADD_ITEM,
  ARRANGE_ITEMS,
  REMOVE_ITEMS,
  INFORMATION
}
