// Stand-in for MPAndroidChart (a renderer): colour sets for chart slices.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] PASTEL_COLORS = {
            0xFF8EC5E8, 0xFFF4B183, 0xFFA9D18E, 0xFFC9A6E4, 0xFFFFE08A
    };
}
