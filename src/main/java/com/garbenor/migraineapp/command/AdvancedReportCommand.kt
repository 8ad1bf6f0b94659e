/*
 * Fetches the current user's advanced reports off the main thread and turns them into a chooser or
 * an export. processReports labels each report with its month. The first report without a date
 * stops the labelling and opens a two-button dialog instead. Otherwise a remote flag decides
 * between exporting every report at once and showing a month picker whose positions match the
 * report list. Analytics events mark each outcome, and the listener is told of completion
 * whichever branch runs.
 */
package com.garbenor.migraineapp.command

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.dialog.ActionDialogFragment
import resources.R
import analytics.Analytics
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.DialogUtils
import com.garbenor.migraineapp.util.MigrainesExportHelper
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.service.migraine.MigraineServiceFactory
import app.listener.PickerListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import services.common.ConnectionException
import services.migraine.advancedReport.AdvancedReport
import toast.ToastUtils
import java.util.ArrayList
import java.util.Locale
import kotlin.coroutines.CoroutineContext

open class AdvancedReportCommand(context: Context) : Command(context), CoroutineScope {
    /**
     * Work launched here resumes on the main thread, so dialogs and toasts are shown there, while
     * getAdvancedReports switches to the IO dispatcher for the service call.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private suspend fun getAdvancedReports(): List<AdvancedReport> {
        return withContext(Dispatchers.IO) {
            val migraineService = MigraineServiceFactory.migraineService
            return@withContext migraineService.getAdvancedReports(migraineService.userId)
        }
    }

    override fun doExecute(commandListener: CommandListener?) {
        Analytics.sendEventToAnalytics(context, "export-advanced-report-SUBSCRIBER")
        launch {
            try {
                val advancedReports = getAdvancedReports()
                processReports(commandListener, advancedReports)
            } catch (e: ConnectionException) {
                ToastUtils.getToastInstance(context, R.string.request_error_msg_basic, Toast.LENGTH_LONG).show()
                commandListener?.onCompleted(this@AdvancedReportCommand)
            }
        }
    }

    override fun canExecute(): Boolean {
        return true
    }

    /**
     * The dialog message is the last entry of dates. Continue logs the report at that index.
     */
    private fun showNoReportDialog(dates: MutableList<String>, advancedReports: List<AdvancedReport>) {

        // The dialog is shown only when the current activity is a FragmentActivity; otherwise
        // nothing appears and no event is sent. dates.lastIndex matches the dateless report's
        // position because processReports adds one label per report up to it. For example, two
        // dated reports followed by one without a date give three labels, so index 2 selects the
        // third report.
        val activity = MainApplication.getCurrentActivity()
        if (activity is FragmentActivity) {
            ActionDialogFragment.twoButtonsDialog(
                context.getString(R.string.DIARY_REPORT_PDF),
                dates[dates.lastIndex],
                context.getString(R.string.diary_cancel),
                context.getString(R.string.diary_continue),
                {Analytics.sendEventToAnalytics(context, "export-advanced-report-clicked-cancel")},
                {MigrainesExportHelper.logAdvancedReportAnalytics(context, advancedReports[dates.lastIndex])}
            ).show(activity.supportFragmentManager, null)
        }
    }

    private fun showMonthPicker(dates: MutableList<String>, advancedReports: List<AdvancedReport>) {
        // The picker starts on entry 0, and a chosen index maps straight to advancedReports
        // because every report has a label when this runs; getOrNull drops out-of-range picks.
        // Each scroll sends an event naming the new label with spaces turned into underscores.
        DialogUtils.showSpinnerPickerDialog(
            context,
            context.getString(R.string.DIARY_REPORT_PDF),
            context.getString(R.string.report_spinner_title),
            context.getString(R.string.export_calendar_button),
            context.getString(R.string.item_cancel),
            true,
            dates,
            0,
            object : PickerListener {
                override fun onPositiveClick(index: Int) {
                    val report = advancedReports.getOrNull(index) ?: return
                    MigrainesExportHelper.logAdvancedReportAnalytics(
                        this@AdvancedReportCommand.context,
                        report
                    )
                }

                override fun onNegativeClick(index: Int) {
                    Analytics.sendEventToAnalytics(
                        this@AdvancedReportCommand.context,
                        "export-advanced-report-clicked-cancel"
                    )
                }
            },
            false
        ) { picker, oldVal, newVal ->
            Analytics.sendEventToAnalytics(
                context,
                "export-advanced-report-selected-month-" + dates[newVal].replace(" ", "_")
            )
        }
    }

    private fun exportReports(advancedReports: List<AdvancedReport>) {
        // Requires the command's context to be an Activity, since it is cast before the reports
        // are handed to the export helper.
        MigrainesExportHelper.showAdvancedReports(context as Activity, advancedReports)
    }

    private fun processReports(commandListener: CommandListener?, advancedReports: List<AdvancedReport>) {
        val dates: MutableList<String> = ArrayList()
        // Labels show the full month name and year in the device locale; formatting in GMT keeps a
        // report's month from shifting with the device time zone.
        val dateFormatCurrent = android.icu.text.SimpleDateFormat(
            "MMMM yyyy",
            Locale.getDefault()
        )
        dateFormatCurrent.timeZone = android.icu.util.TimeZone.GMT_ZONE
        // The labelled block lets a dateless report leave the loop and skip the export branch
        // while onCompleted below still runs.
        run reports@{
            for (advancedReport in advancedReports) {
                if (advancedReport.date != null) {
                    val date = dateFormatCurrent.format(advancedReport.date)
                    dates.add(date)
                } else {
                    dates.add(context.getString(R.string.no_month))
                    Analytics.sendEventToAnalytics(context, "export-advanced-report-no-report")
                    showNoReportDialog(dates, advancedReports)
                    // A report without a date only shows the no-report dialog
                    return@reports
                }
            }
            Analytics.sendEventToAnalytics(context, "export-advanced-report-have-reports")
            if(RemoteConfig.isNewAdvancedReportEnabled()) {
                exportReports(advancedReports)
            } else {
                showMonthPicker(dates, advancedReports)
            }
        }
        commandListener?.onCompleted(this)
    }

    companion object
}
