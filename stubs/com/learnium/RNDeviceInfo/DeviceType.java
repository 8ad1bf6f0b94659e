// Stand-in for react-native-device-info (com.learnium.RNDeviceInfo), a React Native library no registry here serves: the members the app calls.
package com.learnium.RNDeviceInfo;

public enum DeviceType {
  HANDSET,
  TABLET,
  TV,
  UNKNOWN
}
