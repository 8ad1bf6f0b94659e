// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/** A fragment whose view is the React component named in its arguments. */
public class ReactFragment extends Fragment {
  protected static final String ARG_COMPONENT_NAME = "arg_component_name";
  protected static final String ARG_LAUNCH_OPTIONS = "arg_launch_options";
  protected static final String ARG_FABRIC_ENABLED = "arg_fabric_enabled";

  public ReactFragment() {}

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Bundle args = getArguments();
    ReactRootView root = new ReactRootView(requireContext());
    if (args != null && args.getString(ARG_COMPONENT_NAME) != null) {
      root.setIsFabric(args.getBoolean(ARG_FABRIC_ENABLED));
      ReactNativeHost host = ((ReactApplication) requireActivity().getApplication()).getReactNativeHost();
      root.startReactApplication(host.getReactInstanceManager(), args.getString(ARG_COMPONENT_NAME), args.getBundle(ARG_LAUNCH_OPTIONS));
    }
    return root;
  }

  /** As the host's delegate does: the fragment's activity becomes the React instance's current one. */
  @Override
  public void onResume() {
    super.onResume();
    ReactNativeHost host = ((ReactApplication) requireActivity().getApplication()).getReactNativeHost();
    if (host.hasInstance()) {
      host.getReactInstanceManager().onHostResume(getActivity(), (DefaultHardwareBackBtnHandler) getActivity());
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    ReactNativeHost host = ((ReactApplication) requireActivity().getApplication()).getReactNativeHost();
    if (host.hasInstance()) {
      host.getReactInstanceManager().onHostPause(getActivity());
    }
  }

  @Override
  public void onDestroy() {
    // In React Native the fragment's destroy also unmounts its root view; this stub only tells the
    // instance manager, so the root view keeps its label.
    super.onDestroy();
    ReactNativeHost host = ((ReactApplication) requireActivity().getApplication()).getReactNativeHost();
    if (host.hasInstance()) {
      host.getReactInstanceManager().onHostDestroy(getActivity());
    }
  }

  public static class Builder {
    private @Nullable String mComponentName;
    private @Nullable Bundle mLaunchOptions;
    private boolean mFabricEnabled;

    public Builder() {}

    public Builder setComponentName(String componentName) {
      mComponentName = componentName;
      return this;
    }

    public Builder setLaunchOptions(@Nullable Bundle launchOptions) {
      mLaunchOptions = launchOptions;
      return this;
    }

    public Builder setFabricEnabled(boolean fabricEnabled) {
      mFabricEnabled = fabricEnabled;
      return this;
    }

    public ReactFragment build() {
      ReactFragment fragment = new ReactFragment();
      Bundle args = new Bundle();
      args.putString(ARG_COMPONENT_NAME, mComponentName);
      args.putBundle(ARG_LAUNCH_OPTIONS, mLaunchOptions);
      args.putBoolean(ARG_FABRIC_ENABLED, mFabricEnabled);
      fragment.setArguments(args);
      return fragment;
    }
  }
}
