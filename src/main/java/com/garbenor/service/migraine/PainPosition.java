/*
 * Turns a collection of head and neck pain positions into display strings by looking up each
 * constant's name as a key in the PainLocation resource bundle for the given locale.
 */
package com.garbenor.service.migraine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * enum of pain positions.
 */
public enum PainPosition {
  RIGHT_HEAD, LEFT_HEAD, RIGHT_TEMPLE, RIGHT_EYE, BETWEEN_EYES, LEFT_EYE, LEFT_TEMPLE, RIGHT_CHEEK, LEFT_CHEEK, RIGHT_JAW, TEETH, LEFT_JAW, TOP_LEFT_BACK_HEAD, TOP_RIGHT_BACK_HEAD, LEFT_BACK_HEAD, RIGHT_BACK_HEAD, LEFT_NECK, RIGHT_NECK, ;
  private final static String BUNDLE_NAME_PAIN_POSITION = "com.garbenor.service.migraine.PainLocation";

  public static List<String> getLocalizedNames(Collection<PainPosition> triggers, Locale locale) {
    List<String> names = null;
    // A null collection yields an empty list, and the bundle is then never loaded.
    if (triggers == null) {
      names = new ArrayList<>();
    }
    else {
      names = new ArrayList<>(triggers.size());
      ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME_PAIN_POSITION, locale);
      
      for (PainPosition pos : triggers) {
        // A missing key falls back to the raw constant name, so LEFT_NECK stays "LEFT_NECK" and
        // the output keeps the input's order and size.
        if (bundle.containsKey(pos.name())) {
          names.add(bundle.getString(pos.name()));
        }
        else {
          names.add(pos.name());
        }
      }
    }
    return names;
  }
}
