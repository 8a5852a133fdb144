// Stand-in for the AChartEngine chart library (not on Maven Central): only the members the app calls.
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private boolean displayChartValues;
    private float lineWidth = 1;

    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
