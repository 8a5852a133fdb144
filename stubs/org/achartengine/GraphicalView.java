// Stand-in for the AChartEngine chart library (not on Maven Central): only the members the app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import org.achartengine.chart.AbstractChart;

/** A view that fills its parent and draws one chart. */
public class GraphicalView extends View {
    private final AbstractChart chart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This view handles no touch, so zoom and pan never happen here, unlike AChartEngine's view.
     */
    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        this.chart = chart;
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
    }
}
