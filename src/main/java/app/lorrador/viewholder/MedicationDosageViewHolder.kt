/*
 * Renders a medication-dosage report as a vertical list of inflated rows, one per intake, each
 * with a localized name, an optional detail line, a formatted dose and a pluralized unit.
 * bindReport casts the generic data and delegates to bindMedicationDosages, which clears and
 * refills the container on every call. doseText and doseUnitText derive the two dose strings. A
 * placeholder text replaces the list when there are no intakes.
 */
package app.lorrador.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.resources.R
import app.ui.binding.CardLayoutBinding
import app.ui.binding.StackedRowsBinding
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.LockableReportViewHolder
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType
import java.text.DecimalFormat
import java.util.Locale
import kotlin.math.ceil
import services.migraine.MedicationIntake
import services.migraine.util.MedicationIntakeBundle
import services.migraine.util.NamedPatientCustomizableNameUtil

class MedicationDosageViewHolder(binding: StackedRowsBinding) : LockableReportViewHolder(binding) {

    override fun getIconResId() = R.drawable.medicationDosageIcon

    override fun getBackgroundResId() = R.drawable.medicationDosageBackground

    override fun getButtonTextResId() = R.string.medicationDosageButton

    override fun formatLockedCount(countStrRes: Int) = context.getString(R.string.medicationDosageLocked)

    override fun showLoading() {}

    override fun bindReport(lorraDorType: LorraDorType, reportData: LorraDorData) {
        bindMedicationDosages(lorraDorType, reportData as LorraDorData.MedicationDosage)
    }

    internal fun bindMedicationDosages(lorraDorType: LorraDorType, reportData: LorraDorData.MedicationDosage) {
        (binding as StackedRowsBinding).linearMedicationDosages.removeAllViews()

        val intakes = reportData.intakes
        // Null and empty intake lists are treated alike: the not-entered message is shown and the
        // list is hidden.
        if (intakes.isNullOrEmpty()) {
            binding.tvRecordNotEntered.visibility = View.VISIBLE
            binding.linearMedicationDosages.visibility = View.GONE
        } else {
            binding.tvRecordNotEntered.visibility = View.GONE
            binding.linearMedicationDosages.visibility = View.VISIBLE

            binding.linearMedicationDosages.also { container ->
                intakes.forEachIndexed { index, intake ->
                    val itemBinding = CardLayoutBinding.inflate(LayoutInflater.from(container.context), container, false)
                    itemBinding.titleText.text = NamedPatientCustomizableNameUtil.getLocaledNpcName(intake)
                    itemBinding.medicationItemNameLineSecond.also { subtitleText ->
                        subtitleText.text = intake.getMedicationDetails(Locale.getDefault())
                        // The detail line is hidden when blank so the row does not reserve an
                        // empty line.
                        subtitleText.visibility = if (intake.getMedicationDetails(Locale.getDefault()).isNotBlank()) View.VISIBLE else View.GONE
                    }
                    itemBinding.valueText.text = doseText(intake)
                    itemBinding.unitText.text = doseUnitText(container.context, intake)
                    // Only the last row hides its divider, so dividers sit between rows and not
                    // below the list.
                    itemBinding.lineHorizontal.visibility = if (index == intakes.size - 1) View.GONE else View.VISIBLE
                    container.addView(itemBinding.root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
            }
        }
    }

    /**
     * Picks the plural form of the unit. Doses up to 1 use quantity 1 and larger doses round up,
     * so 1.5 uses quantity 2, while 0.5 and 0 still use the singular form.
     */
    private fun doseUnitText(context: Context, intake: MedicationIntake): String {
        val dose = intake.dose
        return when {
            dose <= 1.0 -> {
                context.resources.getQuantityString(R.plurals.medicationDoseUnit, 1)
            }
            else -> {
                context.resources.getQuantityString(R.plurals.medicationDoseUnit, ceil(dose).toInt())
            }
        }
    }

    private fun doseText(intake: MedicationIntake): String {
        val dose = intake.dose
        return buildString {
            // A zero or negative dose yields an empty string rather than a formatted zero. The
            // decimal pattern is read from the bundle key.
            if (dose > 0) {
                append(DecimalFormat(MedicationIntakeBundle.getString("MedicationIntake.format.dosage")).format(dose))
            }
        }
    }
}
