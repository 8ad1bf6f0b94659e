/*
 * Binds the views of the R.layout.dailyRecord screen to typed fields, so callers reach each child
 * without repeated lookups. Both inflate overloads end in bind, and bind also accepts a root that
 * was inflated elsewhere. bind looks up its children in a fixed order and stops at the first one
 * that is absent, throwing an error that names that view's resource. Only when every lookup
 * succeeds does it call the private constructor, which then fetches nine further views itself
 * through requireView. The root must be a ConstraintLayout, because both bind and the constructor
 * cast it to one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.RangeSlider;
import com.garbenor.migraineapp.view.activity.dailyrecord.OverlapRangeView;
import com.garbenor.migraineapp.view.activity.dailyrecord.TimelineView;

import app.resources.R;

/**
 * Holds the views of the R.layout.dailyRecord layout. Instances come only from bind, which throws
 * if any lookup misses, so every field below is non-null once a binding
 * exists.
 */
public final class DailyRecordBinding implements ViewBinding {
  /**
   * The inflated root that getRoot returns. bind casts it to ConstraintLayout, and contentLayout
   * holds this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView startTimeText;

  @NonNull
  public final TextView endTimeText;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final View divider;

  /**
   * Filled from R.id.icon, not from an id that matches the field name.
   */
  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final EditText startInput;

  @NonNull
  public final EditText endInput;

  /**
   * Not a child lookup: bind assigns the root itself here, so this field and getRoot return the
   * same instance.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * label1Text to label3Text come from R.id.firstLabelText, secondLabelText and thirdLabelText in
   * that order. valueText1 to valueText3 and infoText1 to infoText2 follow the same first, second,
   * third id pattern.
   */
  @NonNull
  public final TextView label1Text;

  @NonNull
  public final TextView label2Text;

  @NonNull
  public final TextView label3Text;

  @NonNull
  public final OverlapRangeView overlapView;

  @NonNull
  public final RangeSlider rangeSlider;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView valueText1;

  @NonNull
  public final TextView valueText2;

  @NonNull
  public final TextView valueText3;

  /**
   * Filled from R.id.valueIcon.
   */
  @NonNull
  public final ImageView iconImage2;

  @NonNull
  public final TextView infoText1;

  @NonNull
  public final TextView infoText2;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TimelineView timelineView;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final TextView hintText;

  /**
   * bind does not pass in this field or the eight after it. The constructor fetches each one with
   * requireView, so a missing view here throws during construction, after all of bind's own checks
   * have passed.
   */
  @NonNull
  public final android.widget.Button deleteButton;

  @NonNull
  public final android.widget.TextView error;

  @NonNull
  public final android.view.View header;

  @NonNull
  public final android.widget.EditText inputMorningNote;

  @NonNull
  public final android.widget.EditText inputYesterdayNote;

  @NonNull
  public final android.widget.TextView notesSectionLabel;

  @NonNull
  public final android.widget.Button nowButton;

  @NonNull
  public final android.widget.ImageView sleepSliderBg;

  @NonNull
  public final android.widget.TextView sourceLabel;

