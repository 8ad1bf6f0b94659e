/*
 * Lists three analytics tracking types; the constants carry no behaviour.
 */
package com.garbenor.migraineapp.tracking;

public enum HLAnalyticsTrackingType {
  BRAZE,
  PINPOINT,
  FIREBASE
}
