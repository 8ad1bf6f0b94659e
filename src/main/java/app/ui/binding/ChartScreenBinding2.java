/*
 * Holds typed references to the views of the chart_screen_2 layout, so a screen can reach its
 * button, texts, two line charts and included sections without repeated lookups. Callers either
 * inflate the layout through one of the inflate methods or hand an existing root view to bind, and
 * both paths end in bind. Bind looks up each of seventeen required children by id and stops at the
 * first one absent. Only when all seventeen succeed does it call the private constructor, so every
 * public field of a built instance refers to a view that was found. A missing view ends in a
 * NullPointerException that names that view's resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;
import com.github.mikephil.charting.charts.LineChart;

public final class ChartScreenBinding2 implements ViewBinding {
   /**
    * The layout root, cast to RelativeLayout in bind. It is kept private and handed out only
    * through getRoot.
    */
   @NonNull
   private final RelativeLayout root;

   @NonNull
   public final Button actionButton;

   @NonNull
   public final LinearLayout bottomLayout;

   @NonNull
   public final TextView captionText;

   /**
    * Built by passing the view found under chart_first_section to SectionBinding.bind, as part of
    * this class's bind.
    */
   @NonNull
   public final SectionBinding firstSection;

   /**
    * Same as firstSection, but for the view under chart_second_section. Both fields share a type,
    * so mixing them up still compiles.
    */
   @NonNull
   public final SectionBinding secondSection;

   @NonNull
   public final LineChart firstChart;

   @NonNull
   public final LineChart secondChart;

   @NonNull
   public final LinearLayout chartContainer;

   @NonNull
   public final LinearLayout footerLayout;

   @NonNull
   public final FrameLayout overlayFrame;

   @NonNull
   public final ImageView overlayIcon;

   @NonNull
   public final ProgressBar loadingBar;

   /**
    * Built by passing the view found under chart_legend_section to LegendSectionBinding.bind,
    * before any of the chart or text lookups run.
    */
   @NonNull
   public final LegendSectionBinding legendSection;

   @NonNull
   public final NestedScrollView scrollView;

   @NonNull
   public final TextView subtitleText;

   @NonNull
   public final TextView titleText;

   @NonNull
   public final TextView valueText;

   /**
    * With no parent, the inflated root gets no parent-derived layout params and stays detached.
    * The caller must add getRoot() to a container itself.
    */
   @NonNull
   public static ChartScreenBinding2 inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   /**
    * Inflates chart_screen_2 and binds it. When attachToParent is true, parent must be non-null,
    * because it is dereferenced to add the view.
    */
   @NonNull
   public static ChartScreenBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
         boolean attachToParent) {
      // Passing parent with false lets the inflater build layout params suited to parent without
      // attaching. Attachment is done by hand below, so the view handed to bind is the layout root
      // itself rather than parent.
      View root = inflater.inflate(R.layout.chart_screen_2, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   /**
    * Resolves every required child under rootView in a fixed order, then builds the binding.
    * rootView must have a RelativeLayout root. The cast happens only in the return, so a root of
    * another type fails with ClassCastException after all lookups have passed, not with a
    * missing-view error.
    */
   @NonNull
   public static ChartScreenBinding2 bind(@NonNull View rootView) {
      // Each lookup sets id first, so a missing view is reported by its resource name.
      int id;
      // A break leaves this block with id still set to the lookup that failed. Only a complete run
      // reaches the return inside the block.
      missingId: {
         id = R.id.chart_action_button;
         Button actionButton = ViewBindings.findChildViewById(rootView, id);
         if (actionButton == null) {
            break missingId;
         }

         id = R.id.chart_first_section;
         View firstSectionView = ViewBindings.findChildViewById(rootView, id);
         if (firstSectionView == null) {
            break missingId;
         }
         // The section view is bound right after it is found, before the later lookups. Whatever
         // SectionBinding.bind does with the section happens before the checks for the charts and
         // texts.
         SectionBinding firstSection = SectionBinding.bind(firstSectionView);

         id = R.id.chart_second_section;
         View secondSectionView = ViewBindings.findChildViewById(rootView, id);
         if (secondSectionView == null) {
            break missingId;
         }
         SectionBinding secondSection = SectionBinding.bind(secondSectionView);

         id = R.id.chart_legend_section;
         View legendSectionView = ViewBindings.findChildViewById(rootView, id);
         if (legendSectionView == null) {
            break missingId;
         }
         LegendSectionBinding legendSection = LegendSectionBinding.bind(legendSectionView);

         // Example: if chart_first_chart is absent, the button lookup and the three section
         // lookups pass. Then id becomes chart_first_chart here, the break skips the remaining
         // twelve lookups, and the error names chart_first_chart.
         id = R.id.chart_first_chart;
         LineChart firstChart = ViewBindings.findChildViewById(rootView, id);
         if (firstChart == null) {
            break missingId;
         }

         id = R.id.chart_second_chart;
         LineChart secondChart = ViewBindings.findChildViewById(rootView, id);
         if (secondChart == null) {
            break missingId;
         }

         id = R.id.chart_container;
         LinearLayout chartContainer = ViewBindings.findChildViewById(rootView, id);
         if (chartContainer == null) {
            break missingId;
         }

         id = R.id.chart_overlay_frame;
         FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
         if (overlayFrame == null) {
            break missingId;
         }

         id = R.id.chart_overlay_icon;
         ImageView overlayIcon = ViewBindings.findChildViewById(rootView, id);
         if (overlayIcon == null) {
            break missingId;
         }

         id = R.id.chart_title_text;
         TextView titleText = ViewBindings.findChildViewById(rootView, id);
         if (titleText == null) {
            break missingId;
         }

         id = R.id.chart_subtitle_text;
         TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
         if (subtitleText == null) {
            break missingId;
         }

         id = R.id.chart_value_text;
         TextView valueText = ViewBindings.findChildViewById(rootView, id);
         if (valueText == null) {
            break missingId;
         }

         id = R.id.chart_caption_text;
         TextView captionText = ViewBindings.findChildViewById(rootView, id);
         if (captionText == null) {
            break missingId;
         }

         id = R.id.chart_loading_bar;
         ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
         if (loadingBar == null) {
            break missingId;
         }

         id = R.id.chart_scroll_view;
         NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
         if (scrollView == null) {
            break missingId;
         }

         id = R.id.chart_footer_layout;
         LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
         if (footerLayout == null) {
            break missingId;
         }

         id = R.id.chart_bottom_layout;
         LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
         if (bottomLayout == null) {
            break missingId;
         }

         // Argument order follows the constructor's parameters, not the field declaration order.
         // Swapping two views of the same type, such as the two LineCharts or the four TextViews,
         // would still compile but wire the wrong views.
         return new ChartScreenBinding2((RelativeLayout) rootView, actionButton, firstSection, secondSection, legendSection,
               firstChart, secondChart, chartContainer, overlayFrame, overlayIcon, titleText, subtitleText, valueText,
               captionText, loadingBar, scrollView, footerLayout, bottomLayout);
      }
      // getResourceName returns the full name in package:type/entry form, for example ending in
      // id/chart_title_text. That name becomes the suffix of the message.
      String missingId = rootView.getResources().getResourceName(id);
      // Only the first missing id is reported. Lookups after it never run, so a layout missing
      // several views needs several rounds to find them all.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   /**
    * Only bind calls this, and only after every lookup has succeeded, so none of the arguments are
    * null.
    */
   private ChartScreenBinding2(@NonNull RelativeLayout root, @NonNull Button actionButton,
         @NonNull SectionBinding firstSection, @NonNull SectionBinding secondSection,
         @NonNull LegendSectionBinding legendSection, @NonNull LineChart firstChart,
         @NonNull LineChart secondChart, @NonNull LinearLayout chartContainer,
         @NonNull FrameLayout overlayFrame, @NonNull ImageView overlayIcon, @NonNull TextView titleText,
         @NonNull TextView subtitleText, @NonNull TextView valueText, @NonNull TextView captionText,
         @NonNull ProgressBar loadingBar, @NonNull NestedScrollView scrollView,
         @NonNull LinearLayout footerLayout, @NonNull LinearLayout bottomLayout) {
      this.root = root;
      this.actionButton = actionButton;
      this.firstSection = firstSection;
      this.secondSection = secondSection;
      this.legendSection = legendSection;
      this.firstChart = firstChart;
      this.secondChart = secondChart;
      this.chartContainer = chartContainer;
      this.overlayFrame = overlayFrame;
      this.overlayIcon = overlayIcon;
      this.titleText = titleText;
      this.subtitleText = subtitleText;
      this.valueText = valueText;
      this.captionText = captionText;
      this.loadingBar = loadingBar;
      this.scrollView = scrollView;
      this.footerLayout = footerLayout;
      this.bottomLayout = bottomLayout;
   }

   /**
    * Returns the same RelativeLayout that was inflated or passed to bind. The narrower return type
    * spares callers a cast.
    */
   @Override
   @NonNull
   public RelativeLayout getRoot() {
      return root;
   }
}
