// Stand-in for react-native-keychain (com.oblador.keychain), a React Native library no registry here serves: the members the app calls.
package com.oblador.keychain;

public enum SecurityLevel {
  ANY,
  SECURE_SOFTWARE,
  SECURE_HARDWARE
}
