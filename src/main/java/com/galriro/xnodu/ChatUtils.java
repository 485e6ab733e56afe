/*
 * Configures an MPAndroidChart LineChart and fills it with one data set built from a statistics
 * map. initChart sets the marker, touch and highlight behavior, hides the legend and the right
 * axis, and colors the axes by the getDayNight setting. It then installs the data from
 * setChartData and redraws the view. Scaling is off, and the chart animates along x.
 */
package com.galriro.xnodu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.tormevex.listen.SystemDataMan;

import java.util.ArrayList;
import java.util.Map;

public class ChatUtils {



    /**
     * Callers pass a map whose values are read by the keys "0" up to size - 1; the listener
     * receives taps on values.
     */
    public static void initChart(Map<String, Object> recentStat, LineChart mChart, Context context, OnChartValueSelectedListener selectedListener) {
        MarkerView mv = new MyMarkerView(context, R.layout.chart_custom_marker_view);
        mChart.setMarkerView(mv);

        // no description text
        mChart.setDescription("");
        mChart.setScaleEnabled(false);


        // enable value highlighting
        mChart.setTouchEnabled(true);
        mChart.setOnChartValueSelectedListener(selectedListener);
        mChart.setHighlightPerTapEnabled(true);

        // The x-axis animation runs for 1300 milliseconds.
        mChart.animateX(1300);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        XAxis xl = mChart.getXAxis();
        xl.setAvoidFirstLastClipping(true);
        xl.setEnabled(true);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setSpaceBetweenLabels(5);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setEnabled(true);
        leftAxis.setStartAtZero(true);
        leftAxis.setAxisLineColor(Color.parseColor("#FFCCCCCC"));
        // Asks for four left-axis labels without forcing the count, so the library may adjust it
        // to round steps.
        leftAxis.setLabelCount(4, false);
        leftAxis.setDrawGridLines(false);

        int dn = SystemDataMan.getSystemDataMan().getDayNight();
        // A getDayNight value of 0 selects one set of axis colors. Any other value uses a single
        // color for text, grid and axis line.
        if (dn == 0) {
            leftAxis.setTextColor(Color.parseColor("#FF999999"));
            xl.setAxisLineColor(Color.parseColor("#FFCCCCCC"));
            xl.setTextColor(Color.parseColor("#FF999999"));
            xl.setGridColor(Color.parseColor("#FFF0F0F0"));
        } else {
            leftAxis.setTextColor(Color.parseColor("#3a3f44"));
            xl.setTextColor(Color.parseColor("#3a3f44"));
            xl.setGridColor(Color.parseColor("#3a3f44"));
            xl.setAxisLineColor(Color.parseColor("#3a3f44"));
        }

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        LineData data = setChartData(recentStat,context);

        // set data
        mChart.setData(data);

        mChart.notifyDataSetChanged();
        mChart.invalidate();

    }

    private static LineData setChartData(Map<String, Object> recentStat, Context context) {
        ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
        // Entry i gets the value stored under key String.valueOf(i), so the keys must run from 0
        // to size - 1 with no gaps; a missing key fails while unboxing. For example, {"0":3,"1":5}
        // gives (3, x=0) and (5, x=1).
        for (int i = 0; i < recentStat.size(); i++) {

            int value = (int) recentStat.get(String.valueOf(i));
            // The int passes through a string to become a float, so 5 becomes 5.0f.
            valsComp1.add(new Entry(Float.valueOf(String.valueOf(value)), i));
        }

        String chartFlag = "";
        LineDataSet setComp1 = new LineDataSet(valsComp1, chartFlag);
        // The label is null and the legend is disabled, so the set is drawn without a name.
        setComp1.setLabel(null);
        setComp1.setDrawHighlightIndicators(false);

        setComp1.setCircleColor(Color.parseColor("#FF2AD3A3"));
        setComp1.setDrawCircleHole(false);
        setComp1.setCircleRadius(3);

        setComp1.setHighlightLineWidth(4f);

        setComp1.setColor(Color.parseColor("#FF2AD3A3"));

        setComp1.setDrawFilled(true);

        if (Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.line_chart_fade_green);

            setComp1.setFillDrawable(drawable);

        } else {
            setComp1.setFillColor(Color.parseColor("#3302B884"));
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(setComp1);

        // Eight fixed x labels, "1" to "7" plus a blank last slot, whatever the map size.
        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("1");
        xVals.add("2");
        xVals.add("3");
        xVals.add("4");
        xVals.add("5");
        xVals.add("6");
        xVals.add("7");
        xVals.add(" ");

        LineData data = new LineData(xVals, dataSets);
        // Point values are not printed on the line; the marker view shows a value when it is
        // tapped.
        data.setDrawValues(false);

        return data;
    }
}
