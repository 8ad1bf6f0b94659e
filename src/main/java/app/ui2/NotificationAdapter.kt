/*
 * Supplies notification rows to an AdapterView through BaseAdapter. Each row shows an icon chosen
 * from the notification's type and buddy request status, a title, text, the creation date and
 * time, and an opacity set by read status. getView reuses recycled rows through a components
 * object stored in the row's tag, so child view lookups run only when a row is first inflated. A
 * null item list is treated as empty.
 */
package app.ui2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.resources.R
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.view.model.NotificationItem
import java.text.DateFormat
import java.util.Locale
import services.migraine.MigraineNotificationType
import services.migraine.buddy.BuddyRequestStatus
import services.notification.NotificationStatus

class NotificationAdapter(private val context: Context, items: List<NotificationItem>?) : BaseAdapter() {
    /**
     * Null input becomes an empty list, so getCount returns 0 instead of failing.
     */
    private val items: List<NotificationItem> = items ?: emptyList()

    override fun getItem(position: Int): NotificationItem? =
        if (items.isEmpty()) null else items[position]

    /**
     * The row id is the notification's own id, or 0 when there are no items.
     */
    override fun getItemId(position: Int): Long =
        if (items.isEmpty()) 0L else items[position].id

    override fun getCount(): Int = items.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var resultView = convertView
        val components: NotificationItemComponents
        // A row is inflated only when no recycled view is offered. Its child views are looked up
        // once here and kept in the tag for later reuse.
        if (resultView == null) {
            resultView = LayoutInflater.from(context).inflate(R.layout.notificationItem, parent, false)
            val root = resultView.findViewById<View>(R.id.rootView)
            val icon = resultView.findViewById<ImageView>(R.id.icon)
            val title = resultView.findViewById<TextView>(R.id.title)
            val text = resultView.findViewById<TextView>(R.id.text)
            val time = resultView.findViewById<TextView>(R.id.time)
            val date = resultView.findViewById<TextView>(R.id.date)
            components = NotificationItemComponents(root, icon, title, text, time, date)
            resultView.tag = components
        } else {
            // A recycled view carries the components object stored in its tag when it was
            // inflated, because every inflated row has its tag set in the branch above.
            components = resultView.tag as NotificationItemComponents
        }

        val item = items[position]
        val type = item.type
        // The type string is matched against each enum constant's string form while ignoring case.
        // Any type that matches neither constant gets the default icon.
        if (MigraineNotificationType.BUDDY_REQUEST.toString().equals(type, ignoreCase = true)) {
            // A buddy request whose status is neither PENDING nor ACCEPTED has no icon set here,
            // so the row keeps whatever icon it already shows.
            if (item.buddyRequestStatus == BuddyRequestStatus.PENDING) {
                components.getIcon().setImageResource(R.drawable.pendingBuddy)
            } else if (item.buddyRequestStatus == BuddyRequestStatus.ACCEPTED) {
                components.getIcon().setImageResource(R.drawable.acceptedBuddy)
            }
        } else if (MigraineNotificationType.URL.toString().equals(type, ignoreCase = true)) {
            components.getIcon().setImageResource(R.drawable.url)
        } else {
            components.getIcon().setImageResource(R.drawable.defaultIcon)
        }

        components.getTitle().text = item.title
        components.getText().text = item.text
        // The date uses the locale's short date style. The time follows the system 12- or 24-hour
        // setting, read through MainApplication's app context rather than the adapter's context.
        components.getDate().text = DateFormat.getDateInstance(
            DateFormat.SHORT,
            Locale.getDefault()
        ).format(item.dateCreated)
        components.getTime().text = android.text.format.DateFormat.getTimeFormat(MainApplication.Companion.getAppContext())
            .format(item.dateCreated)
        // Read notifications are shown faded
        val alpha = if (item.notificationStatus == NotificationStatus.READ) 0.6f else 1.0f
        // Alpha is set on every bind, faded or full, so a recycled row never keeps the faded look
        // of an earlier read item.
        components.getRoot().alpha = alpha
        return resultView
    }

    /**
     * Holds one row's child views so that getView can refill a recycled row without searching its
     * layout again.
     */
    private class NotificationItemComponents(
        private val root: View,
        private val icon: ImageView,
        private val title: TextView,
        private val text: TextView,
        private val time: TextView,
        private val date: TextView
    ) {
        fun getIcon(): ImageView = icon
        fun getTitle(): TextView = title
        fun getText(): TextView = text
        fun getDate(): TextView = date
        fun getTime(): TextView = time
        fun getRoot(): View = root
    }
}
