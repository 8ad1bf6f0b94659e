/*
 * Gates the advanced report export on an active subscription. Subscribers get the export inherited
 * from AdvancedReportCommand. Everyone else gets an analytics event and the subscription upsell
 * page in place of the report.
 */
package com.garbenor.migraineapp.command

import android.content.Context
import android.net.Uri
import app.resources.R
import com.garbenor.migraineapp.util.MigrainesExportHelper
import com.garbenor.migraineapp.util.UrlLauncher
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider

class AdvancedReportNonSubscriberCommand(context: Context) : AdvancedReportCommand(context) {
    /**
     * Always true, so once Command.run's login check passes, doExecute is reached and picks the
     * branch.
     */
    override fun canExecute(): Boolean {
        return true
    }

    override fun doExecute(mListener: CommandListener?) {
        if (SubscriptionHandlerProvider.subscriptionHandler.isSubscribed()) {
            super.doExecute(mListener)
        } else {
            // The event is logged before the upsell page opens, with null as its second argument.
            MigrainesExportHelper.logAdvancedReportAnalytics(this.context, null)
            val contextSnapshot = this.context
            UrlLauncher.openUrl(
                contextSnapshot,
                Uri.parse(contextSnapshot.getString(R.string.url_subscription_upsell_export)),
                "",
                "export-advanced-report-NONSUBSCRIBER",
                false
            )
        }
    }
}
