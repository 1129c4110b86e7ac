// Stand-in for MPAndroidChart (a renderer): a pie chart's entries and slice colours.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {

    public enum ValuePosition { INSIDE_SLICE }

    private final List<PieEntry> entries;
    private final String label;
    /**
     * Stays null until setColors, unlike MPAndroidChart, whose data sets start with one default
     * colour.
     */
    private List<Integer> colors;
    /**
     * These are only stored, while MPAndroidChart draws with them.
     */
    private float sliceSpace, selectionShift;
    private float valueLinePart1OffsetPercentage, valueLinePart1Length, valueLinePart2Length;
    private ValuePosition yValuePosition;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    public void setValueLinePart1OffsetPercentage(float percent) {
        valueLinePart1OffsetPercentage = percent;
    }

    public void setValueLinePart1Length(float length) {
        valueLinePart1Length = length;
    }

    public void setValueLinePart2Length(float length) {
        valueLinePart2Length = length;
    }

    public void setYValuePosition(ValuePosition position) {
        yValuePosition = position;
    }
}
