/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves here: the members ui/chart calls.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.util.SparseArray;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	int marginsColor = Color.TRANSPARENT;
	double xAxisMin = Double.NaN;
	double xAxisMax = Double.NaN;
	double yAxisMin = Double.NaN;
	double yAxisMax = Double.NaN;
	boolean showGridX;
	boolean showGridY;
	double barSpacing;
	int xLabels = 5;
	final SparseArray<String> xTextLabels = new SparseArray<String>();
	String xTitle = "";
	String yTitle = "";
	int xLabelsColor = Color.LTGRAY;
	int yLabelsColor = Color.LTGRAY;
	boolean panX = true;
	boolean panY = true;

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public void setShowGridX(boolean show) {
		showGridX = show;
	}

	public void setShowGridY(boolean show) {
		showGridY = show;
	}

	/** The gap between bars, as a share of a bar's width. */
	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public void setXLabels(int count) {
		xLabels = count;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put((int) Math.round(x), text);
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		panX = enabledX;
		panY = enabledY;
	}
}
