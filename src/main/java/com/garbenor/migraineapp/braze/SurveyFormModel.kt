/*
 * Holds a parsed survey form, made up of its ID and the questions built from a Braze data map, and
 * compares forms by those two fields through ObjectUtils.
 */
package com.garbenor.migraineapp.braze

import com.garbenor.android.common.ObjectUtils

class SurveyFormModel {
    var formId: String? = null
    var questions: MutableList<SurveyQuestionModel>? = null

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj == null || javaClass != obj.javaClass) {
            return false
        }
        val that = obj as SurveyFormModel?
        return ObjectUtils.equals(formId, that!!.formId) &&
                ObjectUtils.equals(questions, that!!.questions)
    }

    override fun hashCode(): Int {
        return ObjectUtils.hash(formId, questions)
    }

    companion object {
        @JvmStatic
        fun surveyFromBrazeMap(data: Map<*, *>?): SurveyFormModel? {
            return fromMap(data)
        }

        fun fromMap(data: Map<*, *>?): SurveyFormModel? {
            if (data == null) {
                return null
            }

            // A missing questions list rejects the whole form.
            val questionList = data.get("questions") as List<Map<*, *>?>? ?: return null

            val surveyQuestionList = ArrayList<SurveyQuestionModel>()
            // Null entries and questions that fail to parse are skipped, so a form of three
            // questions where one has no choices keeps two.
            for (surveyQuestion in questionList) {
                val surveyQuestionModel = SurveyQuestionModel.fromMap(surveyQuestion)
                if (surveyQuestionModel != null) {
                    surveyQuestionList.add(surveyQuestionModel)
                }
            }
            // A form left with no usable question is returned as null instead of empty.
            if (surveyQuestionList.size == 0) {
                return null
            }

            val surveyFormModel = SurveyFormModel()
            // form_id is optional and may stay null.
            surveyFormModel.formId = data.get("form_id") as String?
            surveyFormModel.questions = surveyQuestionList
            return surveyFormModel
        }
    }
}
