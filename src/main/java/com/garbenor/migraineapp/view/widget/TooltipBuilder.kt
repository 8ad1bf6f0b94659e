package com.garbenor.migraineapp.view.widget

import android.content.Context
import android.graphics.Color
import androidx.lifecycle.LifecycleOwner
import com.garbenor.migraineapp.R
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.Balloon

/**
 * The app's text tooltips: a dark balloon with white text and an arrow on the given side.
 */
object TooltipBuilder {

    @JvmStatic
    fun defaultTextTooltipBuilder(
        context: Context,
        text: CharSequence,
        arrowOrientation: ArrowOrientation,
    ): Balloon.Builder = Balloon.Builder(context)
        .setText(text)
        .setTextColor(Color.WHITE)
        .setTextSize(14f)
        .setPadding(12)
        .setCornerRadius(8f)
        .setArrowSize(10)
        .setArrowOrientation(arrowOrientation)
        .setBackgroundColor(Color.DKGRAY)

    /**
     * The tooltip over the main button while a migraine is ongoing; onDismiss runs when it closes.
     */
    @JvmStatic
    fun ongoingMigraineTooltip(context: Context, onDismiss: () -> Unit): Balloon =
        defaultTextTooltipBuilder(
            context,
            context.getString(R.string.ongoingMigraineMessage),
            ArrowOrientation.BOTTOM,
        )
            .setDismissWhenClicked(true)
            .setOnBalloonDismissListener(onDismiss)
            .apply { (context as? LifecycleOwner)?.let { setLifecycleOwner(it) } }
            .build()
}