  /**
   * Private, so bind is the only caller, and bind has already checked every argument for null. The
   * constructor stores the arguments, then does its own lookups for the remaining fields.
   */
  private DailyRecordBinding(@NonNull ConstraintLayout rootView, @NonNull TextView dateText,
      @NonNull TextView startTimeText, @NonNull TextView endTimeText,
      @NonNull LinearLayout detailsLayout, @NonNull View divider, @NonNull ImageView iconImage,
      @NonNull Button saveButton, @NonNull Button cancelButton, @NonNull View separator,
      @NonNull TextView headerText, @NonNull Guideline guideline,
      @NonNull FragmentContainerView fragmentContainer, @NonNull EditText startInput,
      @NonNull EditText endInput, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView label1Text, @NonNull TextView label2Text, @NonNull TextView label3Text,
      @NonNull OverlapRangeView overlapView, @NonNull RangeSlider rangeSlider,
      @NonNull ScrollView scrollView, @NonNull TextView valueText1, @NonNull TextView valueText2,
      @NonNull TextView valueText3, @NonNull ImageView iconImage2, @NonNull TextView infoText1,
      @NonNull TextView infoText2, @NonNull ConstraintLayout infoLayout,
      @NonNull TextView noteText, @NonNull TimelineView timelineView,
      @NonNull TextView footerText, @NonNull FrameLayout overlayFrame,
      @NonNull TextView hintText) {
    this.rootView = rootView;
    this.dateText = dateText;
    this.startTimeText = startTimeText;
    this.endTimeText = endTimeText;
    this.detailsLayout = detailsLayout;
    this.divider = divider;
    this.iconImage = iconImage;
    this.saveButton = saveButton;
    this.cancelButton = cancelButton;
    this.separator = separator;
    this.headerText = headerText;
    this.guideline = guideline;
    this.fragmentContainer = fragmentContainer;
    this.startInput = startInput;
    this.endInput = endInput;
    this.contentLayout = contentLayout;
    this.label1Text = label1Text;
    this.label2Text = label2Text;
    this.label3Text = label3Text;
    this.overlapView = overlapView;
    this.rangeSlider = rangeSlider;
    this.scrollView = scrollView;
    this.valueText1 = valueText1;
    this.valueText2 = valueText2;
    this.valueText3 = valueText3;
    this.iconImage2 = iconImage2;
    this.infoText1 = infoText1;
    this.infoText2 = infoText2;
    this.infoLayout = infoLayout;
    this.noteText = noteText;
    this.timelineView = timelineView;
    this.footerText = footerText;
    this.overlayFrame = overlayFrame;
    this.hintText = hintText;
    // Each cast assumes the view under that id has the field's type. A view of another type throws
    // ClassCastException here, not the missing-view error.
    this.deleteButton = (android.widget.Button) requireView(rootView, R.id.delete_button);
    this.error = (android.widget.TextView) requireView(rootView, R.id.error);
    this.header = (android.view.View) requireView(rootView, R.id.header);
    this.inputMorningNote = (android.widget.EditText) requireView(rootView, R.id.input_morning_note);
    this.inputYesterdayNote = (android.widget.EditText) requireView(rootView, R.id.input_yesterday_note);
    this.notesSectionLabel = (android.widget.TextView) requireView(rootView, R.id.notes_section_label);
    this.nowButton = (android.widget.Button) requireView(rootView, R.id.now_button);
    this.sleepSliderBg = (android.widget.ImageView) requireView(rootView, R.id.sleep_slider_bg);
    this.sourceLabel = (android.widget.TextView) requireView(rootView, R.id.source_label);
  }

  /**
   * Uses the same lookup as bind but throws straight away on a miss, because the constructor has
   * no labeled block to break out of. The message carries the resource name from getResourceName,
   * which has package:type/entry form.
   */
  @NonNull
  private static View requireView(@NonNull View rootView, int id) {
    View view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return view;
  }

