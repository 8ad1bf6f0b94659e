package errors

import com.sendbird.android.exception.SendbirdException

/** Error code of a failure whose cause is not known. */
const val ERROR_UNKNOWN = 800000

/** The error reported when a call ends with neither a result nor an error. */
fun unknownError(message: String? = null): SendbirdException =
    SendbirdException(message ?: "Unknown error.", ERROR_UNKNOWN)

object ErrorFactory {
    @JvmStatic
    fun unknownError(message: String?): SendbirdException = errors.unknownError(message)
}
