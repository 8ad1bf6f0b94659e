package app.dialog

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.ui.binding.InputBinding
import app.ui.binding.LoginFormBinding

/** Base for the password watchers of DialogContents: only afterTextChanged does work. */
internal abstract class AfterTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

/** passwordInputContent: the submit button is enabled once a password is typed. */
internal class PasswordWatcher(private val binding: InputBinding) : AfterTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
        binding.confirmButton.isEnabled = !s.isNullOrEmpty()
    }
}

/**
 * newPasswordInputContent: the new password and its confirmation must both be typed and be the
 * same before submit is enabled; the confirmation's error shows while they differ.
 */
internal fun updateNewPasswordState(binding: LoginFormBinding) {
    val password = binding.newPasswordEditText.text?.toString().orEmpty()
    val confirmation = binding.confirmPasswordEditText.text?.toString().orEmpty()
    val matches = password == confirmation
    binding.emailError.visibility = if (confirmation.isNotEmpty() && !matches) View.VISIBLE else View.GONE
    binding.submitButton.isEnabled = password.isNotEmpty() && matches
}

internal class NewPasswordWatcher(private val binding: LoginFormBinding) : AfterTextWatcher() {
    override fun afterTextChanged(s: Editable?) = updateNewPasswordState(binding)
}

internal class ConfirmPasswordWatcher(private val binding: LoginFormBinding) : AfterTextWatcher() {
    override fun afterTextChanged(s: Editable?) = updateNewPasswordState(binding)
}
