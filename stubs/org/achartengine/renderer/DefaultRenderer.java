/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves here: the members ui/chart calls.
 * What the stand-in's chart views draw: title, labels, legend and values in their colours and sizes, the background
 * and margins; zoom, scroll and pan settings are kept but a plain view has nothing to zoom or pan.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	String chartTitle = "";
	float chartTitleTextSize = 15;
	float labelsTextSize = 10;
	int labelsColor = Color.LTGRAY;
	boolean showLegend = true;
	float legendTextSize = 12;
	boolean applyBackgroundColor;
	int backgroundColor = Color.TRANSPARENT;
	int[] margins = { 20, 30, 10, 20 };
	boolean displayChartValues;
	boolean zoomEnabled = true;
	boolean zoomButtonsVisible;
	boolean inScroll;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/** top, left, bottom, right */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}

	public void setZoomButtonsVisible(boolean visible) {
		zoomButtonsVisible = visible;
	}

	public void setInScroll(boolean inScroll) {
		this.inScroll = inScroll;
	}
}
