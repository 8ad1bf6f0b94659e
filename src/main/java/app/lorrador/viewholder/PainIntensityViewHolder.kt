/*
 * Shows a pain-intensity report as three text-and-image pairs for the minimum, maximum and
 * average, or a not-enough-data message instead. bindReport casts the data and delegates to
 * bindPainIntensity. painIntensityImageId maps an intensity to a drawable that is looked up by
 * name.
 */
package app.lorrador.viewholder

import android.text.Html
import android.view.View
import android.widget.TextView
import app.resources.R
import app.ui.binding.ProfileDetailsBinding
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.LockableReportViewHolder
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

class PainIntensityViewHolder(binding: ProfileDetailsBinding) : LockableReportViewHolder(binding) {

    override fun getIconResId() = R.drawable.painIntensityIcon

    override fun getBackgroundResId() = R.drawable.painIntensityBackground

    override fun getButtonTextResId() = R.string.painIntensityButton

    override fun formatLockedCount(countStrRes: Int) = context.getString(R.string.painIntensityLocked)

    override fun bindReport(lorraDorType: LorraDorType, reportData: LorraDorData) {
        bindPainIntensity(lorraDorType, reportData as LorraDorData.PainIntensity)
    }

    internal fun bindPainIntensity(lorraDorType: LorraDorType, reportData: LorraDorData.PainIntensity) {
            // An average within 0.0001 of zero counts as no data, the same as a missing report.
            if (reportData.painIntensityReport != null && !(abs(reportData.painIntensityReport.avg - 0) < 0.0001)) {
                (binding as ProfileDetailsBinding).also { profileDetailsRow ->
                    profileDetailsRow.textViewNotEnoughData.visibility = View.GONE
                    profileDetailsRow.layoutReportPainIntensity.visibility = View.VISIBLE
                }
                // Html.fromHtml lets the string resources carry markup, and the SPANNABLE buffer
                // type used below keeps that styling.
                val min = Html.fromHtml(context.getString(R.string.painIntensityMinText, reportData.painIntensityReport.min))
                val max = Html.fromHtml(context.getString(R.string.painIntensityMaxText, reportData.painIntensityReport.max))
                // The average is rounded to one decimal and split into two integers for the format
                // string. For example, 3.46 gives 35 tenths, so the integer part is 3 and the
                // decimal part is 5.
                val tenths = (reportData.painIntensityReport.avg * 10).roundToInt()
                val intPart = floor(tenths / 10.0).toInt()
                val decPart = tenths - intPart * 10
                val avg = Html.fromHtml(String.format(Locale.getDefault(), context.getString(R.string.painIntensityAvgFormat), intPart, decPart))
                val spannableType = TextView.BufferType.SPANNABLE
                binding.countryText.setText(min, spannableType)
                binding.cityText.setText(max, spannableType)
                binding.zipText.setText(avg, spannableType)
                // Through the integer division in painIntensityImageId, levels 1 and 2 map to
                // index 1, levels 3 and 4 map to index 2, and 0 maps to index 0.
                binding.icon.setImageResource(painIntensityImageId(reportData.painIntensityReport.min))
                // The average's image uses only the integer part of the rounded value, so 3.5
                // picks the image for 3.
                binding.badge.setImageResource(painIntensityImageId(intPart))
                binding.avatar.setImageResource(painIntensityImageId(reportData.painIntensityReport.max))
            } else {
                (binding as ProfileDetailsBinding).textViewNotEnoughData.visibility = View.VISIBLE
                binding.layoutReportPainIntensity.visibility = View.GONE
            }
    }

    // Each indicator image covers two intensity levels
    private fun painIntensityImageId(intensity: Int) = String.format(Locale.ENGLISH,"pain_intensity_indicator_image_%d", (intensity + 1) / 2).let { name ->
        context.resources.getIdentifier(name, "drawable", context.packageName)
    }
}
