/*
 * Builds the bodies of action-sheet dialogs as extension functions on ActionSheetFragment.Scope,
 * each wrapping an inflated view binding in customContentItem. Each builder sets up its widgets
 * and keeps the user's current choice in local variables that its listeners capture. On the
 * confirming click it passes that choice to the caller's callback, then dismisses the sheet
 * through the nullable dialog. The period selector converts between local calendar days and the
 * UTC midnight millis that the Material range picker uses. The wheel selector relies on
 * updateItemAppearance to fade and shrink rows by their distance from its center.
 */
package app.dialog

import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TimePicker
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import app.ui.binding.ExpandedGridBinding
import app.ui.binding.FlexBinding
import app.ui.binding.InputBinding
import app.ui.binding.LoginFormBinding
import app.ui.binding.RadioChoiceBinding
import app.ui.binding.RecyclerButtonBinding
import app.ui.binding.TimePickerBinding
import app.resources.R
import app.ui2.IntentResolverAdapter
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.garbenor.migraineapp.util.LatoFont
import com.garbenor.migraineapp.view.model.DatePeriodPickerDialogSelectedDateRange
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlin.math.abs

fun ActionSheetFragment.Scope.newPasswordInputContent(onSubmit: (String, String) -> Unit): ActionSheetFragment.ContentItem =
    customContentItem { context, dialog ->
        LoginFormBinding.inflate(LayoutInflater.from(context)).apply {
            newPasswordEditText.setHint(R.string.newPasswordHint)
            passwordError.setText(R.string.passwordErrorText)

            confirmPasswordEditText.setHint(R.string.newPasswordHint)
            emailError.setText(R.string.passwordErrorText)

            newPasswordEditText.addTextChangedListener(NewPasswordWatcher(this))
            confirmPasswordEditText.addTextChangedListener(ConfirmPasswordWatcher(this))

            submitButton.setText(R.string.submit)
            submitButton.isEnabled = false
            // Both raw field texts go to the caller unchecked here, then the sheet closes. Because
            // dialog is nullable, a missing dialog skips the dismiss without failing.
            submitButton.setOnClickListener {
                onSubmit(newPasswordEditText.text.toString(), confirmPasswordEditText.text.toString())
                dialog?.dismissSheet()
            }
        }.root
    }

fun ActionSheetFragment.Scope.passwordInputContent(onSubmit: (String) -> Unit): ActionSheetFragment.ContentItem =
    customContentItem { context, dialog ->
        InputBinding.inflate(LayoutInflater.from(context)).apply {
            textInputEditText.setHint(R.string.passwordHint)
            textMessage.setText(R.string.passwordMessage)

            confirmButton.setText(R.string.submit)
            // The button starts disabled, and only PasswordWatcher, which is handed this binding,
            // is attached to the input afterwards.
            confirmButton.isEnabled = false

            textInputEditText.addTextChangedListener(PasswordWatcher(this))

            confirmButton.setOnClickListener {
                onSubmit(textInputEditText.text.toString())
                dialog?.dismissSheet()
            }
        }.root
    }

