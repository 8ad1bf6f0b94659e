// Stand-in for react-native-keychain (com.oblador.keychain), a React Native library no registry here serves: the members the app calls.
package com.oblador.keychain.exceptions;

import java.security.GeneralSecurityException;

public class CryptoFailedException extends GeneralSecurityException {
  public CryptoFailedException(String message) {
    super(message);
  }

  public CryptoFailedException(String message, Throwable cause) {
    super(message, cause);
  }
}
