/*
 * Binds the input layout. bind requires five child IDs in order and throws on the first absent
 * one. The private constructor stores them and looks up confirm_button without a check.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class InputBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final Button button;
    public final TextInputLayout textInputLayout;
    public final TextInputEditText textInputEditText;
    public final TextView textMessage;
    public final View view;

    public static InputBinding inflate(LayoutInflater layoutInflater) { return inflate(layoutInflater, null, false); }
    public static InputBinding inflate(LayoutInflater layoutInflater, ViewGroup container, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.input, container, false);
        // Attaching is done by hand after a non-attaching inflate, so the returned root is the
        // inflated view; container must be non-null here.
        if (attachToParent) {
            container.addView(root);
        }
        return bind(root);
    }

    /**
     * id is reassigned before each lookup so that, on a failed test, it still names the absent
     * view; for example, with input_edit_text absent the message names R.id.input_edit_text.
     */
    public static InputBinding bind(View root) {
        int id = R.id.input_button;
        Button btn = (Button)ViewBindings.findChildViewById(root, id); if (btn != null){
        id = R.id.input_text_input_layout;
        TextInputLayout text = (TextInputLayout)ViewBindings.findChildViewById(root, id); if (text != null){
        id = R.id.input_edit_text;
        TextInputEditText textEdit = (TextInputEditText)ViewBindings.findChildViewById(root, id); if (textEdit != null){
        id = R.id.input_message;
        TextView textMessage = (TextView)ViewBindings.findChildViewById(root, id); if (textMessage != null){
        id = R.id.input_view;
        // Kept as a plain View, so any view type under input_view passes without a cast.
        View view = ViewBindings.findChildViewById(root, id); if (view != null){
            return new InputBinding((ConstraintLayout)root, btn, text, textEdit, textMessage, view);
        }}}}}
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

  /**
   * Not checked by bind; the constructor's unguarded lookup leaves it null when
   * R.id.confirm_button is absent, and it is separate from the required button field.
   */
  @NonNull
  public final android.widget.Button confirmButton;

    private InputBinding(ConstraintLayout rootView, Button button, TextInputLayout textInputLayout, TextInputEditText textInputEditText, TextView textMessage, View view) {
        this.rootView = rootView;
        this.button = button;
        this.textInputLayout = textInputLayout;
        this.textInputEditText = textInputEditText;
        this.textMessage = textMessage;
        this.view = view;
    // Runs after the checked fields are stored and uses the ConstraintLayout root for the lookup.
    this.confirmButton = (android.widget.Button) ViewBindings.findChildViewById(rootView, R.id.confirm_button);
    }
}
