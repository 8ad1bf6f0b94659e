/*
 * Binds the form_screen layout. Its FrameLayout root holds a scrolling form of texts, three
 * buttons, four FormInputView inputs, a plain text field, four SwitchWithActionView switches,
 * several section layouts and a loading frame with a progress bar. Both inflate methods feed bind,
 * which looks up twenty-seven required children in a fixed order. Bind stops at the first absent
 * child and throws a NullPointerException that names it. Only a complete pass reaches the private
 * constructor, so every public field of an instance refers to a view found under the root.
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;
import com.garbenor.migraineapp.view.widget.FormInputView;
import com.garbenor.migraineapp.view.widget.SwitchWithActionView;

public final class FormScreenBinding implements ViewBinding {
   /**
    * The FrameLayout root, private and reached through getRoot. It is distinct from contentFrame
    * and loadingFrame, which are children found by id.
    */
   @NonNull
   private final FrameLayout root;

   @NonNull
   public final TextView firstText;

   @NonNull
   public final LinearLayout firstRow;

   @NonNull
   public final TextView secondText;

   @NonNull
   public final Button primaryButton;

   @NonNull
   public final TextView thirdText;

   @NonNull
   public final Button secondaryButton;

   @NonNull
   public final ImageView icon;

   @NonNull
   public final Button tertiaryButton;

   @NonNull
   public final FrameLayout contentFrame;

   @NonNull
   public final FormInputView firstInput;

   @NonNull
   public final FormInputView secondInput;

   @NonNull
   public final FormInputView thirdInput;

   /**
    * A plain EditText, unlike the four FormInputView fields. It is looked up under
    * form_text_input, between the third and fourth inputs.
    */
   @NonNull
   public final EditText textInput;

   @NonNull
   public final FormInputView fourthInput;

   @NonNull
   public final LinearLayout formContainer;

   @NonNull
   public final LinearLayout sectionOne;

   @NonNull
   public final LinearLayout sectionTwo;

   @NonNull
   public final TextView fourthText;

   @NonNull
   public final FrameLayout loadingFrame;

   @NonNull
   public final ProgressBar progressBar;

   @NonNull
   public final LinearLayout sectionThree;

   @NonNull
   public final LinearLayout sectionFour;

   /**
    * Named container, but this is the ScrollView found under form_scroll_container. It is not
    * formContainer, which is the LinearLayout found under form_container.
    */
   @NonNull
   public final ScrollView container;

   /**
    * The four switches are the last four lookups in bind. A layout lacking all of them fails on
    * form_first_switch, and only after every other check has passed.
    */
   @NonNull
   public final SwitchWithActionView firstSwitch;

   @NonNull
   public final SwitchWithActionView secondSwitch;

   @NonNull
   public final SwitchWithActionView thirdSwitch;

   @NonNull
   public final SwitchWithActionView fourthSwitch;

   /**
    * Inflates with no parent. The root gets no container layout params and stays detached until
    * the caller adds getRoot() somewhere.
    */
   @NonNull
   public static FormScreenBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   /**
    * Inflates form_screen and binds it. When attachToParent is true, parent must be non-null,
    * since it is dereferenced to add the root.
    */
   @NonNull
   public static FormScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
         boolean attachToParent) {
      // parent is passed with false so the inflater can derive layout params from it without
      // attaching. Manual attachment below keeps the value given to bind as the form's own root,
      // not parent.
      View root = inflater.inflate(R.layout.form_screen, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   /**
    * Finds each child beneath rootView in the order of the steps below. rootView must be a
    * FrameLayout. The cast happens only in the return, after all twenty-seven lookups succeed, so
    * a wrong root type surfaces as ClassCastException rather than a missing-view error.
    */
   @NonNull
   public static FormScreenBinding bind(@NonNull View rootView) {
      // Each lookup sets id first, so a missing view is reported by its resource name.
      int id;
      // A break jumps past this block with id still holding the failed lookup. Falling through to
      // the return means every lookup found its view.
      missingId: {
         id = R.id.form_first_text;
         TextView firstText = ViewBindings.findChildViewById(rootView, id);
         if (firstText == null) {
            break missingId;
         }

         id = R.id.form_first_row;
         LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
         if (firstRow == null) {
            break missingId;
         }

         id = R.id.form_second_text;
         TextView secondText = ViewBindings.findChildViewById(rootView, id);
         if (secondText == null) {
            break missingId;
         }

         id = R.id.form_primary_button;
         Button primaryButton = ViewBindings.findChildViewById(rootView, id);
         if (primaryButton == null) {
            break missingId;
         }

         id = R.id.form_third_text;
         TextView thirdText = ViewBindings.findChildViewById(rootView, id);
         if (thirdText == null) {
            break missingId;
         }

         id = R.id.form_secondary_button;
         Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
         if (secondaryButton == null) {
            break missingId;
         }

         id = R.id.form_icon;
         ImageView icon = ViewBindings.findChildViewById(rootView, id);
         if (icon == null) {
            break missingId;
         }

         id = R.id.form_tertiary_button;
         Button tertiaryButton = ViewBindings.findChildViewById(rootView, id);
         if (tertiaryButton == null) {
            break missingId;
         }

         id = R.id.form_content_frame;
         FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
         if (contentFrame == null) {
            break missingId;
         }

         // The FormInputView lookups are interleaved with the EditText lookup. The third input is
         // checked before form_text_input, and the fourth input after it.
         id = R.id.form_first_input;
         FormInputView firstInput = ViewBindings.findChildViewById(rootView, id);
         if (firstInput == null) {
            break missingId;
         }

         id = R.id.form_second_input;
         FormInputView secondInput = ViewBindings.findChildViewById(rootView, id);
         if (secondInput == null) {
            break missingId;
         }

         id = R.id.form_third_input;
         FormInputView thirdInput = ViewBindings.findChildViewById(rootView, id);
         if (thirdInput == null) {
            break missingId;
         }

         // Example: if form_text_input is missing, the twelve lookups before it pass, and id is
         // set here. The break then skips the remaining fourteen lookups, and the message ends
         // with the form_text_input resource name.
         id = R.id.form_text_input;
         EditText textInput = ViewBindings.findChildViewById(rootView, id);
         if (textInput == null) {
            break missingId;
         }

         id = R.id.form_fourth_input;
         FormInputView fourthInput = ViewBindings.findChildViewById(rootView, id);
         if (fourthInput == null) {
            break missingId;
         }

         id = R.id.form_container;
         LinearLayout formContainer = ViewBindings.findChildViewById(rootView, id);
         if (formContainer == null) {
            break missingId;
         }

         id = R.id.form_section_one;
         LinearLayout sectionOne = ViewBindings.findChildViewById(rootView, id);
         if (sectionOne == null) {
            break missingId;
         }

         id = R.id.form_section_two;
         LinearLayout sectionTwo = ViewBindings.findChildViewById(rootView, id);
         if (sectionTwo == null) {
            break missingId;
         }

         id = R.id.form_fourth_text;
         TextView fourthText = ViewBindings.findChildViewById(rootView, id);
         if (fourthText == null) {
            break missingId;
         }

         id = R.id.form_loading_frame;
         FrameLayout loadingFrame = ViewBindings.findChildViewById(rootView, id);
         if (loadingFrame == null) {
            break missingId;
         }

         id = R.id.form_progress_bar;
         ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
         if (progressBar == null) {
            break missingId;
         }

         id = R.id.form_section_three;
         LinearLayout sectionThree = ViewBindings.findChildViewById(rootView, id);
         if (sectionThree == null) {
            break missingId;
         }

         id = R.id.form_section_four;
         LinearLayout sectionFour = ViewBindings.findChildViewById(rootView, id);
         if (sectionFour == null) {
            break missingId;
         }

         // Looked up by form_scroll_container but stored as container. A rename in the layout must
         // change this id, not the formContainer one.
         id = R.id.form_scroll_container;
         ScrollView container = ViewBindings.findChildViewById(rootView, id);
         if (container == null) {
            break missingId;
         }

         id = R.id.form_first_switch;
         SwitchWithActionView firstSwitch = ViewBindings.findChildViewById(rootView, id);
         if (firstSwitch == null) {
            break missingId;
         }

         id = R.id.form_second_switch;
         SwitchWithActionView secondSwitch = ViewBindings.findChildViewById(rootView, id);
         if (secondSwitch == null) {
            break missingId;
         }

         id = R.id.form_third_switch;
         SwitchWithActionView thirdSwitch = ViewBindings.findChildViewById(rootView, id);
         if (thirdSwitch == null) {
            break missingId;
         }

         id = R.id.form_fourth_switch;
         SwitchWithActionView fourthSwitch = ViewBindings.findChildViewById(rootView, id);
         if (fourthSwitch == null) {
            break missingId;
         }

         // Arguments are passed in lookup order, which is also the constructor's parameter order.
         // Many share a type, such as TextView, Button, FormInputView, SwitchWithActionView and
         // LinearLayout, so a swapped pair would compile and bind the wrong view.
         return new FormScreenBinding((FrameLayout) rootView, firstText, firstRow, secondText, primaryButton,
               thirdText, secondaryButton, icon, tertiaryButton, contentFrame, firstInput, secondInput, thirdInput,
               textInput, fourthInput, formContainer, sectionOne, sectionTwo, fourthText, loadingFrame, progressBar,
               sectionThree, sectionFour, container, firstSwitch, secondSwitch, thirdSwitch, fourthSwitch);
      }
      // The message carries the full resource name, package:id/entry, of whichever id the failed
      // step last assigned.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   /**
    * Only bind calls this, after all twenty-seven lookups have returned views, so every argument
    * is non-null.
    */
   private FormScreenBinding(@NonNull FrameLayout root, @NonNull TextView firstText, @NonNull LinearLayout firstRow,
         @NonNull TextView secondText, @NonNull Button primaryButton, @NonNull TextView thirdText,
         @NonNull Button secondaryButton, @NonNull ImageView icon, @NonNull Button tertiaryButton,
         @NonNull FrameLayout contentFrame, @NonNull FormInputView firstInput, @NonNull FormInputView secondInput,
         @NonNull FormInputView thirdInput, @NonNull EditText textInput, @NonNull FormInputView fourthInput,
         @NonNull LinearLayout formContainer, @NonNull LinearLayout sectionOne, @NonNull LinearLayout sectionTwo,
         @NonNull TextView fourthText, @NonNull FrameLayout loadingFrame, @NonNull ProgressBar progressBar,
         @NonNull LinearLayout sectionThree, @NonNull LinearLayout sectionFour, @NonNull ScrollView container,
         @NonNull SwitchWithActionView firstSwitch, @NonNull SwitchWithActionView secondSwitch,
         @NonNull SwitchWithActionView thirdSwitch, @NonNull SwitchWithActionView fourthSwitch) {
      this.root = root;
      this.firstText = firstText;
      this.firstRow = firstRow;
      this.secondText = secondText;
      this.primaryButton = primaryButton;
      this.thirdText = thirdText;
      this.secondaryButton = secondaryButton;
      this.icon = icon;
      this.tertiaryButton = tertiaryButton;
      this.contentFrame = contentFrame;
      this.firstInput = firstInput;
      this.secondInput = secondInput;
      this.thirdInput = thirdInput;
      this.textInput = textInput;
      this.fourthInput = fourthInput;
      this.formContainer = formContainer;
      this.sectionOne = sectionOne;
      this.sectionTwo = sectionTwo;
      this.fourthText = fourthText;
      this.loadingFrame = loadingFrame;
      this.progressBar = progressBar;
      this.sectionThree = sectionThree;
      this.sectionFour = sectionFour;
      this.container = container;
      this.firstSwitch = firstSwitch;
      this.secondSwitch = secondSwitch;
      this.thirdSwitch = thirdSwitch;
      this.fourthSwitch = fourthSwitch;
   }

   /**
    * Returns the FrameLayout that was inflated or passed to bind, typed so callers need no cast.
    */
   @Override
   @NonNull
   public FrameLayout getRoot() {
      return root;
   }
}
