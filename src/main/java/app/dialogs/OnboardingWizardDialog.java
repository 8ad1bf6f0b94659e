/*
 * Full-screen onboarding wizard layered over a week day picker. An intro panel fades into the
 * wizard panel, then showStepOne, showStepTwo and showStepThree each call showStep. showStep fades
 * out the text panel, rebuilds the title, content, buttons and arrow, then fades it back in. Each
 * step sets how touches reach the picker through touchLayer. The back key runs the current left
 * button action, which showStep stores in closeAction. The host activity must implement
 * OnboardingFinishListener: it gets the chosen date when a day is tapped, or null when the wizard
 * is finished.
 */
package app.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.garbenor.migraineapp.view.widget.TouchInterceptibleFrameLayout;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import analytics.Analytics;
import app.resources.R;
import utils.DateUtils2;

public class OnboardingWizardDialog extends DialogFragment {

    /**
     * Assigned in onAttach from the host activity; onDateSelected and onFinishClick call it after
     * dismissing.
     */
    private OnboardingFinishListener listener;

    private ViewGroup contentContainer;
    private View highlightView;
    private TouchInterceptibleFrameLayout touchLayer;
    private WeekViewFragment dayPicker;
    /**
     * The left button action of the step shown last, or null before the first step and during step
     * one. In both null cases, back dismisses the dialog.
     */
    private View.OnClickListener closeAction;

    public interface OnboardingFinishListener {
        void onFinished(Date selectedDate);
    }

