// Stand-in for the AChartEngine chart library (not on Maven Central): only the members the app calls.
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    /** Values are not written on the bars here. */
    public void setDisplayChartValues(boolean display) {
    }

    /** Bar widths follow the bar spacing here. */
    public void setLineWidth(float width) {
    }
}
