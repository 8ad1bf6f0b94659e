// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): the slices' entries and how their values are placed.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private float sliceSpace;
    private float selectionShift = 18f;
    private float valueLinePart1Length = 0.3f;
    private float valueLinePart2Length = 0.4f;
    private boolean valueLineVariableLength = true;
    private int valueLineColor = 0xff000000;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;
    private ValuePosition xValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public float getSliceSpace() { return sliceSpace; }

    /**
     * Stored as given; the library clamps it to 0..20 and converts dp to pixels.
     */
    public void setSliceSpace(float space) { this.sliceSpace = space; }

    public float getSelectionShift() { return selectionShift; }

    /**
     * Stored as given; the library converts the shift from dp to pixels.
     */
    public void setSelectionShift(float shift) { this.selectionShift = shift; }

    public float getValueLinePart1Length() { return valueLinePart1Length; }

    public void setValueLinePart1Length(float length) { this.valueLinePart1Length = length; }

    public float getValueLinePart2Length() { return valueLinePart2Length; }

    public void setValueLinePart2Length(float length) { this.valueLinePart2Length = length; }

    public boolean isValueLineVariableLength() { return valueLineVariableLength; }

    public void setValueLineVariableLength(boolean variable) { this.valueLineVariableLength = variable; }

    public int getValueLineColor() { return valueLineColor; }

    public void setValueLineColor(int color) { this.valueLineColor = color; }

    public ValuePosition getYValuePosition() { return yValuePosition; }

    public void setYValuePosition(ValuePosition position) { this.yValuePosition = position; }

    public ValuePosition getXValuePosition() { return xValuePosition; }

    public void setXValuePosition(ValuePosition position) { this.xValuePosition = position; }
}
