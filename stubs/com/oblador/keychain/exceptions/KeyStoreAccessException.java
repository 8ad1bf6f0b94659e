// Stand-in for react-native-keychain (com.oblador.keychain), a React Native library no registry here serves: the members the app calls.
package com.oblador.keychain.exceptions;

import java.security.GeneralSecurityException;

public class KeyStoreAccessException extends GeneralSecurityException {
  public KeyStoreAccessException(String message) {
    super(message);
  }

  public KeyStoreAccessException(String message, Throwable cause) {
    super(message, cause);
  }
}
