// Stand-in for MPAndroidChart's chart component base: the enabled flag and text colour.
package com.github.mikephil.charting.components;

public class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Labels are not drawn by the stand-in chart, so the colour is accepted and ignored. */
    public void setTextColor(int color) {
    }
}
