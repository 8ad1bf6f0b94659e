/*
 * Shows one survey question as a stack of choice views plus a submit button and keeps the question
 * model's selection flags and counts in step with clicks. onFinishInflate collects the child
 * choice views and button, which bind then needs: bind maps choices onto views, hides spare views
 * and builds a single or multi choice controller. Its callbacks clear every model choice, mark the
 * chosen ones and notify the listener.
 */
package com.garbenor.migraineapp.view.braze;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garbenor.migraineapp.braze.SurveyChoiceModel;
import com.garbenor.migraineapp.braze.SurveyQuestionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import resources.R;

import app.choice.ChoiceController;
import app.choice.MultiChoiceController;
import app.choice.SingleChoiceController;

public class QuestionStackView extends LinearLayout {

    /**
     * Every direct QuestionChoiceView child, in layout order, gathered once at inflation.
     */
    private List choiceViews;
    private Button submitButton;
    private SurveyQuestionModel stack;
    /**
     * The views showing a choice after the last refresh; this list is handed to the controller.
     */
    private List selectedViews;
    private QuestionStackListener listener;
    private ChoiceController stackController;

    private void deselectAll() {
        for (SurveyChoiceModel choice : (List<SurveyChoiceModel>) stack.getChoices()) {
            deselectChoice(choice);
        }
    }

    /**
     * Decrements the count only on a true-to-false change, so clearing an unselected choice leaves
     * its count alone.
     */
    private void deselectChoice(SurveyChoiceModel choice) {
        if (choice.getSelected()) {
            choice.setSelected(false);
            choice.setCount(choice.getCount() - 1);
        }
    }

    private void refreshChoiceViews() {
        selectedViews = new ArrayList();
        // Pairs choices and views by index up to the shorter list; choices beyond the view count
        // get no view.
        for (int i = 0; i < Math.min(stack.getChoices().size(), choiceViews.size()); i++) {
            QuestionChoiceView view = (QuestionChoiceView) choiceViews.get(i);
            view.setVisibility(VISIBLE);
            view.setChoice((SurveyChoiceModel) stack.getChoices().get(i));
            selectedViews.add(view);
        }
        // Hides views left over when there are fewer choices than views.
        for (int i = stack.getChoices().size(); i < choiceViews.size(); i++) {
            ((QuestionChoiceView) choiceViews.get(i)).setVisibility(GONE);
        }
    }

    /**
     * Must run after refreshChoiceViews because it is given selectedViews; each choice is
     * identified by its model value.
     */
    private void initController() {
        if (stack.getAllowMultipleSelections()) {
            stackController = new MultiChoiceController(selectedViews, choice -> ((SurveyChoiceModel) choice).getValue(), submitButton, (controller, list) -> onStackChanged(controller, list));
        } else {
            stackController = new SingleChoiceController(selectedViews, choice -> ((SurveyChoiceModel) choice).getValue(), submitButton,
                    (controller, choiceView) -> onChoiceClicked(controller, (QuestionChoiceView) choiceView));
        }
    }

    private void onStackChanged(MultiChoiceController controller, List newings) {
        // Clearing all and then reselecting leaves the counts net unchanged for choices that stay
        // selected.
        deselectAll();
        selectChoices(newings);
        listener.onStackCompleted(stack);
    }

    private void onChoiceClicked(SingleChoiceController controller, QuestionChoiceView view) {
        deselectAll();
        selectChoices(Collections.singletonList(view));
        listener.onStackCompleted(stack);
    }

    private void selectChoice(SurveyChoiceModel choice) {
        if (!choice.getSelected()) {
            choice.setSelected(true);
            choice.setCount(choice.getCount() + 1);
        }
    }

    private void selectChoices(List list) {
        for (Object o : list) {
            selectChoice((SurveyChoiceModel) ((QuestionChoice) o).getChoice());
        }
    }

    /**
     * Acts only once the model reports a selected choice, so a freshly bound question with no
     * selection stays open.
     */
    public void advanceIfComplete() {
        if (stack.hasSelectedChoice()) {
            stack.distributeTotalCount();
            stackController.hideChoices();
        }
    }

    public void resetStack() {
        // Model selections and counts are cleared before the controller resets its views.
        deselectAll();
        stackController.resetChoices();
    }

    /**
     * Order matters: views are filled before the controller is built from them, and a question
     * bound with an existing selection advances at once.
     */
    public void bind(SurveyQuestionModel stack, QuestionStackListener listener) {
        this.listener = listener;
        this.stack = stack;
        refreshChoiceViews();
        initController();
        advanceIfComplete();
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        choiceViews = new ArrayList<>();

        // Only direct children are scanned, so nested choice views are not found.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof QuestionChoiceView) {
                choiceViews.add((QuestionChoiceView) view);
            }
        }

        submitButton = (Button) findViewById(R.id.submit_button);
    }

    public QuestionStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
