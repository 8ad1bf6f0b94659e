/*
 * Serializable value object pairing a question identifier with the ChoiceResult entries recorded
 * for it. equals compares the id and the choice list through ObjectUtils.equals, and hashCode
 * combines the same two fields. List order and each ChoiceResult's own equality therefore decide
 * whether two question results match.
 */
package services.migraine.insight.surveyResult;

import com.garbenor.android.common.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionResult implements Serializable {

    private static final long serialVersionUID = -8928773947484129901L;

    private String            questionId;
    /**
     * Starts as an empty list, but setChoices stores whatever it is given, including null, which
     * hashCode then counts as 0.
     */
    private List<ChoiceResult> choices = new ArrayList<>();

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        QuestionResult that = (QuestionResult) obj;

        if (!ObjectUtils.equals(questionId, that.questionId)) {
            return false;
        }
        if (!ObjectUtils.equals(choices, that.choices)) {
            return false;
        }

        return true;
    }

    public List<ChoiceResult> getChoices() {
        return choices;
    }

    public String getQuestionId() {
        return questionId;
    }

    @Override
    public int hashCode() {
        int result = questionId != null ? questionId.hashCode() : 0;
        // Example: a null question id gives 0, so the result is just the list's hash code.
        result = 31 * result + (choices != null ? choices.hashCode() : 0);
        return result;
    }

    public void setChoices(List<ChoiceResult> choices) {
        this.choices = choices;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

}
