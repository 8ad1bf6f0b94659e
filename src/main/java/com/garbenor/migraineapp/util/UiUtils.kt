/*
 * Stateless UI helpers exposed to Java through @JvmStatic. They cover dp and pixel conversion,
 * balanced line breaks, pressure and badge text, system bar visibility, and view hit and
 * visibility tests. Feature flags are read from integer string resources. Navigation helpers pair
 * starting a screen with an analytics event, and the migraine summary screen is opened through a
 * CommandFactory command rather than a direct activity start. The version label reads
 * MainApplication.currentContext.
 */
package com.garbenor.migraineapp.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import analytics.Analytics
import com.garbenor.migraineapp.command.CommandFactory
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.view.util.ActivityHost
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.roundToInt
import com.garbenor.migraineapp.R
import services.common.MeasurementSystem
import services.migraine.MigraineEvent
import utils.StringUtils
import app.migraine.wizard.MigraineWizardIntents

object UiUtils {
    @JvmStatic
    var chatIntent: Intent? = null

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int {
        val displayMetrics = context.getResources().getDisplayMetrics()
        // Scales by the screen's horizontal physical dpi over 160 and rounds, so 10 dp on a 420
        // xdpi screen gives 26 px. The overload below uses the logical density and truncates, so
        // the two can differ.
        val px = (dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
        return px.roundToInt()
    }

    @JvmStatic
    fun dpToPx(dp: Int): Int {
        // Truncates toward zero, so 10 dp at density 2.625 gives 26 px.
        return (dp * Resources.getSystem().getDisplayMetrics().density).toInt()
    }

    /**
     * Splits [text] on spaces and inserts a line break near the middle, so that both lines are roughly balanced.
     *
     * @param text a String to be marked for a Line Break
     * @return the text with a Line Break inserted, trimmed of surrounding whitespace
     */
    @JvmStatic
    fun addBalancedLineBreakToString(text: String): String {
        fun sumLengthInRange(input: Array<String>, start: Int, endExclusive: Int): Int {
            var sumValue = 0
            for (i in start until endExclusive) {
                sumValue += input[i].length
            }
            return sumValue
        }

        val strList: Array<String> = text.split(" ").toTypedArray()
        val startIdx: Int
        val isEven = strList.size % 2 == 0
        // For an odd word count the first half takes the extra word, so for "a b c" the second
        // half starts at index 2.
        startIdx = if (isEven) {
            strList.size / 2
        } else {
            (strList.size / 2) + 1
        }
        val sumFirst = sumLengthInRange(strList, 0, startIdx)
        val sumSecond = sumLengthInRange(strList, startIdx, strList.size)
        // The break goes after word startIdx-1 when the second half is shorter than twice the
        // first half or has no words, and one word later otherwise. For "a bb ccc dddd" the sums are 3 and 7;
        // since 7 ≥ 6, the break follows "ccc".
        if (sumSecond < 2 * sumFirst || startIdx == strList.size) {
            //move line break inside
            strList[startIdx - 1] += "\n"
        } else {
            //insert line break as is
            strList[startIdx] += "\n"
        }

        val output = StringBuilder()
        for (s in strList) {
            output.append(s).append(" ")
        }
        // The trim also strips a newline left on the last word, so a single word or an empty
        // string comes back without a break.
        return output.toString().trim { it <= ' ' }
    }

    @JvmStatic
    fun formatArrowText(context: Context, textView: TextView) {
        textView.setTypeface(AsapFont.BOLD.typeFace)
        textView.setText(Html.fromHtml(context.getString(R.string.arrowText)))
    }

    @JvmStatic
    fun formatEditTextWithZeroDecimalPoint(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                val txt = editText.getText().toString()
                // Only the exact text "." is rewritten to "0.", and the cursor is moved to the
                // end. The nested afterTextChanged that setText triggers then sees "0." and
                // changes nothing.
                if (!StringUtils.isNullOrEmpty(txt) && txt == ".") {
                    editText.setText("0.")
                    editText.setSelection(editText.getText().length)
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    @JvmStatic
    fun formattedPressureString(pressure: Double, measurementSystem: MeasurementSystem): String {
        val metricFormat = DecimalFormat("#")
        metricFormat.roundingMode = RoundingMode.HALF_UP

        val imperialFormat = DecimalFormat("#.##")
        imperialFormat.roundingMode = RoundingMode.HALF_UP

        // METRIC rounds half up to a whole number, so 1013.5 gives "1014". Any other system keeps
        // up to two decimals and drops trailing zeros, so 29.876 gives "29.88" and 30.0 gives
        // "30".
        val decimalFormat = if (measurementSystem == MeasurementSystem.METRIC) metricFormat else imperialFormat

        return decimalFormat.format(pressure)
    }

    @JvmStatic
    fun getDeviceHeightDp(activity: Activity): Int {
        val displayMetrics = DisplayMetrics()
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
        return pxToDp(activity, displayMetrics.heightPixels)
    }

    @JvmStatic
    fun hideSystemUI(activity: Activity) {
        // IMMERSIVE keeps the bars hidden while the user interacts until they swipe from an edge.
        // The LAYOUT flags let content sit behind the bars, so it does not move when they appear.
        val decorView = activity.getWindow().getDecorView()
        // Hide the status bar and navigation bar in immersive mode
        decorView.setSystemUiVisibility(
            (View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        )
    }

    @JvmStatic
    fun isResourceVisible(context: Context, resId: Int): Boolean {
        try {
            // The resource must hold an integer string, and only "1" counts as visible. Any other
            // number means hidden, while non-numeric text throws, is logged and also yields false.
            val isVisible = context.resources.getString(resId).toInt()

            return isVisible == 1
        } catch (e: Exception) {
            MainApplication.logError(context, e)
            return false
        }
    }

    /**
     * Checks whether [view] lies fully within the currently visible area of [scrollView].
     */
    @JvmStatic
    fun isViewVisible(view: View, scrollView: NestedScrollView): Boolean {
        val scrollBounds = Rect()
        scrollView.getDrawingRect(scrollBounds)

        val top = view.getY()
        val bottom = top + view.getHeight()

        // The view's Y, relative to its parent, is compared with the scroll view's drawing rect,
        // which follows the scroll offset. The comparisons are strict, so a view touching either
        // edge counts as not visible.
        return scrollBounds.top < top && scrollBounds.bottom > bottom
    }

    @JvmStatic
    fun openActivity(activity: Context, analyticEvent: String?, intent: Intent?) {
        // The analytics event is sent before the activity starts. Hosts implementing ActivityHost
        // receive the intent through startActivity2 instead of the framework call.
        Analytics.sendEventToAnalytics(activity, analyticEvent)

        if (activity is ActivityHost) {
            activity.startActivity2(intent)
        } else {
            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun pxToDp(context: Context, px: Int): Int {
        val displayMetrics = context.getResources().getDisplayMetrics()
        // Inverse of the context-based dpToPx: 26 px on a 420 xdpi screen gives 9.9, which rounds
        // to 10 dp.
        val dp = (px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
        return dp.roundToInt()
    }

    @JvmStatic
    fun setAppVersionTextForView(view: TextView?) {
        if (view == null) {
            return
        }

        val context = MainApplication.currentContext
        if (context == null) {
            return
        }

        // The text is cleared first. If the package lookup or formatting fails, the view is hidden
        // and the error logged.
        view.setText("")
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)

            val versionString = context.getString(R.string.appVersionFormat)
            val version = String.format(versionString, pInfo.versionName)

            view.setText(version)
        } catch (e: Exception) {
            view.setVisibility(View.GONE)

            MainApplication.logError(context, e)
        }
    }

    @JvmStatic
    fun shouldShowInsightsTab(context: Context): Boolean {
        // Both this flag and the store-link flag below go through isResourceVisible, so a missing
        // or non-numeric resource hides the feature.
        return isResourceVisible(context, R.string.showInsightsTab)
    }

    @JvmStatic
    fun shouldShowMBStoreLink(context: Context): Boolean {
        return isResourceVisible(context, R.string.showMbStoreLink)
    }

    @JvmStatic
    fun showMigraineSummaryScreen(
        context: Context, event: MigraineEvent, analyticEvent: String?, skipBack: Boolean
    ) {
        // With skipBack the screen starts in a new task; otherwise no flags are added. The
        // analytics event is sent only after the command has executed.
        val flags = if (skipBack) Intent.FLAG_ACTIVITY_NEW_TASK else 0

        val extras = MigraineWizardIntents.createStartExtras(
            event.clientId, RNMigraineSummaryActivity.StartSource.OTHER, false
        )

        val command = CommandFactory.instance
            .createScreenWithFlagsCommand(context, "MigraineSummaryScreen", extras, flags)
        command.execute()

        Analytics.sendEventToAnalytics(context, analyticEvent)
    }

    @JvmStatic
    fun showMigraineSummaryScreenAndClearBackstack(
        context: Context, event: MigraineEvent, analyticEvent: String?
    ) {
        // CLEAR_TASK together with NEW_TASK clears the existing task before the summary starts, so
        // Back cannot return to earlier screens.
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        val extras = MigraineWizardIntents.createStartExtras(
            event.clientId, RNMigraineSummaryActivity.StartSource.OTHER, false
        )

        val command = CommandFactory.instance
            .createScreenWithFlagsCommand(context, "MigraineSummaryScreen", extras, flags)
        command.execute()

        Analytics.sendEventToAnalytics(context, analyticEvent)
    }

    @JvmStatic
    fun showSystemUI(activity: Activity) {
        // Keeps the LAYOUT flags from hideSystemUI so the content layout does not shift when the
        // bars return; only the hide and immersive flags are dropped.
        val decorView = activity.getWindow().getDecorView()
        // Show the status bar and navigation bar
        decorView.setSystemUiVisibility(
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        )
    }

    @JvmStatic
    fun stringBadgeValue(badgeVal: Int): String {
        // Values above 9 collapse to "9+", so 10 gives "9+"; 9 and below, including zero and
        // negatives, are printed as they are.
        return if (badgeVal > 9) "9+" else badgeVal.toString()
    }

    @JvmStatic
    fun tappedOutsideView(view: View, motionEvent: MotionEvent): Boolean {
        val r = Rect()
        // The global visible rect and the raw touch coordinates are both in screen space, so they
        // can be compared directly.
        view.getGlobalVisibleRect(r)
        val x = motionEvent.getRawX()
        val y = motionEvent.getRawY()
        return !r.contains(x.toInt(), y.toInt())
    }

    fun createGradientDrawable(cornerRadius: Int, strokeWidth: Int, strokeColor: Int, vararg colors: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT

        // Two or more colors form a left-to-right gradient, one color gives a solid fill, and none
        // gives a fully transparent fill. The corner radius and stroke are applied in every case.
        if (colors.size > 1) {
            drawable.colors = colors
        } else if (colors.isNotEmpty()) {
            drawable.setColor(colors[0])
        } else {
            drawable.setColor(0x00000000)
        }

        drawable.cornerRadius = cornerRadius.toFloat()
        drawable.setStroke(strokeWidth, strokeColor)

        return drawable
    }
}
