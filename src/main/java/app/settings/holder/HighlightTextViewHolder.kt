/*
 * Renders a SettingsClickableTextItem's text with one substring in bold and turned into a tappable
 * link that calls the item's onClick. The spans are built on a new SpannableString on each bind.
 * LinkMovementMethod is set so that the TextView passes taps on to the ClickableSpan.
 */
package app.settings.holder

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.content.ContextCompat
import app.resources.R
import app.settings.items.IndexedItem
import app.settings.items.SettingsClickableTextItem
import app.ui.binding.FrameTitleBinding
import com.garbenor.migraineapp.view.activity.healthconnect.UnderlineStyles

class HighlightTextViewHolder(private val binding: FrameTitleBinding) : BaseItemViewHolder(binding.root) {

    override fun bind(item: IndexedItem) {
        super.bind(item)
        if (item is SettingsClickableTextItem) {
            val spannable = SpannableString(item.text)
            // Only the first occurrence is found. For the text "Open settings now" and the part
            // "settings", start is 5 and end is 13.
            val startIndex = item.text.indexOf(item.clickablePart)
            val endIndex = startIndex + item.clickablePart.length
            // When the part is absent, startIndex is -1 and endIndex holds no real position, so no
            // span is set and the plain text is shown.
            if (startIndex != -1) {
                // Bold the highlighted text
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Add clickable span
                spannable.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            item.onClick.invoke()
                        }

                        // Replaces the default link look: the underline is turned on, and both the
                        // underline colour and the text colour become link_text. Both colours are
                        // read from the root view's context on each draw.
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = true
                            UnderlineStyles.setUnderlineColor(
                                ds,
                                ContextCompat.getColor(
                                    binding.root.context,
                                    R.color.link_text
                                )
                            )
                            ds.color = ContextCompat.getColor(
                                binding.root.context,
                                R.color.link_text
                            )
                        }
                    },
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            binding.messageText.text = spannable
            // Without this movement method the ClickableSpan gets no taps and onClick never runs.
            binding.messageText.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
