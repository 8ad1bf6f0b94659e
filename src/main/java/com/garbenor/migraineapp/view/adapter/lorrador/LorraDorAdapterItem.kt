/*
 * Wraps each adapter row's payload with the ViewType that selects its holder. Report rows get
 * their ViewType from the report's LorraDorType, and the time-selection header and premium footer
 * have fixed types. The adapter hands ViewType.index to RecyclerView and maps it back when it
 * creates holders.
 */
package com.garbenor.migraineapp.view.adapter.lorrador

import com.garbenor.migraineapp.view.model.lorrador.LorraDor
import com.garbenor.migraineapp.view.model.lorrador.LorraDorTimeAndFilter
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType

sealed class LorraDorAdapterItem(val data: Any) {

    abstract val viewType: ViewType

    class ReportItem(data: LorraDor<*>) : LorraDorAdapterItem(data) {
        override val viewType: ViewType
            get() {
                // The base class stores data as Any, so the report is cast back here; the
                // constructor accepts only a LorraDor, so the cast holds.
                val report = data as LorraDor<*>
                // This when is exhaustive over LorraDorType, so a new report type will not
                // compile until it is mapped to a ViewType here.
                return when (report.reportType) {
                    LorraDorType.SUMMARY -> ViewType.REPORT_SUMMARY
                    LorraDorType.START_TIME -> ViewType.REPORT_START_TIME
                    LorraDorType.TRIGGERS -> ViewType.REPORT_TRIGGERS
                    LorraDorType.UNLIKELY_TRIGGERS -> ViewType.REPORT_UNLIKELY_TRIGGERS
                    LorraDorType.SYMPTOMS -> ViewType.REPORT_SYMPTOMS
                    LorraDorType.MENSTRUATION -> ViewType.REPORT_MENSTRUATION
                    LorraDorType.AURA -> ViewType.REPORT_AURA
                    LorraDorType.MEDICATION_DOSAGE -> ViewType.REPORT_MEDICATION_DOSAGE
                    LorraDorType.LIKELY_TRIGGERS -> ViewType.REPORT_LIKELY_TRIGGERS
                    LorraDorType.LOCATION -> ViewType.REPORT_LOCATION
                    LorraDorType.FREQUENT_START_POSITIONS -> ViewType.REPORT_FREQUENT_START_POSITIONS
                    LorraDorType.PAIN_INTENSITY -> ViewType.REPORT_PAIN_INTENSITY
                    LorraDorType.RELIEF_SCALE -> ViewType.REPORT_RELIEF_SCALE
                    LorraDorType.SLEEP -> ViewType.REPORT_SLEEP
                }
            }
    }

    class TimeSelectionItem internal constructor(data: LorraDorTimeAndFilter) : LorraDorAdapterItem(data) {
        override val viewType: ViewType
            get() = ViewType.TIME_SELECTION_HEADER
    }

    /**
     * Carries a fresh Any() as data, so no two footers hold equal data; the adapter's diff
     * therefore reports footer contents as the same without comparing data.
     */
    class PremiumButtonFooterItem : LorraDorAdapterItem(Any()) {
        override val viewType: ViewType
            get() = ViewType.PREMIUM_BUTTON_FOOTER
    }

    /**
     * index is what RecyclerView sees as the view type, and the adapter finds entries by index
     * with firstOrNull, so each value must be unique or the first entry with it wins; reports use
     * 201 to 214, the header 1 and the footer 3.
     */
    enum class ViewType(val index: Int) {
        TIME_SELECTION_HEADER(1),
        REPORT_SUMMARY(201),
        REPORT_MEDICATION_DOSAGE(202),
        REPORT_START_TIME(203),
        REPORT_PAIN_INTENSITY(204),
        REPORT_SLEEP(205),
        REPORT_LOCATION(206),
        REPORT_AURA(207),
        REPORT_TRIGGERS(208),
        REPORT_LIKELY_TRIGGERS(209),
        REPORT_UNLIKELY_TRIGGERS(210),
        REPORT_SYMPTOMS(211),
        REPORT_FREQUENT_START_POSITIONS(212),
        REPORT_MENSTRUATION(213),
        REPORT_RELIEF_SCALE(214),
        PREMIUM_BUTTON_FOOTER(3),
    }
}
