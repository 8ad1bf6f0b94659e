/*
 * Routes a report adapter item either to a loading state or to subclass rendering. bind unwraps
 * the LorraDor carried by a ReportItem and, once it has finished loading and holds a value, passes
 * its report type and data to bindReport; otherwise it calls showLoading. Subclasses supply both
 * abstract methods.
 */
package com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base

import com.garbenor.migraineapp.view.adapter.lorrador.LorraDorAdapterItem
import com.garbenor.migraineapp.view.model.lorrador.LorraDor
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType
import lorrador.action.LorraDorActionListener
import androidx.viewbinding.ViewBinding

abstract class BaseReportViewHolder(binding: ViewBinding) : LorraDorViewHolder(binding) {

    /**
     * Reached only with a finished report whose value is non-null.
     */
    internal abstract fun bindReport(reportType: LorraDorType, data: LorraDorData)

    override fun bind(item: LorraDorAdapterItem, actionListener: LorraDorActionListener?) {
        // Non-report items and data that is not an LorraDor are skipped without changing the
        // view.
        if (!(item is LorraDorAdapterItem.ReportItem)) return

        val report = item.data as? LorraDor<*> ?: return
        if (report.isLoading || report.value == null) {
            showLoading()
        } else {
            bindReport(report.reportType, report.value as LorraDorData)
        }
    }

    abstract fun showLoading()
}
