// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react.uimanager;

public class ReactShadowNodeImpl implements ReactShadowNode {
  public ReactShadowNodeImpl() {}

  @Override
  public void onBeforeLayout(NativeViewHierarchyOptimizer nativeViewHierarchyOptimizer) {}

  @Override
  public void setLocalData(Object data) {}
}
