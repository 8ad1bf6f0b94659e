/*
 * Displays a feed card whose optional call-to-action button opens the card's CTA URL. bindCard
 * passes the card to the base class, which holds it as hlCard, and shows or hides the button. A
 * tap reads that same hlCard, checks connectivity, logs an analytics event with the card's
 * properties and then launches the URL.
 */
package app.card

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.Toast
import analytics.Analytics
import app.resources.R
import com.garbenor.android.common.DeviceInfo
import com.garbenor.migraineapp.braze.BrazeCardHelper
import com.garbenor.migraineapp.braze.BrazeFeedCard
import com.garbenor.migraineapp.util.AsapFont
import com.garbenor.migraineapp.util.UrlLauncher
import com.garbenor.migraineapp.view.widget.braze.HLBaseCardView

class ArticleCtaCardView(context: Context) : HLBaseCardView(context) {

    private val ctaButton: Button

    init {
        ctaButton = findViewById<View>(R.id.ctaButton) as Button
        ctaButton.typeface = AsapFont.BOLD.typeFace
        ctaButton.setOnClickListener { openArticleLink() }
    }

    private fun openArticleLink() {
        // Does nothing when no card has been bound yet or the bound card has no ctaUrl.
        hlCard?.takeIf { null != it.ctaUrl }?.let {
            if (DeviceInfo.getDeviceInfoFetcher(context).isOffline) {
                Toast.makeText(context, R.string.offlineMessage, Toast.LENGTH_SHORT).show()
                // This return leaves openArticleLink itself, not just the let block, so offline
                // taps neither log analytics nor open the URL.
                return
            }
            Analytics.sendEventToAnalytics(context, "article-card-cta-pressed", BrazeCardHelper.cardLogProperties(it))
            UrlLauncher.openUrl(context, Uri.parse(it.ctaUrl), "", "", false)
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.articleCtaCard
    }

    override fun bindCard(hlCard: BrazeFeedCard, index: Int, count: Int) {
        super.bindCard(hlCard, index, count)
        // When hasCta() is false the button is hidden and its previous text is left unchanged.
        ctaButton.visibility = if (hlCard.hasCta()) VISIBLE else GONE
        if (hlCard.hasCta()) {
            ctaButton.text = hlCard.ctaTitle
        }
    }
}
