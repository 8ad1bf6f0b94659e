/*
 * Binds the bar_chart_card layout. bind resolves the horizontal bar chart, its caption and the
 * footer in that order, then passes them with the root to the private constructor. If any of them
 * is absent, it throws a NullPointerException naming the first id not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

import com.github.mikephil.charting.charts.HorizontalBarChart;

public final class BarChartCardBinding implements ViewBinding {
  private final LinearLayout root;

  public final HorizontalBarChart chart;

  public final TextView caption;

  public final LinearLayout footer;

  private BarChartCardBinding(LinearLayout root, HorizontalBarChart chart,
      TextView caption, LinearLayout footer) {
    this.root = root;
    this.chart = chart;
    this.caption = caption;
    this.footer = footer;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }

  public static BarChartCardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BarChartCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bar_chart_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: with bar_chart present and bar_chart_caption missing, id is left at
   * bar_chart_caption, chart_footer is never searched, and the message ends with that caption id's
   * full resource name.
   */
  public static BarChartCardBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.bar_chart;
      HorizontalBarChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.bar_chart_caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      // chart_footer is also used by the pie chart card. Here it must be a LinearLayout, since a
      // view of another type fails the cast at this assignment.
      id = R.id.chart_footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      return new BarChartCardBinding((LinearLayout) rootView, chart, caption, footer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
