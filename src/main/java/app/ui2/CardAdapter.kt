/*
 * Shows feed cards in a list, choosing one of two card views per row and keeping per-position UI
 * state across view recycling. getView binds each card with its saved expand state and measured
 * description width, then logs an impression. Expand and collapse events from the description come
 * back through the listener methods, which save the state under the position held in the view's
 * tag. replaceItems swaps the whole list with one change notification and drops the saved expand
 * states.
 */
package app.ui2

import android.content.Context
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import analytics.Analytics
import app.card.ArticleCtaCardView
import player.FullscreenListener
import com.garbenor.migraineapp.braze.BrazeCardHelper
import com.garbenor.migraineapp.braze.BrazeFeedCard
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.view.widget.ExpandableTextView
import com.garbenor.migraineapp.view.widget.braze.HLBaseCardView
import com.garbenor.migraineapp.view.widget.braze.QuestionCardView
import kotlin.math.max
import kotlin.math.min

/**
 * An Adapter for displaying Braze cards in a list.
 *
 *  @param context a [Context] is required for creating views.
 *  @param resource a layout resource ID to be used when creating a view.
 *  @param items a [List] containing the HL Card items to be displayed in the list.
 *  @param youTubePlayerListener a [FullscreenListener] handed to each card view.
 */
class CardAdapter(
    private val context: Context,
    resource: Int,
    private val items: List<BrazeFeedCard>,
    private val youTubePlayerListener: FullscreenListener
) : ArrayAdapter<BrazeFeedCard>(context, resource, items), ExpandableTextView.ExpandListener {

    /**
     * Visits the half-open range from firstCardIndex up to but not including lastCardIndex,
     * clamped to the list, so with count 4 a call with -2 and 10 visits positions 0 to 3. The
     * analytics event goes out for every visited card, already highlighted or not, and the loop
     * stops early at the first null item.
     */
    fun highlightIndicators(firstCardIndex: Int, lastCardIndex: Int) {
        if (count == 0) {
            return
        }
        var index = max(0, firstCardIndex)
        val end = min(count, lastCardIndex)

        while (index < end) {
            val item = getItem(index) ?: break
            if (item.card?.isIndicatorHighlighted == false) {
                try {
                    item.card?.isIndicatorHighlighted = true
                } catch (e: NullPointerException) {
                    // Ignored
                } catch (e: Exception) {
                    MainApplication.logException(logTag, e)
                }
            }
            Analytics.sendEventToAnalytics(
                context,
                "braze-card-view",
                BrazeCardHelper.cardLogProperties(item)
            )
            index++
        }
    }

    private var measuredWidth = 0
    private val impressionIds: MutableSet<String> = HashSet()
    private val expandStates: SparseIntArray = SparseIntArray()
    private val descriptionWidths: SparseIntArray = SparseIntArray()

    fun getItems(): List<BrazeFeedCard> {
        return items
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item?.isSurvey == true) 1 else 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val card = getItem(position)
        val viewType = getItemViewType(position)

        // A row view is reused only when its id matches the wanted type, because ids 0 and 1 are
        // set here to mark which card class a view is; any other convertView is replaced.
        val cardView = when (viewType) {
            0 -> {
                if (view == null || view.id != 0) {
                    view = ArticleCtaCardView(context)
                    view.setId(0)
                }
                view
            }

            1 -> {
                if (view == null || view.id != 1) {
                    view = QuestionCardView(context)
                    view.setId(1)
                }
                view
            }

            else -> throw IllegalArgumentException()
        } as HLBaseCardView

        cardView.textViewDescription.tag = position
        cardView.textViewDescription.setExpandListener(this)

        if (measuredWidth == 0) {
            cardView.textViewDescription.post { measuredWidth = cardView.textViewDescription.width }
        }

        // A position's width stays 0 until its description has been laid out once, so the first
        // bind passes 0 and posts a read of the real width, and a later bind of the same position
        // passes the stored value.
        val width = descriptionWidths.get(position, 0)
        if (width == 0) {
            cardView.textViewDescription.post {
                descriptionWidths.put(position, cardView.textViewDescription.width)
            }
        }

        cardView.bindCard(card!!, expandStates.get(position, 0), width);

        cardView.setYouTubePlayerListener(youTubePlayerListener)

        logImpression(card)

        return cardView;
    }

    override fun onTextExpanded(view: ExpandableTextView) {
        val position = view.tag
        if (position is Int) {
            expandStates.put(position, view.getExpandState())
        }
    }

    override fun onTextCollapsed(view: ExpandableTextView) {
        val position = view.tag
        if (position is Int) {
            expandStates.put(position, view.getExpandState())
        }
    }

    @Synchronized
    fun replaceItems(cards: List<BrazeFeedCard>?) {
        // Notification is switched off so clear and addAll don't each refresh the list;
        // ArrayAdapter's notifyDataSetChanged at the end sends one refresh and switches automatic
        // notification back on.
        setNotifyOnChange(false)
        val deleted = count
        clear()
        // Expand states are keyed by position, so after a swap they would attach to the wrong
        // cards.
        expandStates.clear()
        // A null or empty list leaves the adapter empty, and null entries are dropped.
        if (!cards.isNullOrEmpty()) {
            val added = cards.size
            super.addAll(cards.filterNotNull())
        }
        notifyDataSetChanged()
    }

    override fun add(card: BrazeFeedCard?) {
        addCard(card)
    }

    @Synchronized
    fun addCard(card: BrazeFeedCard?) {
        super.add(card)
    }

    /**
     * reportImpression runs on every bind, while the card's own logImpression runs only the first
     * time this adapter sees a given id; cards without an id never reach it.
     */
    private fun logImpression(card: BrazeFeedCard?) {
        if (card == null) {
            return
        }
        card.reportImpression()

        val id = card.card?.id
        if (id != null && !impressionIds.contains(id)) {
            impressionIds.add(id)
            card.card?.logImpression()
        }

        if (card.card?.viewed == false) {
            card.card?.viewed = true
        }
    }

    companion object {
        private val logTag = CardAdapter::class.java.simpleName
    }

}
