/*
 * Holds one survey choice parsed from a Braze data map, together with its vote count, the
 * question's total count and the user's selection, and converts it to the service's SurveyChoice.
 */
package com.garbenor.migraineapp.braze

import com.garbenor.android.common.ObjectUtils
import services.migraine.parameters.insight.SurveyChoice

class SurveyChoiceModel {
    var choiceId: String? = null
    var value: String? = null
    var count: Int = 0
    var totalCount: Int = 0
    var selected: Boolean = false

    fun toSurveyChoice(): SurveyChoice {
        val choice = SurveyChoice()
        choice.setChoiceId(choiceId)
        // Only ID, selection and value are carried over; count and totalCount are dropped.
        choice.setSelected(selected)
        choice.setValue(value)
        return choice
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj == null || javaClass != obj.javaClass) {
            return false
        }
        // Equality and hashCode both use choiceId, value, count and selected, and leave totalCount
        // out.
        val that = obj as SurveyChoiceModel?
        return (count == that!!.count
                && selected == that.selected
                && ObjectUtils.equals(choiceId, that.choiceId)
                && ObjectUtils.equals(value, that.value))
    }

    override fun hashCode(): Int {
        return ObjectUtils.hash(choiceId, value, count, selected)
    }

    companion object {
        @JvmStatic
        fun choiceFromBrazeMap(data: Map<*, *>?): SurveyChoiceModel? {
            return fromMap(data)
        }

        fun fromMap(data: Map<*, *>?): SurveyChoiceModel? {
            if (data == null) {
                return null
            }

            // Only choice_id and value are read, so count, totalCount and selected start at their
            // defaults; a non-string value makes the cast throw.
            val choice = SurveyChoiceModel()
            choice.choiceId = data.get("choice_id") as String?
            choice.value = data.get("value") as String?

            return choice
        }
    }
}
