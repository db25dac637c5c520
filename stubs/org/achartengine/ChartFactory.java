/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves here: the members ui/chart calls.
 */
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.ChartView;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/** One series per stack: with a single series STACKED and DEFAULT draw the same bars. */
	public static View getBarChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			BarChart.Type type) {
		return new ChartView(context, dataset, renderer);
	}

	public static View getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
		return new ChartView(context, series, renderer);
	}
}
