// Stand-in for Yoga (com.facebook.yoga, part of React Native), which no registry here serves: the members the app calls.
package com.facebook.yoga;

public class YogaConstants {
  public static final float UNDEFINED = Float.NaN;

  public static boolean isUndefined(float value) {
    return Float.compare(value, UNDEFINED) == 0;
  }
}
