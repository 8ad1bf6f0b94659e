/*
 * Maps each adapter view type to a view holder and the binding layout it renders into.
 * createViewHolder takes a LayoutInflater from the given context and inflates the chosen binding
 * against parent without attaching it, so parent supplies layout parameters while the caller adds
 * the view. Several report types share one binding layout and differ only in the view holder that
 * fills it, so a layout change in a shared card affects every holder using it.
 */
package com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.lorrador.viewholder.ActionViewHolder
import app.lorrador.viewholder.AuraViewHolder
import app.lorrador.viewholder.LorraDorSummaryViewHolder
import app.lorrador.viewholder.LorraDorSymptomsViewHolder
import app.lorrador.viewholder.LorraDorTimeFilterViewHolder
import app.lorrador.viewholder.LorraDorTriggersViewHolder
import app.lorrador.viewholder.LorraDorUnlikelyTriggersViewHolder
import app.lorrador.viewholder.LikelyTriggersViewHolder
import app.lorrador.viewholder.LocationViewHolder
import app.lorrador.viewholder.MedicationDosageViewHolder
import app.lorrador.viewholder.MenstrualCycleViewHolder
import app.lorrador.viewholder.PainIntensityViewHolder
import app.lorrador.viewholder.PainPositionViewHolder
import app.lorrador.viewholder.ReliefScaleViewHolder
import app.lorrador.viewholder.SleepViewHolder
import app.lorrador.viewholder.StartTimeViewHolder
import app.ui.binding.BarChartCardBinding
import app.ui.binding.ButtonImageBinding
import app.ui.binding.ChartBinding
import app.ui.binding.DetailsBinding
import app.ui.binding.ImagePartsBinding
import app.ui.binding.PieChartCardBinding
import app.ui.binding.ProfileDetailsBinding
import app.ui.binding.RowLayoutBinding
import app.ui.binding.StackedRowsBinding
import app.ui.binding.StatsBinding
import app.ui.binding.TwoTextBinding
import com.garbenor.migraineapp.view.adapter.lorrador.LorraDorAdapterItem.ViewType

object ViewHolderFactory {

    /**
     * Each call inflates a new view and builds a new holder; nothing is cached or reused between
     * calls.
     */
    fun createViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: ViewType
    ): LorraDorViewHolder {
        // The inflater comes from the passed context, not from parent, so inflation uses that
        // context's theme and resources.
        val layoutInflater = LayoutInflater.from(context)
        // The when is used as the return value, so it must cover every ViewType; adding an enum
        // value fails to compile until it gets a branch here.
        return when (viewType) {

            ViewType.TIME_SELECTION_HEADER -> LorraDorTimeFilterViewHolder(
                TwoTextBinding.inflate(layoutInflater, parent, false)
            )

            ViewType.REPORT_SUMMARY -> LorraDorSummaryViewHolder(
                DetailsBinding.inflate(layoutInflater, parent, false)
            )

            ViewType.REPORT_MEDICATION_DOSAGE -> MedicationDosageViewHolder(
                StackedRowsBinding.inflate(layoutInflater, parent, false)
            )

            ViewType.REPORT_START_TIME -> StartTimeViewHolder(
                ChartBinding.inflate(layoutInflater, parent, false)
            )

            ViewType.REPORT_PAIN_INTENSITY -> PainIntensityViewHolder(
                ProfileDetailsBinding.inflate(layoutInflater, parent, false)
            )

            ViewType.REPORT_SLEEP -> SleepViewHolder(
                StatsBinding.inflate(layoutInflater, parent, false)
            )

            // Location, aura, triggers, likely triggers, unlikely triggers and symptoms all
            // inflate BarChartCardBinding; only the holder class decides how the shared card is
            // filled.
            ViewType.REPORT_LOCATION ->
                LocationViewHolder(BarChartCardBinding.inflate(layoutInflater, parent, false))

            ViewType.REPORT_AURA ->
                AuraViewHolder(BarChartCardBinding.inflate(layoutInflater, parent, false))

            ViewType.REPORT_TRIGGERS ->
                LorraDorTriggersViewHolder(
                    BarChartCardBinding.inflate(layoutInflater, parent, false)
                )

            ViewType.REPORT_LIKELY_TRIGGERS ->
                LikelyTriggersViewHolder(BarChartCardBinding.inflate(layoutInflater, parent, false))

            ViewType.REPORT_UNLIKELY_TRIGGERS ->
                LorraDorUnlikelyTriggersViewHolder(
                    BarChartCardBinding.inflate(layoutInflater, parent, false)
                )

            ViewType.REPORT_SYMPTOMS ->
                LorraDorSymptomsViewHolder(
                    BarChartCardBinding.inflate(layoutInflater, parent, false)
                )

            ViewType.REPORT_FREQUENT_START_POSITIONS ->
                PainPositionViewHolder(ImagePartsBinding.inflate(layoutInflater, parent, false))

            // The menstruation report is the only type here that uses the pie chart card.
            ViewType.REPORT_MENSTRUATION -> MenstrualCycleViewHolder(
                PieChartCardBinding.inflate(layoutInflater, parent, false)
            )

            ViewType.REPORT_RELIEF_SCALE -> ReliefScaleViewHolder(
                RowLayoutBinding.inflate(layoutInflater, parent, false)
            )

            ViewType.PREMIUM_BUTTON_FOOTER -> ActionViewHolder(
                ButtonImageBinding.inflate(layoutInflater, parent, false)
            )
        }
    }
}
