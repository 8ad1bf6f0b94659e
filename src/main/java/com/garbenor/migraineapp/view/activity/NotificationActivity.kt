/*
 * Shows the signed-in user's notification inbox as a paged list, keeps it in step with
 * connectivity and lets the user mark notifications as read, one at a time or all at once. Each
 * server call runs in its own ProgressDialogTask held in a field, so a call of the same kind that
 * is still running can be skipped or cancelled. Page loads go through loadNotifications, which
 * fills the shared lstNotificationItem behind the adapter. The mark-read paths update item status,
 * cancel the matching system notification and then call updateMarkReadVisibility. The companion
 * builds start intents, optionally carrying a notification id that onCreate opens directly.
 */
package com.garbenor.migraineapp.view.activity

import android.app.ActivityOptions
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui2.NotificationAdapter
import analytics.Analytics
import broadcast.BroadcastManagers
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garbenor.android.common.DeviceInfo
import com.garbenor.android.common.Messages
import com.garbenor.migraineapp.command.CommandFactory
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.AsapFont
import com.garbenor.migraineapp.util.UrlLauncher
import com.garbenor.migraineapp.view.model.NotificationItem
import com.garbenor.migraineapp.view.util.ProgressDialogTask
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.notification.NotificationService
import com.garbenor.service.notification.NotificationServiceConfig
import com.garbenor.service.notification.NotificationServiceFactory
import java.util.Date
import java.util.Vector
import app.resources.R
import cache.retrofit.ActivityUtils
import services.common.ConnectionException
import services.common.Tuple
import services.notification.Notification
import services.notification.NotificationStatus
import toast.ToastUtils
import utils.JsonUtils
import utils.ValueMapper

/**
 * Handles clicks for the back button and the "mark all read" layout through onClick, and handles
 * list rows through onItemClick.
 */
class NotificationActivity : BaseAppCompatActivity(), View.OnClickListener, AdapterView.OnItemClickListener {

    private lateinit var llOffline: LinearLayout
    private lateinit var lblHaveNoNotification: TextView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var lvNotification: ListView
    private lateinit var adNotification: NotificationAdapter
    /**
     * Created as a Vector in initViews, and the same instance is handed to the adapter. Changing
     * it and then calling notifyDataSetChanged is how the list view is refreshed.
     */
    private lateinit var lstNotificationItem: MutableList<NotificationItem>
    private lateinit var markReadLayout: LinearLayout
    private lateinit var notificationManager: NotificationManager

    /**
     * Each task field keeps the last task of its kind, so a new request can check whether one is
     * still RUNNING.
     */
    private var loadNotificationsTask: ProgressDialogTask<Void, List<NotificationItem>>? = null
    private var markAllReadTask: ProgressDialogTask<Void, List<Long>>? = null
    private var markItemReadTask: ProgressDialogTask<Void, Void>? = null
    private var notificationCountTask: ProgressDialogTask<Void, Long>? = null
    private var notificationDetailTask: ProgressDialogTask<String, Notification>? = null

    private lateinit var loadingFooterView: RelativeLayout
    /**
     * Paging state. endOfList is set when a page comes back short, loadingMore blocks a second
     * scroll-triggered load, and page is the last page number requested (1-based).
     */
    private var endOfList: Boolean = false
    private var loadingMore: Boolean = false
    private var page = 1

