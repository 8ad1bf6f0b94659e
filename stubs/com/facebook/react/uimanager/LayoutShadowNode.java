// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.Dynamic;

/** A shadow node of the layout engine; with no layout engine here, props are only accepted. */
public class LayoutShadowNode extends ReactShadowNodeImpl {
  public LayoutShadowNode() {}

  public void setMargins(int index, Dynamic margin) {}
}
