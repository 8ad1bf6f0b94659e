/*
 * Binds the pie_chart_card layout. bind resolves the PieChart, a RelativeLayout overlay, the
 * caption and the footer in that order, casts the root to LinearLayout, and passes all five to the
 * private constructor. The first absent id stops binding with a NullPointerException naming that
 * id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.PieChart;

import app.resources.R;

public final class PieChartCardBinding implements ViewBinding {
  private final LinearLayout root;

  public final PieChart chart;

  public final RelativeLayout mapOverlay;

  public final TextView caption;

  public final LinearLayout footer;

  private PieChartCardBinding(LinearLayout root, PieChart chart,
      RelativeLayout mapOverlay, TextView caption,
      LinearLayout footer) {
    this.root = root;
    this.chart = chart;
    this.mapOverlay = mapOverlay;
    this.caption = caption;
    this.footer = footer;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static PieChartCardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PieChartCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pie_chart_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: if pie_chart is present but pie_chart_overlay is missing, id stays at
   * pie_chart_overlay and the message ends with its resource name. The caption and footer are
   * never searched.
   */
  public static PieChartCardBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.pie_chart;
      PieChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.pie_chart_overlay;
      RelativeLayout mapOverlay = ViewBindings.findChildViewById(rootView, id);
      if (mapOverlay == null) {
        break missingId;
      }

      id = R.id.pie_chart_caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      // chart_footer is the same id the bar chart card uses. Each binding searches only under its
      // own rootView, so the two cards resolve separate footers.
      id = R.id.chart_footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      return new PieChartCardBinding((LinearLayout) rootView, chart, mapOverlay, caption, footer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
