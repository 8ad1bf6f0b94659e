/*
 * Builds and shows the app's dialogs and action sheets, including pickers for dates, times, list
 * values and comparison starts, and wires each one's buttons to a listener supplied by the caller.
 * Most Dialog builders follow one sequence: no title bar, cancel flags, content view, a
 * transparent inset background, views hidden when their string is null, then showDialogSafely. The
 * category sheet keeps its views and current choice in fields of this object, shared by
 * bindCategoryGrid, updateLeftIconForCategory and LetterIconTextWatcher, so only one such sheet
 * should be open at a time. The rating helpers use preferences and remote config values to decide
 * when to ask again.
 */
package com.garbenor.migraineapp.util

import analytics.Analytics
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.dialog.ActionDialogFragment
import app.dialog.ActionSheetFragment
import app.dialog.shareLinkContent
import app.listener.AddMedicationListener
import app.listener.AnimatedDialogListener
import app.listener.CategoryInputListener
import app.listener.DatePickListener
import app.listener.ExportAppsListener
import app.listener.InAppImageListener
import app.listener.PermissionDialogCallback
import app.listener.PickerListener
import app.listener.TimeSetListener
import app.listener.TreatmentComparisonDateListener
import app.resources.R
import toast.ToastUtils
import app.ui.binding.ActionBarBinding
import app.ui.binding.ActionButtonsBinding
import app.ui.binding.FormBinding
import app.ui.binding.SearchBarBinding
import app.ui2.IntentResolverAdapter
import app.ui2.NameSuggestionAdapter
import com.airbnb.lottie.LottieAnimationView
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.migraineapp.view.activity.BuddyInvitationActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import com.garbenor.migraineapp.view.activity.reactNative.RNMigraineReportActivity
import com.garbenor.migraineapp.view.model.AttackTypeFilterItem
import com.garbenor.migraineapp.view.model.MedicationParameters
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableCategory
import com.garbenor.migraineapp.view.model.TreatmentStartDateItem
import com.garbenor.migraineapp.view.widget.ExpandedGridView
import com.garbenor.service.migraine.MigraineServiceFactory
import org.json.JSONException
import services.common.MedicationForm
import services.migraine.Medication
import services.migraine.MigraineEvent
import services.migraine.NameFrequency
import services.migraine.NamedPatientCustomizable
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import android.text.Editable
import android.text.TextWatcher

object DialogUtils {
    /**
     * Grid panel of the category sheet now on screen. showCategoryInputDialog sets it and
     * updateLeftIconForCategory reads it to move the selection. It keeps pointing at the last
     * panel inflated until the next sheet replaces it.
     */
    private var categoryContainer: LinearLayout? = null
    /**
     * Icon beside the category name input. Category taps, the name text watcher and
     * updateLeftIconForCategory all write to it. It is exposed as a JVM field, so code outside
     * this object can read or replace it too.
     */
    @JvmField var leftIconView: ImageView? = null
    /**
     * Name field of the current category sheet. updateLeftIconForCategory dereferences it with !!
     * whenever nameAdapter is set, so the two must be assigned together, as
     * showCategoryInputDialog and bindCategoryGrid do.
     */
    private var nameInput: AutoCompleteTextView? = null
    /**
     * Enum name of the category cell last chosen; null means the trailing letter-icon cell is
     * selected. It is reset at the start of each showCategoryInputDialog and handed to
     * onCategoryEntered.
     */
    private var selectedCategoryName: String? = null
    /**
     * Suggestion adapter of the current category sheet. updateLeftIconForCategory checks that this
     * is set before it touches the other shared views.
     */
    private var nameAdapter: NameSuggestionAdapter? = null
    /**
     * Package names passed to IntentResolverAdapter as the app list for the export grid in
     * showExportMigraineSupportedAppsDialog.
     */
    private val supportedEmailApps: MutableList<String> = mutableListOf(
            "com.google.android.apps.inbox",
            "com.google.android.gm",
            "com.yahoo.mobile.client.android.mail",
            "com.microsoft.office.outlook",
            "ru.mail.mailapp",
            "org.kman.AquaMail",
            "me.bluemail.mail",
            "com.cloudmagic.mail",
            "com.fsck.k9",
            "com.syntomo.email",
            "com.my.mail"
    )
    /**
     * Package and activity names passed to shareLinkContent as the list of share targets in
     * showShareLinkDialog.
     */
    private val shareApps: MutableList<String> = mutableListOf(
            "com.google.android.apps.inbox",
            "com.google.android.gm",
            "com.Slack",
            "com.tencent.mm",
            "com.skype.raider",
            "com.whatsapp",
            "com.whatsapp.ContactPicker",
            "com.facebook.katana",
            "com.facebook.orca",
            "jp.naver.line.android",
            "com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity",
            "com.google.android.apps.messaging",
            "com.google.android.apps.docs",
            "com.yahoo.mobile.client.android.mail",
            "com.microsoft.office.outlook",
            "ru.mail.mailapp",
            "org.kman.AquaMail",
            "me.bluemail.mail",
            "com.cloudmagic.mail",
            "com.fsck.k9",
            "com.syntomo.email",
            "com.my.mail"
    )

