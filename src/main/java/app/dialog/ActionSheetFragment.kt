/*
 * Builds and shows a bottom sheet dialog made of a header, a column of content items and a column
 * of buttons, each described by small objects that inflate their own views. Callers describe the
 * sheet through Builder or the Factory.build lambda with Scope, which gather the parts into a
 * Content held by the fragment. In onCreateView each part is asked for a view, click handling is
 * wired so it can dismiss the sheet before calling the caller's listener, and the views go into
 * three containers of the inflated split frame. Custom items receive the fragment as
 * DialogController before their view is made, so they can close the sheet or use its child
 * fragment manager.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.resources.R
import app.ui.binding.ConstraintFrameBinding
import app.ui.binding.FrameSplitBinding
import app.ui.binding.IconRowBinding2
import app.ui.binding.SwitchRowBinding2
import app.ui.binding.TextViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garbenor.migraineapp.util.LatoFont

/**
 * Class responsible for handling an action sheet with customizable header, content items and buttons.
 */
class ActionSheetFragment private constructor(
    private val content: Content
) : BottomSheetDialogFragment(), DialogController {
    /**
     * Holds the inflated split frame only between onCreateView and onDestroyView; every access
     * uses ?. so calls outside that window do nothing.
     */
    private var _binding: FrameSplitBinding? = null
    /**
     * Lives only in memory on this instance, so a sheet recreated by the fragment manager has no
     * listener.
     */
    private var onDismissListener: (() -> Unit)? = null

    /**
     * For the fragment manager, which recreates a showing sheet after rotation or process death.
     * The content and its listeners cannot be saved, so onCreate dismisses such a sheet.
     */
    constructor() : this(Content(Header.Empty, emptyList(), emptyList()))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnDismissListener(listener: () -> Unit) {
        this.onDismissListener = listener
    }

    /**
     * Gives custom item views the child fragment manager, so fragments they show belong to this
     * sheet and are removed with it.
     */
    override fun getSheetFragmentManager(): FragmentManager {
        return childFragmentManager
    }

    /**
     * Lets a custom item close the sheet through the DialogController it was handed.
     */
    override fun dismissSheet() {
        dismiss()
    }

    override fun getTheme(): Int = R.style.ActionSheetDialogStyle

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // A transparent window background leaves only the inflated layout's own background
            // visible around the sheet.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Every part builds a fresh view on each call, so a recreated view gets new views; the
        // header goes into content, items into right and buttons into left, each in list order.
        _binding = FrameSplitBinding.inflate(inflater, container, false)

        // Header
        content.header.createView(requireContext()).also { view ->
            content.header.setClickListener {
                // setClickListener must follow createView, because TitleHeader attaches the
                // listener to the frame of the binding it kept from createView; for Empty the call
                // does nothing.
                dismiss()
            }
            // The header spans the full width and keeps its natural height.
            _binding?.content?.addView(view, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }

        // Content Items
        content.contentItems.forEach { contentItem ->
            if(contentItem is ContentItem.CustomContentItem) {
                // Must run before createView below, because CustomContentItem hands its controller
                // to the ViewProvider only at view creation; without it the provider receives
                // null.
                contentItem.setController(this)
            }
            contentItem.createView(requireContext()).also { contentItemView ->
                if (contentItem is ContentItem.IconTextItem) {
                    contentItemView.setOnClickListener {
                        // Dismissal is requested first, then the caller's listener runs with the
                        // clicked row view.
                        if (contentItem.dismissOnClick) {
                            this.dismiss()
                        }
                        contentItem.listener.onClick(it)
                    }
                }

                // Custom and empty-space items are added without new layout params, keeping any
                // their view already has; every other item gets full width, the horizontal margin
                // dimension on both sides and its existing top and bottom margins.
                if (contentItem is ContentItem.CustomContentItem || contentItem is ContentItem.EmptySpaceItem) {
                    _binding?.right?.addView(contentItemView)
                } else {
                    _binding?.right?.addView(contentItemView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                        setMargins(
                            requireContext().resources.getDimensionPixelSize(R.dimen.content_item_horizontal_margin),
                            topMargin,
                            requireContext().resources.getDimensionPixelSize(R.dimen.content_item_horizontal_margin),
                            bottomMargin
                        )
                    })
                }
            }
        }

        // Buttons
        content.buttons.forEach { button ->
            _binding?.left?.addView(button.createView(requireContext()).also { view ->
                view.setOnClickListener {
                    // Same order as for icon items: dismiss first when requested, then the
                    // caller's listener with the button view.
                    if (button.dismissOnClick) {
                        this.dismiss()
                    }
                    button.listener.onClick(view)
                }
            })
        }

        return _binding?.root
    }

    override fun onDestroyView() {
        // Cleared before super so the fragment, which can outlive its view, does not keep the
        // destroyed view hierarchy reachable.
        _binding = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base class has handled dismissal, whether it came from the header, an
        // item, a button or dismissSheet.
        onDismissListener?.invoke()
    }

    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.also { bottomSheetDialog ->
            bottomSheetDialog.behavior?.run {
                // Skipping the collapsed state means the sheet goes between open and hidden
                // without stopping at a peek height; the state set next is applied on each start.
                setSkipCollapsed(true)
                setState(3)
            }
        }
    }

    /**
     * Private, so only Builder can hand the fragment populated content.
     */
    private class Content(
        val header: Header,
        val buttons: List<Button>,
        val contentItems: List<ContentItem>
    )

    /**
     * The private constructor limits headers to the nested Empty and TitleHeader types.
     */
    abstract class Header private constructor() {
        data object Empty : Header() {
            /**
             * Inflating with a null parent drops the layout's own root params, so onCreateView's
             * full-width params apply.
             */
            override fun createView(context: Context): View = LayoutInflater.from(context).inflate(R.layout.t_empty_space, null, false)
        }

        /**
         * The public constructors make exactly one of textRes and text non-null.
         */
        class TitleHeader private constructor(
            @StringRes private val textRes: Int?,
            private val text: String?
        ) : Header() {

            constructor(@StringRes textRes: Int?) : this(textRes, null)
            constructor(plainText: String) : this(null, plainText)

            /**
             * Keeps the binding from the most recent createView; setClickListener before any
             * createView attaches nothing.
             */
            private var binding: ConstraintFrameBinding? = null

            override fun createView(context: Context): View {
                return with(ConstraintFrameBinding.inflate(LayoutInflater.from(context))) {
                    binding = this
                    // The resource wins when present; otherwise the plain text is used, or no text
                    // when both are null.
                    textName.text = textRes?.let { context.getString(it) } ?: text.orEmpty()
                    root
                }
            }

            override fun setClickListener(listener: View.OnClickListener) {
                binding?.frame?.setOnClickListener(listener)
            }
        }

        abstract fun createView(context: Context): View

        /**
         * No-op by default, so headers without a clickable frame ignore the dismiss listener
         * onCreateView passes.
         */
        open fun setClickListener(listener: View.OnClickListener) { }
    }

    interface ContentItem {
        fun createView(context: Context): View

        /**
         * Centered text; with a null Typography the layout's own color, size and typeface stay as
         * inflated.
         */
        class TextItem private constructor(
            @StringRes private val textRes: Int?,
            private val text: String?,
            private val typography: Typography?
        ) : ContentItem {

            constructor(@StringRes textRes: Int, typography: Typography?) : this(textRes, null, typography)

            override fun createView(context: Context): View {
                return with(TextViewBinding.inflate(LayoutInflater.from(context))) {
                    this.textView.apply {
                        gravity = Gravity.CENTER

                        typography?.also { style ->
                            setTextColor(ContextCompat.getColor(context, style.colorRes))
                            // getDimension already returns pixels, so the size is set in
                            // COMPLEX_UNIT_PX to avoid scaling twice: a 16sp dimension at font
                            // scale 2 returns 32, applied as 32px.
                            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(style.sizeRes))
                            typeface = style.typeFace
                        }

                        // this@TextItem is needed because inside apply a bare text refers to the
                        // TextView's own property.
                        text = textRes?.let { context.getString(it) } ?: this@TextItem.text.orEmpty()
                    }
                    root
                }
            }

            /**
             * sizeRes and colorRes are dimension and color resource ids, resolved against the
             * context in createView.
             */
            data class Typography(
                val sizeRes: Int,
                val colorRes: Int,
                val typeFace: Typeface
            )
        }

        /**
         * listener and dismissOnClick are public because onCreateView, not the item, attaches
         * click handling to the whole row.
         */
        class IconTextItem private constructor(
            @DrawableRes private val imageRes: Int,
            @StringRes private val textRes: Int?,
            private val text: String?,
            val listener: View.OnClickListener,
            val dismissOnClick: Boolean
        ) : ContentItem {

            constructor(@DrawableRes imageRes: Int, @StringRes textRes: Int,  onClickListener: View.OnClickListener, dismissOnClick: Boolean) : this(imageRes, textRes, null, onClickListener, dismissOnClick)
            constructor(@DrawableRes imageRes: Int, plainText: String, onClickListener: View.OnClickListener, dismissOnClick: Boolean) : this(imageRes, null, plainText, onClickListener, dismissOnClick)

            override fun createView(context: Context): View {
                return with(IconRowBinding2.inflate(LayoutInflater.from(context))) {
                    icon.setImageResource(imageRes)
                    message.apply {
                        // Same rule as the other parts: string resource first, then plain text.
                        text = textRes?.let { context.getString(it) } ?: this@IconTextItem.text.orEmpty()
                    }

                    root
                }
            }
        }

        class SwitchItem private constructor(
            @StringRes private val textRes: Int?,
            private val text: String?,
            private val checked: Boolean,
            private val listener: CompoundButton.OnCheckedChangeListener
        ) : ContentItem {

            constructor(@StringRes textRes: Int, checked: Boolean, listener: CompoundButton.OnCheckedChangeListener) : this(textRes, null, checked, listener)

            override fun createView(context: Context): View {
                return SwitchRowBinding2.inflate(LayoutInflater.from(context)).apply {
                    description.text = textRes?.let { context.getString(it) } ?: this@SwitchItem.text.orEmpty()
                    // The initial state is set before the listener is attached, so building the
                    // view does not report a change.
                    toggle.isChecked = checked
                    toggle.setOnCheckedChangeListener(listener)
                    // Tapping anywhere on the row flips the switch, and changing isChecked fires
                    // the attached listener just as tapping the switch itself does.
                    row.setOnClickListener {
                        toggle.isChecked = !toggle.isChecked
                    }
                }.root
            }
        }

        data class EmptySpaceItem(val heightRes: Int): ContentItem {
            override fun createView(context: Context): View = View(context).apply {
                // Params are set here because onCreateView adds this item without its own; the
                // height is the dimension resource in whole pixels.
                layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, context.resources.getDimensionPixelSize(heightRes))
            }
        }

        /**
         * Receives the sheet as controller, or null if the item's view is built before
         * setController was called.
         */
        fun interface ViewProvider {
            fun createView(context: Context, dialogController: DialogController?): View
        }

        class CustomContentItem(private val viewProvider: ViewProvider) : ContentItem {

            /**
             * Stays null until onCreateView calls setController; the last fragment that set it is
             * kept.
             */
            private var controller: DialogController? = null

            override fun createView(context: Context): View = viewProvider.createView(context, controller)

            fun setController(controller: DialogController) {
                this.controller = controller
            }
        }
    }

    /**
     * The private constructor limits buttons to the three nested styles, which differ only in
     * their background drawable.
     */
    abstract class Button private constructor(
        @StringRes private val textRes: Int?,
        private val text: String?,
        val listener: View.OnClickListener,
        val dismissOnClick: Boolean
    ) {
        class PrimaryButton private constructor(
            @StringRes textRes: Int?,
            text: String?,
            listener: View.OnClickListener,
            dismissOnClick: Boolean
        ) : Button(textRes, text, listener, dismissOnClick) {

            constructor(@StringRes textRes: Int, onClickListener: View.OnClickListener, dismissOnClick: Boolean) : this(textRes, null, onClickListener, dismissOnClick)
            constructor(plainText: String, onClickListener: View.OnClickListener, dismissOnClick: Boolean) : this(null, plainText, onClickListener, dismissOnClick)

            override fun createView(context: Context): View {
                return super.createView(context).apply { setBackgroundResource(R.drawable.positive_button_background_with_padding) }
            }
        }

        class SecondaryButton private constructor(
            @StringRes textRes: Int?,
            text: String?,
            listener: View.OnClickListener,
            dismissOnClick: Boolean
        ) : Button(textRes, text, listener, dismissOnClick) {

            constructor(@StringRes textRes: Int, onClickListener: View.OnClickListener, dismissOnClick: Boolean) : this(textRes, null, onClickListener, dismissOnClick)
            constructor(plainText: String, onClickListener: View.OnClickListener, dismissOnClick: Boolean) : this(null, plainText, onClickListener, dismissOnClick)

            override fun createView(context: Context): View {
                return super.createView(context).apply { setBackgroundResource(R.drawable.secondary_button_background_with_padding) }
            }
        }

        class GhostButton private constructor(
            @StringRes textRes: Int?,
            text: String?,
            listener: View.OnClickListener,
            dismissOnClick: Boolean
        ) : Button(textRes, text, listener, dismissOnClick) {
            constructor(@StringRes textRes: Int, onClickListener: View.OnClickListener, dismissOnClick: Boolean) : this(textRes, null, onClickListener, dismissOnClick)
            constructor(plainText: String, onClickListener: View.OnClickListener, dismissOnClick: Boolean) : this(null, plainText, onClickListener, dismissOnClick)

            override fun createView(context: Context): View {
                return super.createView(context).apply { setBackgroundResource(R.drawable.ghost_button_background_with_padding) }
            }
        }

        /**
         * Subclasses call this first and then set their background, so all three share width,
         * margin, text color, caps and typeface.
         */
        open fun createView(context: Context): View = android.widget.Button(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // leftMargin, rightMargin and bottomMargin are the fresh params' own values, so
                // only the top margin changes.
                setMargins(leftMargin, context.resources.getDimensionPixelSize(R.dimen.button_top_margin), rightMargin, bottomMargin)
            }
            isAllCaps = false
            setTextColor(context.getColorStateList(R.color.button_text_selector))
            text = textRes?.let { context.getString(it) } ?: this@Button.text.orEmpty()
            typeface = LatoFont.BOLD.typeFace
        }
    }

    /**
     * Collects parts in call order, which is the order they are shown; a part added twice is shown
     * twice.
     */
    class Builder {
        private var header: Header = Header.Empty
        private val buttons: MutableList<Button> = mutableListOf()
        private val contentItems: MutableList<ContentItem> = mutableListOf()

        /**
         * Later calls replace the header; without any call the sheet uses Empty.
         */
        fun setHeader(header: Header) = apply { this.header = header }

        fun addButton(button: Button) = apply { buttons += button }

        fun addContentItem(contentItem: ContentItem) = apply { contentItems += contentItem }

        /**
         * Uses the private constructor, the only route to a fragment with content.
         */
        fun build(): ActionSheetFragment = ActionSheetFragment(Content(header, buttons, contentItems))
    }

    /**
     * Receiver for Factory.build: setHeader, addButton and addContentItem write to the wrapped
     * builder, while the other methods only create parts that show nothing until passed to one of
     * those.
     */
    class Scope(private val builder: Builder) {
        fun setHeader(header: Header) {
            builder.setHeader(header)
        }

        fun textHeader(title: String): Header = Header.TitleHeader(title)

        fun textItem(@StringRes textRes: Int, typography: ContentItem.TextItem.Typography?): ContentItem = ContentItem.TextItem(textRes, typography)

        fun addButton(button: Button) {
            builder.addButton(button)
        }

        fun addContentItem(contentItem: ContentItem) {
            builder.addContentItem(contentItem)
        }

        fun titleHeader(@StringRes textRes: Int): Header = Header.TitleHeader(textRes)

        fun emptyHeader(): Header = Header.Empty

        /**
         * dismissOnClick defaults to true in every button and icon item helper here, so the sheet
         * closes on click unless false is passed.
         */
        fun primaryButton(@StringRes textRes: Int, onClickListener: View.OnClickListener, dismissOnClick: Boolean = true): Button = Button.PrimaryButton(textRes, onClickListener, dismissOnClick)

        fun primaryButton(text: String, onClickListener: View.OnClickListener, dismissOnClick: Boolean = true): Button = Button.PrimaryButton(text, onClickListener, dismissOnClick)

        fun secondaryButton(@StringRes textRes: Int, onClickListener: View.OnClickListener, dismissOnClick: Boolean = true): Button = Button.SecondaryButton(textRes, onClickListener, dismissOnClick)

        fun secondaryButton(text: String, onClickListener: View.OnClickListener, dismissOnClick: Boolean = true): Button = Button.SecondaryButton(text, onClickListener, dismissOnClick)

        fun ghostButton(@StringRes textRes: Int, onClickListener: View.OnClickListener, dismissOnClick: Boolean = true): Button = Button.GhostButton(textRes, onClickListener, dismissOnClick)

        fun ghostButton(text: String, onClickListener: View.OnClickListener, dismissOnClick: Boolean = true): Button = Button.GhostButton(text, onClickListener, dismissOnClick)

        fun basicContentItem(@DrawableRes imageRes: Int, @StringRes textRes: Int, onClickListener: View.OnClickListener, dismissOnClick: Boolean = true): ContentItem = ContentItem.IconTextItem(imageRes, textRes, onClickListener, dismissOnClick)

        fun basicContentItem(@DrawableRes imageRes: Int, text: String, onClickListener: View.OnClickListener, dismissOnClick: Boolean = true): ContentItem = ContentItem.IconTextItem(imageRes, text, onClickListener, dismissOnClick)

        /**
         * Switch rows never dismiss the sheet, since onCreateView wires clicks only for icon items
         * and buttons.
         */
        fun switchItem(@StringRes textRes: Int, checked: Boolean, onCheckedChangeListener: CompoundButton.OnCheckedChangeListener): ContentItem = ContentItem.SwitchItem(textRes, checked, onCheckedChangeListener)

        fun spaceItem(@DimenRes heightRes: Int): ContentItem = ContentItem.EmptySpaceItem(heightRes)

        fun customContentItem(viewProvider: ContentItem.ViewProvider): ContentItem = ContentItem.CustomContentItem(viewProvider)
    }

    companion object Factory {
        /**
         * Runs the lambda on a Scope over a fresh builder, then builds; parts the lambda creates
         * but never adds are dropped.
         */
        fun build(scopeFunction: Scope.() -> Unit): ActionSheetFragment = newBuilder().also { builder ->
            scopeFunction(Scope(builder))
        }.build()

        /**
         * For callers that chain Builder calls instead of using the lambda.
         */
        fun newBuilder(): Builder = Builder()
    }
}
