/*
 * Binds the switch_row layout with a ConstraintLayout root. bind requires nine child IDs in order
 * and throws naming the first absent one. The private constructor stores them and then looks up
 * six other IDs with no null test, so those six fields hold null when their IDs are absent.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SwitchRowBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final FrameLayout frameLayout;
    public final TextView textView;
    public final ImageView imageView;
    public final View separator;
    /**
     * Barrier is a ConstraintLayout helper found like any other child; barrier2 is a second one
     * under switch_row_barrier_2.
     */
    public final Barrier barrier;
    public final SwitchCompat switchCompat;
    public final TextView subtitle;
    /**
     * Comes from the unprefixed R.id.title, not from a switch_row_ ID.
     */
    public final TextView title;
    public final Barrier barrier2;

    public static SwitchRowBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }
    /**
     * Inflates without attaching so the returned view is the layout root, then attaches by hand; a
     * null container with attachToParent true throws NullPointerException.
     */
    public static SwitchRowBinding inflate(LayoutInflater layoutInflater, ViewGroup container, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.switch_row, container, false);
        if (attachToParent) {
            container.addView(root);
        }
        return bind(root);
    }

    /**
     * id is reassigned before each lookup, so a failed test leaves it naming the absent view. For
     * example, with switch_row_separator absent the first three lookups succeed and the message
     * names R.id.switch_row_separator.
     */
    public static SwitchRowBinding bind(View root) {
        int id = R.id.switch_row_frame_layout;
        FrameLayout frameLayout = (FrameLayout)ViewBindings.findChildViewById(root, id);
        if (frameLayout != null){
        id = R.id.switch_row_text_view;
        TextView textView = (TextView)ViewBindings.findChildViewById(root, id);
        if (textView != null){
        id = R.id.switch_row_image_view;
        ImageView imageView = (ImageView)ViewBindings.findChildViewById(root, id);
        if (imageView != null){
        id = R.id.switch_row_separator;
        View separator = ViewBindings.findChildViewById(root, id);
        if (separator != null){
        id = R.id.switch_row_barrier;
        Barrier barrier = (Barrier)ViewBindings.findChildViewById(root, id);
        if (barrier != null){
        id = R.id.switch_row_switch;
        // The local is named spinner but holds the SwitchCompat from switch_row_switch, which
        // fills switchCompat.
        SwitchCompat  spinner = (SwitchCompat)ViewBindings.findChildViewById(root, id);
        if (spinner != null){
        id = R.id.switch_row_subtitle;
        TextView subtitle = (TextView)ViewBindings.findChildViewById(root, id);
        if (subtitle != null){
        id = R.id.title;
        // This local named value holds the R.id.title view and goes to the title field; the value
        // field is filled separately from R.id.value.
        TextView value = (TextView)ViewBindings.findChildViewById(root, id);
        if (value != null){
        id = R.id.switch_row_barrier_2;
        Barrier barrier2 = (Barrier)ViewBindings.findChildViewById(root, id);
        if (barrier2 != null){
            // Arguments map to parameters by position; title and subtitle are both TextViews, so
            // swapping them would compile unnoticed.
            return new SwitchRowBinding((ConstraintLayout)root, frameLayout, textView, imageView, separator, barrier, spinner, subtitle, value, barrier2);
        }}}}}}}}}
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

  /**
   * This field and the five after it are set only in the constructor from unguarded lookups, so
   * each may be null.
   */
  @NonNull
  public final android.widget.LinearLayout container;

  @NonNull
  public final android.widget.TextView hint;

  @NonNull
  public final android.widget.ImageView imgExternal;

  /**
   * Read from R.id.setting_switch, separate from the required switchCompat.
   */
  @NonNull
  public final androidx.appcompat.widget.SwitchCompat settingSwitch;

  @NonNull
  public final android.widget.TextView settingTextValue;

  @NonNull
  public final android.widget.TextView value;

    /**
     * Private and reached only from bind after all nine checks pass; it stores those views first
     * and then runs the optional lookups.
     */
    private SwitchRowBinding(ConstraintLayout rootView, FrameLayout frameLayout, TextView textView, ImageView imageView, View separator, Barrier barrier, SwitchCompat  switchCompat, TextView subtitle, TextView title, Barrier barrier2) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.textView = textView;
        this.imageView = imageView;
        this.separator = separator;
        this.barrier = barrier;
        this.switchCompat = switchCompat;
        this.subtitle = subtitle;
        this.title = title;
        this.barrier2 = barrier2;
    // Each lookup searches beneath rootView; a view of a different type under one of these IDs
    // throws ClassCastException from here.
    this.container = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, R.id.container);
    this.hint = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.hint);
    this.imgExternal = (android.widget.ImageView) ViewBindings.findChildViewById(rootView, R.id.img_external);
    this.settingSwitch = (androidx.appcompat.widget.SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.setting_switch);
    this.settingTextValue = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.setting_text_value);
    this.value = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.value);
    }
}
