/*
 * Builds a configurable dialog fragment from a header, a list of content items and a list of
 * buttons, which a caller assembles through DialogBuilder or the DialogScope block passed to
 * DialogFactory.build. The builder hands the three lists to the fragment as a DialogConfig.
 * onCreateView turns each entry into a view through its own createView: the header goes into the
 * container, content items go into the right panel and buttons go into the left panel. Items that
 * implement ControllerAwareItem receive the fragment as their DialogController before their view
 * is made, so they can close the dialog themselves. A config cannot survive recreation, so a
 * restored instance closes itself at once.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.resources.R
import app.ui.binding.EditTextBinding
import app.ui.binding.EmptyStateBinding
import app.ui.binding.IconBinding
import app.ui.binding.MessageBinding
import app.ui.binding.SplitLayoutBinding
import app.ui.binding.TextViewBinding
import com.garbenor.migraineapp.util.LatoFont
import com.garbenor.migraineapp.util.extensions.setTint
import kotlin.jvm.JvmStatic

/**
 * Private, so instances come from DialogBuilder or DialogFactory, which always supply a config;
 * the public no-argument constructor below exists only for system recreation.
 */
class ActionDialogFragment private constructor(
    private val config: DialogConfig,
) : DialogFragment(), DialogController {
    /**
     * Holds the inflated layout between onCreateView and onDestroyView; it is null outside that
     * span, which is why every use goes through a safe call.
     */
    private var binding: SplitLayoutBinding? = null
    /**
     * Called from onDismiss; a recreated instance starts with no listener, so its automatic
     * dismissal notifies no one.
     */
    private var dismissListener: (() -> Unit)? = null

    /**
     * For the fragment manager, which recreates a showing dialog after rotation or process death.
     * The config and its listeners cannot be saved, so onCreate dismisses such a dialog.
     */
    constructor() : this(DialogConfig(DialogHeader.Empty, emptyList(), emptyList()))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means this instance was rebuilt by the system with the empty config,
        // so it is closed without showing stale or blank content; the state-loss variant avoids
        // throwing if state is already saved.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    /**
     * Exposes the child fragment manager to content items that hold this fragment as a
     * DialogController.
     */
    override fun getChildManager(): FragmentManager {
        return childFragmentManager
    }

    /**
     * Lets content items such as SingleSelectionItem close the dialog without a reference to the
     * fragment type.
     */
    override fun dismissDialog() {
        dismiss()
    }

    /**
     * Replaces the window background with a transparent drawable inset by dialogInset on every
     * side, so the dialog content keeps a margin from the screen edges even when onStart stretches
     * the window to full width.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let {
            it.setBackgroundDrawable(
                    InsetDrawable(
                            ColorDrawable(Color.TRANSPARENT),
                            dialog.context.resources.getDimensionPixelSize(R.dimen.dialogInset)
                    )
            )
        }
        return dialog
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated detached from the container; the fragment framework attaches the returned root.
        binding = SplitLayoutBinding.inflate(inflater, container, false)
        val header = config.header
        // Header views span the container width and size to their content; the Empty header yields
        // a zero-height view.
        val headerView = header.createView(requireContext())
        binding?.container?.addView(headerView, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        config.contentItems.forEach {
            // Binding happens before createView, so an item already has its controller when its
            // listeners are installed.
            if (it is ControllerAwareItem) it.bindController(this)
            val itemView = it.createView(requireContext())
            // Spacer views are added without new layout params so they keep the fixed height that
            // EmptySpaceItem set in createView; every other item gets full width and its natural
            // height.
            if (it is ContentItem.EmptySpaceItem)
                binding?.rightPanel?.addView(itemView)
            else
                binding?.rightPanel?.addView(itemView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }


        // With exactly one button its weighted full-width params are swapped for wrap-content
        // ones, so a lone button sizes to its label instead of stretching; with two or more, each
        // keeps weight 1 and they share the panel.
        val fillPanel = config.buttons.size == 1
        config.buttons.forEachIndexed { index, button ->
            binding?.leftPanel?.apply {
                val buttonView = button.createView(requireContext())
                // Tag from the button label, or from its position when the view has no label
                val tagName = (buttonView as? Button)?.text?.toString()?.lowercase()?.replace(" ", "_") ?: "button_$index"
                buttonView.tag = "dialog.button_$tagName"
                buttonView.contentDescription = "dialog.button_$tagName"
                if (fillPanel)
                    buttonView.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                // The fragment is dismissed before the caller's listener runs, so the listener
                // cannot rely on the dialog still being shown; buttons built with dismissOnClick
                // false leave closing to the listener.
                buttonView.setOnClickListener {
                    if (button.isDismissOnClick()) dismiss()
                    button.listener.onClick(buttonView)
                }
                addView(buttonView)
            }
        }

        return binding?.root
    }

    override fun onDestroyView() {
        // Drops the binding so the fragment does not keep the destroyed view hierarchy alive while
        // it waits to be recreated or discarded.
        binding = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base class has finished its own dismissal handling, for every way the
        // dialog closes: button, back, outside touch or the restore check in onCreate.
        dismissListener?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to full width at each start; the inset background from
        // onCreateDialog keeps a visible margin around it.
        dialog?.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
    }

    /**
     * Collects the header, buttons and content items in the order they are added; that order
     * becomes their order in the panels.
     */
    class DialogBuilder {
        private var header: DialogHeader = DialogHeader.Empty

        private val buttons = mutableListOf<DialogButton>()
        private val contentItems = mutableListOf<ContentItem>()

        fun addButton(button: DialogButton): DialogBuilder {
            buttons.add(button); return this
        }

        fun addContentItem(item: ContentItem): DialogBuilder {
            contentItems.add(item); return this
        }

        fun setHeader(header: DialogHeader) = apply {
            this.header = header
        }

        /**
         * The config receives the builder's own mutable lists, not copies, so anything added to
         * this builder afterwards also appears in the built dialog if its view has not been
         * created yet.
         */
        fun build(): ActionDialogFragment {
            return ActionDialogFragment(
                    DialogConfig(
                            header = this@DialogBuilder.header,
                            buttons = this@DialogBuilder.buttons,
                            contentItems = this@DialogBuilder.contentItems
                    )
            )
        }
    }

    /**
     * Holds only views-to-be and listeners, nothing that can go into a Bundle, which is why a
     * recreated fragment cannot restore it.
     */
    private class DialogConfig(
            val header: DialogHeader,
            val buttons: List<DialogButton>,
            val contentItems: List<ContentItem>,
    )

    companion object DialogFactory {
        fun newBuilder(): DialogBuilder {
            return DialogBuilder()
        }

        /**
         * Runs the block against a DialogScope wrapping a fresh builder, so the block's setHeader,
         * addButton and addContentItem calls land in that builder before it is built.
         */
        fun build(scopeFunction: DialogScope.() -> Unit): ActionDialogFragment {
            val builder = newBuilder()
            scopeFunction(DialogScope(builder))
            return builder.build()
        }

        @JvmStatic
        fun singleButtonDialog(
            title: String? = null,
            icon: Int? = null,
            text: String,
            buttonText: String,
            listener: View.OnClickListener? = null,
        ): ActionDialogFragment {
            // Without a title the header stays Empty. The content order is icon, spacer of
            // dialogIconSpacing height, then text; the single primary button gets a no-op listener
            // when none is given and dismisses on click.
            return build {
                if (title != null)
                    setHeader(titleHeader(title))
                // The icon argument selects the drawable shown above the text
                if (icon != null) {
                    addContentItem(iconItem(icon))
                    addContentItem(emptySpace(R.dimen.dialogIconSpacing))
                }
                addContentItem(textItem(text))
                addButton(primaryButton(buttonText, listener ?: View.OnClickListener { }))
            }
        }

        @JvmStatic
        fun twoButtonsDialog(
            title: String? = null,
            text: String,
            leftButtonText: String,
            rightButtonText: String,
            leftListener: View.OnClickListener? = null,
            rightListener: View.OnClickListener? = null,
        ): ActionDialogFragment {
            // The left button, added first, is a secondary button and the right one a primary
            // button; missing listeners become no-ops, so both buttons still dismiss the dialog.
            return build {
                if (title != null)
                    setHeader(titleHeader(title))
                addContentItem(textItem(text))
                addButton(secondaryButton(leftButtonText, leftListener ?: View.OnClickListener { }))
                addButton(primaryButton(rightButtonText, rightListener ?: View.OnClickListener { }))
            }
        }
    }

    /**
     * Factory helpers used inside a DialogFactory.build block; the item and button helpers only
     * create objects, and nothing reaches the dialog until setHeader, addButton or addContentItem
     * is called.
     */
    class DialogScope(private val builder: DialogBuilder) {
        fun titleHeader(title: String): DialogHeader {
            return DialogHeader.TitleHeader(title)
        }

        /**
         * A String argument selects this overload over the CharSequence one, so plain strings are
         * always parsed as HTML.
         */
        fun textItem(text: String, gravity: Int = Gravity.CENTER): ContentItem {
            return ContentItem.HtmlTextItem(text, gravity)
        }

        /**
         * Used for non-String text such as spanned text; its spans are kept and no HTML parsing
         * takes place.
         */
        fun textItem(charSequence: CharSequence, gravity: Int = Gravity.CENTER): ContentItem {
            return ContentItem.HtmlTextItem(charSequence, gravity)
        }

        fun textItem(textRes: Int, gravity: Int = Gravity.CENTER): ContentItem {
            return ContentItem.HtmlTextItem(textRes, gravity)
        }

        /**
         * Unlike textItem, the text is shown as given, without HTML parsing.
         */
        fun highlightItem(text: String, gravity: Int = Gravity.CENTER): ContentItem {
            return ContentItem.GravityTextItem(text, gravity)
        }

        fun highlightItem(textRes: Int, gravity: Int = Gravity.CENTER): ContentItem {
            return ContentItem.GravityTextItem(textRes, gravity)
        }

        fun inputItem(hint: String? = null, text: String? = null, onTextChanged: ((String) -> Unit)? = null): ContentItem.InputItem {
            return ContentItem.InputItem(hint, text, onTextChanged)
        }

        fun emptySpace(heightRes: Int): ContentItem {
            return ContentItem.EmptySpaceItem(heightRes)
        }

        fun iconItem(iconRes: Int): ContentItem {
            return ContentItem.IconItem(iconRes)
        }

        /**
         * Titles come from titleProvider for each element; selectedItem is matched by equality,
         * and passing onSelected also makes a pick close the dialog.
         */
        fun singleSelectionItem(
            items: List<Any?>,
            selectedItem: Any? = null,
            titleProvider: (Any?) -> CharSequence,
            onSelected: ((Any?) -> Unit)? = null,
        ): ContentItem.SingleSelectionItem {
            return ContentItem.SingleSelectionItem(items, selectedItem, titleProvider, onSelected)
        }

        fun ghostButton(text: String, onClickListener: View.OnClickListener, dismissOnClick: Boolean = true): DialogButton {
            return DialogButton.GhostButton(text, onClickListener, dismissOnClick)
        }

        fun ghostButton(textRes: Int, onClickListener: View.OnClickListener, dismissOnClick: Boolean = true): DialogButton {
            return DialogButton.GhostButton(textRes, onClickListener, dismissOnClick)
        }

        fun primaryButton(text: String, onClickListener: View.OnClickListener, dismissOnClick: Boolean = true): DialogButton {
            return DialogButton.PrimaryButton(text, onClickListener, dismissOnClick)
        }

        fun primaryButton(textRes: Int, onClickListener: View.OnClickListener, dismissOnClick: Boolean = true): DialogButton {
            return DialogButton.PrimaryButton(textRes, onClickListener, dismissOnClick)
        }

        fun secondaryButton(text: String, onClickListener: View.OnClickListener, dismissOnClick: Boolean = true): DialogButton {
            return DialogButton.SecondaryButton(text, onClickListener, dismissOnClick)
        }

        fun secondaryButton(textRes: Int, onClickListener: View.OnClickListener, dismissOnClick: Boolean = true): DialogButton {
            return DialogButton.SecondaryButton(textRes, onClickListener, dismissOnClick)
        }

        fun setHeader(header: DialogHeader) {
            builder.setHeader(header)
        }

        fun addButton(button: DialogButton) {
            builder.addButton(button)
        }

        fun addContentItem(contentItem: ContentItem) {
            builder.addContentItem(contentItem)
        }
    }

    /**
     * Content items implementing this receive the hosting dialog before their view is created.
     */
    interface ControllerAwareItem {
        fun bindController(controller: DialogController)
    }

    interface ContentItem {
        fun createView(context: Context): View

        /**
         * Height comes from a dimension resource resolved at view creation; the view is always
         * full width.
         */
        data class EmptySpaceItem(private val heightRes: Int) : ContentItem {
            override fun createView(context: Context): View {
                return View(context).also {
                    it.layoutParams =
                            ViewGroup.LayoutParams(MATCH_PARENT, context.resources.getDimensionPixelSize(heightRes))
                }
            }
        }

        /**
         * The private constructor allows only the resource or the plain-text form; a resource id
         * wins over text, and with neither the message is empty.
         */
        class GravityTextItem private constructor(private val textRes: Int?, private val text: String?, private val gravity: Int) : ContentItem {
            constructor(textRes: Int, gravity: Int) : this(textRes, null, gravity)
            constructor(plainText: String, gravity: Int) : this(null, plainText, gravity)

            override fun createView(context: Context): View {
                return MessageBinding.inflate(LayoutInflater.from(context)).apply {
                    messageText.gravity = gravity
                    messageText.text = textRes?.let { context.getString(it) } ?: text ?: ""
                }.root
            }
        }

        /**
         * Exactly one of the three sources is set by the public constructors, and createView
         * checks them in the order charSequence, resource, plain text.
         */
        class HtmlTextItem private constructor(
                private val textRes: Int?,
                private val text: String?,
                private val charSequence: CharSequence?,
                private val gravity: Int)
            : ContentItem {
            constructor(textRes: Int, gravity: Int) : this(textRes, null, null, gravity)
            constructor(plainText: String, gravity: Int) : this(null, plainText, null, gravity)
            constructor(charSequence: CharSequence, gravity: Int) : this(null, null, charSequence, gravity)

            override fun createView(context: Context): View {
                return TextViewBinding.inflate(LayoutInflater.from(context)).apply {
                    textView.gravity = gravity
                    charSequence?.let {
                        // Spannable text is set with the SPANNABLE buffer type so its spans remain
                        // editable on the view; other sequences are set directly.
                        if (it is Spannable) textView.setText(it, TextView.BufferType.SPANNABLE)
                        else textView.text = it
                    } ?: (
                            textRes?.let { textView.setText(HtmlCompat.fromHtml(context.getString(it), 0)) }
                                    ?: {
                                // Reached only when there is no resource id, because the resource
                                // branch returns a non-null Unit and stops the elvis chain; null
                                // text is parsed as an empty string. Flag 0 is the legacy HTML
                                // mode.
                                textView.setText(HtmlCompat.fromHtml(text ?: "", 0))
                            }.invoke()
                            )

                }.root
            }
        }

        data class InputItem(
                val hint: String?,
                val text: String?,
                val onTextChanged: ((String) -> Unit)?,
        ) : ContentItem {
            private var binding: EditTextBinding? = null
            override fun createView(context: Context): View {
                // The initial text is set before the watcher is attached, so it does not trigger
                // onTextChanged; only later edits do.
                return EditTextBinding.inflate(LayoutInflater.from(context)).also {
                    it.editText.hint = hint
                    it.editText.setText(text)
                    it.editText.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                        override fun afterTextChanged(p0: Editable?) {
                            // Reports the whole current text after each change, never the changed
                            // range, and an empty string when the editable is null.
                            onTextChanged?.invoke(p0?.toString() ?: "")
                        }

                    })
                    binding = it
                }.root
            }
        }

        class IconItem(private val iconRes: Int) : ContentItem {
            override fun createView(context: Context): View {
                return IconBinding.inflate(LayoutInflater.from(context)).apply {
                    icon.setTint(R.color.dialogForeground)
                    icon.setImageResource(iconRes)
                }.root
            }
        }

        class SingleSelectionItem(
                private val items: List<Any?>,
                private val selectedItem: Any?,
                private val titleProvider: (Any?) -> CharSequence,
                private val onSelected: ((Any?) -> Unit)?,
        ) : ContentItem, ControllerAwareItem {
            private var currentSelection: Any? = selectedItem
            private var controller: DialogController? = null

            override fun createView(context: Context): View {
                // Each option is a RadioButton in a vertical RadioGroup, so checking one unchecks
                // the others.
                return RadioGroup(context).apply {
                    orientation = RadioGroup.VERTICAL
                    // Used both as the start padding of each option and as the top margin of every
                    // option after the first; with three items, the second and third get this
                    // margin and the first does not.
                    val padding = resources.getDimensionPixelSize(R.dimen.selectionItemSpacing)
                    items.forEachIndexed { index, item ->
                        val radioButton = RadioButton(context).apply {
                            // A RadioGroup tracks its checked child by id, so each button needs
                            // its own generated id for mutual exclusion to work.
                            id = View.generateViewId()
                            typeface = LatoFont.REGULAR.typeFace
                            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                            setTextColor(ContextCompat.getColor(context, R.color.dialogForeground))
                            setButtonDrawable(R.drawable.radioButtonSelector)
                            setPaddingRelative(
                                    resources.getDimensionPixelSize(R.dimen.selectionItemSpacing),
                                    paddingTop, paddingEnd, paddingBottom,
                            )
                            text = titleProvider(item)
                            // Compared with equals; when selectedItem is left null, an element
                            // that is itself null starts checked.
                            isChecked = item == selectedItem
                            layoutParams = RadioGroup.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                            ).apply { if (index > 0) topMargin = padding }
                            // Installed after isChecked is set, so the initial selection does not
                            // fire onSelected; the isChecked test ignores the callback for the
                            // button being unchecked.
                            setOnCheckedChangeListener { _, isChecked ->
                                if (isChecked) {
                                    currentSelection = item
                                    onSelected?.invoke(item)
                                    // Closes the dialog shortly after a pick when a selection callback is set
                                    postDelayed({
                                        // The check is repeated inside the delayed block, so
                                        // dialogs without a selection callback stay open after a
                                        // pick; the controller is null only when the item was
                                        // never bound by the fragment.
                                        if (onSelected != null) {
                                            controller?.dismissDialog()
                                        }
                                    }, 200)
                                }
                            }
                        }
                        this.addView(radioButton)
                    }
                }
            }

            override fun bindController(controller: DialogController) {
                this.controller = controller
            }
        }
    }

    /**
     * The private constructor limits subclasses to the three nested styles; each resolves its
     * label the same way and differs only in background.
     */
    abstract class DialogButton private constructor(
            private val textRes: Int?,
            private val text: String?,
            val listener: View.OnClickListener,
            private val dismissOnClick: Boolean
    ) {
        class PrimaryButton private constructor(
                textRes: Int?,
                text: String?,
                listener: View.OnClickListener,
                dismissOnClick: Boolean
        ) : DialogButton(textRes, text, listener, dismissOnClick) {
            /**
             * The resource and plain-text constructors each leave the other source null, so
             * createView has exactly one label source.
             */
            constructor(textRes: Int, onClickListener: View.OnClickListener, dismissOnClick: Boolean) : this(textRes, null, onClickListener, dismissOnClick)
            constructor(plainText: String, onClickListener: View.OnClickListener, dismissOnClick: Boolean) : this(null, plainText, onClickListener, dismissOnClick)

            override fun createView(context: Context): View {
                return super.createView(context).apply {
                    // Applied after the base view is built, so it replaces any background the base
                    // button had.
                    setBackgroundResource(R.drawable.primaryButtonBackground)
                }
            }
        }


        class SecondaryButton private constructor(
                textRes: Int?,
                text: String?,
                listener: View.OnClickListener,
                dismissOnClick: Boolean
        ) : DialogButton(textRes, text, listener, dismissOnClick) {
            constructor(textRes: Int, onClickListener: View.OnClickListener, dismissOnClick: Boolean) : this(textRes, null, onClickListener, dismissOnClick)
            constructor(plainText: String, onClickListener: View.OnClickListener, dismissOnClick: Boolean) : this(null, plainText, onClickListener, dismissOnClick)

            override fun createView(context: Context): View {
                return super.createView(context).apply {
                    // Applied after the base view is built, so it replaces any background the base
                    // button had.
                    setBackgroundResource(R.drawable.secondaryButtonBackground)
                }
            }
        }

        class GhostButton private constructor(
                textRes: Int?,
                text: String?,
                listener: View.OnClickListener,
                dismissOnClick: Boolean
        ) : DialogButton(textRes, text, listener, dismissOnClick) {
            constructor(textRes: Int, onClickListener: View.OnClickListener, dismissOnClick: Boolean) : this(textRes, null, onClickListener, dismissOnClick)
            constructor(plainText: String, onClickListener: View.OnClickListener, dismissOnClick: Boolean) : this(null, plainText, onClickListener, dismissOnClick)

            override fun createView(context: Context): View {
                return super.createView(context).apply {
                    // Applied after the base view is built, so it replaces any background the base
                    // button had.
                    setBackgroundResource(R.drawable.ghostButtonBackground)
                }
            }
        }

        /**
         * Read by the fragment's click handler to decide whether to dismiss before calling the
         * listener.
         */
        fun isDismissOnClick(): Boolean {
            return dismissOnClick
        }

        open fun createView(context: Context): View {
            return Button(context).apply {
                // Weight 1 makes buttons in the same LinearLayout share its space equally; the
                // fragment overrides these params when a dialog has a single button.
                this.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                    weight = 1f
                }
                this.isAllCaps = false
                this.setTextColor(context.getColorStateList(R.color.dialogButtonText))
                // A resource id wins over plain text; with neither, the button shows an empty
                // label and the fragment tags it by label, giving "dialog.button_".
                this.text = textRes?.let { context.getString(it) } ?: this@DialogButton.text ?: ""
                this.typeface = LatoFont.BOLD.typeFace
            }
        }
    }

    /**
     * The private constructor confines headers to TitleHeader and Empty; each builds its own view
     * for the top container.
     */
    abstract class DialogHeader private constructor() {
        class TitleHeader private constructor(private val titleRes: Int?, private val title: String?) : DialogHeader() {
            constructor(plainText: String) : this(null, plainText)

            private var binding: EmptyStateBinding? = null

            override fun createView(context: Context): View {
                val binding = EmptyStateBinding.inflate(LayoutInflater.from(context))
                this.binding = binding
                // The resource id is checked first, but the only public constructor passes plain
                // text, so the title string is what is shown.
                binding.messageText.text = titleRes?.let { context.getString(it) } ?: title ?: ""
                return binding.root
            }
        }

        data object Empty : DialogHeader() {
            override fun createView(context: Context): View {
                return View(context).apply {
                    // Zero height keeps the container free of visible header space while still
                    // giving it a view to add.
                    layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, 0)
                }
            }
        }

        abstract fun createView(context: Context): View
    }

}
