// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): labels an axis with the label at each whole index, "" elsewhere.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter extends ValueFormatter {
    private final List<String> values;

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = new ArrayList<>(values);
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= values.size() || index != (int) value) return "";
        String label = values.get(index);
        return label == null ? "" : label;
    }
}
