/*
 * Renders the sleep card: two titles, each with a highlighted phrase, and two average sleep
 * durations, one before a migraine and one on a normal night, shown as hours and minutes.
 * bindReport casts to the sleep variant and passes it to bindData. A missing report or a missing
 * average falls back to zero, so every completed bind shows the correlation box and hides the
 * not-enough-data text.
 */
package app.lorrador.viewholder

import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.TextView
import app.resources.R
import app.ui.binding.StatsBinding
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.LockableReportViewHolder
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType
import java.util.Locale
import java.util.concurrent.TimeUnit

class SleepViewHolder(binding: StatsBinding) : LockableReportViewHolder(binding) {

    override fun getIconResId(): Int {
        return R.drawable.insightslicon_moon_grey
    }

    override fun getBackgroundResId(): Int {
        return R.drawable.orchid_gradient
    }

    override fun getButtonTextResId(): Int {
        return R.string.sleep_button
    }

    override fun getPluralsResId(): Int {
        return R.plurals.sleep_records
    }

    override fun formatLockedCount(count: Int): String {
        return context.getString(R.string.sleep_locked)
    }

    // Splits the duration into hours and minutes and fills both into the pattern
    private fun formatDuration(durationMS: Long, pattern: String): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMS)
        val remainderMinutes = minutes % 60
        // Subtracting the remainder first makes the division exact.
        val hours = (minutes - remainderMinutes) / 60
        return String.format(Locale.getDefault(), pattern,
                context.getString(R.string.duration_value, hours),
                context.getString(R.string.duration_value, Math.abs(remainderMinutes))
        )
    }

    override fun bindReport(type: LorraDorType, data: LorraDorData) = bindData(type, data as LorraDorData.Sleep)

    /**
     * The highlight phrase is wrapped in the highlight format, placed into the title, and parsed
     * as HTML. The SPANNABLE buffer type keeps the parsed styling spans.
     */
    internal fun bindData(type: LorraDorType, data: LorraDorData.Sleep) {
        (binding as StatsBinding).statThree.setText(Html.fromHtml(String.format(context.getString(R.string.sleep_before_migraine_title),
                String.format(context.getString(R.string.highlight_format), context.getString(R.string.sleep_before_migraine_highlight)))),
                TextView.BufferType.SPANNABLE)
        binding.statFive.setText(Html.fromHtml(String.format(context.getString(R.string.sleep_normal_night_title),
                String.format(context.getString(R.string.highlight_format), context.getString(R.string.sleep_normal_night_highlight)))),
                TextView.BufferType.SPANNABLE)


        val sleepDurationReport = data.sleepDurationReport

        val beforeMigraineDurationText: Spanned
        val normalNightDurationText : Spanned
        if (sleepDurationReport != null) {
            // A null average is shown as 0 hours and 0 minutes.
            val avgSleepBeforeMigraine = sleepDurationReport.avgSleepBeforeMigraine ?: 0L
            val avgSleepNormalNight = sleepDurationReport.avgSleepNormalNight ?: 0L

            beforeMigraineDurationText = Html.fromHtml(formatDuration(avgSleepBeforeMigraine, context.getString(R.string.sleep_duration_format)))
            normalNightDurationText = Html.fromHtml(formatDuration(avgSleepNormalNight, context.getString(R.string.sleep_duration_format)))
        }
        else {
            // With no report at all, both durations are shown as zero.
            beforeMigraineDurationText = Html.fromHtml(formatDuration(0L, context.getString(R.string.sleep_duration_format)))
            normalNightDurationText =  Html.fromHtml(formatDuration(0L, context.getString(R.string.sleep_duration_format)))
        }

        binding.statTwo.setText(beforeMigraineDurationText, TextView.BufferType.SPANNABLE)

        binding.statFour.setText(normalNightDurationText, TextView.BufferType.SPANNABLE)

        binding.textViewNotEnoughData.visibility = View.GONE

        binding.linearLayoutSleepMigraineCorrelationBox.visibility = View.VISIBLE
    }
}