    /**
     * This is the only caller of refreshNotifications in the class. It is registered in onResume
     * and unregistered in onPause, so it only reacts while the screen is in the foreground.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshNotifications()
        }
    }

    // Type of the map the analytics event parameters are read into
    class NotificationTypeToken : TypeToken<Map<String, String>>()

    /**
     * The order matters: setupToolbar and initViews must assign the lateinit views before
     * setupListeners uses them. showOfflineState(false) also reaches updateMarkReadVisibility,
     * which reads llOffline and markReadLayout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.requestPortraitOrientation(this)

        setContentView(R.layout.activity_notification)
        ActivityUtils.applyWindowInsets(this, R.id.notification_activity)

        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        setupToolbar()
        initViews()
        setupListeners()

        lblHaveNoNotification.visibility = View.GONE

        showOfflineState(false)

        /**
         * This is the extra put by newIntentWithSenderId. When it is present, the referenced
         * notification is fetched and opened straight away.
         */
        val senderAppNotificationId = intent.getStringExtra("senderAppNotificationId")
        if (senderAppNotificationId != null) {
            openNotificationById(senderAppNotificationId)
        }
    }

    /**
     * Unregistering here balances the registration in onResume, so the receiver is registered at
     * most once at a time.
     */
    public override fun onPause() {
        BroadcastManagers.getGlobalBroadcastManager()
                .unregisterReceiver(this, connectivityReceiver)

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        BroadcastManagers.getGlobalBroadcastManager()
                .registerReceiver(this, connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED)
    }

    /**
     * Builds the notification service config from the migraine service's auth token and user id,
     * the app version, this device's id and two message-resource values.
     */
    private fun createNotificationServiceConfig(): NotificationServiceConfig {
        val migraineService = MigraineServiceFactory.migraineService
        val deviceInfoFetcher = DeviceInfo.getDeviceInfoFetcher(MainApplication.getAppContext())
        return NotificationServiceConfig(
            migraineService.authToken, MainApplication.getAppVersion(),
            Messages.getString("NotificationService.gcmSenderId"),
            migraineService.userId, deviceInfoFetcher.deviceId,
            MainApplication.getAppContext(), Messages.getString("MigraineService.appId"))
    }

    /**
     * Unlike the other loaders, this one cancels a running count task rather than skipping the new
     * request, so the newest caller wins. The callback receives Tuple(count, null) on success or
     * Tuple(null, exception) on failure.
     */
    private fun loadNotificationCount(callback: ValueMapper) {
        notificationCountTask?.takeIf { it.status == AsyncTask.Status.RUNNING }?.cancel(true)

        notificationCountTask = object : ProgressDialogTask<Void, Long>(this) {
            override fun doInBackground2(vararg voids: Void): Long {
                return MigraineServiceFactory.migraineService.getNotificationCount(true)
            }

            override fun onSuccess(count: Long) {
                callback.apply(Tuple<Long, Void>(count, null))
            }

            override fun onError(e: Exception) {
                // Connection failures skip the base error handling; they are reported only through
                // the callback's tuple.
                if (e !is ConnectionException) {
                    super.onError(e)
                }
                callback.apply(Tuple<Void, Exception>(null, e))
            }
        }

        notificationCountTask?.executeOnExecutor(NotificationService.EXECUTOR)
    }

    /**
     * Returns without doing anything if a detail fetch is already running. The progress dialog is
     * shown while the notification is looked up by its external id.
     */
    private fun openNotificationById(externalId: String) {
        notificationDetailTask?.takeIf { it.status == AsyncTask.Status.RUNNING }?.let {
            return
        }

        notificationDetailTask = object : ProgressDialogTask<String, Notification>(this) {
            override fun doInBackground2(vararg strings: String): Notification {
                val service = NotificationServiceFactory.getNotificationService(createNotificationServiceConfig())
                return service.getNotificationByExternalId(externalId)
            }

            override fun onSuccess(result: Notification) {
                val notificationItem = NotificationItem(this@NotificationActivity, result)
                // "URL" items are launched with the custom enter animation. All other types go
                // through openActivity with the item's intent.
                if ("URL" == notificationItem.type) {
                    launchWithBundle(notificationItem.activityIntent, ActivityOptions.makeCustomAnimation(context, R.anim.enter, 0).toBundle())
                } else {
                    openActivity(notificationItem.activityIntent)
                }
            }
        }.apply { setShowProgressDialog(true) }

        notificationDetailTask?.executeOnExecutor(NotificationService.EXECUTOR, externalId)
    }

    /**
     * Reloads only when the list is empty, so a connectivity change never replaces rows already
     * shown. When offline with rows present, the rows stay and the offline panel stays hidden.
     */
    private fun refreshNotifications() {
        val isOnline = DeviceInfo.getDeviceInfoFetcher(MainApplication.getAppContext()).isOnline
        if (isOnline) {
            showOfflineState(false)
            if (lstNotificationItem.isEmpty()) {
                page = 1
                loadNotifications(true, true, false, page)
            }
        } else if (lstNotificationItem.isEmpty()) {
            showOfflineState(true)
        }
    }

    /**
     * Replaces the action bar with a custom layout. The mark-all-read layout starts hidden until
     * updateMarkReadVisibility decides otherwise.
     */
    private fun setupToolbar() {
        supportActionBar?.apply {
            setCustomView(R.layout.action_bar_custom)
            setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            setBackgroundDrawable(ContextCompat.getDrawable(this@NotificationActivity, R.color.action_bar_background))
        }

        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)

        val flag = findViewById<TextView>(R.id.flag)
        flag.setText(R.string.notifications_title)
        flag.typeface = AsapFont.BOLD.typeFace

        markReadLayout = findViewById(R.id.markReadAll)
        markReadLayout.visibility = View.GONE
        markReadLayout.setOnClickListener(this)
    }

    private fun setupListeners() {
        lvNotification.onItemClickListener = this

        // Pull-to-refresh restarts at page 1 and drops the footer. It then loads with
        // clearExisting set and no dialog, which is the combination that shows the "refreshed"
        // toast.
        swipeRefreshLayout.setOnRefreshListener {
            page = 1
            if (lvNotification.footerViewsCount > 0) {
                lvNotification.removeFooterView(loadingFooterView)
            }
            loadNotifications(false, true, true, page)
        }

        // Loads the next page once the list is scrolled to its last item
        lvNotification.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // A scrollState of 0 is the idle state. Example: with 20 rows, once the last
                // visible position reaches 19, page goes from 1 to 2 and the footer spinner is
                // added before the request.
                if (scrollState == 0 && view.lastVisiblePosition >= lstNotificationItem.size - 1) {
                    // Four guards prevent duplicate appends: an empty list, a reached end, an
                    // append already in flight, or any load task still running.
                    if (lstNotificationItem.isNotEmpty() && !endOfList && !loadingMore && loadNotificationsTask?.status != AsyncTask.Status.RUNNING) {
                        loadingMore = true
                        page++
                        if (lvNotification.footerViewsCount == 0) {
                            lvNotification.addFooterView(loadingFooterView)
                        }
                        loadNotifications(false, false, false, page)
                    }
                }
            }
        })
    }

    private fun initViews() {
        llOffline = findViewById(R.id.llOffline)
        lblHaveNoNotification = findViewById(R.id.txtHaveNoNotification)

        lvNotification = findViewById(R.id.lvNotification)
        lstNotificationItem = Vector()
        adNotification = NotificationAdapter(this, lstNotificationItem)
        lvNotification.adapter = adNotification

        swipeRefreshLayout = findViewById(R.id.swipe_layout)
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getColor(R.color.refresh_progress_background))
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_scheme_first, R.color.refresh_scheme_second)

        val density = resources.displayMetrics.density
        // Adds 0.5 and truncates to round the dimension to the nearest pixel, for example 47.6
        // becomes 48. The result is used as both the width and height of the spinner.
        val strokeWidth = (resources.getDimension(R.dimen.loading_footer_size) + 0.5f).toInt()
        val progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleLarge).apply {
            isIndeterminate = true
            visibility = View.VISIBLE
        }

        val params = RelativeLayout.LayoutParams(strokeWidth, strokeWidth).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }

        // The footer is built once and reused; callers check footerViewsCount before adding or
        // removing it so it is never attached twice.
        loadingFooterView = RelativeLayout(this).apply {
            addView(progressBar, params)
        }
    }

    /**
     * showProgressDialog chooses the modal dialog, clearExisting replaces rather than appends, and
     * showErrorToast, despite its name, enables the success toast after a silent refresh. Returns
     * early if a load is already running.
     */
    private fun loadNotifications(showProgressDialog: Boolean, clearExisting: Boolean, showErrorToast: Boolean, page: Int) {
        loadNotificationsTask?.takeIf { it.status == AsyncTask.Status.RUNNING }?.let {
            return
        }

        loadNotificationsTask = object : ProgressDialogTask<Void, List<NotificationItem>>(this) {
            override fun doInBackground2(vararg voids: Void): List<NotificationItem> {
                val newList = Vector<NotificationItem>()
                val migraineService = MigraineServiceFactory.migraineService
                // A userId of -1 produces an empty page without calling the server. onSuccess then
                // treats that as the end of the list.
                if (migraineService.userId != -1L) {
                    val notificationList = migraineService.getNotifications(false, page, 20)
                    for (notification in notificationList) {
                        newList.add(NotificationItem(this@NotificationActivity, notification))
                    }
                }
                return newList
            }

            override fun onSuccess(result: List<NotificationItem>) {
                // When clearExisting is set, the page replaces the current rows, as on a refresh.
                // Otherwise it is appended, as when scrolling for more.
                if (clearExisting) {
                    lstNotificationItem.clear()
                }
                lstNotificationItem.addAll(result)
                adNotification.notifyDataSetChanged()

                // An empty result swaps the list for the "no notifications" label, and a non-empty
                // one swaps it back.
                if (lstNotificationItem.isEmpty()) {
                    swipeRefreshLayout.visibility = View.GONE
                    lblHaveNoNotification.visibility = View.VISIBLE
                } else {
                    lblHaveNoNotification.visibility = View.GONE
                    swipeRefreshLayout.visibility = View.VISIBLE
                }

                swipeRefreshLayout.isRefreshing = false
                updateMarkReadVisibility()

                if (!showProgressDialog && showErrorToast) {
                    ToastUtils.getToastInstance(this@NotificationActivity, R.string.notifications_refreshed, Toast.LENGTH_SHORT).show()
                }

                loadingMore = false
                // Pages hold 20 items, so a shorter page means there is nothing more to fetch.
                // Example: page 3 returning 7 items sets endOfList and removes the footer, while a
                // full page keeps the footer for the next scroll.
                if (result.size < 20) {
                    endOfList = true
                    if (lvNotification.footerViewsCount != 0) {
                        lvNotification.removeFooterView(loadingFooterView)
                    }
                } else {
                    endOfList = false
                    if (lvNotification.footerViewsCount == 0) {
                        lvNotification.addFooterView(loadingFooterView)
                    }
                }
            }

            override fun onError(e: Exception) {
                // A connection failure shows the offline panel only when nothing is displayed yet.
                // Any other exception goes to the base handler.
                if (e is ConnectionException) {
                    if (lstNotificationItem.isEmpty()) {
                        showOfflineState(true)
                    }
                    ToastUtils.getToastInstance(this@NotificationActivity, R.string.connection_error, Toast.LENGTH_SHORT).show()
                    MainApplication.logException(NotificationActivity::class.java.name, e)
                } else {
                    super.onError(e)
                }

                loadingMore = false
                // Rolls back the increment made by the scroll listener so the next scroll asks for
                // the same page again. Example: a failed request for page 3 leaves page at 2.
                if (!clearExisting) this@NotificationActivity.page--
                swipeRefreshLayout.isRefreshing = false
                if (lvNotification.footerViewsCount != 0) {
                    lvNotification.removeFooterView(loadingFooterView)
                }
            }
        }.apply { setShowProgressDialog(showProgressDialog) }

        loadNotificationsTask?.executeOnExecutor(NotificationService.EXECUTOR)
    }

    /**
     * Skips the request if a bulk update is already running. timestamp is the click time passed
     * from onClick.
     */
    private fun markAllAsRead(timestamp: Long) {
        markAllReadTask?.takeIf { it.status == AsyncTask.Status.RUNNING }?.let {
            return
        }

        markAllReadTask = object : ProgressDialogTask<Void, List<Long>>(this) {
            override fun doInBackground2(vararg voids: Void): List<Long> {
                val migraineService = MigraineServiceFactory.migraineService
                // An empty local list or a user id of -1 short-circuits to an empty id list.
                // onSuccess then changes no rows but still shows the "marked read" toast.
                return if (migraineService.userId == -1L || lstNotificationItem.isEmpty()) {
                    ArrayList()
                } else {
                    migraineService.bulkUpdateNotificationStatusByTimestamp(timestamp, NotificationStatus.READ)
                }
            }

            // Only rows whose ids the server returned are marked READ. Each one's system
            // notification is cancelled using the item type as the tag and the id as an int.
            override fun onSuccess(notificationIdList: List<Long>) {
                if (notificationIdList.isNotEmpty()) {
                    lstNotificationItem.filter { notificationIdList.contains(it.id) }
                        .forEach {
                            it.notificationStatus = NotificationStatus.READ
                            notificationManager.cancel(it.type, it.id.toInt())
                        }
                    adNotification.notifyDataSetChanged()
                }

                updateMarkReadVisibility()
                ToastUtils.getToastInstance(this@NotificationActivity, R.string.notifications_marked_read, Toast.LENGTH_SHORT).show()
            }

            override fun onError(e: Exception) {
                if (e is ConnectionException && lstNotificationItem.isEmpty()) {
                    showOfflineState(true)
                }
                super.onError(e)
            }
        }.apply { setShowProgressDialog(true) }

        markAllReadTask?.executeOnExecutor(NotificationService.EXECUTOR)
    }

    /**
     * Fire-and-forget: no progress dialog is shown, and if another single-item update is still
     * running, this one is dropped.
     */
    private fun markItemAsRead(notificationItem: NotificationItem) {
        markItemReadTask?.takeIf { it.status == AsyncTask.Status.RUNNING }?.let {
            return
        }

        markItemReadTask = object : ProgressDialogTask<Void, Void>(this) {
            override fun doInBackground2(vararg voids: Void): Void? {
                val migraineService = MigraineServiceFactory.migraineService
                // The server is called only for a signed-in user with a non-empty list. Either way
                // onSuccess marks the item read locally and cancels its system notification.
                if (migraineService.userId != -1L && lstNotificationItem.isNotEmpty()) {
                    migraineService.markNotificationAsRead(notificationItem.id)
                }
                return null
            }

            override fun onSuccess(result: Void?) {
                notificationItem.notificationStatus = NotificationStatus.READ
                notificationManager.cancel(notificationItem.type, notificationItem.id.toInt())
                adNotification.notifyDataSetChanged()
                updateMarkReadVisibility()
            }

            override fun onError(e: Exception) {

            }
        }.apply { setShowProgressDialog(false) }

        markItemReadTask?.executeOnExecutor(MigraineService.EXECUTOR)
    }

    /**
     * When the offline panel is showing or no local row is unread, which includes an empty list,
     * the button's visibility comes from the server's unread count. Otherwise an unread row is
     * visible locally and the button is shown at once.
     */
    private fun updateMarkReadVisibility() {
        if (llOffline.visibility == View.VISIBLE || lstNotificationItem.none { it.notificationStatus != NotificationStatus.READ }) {
            loadNotificationCount { result ->
                (result as Tuple<*, *>).key?.let {
                    markReadLayout.visibility = if ((it as Number).toLong() > 0L) View.VISIBLE else View.GONE
                }
                null
            }
        } else {
            markReadLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Going offline hides both the list and the empty label. Going online only hides the panel and
     * leaves the list or label state to the next load.
     */
    private fun showOfflineState(isOffline: Boolean) {
        if (isOffline) {
            llOffline.visibility = View.VISIBLE
            lblHaveNoNotification.visibility = View.GONE
            swipeRefreshLayout.visibility = View.GONE
        } else {
            llOffline.visibility = View.GONE
        }
        updateMarkReadVisibility()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressedDispatcher.onBackPressed()
            R.id.markReadAll -> {
                // Ignores the tap when no rows are loaded and passes the current time in
                // milliseconds as the cut-off.
                if (lstNotificationItem.isNotEmpty()) {
                    markAllAsRead(Date().time)
                }
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        val notificationItem: NotificationItem
        // A tap on the loading footer has position equal to the list size, so Vector's get throws
        // and the click is ignored.
        try {
            notificationItem = lstNotificationItem[position]
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
            return
        }

        // The item is serialized to JSON and parsed back into a string map, using
        // NotificationTypeToken for the generic type, to form the event parameters.
        Analytics.sendEventToAnalytics(
            this,
            "inbox_screen_click_notification",
            JsonUtils.convertToJson(notificationItem).let {
                Gson().fromJson<Map<String, String>>(it, NotificationTypeToken().type)
            }
        )

        // Already-read items skip the server call and go straight to opening.
        if (notificationItem.notificationStatus != NotificationStatus.READ) {
            markItemAsRead(notificationItem)
        }

        // "URL" items open the intent's "url" extra with the item title. Other types first try a
        // command built from the intent extras and fall back to opening the intent as an activity
        // when no command is produced.
        notificationItem.activityIntent?.let { intent ->
            if ("URL" == notificationItem.type) {
                UrlLauncher.openUrl(this, Uri.parse(intent.getStringExtra("url")), notificationItem.title, null, false)
            } else {
                CommandFactory.instance.commandFromExtras(this, intent.extras!!)?.let {
                    it.execute()
                } ?: openActivity(intent)
            }
        }
    }

    /**
     * Both createStartIntent overloads are JVM-static wrappers that delegate to newIntent and
     * newIntentWithSenderId.
     */
    companion object IntentFactory {
        @JvmStatic
        fun createStartIntent(context: Context): Intent {
            return newIntent(context)
        }

        @JvmStatic
        fun createStartIntent(context: Context, senderAppNotificationId: String?): Intent {
            return newIntentWithSenderId(context, senderAppNotificationId)
        }

        fun newIntent(context: Context): Intent {
            return Intent(context, NotificationActivity::class.java)
        }

        fun newIntentWithSenderId(context: Context, senderAppNotificationId: String?): Intent {
            val intent = Intent(context, NotificationActivity::class.java)
            // Uses the same extra key that onCreate reads. A null id is stored as given, and
            // onCreate treats it as absent.
            intent.putExtra("senderAppNotificationId", senderAppNotificationId)
            return intent
        }
    }
}