fun ActionSheetFragment.Scope.periodSelectorContent(
    fromCalendar: Calendar,
    toCalendar: Calendar,
    date: Date?,
    selectedDateRange: DatePeriodPickerDialogSelectedDateRange,
    onSubmit: (Calendar, Calendar, DatePeriodPickerDialogSelectedDateRange) -> Unit,
): ActionSheetFragment.ContentItem =
    customContentItem { context, dialog ->
        FlexBinding.inflate(LayoutInflater.from(context)).apply {
            // These three vars are the dialog's working state, captured by the local functions
            // below and the click listeners. onSubmit reads them at click time, not the values
            // passed in.
            var selectedRange = selectedDateRange
            var fromCal = fromCalendar
            var toCal = toCalendar
            val buttonMap = mapOf(
                DatePeriodPickerDialogSelectedDateRange.DATE_ALL_PERIOD to buttonTwo,
                DatePeriodPickerDialogSelectedDateRange.DATE_LAST_30_DAYS to buttonFour,
                DatePeriodPickerDialogSelectedDateRange.DATE_LAST_90_DAYS to buttonFive,
                DatePeriodPickerDialogSelectedDateRange.DATE_CUSTOM_PERIOD to buttonThree,
            )

            fun updateDateRangeText() {
                val df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                labelTwo.text = context.getString(
                    R.string.dateRangeFormat,
                    df.format(fromCal.time),
                    df.format(toCal.time),
                )
            }

            // Marks exactly one mapped button as selected, then recomputes the dates for preset
            // ranges. Each preset uses fresh Calendar instances that carry the current time of
            // day.
            fun selectRange(range: DatePeriodPickerDialogSelectedDateRange) {
                selectedRange = range
                buttonMap.forEach { (r, b) -> b.isSelected = r == range }
                when (range) {
                    DatePeriodPickerDialogSelectedDateRange.DATE_ALL_PERIOD -> {
                        // When date is null, the all-period range collapses to start now.
                        fromCal = Calendar.getInstance().apply { time = date ?: Date() }
                        toCal = Calendar.getInstance()
                    }

                    DatePeriodPickerDialogSelectedDateRange.DATE_LAST_30_DAYS -> {
                        // Subtracting 29 days makes the range inclusive of today. For example, if
                        // today is the 30th, fromCal lands on the 1st, which counts 30 calendar
                        // days.
                        fromCal = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -29) }
                        toCal = Calendar.getInstance()
                    }

                    DatePeriodPickerDialogSelectedDateRange.DATE_LAST_90_DAYS -> {
                        fromCal = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -89) }
                        toCal = Calendar.getInstance()
                    }

                    // The custom branch leaves fromCal and toCal untouched. They were set either
                    // by the picker callback just before this call or by the caller's initial
                    // calendars.
                    DatePeriodPickerDialogSelectedDateRange.DATE_CUSTOM_PERIOD -> { /* dates already set */
                    }
                }
                updateDateRangeText()
            }

            fun openCustomRangePicker() {
                // With no fragment manager available, the picker cannot be shown, and the tap does
                // nothing.
                val fm = dialog?.sheetFragmentManager ?: return
                // DateValidatorPointBackward.now() stops the user from choosing days after today.
                val constraints = CalendarConstraints.Builder()
                    .setValidator(DateValidatorPointBackward.now())
                    .build()

                // The range picker works with UTC midnight millis
                val picker = MaterialDatePicker.Builder.dateRangePicker()
                    .setTitleText(R.string.dateRangePickerTitle)
                    .setTheme(R.style.dateRangePicker)
                    .setCalendarConstraints(constraints)
                    .setSelection(
                        Pair(
                            utcMillisAtStartOfDay(fromCal),
                            utcMillisAtStartOfDay(toCal),
                        )
                    )
                    .build()

                // Only a confirmed selection changes state. Dismissing the picker leaves the
                // previous range and button highlight as they were.
                picker.addOnPositiveButtonClickListener { selection ->
                    fromCal = toLocalDayCalendar(selection.first)
                    toCal = toLocalDayCalendar(selection.second)
                    selectRange(DatePeriodPickerDialogSelectedDateRange.DATE_CUSTOM_PERIOD)
                }
                picker.show(fm, "period_selector_date_range_picker")
            }

            // The custom button does not select itself on tap. It becomes selected only after the
            // picker's positive button runs selectRange(DATE_CUSTOM_PERIOD).
            buttonMap.forEach { (range, btn) ->
                btn.setOnClickListener {
                    if (range == DatePeriodPickerDialogSelectedDateRange.DATE_CUSTOM_PERIOD) {
                        openCustomRangePicker()
                    } else {
                        selectRange(range)
                    }
                }
            }
            labelTwo.setOnClickListener { openCustomRangePicker() }

            // This runs once at setup. For any preset, it replaces the fromCalendar and toCalendar
            // that were passed in with freshly computed dates; only DATE_CUSTOM_PERIOD keeps them.
            selectRange(selectedDateRange)

            firstButton.setOnClickListener {
                onSubmit(fromCal, toCal, selectedRange)
                dialog?.dismissSheet()
            }
        }.root
    }

fun ActionSheetFragment.Scope.shareLinkContent(
    description: String,
    link: String,
    intent: Intent?,
    appPriorityList: List<String>,
    onLinkClick: () -> Unit,
    onAppSelected: (Intent) -> Unit
): ActionSheetFragment.ContentItem =
    customContentItem { context, dialog ->
        ExpandedGridBinding.inflate(LayoutInflater.from(context)).apply {
            gridTitle.text = description
            gridSubtitle.text = link
            gridSubtitle.setOnClickListener {
                onLinkClick()
            }
            // The adapter receives the possibly null intent and the priority list. Each grid
            // position is turned back into a launchable Intent through createIntentForItem when
            // tapped.
            val adapter = IntentResolverAdapter(context, intent, appPriorityList, R.layout.shareAppItem)
            expandedGrid.adapter = adapter
            expandedGrid.setOnItemClickListener { _, _, position, _ ->
                val newIntent = adapter.createIntentForItem(position)
                onAppSelected(newIntent)
                dialog?.dismissSheet()
            }
        }.root
    }

