/*
 * Turns an array of ChartElement into an AChartEngine bar chart with a single series. The
 * constructor computes the axis limits, then builds the renderer and the dataset from the same
 * array. The setters adjust that renderer afterwards, and constructor(Context) wraps the dataset
 * and renderer into a view.
 */
package com.ai.ipu.mobile.ui.chart;

import android.content.Context;
import android.view.View;

import com.ai.ipu.mobile.ui.chart.util.ColorCategory;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 柱形图构建类
 */
public class BarChartConstructor {
	/**
	 * Must hold at least one element, because buildDataset reads elements[0] for the unit.
	 */
	private ChartElement[] elements;

	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;
	private double axisMaxX;
	private double axisMaxY;

	/**
	 * Upper bound for the visible x range; with horizontal pan enabled, bars beyond it are reached
	 * by scrolling.
	 */
	public static final double AXIS_MAX_NUM = 10;

	public BarChartConstructor(ChartElement[] eles) {
		this.elements = eles;
		computeAxisRange();
	}

	// 设置数据集(每个柱子的高度)
	private void buildDataset() {
		this.dataset = new XYMultipleSeriesDataset();
		// Only the first element's unit titles the series, and a null unit prints as "null"
		// through string concatenation.
		CategorySeries bar = new CategorySeries("单位:" + elements[0].getUnit());// 设定名称
		for (ChartElement ele : elements) {
			bar.add(ele.getCategory(), ele.getValue());
		}
		dataset.addSeries(bar.toXYSeries());
	}

	// 设置渲染器------------------------------------柱形图
	private void buildRenderer() {
		this.renderer = new XYMultipleSeriesRenderer();

		final SimpleSeriesRenderer currentRenderer = new XYSeriesRenderer();
		currentRenderer.setColor(ColorCategory.SlateBlue.getColor());
		renderer.addSeriesRenderer(currentRenderer);

		renderer.setMargins(new int[] { 0, 20, 10, 0 });
		// Alpha byte 0 makes the margin area fully transparent.
		renderer.setMarginsColor(0x00ffffff);
		renderer.setZoomButtonsVisible(false);
		renderer.setChartTitleTextSize(30);
		renderer.setZoomEnabled(false);// 禁止缩放
		renderer.setDisplayChartValues(true);
		renderer.setLabelsTextSize(15);
		renderer.setXAxisMin(0.5);
		renderer.setXAxisMax(this.axisMaxX);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(this.axisMaxY);
		renderer.setShowGridY(false);// 不显示网格
		renderer.setShowGridX(true);// y轴显示网格
		renderer.setBarSpacing(0.2);// 设置柱之间的间隔

		// X轴标签，一定要有setXlabels，否则addXTextLabel无效
		renderer.setXLabels(0);
		// X轴的文本标签
		int i = 0;
		for (ChartElement ele : elements) {
			// The pre-increment places labels at x = 1..n. With the x axis running from 0.5 to n +
			// 0.5, each label has half a unit of room at the edges; for example, 3 elements give
			// labels 1, 2, 3 on an axis from 0.5 to 3.5.
			renderer.addXTextLabel(++i, String.valueOf(ele.getCategory()));
		}

		renderer.setShowLegend(true);
		renderer.setLegendTextSize(15);
		renderer.setPanEnabled(true, false);// 水平滚动
		renderer.setApplyBackgroundColor(false);
		renderer.setBackgroundColor(0x00ffffff);// 背景色
	}

	/**
	 * Runs before buildRenderer because the renderer copies axisMaxX and axisMaxY; it also builds
	 * the renderer and dataset, so one call from the constructor fully initializes the object.
	 */
	private void computeAxisRange() {
		//如果大于显示的最大值，则显示最大值
		axisMaxX = elements.length + 0.5 < AXIS_MAX_NUM ? elements.length + 0.5
				: AXIS_MAX_NUM;
		
		// Starting at 0 ignores negative values, and all-zero data gives a y max of 0. For
		// example, values 40 and 80 give 80 + 80/8 = 90; 3 elements give an x max of 3.5, and 12
		// elements are capped at 10.
		double maxY = 0;
		for (ChartElement ce : elements) {
			if (ce.getValue() > maxY) {
				maxY = ce.getValue();
			}
		}
		//再加y轴的八分之一，防止文本标签显示不全
		maxY = maxY + maxY / 8;
		this.axisMaxY = maxY;

		buildRenderer();

		buildDataset();
	}

	/**
	 * STACKED with a single series draws ordinary bars; set titles and colors before this call so
	 * the renderer the view uses carries them.
	 */
	public View constructor(Context cxt) {
		return ChartFactory.getBarChartView(cxt, this.dataset, this.renderer,
				BarChart.Type.STACKED);
	}

	public BarChartConstructor setColor(int color) {
		this.renderer.setLabelsColor(color);
		this.renderer.setXLabelsColor(color);
		// Only y-label scale 0 is colored, which is the only scale this chart uses.
		this.renderer.setYLabelsColor(0, color);
		return this;
	}

	public BarChartConstructor setTitle(String title) {
		this.renderer.setChartTitle(title);
		return this;
	}

	public BarChartConstructor setXTitle(String title) {
		this.renderer.setXTitle(title);
		return this;
	}

	public BarChartConstructor setYTitle(String title) {
		this.renderer.setYTitle(title);
		return this;
	}

}
