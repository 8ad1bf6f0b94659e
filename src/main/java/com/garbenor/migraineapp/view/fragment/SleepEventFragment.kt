/*
 * Shows the user's past sleep events as a paged list, a seven-day window of sleeps, and controls
 * for turning sleep tracking on this device on or off and for confirming all unconfirmed sleeps at
 * once. Each database or service call runs in a nested BaseAsyncTask on MigraineService.EXECUTOR.
 * The task's success callback writes back into the fragment's fields, such as sleepHabit,
 * firstSleep, lastSleep and graphEndTime, and then calls the fragment's view-update methods. The
 * view must be bound by onViewCreated before any reload, because paging and range updates
 * dereference the adapter and layout manager with !!. Every resume and every page selection
 * reloads the list, and a sync broadcast reloads it while the page is visible.
 */
package com.garbenor.migraineapp.view.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.tracking.AnalyticsTracker
import com.garbenor.migraineapp.util.AsapFont
import com.garbenor.migraineapp.util.DateUtils
import com.garbenor.migraineapp.util.HtmlUtils
import com.garbenor.migraineapp.util.SleepConfirmDialogs
import com.garbenor.migraineapp.util.extensions.fadeOut
import com.garbenor.migraineapp.util.extensions.setupLoader
import com.garbenor.migraineapp.view.activity.settings.SettingsActivity
import com.garbenor.migraineapp.view.util.BaseAsyncTask
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.sleep.SleepHabitStore
import device.DeviceIdProvider
import base.PageSelectionAware
import adapter.SleepEventAdapter
import broadcast.BroadcastHelper
import errors.ErrorSummary
import services.common.ValidatedEntity
import services.sleep.SleepEvent
import services.sleep.SleepHabit
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import toast.ToastHelper
import listeners.SleepConfirmListener
import listeners.SleepRangeListener

/**
 * Passes itself as the second argument to SleepEventAdapter and receives onPreviousRange and
 * onNextRange to move the seven-day window.
 */
class SleepEventFragment() : PageSelectionAware(), SleepRangeListener {
    private var progressBar: LottieAnimationView? = null
    private var sleepAdapter: SleepEventAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var recyclerView: RecyclerView? = null
    private var emptyListView: TextView? = null
    /**
     * This is the adapter item count recorded when the last page load was seen to finish. The
     * scroll listener clears isLoading only after the count grows past this value.
     */
    private var previousTotalItemCount = 0
    private var lastVisibleItem = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var endReached = false
    /**
     * Starts true, so scroll events arriving before the first page lands cannot trigger a second
     * page load.
     */
    private var isLoading = true
    /**
     * Written on a background thread inside the page-load task. It is read on the main thread to
     * decide whether the confirm banner and the bulk-confirm dialog appear.
     */
    private var unconfirmedCount = 0
    /**
     * Holds the start time of the last sleep in the most recent page. It is passed to
     * findPastSleeps as the point to continue from, and resetPaging sets it to the current time.
     */
    private var pagingCursor: Date? = null
    /**
     * Marks the end of the seven-day window. It is moved in steps of seven days and turned into
     * the query range by updateRangeLabel.
     */
    private var graphEndTime: Date? = null
    /**
     * Holds the window end restored from saved state. It takes priority in LoadBoundarySleepsTask
     * and is dropped once the user moves the window.
     */
    private var restoredGraphEndTime: Date? = null
    /**
     * Both boundary sleeps are filled by fetchBoundarySleeps on a background thread. A null
     * lastSleep tells reload that the window end has not been computed yet.
     */
    private var firstSleep: SleepEvent? = null
    private var lastSleep: SleepEvent? = null
    /**
     * Holds the current page load. It is null only between resetPaging and the next loadPastSleeps
     * call, and onPageSelected relies on that.
     */
    private var sleepsLoadTask: BaseAsyncTask<Void?, List<SleepEvent>>? = null
    private var linearConfirm: View? = null
    private var switchSleepTracking: SwitchCompat? = null
    private var layoutSleepTracking: View? = null
    private var layoutSleepDetectionOff: View? = null
    private var iconSleepTracking: ImageView? = null
    private var textSleepTracking: TextView? = null
    private var loaderContainer: FrameLayout? = null
    private var sleepHabit: SleepHabit? = null

    private var hostActivity: Activity? = null

