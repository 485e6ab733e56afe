// Stand-in for MPAndroidChart's y axis: whether the value range starts at zero; labels are not drawn.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean startAtZero = true;

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZero() {
        return startAtZero;
    }

    public void setLabelCount(int count, boolean force) {
    }
}
