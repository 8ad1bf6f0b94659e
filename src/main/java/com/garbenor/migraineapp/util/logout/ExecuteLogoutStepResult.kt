/*
 * Outcome of one logout step: a success flag plus, for failures, the exception behind it.
 */
package com.garbenor.migraineapp.util.logout

data class ExecuteLogoutStepResult(
  val isSuccessful: Boolean,
  val error: Exception? = null,
) {
  companion object {
    fun success() = ExecuteLogoutStepResult(isSuccessful = true)
    fun failure(e: Exception) =
      ExecuteLogoutStepResult(isSuccessful = false, error = e)
  }
}
