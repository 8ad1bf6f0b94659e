/*
 * Keeps typed references to the children of the chart_2 layout so callers reach them without their
 * own lookups. The inflate overloads build that layout and pass its root to bind. bind checks
 * eighteen child IDs one after another and either builds the binding from all of them or throws on
 * the first one that is absent. The private constructor only stores what bind found, so each field
 * is set once, is never null and never changes.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ChartBinding2 implements ViewBinding {
    /**
     * Returned by getRoot; the public fields hold only views found beneath it.
     */
    private final FrameLayout rootView;
    public final LinearLayout linearLayout;
    public final MaterialButton materialButton;
    /**
     * Holds the result of SimpleTextBinding.bind on the chart_simple_text view rather than the
     * view itself.
     */
    public final SimpleTextBinding simpleText;
    public final Button button;
    public final Button button2;
    public final com.github.mikephil.charting.charts.LineChart lineChart;
    public final ImageView imageView;
    public final TextView textView;
    public final View divider;
    public final RecyclerView recyclerView;
    public final TextView textView2;
    public final TextView textView3;
    public final LinearLayout footer;
    public final ImageView imageView2;
    public final TextView textView4;
    public final TextView title;
    public final TextView caption;
    public final ImageView icon;

    /**
     * Passes no parent and false, so the returned root is detached and the caller must add
     * getRoot() to a hierarchy.
     */
    public static ChartBinding2 inflate(LayoutInflater layoutInflater) { return inflate(layoutInflater, null, false); }
    public static ChartBinding2 inflate(LayoutInflater layoutInflater, ViewGroup container, boolean attachToParent) {
        // The inflater never attaches here, so the inflated layout itself is returned as root
        // rather than the container; a non-null container still supplies layout params.
        View root = layoutInflater.inflate(R.layout.chart_2, container, false);
        // container must be non-null when attachToParent is true, or addView throws
        // NullPointerException.
        if (attachToParent) { container.addView(root); }
        return bind(root);
    }
    /**
     * Each lookup runs only if the one before it succeeded, and id is set before every lookup, so
     * once a test fails id still names the view that was absent. A view found under an ID but of
     * another type makes its cast throw ClassCastException.
     */
    public static ChartBinding2 bind(View root) {
        int id = R.id.chart_linear_layout;
        LinearLayout lin = (LinearLayout)ViewBindings.findChildViewById(root, id); if (lin != null){
        id = R.id.chart_material_button;
        MaterialButton mat = (MaterialButton)ViewBindings.findChildViewById(root, id); if (mat != null){
        id = R.id.chart_simple_text;
        View simpleTextBinding = ViewBindings.findChildViewById(root, id); if (simpleTextBinding != null){
        // Wrapped at once, before the later IDs are looked up, and this wrapper is what the
        // simpleText field receives.
        SimpleTextBinding stb = SimpleTextBinding.bind(simpleTextBinding);
        id = R.id.chart_button;
        Button btn = (Button)ViewBindings.findChildViewById(root, id); if (btn != null){
        id = R.id.chart_button_2;
        Button btn2 = (Button)ViewBindings.findChildViewById(root, id); if (btn2 != null){
        id = R.id.chart_line_chart;
        com.github.mikephil.charting.charts.LineChart line = (com.github.mikephil.charting.charts.LineChart)ViewBindings.findChildViewById(root, id); if (line != null){
        id = R.id.chart_image_view;
        ImageView img = (ImageView)ViewBindings.findChildViewById(root, id); if (img != null){
        id = R.id.chart_text_view;
        TextView txt = (TextView)ViewBindings.findChildViewById(root, id); if (txt != null){
        id = R.id.chart_divider;
        View divider = ViewBindings.findChildViewById(root, id); if (divider != null){
        id = R.id.chart_recycler_view;
        RecyclerView rec = (RecyclerView)ViewBindings.findChildViewById(root, id); if (rec != null){
        id = R.id.chart_text_view_2;
        TextView txt2 = (TextView)ViewBindings.findChildViewById(root, id); if (txt2 != null){
        id = R.id.chart_text_view_3;
        TextView txt3 = (TextView)ViewBindings.findChildViewById(root, id); if (txt3 != null){
        id = R.id.chart_footer;
        LinearLayout footer = (LinearLayout)ViewBindings.findChildViewById(root, id); if (footer != null){
        id = R.id.chart_image_view_2;
        ImageView img2 = (ImageView)ViewBindings.findChildViewById(root, id); if (img2 != null){
        id = R.id.chart_text_view_4;
        TextView txt4 = (TextView)ViewBindings.findChildViewById(root, id); if (txt4 != null){
        id = R.id.title;
        // This ID has no chart_ prefix; the same R.id.title is also looked up by other bindings in
        // this package.
        TextView txt5 = (TextView)ViewBindings.findChildViewById(root, id); if (txt5 != null){
        id = R.id.chart_caption;
        TextView caption = (TextView)ViewBindings.findChildViewById(root, id); if (caption != null){
        id = R.id.chart_icon;
        ImageView icon = (ImageView)ViewBindings.findChildViewById(root, id); if (icon != null){
            // The root must be a FrameLayout or the cast throws ClassCastException. txt5 fills the
            // title field.
            return new ChartBinding2((FrameLayout)root, lin, mat, stb, btn, btn2, line, img, txt, divider, rec, txt2, txt3, footer, img2, txt4, txt5, caption, icon);
        }}}}}}}}}}}}}}}}}}
        // Reached only after a failed test. For example, if chart_button is absent, the first
        // three lookups succeed and the fourth test fails with id still equal to
        // R.id.chart_button. The exception message then ends with that ID's full resource name in
        // package:type/entry form.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    @Override public FrameLayout getRoot() { return rootView; }
    /**
     * Private, so instances come only from bind, which has already null-checked every argument.
     */
    private ChartBinding2(FrameLayout rootView, LinearLayout linearLayout, MaterialButton materialButton, SimpleTextBinding simpleText, Button button, Button button2, com.github.mikephil.charting.charts.LineChart lineChart, ImageView imageView, TextView textView, View divider, RecyclerView recyclerView, TextView textView2, TextView textView3, LinearLayout footer, ImageView imageView2, TextView textView4, TextView title, TextView caption, ImageView icon){
        this.rootView=rootView;this.linearLayout=linearLayout;this.materialButton=materialButton;this.simpleText=simpleText;this.button=button;this.button2=button2;this.lineChart=lineChart;this.imageView=imageView;this.textView=textView;this.divider=divider;this.recyclerView=recyclerView;this.textView2=textView2;this.textView3=textView3;this.footer=footer;this.imageView2=imageView2;this.textView4=textView4;this.title=title;this.caption=caption;this.icon=icon;
    }
}
