/*
 * Runs the free-text notes step of the migraine wizard: an input field with a live character
 * counter, a horizontal list of smart note suggestions, and a toggle for that list. On each resume
 * the field is loaded from saved instance state or from the current migraine event. The notes are
 * written back to the event and recorded through the migraine service on pause, on any click, and
 * on back press before the wizard starts. A text watcher drives the counter and suggestion panel
 * during typing, a keyboard listener hides surrounding views while the keyboard is open, and the
 * suggestions toggle state persists in shared preferences.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import analytics.Analytics;

import app.animation.ViewAnimations;
import app.resources.R;
import app.ui2.SmartNoteAdapter;

import com.garbenor.android.common.PreferenceUtils;
import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.util.HapticFeedbackHelper;
import com.garbenor.migraineapp.util.KeyboardVisibilityDetector;
import com.garbenor.migraineapp.util.LatoFont;
import com.garbenor.migraineapp.util.PoppinsFont;
import com.garbenor.migraineapp.util.WizardStepNames;
import com.garbenor.migraineapp.view.model.SmartNote;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import services.common.ValidatedEntity;
import services.migraine.MigraineEvent;
import services.migraine.wizard.WizardStepType;

public class UserNotesWizardStepActivity extends BaseWizardStepActivity implements TextWatcher, KeyboardVisibilityDetector.KeyboardToggleListener {
    /**
     * Character limit shown in the counter; at or above it the count turns to the over-limit color
     * and the suggestions container expands.
     */
    private static final int MAX_CHAR_COUNT = 10240;

    private LinearLayout suggestionsContainer;

    private EditText notesField;

    private TextView characterCount;

    private RecyclerView suggestionsList;

    private ImageView expandButton;

    private TextView titleView;

    private SmartNoteAdapter suggestionsAdapter;

    /**
     * Tracks whether updateSuggestionsCollapse has expanded the container, so expand and collapse
     * each run once per threshold crossing.
     */
    private boolean suggestionsExpanded = false;

    /**
     * Whether the suggestion list is shown; read from and saved to the SHOW_NOTES_SUGGESTIONS
     * preference.
     */
    private boolean showSuggestions;

    /**
     * Notes restored from instance state, held until the next loadNotes consumes them.
     */
    private String savedNotes;

    /**
     * Stays false until 800 ms after loadNotes, so typing before then neither expands nor
     * collapses the suggestions container.
     */
    private boolean suggestionsEnabled = false;

    @Override
    protected String getStepName() {
        return "user-notes";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.wizard_user_notes_step;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected boolean hasPrimaryExtraLayout() {
        return false;
    }

    @Override
    protected boolean hasSecondaryExtraLayout() {
        return false;
    }

    @Override
    protected String getStepKey() {
        return WizardStepNames.getWizardStepNameForType(getWizardStepType(), this);
    }

    @Override
    public WizardStepType getWizardStepType() {
        return WizardStepType.NOTES;
    }

    /**
     * Restored notes take priority once and are then cleared, so later resumes read the event
     * again. The field is only reset when its trimmed text differs, which keeps the cursor when
     * nothing changed; after a reset the cursor moves to the end.
     */
    private void loadNotes() {
        MigraineEvent migraineEvent = getMigraineEvent();
        if (migraineEvent == null) {
            return;
        }

        String userNotes = savedNotes;
        savedNotes = null;
        if (userNotes == null) {
            userNotes = migraineEvent.getUserNotes();
        }

        if (!notesField.getText().toString().trim().equals(userNotes)) {
            notesField.setText(userNotes);
            setCursor(getNotesText().length());
        }

        showSuggestions = PreferenceUtils.getDefaultSharedPreferences(this).getBoolean("SHOW_NOTES_SUGGESTIONS", true);

        // List visibility is applied after 500 ms, while the collapse logic is enabled only after
        // 800 ms.
        toggleSuggestions(showSuggestions, 500L);
        scheduleShowSuggestions();
        updateCharacterCount(getNotesText().length());
    }

    /**
     * Inserts at the cursor with a trailing space, on a new line unless the cursor is at the
     * start. For example, text ab with the cursor at 2 and note X gives ab, a newline, X and a
     * space, and the cursor ends at 2 + 3 = 5.
     */
    private void insertSmartNote(String noteText, boolean isTimestamp) {
        int cursorPos = getCursorPosition();
        String userNotes = getNotesText();
        String beforeCursor = userNotes.substring(0, cursorPos);
        String afterCursor = userNotes.substring(cursorPos);
        String noteToInsert;
        if (!beforeCursor.isEmpty()) {
            noteToInsert = "\n" + noteText + " ";
        } else {
            noteToInsert = noteText + " ";
        }
        userNotes = beforeCursor + noteToInsert + afterCursor;
        notesField.setText(userNotes);
        setCursor(beforeCursor.length() + noteToInsert.length());
    }


    private void refreshNotesState() {
        // This refreshes the state of the notes view during typing
        if (!hasPrimaryExtraLayout()) {
            return;
        }

        if (notesField.getText().toString().trim().isEmpty()) {
            hideLayouts();
        } else {
            showLayoutsDelayed();
        }
    }

    private void scheduleShowSuggestions() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::enableSuggestions, 800L);
    }

    /**
     * Does nothing until the wizard has started; then an empty or whitespace-only note selects the
     * start transition, and any other text selects the end transition.
     */
    private void refreshSuggestionsState() {
        if (!isWizardStarted()) {
            return;
        }

        if (notesField.getText().toString().trim().isEmpty()) {
            transitionToStart();
        } else {
            transitionToEnd();
        }
    }

    /**
     * With suggestions enabled and collapsed, reaching 10240 characters expands the container;
     * dropping back to 10239 while it is visible collapses it again.
     */
    private void updateSuggestionsCollapse(int charCount) {
        if (!suggestionsEnabled) {
            return;
        }
        // expand
        if (!suggestionsExpanded && charCount >= MAX_CHAR_COUNT) {
            suggestionsExpanded = true;
            suggestionsContainer.setVisibility(View.VISIBLE);
            ViewAnimations.expand(suggestionsContainer);
        }
        // collapse
        else if (suggestionsExpanded && suggestionsContainer.getVisibility() == View.VISIBLE && charCount < MAX_CHAR_COUNT) {
            suggestionsExpanded = false;
            ViewAnimations.collapse(suggestionsContainer);
        }
    }

    private int getCursorPosition() {
        return notesField.getSelectionStart();
    }

    /**
     * Formats the current time through DateUtils as a numeric date with year and time.
     */
    private String getCurrentTimestampText() {
        int timestampFlags = DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME;
        return DateUtils.formatDateTime(this, new Date().getTime(), timestampFlags);
    }

    /**
     * Returns an empty string when the field has no Editable, so callers can take its length
     * without a null check.
     */
    private String getNotesText() {
        Editable editable = notesField.getText();
        return editable == null ? "" : editable.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

    /**
     * Runs after every edit, including setText from loadNotes and insertSmartNote; s.length()
     * counts untrimmed characters.
     */
    @Override
    public void afterTextChanged(Editable s) {
        refreshNotesState();
        refreshSuggestionsState();
        updateSuggestionsCollapse(s.length());
        updateCharacterCount(s.length());
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean isOpen) {
        // The transition targets only the gavel, info panel and step title, and runs over 600 ms.
        // Content layout, motion layout and title are hidden while the keyboard is open and shown
        // again when it closes.
        Transition transition = new androidx.transition.AutoTransition();
        transition.setDuration(600L);
        transition.addTarget(R.id.gavel);
        transition.addTarget(R.id.info_panel);
        transition.addTarget(R.id.step_title);

        TransitionManager.beginDelayedTransition(screenRoot, transition);

        int visibility = isOpen ? View.GONE : View.VISIBLE;

        contentLayout.setVisibility(visibility);
        motionLayout.setVisibility(visibility);
        titleView.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        // Every click saves the notes first, before the base class handles the view.
        saveNotesFrom(this);
        super.onClick(view);

        if (view.getId() == R.id.smart_notes_toggle) {
            // Flips list visibility without delay and reports the new state to analytics; the
            // preference is written in onPause.
            showSuggestions = !showSuggestions;
            toggleSuggestions(showSuggestions, 0L);
            Analytics.sendEventToAnalytics(this, showSuggestions ? "user-notes-screen-show-smart-notes" : "user-notes-screen-hide-smart-notes");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Before the wizard starts, back saves the notes and records and finishes. The callback
        // then disables itself and dispatches back again, so default handling runs without
        // re-entering this callback, and finally re-enables itself.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!isWizardStarted()) {
                    saveNotesFrom(UserNotesWizardStepActivity.this);
                    recordAndFinish(null);
                }

                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // The back callback is registered even when finishing, but views are bound and set up only
        // otherwise.
        if (isFinishing()) {
            return;
        }

        bindViews();
        setupScreen(savedInstanceState);
    }

    private void bindViews() {
        titleView = findViewById(R.id.step_title);
        titleView.setTypeface(PoppinsFont.MEDIUM.getTypeFace());
        titleView.setText(getTitleText());

        notesField = findViewById(R.id.notes_input);
        notesField.setTypeface(LatoFont.REGULAR.getTypeFace());
        // The hint is built from a format string and its argument, then parsed as HTML.
        notesField.setHint(Html.fromHtml(String.format(getString(R.string.notes_hint_format), getString(R.string.notes_hint_argument))));
        notesField.setHorizontallyScrolling(false);
        notesField.setMaxLines(100);

        expandButton = findViewById(R.id.smart_notes_toggle);
        expandButton.setOnClickListener(this);

        suggestionsList = findViewById(R.id.smart_notes_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        suggestionsList.setLayoutManager(layoutManager);
        suggestionsAdapter = new SmartNoteAdapter(this, new ArrayList<>(), this::onSmartNoteSelected);
        suggestionsList.setAdapter(suggestionsAdapter);

        // Adds 16 dp, converted to pixels, on each side of every suggestion, so neighbouring
        // suggestions sit 32 dp apart.
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics())));
        suggestionsList.addItemDecoration(itemDecoration);

        suggestionsContainer = findViewById(R.id.suggestions_container);
        characterCount = findViewById(R.id.character_count);
    }

    protected String getTitleText() {
        return getString(R.string.notes_step_title);
    }

    /**
     * Runs 800 ms after loadNotes and applies the collapse rule once to the current length.
     */
    private void enableSuggestions() {
        suggestionsEnabled = true;
        updateSuggestionsCollapse(getNotesText().length());
    }

    private void setSuggestionsVisible(boolean visible) {
        suggestionsList.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The chevron points down while the list is shown and up while it is hidden.
        expandButton.setImageResource(visible ? R.drawable.ic_chevron_down_small_24px : R.drawable.ic_chevron_up_small_24px);
    }

    private void onSmartNoteSelected(SmartNote note) {
        HapticFeedbackHelper.INSTANCE.performDefaultHaptic(suggestionsList);

        // Note suggestions get the current timestamp and a colon as a prefix, and the timestamp
        // suggestion inserts the timestamp alone. Other types insert nothing but still show the
        // keyboard.
        if (note.getType() == SmartNote.SmartNotesType.NOTES) {
            String txt = getCurrentTimestampText() + ": " + note.getOriginalText();
            insertSmartNote(txt, false);
        } else if (note.getType() == SmartNote.SmartNotesType.TIMESTAMP) {
            insertSmartNote(getCurrentTimestampText(), true);
        }

        KeyboardVisibilityDetector.showKeyboard(this, notesField);
    }

    private void registerListeners() {
        notesField.addTextChangedListener(this);
        KeyboardVisibilityDetector.addKeyboardToggleListener(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes all keyboard toggle listeners, not only the one this activity registered.
        KeyboardVisibilityDetector.removeAllKeyboardToggleListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadNotes();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the notes, hides the keyboard and persists the suggestions toggle on every pause.
        saveNotesFrom(this);
        KeyboardVisibilityDetector.hideKeyboard(notesField, this);
        PreferenceUtils.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("SHOW_NOTES_SUGGESTIONS", showSuggestions)
                .apply();
    }

    /**
     * Acts only when the trimmed text differs from the event's notes: it updates the event, calls
     * setNextClicked and records the event in a ProgressDialogTask whose result is ignored.
     */
    private void saveNotes() {
        String freshNotes = notesField.getText().toString().trim();

        MigraineEvent migraineEvent = getMigraineEvent();
        if (migraineEvent != null && !freshNotes.equals(migraineEvent.getUserNotes())) {
            migraineEvent.setUserNotes(freshNotes);
            setNextClicked();

            new ProgressDialogTask<Void, ValidatedEntity<MigraineEvent>>(this) {

                @Override
                protected ValidatedEntity<MigraineEvent> doInBackground2(Void... params) {
                    return MigraineServiceFactory.getMigraineService().recordMigraineEvent(migraineEvent);
                }

                @Override
                protected void onSuccess(ValidatedEntity<MigraineEvent> result) {
                    // Do Nothing. we are only saving the note
                }
            }.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the trimmed text, so leading and trailing whitespace is lost across recreation.
        String userNotes = notesField.getText().toString().trim();
        outState.putString("notes", userNotes);
        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps the restored text for loadNotes, which runs in onResume after onCreate.
     */
    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState == null || savedInstanceState.getString("notes") == null) {
            return;
        }

        savedNotes = savedInstanceState.getString("notes");
    }

    private void setCursor(int index) {
        notesField.setSelection(index);
    }

    public static Intent createStartIntent(Context context, String stepName) {
        return BaseWizardStepActivity.createStartIntent(context, UserNotesWizardStepActivity.class, stepName);
    }

    /**
     * Order matters: bindViews must already have created the suggestion adapter, the initial state
     * is applied before the text watcher is registered, and restored notes are set before onResume
     * loads the field.
     */
    private void setupScreen(Bundle savedInstanceState) {
        loadSmartNotes();
        refreshNotesState();
        refreshSuggestionsState();
        registerListeners();
        restoreSavedState(savedInstanceState);
    }

    private void loadSmartNotes() {
        // Splits the resource on the literal {-} separator, quoted so it is not read as a regular
        // expression.
        String[] notesArray = getString(R.string.smart_notes_list).split(Pattern.quote("{-}"));
        List<String> notesTexts = Arrays.asList(notesArray);

        List<SmartNote> smartNotes = new ArrayList<>();

        for (int i = 0; i < notesTexts.size(); i++) {
            String notesText = notesTexts.get(i).trim();
            String notesTextMultiline = UiUtils.addBalancedLineBreakToString(notesText);

            SmartNote smartNote = new SmartNote(notesText, notesTextMultiline, SmartNote.SmartNotesType.NOTES);

            smartNotes.add(smartNote);
        }

        // Add date time as first smart note
        String timeNoteText = getString(R.string.smart_note_timestamp);
        SmartNote timeSmartNote = new SmartNote(timeNoteText, timeNoteText, SmartNote.SmartNotesType.TIMESTAMP);
        // The timestamp suggestion goes to index 0, so a resource of A{-}B gives [timestamp, A,
        // B].
        smartNotes.add(0, timeSmartNote);

        suggestionsAdapter.setNotes(smartNotes);
    }

    /**
     * Builds text such as label 120 / 10240 and colors only the number, using the over-limit color
     * from 10240 upward.
     */
    private void updateCharacterCount(int currentCount) {
        SpannableStringBuilder countText = new SpannableStringBuilder();
        countText.append(getString(R.string.notes_character_count_label)).append(" ");
        int colorId = currentCount >= MAX_CHAR_COUNT ? R.color.notes_count_over_limit : R.color.notes_count_default;
        countText.append(String.valueOf(currentCount), new ForegroundColorSpan(getColor(colorId)), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        countText.append(" / ").append(String.valueOf(MAX_CHAR_COUNT));
        characterCount.setText(countText, TextView.BufferType.SPANNABLE);
    }

    /**
     * The haptic fires at once, while the visibility change is posted after delay milliseconds on
     * the list's message queue.
     */
    private void toggleSuggestions(boolean show, long delay) {
        HapticFeedbackHelper.INSTANCE.performDefaultHaptic(suggestionsList);

        suggestionsList.postDelayed(
                () -> setSuggestionsVisible(show),
                delay
        );
    }

    /**
     * Static entry used by onClick, onPause and the back callback to call the private saveNotes.
     */
    static void saveNotesFrom(UserNotesWizardStepActivity activity) {
        activity.saveNotes();
    }

    private static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        SpacingItemDecoration(int spacingPx) {
            this.spacing = spacingPx;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }
}
