/*
 * Draws one bar showing a percentage and adds the chart view to the given layout. progress becomes
 * the single value of a category series. The renderer hides axes, labels, legend and grid and
 * turns off zoom and panning, so only the bar in the given color shows.
 */
package com.zenvotra.flashcards.utilities;

import android.content.Context;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BarGraph {
	GraphicalView view;

	public Void execute(Context context, LinearLayout layout, int progress, int color) {
		CategorySeries percent = new CategorySeries("");
		percent.add(progress);

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(percent.toXYSeries());


		XYMultipleSeriesRenderer mRenderer= new XYMultipleSeriesRenderer();

		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setDisplayChartValues(true);
		renderer.setColor(color);

		renderer.setDisplayChartValues(false);
		renderer.setLineWidth(100);

		mRenderer.setZoomEnabled(false);
		mRenderer.setShowLabels(false);
		mRenderer.setShowLegend(false);
		mRenderer.setShowAxes(false);
		mRenderer.setShowGridX(false);
		mRenderer.setShowGridY(false);

		mRenderer.setPanEnabled(false, false);
		mRenderer.setBarSpacing(-0.9);
		// The y range is fixed at 0 to 100, so a progress of 40 fills 40 percent of the chart
		// height.
		mRenderer.setYAxisMin(0);
		mRenderer.setYAxisMax(100);

		mRenderer.setXAxisMin(0);
		mRenderer.setXAxisMax(10);

		// Sets a margin of 2 on each of the four sides.
		int yml[] = {2,2,2,2};

		mRenderer.setMargins(yml);


		// Adding an XYSeries Renderer to the multiple series renderer
		mRenderer.addSeriesRenderer(renderer);
		view = ChartFactory.getBarChartView(context, dataset, mRenderer, BarChart.Type.STACKED);

		// Each call adds a new view, so calling execute twice on one layout shows two charts.
		layout.addView(view);

		ChartFactory.getBarChartIntent(context, dataset, mRenderer, BarChart.Type.STACKED);


		// Returns null, since the Void return type carries nothing.
		return null;
	}

}
