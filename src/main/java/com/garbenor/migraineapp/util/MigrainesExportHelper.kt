/*
 * Starts the app's report exports and handles what follows: opening the report screen, building
 * the migraine listing email, showing a dialog when the server rejects overlapping records, and
 * logging advanced-report analytics. The object is one shared coroutine scope on the main thread;
 * the server work switches to the IO dispatcher and comes back before any UI is touched. The
 * fields are process-wide state shared between calls. exportMigraineReport must load the
 * attack-type filters before getTupleOfData reads the selected one. showAdvancedReports must store
 * its list before showAdvancedReport looks up a report by date.
 */
package com.garbenor.migraineapp.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.icu.text.SimpleDateFormat
import android.icu.util.TimeZone
import android.widget.Toast
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import app.dialog.ActionDialogFragment
import app.listener.ExportAppsListener
import app.listener.PermissionDialogCallback
import toast.ToastUtils
import analytics.Analytics
import analytics.EventKeys
import com.google.common.collect.Multiset
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.android.common.analytics.AnalyticsTrackingType
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.view.activity.ProfileActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import com.garbenor.migraineapp.view.activity.reactNative.RNMigraineReportActivity
import com.garbenor.migraineapp.view.adapter.TabType
import com.garbenor.migraineapp.view.model.AttackTypeFilterItem
import com.garbenor.migraineapp.view.util.ActivityHost
import com.garbenor.migraineapp.view.util.ProgressDialogHelper
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import org.apache.commons.collections4.map.HashedMap
import resources.R
import services.common.SyncFailedException
import services.common.Tuple
import services.migraine.MigraineEvent
import services.migraine.MigraineListExportLinks
import services.migraine.Patient
import services.migraine.advancedReport.AdvancedReport
import services.migraine.advancedReport.AdvancedReportType
import services.sleep.SleepEvent
import utils.CollectionHelper
import java.util.Date
import java.util.Locale

object MigrainesExportHelper : CoroutineScope {

  private val TAG = MigrainesExportHelper::class.java.name
  /**
   * Index into attackTypeFilterItems; it stays -1 until initAttackTypeFilters runs, so it must not
   * be read before that.
   */
  private var selectedIndex = -1
  /**
   * Set only by showAdvancedReports; showAdvancedReport uses it when no context is passed.
   */
  private var activity: Activity? = null
  private var attackTypeFilterItems: MutableList<AttackTypeFilterItem>? = null
  /**
   * Replaced as a whole by showAdvancedReports and searched by date in showAdvancedReport.
   */
  private var advancedReports: List<AdvancedReport> = ArrayList()

  /**
   * Coroutines started with launch run on the main thread, so dialogs and toasts can be shown
   * straight from them.
   */
  override val coroutineContext: CoroutineContext
    get() = Dispatchers.Main

  @JvmStatic
  fun showExportMIR(activity: Activity) {
    openReportActivity(activity, "RN1", ExportedReportType.MIGRAINE_IMPACT_REPORT)
  }

  @JvmStatic
  fun showExportMail(activity: Activity) {
    openReportActivity(activity, "RN1", ExportedReportType.MIGRAINE_LISTING_REPORT)
  }

  /**
   * Scans the whole list, so if several reports share the same date the last one wins; with no
   * match the report stays null and is logged as the non-subscriber case.
   */
  fun showAdvancedReport(dateMillis: Long, context: Context? = null) {
    var report: AdvancedReport? = null;

    for (report_ in advancedReports) {
      if (report_.date?.time == dateMillis) {
        report = report_;
      }
    }

    // The screen the export started from, else the activity saved by showAdvancedReports.
    logAdvancedReportAnalytics(context ?: activity, report)
  }

