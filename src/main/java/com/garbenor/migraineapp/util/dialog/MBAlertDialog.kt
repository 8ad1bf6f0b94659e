/*
 * Builds and shows a styled alert dialog from options gathered by a builder. Builder writes each
 * setting into a string-keyed map, and create hands that same map to a new MBAlertDialog. show
 * then reads each key with a safe cast, using a default when a key is missing or has the wrong
 * type. It inflates the layout, sets up the window, title and message, and asks each DialogItem to
 * build its own view for the button container. Every button dismisses the dialog before running
 * its listener.
 */
package com.garbenor.migraineapp.util.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.text.Spannable
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.garbenor.migraineapp.util.LatoFont
import databinding.AlertDialogBinding
import resources.R

/**
 * The constructor is private, so instances come only from Builder.create.
 */
class MBAlertDialog private constructor(context: Context) {

    /**
     * The dialog is built here with the caller's context, but it is configured and shown only in
     * show.
     */
    private val dialog = Dialog(context)
    /**
     * create assigns the builder's own map instance here rather than a copy, so builder calls made
     * after create still change what a later show reads.
     */
    private var options = mutableMapOf<String, Any>()

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }

    /**
     * Example of how to create dialog:
     * MBAlertDialog.newBuilder()
     *  .title("Alert")
     *  .content("This is the content")
     *  .addButton("OK", MBAlertDialog.DialogButtonStyle.Primary, { /* do stuff */ })
     *  .addButton("Cancel", MBAlertDialog.DialogButtonStyle.Secondary, { /* do other stuff */ })
     *  .addButton("Later", MBAlertDialog.DialogButtonStyle.Ghost, { /* do ghost stuff */ })
     *  .create(context)
     *  .show()
     */
    class Builder {
        /**
         * Keys here must match the ones show reads, and values must match the types it casts to; a
         * mismatch is treated as an absent option.
         */
        private val options = mutableMapOf<String, Any>()

        fun title(title: CharSequence) = apply { options["title"] = title }
        fun backgroundResource(resId: Int) = apply { options["background_resource"] = resId }
        fun contentTextSize(size: Float) = apply { options["context_text_size"] = size }
        fun contentTextPadding(padding: Int) = apply { options["content_text_padding"] = padding }
        fun contentGravity(gravity: Int) = apply { options["content_gravity"] = gravity }
        fun content(content: CharSequence) = apply { options["content"] = content }
        fun cancellable(cancellable: Boolean) = apply { options["cancellable"] = cancellable }
        fun addButton(title: CharSequence, style: DialogButtonStyle, listener: View.OnClickListener?, allCaps: Boolean = true) = apply {
            // The safe cast falls back to a fresh list if "buttons" holds anything other than a
            // list. Buttons appear in the dialog in the order addButton and addPairedButton are
            // called.
            val buttons = (options.getOrDefault("buttons", mutableListOf<DialogItem>()) as? MutableList<DialogItem>)
                ?: mutableListOf()
            buttons.add(DialogButton(title, style, listener, allCaps))
            options["buttons"] = buttons
        }
        fun addPairedButton(
            leftButtonText: CharSequence,
            leftButtonStyle: DialogButtonStyle,
            rightButtonText: CharSequence,
            rightButtonStyle: DialogButtonStyle,
            leftAllCaps: Boolean = true,
            rightAllCaps: Boolean = true,
            leftListener: View.OnClickListener? = null,
            rightListener: View.OnClickListener? = null,
        ) = apply {
            val buttons = (options.getOrDefault("buttons", mutableListOf<DialogItem>()) as? MutableList<DialogItem>)
                ?: mutableListOf()
            // A pair takes a single slot in the list, so show gives it one top margin, not two.
            buttons.add(PairedButtons(
                DialogButton(leftButtonText, leftButtonStyle, leftListener, leftAllCaps),
                DialogButton(rightButtonText, rightButtonStyle, rightListener, rightAllCaps)
            ))
            options["buttons"] = buttons
        }
        fun create(context: Context) = MBAlertDialog(context).also {
            it.options = options
        }
    }

    enum class DialogButtonStyle {
        Primary, Secondary, Ghost
    }

    interface DialogItem {
        fun create(dialog: Dialog, context: Context): View
    }

    class DialogButton(
        private val title: CharSequence,
        private val style: DialogButtonStyle,
        private val listener: View.OnClickListener?,
        private val allCaps: Boolean
    ) : DialogItem {
        /**
         * These full-width params matter only inside PairedButtons; show adds top-level items with
         * its own params.
         */
        override fun create(dialog: Dialog, context: Context) = Button(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )

            val backgroundResId = when (style) {
                DialogButtonStyle.Primary -> R.drawable.button_primary
                DialogButtonStyle.Secondary -> R.drawable.button_secondary
                DialogButtonStyle.Ghost -> R.drawable.button_ghost
            }

            setBackgroundResource(backgroundResId)
            setTextColor(context.getColorStateList(R.color.color_dialog_button_text))
            text = title
            typeface = LatoFont.BOLD.typeFace
            isAllCaps = this@DialogButton.allCaps

            // With a null listener, a click only dismisses the dialog.
            setOnClickListener {
                dialog.dismiss()
                listener?.onClick(it)
            }
        }
    }

    class PairedButtons(
        private val left: DialogButton,
        private val right: DialogButton
    ) : DialogItem {
        override fun create(dialog: Dialog, context: Context): View = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // This reuses the LinearLayout.LayoutParams from DialogButton.create. Width 0 with
            // weight 1 splits the row evenly, and the paired margin goes on the inner (right)
            // side.
            val leftView = this@PairedButtons.left.create(dialog, context).apply {
                (layoutParams as? LinearLayout.LayoutParams)?.apply {
                    width = 0
                    weight = 1f
                    setMargins(
                        leftMargin,
                        topMargin,
                        context.resources.getDimensionPixelSize(R.dimen.mb_margin_dialog_paired_button),
                        bottomMargin
                    )
                }
                // This sets the changed params back on the button so the new width, weight and
                // margin take effect.
                layoutParams = this.layoutParams
            }
            // This mirrors the left button with the margin on its left, so the gap is twice the
            // dimension; for example, 8px gives a 16px gap.
            val rightView = this@PairedButtons.right.create(dialog, context).apply {
                (layoutParams as? LinearLayout.LayoutParams)?.apply {
                    width = 0
                    weight = 1f
                    setMargins(
                        context.resources.getDimensionPixelSize(R.dimen.mb_margin_dialog_paired_button),
                        topMargin,
                        rightMargin,
                        bottomMargin
                    )
                }
                layoutParams = this.layoutParams
            }

            addView(leftView)
            addView(rightView)
        }

    }

    /**
     * Options are read fresh on each call. When unset, cancellable defaults to true and the close
     * button stays hidden.
     */
    fun show() {
        val title = options["title"] as? CharSequence
        val content = options["content"] as? CharSequence
        val buttons = (options["buttons"] as? List<DialogItem>) ?: listOf()
        // One flag controls both back-press cancel and cancel on outside touch.
        val cancellable = options["cancellable"] as? Boolean ?: true
        val contentGravity = options["content_gravity"] as? Int
        val backgroundResource = options["background_resource"] as? Int
        val closeVisible = options["close_visible"] as? Boolean ?: false
        val contextTextSize = options["context_text_size"] as? Float
        val contentTextPadding = options["content_text_padding"] as? Int

        dialog.apply {
            // Android requires window features to be requested before setContentView, so this must
            // come first.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(cancellable)
            setCanceledOnTouchOutside(cancellable)
            val contentView = AlertDialogBinding.inflate(LayoutInflater.from(dialog.context))
            setContentView(contentView.root)

            if (backgroundResource != null) {
                contentView.root.setBackgroundResource(backgroundResource)
            }

            // The transparent inset background leaves a field_margin gap between the dialog
            // content and each window edge.
            window?.apply {
                setBackgroundDrawable(
                    InsetDrawable(
                        ColorDrawable(Color.TRANSPARENT),
                        dialog.context.resources.getDimensionPixelSize(R.dimen.field_margin)
                    )
                )
            }

            // Full width here is narrowed by the inset above, so the card spans the window less
            // the margins.
            window?.apply {
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }

            contentView.apply {
                mbAlertClose.apply {
                    visibility = if (closeVisible) View.VISIBLE else View.GONE
                    setOnClickListener { dialog.dismiss() }
                }

                if (title != null) {
                    // Spannable text is set with the SPANNABLE buffer type so its styling spans
                    // are kept; any other CharSequence is set directly. A null title hides the
                    // view.
                    if (title is Spannable) {
                        mbAlertTitle.setText(title, TextView.BufferType.SPANNABLE)
                    } else {
                        mbAlertTitle.text = title
                    }
                } else {
                    mbAlertTitle.visibility = View.GONE
                }

                if (content != null) {
                    if (content is Spannable) {
                        mbAlertMessage.setText(content, TextView.BufferType.SPANNABLE)
                    } else {
                        mbAlertMessage.text = content
                    }
                    // This lets a long message scroll inside the TextView instead of growing the
                    // dialog.
                    mbAlertMessage.movementMethod = ScrollingMovementMethod()
                    contentGravity?.let { gravity -> mbAlertMessage.gravity = gravity }
                    // The TextView textSize property takes the value in sp.
                    contextTextSize?.let { size -> mbAlertMessage.textSize = size }
                    contentTextPadding?.let { padding ->
                        mbAlertMessage.setPadding(padding, padding, padding, padding)
                    }
                } else {
                    mbAlertMessage.visibility = View.GONE
                }


                // Only items after the first get a top margin. For example, with three items,
                // indexes 1 and 2 get button_vertical_margin and index 0 gets none.
                val buttonCount = buttons.size
                buttons.forEachIndexed { buttonIndex, button ->
                    val buttonView = button.create(dialog, dialog.context)
                    // These fresh params replace any set by the item's create when the view is
                    // added to the container.
                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // If more then 1 button and not the first
                    if (buttonCount > 1 && buttonIndex != 0) {
                        dialog.context.resources.getDimensionPixelSize(R.dimen.button_vertical_margin).also {
                            layoutParams.setMargins(layoutParams.leftMargin, it, layoutParams.rightMargin, layoutParams.bottomMargin)
                        }
                    }
                    buttonContainer.addView(buttonView, layoutParams)
                }
            }

            // Inside apply this calls Dialog.show, not this method, so there is no recursion.
            show()
        }
    }
}
