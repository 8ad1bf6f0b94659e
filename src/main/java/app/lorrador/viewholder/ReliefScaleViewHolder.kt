/*
 * Renders the relief-scale card as a table: a header row, then one row per report item with the
 * relief's name, its record count, and its helpful and somewhat-helpful shares as rounded
 * percentages. bindReport casts the generic data to the relief-scale variant and passes it to
 * bindData, which rebuilds the content layout from scratch on every bind. An empty item list shows
 * the placeholder label and hides the table instead. The icon, background, button-text and
 * locked-text overrides supply this card's resources to the base class.
 */
package app.lorrador.viewholder

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.R
import app.ui.binding.RowLayoutBinding
import app.ui.binding.SummaryRowBinding
import com.garbenor.migraineapp.util.LatoFont
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.LockableReportViewHolder
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType
import java.util.Locale
import kotlin.math.roundToInt
import services.migraine.MedicationIntake
import services.migraine.NamedPatientCustomizable
import services.migraine.util.NamedPatientCustomizableNameUtil

class ReliefScaleViewHolder(binding: RowLayoutBinding) :
    LockableReportViewHolder(binding) {

    override fun getIconResId(): Int {
        return R.drawable.insightslicon_heart_grey
    }

    override fun getBackgroundResId(): Int {
        return R.drawable.green_gradient
    }

    override fun getButtonTextResId(): Int {
        return R.string.relief_scale_button
    }

    override fun formatLockedCount(count: Int): String {
        return context.getString(R.string.relief_scale_locked)
    }

    // Medications show their name on the first line and the rest of the description below it
    private fun describeRelief(npc: NamedPatientCustomizable<*>): String {
        // Only medication intakes get the two-line layout; every other customizable shows just its
        // localized name.
        if (npc is MedicationIntake) {
            val fullDescription = npc.getFullDescription(Locale.getDefault())
            val npcName = NamedPatientCustomizableNameUtil.getLocaledNpcName(npc)
            // Relies on the full description starting with the localized name; cutting that many
            // characters leaves the dosage part, e.g. "Ibuprofen 200 mg" with name "Ibuprofen"
            // leaves "200 mg" after trimming.
            val dosageInfo = fullDescription.substring(npcName.length).trim()
            return "${npcName.trim()}\n$dosageInfo"
        } else {
            return NamedPatientCustomizableNameUtil.getLocaledNpcName(npc)
        }
    }

    /**
     * The header reuses the data-row layout, filling its four columns with labels instead of
     * values. It is inflated without attaching, and bindData adds it as the first child.
     */
    private fun createReliefHeader(layout: LinearLayout): View {
        val inflater = LayoutInflater.from(layout.context)
        val headerView = SummaryRowBinding.inflate(inflater, layout, false)
        headerView.reliefScaleName.setText(R.string.relief_scale_header_name)
        styleHeaderText(headerView.reliefScaleName)
        headerView.reliefScaleNumRecords.setText(R.string.relief_scale_header_records)
        styleHeaderText(headerView.reliefScaleNumRecords)
        // String.format with no arguments still processes format escapes, so a "%%" in the
        // resource text would appear as a single "%".
        headerView.reliefScaleHelpfulPercentage.text = String.format(layout.context.getString(R.string.relief_scale_header_helpful))
        styleHeaderText(headerView.reliefScaleHelpfulPercentage)
        headerView.reliefScaleSomewhatHelpfulPercentage.text = String.format(layout.context.getString(R.string.relief_scale_header_somewhat_helpful))
        styleHeaderText(headerView.reliefScaleSomewhatHelpfulPercentage)
        // Converts 2 dp to pixels for the screen density, e.g. 2 dp at density 2.0 gives 4 px;
        // toInt drops any fraction.
        val heightPx =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, layout.resources.displayMetrics)
                .toInt()
        headerView.reliefScaleCellSeparator.minimumHeight = heightPx
        headerView.reliefScaleCellSeparator.setBackgroundColor(layout.context.getColor(R.color.report_separator))
        return headerView.root
    }

    /**
     * Header cells use semibold 14 sp text, while data rows use regular text at 16 or 24 sp.
     */
    private fun styleHeaderText(view: TextView) {
        view.typeface = LatoFont.SEMIBOLD.typeFace
        view.textSize = 14f
        view.setTextColor(context.getColor(R.color.report_text))
    }

    /**
     * The cast throws ClassCastException if the data is not the relief-scale variant.
     */
    override fun bindReport(type: LorraDorType, data: LorraDorData) = bindData(type, data as LorraDorData.ReliefScale)

    internal fun bindData(type: LorraDorType, data: LorraDorData.ReliefScale) {
        val reportItems = data.items
        if (reportItems.isEmpty()) {
            (binding as RowLayoutBinding).labelText.visibility = View.VISIBLE
            binding.contentLayout.visibility = View.GONE
            return
        }

        val contentLayout = (binding as RowLayoutBinding).contentLayout
        // Each bind appends a header and rows, so clearing first stops rows from an earlier bind
        // from piling up.
        contentLayout.removeAllViews()

        contentLayout.addView(createReliefHeader(contentLayout))

        // The index is used only to find the last row.
        for ((index, reportItem) in reportItems.withIndex()) {
            val rowView = SummaryRowBinding.inflate(LayoutInflater.from(contentLayout.context), contentLayout, false)

            rowView.reliefScaleName.typeface = LatoFont.REGULAR.typeFace
            rowView.reliefScaleName.setTextColor(contentLayout.context.getColor(R.color.report_text))
            rowView.reliefScaleName.textSize = 16.0f

            rowView.reliefScaleNumRecords.typeface = LatoFont.REGULAR.typeFace
            rowView.reliefScaleNumRecords.setTextColor(contentLayout.context.getColor(R.color.report_value_text))
            rowView.reliefScaleNumRecords.alpha = 0.82f
            rowView.reliefScaleNumRecords.textSize = 24.0f

            rowView.reliefScaleHelpfulPercentage.typeface = LatoFont.REGULAR.typeFace
            rowView.reliefScaleHelpfulPercentage.setTextColor(contentLayout.context.getColor(R.color.report_value_text))
            rowView.reliefScaleHelpfulPercentage.textSize = 24.0f


            rowView.reliefScaleSomewhatHelpfulPercentage.typeface = LatoFont.REGULAR.typeFace
            rowView.reliefScaleSomewhatHelpfulPercentage.setTextColor(contentLayout.context.getColor(R.color.report_value_text))
            rowView.reliefScaleSomewhatHelpfulPercentage.textSize = 24.0f

            rowView.reliefScaleName.text = describeRelief(reportItem.relief)
            rowView.reliefScaleNumRecords.text = String.format(Locale.getDefault(), "%d",
                    reportItem.totalRecordsCount)
            // Each share is counted over total records and rounded half up, e.g. 2 helpful of 3
            // gives 66.67 and shows "67%". The two shares are rounded separately.
            rowView.reliefScaleHelpfulPercentage.text = String.format(Locale.getDefault(), "%d%%",
                    (reportItem.helpfulRecordsCount.toDouble() / reportItem.totalRecordsCount * 100).roundToInt())
            rowView.reliefScaleSomewhatHelpfulPercentage.text = String.format(Locale.getDefault(), "%d%%",
                    (reportItem.somewhatHelpfulRecordsCount.toDouble() / reportItem.totalRecordsCount * 100).roundToInt())

            // Only the last row hides its separator, so no line is drawn under the table.
            if (index == reportItems.size - 1) {
                rowView.reliefScaleCellSeparator.visibility = View.GONE
            }

            contentLayout.addView(rowView.root)
        }

        // The content is shown only after every row has been added.
        binding.labelText.visibility = View.GONE
        binding.contentLayout.visibility = View.VISIBLE
    }
}