  fun exportMigraineReport(
    startTimeStamp: Long,
    endTimeStamp: Long,
    includeNotes: Boolean,
    includeHealthHistory: Boolean,
    attackType: String,
    activity: Activity
  ) {
    // Reloads the filters on every export, so a filter list changed since the last export is seen.
    initAttackTypeFilters()
    // Overrides the default index 0 set by initAttackTypeFilters when a filter with this display
    // name exists.
    selectedIndex = indexOfAttackTypeFilter(attackType)

    exportMigraineReportByDateAndAttackTypeFilter(
      startTimeStamp,
      endTimeStamp,
      includeNotes,
      includeHealthHistory,
      activity
    )
  }

  private fun exportMigraineReportByDateAndAttackTypeFilter(
    startTimeStamp: Long,
    endTimeStamp: Long,
    includeNotes: Boolean,
    includeHealthHistory: Boolean,
    activity: Activity
  ) {

    Analytics.logEventWithProperties(EventKeys.exportMigraineListingEvent, null)
    // The dialog is shown before the coroutine starts, and the finally block dismisses it on every
    // exit path, including the early return after the overlap dialog.
    val progressDialog = ProgressDialogHelper(activity).apply { show() }

    launch {
      try {
        val service = MigraineServiceFactory.migraineService
        val tuple: Tuple<Multiset<*>?, Tuple<Patient, MigraineListExportLinks>?> = try {
          getTupleOfData(
            service,
            startTimeStamp,
            endTimeStamp,
            includeNotes,
            includeHealthHistory
          )
        } catch (e: Exception) {
          // Only a sync failure caused by rejected migraine or sleep records is turned into a
          // result; any other exception goes to the outer catch.
          if (e !is SyncFailedException) throw e
          val unacceptedRecords = CollectionHelper.classesInCollection(e.unacceptedEntities)
          // Counts rejected entities by class. If neither migraines nor sleep records were
          // rejected, the failure is rethrown and the backup dialog is shown instead.
          if (unacceptedRecords.count(MigraineEvent::class.java) + unacceptedRecords.count(SleepEvent::class.java) <= 0) throw e
          // server detects overlapping records
          launch { syncServerData(service) }
          // A non-null key with a null value marks the rejected-records outcome; the success path
          // returns the opposite shape.
          Tuple(unacceptedRecords, null)
        }

        // When the key is set, tuple.value is null, so returning here keeps the !! below from
        // being reached.
        tuple.key?.let { unacceptedRecords ->
          showOverlappingRecordsDialog(unacceptedRecords, activity)
          return@launch
        }

        Analytics.logEventWithProperties(EventKeys.exportMigraineListingSuccessEvent, null)
        sendMigraineReportEmail(
          activity,
          tuple.value!!.key,
          tuple.value!!.value,
          startTimeStamp,
          endTimeStamp
        )

      } catch (e: Exception) {
        Analytics.logEventWithProperties(EventKeys.exportMigraineListingFailureEvent, null)
        // A SyncFailedException reaching this point had no rejected migraine or sleep records. It
        // gets a dialog offering a database backup, built on whatever activity is current rather
        // than the one passed in.
        if (e is SyncFailedException) {
          (MainApplication.currentActivity() as? FragmentActivity)?.let { activity ->
            val title = activity.getString(R.string.save_fail_title)
            val message = activity.getString(R.string.error_message_db_backup_fail)
            ActionDialogFragment
              .twoButtonsDialog(title, message,
                activity.getString(R.string.save_fail_button_ok),
                activity.getString(R.string.general_cancel),
                {
                  Analytics.sendEventToAnalytics(
                    activity,
                    "export-fail-not-db-backup"
                  )
                },
                {
                  Analytics.sendEventToAnalytics(
                    activity,
                    "export-fail-send-db-backup"
                  )
                  // The backup runs only from the second button's callback, after its analytics
                  // event.
                  DatabaseBackup.backupSQLite(activity)
                }
              )
              .show(activity.supportFragmentManager, null)
          }
        } else {
          // Here activity is again the export's own activity parameter.
          ErrorHandler.handleError(
            activity,
            e,
            false,
            activity.getString(R.string.general_error_sorry)
          )
        }
      } finally {
        progressDialog.dismiss()
      }
    }
  }

