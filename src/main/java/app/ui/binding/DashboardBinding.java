/*
 * Binds the views of the dashboard layout into typed fields. inflate creates the tree from the
 * layout and passes the root to bind. bind first finds the included header and wraps it in a
 * SimpleTextBinding, then checks eleven further IDs one after another and throws at the first
 * missing one. The private constructor stores the header binding and the eleven views, then looks
 * up fifteen more IDs from the root without checking them. getRoot hands back the ConstraintLayout
 * the lookups ran against.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

/**
 * Only bind can create instances, so the header binding and the eleven checked views are present
 * in any instance.
 */
public final class DashboardBinding implements ViewBinding {
    /**
     * Holds the root passed to bind, cast to ConstraintLayout only after every required lookup has
     * succeeded.
     */
    private final ConstraintLayout rootView;

    /**
     * Wraps the view found under header_include. The header's own views are reached through this
     * binding, not through fields of this class.
     */
    public final SimpleTextBinding headerInclude;

    public final Button firstButton;

    public final Button secondButton;

    public final Button thirdButton;

    public final ImageView dashboardImage;

    public final TextView dashboardLabel;

    public final View divider;

    public final TextView dashboardDescription;

    public final RecyclerView dashboardList;

    public final TextView primaryText;

    public final TextView secondaryText;

    public final TextView captionText;

