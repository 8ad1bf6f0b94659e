package com.garbenor.migraineapp.util

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageView
import app.ui.binding.FormBinding

/**
 * Holds leftIconView as shared static state, so every LetterIconTextWatcher mirrors into the same
 * icon.
 */
object DialogUtils {
    // Icon that mirrors the typed letter while the icon region is selected
    private var leftIconView: ImageView? = null

    /**
     * Focus is requested before the keyboard is shown, so the keyboard opens for this input.
     */
    private class FocusAndShowKeyboardTask constructor(private val autoCompleteInput: AutoCompleteTextView, private val context: Context) : Runnable {
        override fun run() {
            autoCompleteInput.requestFocus()
            KeyboardUtils.showKeyboard(context, autoCompleteInput)
        }
    }

    /**
     * Runs the same steps as FocusAndShowKeyboardTask.
     */
    private class FocusAndShowKeyboardRunnable constructor(private val autoCompleteInput: AutoCompleteTextView, private val context: Context) : Runnable {
        override fun run() {
            autoCompleteInput.requestFocus()
            KeyboardUtils.showKeyboard(context, autoCompleteInput)
        }
    }

    /**
     * Redraws iconView on every edit. It copies the same icon to binding.iconImage only while
     * layout is selected.
     */
    class LetterIconWithPeerTextWatcher constructor(private val iconView: ImageView, private val context: Context, private val layout: FrameLayout, private val binding: FormBinding) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // The icon is built from the whole current text, not just the changed range.
            iconView.setImageDrawable(IconUtils.getLetterIcon(context, s.toString(), false, false))
            if (layout.isSelected) {
                binding.iconImage.setImageDrawable(IconUtils.getLetterIcon(context, s.toString(), false, false))
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Like LetterIconWithPeerTextWatcher, but it mirrors into the shared leftIconView.
     */
    class LetterIconTextWatcher constructor(private val iconView: ImageView, private val context: Context, private val layout: FrameLayout) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            iconView.setImageDrawable(IconUtils.getLetterIcon(context, s.toString(), false, false))
            if (layout.isSelected) {
                // Skipped while leftIconView is null.
                leftIconView?.setImageDrawable(IconUtils.getLetterIcon(context, s.toString(), false, false))
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * A one-shot listener that must be registered on the same view passed as view. Otherwise the
     * removal below has no effect and it fires again on every attach.
     */
    class AttachFocusTaskListener constructor(private val view: View, private val autoCompleteInput: AutoCompleteTextView, private val context: Context) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // Removed on the first attach, so a detach and re-attach does not refocus or reopen
            // the keyboard.
            view.removeOnAttachStateChangeListener(this)
            // Posting runs the task after this attach callback returns, not during it.
            autoCompleteInput.post(FocusAndShowKeyboardTask(autoCompleteInput, context))
        }

        override fun onViewDetachedFromWindow(v: View) {}

    }

    class AttachFocusListener constructor(private val view: View, private val autoCompleteInput: AutoCompleteTextView, private val context: Context) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            view.removeOnAttachStateChangeListener(this)
            autoCompleteInput.post(FocusAndShowKeyboardRunnable(autoCompleteInput, context))
        }

        override fun onViewDetachedFromWindow(v: View) {

        }

    }
}