    /**
     * The intro only becomes INVISIBLE when its 500 ms fade ends, while the wizard fades in at the
     * same time. Step one starts at once, and its text appears after showStep's own fade.
     */
    private void transitionToNextStep(View from, View to, View clicked) {
        // fade out the "from" view (intro)
        from.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                from.setVisibility(View.INVISIBLE);
            }
        });
        // show the wizard view
        to.setAlpha(0f);
        to.setVisibility(View.VISIBLE);
        to.animate().alpha(1f).setDuration(500);
        showStepOne();
    }

    private void onDateSelected(Date date) {
        // The dialog is dismissed before the listener gets the date, so the host acts with the
        // wizard already closing.
        dismiss();
        listener.onFinished(date);
    }

    private boolean onBackKey(View v, int keyCode, KeyEvent event) {
        // Acts only on the key release, so one back press runs the action once. The method returns
        // true for every key, so it consumes all key events on the root view.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (closeAction != null) {
                closeAction.onClick(null);
            } else {
                dismiss();
            }
        }
        return true;
    }

    // region "Wizard Steps"

    private void onStepOneNext(View view) {
        showStepTwo();
    }

    private void onStepTwoBack(View view) {
        // fade out the highlight
        highlightView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                highlightView.setVisibility(View.GONE);
            }
        });
        showStepOne();
    }

    private void onStepTwoNext(View view) {
        // fade out the highlight
        highlightView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                highlightView.setVisibility(View.GONE);
            }
        });
        showStepThree();
    }

    private void onStepThreeBack(View view) {
        showStepTwo();
    }

    private void onFinishClick(View view) {
        // Sends the finished event before dismissing, while getContext() is still available.
        Analytics.sendEventToAnalytics(getContext(), "daily-tracker-help-wizard-finished");
        dismiss();
        // A null date tells the host that the wizard was completed without picking a day.
        listener.onFinished(null);
    }

    // endregion

    private void showStepOne() {
        // Returning true for every event blocks all touches to the day picker during this step.
        touchLayer.setOnInterceptTouchListener(e -> true);
        // Points at today's cell, using the same day-start date that the picker was created with.
        View view = dayPicker.findDayView(DateUtils2.getCurrentDayHeadWithTimezoneOffset());
        showStep(
                view,
                Gravity.TOP,
                getString(R.string.wizardStepOneText),
                null,
                getString(R.string.wizardNext),
                null,
                this::onStepOneNext,
                0
        );
    }

    private void showStepTwo() {
        // Step two also blocks all picker touches; it points at the highlight view rather than a
        // day cell.
        touchLayer.setOnInterceptTouchListener(e -> true);
        highlightView.setAlpha(0f);
        highlightView.setVisibility(View.VISIBLE);
        // fade in the highlight then show the step
        highlightView.animate().alpha(1f).setDuration(500).setListener(null);
        showStep(
                highlightView,
                Gravity.BOTTOM,
                getString(R.string.wizardStepTwoText),
                getString(R.string.wizardBack),
                getString(R.string.wizardNext),
                this::onStepTwoBack,
                this::onStepTwoNext,
                R.layout.wizardStepTwoContent
        );
    }

    private void showStepThree() {
        // let only taps (down/up) through to the day picker
        touchLayer.setOnInterceptTouchListener(e -> e.getAction() != MotionEvent.ACTION_UP && e.getAction() != MotionEvent.ACTION_DOWN);

        // 48 × 60 × 60 × 1000 = 172,800,000 ms, so this is the day start two days before today,
        // and the arrow points at that cell.
        Date twoDaysAgo = new Date(DateUtils2.getCurrentDayHeadWithTimezoneOffset().getTime() - 48L * 60L * 60L * 1000L);
        View view = dayPicker.findDayView(twoDaysAgo);

        showStep(
                view,
                Gravity.TOP,
                getString(R.string.wizardStepThreeText),
                getString(R.string.wizardBack),
                getString(R.string.wizardFinish),
                this::onStepThreeBack,
                this::onFinishClick,
                0
        );
    }

    /**
     * A mainAreaLayout of 0 means no extra content. A null button label hides that button. Gravity
     * must be TOP, which points the up arrow at the view, or BOTTOM, which points the down arrow
     * at it. The whole rebuild waits until the text panel has faded out, so the user never sees
     * the old text next to the new arrow.
     */
    private void showStep(View view, int gravity, String title, String leftButton, String rightButton, View.OnClickListener leftButtonAction, View.OnClickListener rightButtonAction, int mainAreaLayout) {

        // fade out the footer, arrows and text
        final ViewGroup textPanel = (ViewGroup) getView().findViewById(R.id.textPanel);
        textPanel.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // the dialog could be closed during this animation,
                // that would make `getView()` or `getActivity()` return null.
                if (getView() == null || getActivity() == null) {
                    return;
                }

                // change title
                TextView titleTv = getView().findViewById(R.id.wizardTitle);
                titleTv.setText(title);

                // change content area
                contentContainer.removeAllViews();
                if (mainAreaLayout > 0) {
                    getActivity().getLayoutInflater().inflate(mainAreaLayout, contentContainer);
                }

                // change buttons
                Button leftButtonTv = getView().findViewById(R.id.leftButton);
                if (leftButton != null) {
                    leftButtonTv.setVisibility(View.VISIBLE);
                    leftButtonTv.setText(leftButton);
                    leftButtonTv.setOnClickListener(leftButtonAction);
                } else {
                    leftButtonTv.setVisibility(View.GONE);
                }

                Button rightButtonTv = getView().findViewById(R.id.rightButton);
                if (rightButton != null) {
                    rightButtonTv.setVisibility(View.VISIBLE);
                    rightButtonTv.setText(rightButton);
                    rightButtonTv.setOnClickListener(rightButtonAction);
                } else {
                    rightButtonTv.setVisibility(View.GONE);
                }

                // the back key runs the left button's action
                closeAction = leftButtonAction;

                // change the pointer of arrow
                int[] pos = new int[2];
                // This positions the arrow pointing to the middle of the view
                view.getLocationOnScreen(pos);

                ImageView arrowView;
                switch (gravity) {
                    case Gravity.TOP:
                        getView().findViewById(R.id.arrowDown).setVisibility(View.INVISIBLE);
                        arrowView = getView().findViewById(R.id.arrowUp);
                        break;
                    case Gravity.BOTTOM:
                        getView().findViewById(R.id.arrowUp).setVisibility(View.INVISIBLE);
                        arrowView = getView().findViewById(R.id.arrowDown);
                        break;
                    default:
                        throw new RuntimeException("Other gravities are not yet supported");
                }

                arrowView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrowView.getLayoutParams();

                //center the arrow.
                params.leftMargin = pos[0] + view.getWidth() / 2 - arrowView.getWidth() / 2;
                arrowView.setLayoutParams(params);
                // Posted so the new margin is laid out before the panel is shown. The null
                // listener stops the fade-in from running this rebuild again.
                arrowView.post(() -> textPanel.animate().alpha(1f).setListener(null));
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws with a clearer message when the host does not implement the listener, so the
            // dialog fails as soon as it is attached rather than on the first callback.
            listener = (OnboardingFinishListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFinishOnboardingListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Must be requested before the dialog's content is set, which is why it happens here right
        // after creation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.onboardingBackground)));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.onboardingWizardDialog, container, false);


        final FragmentManager fm = getChildFragmentManager();
        // After a re-creation the child manager already holds the picker, so it is reused instead
        // of adding a second one to the same container.
        dayPicker = (WeekViewFragment) fm.findFragmentById(R.id.dayPickerContainer);

        if (dayPicker == null) {
            dayPicker = WeekViewFragment.newInstance(DateUtils2.getCurrentDayHeadWithTimezoneOffset());

            fm.beginTransaction().add(R.id.dayPickerContainer, dayPicker).commit();
        }
        // Set on a restored picker too, whose listener was not saved.
        dayPicker.listener = this::onDateSelected;

        // The same container id is cast to the touch-intercepting layout that wraps the picker, so
        // each step's intercept rule applies to the picker.
        touchLayer = (TouchInterceptibleFrameLayout) rootView.findViewById(R.id.dayPickerContainer);
        highlightView = rootView.findViewById(R.id.highlight);
        contentContainer = rootView.findViewById(R.id.contentContainer);

        // the intro panel's button starts the wizard
        final View introPanel = rootView.findViewById(R.id.introPanel);
        final View wizardPanel = rootView.findViewById(R.id.wizardPanel);
        View tutorialButton = rootView.findViewById(R.id.tutorialButton);
        tutorialButton.setOnClickListener(b -> transitionToNextStep(introPanel, wizardPanel, b));

        // capture back key presses
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(this::onBackKey);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // take up the full screen
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.windowAnimations = R.style.fullScreenDialogAnimation;
        window.setAttributes(layoutParams);

        // Select the last 7 days
        final Date currentDate = DateUtils2.getCurrentDayHeadWithTimezoneOffset();

        Set<Date> dates = new HashSet<>();
        // Values of i from 0 to 6 give today plus the six previous day starts, seven dates in
        // total. The 24L keeps the millisecond product in long arithmetic.
        for (int i = 0; i < 7; i++) {
            dates.add(new Date(currentDate.getTime() - i * 24L * 60 * 60 * 1000));
        }

        dayPicker.selectDates(dates);
    }
}
