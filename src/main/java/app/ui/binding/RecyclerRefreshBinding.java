/*
 * Collects the views of the R.layout.recyclerRefresh layout, including a nested header binding and
 * a nested banner binding. inflate creates the layout, optionally adds it to a parent and passes
 * the root to bind. bind checks eleven views in a fixed order, throws for the first one absent,
 * and hands the rest to the constructor. The constructor then fills six more fields with its own
 * lookups under the root, so building a binding runs two rounds of lookups.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

/**
 * Holds the views of the R.layout.recyclerRefresh layout. They are found once in bind and stay
 * fixed for the life of the binding. The root must be a LinearLayout.
 */
public final class RecyclerRefreshBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final TextView firstText;

  public final TextView secondText;

  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout refreshLayout;

  /**
   * Nested binding for the header. It wraps the view found under R.id.refreshHeader, not
   * that view itself.
   */
  public final TwoTextBinding2 headerBinding;

  public final LinearLayout panelOne;

  public final LinearLayout panelTwo;

  public final LinearLayout panelThree;

  public final TextView labelOne;

  public final TextView labelTwo;

  public final FrameLayout container;

  /**
   * This field and the five after it are not constructor parameters. The constructor sets them
   * from lookups by R.id.header_layout, change_name_banner, region_chat_layout, invite_button,
   * later_button and join_button, outside bind's missing-view checks.
   */
  @NonNull
  public final android.widget.LinearLayout headerLayout;

  @NonNull
  public final ChangeNameBannerBinding changeNameBanner;

  @NonNull
  public final android.widget.LinearLayout regionChatLayout;

  @NonNull
  public final android.widget.Button inviteButton;

  @NonNull
  public final android.widget.Button laterButton;

  @NonNull
  public final android.widget.Button joinButton;

  private RecyclerRefreshBinding(
      LinearLayout rootView, TextView firstText, TextView secondText, RecyclerView recyclerView,
      SwipeRefreshLayout refreshLayout, TwoTextBinding2 headerBinding,
      LinearLayout panelOne, LinearLayout panelTwo,
      LinearLayout panelThree, TextView labelOne,
      TextView labelTwo, FrameLayout container) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.secondText = secondText;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.headerBinding = headerBinding;
    this.panelOne = panelOne;
    this.panelTwo = panelTwo;
    this.panelThree = panelThree;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.container = container;
    // These lookups run after the eleven passed-in fields are set. Each explicit cast throws
    // ClassCastException if the view found has a different type.
    this.headerLayout = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, R.id.header_layout);
    // This field keeps the binding that ChangeNameBannerBinding.bind returns for the view found
    // under R.id.change_name_banner, not that view itself.
    this.changeNameBanner = ChangeNameBannerBinding.bind(ViewBindings.findChildViewById(rootView, R.id.change_name_banner));
    this.regionChatLayout = (android.widget.LinearLayout) ViewBindings.findChildViewById(rootView, R.id.region_chat_layout);
    this.inviteButton = (android.widget.Button) ViewBindings.findChildViewById(rootView, R.id.invite_button);
    this.laterButton = (android.widget.Button) ViewBindings.findChildViewById(rootView, R.id.later_button);
    this.joinButton = (android.widget.Button) ViewBindings.findChildViewById(rootView, R.id.join_button);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static RecyclerRefreshBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RecyclerRefreshBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater uses the parent only for layout params. Attaching happens in addView below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.recyclerRefresh, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecyclerRefreshBinding bind(View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id on the first missing view. For
    // example, if the swipe-refresh layout is absent, id is R.id.refreshSwipeLayout and the seven
    // later lookups are skipped.
    missingId: {
      id = R.id.refreshFirstText;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.refreshSecondText;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.refreshRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshSwipeLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.refreshHeader;
      // The header is found as a plain View because only its binding is kept. It is null-checked
      // first, so a missing header is reported here under R.id.refreshHeader.
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }
      // This runs before the panel, label and container lookups, so anything it throws comes ahead
      // of a report that one of those views is missing.
      TwoTextBinding2 headerBinding = TwoTextBinding2.bind(headerView);

      id = R.id.refreshPanelOne;
      LinearLayout panelOne = ViewBindings.findChildViewById(rootView, id);
      if (panelOne == null) {
        break missingId;
      }

      id = R.id.refreshPanelTwo;
      LinearLayout panelTwo = ViewBindings.findChildViewById(rootView, id);
      if (panelTwo == null) {
        break missingId;
      }

      id = R.id.refreshPanelThree;
      LinearLayout panelThree = ViewBindings.findChildViewById(rootView, id);
      if (panelThree == null) {
        break missingId;
      }

      id = R.id.refreshLabelOne;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.refreshLabelTwo;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.refreshContainer;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after all eleven checks pass, and this call then runs
      // the constructor's six further lookups.
      return new RecyclerRefreshBinding((LinearLayout) rootView, firstText, secondText,
          recyclerView, refreshLayout, headerBinding, panelOne, panelTwo, panelThree, labelOne,
          labelTwo, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
