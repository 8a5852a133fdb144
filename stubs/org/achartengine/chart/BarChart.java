// Stand-in for the AChartEngine chart library (not on Maven Central): only the members the app calls.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Bars centred on their x values, from the y minimum up to the value, scaled to the axis ranges.
 * A bar is (plot width / item count) / (1 + bar spacing) wide, at most the plot width.
 */
public class BarChart extends AbstractChart {
    public enum Type { DEFAULT, STACKED }

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;

    /**
     * The type is ignored: every series is centred on its x values, later series over earlier,
     * whereas AChartEngine's DEFAULT sets series side by side.
     */
    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] m = renderer.getMargins();
        float left = x + m[1], top = y + m[0], right = x + width - m[3], bottom = y + height - m[2];
        double xSpan = renderer.getXAxisMax() - renderer.getXAxisMin();
        double ySpan = renderer.getYAxisMax() - renderer.getYAxisMin();
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(renderer.getSeriesRendererAt(s).getColor());
            float barWidth = (float) ((right - left) / Math.max(1, series.getItemCount()) / Math.max(0.01, 1 + renderer.getBarSpacing()));
            for (int i = 0; i < series.getItemCount(); i++) {
                float cx = (float) (left + (series.getX(i) - renderer.getXAxisMin()) / xSpan * (right - left));
                float barTop = (float) (bottom - (series.getY(i) - renderer.getYAxisMin()) / ySpan * (bottom - top));
                canvas.drawRect(Math.max(left, cx - barWidth / 2), Math.max(top, barTop), Math.min(right, cx + barWidth / 2), bottom, paint);
            }
        }
        if (renderer.isShowAxes()) {
            paint.setColor(0xFF888888);
            canvas.drawLine(left, bottom, right, bottom, paint);
            canvas.drawLine(left, top, left, bottom, paint);
        }
    }
}
