/*
 * Adds a locked state to report binding. bind looks up the upgrade prompt, report body and
 * progress bar in the item view, then shows exactly one of them depending on whether the report is
 * loading, unlocked or locked. Unlocked data goes to bindReport, while locked data fills the
 * prompt with an HTML string built from formatLockedCount and formatRecordsLeft. Subclasses supply
 * the button text, background and icon resources and the locked-count text, and may replace the
 * plural resource.
 */
package com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import res.R
import com.garbenor.migraineapp.util.LatoFont
import com.garbenor.migraineapp.view.adapter.lorrador.LorraDorAdapterItem
import com.garbenor.migraineapp.view.model.lorrador.LorraDor
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import lorrador.action.LorraDorAction
import lorrador.action.LorraDorActionListener
import androidx.viewbinding.ViewBinding

abstract class LockableReportViewHolder(binding: ViewBinding) : BaseReportViewHolder(binding) {

    abstract fun getButtonTextResId(): Int
    abstract fun getBackgroundResId(): Int
    abstract fun getIconResId(): Int

    override fun bind(item: LorraDorAdapterItem, actionListener: LorraDorActionListener?) {
        // Items that are not report items, or whose data is not an LorraDor, are left unbound.
        if (!(item is LorraDorAdapterItem.ReportItem)) return

        val report = item.data as? LorraDor<*> ?: return

        // Any of these lookups may return null when the layout lacks that id; every later use goes
        // through ?. so a missing view is simply skipped.
        val upgradeLayout = itemView.findViewById<View>(R.id.upgradeLayout)
        val reportLayout = itemView.findViewById<View>(R.id.reportLayout)
        val recordsLockedCountTextView = itemView.findViewById<TextView>(R.id.recordsLockedCount)
        val upgradeButton = itemView.findViewById<TextView>(R.id.upgradeButton)
        val upgradeIcon = itemView.findViewById<ImageView>(R.id.upgrade_report_icon)
        val progressBar = itemView.findViewById<ProgressBar>(R.id.reportProgressBar)

        upgradeButton?.apply {
            setText(getButtonTextResId())
            setBackgroundResource(getBackgroundResId())
            typeface = LatoFont.REGULAR.typeFace
            setOnClickListener {
                // The lambda captures the item from this bind call, so a click sends a Report
                // action for that item's report type.
                actionListener?.onAction(LorraDorAction.Report((item.data as LorraDor<*>).reportType))
            }
        }

        upgradeIcon?.setImageResource(getIconResId())

        if (report.isLoading || report.value == null) {
            upgradeLayout?.visibility = View.GONE
            reportLayout?.visibility = View.GONE
            progressBar?.visibility = View.VISIBLE
            showLoading()
        } else {
            progressBar?.visibility = View.GONE

            if (!(report.value as LorraDorData).isLocked) {
                upgradeLayout?.visibility = View.GONE
                reportLayout?.visibility = View.VISIBLE
                bindReport(report.reportType, report.value as LorraDorData)
            } else {
                // Locked report: show the upgrade prompt with how many records are still needed
                upgradeLayout?.visibility = View.VISIBLE
                reportLayout?.visibility = View.GONE

                // Example: with 3 records left the text is the locked-count line, a <br/> break,
                // then the plural line; with 0 left formatRecordsLeft returns an empty string, so
                // only the first line appears.
                val builder = StringBuilder()
                builder.append(formatLockedCount((report.value as LorraDorData).recordsLeftToUnlock))

                val recordsLeft = formatRecordsLeft((report.value as LorraDorData).recordsLeftToUnlock)
                    .takeIf { it.isNotBlank() }

                if (recordsLeft != null) {
                    builder.append("<br/>")
                    builder.append(recordsLeft)
                }

                val formatted = builder.toString()

                recordsLockedCountTextView?.apply {
                    setText(Html.fromHtml(formatted), TextView.BufferType.SPANNABLE)
                }
            }
        }
    }

    abstract fun formatLockedCount(count: Int): String

    /**
     * Returns an empty string for zero or negative counts; otherwise the plural form chosen by
     * count wraps the records_left_format string formatted with that count.
     */
    open fun formatRecordsLeft(count: Int): String {
        return if (count > 0) {
            context.resources.getQuantityString(
                getPluralsResId(),
                count,
                context.getString(R.string.records_left_format).format(count)
            )
        } else {
            ""
        }
    }

    open fun getPluralsResId(): Int = R.plurals.record_left

    override fun showLoading() {
        itemView.findViewById<View>(R.id.reportProgressBar)?.visibility = View.VISIBLE
    }

}
