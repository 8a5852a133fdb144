// Stand-in for the AChartEngine chart library (not on Maven Central): only the members the app calls.
package org.achartengine.renderer;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
    /**
     * Unset axis ranges stay at 0 to 10 and 0 to 100 here, while AChartEngine fits unset ranges to
     * the data.
     */
    private double xMin, xMax = 10, yMin, yMax = 100, barSpacing;
    private boolean showAxes = true;

    public void setShowAxes(boolean show) {
        showAxes = show;
    }

    public boolean isShowAxes() {
        return showAxes;
    }

    public void setShowGridX(boolean show) {
    }

    public void setShowGridY(boolean show) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    public void setXAxisMin(double v) { xMin = v; }
    public void setXAxisMax(double v) { xMax = v; }
    public void setYAxisMin(double v) { yMin = v; }
    public void setYAxisMax(double v) { yMax = v; }
    public double getXAxisMin() { return xMin; }
    public double getXAxisMax() { return xMax; }
    public double getYAxisMin() { return yMin; }
    public double getYAxisMax() { return yMax; }
}
