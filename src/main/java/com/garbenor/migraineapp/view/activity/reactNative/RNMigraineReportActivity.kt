/*
 * Builds the launch intent for the React Native "MigraineReportScreen" and hosts that screen.
 * Callers pass a version, a report type and an optional report config. These go into a Bundle
 * under "LaunchOptionsIntentName", with the config stored as a Gson JSON string. onCreate then
 * sets the window background from the windowBackground color resource instead of a theme
 * attribute.
 */
package com.garbenor.migraineapp.view.activity.reactNative

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.resources.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garbenor.migraineapp.reactnative.HLReactActivity
import com.garbenor.migraineapp.util.ExportedReportType
import com.garbenor.migraineapp.view.activity.garvodor.SelectedReportConfig
import kotlin.jvm.JvmStatic

class RNMigraineReportActivity : HLReactActivity() {
    companion object {
        @JvmStatic
        fun createStartIntent(
            context: Context,
            version: String,
            exportedReportType: ExportedReportType,
            reportConfig: SelectedReportConfig?
        ): Intent {
            // @JvmStatic lets Java call this entry point, but it has no default config, so Java
            // callers must pass null explicitly.
            return buildStartIntent(context, version, exportedReportType, reportConfig)
        }

        fun buildStartIntent(
            context: Context,
            version: String,
            exportedReportType: ExportedReportType,
            reportConfig: SelectedReportConfig? = null
        ): Intent {
            val intent = Intent(context, RNMigraineReportActivity::class.java)
            val options = Bundle()
            options.putString("version", version)
            // The enum goes in by name, so renaming a constant changes the string the screen
            // receives.
            options.putString(
                "exportedReportType",
                exportedReportType.name
            )
            if (reportConfig != null) {
                // The TypeToken serializes by SelectedReportConfig's declared type rather than the
                // runtime class.
                val type = object: TypeToken<SelectedReportConfig>() {
                }.type
                options.putString("reportConfig", Gson().toJson(reportConfig, type))

            } else {
                // Putting null still creates the key, so the bundle holds "reportConfig" in both
                // branches.
                options.putString("reportConfig", null)
            }
            intent.putExtra("LaunchOptionsIntentName", options)
            return intent
        }
    }

    override fun getMainComponentName(): String? {
        return "MigraineReportScreen"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setBackgroundColor(
            ContextCompat.getColor(this, R.color.windowBackground))
    }
}
