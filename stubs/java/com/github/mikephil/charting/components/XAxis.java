// Stand-in for MPAndroidChart's x axis. The stand-in chart draws the x axis line along the bottom
// and no labels, so the position and label spacing are accepted and ignored.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }

    public void setSpaceBetweenLabels(int spaceCharacters) {
    }
}
