// Stand-in for the AChartEngine chart library (not on Maven Central): only the members the app calls.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/** One slice per category, clockwise from the top, each sized by its share of the total. */
public class PieChart extends AbstractChart {
    private final CategorySeries series;
    private final DefaultRenderer renderer;

    public PieChart(CategorySeries series, DefaultRenderer renderer) {
        this.series = series;
        this.renderer = renderer;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++)
            total += series.getValue(i);
        float radius = Math.min(width, height) * 0.4f;
        RectF oval = new RectF(x + width / 2f - radius, y + height / 2f - radius, x + width / 2f + radius, y + height / 2f + radius);
        paint.setStyle(Paint.Style.FILL);
        float start = -90;
        for (int i = 0; i < series.getItemCount() && total > 0; i++) {
            float sweep = (float) (series.getValue(i) / total * 360);
            // Renderers are reused in turn here; AChartEngine wants one renderer per category.
            paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
