/*
 * Builds a labeled form field: a heading above an autocomplete text input, plus a clear button in
 * single-line mode, all styled from XML attributes with resource fallbacks. Callers supply
 * suggestions through setAutocompleteItems, which sizes and offsets the drop-down and then hands
 * the list to the nested adapter, whose filter republishes that list. Choosing an Item row records
 * it as selectedItem and notifies the registered listeners in registration order. Text changes
 * reach callers either through listener callbacks or through a Flow that starts with the current
 * text.
 */
package com.garbenor.migraineapp.view.widget

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper

import app.resources.R

import app.ui.binding.FrameRootBinding
import app.ui.binding.FrameTextBinding2
import app.ui.binding.TwoLabelRowBinding

import kotlin.math.min

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.onStart

/**
 * defStyleAttr and defStyleRes go both to LinearLayout and to obtainStyledAttributes, so theme
 * styles can supply attribute defaults; init adds the heading and then the input container as the
 * view's children.
 */
class FormInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val heading: TextView = TextView(context)
    /**
     * The input gets a themed context so formInputTheme applies to it, while the heading and the
     * clear button use the plain context.
     */
    private val input = AutoCompleteTextView(ContextThemeWrapper(context, R.style.formInputTheme))
    private val clearButton: ImageView = ImageView(context)
    private val inputContainer: RelativeLayout = RelativeLayout(context)
    /**
     * Shared by addOnItemSelectedListener and onDropDownItemClick; nothing removes entries, so
     * listeners stay registered as long as the view lives.
     */
    private val listeners = mutableListOf<OnItemSelectedListener>()
    /**
     * The callback runs each time the adapter binds a NewData row. It waits for that row's next
     * layout and unregisters itself, so it fires once per bind. It then lifts the drop-down by the
     * dropDownItemHeight dimension plus the row's measured height plus the margin. For example, a
     * 48 px item height, a 120 px row and an 8 px margin give an offset of -176 px. This replaces
     * the offset that updateDropDownHeight set.
     */
    private val autocompleteAdapter: ItemAdapter = ItemAdapter(context) { containerView ->
        containerView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                containerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val headerHeightPx = resources.getDimensionPixelSize(R.dimen.dropDownItemHeight)
                val headerMarginPx = resources.getDimensionPixelSize(R.dimen.dropDownMargin)
                input.dropDownVerticalOffset =
                    -headerHeightPx - containerView.height - headerMarginPx
            }
        })
    }
    /**
     * Set only by the selection listener registered in init and cleared only by the clear button;
     * typing or assigning inputText leaves it unchanged.
     */
    var selectedItem: AdapterItem? = null
        private set

    /**
     * Writing goes through setText, which fires every registered TextWatcher, including the
     * clear-button toggle and any active textChangedFlow collectors.
     */
    var inputText: String
        get() = input.text.toString()
        set(value) = input.setText(value)

    init {
        orientation = VERTICAL

        // Null when the view is built without attributes, which is why each lookup below repeats
        // its resource default after the elvis operator.
        val typedArray = attrs?.let {
            context.obtainStyledAttributes(
                it,
                R.styleable.FormInputView,
                defStyleAttr,
                defStyleRes
            )
        }

        val headingMarginBottom: Int = typedArray?.getDimensionPixelSize(
            R.styleable.FormInputView_headingMarginBottom,
            resources.getDimensionPixelSize(R.dimen.formInputSpacing)
        ) ?: resources.getDimensionPixelSize(R.dimen.formInputSpacing)

        // Multi-line mode drops the clear button, keeps symmetric horizontal padding and skips
        // setSingleLine.
        val multiLine = typedArray?.getBoolean(
            R.styleable.FormInputView_multiLine,
            false
        ) ?: false

        heading.text = typedArray?.getText(R.styleable.FormInputView_headingText) ?: "Heading"
        heading.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            (typedArray?.getDimensionPixelSize(
                R.styleable.FormInputView_headingTextSize,
                heading.resources.getDimensionPixelSize(R.dimen.formInputTextSize)
            ) ?: heading.resources.getDimensionPixelSize(R.dimen.formInputTextSize)).toFloat()
        )
        heading.setTextColor(
            typedArray?.getColor(
                R.styleable.FormInputView_headingTextColor,
                context.getColor(
                    R.color.secondaryText
                )
            ) ?: context.getColor(R.color.secondaryText)
        )
        heading.typeface = typedArray?.getFont(R.styleable.FormInputView_headingFont)
            ?: heading.resources.getFont(R.font.defaultFont)

        input.setAdapter(autocompleteAdapter)
        input.setDropDownBackgroundResource(R.drawable.dropDownBackground)
        // In single-line mode the end padding uses inputPaddingEndWithClear, so typed text does
        // not run under the clear button that overlays the input's end.
        input.setPadding(
            input.resources.getDimensionPixelSize(R.dimen.inputPaddingHorizontal),
            input.resources.getDimensionPixelSize(R.dimen.inputPaddingVertical),
            if (multiLine) input.resources.getDimensionPixelSize(R.dimen.inputPaddingHorizontal) else input.resources.getDimensionPixelSize(
                R.dimen.inputPaddingEndWithClear
            ),
            input.resources.getDimensionPixelSize(R.dimen.inputPaddingVertical)
        )
        input.hint = typedArray?.getText(R.styleable.FormInputView_hint) ?: "Hint"
        input.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            (typedArray?.getDimensionPixelSize(
                R.styleable.FormInputView_inputTextSize,
                input.resources.getDimensionPixelSize(R.dimen.formInputTextSize)
            ) ?: input.resources.getDimensionPixelSize(R.dimen.formInputTextSize)).toFloat()
        )

        input.setTextColor(
            typedArray?.getColor(
                R.styleable.FormInputView_inputTextColor,
                context.getColor(
                    R.color.primaryText
                )
            ) ?: context.getColor(R.color.primaryText)
        )
        input.setHintTextColor(
            typedArray?.getColor(
                R.styleable.FormInputView_hintTextColor,
                context.getColor(
                    R.color.secondaryText
                )
            ) ?: context.getColor(R.color.secondaryText)
        )
        input.typeface = typedArray?.getFont(R.styleable.FormInputView_inputFont)
            ?: input.resources.getFont(R.font.defaultFont)
        // From Android Q the cursor drawable is set through the public property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            input.textCursorDrawable = context.getDrawable(R.drawable.inputCursor)
        } else {
            // Older platforms only expose the cursor drawable through a private field.
            try {
                val field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                field.isAccessible = true
                field.set(input, R.drawable.inputCursor)
            } catch (e: Exception) {
                // A failure is only printed, and the input keeps the platform's default cursor.
                e.printStackTrace()
            }
        }
        input.background =
            typedArray?.getDrawable(R.styleable.FormInputView_inputBackground)
                ?: context.getDrawable(R.drawable.inputBackground)

        // Attribute value 0 maps to IME_ACTION_NEXT and 1 to IME_ACTION_DONE; any other value, or
        // a missing attribute, leaves the default imeOptions.
        if (typedArray != null && typedArray.hasValue(R.styleable.FormInputView_imeAction)) {
            when (typedArray.getInt(R.styleable.FormInputView_imeAction, 0)) {
                0 -> {
                    input.imeOptions = EditorInfo.IME_ACTION_NEXT
                }
                1 -> {
                    input.imeOptions = EditorInfo.IME_ACTION_DONE
                }
            }
        }
        input.setOnClickListener { input.requestFocus() }
        // Values 0 to 3 select plain text or the person-name, email or postal-address variation;
        // other values leave the default input type.
        if (typedArray != null && typedArray.hasValue(R.styleable.FormInputView_inputType)) {
            when (typedArray.getInt(R.styleable.FormInputView_inputType, 0)) {
                0 -> {
                    input.inputType = InputType.TYPE_CLASS_TEXT
                }
                1 -> {
                    input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                }
                2 -> {
                    input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                }
                3 -> {
                    input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
                }
            }
        }
        // A threshold of 1 starts filtering after a single typed character; the focus listener
        // below covers the empty-text case, which the threshold alone never opens.
        input.threshold = 1
        input.isFocusableInTouchMode = true
        input.isFocusable = true
        input.focusable = AutoCompleteTextView.FOCUSABLE
        // On focus with an empty field and a non-empty adapter, the full list opens at once. For
        // example, tabbing into a blank field with three items shows all three.
        input.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (input.adapter != null && input.adapter.count > 0 && input.text.isEmpty()) {
                    input.showDropDown()
                }
            }
        }
        // Dispatch goes through onDropDownItemClick, which ignores Loading and NewData rows.
        input.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id -> onDropDownItemClick(parent, view, position, id) }
        if (!multiLine) input.setSingleLine()
        inputContainer.addView(
            input,
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                it.addRule(RelativeLayout.CENTER_VERTICAL)
            }
        )
        // A generated id is needed because setDropDownAnchor looks up the anchor by id.
        inputContainer.id = View.generateViewId()
        // During construction the container has not been laid out yet, so the else branch normally
        // runs and sets the anchor and width after the first layout.
        if (inputContainer.isLaidOut && !inputContainer.isLayoutRequested) {
            input.dropDownWidth = inputContainer.width
            input.setDropDownAnchor(inputContainer.id)
        } else {
            inputContainer.addOnLayoutChangeListener(object :
                View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself, so width and anchor are set once; later resizes
                    // of the container do not update dropDownWidth.
                    view.removeOnLayoutChangeListener(this)
                    input.dropDownWidth = view.width
                    input.setDropDownAnchor(view.id)
                }
            })
        }

        if (!multiLine) {
            clearButton.setImageResource(R.drawable.clearIcon)
            val clearButtonInset = clearButton.resources.getDimensionPixelSize(R.dimen.clearButtonPadding)
            clearButton.setPadding(
                clearButtonInset,
                clearButtonInset,
                clearButtonInset,
                clearButtonInset
            )
            clearButton.visibility = View.GONE

            // Resolves the theme's borderless ripple, so the clear icon gets touch feedback
            // without a visible box.
            val outValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
            clearButton.setBackgroundResource(outValue.resourceId)

            input.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // The button shows only while the input is enabled and non-empty; setInputEnabled
                // applies the same rule when the enabled state changes.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    clearButton.visibility =
                        if (input.isEnabled && s != null && s.isNotEmpty()) VISIBLE else GONE
                }
            })
            // Clearing fires the watchers with an empty string and also resets selectedItem, which
            // typing alone never does.
            clearButton.setOnClickListener {
                input.setText("")
                selectedItem = null
            }
            // The button is aligned to the container's end and vertically centered over the
            // full-width input; the input's end padding keeps text out from under it.
            inputContainer.addView(
                clearButton,
                RelativeLayout.LayoutParams(
                    inputContainer.resources.getDimensionPixelSize(R.dimen.clearButtonSize),
                    inputContainer.resources.getDimensionPixelSize(R.dimen.clearButtonSize)
                ).also {
                    it.addRule(RelativeLayout.CENTER_VERTICAL)
                    it.addRule(RelativeLayout.ALIGN_PARENT_END)
                    it.setMargins(
                        inputContainer.resources.getDimensionPixelSize(R.dimen.clearButtonMarginStart),
                        0,
                        inputContainer.resources.getDimensionPixelSize(R.dimen.formInputSpacing),
                        0
                    )
                }
            )
        }

        addView(
            heading,
            LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                // headingMarginBottom comes from the attribute or, when absent, from
                // formInputSpacing.
                it.setMargins(0, 0, 0, headingMarginBottom)
            }
        )
        addView(
            inputContainer,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // All attribute reads happen above this point; the typed array must not be used after
        // recycle.
        typedArray?.recycle()
        // Registered in init, this is the first entry in listeners, so selectedItem is already
        // updated when any listener added by callers runs.
        addOnItemSelectedListener { selectedItem = it }
    }

    // At most five rows are shown before the drop-down scrolls.
    private fun updateDropDownHeight(size: Int) {
        // The offset lifts the drop-down by one item height, plus one item height per visible row,
        // plus the margin. With a 48 px item height and an 8 px margin, size 3 gives -200 px and a
        // WRAP_CONTENT height, while size 7 caps at 5 rows, giving -296 px and a 240 px height.
        // Size 0 gives -56 px.
        val headerHeightPx = resources.getDimensionPixelSize(R.dimen.dropDownItemHeight)
        val headerMarginPx = resources.getDimensionPixelSize(R.dimen.dropDownMargin)
        val min = min(size, 5)
        input.dropDownVerticalOffset = -headerHeightPx - (min * headerHeightPx) - headerMarginPx
        if (size > 5) input.dropDownHeight = 5 * headerHeightPx
        else input.dropDownHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    private fun onDropDownItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // The row is looked up in the input's current adapter by position. Only Item rows reach
        // listeners, which matches ItemAdapter.isEnabled.
        val adapter = input.adapter
        val item = adapter?.getItem(position)
        if (item != null && item is AdapterItem.Item) {
            listeners.forEach { it.onItemSelected(item) }
        }
    }

    fun addOnItemSelectedListener(listener: OnItemSelectedListener) {
        listeners.add(listener)
    }

    /**
     * Each call adds another watcher that forwards the current text, or an empty string for null,
     * on every change; no method removes it later.
     */
    fun addOnTextChangedListener(listener: OnTextChangedListener) {
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                listener.onTextChanged2(s?.toString() ?: "")
            }
        })
    }

    /**
     * Each collection registers its own watcher and removes it when the collector cancels. onStart
     * first emits the current inputText, so a collector sees the present value before any edit.
     */
    fun textChangedFlow(): Flow<String> = callbackFlow {
        val listener = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                trySend(s?.toString() ?: "")
            }
        }

        input.addTextChangedListener(listener)

        awaitClose {
            input.removeTextChangedListener(listener)
        }
    }.onStart { emit(inputText) }

    /**
     * The drop-down size is computed from the new list before the adapter receives it; a NewData
     * row's layout callback may later replace the offset.
     */
    fun setAutocompleteItems(items: List<AdapterItem>) {
        updateDropDownHeight(items.size)
        autocompleteAdapter.setItems(items)
    }

    /**
     * Recomputes clear-button visibility, because the text watcher reacts only to text changes;
     * disabling hides the button even when text is present.
     */
    fun setInputEnabled(enabled: Boolean) {
        input.isEnabled = enabled
        clearButton.visibility =
            if (input.isEnabled && input.text.isNotEmpty()) VISIBLE else GONE
    }

    fun interface OnItemSelectedListener {

        fun onItemSelected(item: AdapterItem.Item)
    }

    fun interface OnTextChangedListener {

        fun onTextChanged2(text: String)
    }

    /**
     * Item is a selectable row with an optional hint line, Loading is a placeholder row, and
     * NewData is a text row whose binding triggers the offset callback.
     */
    sealed interface AdapterItem {
        data class Item(val id: String, val text: String, val hint: String?) : AdapterItem
        data object Loading : AdapterItem
        data class NewData(val text: String) : AdapterItem
    }

    /**
     * onNewDataViewCreated is invoked from bindNewDataView on every bind of a NewData row,
     * including rebinds of recycled views.
     */
    class ItemAdapter(
        context: Context,
        private val onNewDataViewCreated: (View) -> Unit
    ) : BaseAdapter(), Filterable {

        /**
         * Locked on itself because the Filter reads it on its worker thread, while setItems and
         * publishResults replace its contents.
         */
        private val items = mutableListOf<AdapterItem>()
        private val layoutInflater by lazy { LayoutInflater.from(context) }
        private val filter by lazy { ItemFilter() }

        companion object {
            private const val VIEW_TYPE_ITEM = 0
            private const val VIEW_TYPE_LOADING = 1
            private const val VIEW_TYPE_NEW_DATA = 2
        }

        override fun getCount(): Int = items.size

        override fun getItem(position: Int): Any = items[position]

        /**
         * Ids are positions, so they are not stable across list replacements.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getFilter(): Filter = filter

        /**
         * Must equal the number of VIEW_TYPE constants, so recycling hands each row a convertView
         * of its own type, which the bind methods rely on when they call bind on it.
         */
        override fun getViewTypeCount(): Int = 3

        /**
         * The else branch is needed because getItem returns Any, even though every AdapterItem
         * case is covered.
         */
        override fun getItemViewType(position: Int): Int {
            return when (getItem(position)) {
                is AdapterItem.Item -> VIEW_TYPE_ITEM
                is AdapterItem.Loading -> VIEW_TYPE_LOADING
                is AdapterItem.NewData -> VIEW_TYPE_NEW_DATA
                else -> throw IllegalArgumentException("Invalid item type at position $position")
            }
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return when (getItemViewType(position)) {
                VIEW_TYPE_ITEM -> {
                    val item = getItem(position) as AdapterItem.Item
                    bindItemView(item, convertView, parent)
                }

                VIEW_TYPE_LOADING -> {
                    bindLoadingView(convertView, parent)
                }

                VIEW_TYPE_NEW_DATA -> {
                    val item = getItem(position) as AdapterItem.NewData
                    bindNewDataView(item, convertView, parent)
                }

                else -> throw IllegalArgumentException("Invalid view type: ${getItemViewType(position)}")
            }
        }

        /**
         * Only Item rows are enabled, so Loading and NewData rows neither take clicks nor reach
         * onDropDownItemClick.
         */
        override fun isEnabled(position: Int): Boolean {
            return getItemViewType(position) == VIEW_TYPE_ITEM
        }

        private fun bindItemView(item: AdapterItem.Item, convertView: View?, parent: ViewGroup): View {
            // A recycled view is rebound rather than inflated again. The hint goes into
            // primaryLabel, which is hidden when the hint is null, and the text goes into
            // secondaryLabel.
            val binding = convertView?.let { TwoLabelRowBinding.bind(it) }
                ?: TwoLabelRowBinding.inflate(layoutInflater, parent, false)
            binding.primaryLabel.run {
                visibility = if (item.hint != null) View.VISIBLE else View.GONE
                text = item.hint ?: ""
            }
            binding.secondaryLabel.text = item.text
            return binding.root
        }

        private fun bindLoadingView(convertView: View?, parent: ViewGroup): View {
            val binding = convertView?.let { FrameRootBinding.bind(it) }
                ?: FrameRootBinding.inflate(layoutInflater, parent, false)
            return binding.root
        }

        private fun bindNewDataView(item: AdapterItem.NewData, convertView: View?, parent: ViewGroup): View {
            val binding = convertView?.let { FrameTextBinding2.bind(it) }
                ?: FrameTextBinding2.inflate(layoutInflater, parent, false)
            binding.textView.text = item.text
            onNewDataViewCreated(binding.root)
            return binding.root
        }

        /**
         * Replaces the whole list under the lock, then notifies outside the lock so the list view
         * reads the counts and rows again.
         */
        fun setItems(items: List<AdapterItem>) {
            synchronized(this.items) {
                this.items.clear()
                this.items += items
            }
            notifyDataSetChanged()
        }

        inner class ItemFilter : Filter() {

            /**
             * AutoCompleteTextView writes this string into the field when a row is chosen, so an
             * Item puts its text there; other rows fall back to the default conversion.
             */
            override fun convertResultToString(resultValue: Any?): CharSequence {
                val value = resultValue as? AdapterItem.Item
                return if (value != null) {
                    value.text
                } else {
                    super.convertResultToString(resultValue)
                }
            }

            /**
             * Nothing is matched. For any non-null constraint the result is a snapshot copy of the
             * current list, taken under the lock, with its size as count. A null constraint yields
             * empty results.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                return if (constraint != null) {
                    FilterResults().apply {
                        val filtered = synchronized(items) { ArrayList(items) }
                        values = filtered
                        count = filtered.size
                    }
                } else {
                    FilterResults()
                }
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // An empty or missing result only invalidates the data set and keeps the current
                // items. Otherwise the list is replaced with the snapshot, which for results from
                // performFiltering holds the same content.
                val filteredValues = results?.values as? List<AdapterItem>
                if (filteredValues.isNullOrEmpty()) {
                    notifyDataSetInvalidated()
                } else {
                    synchronized(this@ItemAdapter.items) {
                        this@ItemAdapter.items.clear()
                        this@ItemAdapter.items += filteredValues
                    }
                    notifyDataSetChanged()
                }
            }
        }
    }
}
