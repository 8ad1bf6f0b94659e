/*
 * Token and its type for push registration, tagged with server field names.
 */
package com.sendbird.android.auth.user

import serialization.ServerFieldName

data class PushData(
    @ServerFieldName("token")
    val token: String,
    @ServerFieldName("tokenType")
    val tokenType: String,
)