fun <T> ActionSheetFragment.Scope.singleSelectionContent(
    items: List<T>,
    selected: T,
    buttonText: String,
    titleProvider: (T) -> String,
    onSelected: (T) -> Unit
): ActionSheetFragment.ContentItem =
    customContentItem { context, dialog ->
        RadioChoiceBinding.inflate(LayoutInflater.from(context)).apply {
            // selection starts as selected and changes only when a radio button becomes checked.
            // If T is nullable and selected is null, the button stays disabled until the user
            // picks a row.
            var selection = selected

            choiceButton.text = buttonText
            choiceButton.isEnabled = selection != null

            val itemSpacing = context.resources.getDimensionPixelSize(R.dimen.radioItemSpacing)

            items.forEachIndexed { index, item ->

                val radioButton = RadioButton(context).apply {
                    // A RadioGroup tracks its checked child by view id, so each generated button
                    // gets a fresh id for the group's mutual exclusion to work.
                    id = View.generateViewId()
                    typeface = LatoFont.REGULAR.typeFace
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    setTextColor(ContextCompat.getColor(context, R.color.radioTextColor))
                    setButtonDrawable(R.drawable.radioButtonDrawable)
                    // The relative padding keeps the existing end padding and replaces only start,
                    // top and bottom.
                    setPaddingRelative(
                        context.resources.getDimensionPixelSize(R.dimen.radioItemSpacing),
                        context.resources.getDimensionPixelSize(R.dimen.radioItemPadding),
                        paddingEnd,
                        context.resources.getDimensionPixelSize(R.dimen.radioItemPadding),
                    )
                    text = titleProvider(item)
                    isChecked = item == selected
                    val layoutParams = RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                    )

                    // Only rows after the first get a top margin, so the spacing appears between
                    // rows and not above the list.
                    if (index > 0) {
                        layoutParams.topMargin = itemSpacing
                    }

                    this.layoutParams = layoutParams

                    // Unchecking is ignored. When the group moves the check, the newly checked
                    // row's callback records its item.
                    setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            selection = item
                            choiceButton.isEnabled = true
                        }
                    }
                }

                choiceGroup.addView(radioButton)
            }

            choiceButton.setOnClickListener {
                selection?.let {
                    onSelected(it)
                    dialog?.dismissSheet()
                }
            }
        }.root
    }

fun ActionSheetFragment.Scope.weatherAlertContent(
    alertEnabled: Boolean,
    hour: Int,
    minute: Int,
    onSelected: (Boolean, Int, Int) -> Unit,
): ActionSheetFragment.ContentItem =
    customContentItem { context, dialog ->
        TimePickerBinding.inflate(LayoutInflater.from(context)).apply {
            // The picker's enabled state is set from alertEnabled first, then follows the toggle
            // on every change.
            setTimePickerEnabled(timePicker, alertEnabled)

            includedPanel.description.setText(R.string.weatherAlertToggleTitle)

            includedPanel.toggle.isChecked = alertEnabled
            includedPanel.toggle.setOnCheckedChangeListener { _, isChecked ->
                setTimePickerEnabled(timePicker, isChecked)
            }

            titleText.setText(R.string.weatherAlertTimeTitle)

            timePicker.setIs24HourView(true)
            timePicker.hour = hour
            timePicker.minute = minute

            confirmButton.setText(R.string.weatherAlertConfirm)
            confirmButton.setOnClickListener {
                // The hour and minute are read even when the toggle is off. The caller therefore
                // always receives the picker's last values alongside the flag.
                onSelected(
                    includedPanel.toggle.isChecked,
                    timePicker.hour,
                    timePicker.minute,
                )
                dialog?.dismissSheet()
            }
        }.root
    }

