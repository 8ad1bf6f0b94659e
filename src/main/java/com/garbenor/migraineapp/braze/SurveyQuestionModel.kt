/*
 * Holds one survey question parsed from a Braze data map, with its choices and multi-select flag,
 * and converts it to the service's SurveyQuestion. fromMap builds the choices through
 * SurveyChoiceModel.fromMap. distributeTotalCount spreads the summed vote count over those
 * choices, and hasSelectedChoice checks whether the user has selected any of them.
 */
package com.garbenor.migraineapp.braze

import com.garbenor.android.common.ObjectUtils
import services.migraine.parameters.insight.SurveyChoice
import services.migraine.parameters.insight.SurveyQuestion

class SurveyQuestionModel {
    var questionId: String? = null
    var title: String? = null
    var choices: MutableList<SurveyChoiceModel> = ArrayList()
    private var allowMultipleSelections: Boolean = false

    fun getAllowMultipleSelections(): Boolean {
        return allowMultipleSelections
    }

    fun setAllowMultipleSelections(allowMultipleSelections: Boolean) {
        this.allowMultipleSelections = allowMultipleSelections
    }

    /**
     * Returns the same flag as getAllowMultipleSelections.
     */
    fun isMultiSelect(): Boolean {
        return allowMultipleSelections
    }

    fun toSurveyQuestion(): SurveyQuestion {
        val question = SurveyQuestion()
        question.setAllowMultipleSelections(allowMultipleSelections)

        val choiceList = ArrayList<SurveyChoice>()
        // Each choice is converted on its own, so count and totalCount do not reach the
        // SurveyQuestion.
        for (choice in choices) {
            choiceList.add(choice.toSurveyChoice())
        }
        question.setChoices(choiceList)

        question.setQuestionId(questionId)
        question.setTitle(title)
        return question
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj == null || javaClass != obj.javaClass) {
            return false
        }
        // Choices are compared through ObjectUtils.equals, and SurveyChoiceModel equality includes
        // count and selected, so selection state takes part in question equality.
        val that = obj as SurveyQuestionModel?
        return allowMultipleSelections == that!!.allowMultipleSelections && ObjectUtils.equals(questionId, that.questionId)
                && ObjectUtils.equals(title, that.title) && ObjectUtils.equals(choices, that.choices)
    }

    override fun hashCode(): Int {
        return ObjectUtils.hash(questionId, title, allowMultipleSelections, choices)
    }

    /**
     * Returns false for an empty choice list.
     */
    fun hasSelectedChoice(): Boolean {
        for (choiceModel in choices) {
            if (choiceModel.selected) {
                return true
            }
        }
        return false
    }

    /**
     * For example, counts 3, 5 and 2 give totalCount 10 on all three choices; with no choices
     * nothing changes.
     */
    fun distributeTotalCount() {
        var totalCount = 0
        for (choice in choices) {
            totalCount += choice.count
        }
        for (choice in choices) {
            choice.totalCount = totalCount
        }
    }

    companion object {
        @JvmStatic
        fun questionFromBrazeMap(data: Map<*, *>?): SurveyQuestionModel? {
            return fromMap(data)
        }

        fun fromMap(data: Map<*, *>?): SurveyQuestionModel? {
            if (data == null) {
                return null
            }
            // A missing choices list rejects the question; null entries are skipped, and a
            // question with no remaining choices is returned as null.
            val choiceList = data.get("choices") as List<Map<*, *>?>? ?: return null

            val surveyChoiceList = ArrayList<SurveyChoiceModel>()
            for (surveyChoice in choiceList) {
                val surveyChoiceModel = SurveyChoiceModel.fromMap(surveyChoice)
                if (surveyChoiceModel != null) {
                    surveyChoiceList.add(surveyChoiceModel)
                }
            }
            if (surveyChoiceList.size == 0) {
                return null
            }

            val surveyQuestionModel = SurveyQuestionModel()
            // question_id and title may stay null; allow_multiple_selections is read through
            // ObjectUtils with false passed as the default.
            surveyQuestionModel.questionId = data.get("question_id") as String?
            surveyQuestionModel.title = data.get("title") as String?
            surveyQuestionModel.allowMultipleSelections =
                    ObjectUtils.nullSafeBooleanForKey(data, "allow_multiple_selections", false)
            surveyQuestionModel.choices = surveyChoiceList

            return surveyQuestionModel
        }
    }
}
