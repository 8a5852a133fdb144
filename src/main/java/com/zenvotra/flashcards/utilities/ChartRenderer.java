/*
 * Builds an AChartEngine pie from two counts, right and wrong answers, with one colour renderer
 * per slice in the order the slices are added, and appends the chart view to the given layout.
 */
package com.zenvotra.flashcards.utilities;

import android.content.Context;
import android.widget.LinearLayout;

import com.zenvotra.flashcards.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class ChartRenderer {
	GraphicalView view;

	/**
	 * Draws the share of right and wrong answers as a pie, right in green and wrong in orange.
	 * Each call adds another view to layout. Always returns null.
	 */
	public Void execute(Context context, LinearLayout layout, int correct, int wrong) {
		CategorySeries answers = new CategorySeries("");
		answers.add("Right", correct);
		answers.add("Wrong", wrong);

		DefaultRenderer mRenderer = new DefaultRenderer();
		SimpleSeriesRenderer right = new SimpleSeriesRenderer();
		right.setColor(context.getResources().getColor(R.color.pie_chart_green));
		SimpleSeriesRenderer wrongRenderer = new SimpleSeriesRenderer();
		wrongRenderer.setColor(context.getResources().getColor(R.color.orange));
		// Renderers match slices by position, so right must be added before wrongRenderer to keep
		// green on the Right slice.
		mRenderer.addSeriesRenderer(right);
		mRenderer.addSeriesRenderer(wrongRenderer);

		// Zoom, pan, labels and legend are all switched off, leaving a bare, static pie.
		mRenderer.setZoomEnabled(false);
		mRenderer.setPanEnabled(false);
		mRenderer.setShowLabels(false);
		mRenderer.setShowLegend(false);

		view = ChartFactory.getPieChartView(context, answers, mRenderer);
		layout.addView(view);

		return null;
	}
}
