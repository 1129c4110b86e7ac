// Stand-in for MPAndroidChart (a renderer): a pie chart view that draws one plain slice per entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {

    /** The chart's caption; only its on/off state is kept. */
    public static class Description {
        /**
         * Only this flag is kept and nothing reads it; MPAndroidChart's description also carries
         * text that the chart draws.
         */
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Description description = new Description();
    private PieData data;
    private Object[] highlighted;
    private boolean usePercentValues, rotationEnabled = true, highlightPerTapEnabled = true;
    /**
     * Default 0 starts the first slice at three o'clock, while MPAndroidChart defaults to 270.
     */
    private float rotationAngle;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public void highlightValues(Object[] highs) {
        highlighted = highs;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data nothing is drawn here, whereas MPAndroidChart shows its no-data text.
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0;
        for (PieEntry e : entries) total += e.getValue();
        if (total <= 0) return;

        float radius = Math.min(getWidth(), getHeight()) * 0.45f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(data.getValueTextSize() * getResources().getDisplayMetrics().density);

        float start = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = e.getValue() / total * 360f;
            if (sweep <= 0) continue;
            paint.setColor(set.getColors().get(i % set.getColors().size()));
            // Slices are full wedges with no centre hole, unlike MPAndroidChart's default.
            canvas.drawArc(oval, start, sweep, true, paint);

            // Label and value in the middle of the slice.
            double mid = Math.toRadians(start + sweep / 2);
            float tx = cx + (float) Math.cos(mid) * radius * 0.6f;
            float ty = cy + (float) Math.sin(mid) * radius * 0.6f;
            float value = usePercentValues ? e.getValue() / total * 100f : e.getValue();
            String text = data.getValueFormatter() != null
                    ? data.getValueFormatter().format(value) : String.valueOf(value);
            paint.setColor(data.getValueTextColor());
            canvas.drawText(e.getLabel() + " " + text, tx, ty, paint);
            start += sweep;
        }
    }
}