    /**
     * Requires bindViews to have created the adapter. cancel(false) does not interrupt a running
     * query, so the onSuccess item-count check in loadPastSleeps also guards against a stale page.
     */
    private fun resetPaging() {
        previousTotalItemCount = 0
        isLoading = true
        lastVisibleItem = 0
        visibleItemCount = 0
        totalItemCount = 0
        pagingCursor = Date()
        endReached = false
        sleepsLoadTask?.cancel(false)
        sleepsLoadTask = null
        sleepAdapter!!.clear()
        sleepAdapter!!.notifyDataSetChanged()
    }

    /**
     * Detaches the listener while setting isChecked, so a programmatic change does not reach
     * toggleMainTracking and start another ToggleTrackingTask. The same listener instance is then
     * reattached.
     */
    private fun updateTrackingViews(isEnabled: Boolean) {
        if (isEnabled) {
            iconSleepTracking?.setImageResource(R.drawable.ic_sleep_tracking_on)
            textSleepTracking?.setText(R.string.sleep_tracking_on_msg)
            switchSleepTracking!!.setOnCheckedChangeListener(null)
            switchSleepTracking!!.isChecked = true
            switchSleepTracking!!.setOnCheckedChangeListener(sleepTrackingCheckedChangeListener)
        } else {
            iconSleepTracking?.setImageResource(R.drawable.ic_sleep_tracking_off)
            textSleepTracking?.setText(R.string.sleep_tracking_off_msg)
            switchSleepTracking!!.setOnCheckedChangeListener(null)
            switchSleepTracking!!.isChecked = false
            switchSleepTracking!!.setOnCheckedChangeListener(sleepTrackingCheckedChangeListener)
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun updateConfirmVisibility() {
        // Also runs from a delayed post and from the scroll-idle callback, which may fire after
        // the view is gone.
        if (view == null) return
        var state: Int
        // All three conditions must hold. With unconfirmedCount at 0 the banner is GONE whatever
        // the layout manager's d2() and b2() return.
        state = if (unconfirmedCount > 0
                && layoutManager!!.d2() > 2
                && layoutManager!!.b2() > 1)
            View.VISIBLE
        else
            View.GONE
        linearConfirm!!.visibility = state
        // Asks the root to re-measure after the banner is shown or removed.
        view!!.requestLayout()
    }

    private fun updateEmptyView() {
        // A count of 0 or 1 is both treated as no sleeps. For example, an itemCount of 1 hides the
        // list and shows the empty message.
        if (sleepAdapter!!.itemCount > 1) {
            recyclerView!!.visibility = View.VISIBLE
            emptyListView!!.visibility = View.GONE
        } else {
            recyclerView!!.visibility = View.GONE
            emptyListView!!.text = getString(R.string.no_sleep_event_message)
            emptyListView!!.visibility = View.VISIBLE
        }
    }

    private fun updateTrackingLayout() {
        // The tracking layout is revealed only after the habit has loaded with automatic sleep
        // detection on. It is also not revealed while the detection-off banner is visible, so this
        // path never shows both at once.
        if (sleepHabit == null || !sleepHabit!!.isAutomaticSleepDetection) {
            return
        }
        if (layoutSleepDetectionOff!!.visibility != View.VISIBLE) {
            layoutSleepTracking!!.visibility = View.VISIBLE
        }
    }

    /**
     * Runs from the switch listener. Without a loaded habit or an attached activity, the toggle
     * starts no task.
     */
    private fun toggleMainTracking(isChecked: Boolean) {
        if (sleepHabit == null || hostActivity == null) {
            return
        }
        val task = ToggleTrackingTask(hostActivity!!, isChecked, this)
        task.executeOnExecutor(MigraineService.EXECUTOR)
    }

    /**
     * Created lazily once, so the exact same instance can be detached and reattached around
     * programmatic isChecked changes here and in ToggleTrackingTask.
     */
    private val sleepTrackingCheckedChangeListener: CompoundButton.OnCheckedChangeListener by lazy {
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked -> toggleMainTracking(isChecked) }
    }

    /**
     * Re-reads the boundary sleeps in the background and then recomputes the window, without
     * resetting graphEndTime.
     */
    private fun startRefreshMarkers() {
        if (hostActivity == null) return
        val task = RefreshMarkersTask(hostActivity!!, this)
        task.executeOnExecutor(MigraineService.EXECUTOR)
    }

    /**
     * resetPaging must run first so loadPastSleeps starts from an empty adapter and a fresh
     * cursor. When no boundary sleeps are known yet, the full boundary load computes graphEndTime
     * using the fragment arguments bundle. Otherwise only the boundaries are refreshed.
     * loadMonitored is true from resume and page selection, and false from the sync broadcast.
     */
    private fun reload(loadMonitored: Boolean) {
        resetPaging()
        startLoadSleepHabit()
        loadPastSleeps(loadMonitored)
        if (lastSleep == null) {
            startLoadBoundarySleeps(arguments)
        } else {
            startRefreshMarkers()
        }
    }

    private fun startBulkConfirm() {
        if (hostActivity == null) return
        val task = BulkConfirmTask(hostActivity!!, this)
        task.executeOnExecutor(MigraineService.EXECUTOR)
    }

    /**
     * Called only from background task threads. Its results are read on the main thread in the
     * tasks' onSuccess.
     */
    private fun fetchBoundarySleeps() {
        firstSleep = MigraineServiceFactory.migraineService.findFirstSleep()
        lastSleep = MigraineServiceFactory.migraineService.findLastSleep()
    }

    private fun startSleepsInPeriod(startTime: Date, endTime: Date) {
        if (hostActivity == null) return
        val task = SleepsInPeriodTask(hostActivity!!, startTime, endTime, this)
        task.executeOnExecutor(MigraineService.EXECUTOR)
    }

    private fun setupTouchListeners() {
        // Pulling down at the top of the list reveals the sleep tracking layout, scrolling up hides it
        val onTouchListener: View.OnTouchListener = object : View.OnTouchListener {
            // Set on ACTION_DOWN only when the layout manager's W1() is at most 0, and cleared on
            // up or cancel.
            private var pullStarted = false
            private var downY = 0f
            // The finger must move more than 300 units below the down point. For example, a down
            // at y=100 reveals the layout once a move reaches y=401.
            private val pullThreshold = 300f
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downY = event.y
                        if (layoutManager!!.W1() <= 0) {
                            pullStarted = true
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (pullStarted && event.y > downY + pullThreshold) {
                            // Checked again during the move because the list may have scrolled
                            // since the down event.
                            if (layoutManager!!.W1() > 0) {
                                return false
                            }
                            updateTrackingLayout()
                            return false
                        }
                        // Any move above the down point hides the layout, whether or not a pull
                        // started.
                        if (event.y < downY) {
                            hideTrackingLayout()
                        }
                        return false
                    }
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> pullStarted = false
                    else -> return false
                }
                // Every branch returns false, so touches are never consumed and scrolling and row
                // clicks proceed normally.
                return false
            }
        }
        // Both views share one listener instance, so pullStarted and downY carry over between
        // them.
        emptyListView!!.setOnTouchListener(onTouchListener)
        recyclerView!!.setOnTouchListener(onTouchListener)
        // Forwards each event the RecyclerView sees while intercepting, so gestures that begin on
        // a row are tracked too. Returning false leaves those events to the rows.
        recyclerView!!.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                onTouchListener.onTouch(rv, e)
                return false
            }
        })
    }

    private fun hideTrackingLayout() {
        layoutSleepTracking!!.visibility = View.GONE
    }

    /**
     * Must run before any reload, because it creates the layout manager and the adapter that the
     * paging code dereferences.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    private fun bindViews() {
        recyclerView = view!!.findViewById(R.id.events_list)
        emptyListView = view!!.findViewById(R.id.no_events_view)
        layoutManager = LinearLayoutManager(hostActivity)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = this@SleepEventFragment.recyclerView!!.childCount
                totalItemCount = layoutManager!!.itemCount
                lastVisibleItem = layoutManager!!.a2()
                // The pending load counts as finished only once the total item count has grown
                // past the count recorded last time.
                if (isLoading) {
                    if (totalItemCount > previousTotalItemCount) {
                        isLoading = false
                        previousTotalItemCount = totalItemCount
                    }
                }
                // Loads the next page when few unseen items remain. For example, with
                // totalItemCount 100 and visibleItemCount 10, a load starts once lastVisibleItem
                // reaches 70, since 90 ≤ 70 + 20. After endReached the call does nothing, and
                // because the count stops growing, isLoading stays true and no further calls
                // follow.
                if (!isLoading && totalItemCount - visibleItemCount <= lastVisibleItem + 20) {
                    loadPastSleeps(true)
                    isLoading = true
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Banner visibility depends on scroll position, so it is re-evaluated only when
                // scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateConfirmVisibility()
                }
            }
        })
        sleepAdapter = SleepEventAdapter(hostActivity, this)
        recyclerView!!.adapter = sleepAdapter
        setupTouchListeners()
        resetPaging()
    }

    /**
     * Does nothing until both the first sleep and the window end are known. Otherwise it sets the
     * adapter's range label and arrows and then queries sleeps in that window.
     */
    private fun updateRangeLabel() {
        if (firstSleep != null && graphEndTime != null) {
            val dateFormat = DateFormat.getDateInstance(
                DateFormat.MEDIUM,
                Locale.getDefault()
            )
            // Places the window end 1 ms after the start of graphEndTime's day. For example,
            // midnight becomes 00:00:00.001, and the window start is seven days before that.
            val endTime = Date(DateUtils.dayStart(graphEndTime!!).time + 1)
            val rangeEnd = dateFormat.format(endTime)
            // The next arrow is enabled while the window end is not after the last sleep's end, or
            // when no last sleep exists.
            val hasNextPage = lastSleep == null || !endTime.after(lastSleep!!.endTime)
            val startTime = DateUtils.addDays(endTime, -7)
            val rangeStart = dateFormat.format(startTime)
            // The previous arrow is enabled only while the window start is more than 1 ms after
            // the first sleep's start.
            val hasPreviousPage = firstSleep == null || startTime.time > firstSleep!!.startTime.time + 1
            sleepAdapter!!.setRange(
                String.format("%s - %s", rangeStart, rangeEnd),
                hasPreviousPage,
                hasNextPage
            )
            startSleepsInPeriod(startTime, endTime)
        }
    }

    private fun startLoadSleepHabit() {
        if (hostActivity == null) return
        val task = LoadSleepHabitTask(hostActivity!!, this)
        task.executeOnExecutor(MigraineService.EXECUTOR)
    }

    private fun startCheckDeviceId() {
        if (hostActivity == null) return
        val task = CheckDeviceIdTask(hostActivity!!, this)
        task.executeOnExecutor(MigraineService.EXECUTOR)
    }

    /**
     * The bundle is the saved state from onViewCreated or the fragment arguments from reload. The
     * task reads "sleepGraphEndTime" from it.
     */
    private fun startLoadBoundarySleeps(savedInstanceState: Bundle?) {
        if (hostActivity == null) return
        val task = LoadBoundarySleepsTask(hostActivity!!, this, savedInstanceState)
        task.executeOnExecutor(MigraineService.EXECUTOR)
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun loadPastSleeps(setLoadingVisible: Boolean) {
        // Nothing is loaded once detached or after a short page has marked the end.
        if (context == null || endReached) {
            return
        }
        // At most one page load runs at a time. A call made while one is running is dropped, not
        // queued.
        if (sleepsLoadTask != null && sleepsLoadTask!!.status == AsyncTask.Status.RUNNING) {
            return
        }
        sleepsLoadTask = object : BaseAsyncTask<Void?, List<SleepEvent>>(
            context!!
        ) {
            // Records the adapter count on the main thread before the query. If resetPaging or
            // another page changed the count meanwhile, onSuccess discards this result.
            private var previousItemCount = 0
            protected override fun doInBackground(vararg params: Void?): List<SleepEvent> {
                val service = MigraineServiceFactory.migraineService
                unconfirmedCount = service.countUnconfirmedSleeps()
                // Fetches up to 100 sleeps past the cursor.
                return service.findPastSleeps(pagingCursor, ENTRIES_TO_LOAD_PER_ONCE)
            }

            override fun onSuccess(sleeps: List<SleepEvent>) {
                if (!isAdded) return
                if (sleepAdapter!!.itemCount != previousItemCount) {
                    return
                }
                // The adapter's loading row is hidden only for calls that passed true.
                if (setLoadingVisible) {
                    sleepAdapter!!.setShowLoading(false)
                }
                sleepAdapter!!.addSleeps(sleeps)
                sleepAdapter!!.notifyDataSetChanged()
                progressBar!!.fadeOut {
                    loaderContainer!!.visibility = View.GONE
                }
                // A Handler created on the main thread re-checks banner visibility 500 ms after
                // the list has been updated.
                Handler()
                    .postDelayed(
                        { updateConfirmVisibility() },
                        500L
                    )
                // An empty page leaves the cursor unchanged.
                if (!sleeps.isEmpty()) {
                    pagingCursor = sleeps[sleeps.size - 1].startTime
                }
                // For example, a page of 40 marks the end. A page of exactly 100 does not, so one
                // more query runs and may return nothing.
                if (sleeps.size < ENTRIES_TO_LOAD_PER_ONCE) {
                    endReached = true
                }
                updateEmptyView()
            }

            // Logs before the isAdded check, so errors are recorded even after detach. Clearing
            // isLoading lets the scroll listener retry.
            override fun onError(e: Exception) {
                MainApplication.logException(context, e)
                if (!isAdded) return
                if (setLoadingVisible) {
                    sleepAdapter!!.setShowLoading(false)
                }
                progressBar!!.fadeOut {
                    loaderContainer!!.visibility = View.GONE
                }
                isLoading = false
            }

            override fun onPreExecute() {
                super.onPreExecute()
                previousItemCount = sleepAdapter!!.itemCount
            }
        }
        sleepsLoadTask!!.executeOnExecutor(MigraineService.EXECUTOR)
    }

    /**
     * After opening settings, simulates a tap on the clear icon, which hides the detection-off
     * banner and stores that it should not return.
     */
    private fun onSettingsClick(iconClearMessage: View, view: View?) {
        if (hostActivity != null) {
            hostActivity!!.startActivity(SettingsActivity.createStartIntent(hostActivity!!))
        }
        iconClearMessage.performClick()
    }

    private fun onDismissDetectionOff(view: View?) {
        layoutSleepDetectionOff!!.visibility = View.GONE
        val sharedPref =
            PreferenceManager.getDefaultSharedPreferences(hostActivity)
        // LoadSleepHabitTask reads this flag, so the banner stays hidden on later loads.
        sharedPref.edit().putBoolean("SHOW_SLEEP_DETECTION_OFF_MESSAGE", false).apply()
    }

    private fun onBulkConfirmClick(view: View?) {
        val activity = hostActivity ?: return
        AnalyticsTracker.logEvent(activity, "sleep-event-bulk-confirm-pressed")
        // The count comes from the most recent page load. When it is 0 the tap is logged but no
        // dialog opens.
        if (unconfirmedCount > 0) {
            SleepConfirmDialogs.showBulkConfirm(
                activity,
                unconfirmedCount,
                object : SleepConfirmListener {
                    override fun onConfirm() {
                        AnalyticsTracker.logEvent(activity, "sleep-event-bulk-confirm-dialog-ok-pressed")
                        startBulkConfirm()
                    }

                    override fun onCancel() {
                        AnalyticsTracker.logEvent(
                            activity,
                            "sleep-event-bulk-confirm-dialog-cancel-pressed"
                        )
                    }
                })
        }
    }

    /**
     * Requires graphEndTime to be set. Clearing the restored value stops a later boundary load
     * from jumping back to it. For example, a window ending at one midnight moves to the midnight
     * seven days earlier.
     */
    override fun onPreviousRange() {
        restoredGraphEndTime = null
        graphEndTime = DateUtils.addDays(
            graphEndTime!!, -7
        )
        updateRangeLabel()
    }

    /**
     * Mirrors onPreviousRange, moving the window seven days later.
     */
    override fun onNextRange() {
        restoredGraphEndTime = null
        graphEndTime = DateUtils.addDays(
            graphEndTime!!, 7
        )
        updateRangeLabel()
    }

    private val refreshPostSyncReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Syncs reload only the page the user is currently seeing, and with loadMonitored
                // false.
                if (userVisibleHint) {
                    reload(false)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // hostActivity stays null for a non-Activity context, and every task starter then returns
        // without work.
        if (context is Activity) {
            hostActivity = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sleep_events, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared here, so tasks started after destroy are skipped by their hostActivity checks.
        hostActivity = null
    }

    override fun onPause() {
        super.onPause()
        // Paired with the register call in onResume, so the receiver is active only between resume
        // and pause.
        BroadcastHelper.getInstance()
            .unregister(hostActivity, refreshPostSyncReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Every resume clears and reloads the list and the habit.
        reload(true)
        BroadcastHelper.getInstance()
            .register(
                hostActivity,
                refreshPostSyncReceiver,
                IntentFilter("com.garbenor.migraineapp.refresh.sync")
            )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the key that onViewCreated and LoadBoundarySleepsTask read back.
        outState.putSerializable("sleepGraphEndTime", graphEndTime)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before anything else here, because later steps and resetPaging need the adapter and
        // the layout manager.
        bindViews()
        view.findViewById<LinearLayout>(R.id.sleep_root).layoutTransition
            .setAnimateParentHierarchy(false)
        layoutSleepTracking =
            view.findViewById(R.id.layout_sleep_tracking)
        iconSleepTracking =
            view.findViewById(R.id.icon_sleep_tracking)
        textSleepTracking =
            view.findViewById(R.id.text_sleep_tracking)
        loaderContainer = view.findViewById(R.id.sleep_events_listing_loader)
        progressBar = view.findViewById(R.id.sleep_events_listing_progress)
        progressBar!!.setupLoader()
        val textDetectionOff =
            view.findViewById<TextView>(R.id.text_sleep_detection_off)
        // The bold HTML template wraps the "turned off" text, and that result fills the
        // placeholder in the detection-off message before the HTML is parsed.
        textDetectionOff.text = HtmlUtils.fromHtml(
            String.format(
                getString(R.string.sleep_detection_off_msg),
                String.format(
                    getString(R.string.single_bold_string_html),
                    getString(R.string.sleep_detection_turned_off)
                )
            )
        )
        linearConfirm = view.findViewById(R.id.linear_confirm)
        val textViewConfirm = view.findViewById<TextView>(R.id.text_view_confirm)
        val boldFont = AsapFont.BOLD
        textViewConfirm.typeface = boldFont.getTypeFace()
        val textViewConfirmSub =
            view.findViewById<TextView>(R.id.text_view_confirm_sub)
        textViewConfirmSub.typeface = boldFont.getTypeFace()
        linearConfirm!!.setOnClickListener { view -> onBulkConfirmClick(view) }
        switchSleepTracking = view.findViewById(R.id.switch_sleep_tracking)
        // The listener is attached before the habit loads. Toggles made before then are ignored by
        // toggleMainTracking.
        switchSleepTracking!!.setOnCheckedChangeListener(sleepTrackingCheckedChangeListener)
        layoutSleepDetectionOff =
            view.findViewById(R.id.layout_sleep_detection_off)
        val iconClearMessage = view.findViewById<View>(R.id.icon_clear_message)
        iconClearMessage.setOnClickListener { view -> onDismissDetectionOff(view) }
        layoutSleepDetectionOff!!.setOnClickListener { view -> onSettingsClick(iconClearMessage, view) }
        // A null bundle leaves the restored end null, so the boundary task computes the end from
        // the last sleep.
        restoredGraphEndTime = savedInstanceState?.getSerializable("sleepGraphEndTime") as Date?
        startLoadBoundarySleeps(savedInstanceState)
        startCheckDeviceId()
    }

    override fun onPageSelected() {
        if (view != null) {
            // sleepsLoadTask is null only from bindViews until the next reload starts a page load,
            // so only the first selection after the view exists triggers a reload here.
            if (sleepsLoadTask == null) {
                reload(true)
            }
        }
    }

    /**
     * Refreshes the first and last sleeps off the main thread, then recomputes the window label
     * and query with the current graphEndTime.
     */
    internal class RefreshMarkersTask(a: Activity, private val fragment: SleepEventFragment) :
        BaseAsyncTask<Void?, Void?>(a) {
        protected override fun doInBackground(vararg params: Void?): Void? {
            fragment.fetchBoundarySleeps()
            return null
        }

        override fun onSuccess(result: Void?) {
            fragment.updateRangeLabel()
        }

    }

    /**
     * Stores this device's id on the habit when the switch is turned on, and an empty string when
     * it is turned off, then sends the habit to the service. Requires sleepHabit to be loaded,
     * which toggleMainTracking checks. The habit object is changed on the background thread before
     * the service validates it.
     */
    internal class ToggleTrackingTask(
        private val host: Activity,
        private val isChecked: Boolean,
        private val fragment: SleepEventFragment
    ) : BaseAsyncTask<Void?, ValidatedEntity<SleepHabit>>(
        host
    ) {
        protected override fun doInBackground(vararg params: Void?): ValidatedEntity<SleepHabit> {
            AnalyticsTracker.logEvent(host, "sleep-event-toggle-main-tracking-device")
            val migraineService = MigraineServiceFactory.migraineService
            if (isChecked) {
                val deviceId = DeviceIdProvider.from(context).deviceId()
                fragment.sleepHabit!!.deviceId = deviceId
            } else {
                fragment.sleepHabit!!.deviceId = ""
            }
            val result = migraineService.updateSleepHabit(fragment.sleepHabit)
            if (result.isValid) {
                // The local store is updated only with a habit the service accepted.
                SleepHabitStore.save(result.entity)
            }
            return result
        }

        override fun onSuccess(result: ValidatedEntity<SleepHabit>) {
            if (!fragment.isAdded()) {
                return
            }
            if (result.isValid) {
                fragment.updateTrackingViews(isChecked)
            } else {
                // When the update is rejected, the switch flips back without re-triggering the
                // task, and the validation messages are shown.
                fragment.switchSleepTracking!!.setOnCheckedChangeListener(null)
                fragment.switchSleepTracking!!.isChecked = !isChecked
                fragment.switchSleepTracking!!.setOnCheckedChangeListener(fragment.sleepTrackingCheckedChangeListener)
                ToastHelper.makeText(context, result.allErrorMessages, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onError(e: Exception) {
            // On failure the switch also goes back to its previous position, with the listener
            // detached while it is set.
            fragment.switchSleepTracking!!.setOnCheckedChangeListener(null)
            fragment.switchSleepTracking!!.isChecked = !isChecked
            fragment.switchSleepTracking!!.setOnCheckedChangeListener(fragment.sleepTrackingCheckedChangeListener)
            super.onError(e)
        }

    }

    /**
     * Queries the sleeps that overlap the window and hands them to the adapter together with the
     * window start, even when the list is empty.
     */
    internal class SleepsInPeriodTask(
        a: Activity,
        private val startTime: Date,
        private val endTime: Date,
        private val fragment: SleepEventFragment
    ) : BaseAsyncTask<Void?, List<SleepEvent>>(a) {
        protected override fun doInBackground(vararg params: Void?): List<SleepEvent> {
            val migraineService = MigraineServiceFactory.migraineService
            return migraineService.findSleepInPeriod(startTime, endTime)
        }

        override fun onSuccess(result: List<SleepEvent>) {
            if (!result.isEmpty()) {
                // Sleeps that began before the shown period are clipped to its start
                val monitoredStart = startTime
                val toUpdate: MutableList<SleepEvent> =
                    ArrayList<SleepEvent>()
                // For example, a sleep starting late on the evening before the window start gets
                // startTime equal to the window start. The returned objects themselves are
                // changed.
                for (s in result) {
                    if (s.startTime.before(monitoredStart)) {
                        toUpdate.add(s)
                    }
                }
                val actualStart: Date = monitoredStart
                for (s in toUpdate) {
                    s.startTime = actualStart
                }
            }
            fragment.sleepAdapter!!.showSleepsInPeriod(startTime, result)
        }

    }

    /**
     * Computes the initial window end from the last sleep, then lets saved state override it.
     */
    internal class LoadBoundarySleepsTask(
        a: Activity,
        private val fragment: SleepEventFragment,
        private val savedInstanceState: Bundle?
    ) : BaseAsyncTask<Void?, Void?>(a) {
        protected override fun doInBackground(vararg params: Void?): Void? {
            fragment.fetchBoundarySleeps()
            return null
        }

        override fun onSuccess(result: Void?) {
            // With no sleeps at all, the current time is used.
            val lastEventTime: Date = if (fragment.lastSleep == null) Date() else fragment.lastSleep!!.endTime
            val dayStart = DateUtils.dayStart(lastEventTime)
            // Rounds up to the next midnight unless the time is exactly a day start. For example,
            // an end at 07:30 gives the following midnight, and an end at exactly 00:00 gives that
            // midnight.
            fragment.graphEndTime = if (dayStart.time < lastEventTime.time) DateUtils.addDays(
                dayStart,
                1
            ) else dayStart
            // The bundle's saved end replaces the computed one, and restoredGraphEndTime, when
            // set, replaces both.
            if (savedInstanceState != null && savedInstanceState.containsKey("sleepGraphEndTime")) {
                fragment.graphEndTime = savedInstanceState.getSerializable("sleepGraphEndTime") as Date?
            }
            fragment.restoredGraphEndTime?.let { fragment.graphEndTime = it }
            fragment.updateRangeLabel()
        }

    }

    /**
     * Runs once per view creation. It turns the switch off and may reveal the tracking layout when
     * the stored habit belongs to another device.
     */
    internal class CheckDeviceIdTask(a: Activity, private val fragment: SleepEventFragment) :
        BaseAsyncTask<Void?, SleepHabit>(a) {
        protected override fun doInBackground(vararg params: Void?): SleepHabit {
            val migraineService = MigraineServiceFactory.migraineService
            return migraineService.findSleepHabit()
        }

        override fun onSuccess(sleepHabit: SleepHabit?) {
            if (!fragment.isAdded()) {
                return
            }
            fragment.sleepHabit = sleepHabit
            val deviceId = DeviceIdProvider.from(MainApplication.getDatabaseContextLazy())
                .deviceId()
            // A habit with no device id is treated as this device's, in memory only. Nothing is
            // saved here.
            if (fragment.sleepHabit?.deviceId == null) {
                fragment.sleepHabit?.deviceId = deviceId
            }
            // No views change when the ids match.
            if (deviceId != fragment.sleepHabit?.deviceId) {
                fragment.updateTrackingViews(false)
                fragment.updateTrackingLayout()
            }
        }

    }

    /**
     * Loads the habit on each reload, sets the switch from the device id, and decides which banner
     * to show from two default preferences.
     */
    internal class LoadSleepHabitTask(
        private val host: Activity,
        private val fragment: SleepEventFragment
    ) : BaseAsyncTask<Void?, SleepHabit?>(
        host
    ) {
        protected override fun doInBackground(vararg params: Void?): SleepHabit? {
            val migraineService = MigraineServiceFactory.migraineService
            return migraineService.findSleepHabit()
        }

        override fun onSuccess(sleepHabit: SleepHabit?) {
            if (!fragment.isAdded()) {
                return
            }
            fragment.sleepHabit = sleepHabit
            val deviceId = DeviceIdProvider.from(MainApplication.getDatabaseContextLazy())
                .deviceId()
            if (fragment.sleepHabit?.deviceId == null) {
                fragment.sleepHabit?.deviceId = deviceId
            }
            // The switch is on only when the habit's device id matches this device. With a null
            // habit the comparison is against null.
            fragment.updateTrackingViews(deviceId == fragment.sleepHabit?.deviceId)
            val sharedPref =
                PreferenceManager.getDefaultSharedPreferences(host)
            // With automatic detection on, the detection-off message is turned off for good.
            if (fragment.sleepHabit != null && fragment.sleepHabit!!.isAutomaticSleepDetection) {
                sharedPref.edit()
                    .putBoolean("SHOW_SLEEP_DETECTION_OFF_MESSAGE", false)
                    .apply()
            }
            // The flag defaults to true, so the detection-off banner shows until it is dismissed
            // or automatic detection is seen.
            if (sharedPref.getBoolean("SHOW_SLEEP_DETECTION_OFF_MESSAGE", true)) {
                fragment.layoutSleepDetectionOff!!.visibility = View.VISIBLE
            } else {
                val shouldExpand =
                    sharedPref.getBoolean("SHOW_SLEEP_TRACKING_OPTION", true)
                // The option flag defaults to true and is cleared after the first pass, whether or
                // not updateTrackingLayout actually revealed the layout.
                if (shouldExpand) {
                    fragment.updateTrackingLayout()
                    sharedPref.edit()
                        .putBoolean("SHOW_SLEEP_TRACKING_OPTION", false)
                        .apply()
                }
            }
        }

        override fun onError(e: Exception) {
            super.onError(e)
            // A failed habit load closes the whole host activity.
            host.finish()
        }

    }

    internal class BulkConfirmTask(host: Activity, private val fragment: SleepEventFragment) :
        BaseAsyncTask<Void?, ErrorSummary>(host) {
        protected override fun doInBackground(vararg params: Void?): ErrorSummary {
            val migraineService = MigraineServiceFactory.migraineService
            return migraineService.confirmUnconfirmedSleeps()
        }

        override fun onSuccess(errorSummary: ErrorSummary) {
            // Clears the flag that onPreExecute set. This happens before the isAdded check, so it
            // runs even after detach.
            showProgressDialog = false
            if (!fragment.isAdded()) {
                return
            }
            val activity = fragment.hostActivity ?: return
            if (!errorSummary.hasErrors()) {
                BroadcastHelper.getInstance()
                    .sendBroadcast(activity, Intent("com.garbenor.migraineapp.action.ACTION_UPDATE_BADGES_ON_LISTING"))
                // On full success the list restarts from the first page, and the window is queried
                // again so confirmed sleeps redraw.
                fragment.resetPaging()
                fragment.loadPastSleeps(true)
                fragment.updateRangeLabel()
                // getString throws IllegalStateException if the fragment has lost its host between
                // the isAdded check and this call.
                try {
                    ToastHelper.makeText(
                        activity,
                        fragment.getString(R.string.text_bulk_confirm_success),
                        Toast.LENGTH_SHORT
                    ).show()
                } catch (e: IllegalStateException) {
                    MainApplication.logTaggedException(TAG, e)
                }
            } else {
                // Sleeps rejected as invalid get their own message. Any other error gets the
                // generic one.
                if (errorSummary.hasInvalidSleeps()) {
                    ToastHelper.makeText(
                        activity,
                        fragment.getString(R.string.confirm_bulk_sleep_with_invalid_sleeps_error),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    ToastHelper.makeText(
                        activity,
                        fragment.getString(R.string.text_bulk_confirm_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            showProgressDialog = true
        }
    }

    companion object {
        private const val TAG = "SleepEventFragment"
        /**
         * Serves as the page size for findPastSleeps and the threshold below which a page marks
         * the end of the list.
         */
        private const val ENTRIES_TO_LOAD_PER_ONCE = 100L
    }
}
