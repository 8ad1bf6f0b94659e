/*
 * Bridges report export between the React Native layer and native Android code, registered for
 * JavaScript under MODULE_NAME. Date-filter methods compute period start times as epoch millis,
 * attack-type methods query the shared MigraineService, and export methods pass the current
 * activity to MigrainesExportHelper or start other screens. Downloads go through the system
 * DownloadManager, and a DownloadCompleteReceiver created per download settles the promise and
 * also emits EVENT_FILE_DOWNLOAD with a fileUri or an error. That way JS can listen on either
 * channel. Several methods silently do nothing when no activity is current.
 */
package com.garbenor.migraineapp.reactnative.module

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import app.dialog.ActionSheetFragment
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.ExportedReportType
import com.garbenor.migraineapp.util.MigrainesExportHelper
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingActivity
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class RNExportReportHandler(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Fetched once when the module is built and shared by every service-backed method below.
     */
    val service: MigraineService = MigraineServiceFactory.migraineService

    override fun getName(): String = MODULE_NAME

    @ReactMethod
    fun getBeginDateFor180PeriodDateFilter(promise: Promise) {
        val calendar = Calendar.getInstance()
        // Calendar.add rolls over month and year boundaries, so the result is always a real
        // calendar day.
        calendar.add(Calendar.DATE, -180)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        promise.resolve(calendar.timeInMillis.toString())
    }

    @ReactMethod
    fun getBeginDateFor90PeriodDateFilter(promise: Promise) {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -90)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        promise.resolve(calendar.timeInMillis.toString())
    }

    @ReactMethod
    fun getBeginDateFor30PeriodDateFilter(promise: Promise) {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -30)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        promise.resolve(calendar.timeInMillis.toString())
    }

    @ReactMethod
    fun getBeginDateForAllPeriodDateFilter(promise: Promise) {
        // A missing first record falls back to now, so it can never be the earlier of the two.
        val firstMigraineTime = service.firstMigraine?.startTime ?: Date()
        val firstHealthEventTime = service.firstHealthEvent?.startTime ?: Date()

        // Resolves the earlier of the two times, as a Double rather than the string the other
        // filters use. For example, if there is a first migraine at t=1000 and no health event,
        // the health time becomes now, the condition is false, and 1000 is returned.
        if (firstMigraineTime.after(firstHealthEventTime)) {
            promise.resolve(firstHealthEventTime.time.toDouble())
        } else {
            promise.resolve(firstMigraineTime.time.toDouble())
        }
    }

    @ReactMethod
    fun getExportReportTodayDateFilter(promise: Promise) {
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        promise.resolve(calendar.timeInMillis.toString())
    }

    @ReactMethod
    fun getAttackTypeFilterItems(promise: Promise) {
        // Each filter is sent as a map; its staticName becomes "id", which is the value
        // checkIfMigrainesWithAttackTypeExistForPeriod expects back.
        val filters = service.findAttackTypeFilters()
        val array = Arguments.createArray().apply {
            for (filter in filters) {
                pushMap(WritableNativeMap().apply {
                    putString("id", filter.staticName)
                    putString("name", filter.displayName)
                })
            }
        }
        promise.resolve(array)
    }

    @ReactMethod
    fun checkIfMigrainesWithAttackTypeExistForPeriod(startMillis: Double, endMillis: Double, migraineFilterId: String, promise: Promise) {
        // Looks the id up again among the current filters, so a stale or unknown id resolves false
        // instead of rejecting.
        val actualFilter = service.findAttackTypeFilters().find {
            it.staticName == migraineFilterId
        }
        if (actualFilter == null) {
            promise.resolve(false)
            return
        }
        // JS numbers arrive as Double and are truncated to whole millis before the count query.
        val numberOfMigraines = service.countMigrainesInPeriodForAttackTypeFilter(
                Date(startMillis.toLong()), Date(endMillis.toLong()), actualFilter)
        promise.resolve(numberOfMigraines > 0)
    }

    @ReactMethod
    fun getListForAdvancedReport(promise: Promise) {
        // Only each report's date goes to JS, as epoch millis; proceedExportMigraineAdvancedReport
        // later receives one of these values back.
        val reports = MigrainesExportHelper.getAdvancedReports()

        val array = Arguments.createArray().apply {
            for (report in reports) {
                pushDouble(report.date.time.toDouble())
            }
        }
        promise.resolve(array)
    }

    @ReactMethod
    fun getMockedListForAdvancedReport(promise: Promise) {
        val array = Arguments.createArray().apply {
            pushDouble(GregorianCalendar(2021, 9, 1).time.time.toDouble())
            pushDouble(GregorianCalendar(2021, 10, 1).time.time.toDouble())
        }
        promise.resolve(array)
    }

    @ReactMethod
    fun openReportByFilepath(filepath: String) {
        val fixedUri = filepath.replace("file://", "")
        try {
            // FileProvider throws if the file lies outside the provider's configured paths; the
            // catch below only logs it, and no result reaches JS.
            val uri = FileProvider.getUriForFile(
                reactApplicationContext,
                "com.garbenor.migraineapp.download.provider",
                File(fixedUri)
            )

            // FLAG_GRANT_READ_URI_PERMISSION lets the PDF viewer read the content URI without file
            // permissions of its own.
            val intent = Intent(Intent.ACTION_VIEW)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setDataAndType(uri, "application/pdf")

            reactApplicationContext.currentActivity?.startActivity(intent)
        } catch (e: Exception) {
            MainApplication.logException(TAG, e)
        }
    }

    @ReactMethod
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    fun downloadFile(url: String, sTitle: String?, promise: Promise) {
        // The DownloadManager is taken from the current activity; without one the promise is
        // rejected and an error event is emitted, then the method stops.
        val title = sTitle ?: "Downloading"
        val context = reactApplicationContext.currentActivity?.getSystemService(
            Context.DOWNLOAD_SERVICE) as? DownloadManager
            ?: run {
                promise.reject(Throwable("No context available!"))
                reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(EVENT_FILE_DOWNLOAD, WritableNativeMap().apply {
                    putString("error", "No context available!")
                })
                return
            }

        // Uri.parse and Request reject unsupported URLs, so building the request is guarded. The
        // file is named after the URL's last segment, e.g. a URL ending in "/r1.pdf" saves to
        // Downloads/MigraineBuddy/r1.pdf.
        val request = try {
            DownloadManager.Request(Uri.parse(url))
                .setTitle(title)
                .setDescription("Downloading report...")
                .setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    "MigraineBuddy/${url.substringAfterLast('/')}"
                )
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        } catch (e: Exception) {
            MainApplication.logException(TAG, Exception("Url for download: $url", e))
            promise.reject(Throwable("Error while initializing download manager"))
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(EVENT_FILE_DOWNLOAD, WritableNativeMap().apply {
                putString("error", "Error while initializing download manager")
            })
            return
        }

        // Media scanning is only requested below Android Q.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            request.allowScanningByMediaScanner()
        }

        // The promise stays pending here; only the receiver settles it once the download finishes.
        val downloadId = context.enqueue(request)

        // The id lets the receiver skip completion broadcasts for other downloads.
        val receiver = DownloadCompleteReceiver(promise, this, downloadId)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 2 = Context.RECEIVER_EXPORTED: the completion broadcast comes from the system download provider
            reactApplicationContext.currentActivity?.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), 2)
        } else {
            reactApplicationContext.currentActivity?.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        }
    }

    @ReactMethod
    fun proceedExportMigraineAdvancedReport(reportTime: Double) {
        // The current screen closes before the advanced report is shown; it is handed on as the
        // report's context.
        val activity = reactApplicationContext.currentActivity
        // The activity reference is captured first, because finishing clears nothing from this
        // local and the helper still needs it.
        finishCurrentActivity()
        MigrainesExportHelper.showAdvancedReport(reportTime.toLong(), activity)
    }

    @ReactMethod
    fun proceedExportMigraineReport(startTime: Double,
                                    endTime: Double,
                                    includeHealthEvents: Boolean,
                                    includeMedicineEvents: Boolean,
                                    attackTypeName: String) {
        // With no current activity the export silently does not start.
        reactApplicationContext.currentActivity?.let {
            MigrainesExportHelper.exportMigraineReport(
                startTime.toLong(),
                endTime.toLong(),
                includeHealthEvents,
                includeMedicineEvents,
                attackTypeName,
                it
            )
        }
    }

    @ReactMethod
    fun goToReportSharing(reportType: String, configJson: String) {
        // An unknown reportType string is logged and the call returns without navigating.
        val exportedReportType = try {
            ExportedReportType.valueOf(reportType)
        } catch (e: Exception) {
            MainApplication.logException(TAG, e)
            return
        }
        reactApplicationContext.currentActivity?.let {
            // The current screen is finished after starting sharing, so back navigation skips it.
            it.startActivity(ReportSharingActivity.createIntent(it, exportedReportType, configJson))
            it.finish()
        }
    }

    @ReactMethod
    fun finishCurrentActivity() {
        reactApplicationContext.currentActivity?.finish()
    }

    @ReactMethod
    fun finishCurrentActivityWithOKResult() {
        // The result must be set before finish so the launching activity receives RESULT_OK.
        reactApplicationContext.currentActivity?.setResult(Activity.RESULT_OK)
        reactApplicationContext.currentActivity?.finish()
    }

    @ReactMethod
    fun showBottomSheet(reportType: String, promise: Promise) {
        val fragmentManager = (reactApplicationContext.currentActivity as? FragmentActivity)?.supportFragmentManager
            ?: return

        val currentActivity = reactApplicationContext.currentActivity ?: return

        val actionSheet = ActionSheetFragment.build {
            val moreItem = basicContentItem(R.drawable.ic_menu_more_for_actionsheet_mb, currentActivity.getString(R.string.mig_share), {
                promise.resolve("MORE")
            })
            this.addContentItem(moreItem)

            // The CSV item is offered only for MIGRAINE_LISTING_REPORT.
            if (ExportedReportType.valueOf(reportType) == ExportedReportType.MIGRAINE_LISTING_REPORT) {
                val downloadItem = basicContentItem(R.drawable.ic_menu_export_report_csv_mb, currentActivity.getString(R.string.prioritize_csv_export), {
                    promise.resolve("DOWNLOAD_CSV")
                })
                this.addContentItem(downloadItem)
            }
        }

        // A finishing activity is skipped, and show failures are caught, such as
        // IllegalStateException after the activity's state has been saved.
        if (!currentActivity.isFinishing) {
            try {
                actionSheet.show(fragmentManager, MODULE_NAME)
            } catch (ex: IllegalStateException) {
                ex.printStackTrace()
            } catch (ex: Exception) {
                MainApplication.logException(MODULE_NAME, ex)
            }
        }
    }

    /**
     * Registered once per download; it filters broadcasts by downloadId and unregisters itself
     * after handling its own download.
     */
    class DownloadCompleteReceiver(
        private val promise: Promise,
        private val handler: RNExportReportHandler,
        private val downloadId: Long
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null) {
                promise.reject(Throwable("Error receiving download data!"))
                handler.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(RNExportReportHandler.EVENT_FILE_DOWNLOAD, WritableNativeMap().apply {
                    putString("error", "Error receiving download data!")
                })
                return
            }

            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // ACTION_DOWNLOAD_COMPLETE fires for every download on the device, so other ids are
            // ignored and the receiver stays registered.
            if(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == downloadId) {
                // A null URI means the download produced no file, and is treated as an error.
                val uri = downloadManager.getUriForDownloadedFile(downloadId)
                if (uri == null) {
                    promise.reject(Throwable("Error receiving download data!"))
                    handler.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(RNExportReportHandler.EVENT_FILE_DOWNLOAD, WritableNativeMap().apply {
                        putString("error", "Error receiving download data!")
                    })
                    context.unregisterReceiver(this)
                    return
                }
                promise.resolve(uri.toString())
                try {
                    handler.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(RNExportReportHandler.EVENT_FILE_DOWNLOAD, WritableNativeMap().apply {
                        putString("fileUri", uri.toString())
                    })
                }catch (e: Exception){
                    MainApplication.reportException(context, e)
                    promise.reject(Throwable("Error receiving download data!"))
                    handler.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(RNExportReportHandler.EVENT_FILE_DOWNLOAD, WritableNativeMap().apply {
                        putString("error", "Error receiving download data!")
                    })
                }

                // After its own download completes, the receiver unregisters from the context it
                // was registered on.
                context.unregisterReceiver(this)
            }
        }
    }

    companion object ReportHandlerCompanion {
        /**
         * The name JS uses to look up this module through getName.
         */
        const val MODULE_NAME = "NativeReportHandler"

        private val TAG = RNExportReportHandler::class.java.simpleName

        /**
         * The event name JS listens to for download results, e.g. "NativeReportHandler.download".
         */
        internal const val EVENT_FILE_DOWNLOAD = "$MODULE_NAME.download"
    }
}