fun <T> ActionSheetFragment.Scope.wheelSelectionContent(
    items: List<T>,
    selected: T,
    buttonText: String,
    titleProvider: (T) -> String,
    onSelected: (T) -> Unit,
): ActionSheetFragment.ContentItem =
    customContentItem { context, dialog ->
        RecyclerButtonBinding.inflate(LayoutInflater.from(context)).apply {
            val itemCount = items.size
            // indexOf returns -1 when selected is absent, so the wheel then starts on the first
            // item.
            val selectedIndex = items.indexOf(selected).coerceAtLeast(0)
            // A Ref.ObjectRef is a shared mutable cell. The scroll listener receives the same cell
            // and updates the current value as the wheel snaps, and the action button reads it.
            val currentDate = Ref.ObjectRef<T?>()
            currentDate.element = items.getOrNull(selectedIndex)

            val itemHeight = context.resources.getDimensionPixelSize(R.dimen.wheelItemHeight)
            val wheelHeight = context.resources.getDimensionPixelSize(R.dimen.wheelContainerHeight)
            // Equal top and bottom padding of half the leftover height lets a row sit in the
            // vertical middle of the wheel. For example, a 200px container with 40px rows gives
            // 80px on each side.
            val vPad = (wheelHeight - itemHeight) / 2
            val layoutManager = LinearLayoutManager(context)
            val snapHelper = LinearSnapHelper()
            // Start near the middle of the wrapping list so the wheel can scroll both ways
            val centeredPos = if (itemCount == 0) 0 else (Integer.MAX_VALUE / 2).let { it - (it % itemCount) + selectedIndex }
            wheelRecyclerView.layoutManager = layoutManager
            wheelRecyclerView.adapter = InfiniteLabelAdapter(items.map(titleProvider), itemHeight)

            wheelRecyclerView.setPadding(0, vPad, 0, vPad)
            snapHelper.attachToRecyclerView(wheelRecyclerView)
            wheelRecyclerView.isNestedScrollingEnabled = false

            wheelRecyclerView.addItemDecoration(WheelDecoration())

            // An offset of 0 puts the starting row at the start of the padded area, which the
            // padding places at the wheel's center.
            layoutManager.scrollToPositionWithOffset(centeredPos, 0)

            wheelRecyclerView.addOnScrollListener(
                WheelScrollListener(
                    binding = this,
                    itemHeight = itemHeight,
                    snapHelper = snapHelper,
                    layoutManager = layoutManager,
                    currentDate = currentDate,
                    items = items,
                    infinite = itemCount
                )
            )

            // Child positions are meaningful only after a layout pass. If none has completed, the
            // row styling is deferred to a layout-change listener.
            if (wheelRecyclerView.isLaidOut && !wheelRecyclerView.isLayoutRequested) {
                updateItemAppearance(this, itemHeight)
            } else {
                wheelRecyclerView.addOnLayoutChangeListener(
                    WheelLayoutListener(
                        binding = this,
                        itemHeight = itemHeight
                    )
                )
            }

            actionButton.text = buttonText
            actionButton.setOnClickListener {
                // If the list was empty, currentDate holds null, so onSelected is skipped while
                // the sheet still closes.
                currentDate.element?.let(onSelected)
                dialog?.dismissSheet()
            }
        }.root
    }

/**
 * This changes only the picker and its direct children, dimming each to half opacity when
 * disabled.
 */
private fun setTimePickerEnabled(picker: TimePicker, enabled: Boolean) {
    picker.isEnabled = enabled
    picker.alpha = if (enabled) 1f else 0.5f
    for (i in 0 until picker.childCount) {
        val child = picker.getChildAt(i)
        child.isEnabled = enabled
        child.alpha = if (enabled) 1f else 0.5f
    }
}

/**
 * Styles every currently attached wheel row by its distance from the wheel's vertical center,
 * measured in row heights.
 */
internal fun updateItemAppearance(
    binding: RecyclerButtonBinding,
    itemHeight: Int,
) {
    val centerY = binding.wheelRecyclerView.height / 2f

    for (i in 0 until binding.wheelRecyclerView.childCount) {
        val child = binding.wheelRecyclerView.getChildAt(i)
        val childCenterY = (child.top + child.bottom) / 2f
        val distance = abs(centerY - childCenterY)

        // progress is clamped to 0..2. Alpha therefore runs from 1 at the center to 0.65 one row
        // away and 0.3 at two or more, and scale from 1 to 0.7 and 0.4. For example, a row 60px
        // from the center with 40px rows gives progress 1.5, alpha 0.475 and scale 0.55.
        val progress = (distance / itemHeight)
            .coerceIn(0f, 2f)

        child.apply {
            alpha = 1f - (progress * 0.35f)

            val scale = 1f - (progress * .3f)

            scaleX = scale
            scaleY = scale
        }
    }
}

// Local calendar day -> UTC midnight millis of the same date
private fun utcMillisAtStartOfDay(calendar: Calendar): Long {
    // The year, month and day are read in the calendar's own zone. A late-evening local time
    // therefore still yields its local date, even if that instant is already the next day in UTC.
    val y = calendar.get(Calendar.YEAR)
    val m = calendar.get(Calendar.MONTH)
    val d = calendar.get(Calendar.DAY_OF_MONTH)
    return Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        // clear() zeroes the hour, minute, second and millisecond fields, so set(y, m, d) lands
        // exactly on UTC midnight of that date.
        clear()
        set(y, m, d)
    }.timeInMillis
}

// UTC millis -> local calendar at the start of the same date
private fun toLocalDayCalendar(millis: Long): Calendar {
    // The picker's millis are read back in UTC. Reading them in the local zone would shift the
    // date one day earlier wherever the offset is negative, because UTC midnight is still the
    // previous evening there.
    val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        timeInMillis = millis
    }
    return Calendar.getInstance().apply {
        // After clear(), the local calendar sits at local midnight of the same year, month and day
        // that the picker showed.
        clear()
        set(
            utc.get(Calendar.YEAR),
            utc.get(Calendar.MONTH),
            utc.get(Calendar.DAY_OF_MONTH),
        )
    }
}
