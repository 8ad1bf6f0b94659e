/*
 * Gives typed access to the views of the form_2 layout. The inflate overloads build the layout and
 * hand its root to bind, which requires thirty-three child IDs in a fixed order and throws on the
 * first absent one. The private constructor stores those thirty-three views and then looks up
 * twenty-one more IDs itself without any null test, so those extra fields hold null whenever the
 * layout lacks the ID. Every field is final and set once during construction.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FormBinding2 implements ViewBinding {
    /**
     * Returned by getRoot, and used by the constructor as the root for the second, unchecked set
     * of lookups.
     */
    private final ConstraintLayout rootView;
    public final ImageView imageView;
    public final LinearLayout linearLayout;
    public final Button button;
    /**
     * A nested ConstraintLayout found by form_constraint_layout, separate from the root;
     * constraintLayout2 to constraintLayout5 follow the same pattern.
     */
    public final ConstraintLayout constraintLayout;
    public final Button button2;
    public final TextView textView;
    public final LinearLayout linearLayout2;
    public final TextView textView2;
    public final TextView textView3;
    public final TextView textView4;
    public final ConstraintLayout constraintLayout2;
    public final EditText editText;
    public final TextView textView5;
    public final SwitchCompat switchCompat;
    public final FrameLayout frameLayout;
    public final TextView textView6;
    public final ConstraintLayout constraintLayout3;
    public final ImageView imageView2;
    public final TextView textView7;
    public final TextView textView8;
    public final TextView textView9;
    public final EditText editText2;
    public final ConstraintLayout constraintLayout4;
    public final TextView textView10;
    public final TextView title;
    public final FrameLayout frameLayout2;
    public final ConstraintLayout constraintLayout5;
    public final AutoCompleteTextView autoCompleteTextView;
    /**
     * Field numbers and bind's local numbers drift apart after the title lookup: textView11
     * receives local txt12 read from form_text_view_11, textView12 receives txt13, and textView13
     * receives txt14.
     */
    public final TextView textView11;
    public final EditText editText3;
    public final TextView textView12;
    public final EditText editText4;
    public final TextView textView13;

    /**
     * Detached inflate: there is no parent, so the caller must attach getRoot() itself.
     */
    public static FormBinding2 inflate(LayoutInflater layoutInflater) { return inflate(layoutInflater, null, false); }
    public static FormBinding2 inflate(LayoutInflater layoutInflater, ViewGroup container, boolean attachToParent) {
        // Always inflates with attachToRoot false so the returned view is the layout root;
        // attaching, if asked, is done on the next line, which needs a non-null container.
        View root = layoutInflater.inflate(R.layout.form_2, container, false);
        if (attachToParent) { container.addView(root); }
        return bind(root);
    }
    /**
     * Checks thirty-three IDs in a fixed order. Each is looked up only after the previous one is
     * non-null, and id is reassigned before every lookup, so it names the first absent view when
     * the chain falls through.
     */
    public static FormBinding2 bind(View root) {
        int id = R.id.form_image_view;
        ImageView img = (ImageView)ViewBindings.findChildViewById(root, id); if (img != null){
        id = R.id.form_linear_layout;
        LinearLayout lin = (LinearLayout)ViewBindings.findChildViewById(root, id); if (lin != null){
        id = R.id.form_button;
        Button btn = (Button)ViewBindings.findChildViewById(root, id); if (btn != null){
        id = R.id.form_constraint_layout;
        // findChildViewById searches the root's descendants, so this ID must belong to a view
        // inside the root rather than to the root itself.
        ConstraintLayout constraint = (ConstraintLayout)ViewBindings.findChildViewById(root, id); if (constraint != null){
        id = R.id.form_button_2;
        Button btn2 = (Button)ViewBindings.findChildViewById(root, id); if (btn2 != null){
        id = R.id.form_text_view;
        TextView txt = (TextView)ViewBindings.findChildViewById(root, id); if (txt != null){
        id = R.id.form_linear_layout_2;
        LinearLayout lin2 = (LinearLayout)ViewBindings.findChildViewById(root, id); if (lin2 != null){
        id = R.id.form_text_view_2;
        TextView txt2 = (TextView)ViewBindings.findChildViewById(root, id); if (txt2 != null){
        id = R.id.form_text_view_3;
        TextView txt3 = (TextView)ViewBindings.findChildViewById(root, id); if (txt3 != null){
        id = R.id.form_text_view_4;
        TextView txt4 = (TextView)ViewBindings.findChildViewById(root, id); if (txt4 != null){
        id = R.id.form_constraint_layout_2;
        ConstraintLayout constraint2 = (ConstraintLayout)ViewBindings.findChildViewById(root, id); if (constraint2 != null){
        id = R.id.form_edit_text;
        EditText edit = (EditText)ViewBindings.findChildViewById(root, id); if (edit != null){
        id = R.id.form_text_view_5;
        TextView txt5 = (TextView)ViewBindings.findChildViewById(root, id); if (txt5 != null){
        id = R.id.form_switch;
        // switch is a Java keyword, so the local takes another name; it feeds the switchCompat
        // field.
        SwitchCompat switch2 = (SwitchCompat)ViewBindings.findChildViewById(root, id); if (switch2 != null){
        id = R.id.form_frame_layout;
        FrameLayout frame = (FrameLayout)ViewBindings.findChildViewById(root, id); if (frame != null){
        id = R.id.form_text_view_6;
        TextView txt6 = (TextView)ViewBindings.findChildViewById(root, id); if (txt6 != null){
        id = R.id.form_constraint_layout_3;
        ConstraintLayout constraint3 = (ConstraintLayout)ViewBindings.findChildViewById(root, id); if (constraint3 != null){
        id = R.id.form_image_view_2;
        ImageView img2 = (ImageView)ViewBindings.findChildViewById(root, id); if (img2 != null){
        id = R.id.form_text_view_7;
        TextView txt7 = (TextView)ViewBindings.findChildViewById(root, id); if (txt7 != null){
        id = R.id.form_text_view_8;
        TextView txt8 = (TextView)ViewBindings.findChildViewById(root, id); if (txt8 != null){
        id = R.id.form_text_view_9;
        TextView txt9 = (TextView)ViewBindings.findChildViewById(root, id); if (txt9 != null){
        id = R.id.form_edit_text_2;
        EditText edit2 = (EditText)ViewBindings.findChildViewById(root, id); if (edit2 != null){
        id = R.id.form_constraint_layout_4;
        ConstraintLayout constraint4 = (ConstraintLayout)ViewBindings.findChildViewById(root, id); if (constraint4 != null){
        id = R.id.form_text_view_10;
        TextView txt10 = (TextView)ViewBindings.findChildViewById(root, id); if (txt10 != null){
        // This is the unprefixed R.id.title, not a form_ ID; its view lands in the title field,
        // and the local txt11 is why the later locals are numbered one ahead of their fields.
        id = R.id.title;
        TextView txt11 = (TextView)ViewBindings.findChildViewById(root, id); if (txt11 != null){
        id = R.id.form_frame_layout_2;
        FrameLayout frame2 = (FrameLayout)ViewBindings.findChildViewById(root, id); if (frame2 != null){
        id = R.id.form_constraint_layout_5;
        ConstraintLayout constraint5 = (ConstraintLayout)ViewBindings.findChildViewById(root, id); if (constraint5 != null){
        id = R.id.form_auto_complete_text_view;
        AutoCompleteTextView auto = (AutoCompleteTextView)ViewBindings.findChildViewById(root, id); if (auto != null){
        id = R.id.form_text_view_11;
        TextView txt12 = (TextView)ViewBindings.findChildViewById(root, id); if (txt12 != null){
        id = R.id.form_edit_text_3;
        EditText edit3 = (EditText)ViewBindings.findChildViewById(root, id); if (edit3 != null){
        id = R.id.form_text_view_12;
        TextView txt13 = (TextView)ViewBindings.findChildViewById(root, id); if (txt13 != null){
        id = R.id.form_edit_text_4;
        EditText edit4 = (EditText)ViewBindings.findChildViewById(root, id); if (edit4 != null){
        id = R.id.form_text_view_13;
        TextView txt14 = (TextView)ViewBindings.findChildViewById(root, id); if (txt14 != null){
            // Arguments are matched to parameters by position only; with so many TextView and
            // EditText parameters, swapping two of the same type would compile and bind the wrong
            // views.
            return new FormBinding2((ConstraintLayout)root, img, lin, btn, constraint, btn2, txt, lin2, txt2, txt3, txt4, constraint2, edit, txt5, switch2, frame, txt6, constraint3, img2, txt7, txt8, txt9, edit2, constraint4, txt10, txt11, frame2, constraint5, auto, txt12, edit3, txt13, edit4, txt14);
        }}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}
        // Reached only after a failed test. If form_edit_text is absent, the eleven lookups before
        // it succeed and the twelfth test fails with id equal to R.id.form_edit_text.
        // getResourceName then turns that ID into the package:type/entry name appended to the
        // message.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    /**
     * Returns the same ConstraintLayout handed to the constructor.
     */
    @Override public ConstraintLayout getRoot() { return rootView; }
  /**
   * This field and the twenty below it are not checked by bind; the constructor assigns each from
   * a lookup with no null test, so each is null when the layout has no such ID.
   */
  @NonNull
  public final android.widget.ImageView avatar;

  @NonNull
  public final android.widget.Button deleteButton;

  @NonNull
  public final android.widget.LinearLayout durationContainer;

  @NonNull
  public final android.widget.TextView endDate;

  @NonNull
  public final android.widget.ImageView helpIcon;

  @NonNull
  public final android.widget.TextView hintLabel;

  /**
   * Comes from R.id.notes and is independent of editText through editText4, which bind requires.
   */
  @NonNull
  public final android.widget.EditText notes;

  /**
   * Read from R.id.ongoing_switch, not form_switch, so it may be null even though switchCompat
   * never is.
   */
  @NonNull
  public final androidx.appcompat.widget.SwitchCompat ongoingSwitch;

  @NonNull
  public final android.widget.LinearLayout progressContainer;

  @NonNull
  public final android.widget.TextView regionLabel;

  @NonNull
  public final android.widget.Button saveButton;

  @NonNull
  public final android.widget.LinearLayout sourceTypeContainer;

  @NonNull
  public final android.widget.EditText summary;

  @NonNull
  public final android.widget.LinearLayout summaryContainer;

  @NonNull
  public final android.widget.TextView timeLabel;

  /**
   * Read from R.id.title_label, a different ID from the R.id.title behind the title field.
   */
  @NonNull
  public final android.widget.TextView titleLabel;

  @NonNull
  public final android.widget.LinearLayout treatmentContainer;

  /**
   * Cast to AutoCompleteTextView like autoCompleteTextView, but looked up by treatment_name
   * without a null check.
   */
  @NonNull
  public final android.widget.AutoCompleteTextView treatmentName;

  @NonNull
  public final android.widget.EditText treatmentStrength;

  @NonNull
  public final android.widget.EditText treatmentUnit;

  @NonNull
  public final android.widget.TextView zoneLabel;

    /**
     * Private and reached only from bind once every required argument is non-null; it stores those
     * first and then runs the optional lookups against rootView.
     */
    private FormBinding2(ConstraintLayout rootView, ImageView imageView, LinearLayout linearLayout, Button button, ConstraintLayout constraintLayout, Button button2, TextView textView, LinearLayout linearLayout2, TextView textView2, TextView textView3, TextView textView4, ConstraintLayout constraintLayout2, EditText editText, TextView textView5, SwitchCompat switchCompat, FrameLayout frameLayout, TextView textView6, ConstraintLayout constraintLayout3, ImageView imageView2, TextView textView7, TextView textView8, TextView textView9, EditText editText2, ConstraintLayout constraintLayout4, TextView textView10, TextView title, FrameLayout frameLayout2, ConstraintLayout constraintLayout5, AutoCompleteTextView autoCompleteTextView, TextView textView11, EditText editText3, TextView textView12, EditText editText4, TextView textView13){
        this.rootView=rootView;this.imageView=imageView;this.linearLayout=linearLayout;this.button=button;this.constraintLayout=constraintLayout;this.button2=button2;this.textView=textView;this.linearLayout2=linearLayout2;this.textView2=textView2;this.textView3=textView3;this.textView4=textView4;this.constraintLayout2=constraintLayout2;this.editText=editText;this.textView5=textView5;this.switchCompat=switchCompat;this.frameLayout=frameLayout;this.textView6=textView6;this.constraintLayout3=constraintLayout3;this.imageView2=imageView2;this.textView7=textView7;this.textView8=textView8;this.textView9=textView9;this.editText2=editText2;this.constraintLayout4=constraintLayout4;this.textView10=textView10;this.title=title;this.frameLayout2=frameLayout2;this.constraintLayout5=constraintLayout5;this.autoCompleteTextView=autoCompleteTextView;this.textView11=textView11;this.editText3=editText3;this.textView12=textView12;this.editText4=editText4;this.textView13=textView13;
    // If a view under one of these IDs is not of the cast type, a ClassCastException is thrown
    // here and surfaces from bind; an absent ID just yields null.
    this.avatar = (android.widget.ImageView) ViewBindings.findChildViewById(rootView, R.id.avatar);
    this.deleteButton = (android.widget.Button) ViewBindings.findChildViewById(rootView, R.id.delete_button);
    this.durationContainer = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, R.id.duration_container);
    this.endDate = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.end_date);
    this.helpIcon = (android.widget.ImageView) ViewBindings.findChildViewById(rootView, R.id.help_icon);
    this.hintLabel = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.hint_label);
    this.notes = (android.widget.EditText) ViewBindings.findChildViewById(rootView, R.id.notes);
    this.ongoingSwitch = (androidx.appcompat.widget.SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.ongoing_switch);
    this.progressContainer = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, R.id.progress_container);
    this.regionLabel = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.region_label);
    // saveButton and deleteButton are separate from button and button2, which come from the
    // required form_button IDs.
    this.saveButton = (android.widget.Button) ViewBindings.findChildViewById(rootView, R.id.save_button);
    this.sourceTypeContainer = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, R.id.source_type_container);
    this.summary = (android.widget.EditText) ViewBindings.findChildViewById(rootView, R.id.summary);
    this.summaryContainer = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, R.id.summary_container);
    this.timeLabel = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.time_label);
    this.titleLabel = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.title_label);
    this.treatmentContainer = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, R.id.treatment_container);
    this.treatmentName = (android.widget.AutoCompleteTextView) ViewBindings.findChildViewById(rootView, R.id.treatment_name);
    this.treatmentStrength = (android.widget.EditText) ViewBindings.findChildViewById(rootView, R.id.treatment_strength);
    this.treatmentUnit = (android.widget.EditText) ViewBindings.findChildViewById(rootView, R.id.treatment_unit);
    // Each of these lookups reads only rootView and writes its own field, so their order does not
    // affect the result.
    this.zoneLabel = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.zone_label);
    }
}
