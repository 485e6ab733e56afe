// Stand-in for MPAndroidChart's LineChart: a plain View that draws each data set as a polyline
// (with optional fill and circles) over the enabled bottom and left axis lines. Labels, legend,
// description, animation, scaling and tap highlighting are not rebuilt; those settings are
// accepted and ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Unlike the library's chart, which is a ViewGroup, this extends View directly, so it cannot hold
 * child views.
 */
public class LineChart extends View {

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * The right axis is only handed out for configuring; onDraw never draws it, whereas the
     * library draws a right axis unless disabled.
     */
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    // Value range of the current data, worked out in notifyDataSetChanged.
    private float yMin;
    private float yMax;
    private int xCount;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        xCount = 0;
        if (data != null) {
            xCount = data.getXValCount();
            for (ILineDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    yMin = Math.min(yMin, e.getVal());
                    yMax = Math.max(yMax, e.getVal());
                    xCount = Math.max(xCount, e.getXIndex() + 1);
                }
            }
        }
        if (yMin > yMax) {
            yMin = 0;
            yMax = 0;
        }
        if (axisLeft.isStartAtZero()) {
            yMin = Math.min(0, yMin);
            yMax = Math.max(0, yMax);
        }
        // Equal values would leave a zero range and divide by zero in yScale; with start-at-zero
        // off and every value 5, the range becomes 5 to 6.
        if (yMax == yMin) {
            yMax = yMin + 1;
        }
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setMarkerView(MarkerView markerView) {
    }

    public void setDescription(String description) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    }

    public void animateX(int durationMillis) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float pad = 8 * density;
        float left = getPaddingLeft() + pad;
        float top = getPaddingTop() + pad;
        float right = getWidth() - getPaddingRight() - pad;
        float bottom = getHeight() - getPaddingBottom() - pad;
        if (right <= left || bottom <= top) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (data == null) {
            return;
        }

        // With one x slot the divisor is 1, so a lone entry at index 0 sits at the left edge.
        float xStep = (right - left) / Math.max(1, xCount - 1);
        float yScale = (bottom - top) / (yMax - yMin);
        for (ILineDataSet set : data.getDataSets()) {
            int n = set.getEntryCount();
            if (n == 0) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = left + e.getXIndex() * xStep;
                float y = bottom - (e.getVal() - yMin) * yScale;
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(left + set.getEntryForIndex(n - 1).getXIndex() * xStep, bottom);
                fill.lineTo(left + set.getEntryForIndex(0).getXIndex() * xStep, bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);

            float radius = set.getCircleRadius() * density;
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = left + e.getXIndex() * xStep;
                float y = bottom - (e.getVal() - yMin) * yScale;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(x, y, radius / 2, paint);
                }
            }
        }
    }
}