  internal suspend fun getTupleOfData(
    service: MigraineService,
    startTimeStamp: Long,
    endTimeStamp: Long,
    includeNotes: Boolean,
    includeHealthHistory: Boolean
  ): Tuple<Multiset<*>?, Tuple<Patient, MigraineListExportLinks>?> =
    withContext(Dispatchers.IO) {
      val patient = service.userProfile
      // The zone offsets are taken at each endpoint separately, so a range that crosses a
      // daylight-saving change sends two different offsets. For example, a zone one hour ahead of
      // UTC gives 3600000 in winter and 7200000 in summer.
      val startDateOffset =
        android.icu.util.TimeZone.getDefault().getOffset(startTimeStamp)
      val endDateOffset =
        android.icu.util.TimeZone.getDefault().getOffset(endTimeStamp)
      val migraineLinks = service.exportMigraineReport(
        startTimeStamp,
        endTimeStamp,
        startDateOffset,
        endDateOffset,
        attackTypeFilterItems!![selectedIndex].attackTypeFilter,
        includeNotes,
        includeHealthHistory
      )
      // Success shape: no rejected records, plus the profile and the export links.
      return@withContext Tuple(null, Tuple(patient, migraineLinks))
    }

  private fun initAttackTypeFilters() {
    attackTypeFilterItems = ArrayList()
    // Each filter starts unselected; the first is then marked selected.
    MigraineServiceFactory.migraineService.apply {
      findAttackTypeFilters().forEach {
        attackTypeFilterItems!!.add(AttackTypeFilterItem(it, false))
      }
    }
    selectedIndex = 0
    // Needs at least one filter from the service, otherwise this index is out of bounds.
    attackTypeFilterItems!![selectedIndex].isSelected = true
  }

  /**
   * Returns the first filter whose display name matches, else 0. With filters A, B and C, "B"
   * gives 1 and an unknown name gives 0.
   */
  private fun indexOfAttackTypeFilter(displayName: String): Int {
    for (item in attackTypeFilterItems!!) {
      if (item.attackTypeFilter.displayName == displayName) {
        return attackTypeFilterItems!!.indexOf(item)
      }
    }
    return 0
  }

