/*
 * Wraps a lambda as an m_2: each call to a passes the non-null Boolean and nullable exception
 * straight through.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.m_2

internal class BooleanPrimitiveResultCallbackAdapter(
    private val callback: (Boolean, SendbirdException?) -> Unit,
) : m_2 {
    override fun a(result: Boolean, e: SendbirdException?) {
        callback.invoke(result, e)
    }
}
