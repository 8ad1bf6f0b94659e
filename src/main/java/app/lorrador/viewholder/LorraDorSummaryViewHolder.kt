/*
 * Binds the summary card in one of two modes: a locked row telling how many sleep records remain
 * before it unlocks, or content showing the migraine count, average attack and sleep durations,
 * and attack and attack-free day counts. bindReport narrows the generic data to Summary and hands
 * it to bindSummary. showLoading shows the frame view, and every bindSummary call hides it again.
 * The companion turns millisecond durations into localized hour and minute text that is parsed as
 * HTML.
 */
package app.lorrador.viewholder

import app.ui.binding.DetailsBinding
import resources.R
import android.content.Context
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.TextView
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.BaseReportViewHolder
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType
import java.util.Locale
import java.util.concurrent.TimeUnit

class LorraDorSummaryViewHolder(binding: DetailsBinding) : BaseReportViewHolder(binding) {

    override fun showLoading() {
        // The inherited binding has the base type, so it is cast to reach this card's views.
        val binding = binding as DetailsBinding
        binding.frame.visibility = View.VISIBLE
    }

    override fun bindReport(type: LorraDorType, data: LorraDorData) {
        // Throws ClassCastException if the adapter passes anything other than Summary for this
        // holder.
        bindSummary(type, data as LorraDorData.Summary)
    }

    internal fun bindSummary(type: LorraDorType, data: LorraDorData.Summary) {
        val binding = binding as DetailsBinding
        binding.frame.visibility = View.GONE
        // Each branch sets the visibility of both row and contentLayout, so a recycled holder
        // never keeps the other mode on screen.
        if (data.isLocked) {
            binding.row.visibility = View.VISIBLE
            binding.contentLayout.visibility = View.GONE
            // The count picks the plural form and also fills its placeholder; for example, 1 gives
            // the singular text with "1".
            binding.valueNine.text = String.format(
                context.resources.getQuantityString(R.plurals.str_based_on_count_days, data.sleepRecordsLeftToUnlock),
                data.sleepRecordsLeftToUnlock)
        } else {
            binding.contentLayout.visibility = View.VISIBLE
            binding.row.visibility = View.GONE
            // Formatted with the default locale, so the digits follow the device locale.
            binding.titleText.text = String.format(Locale.getDefault(), "%d", data.summaryStatisticsReport.count)
            binding.subtitleText.text = context.resources.getQuantityText(R.plurals.str_migraine_count, data.summaryStatisticsReport.count)
            binding.valueSix.setText(SummaryFormatter.formatAverageDuration(context, data.summaryStatisticsReport.averageDuration), TextView.BufferType.SPANNABLE)
            // With no sleep report, the duration falls back to 0 ms and shows zero hours and zero
            // minutes.
            binding.valueEight.text = SummaryFormatter.formatAverageDuration(context, data.sleepDurationReport?.averageSleepDuration ?: 0L)
            // The count goes into a placeholder string that is then parsed as HTML, so markup in
            // the resource can style the number.
            binding.valueOne.setText(Html.fromHtml(String.format(context.getString(R.string.str_attack_days_placeholder), data.summaryStatisticsReport.attackDays)), TextView.BufferType.SPANNABLE)
            binding.valueTwo.text = context.resources.getQuantityText(R.plurals.str_attack_day_count, data.summaryStatisticsReport.attackDays)
            binding.valueThree.setText(Html.fromHtml(String.format(context.getString(R.string.str_attack_days_placeholder), data.summaryStatisticsReport.attackFreeDays)), TextView.BufferType.SPANNABLE)
            binding.valueFour.text = context.resources.getQuantityText(R.plurals.str_attack_free_day_count, data.summaryStatisticsReport.attackFreeDays)
        }
    }

    // Formats a duration in milliseconds as hours and minutes.
    companion object SummaryFormatter {

        /**
         * Example: 5,400,000 ms gives hoursOf 1 and minutesOf 90 % 60 = 30. Each number goes
         * through str_number_placeholder and then into the hours-minutes template. The template
         * comes from the application context, and the `!!` throws if that context is null.
         */
        private fun formatAverageDuration(context: Context, duration: Long): Spanned {
            val locStr = Locale.getDefault()
            val placeholder = MainApplication.getAppContext()!!.getString(R.string.str_hours_minutes_placeholder_pro)
            return Html.fromHtml(
                String.format(
                    locStr,
                    placeholder,
                    String.format(context.getString(R.string.str_number_placeholder), hoursOf(duration)),
                    String.format(context.getString(R.string.str_number_placeholder), minutesOf(duration))
                )
            )
        }

        private fun hoursOf(millis: Long): Long = TimeUnit.HOURS.convert(millis, TimeUnit.MILLISECONDS)

        /**
         * TimeUnit.convert truncates, and % 60 drops the whole hours already shown by hoursOf,
         * which keeps the minutes within 0..59.
         */
        private fun minutesOf(millis: Long): Long = (TimeUnit.MINUTES).convert(millis, TimeUnit.MILLISECONDS) % 60
    }
}
