/*
 * Holds one untyped value tagged Left or Right; getLeft and getRight return it only for the
 * matching case, else null.
 */
package com.sendbird.android.auth.internal.utils

internal sealed class Either {

    data class Left(val value: Any?) : Either() {
        override fun toString(): String = "Either.Left(value: $value)"
    }

    data class Right(val value: Any?) : Either() {
        override fun toString(): String = "Either.Right(value: $value)"
    }

    fun getLeft() = (this as? Left)?.value
    fun getRight() = (this as? Right)?.value
}
