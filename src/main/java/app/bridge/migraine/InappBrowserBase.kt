/*
 * Base type that keeps the Android context and the notification intent for in-app browser
 * handlers.
 */
package app.bridge.migraine

import android.content.Context
import com.garbenor.service.notification.NotificationIntent

abstract class InappBrowserBase(val context: Context, @get:JvmName("getBrowserIntent") val hlBrowserIntent: NotificationIntent)
