/*
 * Shows a chart marker with the highlighted entry's formatted x label and y value, and keeps it on
 * screen by choosing which side of the touched point it is drawn on. Subclasses add the unit
 * through formatValue and extra views through initViews. refreshContent fills the text and records
 * an OffsetPosition, which the chart library reads back through getOffset when placing the marker.
 */
package com.garbenor.migraineapp.view.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import app.resources.R;

public abstract class BaseWeatherChartMarkerView extends MarkerView {
    protected final Context context;
    private final IAxisValueFormatter xFormatter;
    private final TextView xLabelView;
    private final IAxisValueFormatter yFormatter;
    private final TextView yValueView;
    /**
     * Passed unchanged to formatValue on each refresh; nothing here assigns it, so it is null
     * unless a subclass sets it.
     */
    protected String unit;
    protected OffsetPosition offsetPosition;

    public abstract String formatValue(String value, String unit);

    public abstract void initViews();

    protected enum OffsetPosition {
        LEFT,
        RIGHT,
        MIDDLE,
        BOTTOM,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }


    public BaseWeatherChartMarkerView(Context context, IAxisValueFormatter xFormatter, IAxisValueFormatter yFormatter) {
        super(context, R.layout.weatherChartMarker);
        this.xLabelView = (TextView) findViewById(R.id.markerLabel);
        this.yValueView = (TextView) findViewById(R.id.markerValue);
        this.xFormatter = xFormatter;
        this.yFormatter = yFormatter;
        this.offsetPosition = OffsetPosition.MIDDLE;
        this.context = context;
        // Runs before any subclass field initializers, so initViews must not depend on fields the
        // subclass sets in its declarations or constructor.
        initViews();
    }


    @Override // com.github.mikephil.charting.components.MarkerView
    public MPPointF getOffset() {
        // With a 200 by 50 pixel marker in MIDDLE, posX is -100, centring it, and posY is -100,
        // placing it two heights above the point; the BOTTOM variants flip posY to +100.
        int posY = -(getHeight() * 2);
        int posX = -(getWidth() / 2);
        switch (offsetPosition) {
            case LEFT:
                posX = -getWidth();
                break;
            case RIGHT:
                posX = 0;
                break;
            case BOTTOM:
                posY = getHeight() * 2;
                break;
            case BOTTOM_LEFT:
                posY = getHeight() * 2;
                posX = -getWidth();
                break;
            case BOTTOM_RIGHT:
                posX = 0;
                posY = getHeight() * 2;
                break;
        }

        return new MPPointF(posX, posY);
    }

    @Override // com.github.mikephil.charting.components.MarkerView
    public void refreshContent(Entry entryHighlighted, Highlight highlight) {
        this.xLabelView.setText(this.xFormatter.getFormattedValue(entryHighlighted.getX(), null));
        String yValue = this.yFormatter.getFormattedValue(entryHighlighted.getY(), null);
        this.yValueView.setText(formatValue(yValue, this.unit));
        super.refreshContent(entryHighlighted, highlight);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // Decides the side for the next getOffset call: on a 1080 pixel screen a 200 pixel marker
        // at x 950 gives 1150 >= 1080, so LEFT; at x 150, 150 - 200 <= 0 gives RIGHT. Only these
        // two and MIDDLE are chosen here.
        if (highlight.getXPx() + getWidth() >= screenWidth) {
            this.offsetPosition = OffsetPosition.LEFT;
        } else if (highlight.getXPx() - getWidth() <= 0.0f) {
            this.offsetPosition = OffsetPosition.RIGHT;
        } else {
            this.offsetPosition = OffsetPosition.MIDDLE;
        }
    }
}
