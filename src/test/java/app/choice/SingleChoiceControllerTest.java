/*
 * Checks SingleChoiceController with two stub choice rows and a real Button under Robolectric. The
 * stub records its selection, its title and the click listener the controller installs, so a test
 * clicks a row by calling that listener back. The first test moves the selection between rows and
 * then submits through the button. The second calls onSubmit with nothing selected and expects no
 * submission.
 */
package app.choice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;

import com.garbenor.migraineapp.view.braze.QuestionChoice;
import com.garbenor.migraineapp.view.braze.QuestionChoiceListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A survey question that allows one answer: the controller keeps one choice selected and submits it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingleChoiceControllerTest {

    /** A choice row as QuestionStackView's views behave, without a layout. */
    static class Choice implements QuestionChoice {
        /**
         * getChoice returns this value, and the first test's title function turns it into a title
         * such as "Answer yes".
         */
        final String value;
        boolean selected;
        String title;
        /**
         * The controller sets this through setClickListener, and click() calls it, so clicking a
         * row before a controller is built throws NullPointerException.
         */
        QuestionChoiceListener listener;

        Choice(String value) {
            this.value = value;
        }

        void click() {
            listener.onClick(this);
        }

        /**
         * Clear, toggle and set all write the one flag, so whichever of them the controller uses
         * shows up in isSelected and in the field the assertions read.
         */
        @Override public void clearSelection() { selected = false; }
        @Override public void toggleSelection() { selected = !selected; }
        @Override public boolean isSelected() { return selected; }
        @Override public Object getChoice() { return value; }
        @Override public void setChoiceControlSelected(boolean selected) { this.selected = selected; }
        @Override public void setClickListener(QuestionChoiceListener listener) { this.listener = listener; }
        @Override public void setTitle(String title) { this.title = title; }
    }

    @Test
    public void keepsOneChoiceSelectedAndSubmitsIt() {
        Choice yes = new Choice("yes");
        Choice no = new Choice("no");
        Button submit = new Button(RuntimeEnvironment.getApplication());
        List<QuestionChoice> submitted = new ArrayList<>();

        // No row has been clicked before the next assertions, so the constructor alone must set
        // the titles and disable the submit button.
        new SingleChoiceController(new ArrayList<>(Arrays.asList(yes, no)),
                choice -> "Answer " + choice, submit, (controller, selected) -> submitted.add(selected));

        assertEquals("Answer yes", yes.title);
        assertFalse(submit.isEnabled());

        yes.click();
        assertTrue(yes.selected);
        assertTrue(submit.isEnabled());

        // Selecting the second row must clear the first, so at most one choice is selected at a
        // time.
        no.click();
        assertFalse(yes.selected);
        assertTrue(no.selected);

        // A second click on the selected answer does not unselect it.
        no.click();
        assertTrue(no.selected);

        // The button reaches the submit callback only through the listener the controller put on
        // it, and exactly one submission of the row object itself is expected.
        submit.performClick();
        assertEquals(1, submitted.size());
        assertSame(no, submitted.get(0));
    }

    @Test
    public void submitsNothingWhileNoChoiceIsSelected() {
        Choice only = new Choice("only");
        Button submit = new Button(RuntimeEnvironment.getApplication());
        List<QuestionChoice> submitted = new ArrayList<>();
        SingleChoiceController controller = new SingleChoiceController(new ArrayList<>(Arrays.asList(only)),
                choice -> null, submit, (c, selected) -> submitted.add(selected));

        // Calling onSubmit directly skips the button's disabled state, so this tests the
        // controller's own refusal to submit while nothing is selected.
        controller.onSubmit(submit);

        // The title function returns null here, and the title reads null whether setTitle received
        // null or was never called.
        assertNull(only.title);
        assertTrue(submitted.isEmpty());
    }
}
