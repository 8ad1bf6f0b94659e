/*
 * Wraps a service-layer notification for the view, copying its id, title, text, type, status and
 * creation date at construction. The constructor also tries to build the intent opened when the
 * item is tapped and, for buddy-request notifications, reads the request's status from the
 * notification's extra JSON data. Errors in either step are logged rather than thrown.
 */
package com.garbenor.migraineapp.view.model

import android.content.Context
import android.content.Intent
import com.fasterxml.jackson.annotation.JsonIgnore
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.notifications.NotificationIntentBuilder
import services.migraine.MigraineNotificationType
import services.migraine.buddy.BuddyRequest
import services.migraine.buddy.BuddyRequestStatus
import services.notification.Notification
import services.notification.NotificationStatus
import utils.JsonUtils2
import java.util.Date

class NotificationItem(context: Context?, notification: Notification) {
    val id: Long = notification.id

    val title: String = notification.title

    val text: String = notification.text

    val type: String = notification.type

    /**
     * Mutable, unlike the other copied fields, so the item's status can change after construction.
     */
    var notificationStatus: NotificationStatus = notification.status

    val dateCreated: Date = notification.createdTime

    /**
     * Stays null unless the type matches a buddy request and its extra data parses.
     */
    var buddyRequestStatus: BuddyRequestStatus? = null

    /**
     * The annotation targets the getter, so Jackson serialization of this item skips the intent.
     */
    @get:JsonIgnore
    var activityIntent: Intent? = null

    /**
     * One try covers both steps: if building the intent throws, the buddy status is never read; if
     * the JSON read throws, the intent already built is kept.
     */
    init {
        try {
            activityIntent = NotificationIntentBuilder.getInstance().buildIntent(context, notification)
            // The type string is compared against the enum constant's string form, ignoring case.
            if (type.equals(MigraineNotificationType.BUDDY_REQUEST.toString(), ignoreCase = true)) {
                val buddyRequest = JsonUtils2.readFromJson<BuddyRequest>(notification.extraData, BuddyRequest::class.java)
                buddyRequestStatus = buddyRequest.status
            }
        } catch (e: Exception) {
            MainApplication.logException(NotificationItem::class.java.name, e)
        }
    }

}