    /**
     * Shows a date picker preset to defaultCal, optionally bounded by minDate and maxDate in epoch
     * milliseconds, and returns the dialog. Both buttons report the date shown on the picker. With
     * shouldDimissDialog false the dialog stays open after a button press, and the caller must
     * dismiss the returned Dialog.
     */
    @JvmStatic
    fun showDatePickerDialog(
            context: Activity,
            positiveStr: String?,
            negativeStr: String?,
            cancelable: Boolean,
            defaultCal: Calendar,
            listener: DatePickListener,
            showAlarmIcon: Boolean,
            shouldDimissDialog: Boolean = true,
            maxDate: Long? = null,
            minDate: Long? = null
    ): Dialog {
        val datePickerDialog = Dialog(context)
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        datePickerDialog.setCancelable(cancelable)
        datePickerDialog.setCanceledOnTouchOutside(cancelable)
        datePickerDialog.setContentView(R.layout.dialog_date_picker_b)
        // The inset pads the transparent window background by grid72x on every side, so the
        // content sits away from the screen edges; most dialogs here use the same background.
        datePickerDialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), datePickerDialog.context.resources.getDimensionPixelSize(R.dimen.grid72x)))
        // Forces the window to match the parent's width, in place of the window's default width;
        // done after setContentView.
        datePickerDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        val picker: DatePicker = datePickerDialog.findViewById<DatePicker>(R.id.datePicker)
        // The bounds go in before updateDate, so the preset date is checked against the allowed
        // range.
        if (maxDate != null) {
            picker.setMaxDate(maxDate)
        }
        if (minDate != null) {
            picker.setMinDate(minDate)
        }

        picker.updateDate(defaultCal.get(Calendar.YEAR), defaultCal.get(Calendar.MONTH), defaultCal.get(Calendar.DAY_OF_MONTH))
        if (showAlarmIcon) {
            // Clicks the first touchable view inside the picker, which therefore must exist; with
            // showAlarmIcon false the picker is left untouched.
            val dateSelector = picker.touchables[0]
            dateSelector.performClick()
        }

        val btnOK = datePickerDialog.findViewById<Button>(R.id.btnOK)
        val btnCancel = datePickerDialog.findViewById<Button>(R.id.btnCancel)

        // A null label hides its button, so that callback can then never fire.
        if (positiveStr == null) btnOK.visibility = View.GONE else btnOK.text = positiveStr
        if (negativeStr == null) btnCancel.visibility = View.GONE else btnCancel.text = negativeStr
        // Shown before the click listeners are attached. Taps are delivered later on the main
        // thread, so the listeners are in place before any click arrives.
        showDialogSafely(datePickerDialog)

        btnOK.setOnClickListener {
            val day = picker.dayOfMonth
            val month = picker.month
            val year = picker.year
            // A fresh Calendar in defaultCal's zone holds the current time, and set(year, month,
            // day) changes only the date fields. The result therefore carries the current hour and
            // minute, not those of defaultCal. Example: defaultCal at 08:00, picker on 3 March,
            // tapped at 14:30 gives 3 March 14:30.
            val dateToSend = Calendar.getInstance(defaultCal.timeZone)
            // Copies the leniency so out-of-range fields are handled as they would be in the
            // caller's calendar.
            dateToSend.isLenient = defaultCal.isLenient
            dateToSend.set(year, month, day)
            listener.onPositiveClick(dateToSend)
            if(shouldDimissDialog) datePickerDialog.dismiss()
        }

        btnCancel.setOnClickListener {
            // The negative button builds the date the same way, so the listener also gets whatever
            // date was on screen when the user backed out.
            val day = picker.dayOfMonth
            val month = picker.month
            val year = picker.year
            val dateToSend = Calendar.getInstance(defaultCal.timeZone)
            dateToSend.isLenient = defaultCal.isLenient
            dateToSend.set(year, month, day)
            listener.onNegativeClick(dateToSend)
            if(shouldDimissDialog) datePickerDialog.dismiss()
        }
        return datePickerDialog
    }

    /**
     * Shorthand overload: no click on the picker, the dialog is dismissed on either button, and
     * there are no date bounds.
     */
    @JvmStatic
    @SuppressLint("NewApi")
    fun showDatePickerDialog(
            context: Activity,
            positiveStr: String?,
            negativeStr: String?,
            cancelable: Boolean,
            defaultCal: Calendar,
            listener: DatePickListener
    ): Dialog {
        return showDatePickerDialog(context, positiveStr, negativeStr, cancelable, defaultCal, listener, false)
    }

    /**
     * Shows a single-column wheel over values and reports the chosen index, not the string, to
     * listener. values must not be empty: the range is 0..size-1, and NumberPicker rejects a
     * negative maximum. Because the wheel does not wrap, a defaultSelection outside the range is
     * clamped to the nearest end; for example, 7 with three values shows index 2. showAlarmIcon
     * chooses the alternate layout and applies applyPickerStyle.
     */
    @JvmStatic
    @JvmOverloads
    fun showSpinnerPickerDialog(
            context: Context,
            title: String?,
            message: String?,
            positiveStr: String?,
            negativeStr: String?,
            cancelable: Boolean,
            values: List<String>,
            defaultSelection: Int,
            listener: PickerListener,
            showAlarmIcon: Boolean,
            onValueChangeListener: NumberPicker.OnValueChangeListener? = null
    ): Dialog {
        val timePickerDialog: Dialog
        timePickerDialog = Dialog(context)
        timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        timePickerDialog.setCancelable(cancelable)
        timePickerDialog.setCanceledOnTouchOutside(cancelable)
        // Both layouts must provide lblTitle, lblDescription, btnOK, btnCancel and picker, since
        // the lookups below expect all of them.
        if (showAlarmIcon) timePickerDialog.setContentView(R.layout.dialog_number_picker_b) else timePickerDialog.setContentView(R.layout.dialog_number_picker_a)
        timePickerDialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), timePickerDialog.context.resources.getDimensionPixelSize(R.dimen.grid72x)))

        val lblTitle = timePickerDialog.findViewById<TextView>(R.id.lblTitle)
        lblTitle.typeface = AsapFont.BOLD.typeFace
        val lblMessage = timePickerDialog.findViewById<TextView>(R.id.lblDescription)
        lblMessage.typeface = AsapFont.REGULAR.typeFace
        val btnOK = timePickerDialog.findViewById<Button>(R.id.btnOK)
        btnOK.typeface = AsapFont.REGULAR.typeFace
        val btnCancel = timePickerDialog.findViewById<Button>(R.id.btnCancel)
        btnCancel.typeface = AsapFont.REGULAR.typeFace
        val picker = timePickerDialog.findViewById<NumberPicker>(R.id.picker)

        picker.minValue = 0
        // The range is set before displayedValues so there is exactly one label for each index.
        picker.maxValue = values.size - 1
        picker.wrapSelectorWheel = false
        picker.displayedValues = values.toTypedArray()
        picker.value = defaultSelection

        // Optional listener for live changes while the wheel scrolls; the buttons still report
        // only the final value.
        onValueChangeListener?.let {
            picker.setOnValueChangedListener(it)
        }

        if (showAlarmIcon) {
            applyPickerStyle(context, picker)
        }
        if (title == null) lblTitle.visibility = View.GONE else lblTitle.text = title
        if (message == null) lblMessage.visibility = View.GONE else lblMessage.text = message
        if (positiveStr == null) btnOK.visibility = View.GONE else btnOK.text = positiveStr
        if (negativeStr == null) btnCancel.visibility = View.GONE else btnCancel.text = negativeStr
        showDialogSafely(timePickerDialog)

        // Both buttons pass the wheel's current index and then always dismiss.
        btnOK.setOnClickListener {
            listener.onPositiveClick(picker.value)
            timePickerDialog.dismiss()
        }
        btnCancel.setOnClickListener {
            listener.onNegativeClick(picker.value)
            timePickerDialog.dismiss()
        }
        return timePickerDialog
    }

    // Restyles the NumberPicker's private wheel paint, input text and divider through reflection
    private fun applyPickerStyle(activity: Context, picker: NumberPicker) {
        // All three lookups share one try, so a missing field stops every step after it: if
        // mSelectorWheelPaint is absent, neither the input text nor the divider is restyled. Only
        // NoSuchFieldException and IllegalAccessException are caught; any other exception
        // propagates to the caller.
        try {
            val selectorWheelPaintField = NumberPicker::class.java.getDeclaredField("mSelectorWheelPaint")
            // isAccessible lifts the private-access check so get and set can reach the framework's
            // own field.
            selectorWheelPaintField.isAccessible = true
            //noinspection deprecation
            val paint = selectorWheelPaintField.get(picker) as Paint?
            if (paint != null) {
                paint.color = activity.resources.getColor(R.color.grey_semidark)
                paint.typeface = AsapFont.REGULAR.typeFace
                // Paint takes pixels, so 16sp is converted to pixels with the current display
                // metrics.
                paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, activity.resources.displayMetrics)
            }
            val mInputText = NumberPicker::class.java.getDeclaredField("mInputText")
            mInputText.isAccessible = true
            val np = mInputText[picker] as EditText?
            if (np != null) {
                np.setTextColor(activity.resources.getColor(R.color.grey_semidark))
                // Disabling the inner EditText and making it non-clickable stops the user from
                // typing a value, so only scrolling changes it.
                np.isEnabled = false
                np.isClickable = false
                np.typeface = AsapFont.REGULAR.typeFace
                np.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }
            val selectionDividerField = NumberPicker::class.java.getDeclaredField("mSelectionDivider")
            selectionDividerField.isAccessible = true
            // The divider field holds a Drawable; a color resource loaded with getDrawable becomes
            // a solid color drawable.
            selectionDividerField[picker] = activity.resources.getDrawable(R.color.grey_semiundark)
            // Forces a redraw so the new paint and divider show without waiting for the next
            // scroll.
            picker.invalidate()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the category sheet with one cell per defined category, then a trailing letter-icon
     * cell for free-text names, which starts selected. It then focuses the name input and wires up
     * suggestions. Cell i is read back by index, so binding.panel must start empty. Selections
     * update leftIconView and selectedCategoryName, which the sheet's button reads when pressed.
     */
    private fun bindCategoryGrid(
            binding: SearchBarBinding,
            activity: Context,
            definition: Class<*>?,
            autoCompleteHints: String?
    ) {
        val collection = NamedPatientCustomizableCategory.getDefinedCategories(definition)
        val size = collection.size
        for (i in 0 until size) {
            val category = collection[i]
            View.inflate(activity, R.layout.generic_grid_item, binding.panel)
            val view = binding.panel.getChildAt(i)
            val frameLayout = view as FrameLayout
            // The tag lets updateLeftIconForCategory find this cell with findViewWithTag.
            frameLayout.tag = category
            val imageThumb = frameLayout.findViewById<ImageView>(R.id.imageThumb)
            val imageName = category.getResourceName(activity)
            // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
            // then clears the background.
            val resourceId = activity.resources.getIdentifier(imageName, "drawable", activity.packageName)
            imageThumb.setBackgroundResource(resourceId)
            frameLayout.setOnClickListener {
                val childCount = binding.panel.childCount
                for (j in 0 until childCount) {
                    binding.panel.getChildAt(j).isSelected = false
                }
                // Clearing a parent's selection also clears its children, so imageThumb reads as
                // unselected here. The tapped cell therefore always ends up selected, and tapping
                // it again does not deselect it.
                frameLayout.setSelected(!imageThumb.isSelected())
                val selectedImageName = category.getResourceName(activity)
                val selectedImageResource = activity.resources.getIdentifier(selectedImageName, "drawable", activity.packageName)
                leftIconView?.setImageResource(selectedImageResource)
                // The enum name stored here is what onCategoryEntered receives as the category.
                selectedCategoryName = category.name
            }
        }
        // The cell added after the loop is the free-text choice. Because it is last,
        // updateLeftIconForCategory also selects it for the OTHER category.
        View.inflate(activity, R.layout.generic_grid_item, binding.panel)
        val lastElemetIndex = binding.panel.childCount - 1
        val childAt = binding.panel.getChildAt(lastElemetIndex) as FrameLayout
        val otherThumb = childAt.findViewById<ImageView>(R.id.imageThumb)
        val autoCompleteNameInput = binding.searchInput
        // Its icon starts as the letter icon of an empty name, and LetterIconTextWatcher refreshes
        // it as the user types.
        otherThumb.setImageDrawable(LetterIconFactory.getLetterIcon(activity, "", false, false))

        childAt.setOnClickListener {
            val childCount = binding.panel.childCount
            for (i in 0 until childCount) {
                binding.panel.getChildAt(i).isSelected = false
            }
            childAt.setSelected(!otherThumb.isSelected())
            // Choosing the free-text cell shows a letter icon for the text typed so far and clears
            // selectedCategoryName, so the entry is submitted without a category.
            leftIconView?.setImageDrawable(LetterIconFactory.getLetterIcon(activity, autoCompleteNameInput.text.toString(), false, false))
            selectedCategoryName = null
        }
        // Preselected, so a name typed without tapping any cell counts as free text.
        childAt.isSelected = true
        leftIconView?.setImageDrawable(LetterIconFactory.getLetterIcon(activity, "", false, false))
        autoCompleteNameInput.hint = autoCompleteHints
        autoCompleteNameInput.isFocusable = true
        // Focus and keyboard requests only take effect once the view is in a window. They are
        // posted now if the view is attached, or deferred by a one-shot listener until it is.
        if (autoCompleteNameInput.isAttachedToWindow) {
            autoCompleteNameInput.post(
                    FocusAndShowKeyboardRunnable(autoCompleteNameInput, activity)
            )
        } else {
            autoCompleteNameInput.addOnAttachStateChangeListener(
                    AttachFocusListener(
                            autoCompleteNameInput,
                            autoCompleteNameInput,
                            activity
                    )
            )
        }
        // Stored in the shared field so updateLeftIconForCategory can match typed names to
        // categories.
        nameAdapter = NameSuggestionAdapter(activity, definition)
        autoCompleteNameInput.addTextChangedListener(
                LetterIconTextWatcher(
                        otherThumb,
                        activity,
                        childAt
                )
        )
        autoCompleteNameInput.setAdapter(nameAdapter)
        // Picking a suggestion copies its lblName text into the field, which also runs the text
        // watcher. The cursor then moves to the end, and updateLeftIconForCategory selects the
        // matching category cell.
        autoCompleteNameInput.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View, i: Int, l: Long ->
                val textView = view.findViewById<TextView>(R.id.lblName)
                autoCompleteNameInput.setText(textView.text)
                val text = autoCompleteNameInput.text
                if (text != null) autoCompleteNameInput.setSelection(text.length)
                updateLeftIconForCategory(activity)
            }
        // Consuming IME_ACTION_DONE closes the suggestion drop-down; returning true skips the
        // editor's default handling of that action.
        autoCompleteNameInput.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                autoCompleteNameInput.dismissDropDown()
                return@setOnEditorActionListener true
            }
            false
        }
    }

    /**
     * Selects the category cell and icon that match the name now in the field, looking it up with
     * nameAdapter.findByName. Nothing changes when no sheet is bound or the name has no known
     * category. A known category other than OTHER selects its tagged cell and icon; OTHER selects
     * the trailing cell with a letter icon and clears selectedCategoryName. With a null context,
     * the first branch still records the name but leaves the icon as it was.
     */
    @JvmStatic
    fun updateLeftIconForCategory(context: Context?) {
        if (nameAdapter != null) {
            val currentInput = nameInput!!.text.toString()
            val query = nameAdapter!!.findByName(currentInput)
            val category = query?.category
            if (category != null) {
                val namedCategory: NamedPatientCustomizableCategory = NamedPatientCustomizableCategory.getEnumValueByCategory(category)
                for (i in 0 until categoryContainer!!.childCount) {
                    categoryContainer!!.getChildAt(i).isSelected = false
                }
                if (namedCategory != NamedPatientCustomizableCategory.OTHER) {
                    // findViewWithTag returns null when no cell has this category, and the
                    // non-null declared type then throws. Every category other than OTHER that
                    // findByName can return therefore needs a cell in the grid.
                    val frameLayout: FrameLayout = categoryContainer!!.findViewWithTag(namedCategory)
                    // All cells were just cleared, so this toggle always leaves the cell selected.
                    frameLayout.isSelected = !frameLayout.isSelected
                    if (context != null) {
                        val imageName: String = namedCategory.getResourceName(context)
                        val resourceId: Int = context.resources.getIdentifier(imageName, "drawable", context.packageName)
                        leftIconView?.setImageResource(resourceId)
                    }
                    selectedCategoryName = namedCategory.name
                } else {
                    val childAt = categoryContainer?.getChildAt(categoryContainer!!.childCount - 1) as FrameLayout
                    childAt.isSelected = true
                    leftIconView?.setImageDrawable(LetterIconFactory.getLetterIcon(context, nameInput!!.text.toString(), false, false))
                    selectedCategoryName = null
                }
            }
        }
    }

    /**
     * Shrinks view uniformly when its current height, in dp, exceeds targetWidth, and pulls in its
     * top and bottom with negative margins so the views around it close up. Example: height 200dp
     * and target 150 give scale 0.75. The view loses 50dp, half on each side because scaling
     * pivots on the centre by default, so the margins are -25dp above and below. A view that has
     * not been laid out has height 0 and is left alone, as is one already within the target.
     */
    fun scaleViewToFit(context: Context, targetWidth: Int, view: View) {
        val originalWidthInDp = UiUtils.pxToDp(context, view.height)
        if (originalWidthInDp > 0) {
            val scale = targetWidth.toFloat() / originalWidthInDp
            if (scale < 1) {
                val widthDiffInDp = (originalWidthInDp - targetWidth) / 2
                if (widthDiffInDp > 0) {
                    view.scaleX = scale
                    view.scaleY = scale
                    // These params replace any existing ones, dropping other margins and weights.
                    // They are LinearLayout params, which the parent must accept.
                    val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT)
                    val diffInPx = UiUtils.dpToPx(context, widthDiffInDp)
                    layoutParams.setMargins(0, -diffInPx, 0, -diffInPx)
                    view.setLayoutParams(layoutParams)
                    view.invalidate()
                }
            }
        }
    }

    /**
     * Fills the add-medication form: one cell per MedicationForm entry in ordinal order, a header
     * icon, a dosage field, and a name input with medication suggestions. onClick receives the
     * form chosen by tapping a cell or picking a suggestion. The suggestion handler uses
     * getChildAt(form.ordinal), so child index must equal ordinal and the footer must start empty.
     */
    private fun bindMedicationGrid(binding: FormBinding, context: Context, onClick: (MedicationForm) -> Unit) {
        MedicationForm.entries.forEachIndexed { index, medicationForm ->
            View.inflate(context, R.layout.generic_grid_item, binding.footer)
            val view = binding.footer.getChildAt(index)
            val frameLayout: FrameLayout = view as FrameLayout
            val imageThumb = frameLayout.findViewById<ImageView>(R.id.imageThumb)
            val imageName = MedicationFormHelper.getMedicationFromResourceName(medicationForm)
            val resourceId = context.resources.getIdentifier(imageName, "drawable", context.packageName)
            imageThumb.setBackgroundResource(resourceId)
            frameLayout.setOnClickListener {
                for (j in 0 until binding.footer.childCount) {
                    binding.footer.getChildAt(j).isSelected = false
                }
                frameLayout.setSelected(!imageThumb.isSelected())

                val selectedImageName = MedicationFormHelper.getMedicationFromResourceName(medicationForm)
                val selectedImageResource = context.resources.getIdentifier(selectedImageName, "drawable", context.packageName)
                binding.iconImage.setImageResource(selectedImageResource)
                onClick(medicationForm)
            }
        }

        // Unlike the category grid, no extra cell is added. The last form's cell doubles as the
        // letter-icon cell, and the listener set below replaces the one it got in the loop.
        val lastElemetIndex = binding.footer.childCount - 1
        val childAt = binding.footer.getChildAt(lastElemetIndex) as FrameLayout
        val otherThumb = childAt.findViewById<ImageView>(R.id.imageThumb)
        // The letter icon is set as the image, drawn over the background image the loop gave this
        // cell.
        otherThumb.setImageDrawable(LetterIconFactory.getLetterIcon(context, "", false, false))
        binding.iconImage.setImageDrawable(LetterIconFactory.getLetterIcon(context, "", false, false))

        // Starts selected, matching the initial OTHER form in showAddNewMedicationDialog.
        childAt.isSelected = true
        childAt.setOnClickListener {
            for (i in 0 until binding.footer.childCount) {
                binding.footer.getChildAt(i).isSelected = false
            }
            childAt.isSelected = !childAt.isSelected
            binding.iconImage.setImageDrawable(LetterIconFactory.getLetterIcon(context, binding.autoCompleteInput.text.toString(), false, false))
            // A tap on this cell always reports MedicationForm.OTHER and shows the letter icon of
            // the current name.
            onClick(MedicationForm.OTHER)
        }

        val dosageInput = binding.editMedicationStrength
        UiUtils.formatEditTextWithZeroDecimalPoint(dosageInput)

        val medicationAdapter = NameSuggestionAdapter(context, Medication::class.java)
        val medicationInput = binding.autoCompleteInput

        if (medicationInput.isAttachedToWindow) {
            medicationInput.post(FocusAndShowKeyboardTask(medicationInput, context))
        } else {
            medicationInput.addOnAttachStateChangeListener(AttachFocusTaskListener(medicationInput, medicationInput, context))
        }
        medicationInput.addTextChangedListener(LetterIconWithPeerTextWatcher(otherThumb, context, childAt, binding))
        medicationInput.setAdapter(medicationAdapter)
        // Suggestions appear from the first typed character.
        medicationInput.threshold = 1
        medicationInput.setOnItemClickListener { adapterView, view, i, l ->
            val item = medicationAdapter.getItem(i)
            // Each suggestion's key must be a NameFrequency; any other type fails the cast.
            val freqName = item?.key as NameFrequency
            medicationInput.setText(freqName.name)
            medicationInput.setSelection(medicationInput.text.length)

            // The suggestion's stored category decides the form, and the grid and header follow
            // it. The matching cell is selected and its drawable is shown; when getIdentifier
            // finds no drawable and returns 0, the letter icon of the chosen name is shown
            // instead.
            val form = MedicationFormHelper.findMedicationForm(freqName.category)
            onClick(form)

            for (j in 0 until binding.footer.childCount) {
                binding.footer.getChildAt(j).isSelected = false
            }
            val child = binding.footer.getChildAt(form.ordinal) as FrameLayout
            child.isSelected = true
            val medicationFromResourceName = MedicationFormHelper.getMedicationFromResourceName(form)
            val resourceId = context.resources.getIdentifier(medicationFromResourceName, "drawable", context.packageName)
            if (resourceId != 0) {
                binding.iconImage.setImageResource(resourceId)
            } else {
                binding.iconImage.setImageDrawable(LetterIconFactory.getLetterIcon(context, medicationInput.text.toString(), false, false))
            }
        }
        // Consuming IME_ACTION_NEXT closes the drop-down and keeps focus in the name field instead
        // of moving it to the next input.
        medicationInput.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                medicationInput.dismissDropDown()
                return@setOnEditorActionListener true
            }
            false
        }

    }

    /**
     * Uses the same wheel as showSpinnerPickerDialog, listing each item's
     * attackTypeFilter.displayName in list order. The listener gets an index into
     * attackTypeFilterItems.
     */
    @JvmStatic
    fun showAttackTypeFilterPickerDialog(
            context: Context,
            title: String?,
            message: String?,
            positiveStr: String?,
            negativeStr: String?,
            cancelable: Boolean,
            attackTypeFilterItems: List<AttackTypeFilterItem>,
            defaultSelection: Int,
            listener: PickerListener,
            showAlarmIcon: Boolean
    ): Dialog {
        val namesList = ArrayList<String>(attackTypeFilterItems.size)
        for (item in attackTypeFilterItems) {
            namesList.add(item.attackTypeFilter.displayName)
        }

        return showSpinnerPickerDialog(context, title, message,
                positiveStr, negativeStr, cancelable,
                namesList, defaultSelection, listener, showAlarmIcon)
    }

    /**
     * Shows the category action sheet and returns its dialog, or returns null without showing
     * anything when activity is finishing. The content lambda stores the sheet's panel, icon and
     * input in the shared fields before bindCategoryGrid runs, because that method writes to
     * leftIconView. Pressing the primary button hands the trimmed name and selectedCategoryName to
     * the listener; no button is added when positiveStr is null.
     */
    @JvmStatic
    fun showCategoryInputDialog(
            activity: FragmentActivity,
            definition: Class<out NamedPatientCustomizable<*>>?,
            categoryDialogTitle: String?,
            namePlaceholder: String?,
            positiveStr: String?,
            cancelable: Boolean,
            listener: CategoryInputListener
    ): Dialog? {
        // Cleared so a category picked in an earlier sheet is not submitted with this one.
        selectedCategoryName = null
        val fragment = ActionSheetFragment.build {
            // textHeader may return null, which falls back to an empty header, just as a null
            // title does.
            setHeader(if (categoryDialogTitle == null) emptyHeader() else (textHeader(categoryDialogTitle) ?: emptyHeader()))
            addContentItem(customContentItem { context, _ ->
                val binding = SearchBarBinding.inflate(LayoutInflater.from(context))
                categoryContainer = binding.panel
                leftIconView = binding.searchIcon
                nameInput = binding.searchInput
                bindCategoryGrid(binding, context, definition, namePlaceholder)
                binding.root
            })
            addContentItem(spaceItem(R.dimen.grid72x))
            if (positiveStr != null) {
                addButton(primaryButton(positiveStr, {
                    // The trim condition it <= ' ' strips spaces and control characters from both
                    // ends.
                    val name = nameInput?.text.toString().trim { it <= ' ' }
                    listener.onCategoryEntered(name, selectedCategoryName)
                }, false))
            }
        }.apply {
            isCancelable = cancelable
            // Any dismissal hides the keyboard that bindCategoryGrid opened, then notifies the
            // listener.
            setOnDismissListener {
                KeyboardVisibilityDetector.hideKeyboard(activity)
                listener.onDismiss()
            }
        }
        if (activity.isFinishing) return null
        // showNow runs the fragment transaction immediately, so fragment.dialog already exists
        // when it is returned.
        fragment.showNow(activity.supportFragmentManager, null)
        return fragment.dialog
    }

    @JvmStatic
    fun showConfirmDeletedSyncableErrorDialog(context: Context) {
        // No dialog is shown: this starts the main screen, and FLAG_ACTIVITY_CLEAR_TOP finishes
        // any activities above an existing main screen instance in the task.
        val intent = MainScreenHelper.createStartIntent(context)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        context.startActivity(intent)
    }

    /**
     * Shows a two-button alert in a full-width window. The view with id btnOK shows negativeStr
     * and reports onPositiveClick, while btnCancel shows positiveStr and reports onNegativeClick,
     * so callers pair labels with callbacks by this mapping. With a null listener, both buttons
     * just dismiss.
     */
    @JvmStatic
    fun showAlertOverlappingRecordsDialog(
            context: Context,
            title: String?,
            negativeStr: String?,
            positiveStr: String?,
            message: String?,
            cancelable: Boolean,
            listener: PermissionDialogCallback?
    ): Dialog {
        val overlappingRecordsDialog = Dialog(context)
        overlappingRecordsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        overlappingRecordsDialog.setCancelable(cancelable)
        overlappingRecordsDialog.setCanceledOnTouchOutside(cancelable)
        overlappingRecordsDialog.setContentView(R.layout.dialog_overlapping_records_alert)
        // A plain transparent background with no inset, unlike the other dialogs, so the layout
        // alone sets the spacing at the edges.
        overlappingRecordsDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val lblTitle = overlappingRecordsDialog.findViewById<TextView>(R.id.lblTitle)
        lblTitle.typeface = AsapFont.BOLD.typeFace
        val lblMessage = overlappingRecordsDialog.findViewById<TextView>(R.id.lblMessage)
        lblMessage.typeface = AsapFont.REGULAR.typeFace

        val btnOK = overlappingRecordsDialog.findViewById<Button>(R.id.btnOK)
        btnOK.typeface = AsapFont.REGULAR.typeFace
        val btnCancel = overlappingRecordsDialog.findViewById<Button>(R.id.btnCancel)
        btnCancel.typeface = AsapFont.REGULAR.typeFace

        if (title == null) lblTitle.visibility = View.GONE else lblTitle.text = title
        if (message == null) lblMessage.visibility = View.GONE else lblMessage.text = message
        if (negativeStr == null) btnOK.visibility = View.GONE else btnOK.text = negativeStr
        if (positiveStr == null) btnCancel.visibility = View.GONE else btnCancel.text = positiveStr

        val window = overlappingRecordsDialog.window
        if (window != null) {
            // Changing the attributes object in place widens the window to match the parent; the
            // change takes effect when the dialog is shown just after.
            val windowParams = window.attributes
            windowParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        }
        showDialogSafely(overlappingRecordsDialog)

        btnOK.setOnClickListener {
            listener?.onPositiveClick()
            overlappingRecordsDialog.dismiss()
        }
        btnCancel.setOnClickListener {
            listener?.onNegativeClick()
            overlappingRecordsDialog.dismiss()
        }
        return overlappingRecordsDialog
    }

    /**
     * Shows the add-medication sheet and returns its dialog, or null when activity is finishing.
     * Local variables carry state between the lambdas: binding is set when the content is built,
     * medicationForm is updated by the grid and by suggestions, and sheetFragment lets the button
     * dismiss its own sheet. The sheet closes only after a successful create; an empty name shows
     * a toast and keeps it open.
     */
    @JvmStatic
    fun showAddNewMedicationDialog(activity: FragmentActivity, dialogListener: AddMedicationListener): Dialog? {
        var binding: FormBinding? = null
        var medicationForm: MedicationForm = MedicationForm.OTHER
        var sheetFragment: ActionSheetFragment? = null

        sheetFragment = ActionSheetFragment.build {
                setHeader(titleHeader(R.id.dialog_add_medication_title))
                addContentItem(customContentItem { context, _ ->
                    val formBinding = FormBinding.inflate(LayoutInflater.from(context))
                    binding = formBinding
                    bindMedicationGrid(formBinding, context) {
                        medicationForm = it
                    }
                    formBinding.root
                })
                addContentItem(spaceItem(R.dimen.grid72x))
                addButton(primaryButton(R.id.dialog_add_medication_create_button, {
                    binding?.run {
                        val name = autoCompleteInput.text.toString().trim()
                        if (name.isEmpty()) {
                            ToastUtils.getToastInstance(activity, R.id.dialog_add_medication_error_empty_name, Toast.LENGTH_SHORT).show()
                            return@run
                        } else {
                            val medicationParams = MedicationParameters()
                            medicationParams.name = name
                            val dosage = editMedicationStrength.text.toString().trim()
                            if (dosage.isNotEmpty()) {
                                // Dosage text that cannot be parsed becomes 0.0; empty text leaves
                                // strength at the MedicationParameters default.
                                medicationParams.strength = dosage.toDoubleOrNull() ?: 0.0
                            }
                            // The unit comes from FormBinding's passwordInput field; blank text
                            // leaves unit unset.
                            val measurement = passwordInput.text.toString().trim()
                            if (measurement.isNotEmpty()) {
                                medicationParams.unit = measurement
                            }

                            medicationParams.form = medicationForm
                            dialogListener.onMedicationAdded(medicationParams)
                            // Dismissing also fires the dismiss listener, so onDismiss runs after
                            // onMedicationAdded.
                            sheetFragment?.dismiss()
                        }
                    }
                }, false))
            }.apply {
                setOnDismissListener {
                    KeyboardVisibilityDetector.hideKeyboard(activity)
                    dialogListener.onDismiss()
                }
            }

        if (activity.isFinishing) return null
        sheetFragment!!.showNow(activity.supportFragmentManager, null)
        return sheetFragment!!.dialog
    }

    /**
     * Shows a confirmation dialog whose texts may mark bold parts with <b>...</b> tags, which
     * makeBold handles. titleText goes into statusText, subtitleText into footerText and
     * confirmationText into titleText. With a captionMessage, the last line of confirmationText is
     * tinted red_dark and the caption is shown; without one, the body and caption views are hidden
     * and nothing is tinted. By default the dialog is not cancelable and has no buttons, so a
     * caller relying on the defaults must dismiss it.
     */
    @JvmStatic
    fun showConfirmationDialog(
            context: Context,
            titleText: String,
            subtitleText: String,
            confirmationText: String,
            captionMessage: String?,
            primaryStr: String? = null,
            secondaryStr: String? = null,
            cancelable: Boolean = false,
            listener: PermissionDialogCallback? = null): Dialog {
        val profileDeleteConf = ActionButtonsBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.setContentView(profileDeleteConf.root)
        dialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), dialog.context.resources.getDimensionPixelSize(R.dimen.grid72x)))

        profileDeleteConf.statusText.text = makeBold(titleText)
        profileDeleteConf.footerText.text = makeBold(subtitleText)
        profileDeleteConf.titleText.text = makeBold(confirmationText, captionMessage?.let { ContextCompat.getColor(context, R.color.red_dark) })

        if (captionMessage == null) {
            profileDeleteConf.bodyText.visibility = View.GONE
            profileDeleteConf.captionText.visibility = View.GONE
        } else {
            profileDeleteConf.captionText.text = makeBold(captionMessage)
        }
        if (primaryStr == null) profileDeleteConf.primaryButton.visibility = View.GONE else profileDeleteConf.primaryButton.text = primaryStr
        if (secondaryStr == null) profileDeleteConf.secondaryButton.visibility = View.GONE else profileDeleteConf.secondaryButton.text = secondaryStr
        showDialogSafely(dialog)

        profileDeleteConf.primaryButton.setOnClickListener {
            listener?.onPositiveClick()
            dialog.dismiss()
        }
        profileDeleteConf.secondaryButton.setOnClickListener {
            listener?.onNegativeClick()
            dialog.dismiss()
        }
        return dialog
    }

    /**
     * Shows a permission prompt with an optional image; imageRes 0 hides the image. Unlike the
     * title, a null message is not hidden: the label is simply left without text. Each button
     * reports to listener and then dismisses.
     */
    @JvmStatic
    fun showEnablePermissionDialog(
            context: Context,
            title: String?,
            imageRes: Int,
            message: String?,
            positiveStr: String?,
            negativeStr: String?,
            cancelable: Boolean,
            listener: PermissionDialogCallback
    ): Dialog {
        val permissionDialog = Dialog(context)
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        permissionDialog.setCancelable(cancelable)
        permissionDialog.setCanceledOnTouchOutside(cancelable)
        permissionDialog.setContentView(R.layout.dialog_enable_permission)
        permissionDialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), permissionDialog.context.resources.getDimensionPixelSize(R.dimen.grid72x)))

        val lblTitle = permissionDialog.findViewById<TextView>(R.id.lblTitle)
        lblTitle.typeface = AsapFont.BOLD.typeFace
        val lblMessage = permissionDialog.findViewById<TextView>(R.id.lblPermissionMessage)
        lblMessage.typeface = AsapFont.ITALIC.typeFace
        val imgPermission = permissionDialog.findViewById<ImageView>(R.id.imgPermission)

        val btnOK = permissionDialog.findViewById<Button>(R.id.btnOK)
        btnOK.typeface = AsapFont.REGULAR.typeFace
        val btnCancel = permissionDialog.findViewById<Button>(R.id.btnCancel)
        btnCancel.typeface = AsapFont.REGULAR.typeFace

        if (title == null) lblTitle.visibility = View.GONE else lblTitle.text = title
        lblMessage.text = message
        if (imageRes == 0) imgPermission.visibility = View.GONE else imgPermission.setImageResource(imageRes)
        if (positiveStr == null) btnOK.visibility = View.GONE else btnOK.text = positiveStr
        if (negativeStr == null) btnCancel.visibility = View.GONE else btnCancel.text = negativeStr
        showDialogSafely(permissionDialog)

        btnOK.setOnClickListener {
            listener.onPositiveClick()
            permissionDialog.dismiss()
        }
        btnCancel.setOnClickListener {
            listener.onNegativeClick()
            permissionDialog.dismiss()
        }
        return permissionDialog
    }

    /**
     * Shows a share sheet for an invite link. Premium users get the buddy-invite title and a body
     * filled in with patientName (empty when null); everyone else gets a generic title and body.
     * Launching an app sets shared, so closing the sheet without sharing sends a cancel event. On
     * dismissal, a BuddyInvitationActivity host is finished. Nothing is returned, and the sheet
     * appears asynchronously.
     */
    @JvmStatic
    fun showShareLinkDialog(activity: FragmentActivity, deepLink: Intent?, shareLink: String?, isPremium: Boolean, patientName: String?) {
        val dialogTitle = if (isPremium) activity.getString(R.string.invite_buddy_dialog_title) else activity.getString(R.string.share_link_dialog_title)
        val dialogContent = if (isPremium) {
            // String.format fills the template's placeholder with the name, using the default
            // locale.
            String.format(activity.getString(R.string.invite_buddy_form_share_body), patientName ?: "")
        } else {
            activity.getString(R.string.button_invite_buddy_dialog_during_attack_counter_body)
        }
        var shared = false
        ActionSheetFragment.build {
            setHeader(textHeader(dialogTitle))
            addContentItem(
                    shareLinkContent(
                            dialogContent,
                            shareLink ?: "",
                            deepLink,
                            shareApps,
                            {
                                Analytics.sendEventToAnalytics(activity, "invite-buddy-dialog-copy-invite-link-by-text")
                                // The copy action copies shareLink itself, which may be null, not
                                // the empty string shown when it is null.
                                copyTextToClipboard(activity, shareLink)
                            },
                            { appIntent: Intent ->
                                shared = true
                                Analytics.sendEventToAnalytics(activity, "invite-buddy-dialog-share-invite")
                                activity.startActivity(appIntent)
                            }))
        }.apply {
            setOnDismissListener {
                if (!shared) {
                    Analytics.sendEventToAnalytics(activity, "invite-buddy-dialog-cancel-share-invite")
                }
                if (activity is BuddyInvitationActivity) {
                    activity.finish()
                }
            }
        }.apply {
            // show commits the transaction asynchronously; a finishing activity gets no sheet.
            if (!activity.isFinishing) show(activity.supportFragmentManager, null)
        }
    }

    /**
     * True only when all four conditions hold: rating requests are still enabled (default true),
     * the number of completed migraines reaches the remote minimum, it also reaches the stored
     * next threshold (0 when unset), and the event has an end time. Example: remote minimum 3,
     * stored threshold 8 and 6 completed migraines give false until 8 are complete.
     * maybeAskForRating raises the stored threshold, and resetRatingPrefs turns the flag off.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun shouldShowRatingReminderDialog(context: Context, event: MigraineEvent): Boolean {
        val prefs = PreferenceUtils.getDefaultSharedPreferences(context)
        val shouldAskForRating = prefs.getBoolean("should_ask_for_rating", true)
        val numberMigraines = MigraineServiceFactory.migraineService.countCompleteMigraines()
        val minimumMigrainesToAskForRating = prefs.getInt("PREF_SHOULD_ASK_FOR_RATING_MINIMUM_MIGRAINES", 0)
        return shouldAskForRating && numberMigraines >=  RemoteConfig.askFeedbackMinimumMigraines() && numberMigraines >= minimumMigrainesToAskForRating &&
                event.endTime != null
    }

    /**
     * Lets the user pick either a medication from medsItems or a date as the comparison start,
     * using two text buttons that act as tabs. defaultMedSelection -1 opens on the date tab; any
     * other value opens on the medication tab with that index preselected. When medsItems is
     * empty, the medication tab shows lblNoTreatmentMessage instead of the wheel.
     */
    @JvmStatic
    fun showAlertComparisonDate(context: Context,
                                selectedDate: Date, medsItems: List<TreatmentStartDateItem>,
                                defaultMedSelection: Int, treatmentComparisonDateListener: TreatmentComparisonDateListener): Dialog {
        val alertDialog = Dialog(context)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)

        alertDialog.setContentView(R.layout.dialog_comparison_date_alert)
        alertDialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT),
                alertDialog.context.resources.getDimensionPixelSize(R.dimen.grid72x)))

        val lblTitle = alertDialog.findViewById<TextView>(R.id.lblTitle)
        lblTitle.typeface = AsapFont.BOLD.typeFace

        val medsPicker = alertDialog.findViewById<NumberPicker>(R.id.picker)
        val datePicker = alertDialog.findViewById<DatePicker>(R.id.comparisonDatePicker)
        val lblNoTreatmentMessage =  alertDialog.findViewById<TextView>(R.id.lblNoTreatmentMessage)
        lblNoTreatmentMessage.typeface = AsapFont.REGULAR.typeFace

        val btnMedications = alertDialog.findViewById<TextView>(R.id.btnMedications)
        btnMedications.typeface = AsapFont.REGULAR.typeFace

        val btnDate = alertDialog.findViewById<TextView>(R.id.btnDate)
        btnDate.typeface = AsapFont.REGULAR.typeFace

        // Styling does not depend on the range, so it can come before the range is set.
        applyPickerStyle(context, medsPicker)

        // An empty list leaves the wheel's range and labels as they are; in that case the wheel is
        // never made visible.
        if (medsItems.isNotEmpty()) {
            medsPicker.maxValue = medsItems.size - 1
            medsPicker.minValue = 0
            medsPicker.wrapSelectorWheel = false
            val medNamesArray = ArrayList<String>(medsItems.size)
            for (item in medsItems) {
                medNamesArray.add(item.displayName)
            }
            medsPicker.displayedValues = medNamesArray.toTypedArray()
            medsPicker.value = defaultMedSelection
        }

        val defaultCal = Calendar.getInstance()
        defaultCal.time = selectedDate
        datePicker.updateDate(defaultCal.get(Calendar.YEAR), defaultCal.get(Calendar.MONTH), defaultCal.get(Calendar.DAY_OF_MONTH))

        // The date picker's inner wheels are found through the framework's own ids day, month and
        // year, then styled like the medication wheel.
        val dayPicker: NumberPicker = datePicker.findViewById<NumberPicker>(context.resources.getIdentifier("day", "id", "android"))
        applyPickerStyle(context, dayPicker)
        val monthPicker: NumberPicker = datePicker.findViewById<NumberPicker>(context.resources.getIdentifier("month", "id", "android"))
        applyPickerStyle(context, monthPicker)
        val yearPicker: NumberPicker = datePicker.findViewById<NumberPicker>(context.resources.getIdentifier("year", "id", "android"))
        applyPickerStyle(context, yearPicker)

        // The selected state of these buttons is what the apply button later reads to choose
        // between reporting a medication and reporting a date.
        btnMedications.setOnClickListener {
            btnMedications.isSelected = true
            btnMedications.typeface = AsapFont.BOLD.typeFace

            btnDate.isSelected = false
            btnDate.typeface = AsapFont.REGULAR.typeFace

            datePicker.visibility = View.GONE
            if (medsItems.isNotEmpty()) {
                medsPicker.visibility = View.VISIBLE
            } else {
                lblNoTreatmentMessage.visibility = View.VISIBLE
            }
        }
        btnDate.setOnClickListener {

            btnDate.isSelected = true
            btnDate.typeface = AsapFont.BOLD.typeFace

            btnMedications.isSelected = false
            btnMedications.typeface = AsapFont.REGULAR.typeFace

            datePicker.visibility = View.VISIBLE
            medsPicker.visibility = View.GONE
            lblNoTreatmentMessage.visibility = View.GONE
        }

        when {
            // callOnClick runs the tab listener directly, which sets the initial selection and
            // visibility.
            defaultMedSelection != -1 -> {
                btnMedications.callOnClick()
            }
            else -> {
                btnDate.callOnClick()
            }
        }

        // The view with id btnOK is the cancel action here: it calls onCancel and dismisses.
        val btnCancel = alertDialog.findViewById<Button>(R.id.btnOK)
        btnCancel.typeface = AsapFont.REGULAR.typeFace

        btnCancel.setOnClickListener {
            treatmentComparisonDateListener.onCancel()
            alertDialog.dismiss()
        }

        // The view with id btnCancel applies the choice.
        val btnApply = alertDialog.findViewById<Button>(R.id.btnCancel)
        btnApply.typeface = AsapFont.REGULAR.typeFace
        btnApply.setOnClickListener {
            if(btnMedications.isSelected) {
                val medIndex = medsPicker.value
                treatmentComparisonDateListener.onMedicationSelected(medIndex)
            } else {
                // The date keeps the current time of day. Picking today gives a moment slightly
                // before currentDate, so it is accepted; any later day is rejected with a toast
                // and the dialog stays open.
                val dateToSend = Calendar.getInstance()
                val day = datePicker.dayOfMonth
                val month = datePicker.month
                val year = datePicker.year

                dateToSend.set(year, month, day)
                val currentDate = Date()
                if (dateToSend.time.time > currentDate.time) {
                    ToastUtils.getToastInstance(context, R.id.toast_future_date_not_allowed, Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                treatmentComparisonDateListener.onDateSelected(dateToSend.time)
            }
            alertDialog.dismiss()
        }
        showDialogSafely(alertDialog)
        return alertDialog
    }

    @JvmStatic
    fun showEventTypeSelectionDialog(
            fragmentManager: FragmentManager,
            onAttackClick: View.OnClickListener,
            onSleepClick: View.OnClickListener,
            onDoctorAppointmentClick: View.OnClickListener
    ) {
        // Action sheet with three rows, each an icon, a label and the caller's click listener.
        ActionSheetFragment.build {
            setHeader(titleHeader(R.id.dialog_event_type_selection_title))
            addContentItem(basicContentItem(R.drawable.icon_attack, R.id.dialog_event_type_selection_add_attack, onAttackClick))
            addContentItem(basicContentItem(R.drawable.icon_sleep, R.id.dialog_event_type_selection_add_sleep, onSleepClick))
            addContentItem(basicContentItem(R.drawable.icon_doctor, R.id.dialog_event_type_selection_add_doctor_appointment, onDoctorAppointmentClick))
        }.show(fragmentManager, null)
    }

    @JvmStatic
    fun showWeatherMenuDialog(
            fragmentManager: FragmentManager,
            adjustAlertTitle: String,
            adjustMetricsTitle: String,
            adjustLocationTitle: String,
            aboutTitle: String,
            onWeatherAlertClick: View.OnClickListener,
            onAdjustMetricsClick: View.OnClickListener,
            onAdjustLocationClick: View.OnClickListener,
            onAboutClick: View.OnClickListener
    ) {
        // Action sheet with no header and four rows that use the caller's labels and listeners.
        ActionSheetFragment.build {
            setHeader(emptyHeader())
            addContentItem(basicContentItem(R.drawable.icon_gear, adjustAlertTitle, onWeatherAlertClick))
            addContentItem(basicContentItem(R.drawable.icon_temperature, adjustMetricsTitle, onAdjustMetricsClick))
            addContentItem(basicContentItem(R.drawable.icon_location, adjustLocationTitle, onAdjustLocationClick))
            addContentItem(basicContentItem(R.drawable.community_logo, aboutTitle, onAboutClick))
        }.show(fragmentManager, null)
    }

    @JvmStatic
    fun showWeatherInfoDialog(fragmentManager: FragmentManager, text: CharSequence) {
        // Dialog showing one start-aligned text; its only button has an empty callback.
        ActionDialogFragment.build {
            addContentItem(textItem(text, Gravity.START))
            addButton(primaryButton(R.id.dialog_weather_info_primary_button_label, {
                /* no-op */
            }))
        }.show(fragmentManager, null)
    }

    /**
     * Shows a grid of export apps, built by IntentResolverAdapter from icsIntent and
     * supportedEmailApps, with continue and later buttons. Tapping an app starts its intent,
     * dismisses the dialog, and finishes the host when it is an RNMigraineReportActivity.
     */
    @JvmStatic
    fun showExportMigraineSupportedAppsDialog(context: Activity, locale: Locale?, startTime: Long, endTime: Long, icsIntent: Intent?, listener: ExportAppsListener) {
        val exportDialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.dialog_export_migraine_supported_apps_b)
            window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), this.context.resources.getDimensionPixelSize(R.dimen.grid72x)))
        }

        // The dialog is shown before its grid gets an adapter; the views already exist after
        // setContentView, so they can be filled in afterwards.
        showDialogSafely(exportDialog)
        val migraineIntentAdapter = IntentResolverAdapter(context, icsIntent, supportedEmailApps)
        val exportGrid = exportDialog.findViewById<ExpandedGridView>(R.id.grid_view)
        exportGrid.adapter = migraineIntentAdapter
        exportGrid.setOnItemClickListener { parent, view, position, id ->
            try {
                // If starting the app throws SecurityException, the catch below leaves the dialog
                // open and the host running.
                context.startActivity(migraineIntentAdapter.createIntentForItem(position))
                exportDialog.dismiss()
                (context as? RNMigraineReportActivity)?.finish()
            } catch (e: SecurityException) {
                // the selected app could not be started; the dialog stays open
            }
        }
        val continueButton = exportDialog.findViewById<Button>(R.id.btnExportContinue)
        continueButton.setOnClickListener {
            // Both buttons dismiss before calling the listener.
            exportDialog.dismiss()
            listener.onContinueClick()
        }

        val laterButton = exportDialog.findViewById<Button>(R.id.btnExportLater)
        laterButton.setOnClickListener {
            exportDialog.dismiss()
            listener.onLaterClick()
        }
    }

    /**
     * Shows an image dialog with an optional title, body and two buttons; null strings hide their
     * views and imageRes 0 hides the image. The close button cancels the dialog without calling
     * the listener. The left and right buttons report to listener and then dismiss.
     */
    @JvmStatic
    fun showInAppImageDialog(
            context: Context,
            title: String?,
            imageRes: Int,
            body: String?,
            leftButtonStr: String?,
            rightButtonStr: String?,
            cancelable: Boolean,
            listener: InAppImageListener
    ): Dialog {
        val binding = ActionBarBinding.inflate(LayoutInflater.from(context))
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.setContentView(binding.root)
        dialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), dialog.context.resources.getDimensionPixelSize(R.dimen.grid72x)))

        if (imageRes == 0) binding.image.visibility = View.GONE else binding.image.setImageResource(imageRes)
        binding.title.isVisible = title != null
        binding.title.text = title
        binding.body.isVisible = body != null
        binding.body.text = body
        binding.buttonClose.setOnClickListener {
            dialog.cancel()
        }
        binding.buttonLeft.isVisible = leftButtonStr != null
        binding.buttonLeft.text = leftButtonStr
        binding.buttonLeft.setOnClickListener {
            listener.onLeftButtonClick()
            dialog.dismiss()
        }
        binding.buttonRight.isVisible = rightButtonStr != null
        binding.buttonRight.text = rightButtonStr
        binding.buttonRight.setOnClickListener {
            listener.onRightButtonClick()
            dialog.dismiss()
        }
        showDialogSafely(dialog)
        return dialog
    }

    /**
     * Shows a time picker preset to calendar's hour (0 to 23) and minute. Both buttons report the
     * picker's hour and minute and then dismiss. The 24-hour view is switched on only when the
     * device uses 24-hour format; otherwise the picker keeps its default.
     */
    @JvmStatic
    fun showTimePickerDialog(
            context: Activity,
            positiveStr: String?,
            negativeStr: String?,
            cancelable: Boolean,
            calendar: Calendar,
            listener: TimeSetListener
    ): Dialog {
        val timePickerDialog = Dialog(context)
        timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        timePickerDialog.setCancelable(cancelable)
        timePickerDialog.setCanceledOnTouchOutside(cancelable)
        timePickerDialog.setContentView(R.layout.dialog_time_picker)
        timePickerDialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), timePickerDialog.context.resources.getDimensionPixelSize(R.dimen.grid72x)))
        timePickerDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        val picker = timePickerDialog.findViewById<TimePicker>(R.id.timePicker)
        // Restyles the popup of the spinner nested inside the TimePicker's internal layout
        try {
            // Walks fixed child positions in the TimePicker's internal layout. Any difference in
            // structure or type throws, and the catch leaves the popup unstyled.
            val header = picker.getChildAt(0) as ViewGroup
            val container = header.getChildAt(3) as ViewGroup
            val spinner = container.getChildAt(2) as Spinner
            spinner.setPopupBackgroundResource(R.color.time_picker_popup_background)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val btnOK = timePickerDialog.findViewById<Button>(R.id.btnOK)
        val btnCancel = timePickerDialog.findViewById<Button>(R.id.btnCancel)

        if (positiveStr == null) btnOK.visibility = View.GONE else btnOK.text = positiveStr
        if (negativeStr == null) btnCancel.visibility = View.GONE else btnCancel.text = negativeStr

        if (DateFormat.is24HourFormat(context)) {
            picker.setIs24HourView(true)
        }
        picker.hour = calendar.get(Calendar.HOUR_OF_DAY)
        picker.minute = calendar.get(Calendar.MINUTE)

        btnOK.setOnClickListener {
            listener.onPositiveClick(picker.hour, picker.minute)
            timePickerDialog.dismiss()
        }
        btnCancel.setOnClickListener {
            listener.onNegativeClick(picker.hour, picker.minute)
            timePickerDialog.dismiss()
        }
        showDialogSafely(timePickerDialog)
        return timePickerDialog
    }

    /**
     * Shows dialog unless its Activity is finishing. Dialog wraps the context it was built with in
     * a ContextThemeWrapper, so one unwrap reaches that context. It must be an Activity, or the
     * cast throws ClassCastException; this applies to every builder here that takes a plain
     * Context.
     */
    private fun showDialogSafely(dialog: Dialog) {
        var context = dialog.context
        if (context is ContextWrapper) {
            context = context.baseContext
        }
        if (!(context as Activity).isFinishing) {
            dialog.show()
        }
    }

    /**
     * Puts text on the clipboard as a plain-text clip and confirms with a short toast.
     */
    @JvmStatic
    fun copyTextToClipboard(context: Activity, text: CharSequence?) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("", text)
        clipboardManager.setPrimaryClip(clipData)
        ToastUtils.getToastInstance(context, R.id.activity_share_link_clipboard_message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows the animated rating dialog and logs an analytics event that it was shown. Accepting
     * stops future requests and opens the store; declining reschedules and opens the feedback
     * page; closing only reschedules. Any dismissal finishes activity, and because the dialog is
     * not cancelable, only one of its three buttons closes it.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun showRatingReminderDialog(activity: Activity): Dialog {
        // The params are captured before any button changes the preferences, so
        // rating_dialog_impression is this showing's number: one more than the stored ask count.
        val analyticsParams = ratingAnalyticsParams(activity)
        Analytics.sendEventToAnalytics(activity, "wizard-summary-screen-playstore-rating-dialog-shown")
        return showAnimatedDialog(
                activity,
                activity.getResources().getString(R.string.rating_dialog_title),
                activity.getResources().getString(R.string.rating_dialog_message),
                activity.getResources().getString(R.string.rating_dialog_primary_button_label),
                activity.getResources().getString(R.string.rating_dialog_secondary_button_label),
                ratingLottieAsset(),
                false,
                object : AnimatedDialogListener {
                    override fun onPositiveClick() {
                        resetRatingPrefs(activity)
                        Analytics.sendEventToAnalytics(activity, "wizard-summary-screen-rate-playstore", analyticsParams)
                        PlayStoreUtils.openPlayStore(activity)
                    }

                    override fun onNegativeClick() {
                        maybeAskForRating(activity)
                        Analytics.sendEventToAnalytics(activity, "wizard-summary-open-typeform", analyticsParams)
                        UrlLauncher.openUrl(
                                activity,
                                Uri.parse(UrlLauncher.urlFeedbackSuggestion(R.id.referrer_ask_feedback)),
                                null,
                                null,
                                true)
                    }

                    override fun onCloseClick() {
                        maybeAskForRating(activity)
                    }
                }
        ) { _ ->
            activity.finish()
        }
    }

    /**
     * Counts this request, then either stops asking or moves the next threshold. The count is
     * saved before the check; once it exceeds ask_feedback_times_maximum, resetRatingPrefs
     * disables asking. Otherwise the next request waits for ask_feedback_migraine_interval more
     * completed migraines. Example: interval 3, maximum 2, nothing stored and 5 completed: the
     * first call saves count 1 and threshold 8, and the third call reaches count 3 and disables
     * asking.
     */
    private fun maybeAskForRating(activity: Activity) {
        val minMigraines: Int = RemoteConfigHelper.getLong("ask_feedback_migraine_interval").toInt()
        val maxTimes: Int = RemoteConfigHelper.getLong("ask_feedback_times_maximum").toInt()
        val prefs = PreferenceUtils.getDefaultSharedPreferences(activity)
        val askedTimes = prefs.getInt("PREF_ASKED_FOR_RATING_TIMES", 0) + 1
        prefs.edit().putInt("PREF_ASKED_FOR_RATING_TIMES", askedTimes).apply()
        if (askedTimes > maxTimes) {
            resetRatingPrefs(activity)
            return
        }
        val numberMigraines = MigraineServiceFactory.migraineService.countCompleteMigraines()
        prefs.edit().putInt("PREF_SHOULD_ASK_FOR_RATING_MINIMUM_MIGRAINES", numberMigraines + minMigraines).apply()
    }

    /**
     * Turns asking off and removes the counter and threshold, so shouldShowRatingReminderDialog
     * returns false while should_ask_for_rating stays false.
     */
    private fun resetRatingPrefs(activity: Activity) {
        val prefs = PreferenceUtils.getDefaultSharedPreferences(activity)
        prefs.edit().putBoolean("should_ask_for_rating", false).apply()
        prefs.edit().remove("PREF_SHOULD_ASK_FOR_RATING_MINIMUM_MIGRAINES").apply()
        prefs.edit().remove("PREF_ASKED_FOR_RATING_TIMES").apply()
    }

    /**
     * Shows a dialog with an optional Lottie animation named by an asset, plus a title, body and
     * two buttons; each is hidden when its value is null. Each of the three buttons calls its
     * listener method and then dismisses, which fires onDismiss. onDismiss is set before the
     * dialog is shown, so it also runs when a cancelable dialog is cancelled.
     */
    @JvmStatic
    fun showAnimatedDialog(
            context: Context,
            title: String?,
            body: String?,
            positiveStr: String?,
            negativeStr: String?,
            lottieAsset: String?,
            cancelable: Boolean,
            listener: AnimatedDialogListener,
            onDismiss: DialogInterface.OnDismissListener?): Dialog {
        val generalDialog = Dialog(context)
        generalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        generalDialog.setCancelable(cancelable)
        generalDialog.setCanceledOnTouchOutside(cancelable)
        generalDialog.setContentView(R.layout.dialog_feedback_suggestion)
        generalDialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), generalDialog.context.resources.getDimensionPixelSize(R.dimen.grid72x)))
        generalDialog.setOnDismissListener(onDismiss)

        val btnClose = generalDialog.findViewById<ImageButton>(R.id.btnClose)
        val lottie = generalDialog.findViewById<LottieAnimationView>(R.id.lottie)
        if (lottieAsset != null) {
            lottie.setAnimation(lottieAsset)
        } else {
            lottie.visibility = View.GONE
        }

        val lblTitle = generalDialog.findViewById<TextView>(R.id.lblTitle)
        lblTitle.typeface = PoppinsFont.MEDIUM.typeFace
        if (title != null) lblTitle.text = title else lblTitle.visibility = View.GONE
        val lblMessage = generalDialog.findViewById<TextView>(R.id.lblMessage)
        lblMessage.typeface = LatoFont.REGULAR.typeFace
        if (body != null) lblMessage.text = body else lblMessage.visibility = View.GONE

        val btnOK = generalDialog.findViewById<Button>(R.id.btnAccept)
        btnOK.typeface = PoppinsFont.REGULAR.typeFace
        if (positiveStr != null) btnOK.text = positiveStr else btnOK.visibility = View.GONE
        val btnCancel = generalDialog.findViewById<Button>(R.id.btnDecline)
        btnCancel.typeface = PoppinsFont.REGULAR.typeFace
        if (negativeStr != null) btnCancel.text = negativeStr else btnCancel.visibility = View.GONE
        btnOK.setOnClickListener {
            listener.onPositiveClick()
            generalDialog.dismiss()
        }
        btnCancel.setOnClickListener {
            listener.onNegativeClick()
            generalDialog.dismiss()
        }
        btnClose.setOnClickListener {
            listener.onCloseClick()
            generalDialog.dismiss()
        }
        showDialogSafely(generalDialog)
        return generalDialog
    }

    /**
     * Variants 2 and 3 each select their own asset; any other value falls back to the first.
     */
    private fun ratingLottieAsset(): String {
        return when (feedbackVariant().toInt()) {
            2 -> "lottie_rate_2.json"
            3 -> "lottie_rate_3.json"
            else -> "lottie_rate_1.json"
        }
    }

    /**
     * Collects the rating settings and counts, as strings, for the rating analytics events. The
     * remote config reads are where the declared JSONException can come from.
     */
    @Throws(JSONException::class)
    private fun ratingAnalyticsParams(activity: Activity): Map<String, String> {
        return mapOf(
                "rating_dialog_impression" to (PreferenceUtils.getDefaultSharedPreferences(activity).getInt("PREF_ASKED_FOR_RATING_TIMES", 0) + 1).toString(),
                "min_attacks_config" to RemoteConfig.askFeedbackMinimumMigraines().toString(),
                "attack_interval_config" to RemoteConfigHelper.getLong("ask_feedback_migraine_interval").toString(),
                "times_maximum_config" to RemoteConfigHelper.getLong("ask_feedback_times_maximum").toString(),
                "attacks_completed" to MigraineServiceFactory.migraineService.countCompleteMigraines().toString())
    }

    /**
     * Remote config value that selects the rating animation.
     */
    private fun feedbackVariant() =
            RemoteConfigHelper.getLong("ask_feedback_variant")

    // Turns <b>...</b> parts into bold spans; with a color, the last line is tinted too
    private fun makeBold(message: String, contrastColor: Int? = null): SpannableStringBuilder {
        val buf = StringBuffer()
        val spannableBuilder = SpannableStringBuilder()
        // The lazy .+? matches each <b>...</b> pair on its own. An empty pair with nothing between
        // the tags does not match and stays as literal text.
        val pattern = Pattern.compile("<b>(.+?)</b>")
        val matcher = pattern.matcher(message)
        while (matcher.find()) {
            buf.setLength(0)
            val group = matcher.group()
            // Strips the 3-character opening tag and the 4-character closing tag from the matched
            // group.
            val text = group.substring(3, group.length - 4)
            // appendReplacement adds the text since the previous match plus the inner text to buf.
            // quoteReplacement stops a dollar sign or backslash in that text from being read as a
            // group reference.
            matcher.appendReplacement(buf, java.util.regex.Matcher.quoteReplacement(text))
            spannableBuilder.append(buf.toString())
            // Example: for "Take <b>two</b> pills", the first pass appends "Take two" (8 chars),
            // so ind is 8 - 3 = 5 and only "two" is bold.
            val ind = spannableBuilder.length - text.length
            spannableBuilder.setSpan(StyleSpan(Typeface.BOLD), ind, spannableBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        buf.setLength(0)
        // appendTail adds the text after the last match, or the whole message when nothing
        // matched.
        matcher.appendTail(buf)
        spannableBuilder.append(buf.toString())
        if (contrastColor != null) {
            // Only the last line is tinted. For "Delete?\nThis cannot be undone", the span covers
            // "This cannot be undone"; lastIndexOf finds that trailing copy even if the same text
            // appears earlier. A trailing newline makes the last line empty and gives a
            // zero-length span.
            val text = spannableBuilder.split("\n")
            if (text.isNotEmpty()) {
                val lastLine = text.last()
                val ind = spannableBuilder.lastIndexOf(lastLine)
                spannableBuilder.setSpan(ForegroundColorSpan(contrastColor), ind, ind + lastLine.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return spannableBuilder
    }

    /**
     * True only on API 31 and later when the app is not exempt from battery optimization,
     * preferences record that sleep detection failed to start from the background, and automatic
     * sleep detection is on. The sleep habit is looked up only after the preference check passes.
     */
    fun shouldShowBatteryWarning(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !BatteryOptimizationUtils.isIgnoringBatteryOptimizations(context)) {
            val migraineService = MigraineServiceFactory.migraineService
            if (PreferenceUtils.getDefaultSharedPreferences(context).getBoolean("sleep_detection_unable_to_start_from_background", false) && migraineService.findSleepHabit().isAutomaticSleepDetection) {
                return true
            }
        }
        return false
    }


    /**
     * Focuses the input and opens the keyboard; it is posted so it runs after the view is
     * attached.
     */
    private class FocusAndShowKeyboardTask constructor(private val autoCompleteInput: AutoCompleteTextView, private val context: Context) : Runnable {
        override fun run() {
            autoCompleteInput.requestFocus()
            KeyboardVisibilityDetector.showKeyboard(context, autoCompleteInput)
        }
    }

    /**
     * Same steps as FocusAndShowKeyboardTask, used by the category sheet.
     */
    private class FocusAndShowKeyboardRunnable constructor(private val autoCompleteInput: AutoCompleteTextView, private val context: Context) : Runnable {
        override fun run() {
            autoCompleteInput.requestFocus()
            KeyboardVisibilityDetector.showKeyboard(context, autoCompleteInput)
        }
    }

    /**
     * Keeps the medication form's letter icons matched to the typed name: the last cell's
     * thumbnail always, and the header icon only while that cell is selected.
     */
    class LetterIconWithPeerTextWatcher constructor(private val iconView: ImageView, private val context: Context, private val layout: FrameLayout, private val binding: FormBinding) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            iconView.setImageDrawable(LetterIconFactory.getLetterIcon(context, s.toString(), false, false))
            if (layout.isSelected) {
                binding.iconImage.setImageDrawable(LetterIconFactory.getLetterIcon(context, s.toString(), false, false))
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Category-sheet version of the watcher above; it writes the header icon through the shared
     * leftIconView.
     */
    class LetterIconTextWatcher constructor(private val iconView: ImageView, private val context: Context, private val layout: FrameLayout) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            iconView.setImageDrawable(LetterIconFactory.getLetterIcon(context, s.toString(), false, false))
            if (layout.isSelected) {
                leftIconView?.setImageDrawable(LetterIconFactory.getLetterIcon(context, s.toString(), false, false))
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * On the first attach it removes itself, so it fires only once, and then posts the focus task.
     * At the call site, view and autoCompleteInput are the same input.
     */
    class AttachFocusTaskListener constructor(private val view: View, private val autoCompleteInput: AutoCompleteTextView, private val context: Context) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            view.removeOnAttachStateChangeListener(this)
            autoCompleteInput.post(FocusAndShowKeyboardTask(autoCompleteInput, context))
        }

        override fun onViewDetachedFromWindow(v: View) {}

    }

    /**
     * Category-sheet version of AttachFocusTaskListener; it posts FocusAndShowKeyboardRunnable.
     */
    class AttachFocusListener constructor(private val view: View, private val autoCompleteInput: AutoCompleteTextView, private val context: Context) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            view.removeOnAttachStateChangeListener(this)
            autoCompleteInput.post(FocusAndShowKeyboardRunnable(autoCompleteInput, context))
        }

        override fun onViewDetachedFromWindow(v: View) {

        }

    }
}
