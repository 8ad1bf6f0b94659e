/*
 * Inflates or wraps the profileSync layout, whose root must be a LinearLayout, and exposes its
 * views as typed fields. inflate creates the tree and passes its root to bind. bind looks up
 * forty-eight required views by id in a fixed order and casts the root partway through. It throws
 * with the name of the first id it cannot find. Once all are found, the private constructor stores
 * them with the root and then looks up thirty-six further views by other ids from that root.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.R;

import com.garbenor.migraineapp.view.widget.ProfileSyncView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProfileSyncBinding implements ViewBinding {
    /**
     * Root LinearLayout of the tree. bind casts rootView to this type between the sectionFive and
     * syncView lookups.
     */
    private final LinearLayout rootLayout;

    /**
     * actionButton through footerText come from the first twelve lookups in bind, made in the same
     * order as declared here, and each holds a view that was found.
     */
    public final Button actionButton;

    public final TextView titleText;

    public final View divider;

    public final EditText nameInput;

    public final EditText emailInput;

    public final EditText phoneInput;

    public final EditText addressInput;

    public final TextView statusText;

    public final TextView summaryText;

    public final LinearLayout detailsContainer;

    public final TextView hintText;

    public final TextView footerText;

    public final LinearLayout sectionOne;

    public final LinearLayout sectionTwo;

    public final LinearLayout sectionThree;

    public final LinearLayout sectionFour;

    public final LinearLayout sectionFive;

    public final LinearLayout sectionSix;

    /**
     * Declared as a custom widget class. findChildViewById is generic and takes its return type
     * from this target, so a view of another class under that id fails with ClassCastException at
     * the assignment in bind, not with the missing-view message.
     */
    public final ProfileSyncView syncView;

    public final LinearLayout rowOne;

    public final LinearLayout rowTwo;

    public final LinearLayout rowThree;

    public final LinearLayout rowFour;

    public final LinearLayout rowFive;

    public final LinearLayout rowSix;

    public final LinearLayout rowSeven;

    public final ScrollView scrollView;

    public final View separatorOne;

    public final View separatorTwo;

    /**
     * The two Spinner fields are bare references; this class sets no adapter or listener on them
     * or on any other view.
     */
    public final Spinner countrySpinner;

    public final Spinner regionSpinner;

    /**
     * valueOne to valueTwelve are twelve consecutive TextView lookups in bind, checked in numeric
     * order.
     */
    public final TextView valueOne;

    public final TextView valueTwo;

    public final TextView valueThree;

    public final TextView valueFour;

    public final TextView valueFive;

    public final TextView valueSix;

    public final TextView valueSeven;

    public final TextView valueEight;

    public final TextView valueNine;

    public final TextView valueTen;

    public final TextView valueEleven;

    public final TextView valueTwelve;

    /**
     * The three ImageView fields are looked up right after the twelve value views.
     */
    public final ImageView iconOne;

    public final ImageView iconTwo;

    public final ImageView iconThree;

    /**
     * footerLayout, confirmButton and helpText are the last three checks. A missing helpText is
     * reported only after all forty-seven earlier views were found.
     */
    public final LinearLayout footerLayout;

    public final Button confirmButton;

    public final TextView helpText;

    /**
     * With a null parent the root gets no parent layout params and stays unattached.
     */
    public static ProfileSyncBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ProfileSyncBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false for attachToRoot makes inflate return the layout root itself, which bind
        // needs to cast to LinearLayout. A non-null parent still provides the layout params.
        View root = inflater.inflate(R.layout.profileSync, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true and parent is null. The
            // one-argument overload never takes this path.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any view of class LinearLayout whose descendants carry the required ids, including a
     * tree inflated elsewhere. Only views beneath rootView are searched.
     */
    public static ProfileSyncBinding bind(View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        // id is set before every lookup, so a break leaves it naming the missing view. For
        // example, with actionButton, titleText and divider present but nameInput absent, id holds
        // R.id.profileNameInput when control leaves the block.
        missingId: {
            id = R.id.profileActionButton;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.profileTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.profileDivider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.profileNameInput;
            EditText nameInput = ViewBindings.findChildViewById(rootView, id);
            if (nameInput == null) {
                break missingId;
            }

            id = R.id.profileEmailInput;
            EditText emailInput = ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }

            id = R.id.profilePhoneInput;
            EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
            if (phoneInput == null) {
                break missingId;
            }

            id = R.id.profileAddressInput;
            EditText addressInput = ViewBindings.findChildViewById(rootView, id);
            if (addressInput == null) {
                break missingId;
            }

            id = R.id.profileStatusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.profileSummaryText;
            TextView summaryText = ViewBindings.findChildViewById(rootView, id);
            if (summaryText == null) {
                break missingId;
            }

            id = R.id.profileDetailsContainer;
            LinearLayout detailsContainer = ViewBindings.findChildViewById(rootView, id);
            if (detailsContainer == null) {
                break missingId;
            }

            id = R.id.profileHintText;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.profileFooterText;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = R.id.profileSectionOne;
            LinearLayout sectionOne = ViewBindings.findChildViewById(rootView, id);
            if (sectionOne == null) {
                break missingId;
            }

            id = R.id.profileSectionTwo;
            LinearLayout sectionTwo = ViewBindings.findChildViewById(rootView, id);
            if (sectionTwo == null) {
                break missingId;
            }

            id = R.id.profileSectionThree;
            LinearLayout sectionThree = ViewBindings.findChildViewById(rootView, id);
            if (sectionThree == null) {
                break missingId;
            }

            id = R.id.profileSectionFour;
            LinearLayout sectionFour = ViewBindings.findChildViewById(rootView, id);
            if (sectionFour == null) {
                break missingId;
            }

            id = R.id.profileSectionFive;
            LinearLayout sectionFive = ViewBindings.findChildViewById(rootView, id);
            if (sectionFive == null) {
                break missingId;
            }

            // The cast comes after the seventeen lookups through sectionFive. If one of those
            // seventeen is missing, the missing-id exception is thrown first. If all are present
            // and the root is not a LinearLayout, ClassCastException is thrown here, and no later
            // missing view is reported.
            LinearLayout rootLayout = (LinearLayout) rootView;

            // From here to the end of the block, a missing view is reported only if the root cast
            // above succeeded.
            id = R.id.profileSyncView;
            ProfileSyncView syncView = ViewBindings.findChildViewById(rootView, id);
            if (syncView == null) {
                break missingId;
            }

            id = R.id.profileRowOne;
            LinearLayout rowOne = ViewBindings.findChildViewById(rootView, id);
            if (rowOne == null) {
                break missingId;
            }

            id = R.id.profileRowTwo;
            LinearLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
            if (rowTwo == null) {
                break missingId;
            }

            id = R.id.profileRowThree;
            LinearLayout rowThree = ViewBindings.findChildViewById(rootView, id);
            if (rowThree == null) {
                break missingId;
            }

            id = R.id.profileRowFour;
            LinearLayout rowFour = ViewBindings.findChildViewById(rootView, id);
            if (rowFour == null) {
                break missingId;
            }

            id = R.id.profileRowFive;
            LinearLayout rowFive = ViewBindings.findChildViewById(rootView, id);
            if (rowFive == null) {
                break missingId;
            }

            id = R.id.profileRowSix;
            LinearLayout rowSix = ViewBindings.findChildViewById(rootView, id);
            if (rowSix == null) {
                break missingId;
            }

            id = R.id.profileRowSeven;
            LinearLayout rowSeven = ViewBindings.findChildViewById(rootView, id);
            if (rowSeven == null) {
                break missingId;
            }

            id = R.id.profileScrollView;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.profileSeparatorOne;
            View separatorOne = ViewBindings.findChildViewById(rootView, id);
            if (separatorOne == null) {
                break missingId;
            }

            id = R.id.profileSeparatorTwo;
            View separatorTwo = ViewBindings.findChildViewById(rootView, id);
            if (separatorTwo == null) {
                break missingId;
            }

            // Both spinners are required, so a layout without either one cannot be bound by this
            // method.
            id = R.id.profileCountrySpinner;
            Spinner countrySpinner = ViewBindings.findChildViewById(rootView, id);
            if (countrySpinner == null) {
                break missingId;
            }

            id = R.id.profileRegionSpinner;
            Spinner regionSpinner = ViewBindings.findChildViewById(rootView, id);
            if (regionSpinner == null) {
                break missingId;
            }

            // The block is left at the first failure among these twelve. For example, if valueFour
            // and valueNine are both absent, the message names profileValueFour.
            id = R.id.profileValueOne;
            TextView valueOne = ViewBindings.findChildViewById(rootView, id);
            if (valueOne == null) {
                break missingId;
            }

            id = R.id.profileValueTwo;
            TextView valueTwo = ViewBindings.findChildViewById(rootView, id);
            if (valueTwo == null) {
                break missingId;
            }

            id = R.id.profileValueThree;
            TextView valueThree = ViewBindings.findChildViewById(rootView, id);
            if (valueThree == null) {
                break missingId;
            }

            id = R.id.profileValueFour;
            TextView valueFour = ViewBindings.findChildViewById(rootView, id);
            if (valueFour == null) {
                break missingId;
            }

            id = R.id.profileValueFive;
            TextView valueFive = ViewBindings.findChildViewById(rootView, id);
            if (valueFive == null) {
                break missingId;
            }

            id = R.id.profileValueSix;
            TextView valueSix = ViewBindings.findChildViewById(rootView, id);
            if (valueSix == null) {
                break missingId;
            }

            id = R.id.profileValueSeven;
            TextView valueSeven = ViewBindings.findChildViewById(rootView, id);
            if (valueSeven == null) {
                break missingId;
            }

            id = R.id.profileValueEight;
            TextView valueEight = ViewBindings.findChildViewById(rootView, id);
            if (valueEight == null) {
                break missingId;
            }

            id = R.id.profileValueNine;
            TextView valueNine = ViewBindings.findChildViewById(rootView, id);
            if (valueNine == null) {
                break missingId;
            }

            id = R.id.profileValueTen;
            TextView valueTen = ViewBindings.findChildViewById(rootView, id);
            if (valueTen == null) {
                break missingId;
            }

            id = R.id.profileValueEleven;
            TextView valueEleven = ViewBindings.findChildViewById(rootView, id);
            if (valueEleven == null) {
                break missingId;
            }

            id = R.id.profileValueTwelve;
            TextView valueTwelve = ViewBindings.findChildViewById(rootView, id);
            if (valueTwelve == null) {
                break missingId;
            }

            // The three icon lookups follow the value views; a missing iconTwo is found only after
            // iconOne was present.
            id = R.id.profileIconOne;
            ImageView iconOne = ViewBindings.findChildViewById(rootView, id);
            if (iconOne == null) {
                break missingId;
            }

            id = R.id.profileIconTwo;
            ImageView iconTwo = ViewBindings.findChildViewById(rootView, id);
            if (iconTwo == null) {
                break missingId;
            }

            id = R.id.profileIconThree;
            ImageView iconThree = ViewBindings.findChildViewById(rootView, id);
            if (iconThree == null) {
                break missingId;
            }

            id = R.id.profileFooterLayout;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = R.id.profileConfirmButton;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.profileHelpText;
            TextView helpText = ViewBindings.findChildViewById(rootView, id);
            if (helpText == null) {
                break missingId;
            }

            // Reached only after all forty-eight lookups succeed. Arguments are positional and
            // must follow the constructor's parameter list. Many neighbours share a type, such as
            // the twelve value TextViews, so a swapped pair would still compile, and changing the
            // field order means changing this call to match.
            return new ProfileSyncBinding(rootLayout, actionButton, titleText, divider, nameInput, emailInput, phoneInput, addressInput, statusText, summaryText, detailsContainer, hintText, footerText, sectionOne, sectionTwo, sectionThree, sectionFour, sectionFive, rootLayout, syncView, rowOne, rowTwo, rowThree, rowFour, rowFive, rowSix, rowSeven, scrollView, separatorOne, separatorTwo, countrySpinner, regionSpinner, valueOne, valueTwo, valueThree, valueFour, valueFive, valueSix, valueSeven, valueEight, valueNine, valueTen, valueEleven, valueTwelve, iconOne, iconTwo, iconThree, footerLayout, confirmButton, helpText);
        }
        // Converts the failed id to its package:type/entry resource name for the message. This
        // runs only after a break.
        String missingId = rootView.getResources().getResourceName(id);
        // A required view that is missing shows up as this NullPointerException carrying the
        // resource name, never as a null field on a returned binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

  /**
   * btnConfirm through wearablesRow are set in the constructor from ids that bind does not check,
   * so their lookups never lead to the missing-view exception.
   */
  @NonNull
  public final android.widget.Button btnConfirm;

  @NonNull
  public final android.widget.Button btnDeleteAccount;

  @NonNull
  public final android.view.View dividerMenstruation;

  @NonNull
  public final android.widget.EditText editTextEmail;

  @NonNull
  public final android.widget.EditText editTextFirstName;

  @NonNull
  public final android.widget.EditText editTextGender;

  @NonNull
  public final android.widget.EditText editTextSureName;

  @NonNull
  public final android.widget.TextView labelChangePassword;

  @NonNull
  public final android.widget.TextView labelPasswordChanged;

  @NonNull
  public final android.widget.LinearLayout layoutMenstruation;

  @NonNull
  public final android.widget.TextView lblGoal;

  @NonNull
  public final android.widget.TextView lblSecondaryGoal;

  @NonNull
  public final android.view.View mainContent;

  /**
   * Has the same class as syncView but is read from a different id.
   */
  @NonNull
  public final com.garbenor.migraineapp.view.widget.ProfileSyncView profileSyncView;

  @NonNull
  public final android.view.View relativeBirthdate;

  @NonNull
  public final android.view.View relativePassword;

  @NonNull
  public final android.view.View splitEmail;

  @NonNull
  public final android.view.View splitPassword;

  @NonNull
  public final android.widget.Spinner spnObjective;

  @NonNull
  public final android.widget.Spinner spnSecondaryObjective;

  @NonNull
  public final android.widget.TextView textViewBirthdate;

  @NonNull
  public final android.widget.TextView textViewEmail;

  @NonNull
  public final android.widget.TextView textViewFirstName;

  @NonNull
  public final android.widget.TextView textViewGender;

  @NonNull
  public final android.widget.TextView textViewMenstruation;

  @NonNull
  public final android.widget.TextView textViewOptInOfMarketing;

  @NonNull
  public final android.widget.TextView textViewOptInOfMarketingHelp;

  @NonNull
  public final android.widget.TextView textViewOptInOfResearch;

  @NonNull
  public final android.widget.TextView textViewOptInOfResearchHelp;

  @NonNull
  public final android.widget.TextView textViewSureName;

  @NonNull
  public final android.widget.TextView textViewTitle;

  @NonNull
  public final android.widget.ImageView toggleButtonHasMenstruation;

  @NonNull
  public final android.widget.ImageView toggleButtonOptoutOfMarketing;

  @NonNull
  public final android.widget.ImageView toggleButtonOptoutOfResearch;

  @NonNull
  public final android.view.View wearables;

  @NonNull
  public final android.view.View wearablesRow;

    /**
     * Private, so it is reached only through bind. It stores each parameter into its like-named
     * field in order, then runs the thirty-six extra lookups against the same root.
     */
    private ProfileSyncBinding(LinearLayout rootLayout, Button actionButton, TextView titleText,
            View divider, EditText nameInput, EditText emailInput, EditText phoneInput,
            EditText addressInput, TextView statusText, TextView summaryText,
            LinearLayout detailsContainer, TextView hintText, TextView footerText,
            LinearLayout sectionOne, LinearLayout sectionTwo, LinearLayout sectionThree,
            LinearLayout sectionFour, LinearLayout sectionFive, LinearLayout sectionSix,
            ProfileSyncView syncView, LinearLayout rowOne, LinearLayout rowTwo,
            LinearLayout rowThree, LinearLayout rowFour, LinearLayout rowFive, LinearLayout rowSix,
            LinearLayout rowSeven, ScrollView scrollView, View separatorOne, View separatorTwo,
            Spinner countrySpinner, Spinner regionSpinner, TextView valueOne, TextView valueTwo,
            TextView valueThree, TextView valueFour, TextView valueFive, TextView valueSix,
            TextView valueSeven, TextView valueEight, TextView valueNine, TextView valueTen,
            TextView valueEleven, TextView valueTwelve, ImageView iconOne, ImageView iconTwo,
            ImageView iconThree, LinearLayout footerLayout, Button confirmButton,
            TextView helpText) {
        this.rootLayout = rootLayout;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.divider = divider;
        this.nameInput = nameInput;
        this.emailInput = emailInput;
        this.phoneInput = phoneInput;
        this.addressInput = addressInput;
        this.statusText = statusText;
        this.summaryText = summaryText;
        this.detailsContainer = detailsContainer;
        this.hintText = hintText;
        this.footerText = footerText;
        this.sectionOne = sectionOne;
        this.sectionTwo = sectionTwo;
        this.sectionThree = sectionThree;
        this.sectionFour = sectionFour;
        this.sectionFive = sectionFive;
        this.sectionSix = sectionSix;
        this.syncView = syncView;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.rowFour = rowFour;
        this.rowFive = rowFive;
        this.rowSix = rowSix;
        this.rowSeven = rowSeven;
        this.scrollView = scrollView;
        this.separatorOne = separatorOne;
        this.separatorTwo = separatorTwo;
        this.countrySpinner = countrySpinner;
        this.regionSpinner = regionSpinner;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
        this.valueFive = valueFive;
        this.valueSix = valueSix;
        this.valueSeven = valueSeven;
        this.valueEight = valueEight;
        this.valueNine = valueNine;
        this.valueTen = valueTen;
        this.valueEleven = valueEleven;
        this.valueTwelve = valueTwelve;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.footerLayout = footerLayout;
        this.confirmButton = confirmButton;
        this.helpText = helpText;
    // Each lookup searches the views beneath rootLayout, and its result is cast to the field's
    // declared type. A view of a different class under one of these ids throws ClassCastException
    // while the binding is built.
    this.btnConfirm = (android.widget.Button) ViewBindings.findChildViewById(rootLayout, R.id.btn_confirm);
    this.btnDeleteAccount = (android.widget.Button) ViewBindings.findChildViewById(rootLayout, R.id.btn_delete_account);
    this.dividerMenstruation = (android.view.View) ViewBindings.findChildViewById(rootLayout, R.id.divider_menstruation);
    this.editTextEmail = (android.widget.EditText) ViewBindings.findChildViewById(rootLayout, R.id.edit_text_email);
    this.editTextFirstName = (android.widget.EditText) ViewBindings.findChildViewById(rootLayout, R.id.edit_text_first_name);
    this.editTextGender = (android.widget.EditText) ViewBindings.findChildViewById(rootLayout, R.id.edit_text_gender);
    this.editTextSureName = (android.widget.EditText) ViewBindings.findChildViewById(rootLayout, R.id.edit_text_sure_name);
    this.labelChangePassword = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.label_change_password);
    this.labelPasswordChanged = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.label_password_changed);
    this.layoutMenstruation = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootLayout, R.id.layout_menstruation);
    this.lblGoal = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.lbl_goal);
    this.lblSecondaryGoal = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.lbl_secondary_goal);
    this.mainContent = (android.view.View) ViewBindings.findChildViewById(rootLayout, R.id.main_content);
    // The cast here uses the same custom widget class as syncView.
    this.profileSyncView = (com.garbenor.migraineapp.view.widget.ProfileSyncView) ViewBindings.findChildViewById(rootLayout, R.id.profile_sync_view);
    this.relativeBirthdate = (android.view.View) ViewBindings.findChildViewById(rootLayout, R.id.relative_birthdate);
    this.relativePassword = (android.view.View) ViewBindings.findChildViewById(rootLayout, R.id.relative_password);
    this.splitEmail = (android.view.View) ViewBindings.findChildViewById(rootLayout, R.id.split_email);
    this.splitPassword = (android.view.View) ViewBindings.findChildViewById(rootLayout, R.id.split_password);
    this.spnObjective = (android.widget.Spinner) ViewBindings.findChildViewById(rootLayout, R.id.spn_objective);
    this.spnSecondaryObjective = (android.widget.Spinner) ViewBindings.findChildViewById(rootLayout, R.id.spn_secondary_objective);
    this.textViewBirthdate = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.text_view_birthdate);
    this.textViewEmail = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.text_view_email);
    this.textViewFirstName = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.text_view_first_name);
    this.textViewGender = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.text_view_gender);
    this.textViewMenstruation = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.text_view_menstruation);
    this.textViewOptInOfMarketing = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.text_view_opt_in_of_marketing);
    this.textViewOptInOfMarketingHelp = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.text_view_opt_in_of_marketing_help);
    this.textViewOptInOfResearch = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.text_view_opt_in_of_research);
    this.textViewOptInOfResearchHelp = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.text_view_opt_in_of_research_help);
    this.textViewSureName = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.text_view_sure_name);
    this.textViewTitle = (android.widget.TextView) ViewBindings.findChildViewById(rootLayout, R.id.text_view_title);
    this.toggleButtonHasMenstruation = (android.widget.ImageView) ViewBindings.findChildViewById(rootLayout, R.id.toggle_button_has_menstruation);
    this.toggleButtonOptoutOfMarketing = (android.widget.ImageView) ViewBindings.findChildViewById(rootLayout, R.id.toggle_button_optout_of_marketing);
    this.toggleButtonOptoutOfResearch = (android.widget.ImageView) ViewBindings.findChildViewById(rootLayout, R.id.toggle_button_optout_of_research);
    this.wearables = (android.view.View) ViewBindings.findChildViewById(rootLayout, R.id.wearables);
    this.wearablesRow = (android.view.View) ViewBindings.findChildViewById(rootLayout, R.id.wearables_row);
    }

    @Override
    public LinearLayout getRoot() {
        // Returns the LinearLayout that bind cast from rootView.
        return rootLayout;
    }
}
