/*
 * Binds the sleep_icon layout, a FrameLayout root holding a custom SleepIconContainer among plain
 * image and text views. bind looks up seven required views in a fixed order, from icon_frame
 * through sleep_text3, and throws naming the first one absent. On success the private constructor
 * stores them and then runs five more lookups of its own for first_image, first_text,
 * second_image, second_text and third_text, which are not required. Callers reach the root through
 * getRoot and the parts through the public final fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garbenor.migraineapp.view.widget.SleepIconContainer;

import app.resources.R;

public final class SleepIconBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout iconFrame;

  @NonNull
  public final SleepIconContainer sleepIconContainer;

  @NonNull
  public final ImageView sleepImage1;

  @NonNull
  public final ImageView sleepImage2;

  @NonNull
  public final TextView sleepText1;

  @NonNull
  public final TextView sleepText2;

  @NonNull
  public final TextView sleepText3;

  @NonNull
  public final android.widget.ImageView firstImage;

  @NonNull
  public final android.widget.TextView firstText;

  @NonNull
  public final android.widget.ImageView secondImage;

  @NonNull
  public final android.widget.TextView secondText;

  @NonNull
  public final android.widget.TextView thirdText;

  private SleepIconBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout iconFrame,
      @NonNull SleepIconContainer sleepIconContainer, @NonNull ImageView sleepImage1,
      @NonNull ImageView sleepImage2, @NonNull TextView sleepText1, @NonNull TextView sleepText2,
      @NonNull TextView sleepText3) {
    this.rootView = rootView;
    this.iconFrame = iconFrame;
    this.sleepIconContainer = sleepIconContainer;
    this.sleepImage1 = sleepImage1;
    this.sleepImage2 = sleepImage2;
    this.sleepText1 = sleepText1;
    this.sleepText2 = sleepText2;
    this.sleepText3 = sleepText3;
    // These lookups run after the required fields are set and search the same root. Their results
    // are stored without a null check, unlike bind's lookups.
    this.firstImage = (android.widget.ImageView) ViewBindings.findChildViewById(rootView, R.id.first_image);
    this.firstText = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.first_text);
    this.secondImage = (android.widget.ImageView) ViewBindings.findChildViewById(rootView, R.id.second_image);
    this.secondText = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.second_text);
    this.thirdText = (android.widget.TextView) ViewBindings.findChildViewById(rootView, R.id.third_text);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SleepIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SleepIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the returned view as the layout root.
    // parent must be non-null when attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.sleep_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SleepIconBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by its resource name.
    int id;
    missingId: {
      // Order matters for the error: with icon_frame present but sleep_image1 and sleep_text3
      // missing, the message names sleep_image1.
      id = R.id.icon_frame;
      FrameLayout iconFrame = ViewBindings.findChildViewById(rootView, id);
      if (iconFrame == null) {
        break missingId;
      }

      id = R.id.sleep_icon_container;
      // The variable's type makes this lookup return a SleepIconContainer. A different view class
      // under sleep_icon_container fails with ClassCastException instead of the missing-view
      // message.
      SleepIconContainer sleepIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (sleepIconContainer == null) {
        break missingId;
      }

      id = R.id.sleep_image1;
      ImageView sleepImage1 = ViewBindings.findChildViewById(rootView, id);
      if (sleepImage1 == null) {
        break missingId;
      }

      id = R.id.sleep_image2;
      ImageView sleepImage2 = ViewBindings.findChildViewById(rootView, id);
      if (sleepImage2 == null) {
        break missingId;
      }

      id = R.id.sleep_text1;
      TextView sleepText1 = ViewBindings.findChildViewById(rootView, id);
      if (sleepText1 == null) {
        break missingId;
      }

      id = R.id.sleep_text2;
      TextView sleepText2 = ViewBindings.findChildViewById(rootView, id);
      if (sleepText2 == null) {
        break missingId;
      }

      id = R.id.sleep_text3;
      TextView sleepText3 = ViewBindings.findChildViewById(rootView, id);
      if (sleepText3 == null) {
        break missingId;
      }

      // The FrameLayout cast on the root happens only here, after all seven lookups succeed.
      return new SleepIconBinding((FrameLayout) rootView, iconFrame, sleepIconContainer,
          sleepImage1, sleepImage2, sleepText1, sleepText2, sleepText3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
