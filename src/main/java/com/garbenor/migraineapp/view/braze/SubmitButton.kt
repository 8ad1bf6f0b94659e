/*
 * A bold button whose text colour and flat rounded background follow its enabled state, reusing
 * the corner radius that QuestionChoiceView loads.
 */
package com.garbenor.migraineapp.view.braze

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import app.resources.R
import com.garbenor.migraineapp.util.AsapFont
import com.garbenor.migraineapp.util.UiUtils

class SubmitButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    init {
        typeface = AsapFont.BOLD.typeFace
    }

    private fun resolveColor(colorRes: Int) = context.resources.getColor(colorRes)

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        setTextColor(resolveColor(if (enabled) R.color.submit_text_enabled else R.color.submit_text_disabled))
        // Uses QuestionChoiceView's radius as it stands, with zero for the two values that
        // QuestionChoiceView fills with its border width and colour.
        background = UiUtils.createGradientDrawable(QuestionChoiceView.choiceViewRadius, 0, 0, resolveColor(if (enabled) R.color.submit_background_enabled else R.color.submit_background_disabled))
    }
}
