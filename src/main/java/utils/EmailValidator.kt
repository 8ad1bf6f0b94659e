package utils

import android.util.Patterns

/** Checks whether a string is a well-formed e-mail address. */
object EmailValidator {

    @JvmStatic
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
