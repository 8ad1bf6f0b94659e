/*
 * Clears every stored preference when the saved app id differs from the given one, including when
 * no id is stored yet, then records the new id.
 */
package com.sendbird.android.auth.internal.utils

import android.content.SharedPreferences
import app.authlog.AuthLogger2

internal fun SharedPreferences.resetIfAppIdChanged(appId: String) {
    val oldAppId: String? = getString("PREFERENCE_KEY_APP_ID", null)
    if (oldAppId != appId) {
        AuthLogger2.d("clear preferences because app id changed to $appId")
        edit().clear()
            .putString("PREFERENCE_KEY_APP_ID", appId)
            .apply()
    }
}