  internal fun sendMigraineReportEmail(
    activity: Activity,
    patient: Patient,
    links: MigraineListExportLinks?,
    startTimeStamp: Long,
    endTimeStamp: Long
  ) {

    Analytics.sendEventToAnalytics(activity, "migraines-export-dialog-shown")

    // A null link set is reported with a toast and no email is offered.
    if (links == null) {
      ToastUtils.getToastInstance(
        activity,
        activity.getString(R.string.please_try_again_later),
        Toast.LENGTH_LONG
      ).show()
      return
    }

    val dateInstance = android.icu.text.DateFormat.getDateInstance()
    // A start of 0 means the whole history and is titled with the "all" string. Otherwise the end
    // date is clamped to now, so a range ending next month shows today's date as its end.
    val title: String = if (startTimeStamp == 0L) {
      activity.getString(R.string.all)
    } else {
      "[${dateInstance.format(Date(startTimeStamp))} - ${
        dateInstance.format(
          Date(
            Math.min(
              endTimeStamp,
              System.currentTimeMillis()
            )
          )
        )
      }]"
    }
    val patientName = patient.firstName ?: ""
    val htmlExportLink = links.getLink(MigraineListExportLinks.LinkType.HTML)
    val pdfExportLink = links.getLink(MigraineListExportLinks.LinkType.PDF)
    val csvExportLink = links.getLink(MigraineListExportLinks.LinkType.CSV)
    val sampleMigraineReportEmail = activity.getString(R.string.sample_report_email)
    // Each missing format link is replaced by the empty-string resource, so the template always
    // gets all five arguments.
    val migraineReportEmail = String.format(
      sampleMigraineReportEmail,
      patientName,
      title,
      htmlExportLink ?: activity.getString(R.string.empty),
      pdfExportLink ?: activity.getString(R.string.empty),
      csvExportLink ?: activity.getString(R.string.empty)
    )

    val intent = Intent(Intent.ACTION_SEND).apply {
      type = "text/plain"
      // Addresses the email to the patient's own address from the profile.
      putExtra(Intent.EXTRA_EMAIL, arrayOf(patient.email))
      val sampleMigraineReportSubject = activity.getString(R.string.sample_report_subject)
      val migraineReportSubject = String.format(sampleMigraineReportSubject, title)
      putExtra(Intent.EXTRA_SUBJECT, migraineReportSubject)
      putExtra(Intent.EXTRA_TEXT, migraineReportEmail)
      // Needed because the intent may be started from a context outside the current task.
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    try {
      DialogUtils.showExportMigraineSupportedAppsDialog(
        activity,
        Locale.getDefault(),
        startTimeStamp,
        endTimeStamp,
        intent,
        NoOpDialogCallback()
      )
    } catch (ex: ActivityNotFoundException) {
      ToastUtils.getToastInstance(
        activity,
        activity.getString(R.string.no_supported_appliations),
        Toast.LENGTH_LONG
      ).show()
    }
  }

  private fun showEmailDialog(context: Context) {
    val activity = MainApplication.currentActivity()
    // Does nothing unless the current activity can host a dialog fragment and a user email is
    // known.
    if (activity !is FragmentActivity || SupportEmailHelper.userEmail() == null) {
      return;
    }
    // The positive button opens the profile through the context passed in, not the current
    // activity.
    ActionDialogFragment
      .twoButtonsDialog(
        activity.getString(R.string.export_mail_popup_title),
        String.format(
          activity.getString(R.string.export_mail_popup_description),
          SupportEmailHelper.userEmail()
        ),
        activity.getString(R.string.save_button_ok),
        activity.getString(R.string.general_cancel),
        { openProfile(context) })

      .show(activity.supportFragmentManager, null)
  }

  /**
   * Shows a dialog only if at least one migraine or sleep record was rejected. It passes the
   * migraine count on so the callback can choose which tab to open.
   */
  internal fun showOverlappingRecordsDialog(unacceptedRecords: Multiset<*>, activity: Activity) {
    val nbMigraines = unacceptedRecords.count(MigraineEvent::class.java)
    val nbSleepRecords = unacceptedRecords.count(SleepEvent::class.java)

    if (nbMigraines + nbSleepRecords > 0) {
      val content = UnacceptedRecordsHelper.unacceptedMessage(
        activity,
        nbMigraines,
        nbSleepRecords,
        UnacceptedRecordsHelper.ContentSource.EXPORT_RECORDS
      )
      DialogUtils.showAlertOverlappingRecordsDialog(
        activity,
        activity.getString(R.string.save_fail_title),
        activity.getString(R.string.save_fail_button_ok),
        activity.getString(R.string.save_fail_button_try_again),
        content,
        false,
        ExportErrorDialogCallback(activity, nbMigraines)
      )
    }
  }

  /**
   * Handles the overlapping-records dialog's buttons and returns the user to the record listing.
   */
  class ExportErrorDialogCallback(
    private val activity: Activity,
    private val count: Int
  ) : PermissionDialogCallback {
    override fun onPositiveClick() {
      // With count 0 the rejected records must have been sleep records, so the sleeps tab is
      // chosen.
      val currentTab = if (count > 0) TabType.MIGRAINES else TabType.SLEEPS;

      PreferenceUtils
        .getDefaultSharedPreferences(activity)
        .edit {
          // The main screen reads this key to decide which tab to show.
          putString("CURRENT_TAB", currentTab.name)
        }

      // If the main screen is already showing, it is refreshed by broadcast instead of being
      // started again.
      if (activity is MainScreenActivity) {
        activity.sendRefreshMigraineListingBroadcast();
      } else {
        UiUtils.openActivity(
          activity,
          "migraine-export-error-dialog-click-fix-now",
          MainScreenHelper.createStartIntent(activity)
        )
      }
    }

    /**
     * Cancel only refreshes the listing, and only when the main screen is already showing.
     */
    override fun onNegativeClick() {
      if (activity is MainScreenActivity) {
        activity.sendRefreshMigraineListingBroadcast();
      }
    }
  }

  /**
   * Neither button of the supported-apps dialog needs follow-up here.
   */
  class NoOpDialogCallback : ExportAppsListener {
    override fun onContinueClick() {

    }

    override fun onLaterClick() {

    }
  }

  /**
   * Requires the context to implement ActivityHost; any other context fails the cast.
   */
  private fun openProfile(context: Context) {
    (context as ActivityHost).startActivity2(ProfileActivity.createStartIntent(context))
  }

  private fun openReportActivity(
    activity: Activity,
    moduleName: String,
    type: ExportedReportType
  ) {
    val intent = RNMigraineReportActivity.buildStartIntent(activity, moduleName, type)
    // Lets the report screen start even when the caller is not an activity in the foreground task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    activity.startActivity(intent)
  }

  /**
   * Failures are only logged, so a failed resync never affects the overlap dialog that the export
   * already showed.
   */
  internal suspend fun syncServerData(service: MigraineService) {
    withContext(Dispatchers.IO) {
      try {
        service.syncServerData(true)
      } catch (e: Exception) {
        MainApplication.logError(TAG, e)
      }
    }
  }

  fun getAdvancedReports(): List<AdvancedReport> {
    return advancedReports;
  }

  fun logAdvancedReportAnalytics(context: Context?, report: AdvancedReport?) {
    // Throws if both the passed context and the stored activity are null.
    Analytics.sendEventToAnalytics(context!!, "export-advanced-report-reports_sent");
    // There are three outcomes. A null report logs the non-subscriber event. A report without a
    // date logs the no-data event and offers the email dialog. A report with URLs logs one event
    // per report type and then offers the email dialog. A dated report with no URLs logs only the
    // first event.
    if (report == null) {
      Analytics.logEventWithProperties(
        "premium_report_non_subscriber",
        null,
        AnalyticsTrackingType.BRAZE
      )
    } else if (report.date == null) {
      Analytics.logEventWithProperties(
        "premium_report_no_data",
        null,
        AnalyticsTrackingType.BRAZE
      )
      showEmailDialog(context)
    } else if (report.urls != null && !report.urls.isEmpty()) {
      for (type in report.urls.keys) {
        // Pattern LLLL gives the stand-alone full month name. Using GMT keeps a date stored as
        // midnight UTC on 1 March in March for devices west of UTC.
        val format = SimpleDateFormat("LLLL", Locale.getDefault())
        format.timeZone = TimeZone.GMT_ZONE

        val reportData = HashedMap<String, String?>()
        reportData["pdf_url"] = report.urls[type];
        reportData["month"] = format.format(report.date);

        // A report type not listed here is skipped without any event.
        when (type) {
          AdvancedReportType.TAS -> Analytics.logEventWithProperties(
            "premium_report_TAS",
            reportData,
            AnalyticsTrackingType.BRAZE
          )

          AdvancedReportType.WEATHER -> Analytics.logEventWithProperties(
            "premium_report_WEATHER",
            reportData,
            AnalyticsTrackingType.BRAZE
          )

          AdvancedReportType.WEATHER_V2 -> Analytics.logEventWithProperties(
            "premium_report_WEATHER_V2",
            reportData,
            AnalyticsTrackingType.BRAZE
          )

          AdvancedReportType.TRIGGERS_V2 -> Analytics.logEventWithProperties(
            "premium_report_TRIGGERS_V2",
            reportData,
            AnalyticsTrackingType.BRAZE
          )
        }
      }

      showEmailDialog(context)
    }
  }

  fun showAdvancedReports(activity: Activity, reportList: List<AdvancedReport>) {
    // Stores the list and the activity before opening the screen, so later date lookups and the
    // fallback context use them.
    advancedReports = reportList;
    this.activity = activity
    openReportActivity(activity, "RN1", ExportedReportType.ADVANCED_REPORT)
  }
}
