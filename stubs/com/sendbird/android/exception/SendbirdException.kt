// Stand-in for com.sendbird.android.exception.SendbirdException (Sendbird Chat SDK v4, not served here): message, cause and error code.
package com.sendbird.android.exception

open class SendbirdException(message: String?, cause: Throwable?, val code: Int) : Exception(message, cause) {
    constructor(message: String?, code: Int) : this(message, null, code)
    constructor(cause: Throwable?) : this(cause?.message, cause, 0)
    constructor(cause: Throwable?, code: Int) : this(cause?.message, cause, code)
}
