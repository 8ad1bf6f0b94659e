/*
 * Declares one logout operation in Kotlin coroutine form: the Continuation receives the
 * ExecuteLogoutStepResult, and the Object return carries the call's outcome.
 */
package com.garbenor.migraineapp.util.logout;

import kotlin.coroutines.Continuation;

public interface LogoutAction {
  public Object logout(Continuation<? super ExecuteLogoutStepResult> continuation);
}
