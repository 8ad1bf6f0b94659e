package host

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The alarms the app sets and the notifications it posts, as the system holds them. */
object Alarms {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The operation of the latest alarm set for [receiver], or null. */
    fun alarmFor(receiver: Class<*>): PendingIntent? =
        shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .mapNotNull { it.operation }
            .lastOrNull { shadowOf(it).savedIntent.component?.className == receiver.name }

    /** Fires the alarm set for [receiver] as the alarm manager does, and returns its intent. */
    fun fire(receiver: Class<*>): PendingIntent {
        val alarm = alarmFor(receiver) ?: throw AssertionError("no alarm set for " + receiver.name)
        alarm.send()
        return alarm
    }

    /** Waits until notification [id] (with [tag]) is posted; returns it or null. */
    fun awaitNotification(id: Int, tag: String? = null): Notification? {
        AppBackend.await { notification(id, tag) != null }
        return notification(id, tag)
    }

    fun notification(id: Int, tag: String? = null): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(tag, id)

    /** The class of the screen a notification's content intent opens (the last one of several). */
    fun target(pendingIntent: PendingIntent): String? =
        shadowOf(pendingIntent).savedIntents.last().component?.className
}
