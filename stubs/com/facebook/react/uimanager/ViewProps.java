// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react.uimanager;

public class ViewProps {
  public static final String MARGIN = "margin";
  public static final String MARGIN_VERTICAL = "marginVertical";
  public static final String MARGIN_HORIZONTAL = "marginHorizontal";
  public static final String MARGIN_LEFT = "marginLeft";
  public static final String MARGIN_RIGHT = "marginRight";
  public static final String MARGIN_TOP = "marginTop";
  public static final String MARGIN_BOTTOM = "marginBottom";
  public static final String MARGIN_START = "marginStart";
  public static final String MARGIN_END = "marginEnd";

  /** Spacing slots (left 0, top 1, right 2, bottom 3, start 4, end 5, horizontal 6, vertical 7, all 8) in prop order. */
  public static final int[] PADDING_MARGIN_SPACING_TYPES = new int[] {8, 7, 6, 4, 5, 1, 3, 0, 2};
}