  /**
   * Returns the root captured at construction; no lookup happens here.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the caller gets a free-standing root.
   */
  @NonNull
  public static DailyRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DailyRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attachToParent is kept false. The inflater can then size the root's
    // layout params for that parent and still return the layout's own root. Inflating with true
    // would return the parent instead, and bind cannot bind the parent.
    View root = inflater.inflate(R.layout.dailyRecord, parent, false);
    // When this flag is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the root is attached, so if a lookup throws, the root stays in the
    // parent.
    return bind(root);
  }

  /**
   * Takes any root inflated from this layout and resolves every required child. It returns a
   * binding only when all of them exist.
   */
  @NonNull
  public static DailyRecordBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the error below can name the missing view.
    int id;
    // A break from anywhere in this block skips the return and lands on the throw below, with id
    // still holding the lookup that failed. For example, if endTimeText is the first absent view,
    // id equals R.id.endTimeText when control reaches getResourceName.
    missingId: {
      id = R.id.dateText;
      // ViewBindings.findChildViewById searches the root's children and returns null on a miss,
      // which is the signal to break out.
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.startTimeText;
      TextView startTimeText = ViewBindings.findChildViewById(rootView, id);
      if (startTimeText == null) {
        break missingId;
      }

      id = R.id.endTimeText;
      TextView endTimeText = ViewBindings.findChildViewById(rootView, id);
      if (endTimeText == null) {
        break missingId;
      }

      id = R.id.detailsLayout;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The id here is R.id.icon, which does not match the field name iconImage.
      id = R.id.icon;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.startInput;
      EditText startInput = ViewBindings.findChildViewById(rootView, id);
      if (startInput == null) {
        break missingId;
      }

      id = R.id.endInput;
      EditText endInput = ViewBindings.findChildViewById(rootView, id);
      if (endInput == null) {
        break missingId;
      }

      // The root is cast here, not looked up, so it can never trigger the missing-view error. A
      // root that is not a ConstraintLayout throws ClassCastException at this point. Any view
      // missing from the lookups above is still reported first.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.firstLabelText;
      TextView label1Text = ViewBindings.findChildViewById(rootView, id);
      if (label1Text == null) {
        break missingId;
      }

      id = R.id.secondLabelText;
      TextView label2Text = ViewBindings.findChildViewById(rootView, id);
      if (label2Text == null) {
        break missingId;
      }

      id = R.id.thirdLabelText;
      TextView label3Text = ViewBindings.findChildViewById(rootView, id);
      if (label3Text == null) {
        break missingId;
      }

      id = R.id.overlapView;
      OverlapRangeView overlapView = ViewBindings.findChildViewById(rootView, id);
      if (overlapView == null) {
        break missingId;
      }

      id = R.id.rangeSlider;
      RangeSlider rangeSlider = ViewBindings.findChildViewById(rootView, id);
      if (rangeSlider == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.firstValueText;
      TextView valueText1 = ViewBindings.findChildViewById(rootView, id);
      if (valueText1 == null) {
        break missingId;
      }

      id = R.id.secondValueText;
      TextView valueText2 = ViewBindings.findChildViewById(rootView, id);
      if (valueText2 == null) {
        break missingId;
      }

      id = R.id.thirdValueText;
      TextView valueText3 = ViewBindings.findChildViewById(rootView, id);
      if (valueText3 == null) {
        break missingId;
      }

      id = R.id.valueIcon;
      ImageView iconImage2 = ViewBindings.findChildViewById(rootView, id);
      if (iconImage2 == null) {
        break missingId;
      }

      id = R.id.firstInfoText;
      TextView infoText1 = ViewBindings.findChildViewById(rootView, id);
      if (infoText1 == null) {
        break missingId;
      }

      id = R.id.secondInfoText;
      TextView infoText2 = ViewBindings.findChildViewById(rootView, id);
      if (infoText2 == null) {
        break missingId;
      }

      id = R.id.infoLayout;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.noteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.timelineView;
      TimelineView timelineView = ViewBindings.findChildViewById(rootView, id);
      if (timelineView == null) {
        break missingId;
      }

      id = R.id.footerText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.overlayFrame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // Reached only when no lookup broke out, so every argument is non-null. The root is cast
      // again for the rootView parameter.
      return new DailyRecordBinding((ConstraintLayout) rootView, dateText, startTimeText,
          endTimeText, detailsLayout, divider, iconImage, saveButton, cancelButton, separator,
          headerText, guideline, fragmentContainer, startInput, endInput, contentLayout, label1Text,
          label2Text, label3Text, overlapView, rangeSlider, scrollView, valueText1, valueText2,
          valueText3, iconImage2, infoText1, infoText2, infoLayout, noteText, timelineView,
          footerText, overlayFrame, hintText);
    }
    // id is the last value assigned before the break, so the message names the first missing view
    // in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