    /**
     * Inflates with no parent, so the root gets no parent layout parameters and stays detached
     * until the caller adds it.
     */
    public static DashboardBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static DashboardBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.dashboard, viewGroup, false);
        // When attachToParent is true, viewGroup must be non-null, or addView throws.
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

  /**
   * bind never checks these fifteen fields. The constructor fills them by searching the root, so a
   * layout lacking any of these IDs still binds.
   */
  @NonNull
  public final android.widget.Button actionButton;

  @NonNull
  public final com.github.mikephil.charting.charts.LineChart chart;

  @NonNull
  public final android.widget.Button actionButton2;

  @NonNull
  public final android.widget.Button emptyStateActionButton;

  @NonNull
  public final android.widget.LinearLayout emptyStateContainer;

  @NonNull
  public final android.widget.Button extraButton;

  @NonNull
  public final android.widget.ImageView imageView;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView journeyList;

  @NonNull
  public final android.widget.LinearLayout progressContainer;

  @NonNull
  public final android.widget.TextView reliefsFilter;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView secondListView;

  @NonNull
  public final android.view.View spacer;

  @NonNull
  public final android.widget.LinearLayout symptomCardContainer;

  @NonNull
  public final android.widget.LinearLayout symptomCardPremiumContainer;

  @NonNull
  public final android.widget.TextView symptomsFilter;


    /**
     * Arguments must follow bind's lookup order. The three Buttons and five TextViews share types,
     * so a swapped argument compiles and binds the wrong view.
     */
    private DashboardBinding(ConstraintLayout constraintLayout, SimpleTextBinding simpleTextBinding,
            Button button, Button button2, Button button3, ImageView imageView,
            TextView textView, View view, TextView textView2,
            RecyclerView recyclerView, TextView textView3, TextView textView4,
            TextView textView5) {
        this.rootView = constraintLayout;
        this.headerInclude = simpleTextBinding;
        this.firstButton = button;
        this.secondButton = button2;
        this.thirdButton = button3;
        this.dashboardImage = imageView;
        this.dashboardLabel = textView;
        this.divider = view;
        this.dashboardDescription = textView2;
        this.dashboardList = recyclerView;
        this.primaryText = textView3;
        this.secondaryText = textView4;
        this.captionText = textView5;
    // These searches begin at the root passed to bind and run only after all checked fields are
    // assigned.
    this.actionButton = (android.widget.Button) ViewBindings.findChildViewById(constraintLayout, R.id.action_button);
    this.chart = (com.github.mikephil.charting.charts.LineChart) ViewBindings.findChildViewById(constraintLayout, R.id.chart);
    this.actionButton2 = (android.widget.Button) ViewBindings.findChildViewById(constraintLayout, R.id.action_button2);
    this.emptyStateActionButton = (android.widget.Button) ViewBindings.findChildViewById(constraintLayout, R.id.empty_state_action_button);
    this.emptyStateContainer = (android.widget.LinearLayout) ViewBindings.findChildViewById(constraintLayout, R.id.empty_state_container);
    this.extraButton = (android.widget.Button) ViewBindings.findChildViewById(constraintLayout, R.id.extra_button);
    this.imageView = (android.widget.ImageView) ViewBindings.findChildViewById(constraintLayout, R.id.image_view);
    this.journeyList = (androidx.recyclerview.widget.RecyclerView) ViewBindings.findChildViewById(constraintLayout, R.id.journey_list);
    this.progressContainer = (android.widget.LinearLayout) ViewBindings.findChildViewById(constraintLayout, R.id.progress_container);
    this.reliefsFilter = (android.widget.TextView) ViewBindings.findChildViewById(constraintLayout, R.id.reliefs_filter);
    this.secondListView = (androidx.recyclerview.widget.RecyclerView) ViewBindings.findChildViewById(constraintLayout, R.id.second_list_view);
    this.spacer = (android.view.View) ViewBindings.findChildViewById(constraintLayout, R.id.spacer);
    this.symptomCardContainer = (android.widget.LinearLayout) ViewBindings.findChildViewById(constraintLayout, R.id.symptom_card_container);
    this.symptomCardPremiumContainer = (android.widget.LinearLayout) ViewBindings.findChildViewById(constraintLayout, R.id.symptom_card_premium_container);
    this.symptomsFilter = (android.widget.TextView) ViewBindings.findChildViewById(constraintLayout, R.id.symptoms_filter);
    }

    /**
     * Two ID variables track progress: id covers the header step and childId covers every lookup
     * after it. They are merged before the single throw at the end.
     */
    public static DashboardBinding bind(View view) {
        int id = R.id.header_include;
        // The included header is looked up first and wrapped in its own binding before any other
        // view is checked. If it is absent, id still holds header_include for the error message.
        View headerView = ViewBindings.findChildViewById(view, id);
        if (headerView != null) {
            SimpleTextBinding headerBinding = SimpleTextBinding.bind(headerView);
            // childId always holds the ID tried most recently, so the exception names the first view
            // that was not found.
            int childId = R.id.first_button;
            Button button = (Button) ViewBindings.findChildViewById(view, childId);
            if (button != null) {
                childId = R.id.second_button;
                Button button2 = (Button) ViewBindings.findChildViewById(view, childId);
                if (button2 != null) {
                    childId = R.id.third_button;
                    Button button3 = (Button) ViewBindings.findChildViewById(view, childId);
                    if (button3 != null) {
                        childId = R.id.dashboard_image;
                        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, childId);
                        if (imageView != null) {
                            childId = R.id.dashboard_label;
                            TextView textView = (TextView) ViewBindings.findChildViewById(view, childId);
                            if (textView != null) {
                                childId = R.id.divider;
                                View divider = ViewBindings.findChildViewById(view, childId);
                                if (divider != null) {
                                    childId = R.id.dashboard_description;
                                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, childId);
                                    if (textView2 != null) {
                                        childId = R.id.dashboard_list;
                                        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, childId);
                                        if (recyclerView != null) {
                                            childId = R.id.primary_text;
                                            TextView textView3 = (TextView) ViewBindings.findChildViewById(view, childId);
                                            if (textView3 != null) {
                                                childId = R.id.secondary_text;
                                                TextView textView4 = (TextView) ViewBindings.findChildViewById(view, childId);
                                                if (textView4 != null) {
                                                    childId = R.id.caption_text;
                                                    TextView textView5 = (TextView) ViewBindings.findChildViewById(view, childId);
                                                    if (textView5 != null) {
                                                        // Reached only when all twelve lookups returned a
                                                        // view. The root is cast here, so a root that is not
                                                        // a ConstraintLayout throws ClassCastException at
                                                        // this point.
                                                        return new DashboardBinding((ConstraintLayout) view, headerBinding, button, button2, button3, imageView, textView,
                                                                divider, textView2, recyclerView, textView3, textView4, textView5);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Copies the failing child ID into id so the shared throw below names it. For example,
            // if divider is missing, childId holds divider and the message names divider instead
            // of header_include.
            id = childId;
        }
        // Reached either directly when the header is missing or after the copy above.
        // getResourceName turns id into a readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Returns the root that bind received, which inflate may already have added to the parent.
     */
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
