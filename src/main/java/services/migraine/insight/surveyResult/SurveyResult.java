/*
 * Serializable value object for a whole submitted form: a form identifier plus its QuestionResult
 * list. It is the root of a three-level tree that goes down to ChoiceResult. Either constructor or
 * the setters fill it. equals compares formId and the question list with null checks on each.
 */
package services.migraine.insight.surveyResult;

import com.garbenor.android.common.ObjectUtils;

import java.io.Serializable;
import java.util.List;

public class SurveyResult implements Serializable {

    private static final long serialVersionUID = -8928773947484129902L;

    private String            formId;
    /**
     * Has no default list, so the no-argument constructor leaves this null until it is set.
     */
    private List<QuestionResult> questions;

    public SurveyResult() {
        super();
    }

    public SurveyResult(String formId, List<QuestionResult> questions) {
        super();
        this.formId = formId;
        this.questions = questions;
    }

    @Override
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        }
        if (another == null || getClass() != another.getClass()) {
            return false;
        }
        SurveyResult that = (SurveyResult) another;
        if (formId != null ? !formId.equals(that.formId) : that.formId != null) {
            return false;
        }
        return questions != null ? questions.equals(that.questions) : that.questions == null;
    }

    public String getFormId() {
        return formId;
    }

    public List<QuestionResult> getQuestions() {
        return questions;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return ObjectUtils.hash(formId, questions);
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setQuestions(List<QuestionResult> questions) {
        this.questions = questions;
    }

}
