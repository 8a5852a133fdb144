// Stand-in for the AChartEngine chart library (not on Maven Central): only the members the app calls.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class AbstractChart {
    /** Draws the chart into the rectangle at (x, y) of size width by height. */
    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
