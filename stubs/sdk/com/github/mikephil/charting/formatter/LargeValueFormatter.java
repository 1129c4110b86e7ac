// Stand-in for MPAndroidChart (a renderer): writes large values short, e.g. 1500 as "1.5k", 2300000 as "2.3m".
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class LargeValueFormatter {

    private static final String[] SUFFIX = {"", "k", "m", "b", "t"};

    public String format(float value) {
        double v = value;
        int i = 0;
        // 999.95 and up would round to "1000", so it moves to the next suffix.
        while (Math.abs(v) >= 999.95 && i < SUFFIX.length - 1) {
            v /= 1000;
            i++;
        }
        return new DecimalFormat("0.#").format(v) + SUFFIX[i];
    }
}
