/*
 * Builds a pie chart from ChartElement values. init creates the renderer, with one series renderer
 * per element in array order, and an empty series. constructor(Context) refills the series from
 * the same array on each call, so slice i pairs with renderer i.
 */
package com.ai.ipu.mobile.ui.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ai.ipu.mobile.ui.chart.util.ColorCategory;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * 饼图构建类
 */
public class PieChartConstructor {
	private ChartElement[] elements;
	private CategorySeries series;
	private DefaultRenderer renderer;

	public PieChartConstructor(ChartElement[] elements) {
		this.elements = elements;
		init();
	}

	// //////////////////////////////////////////////////设置图表的数据集
	private void createSeries() {
		this.series = new CategorySeries("");
	}

	private void createRenderer() {
		this.renderer = new DefaultRenderer();
		this.renderer.setMargins(new int[] { 0, 1, 0, 0 });
		this.renderer.setZoomButtonsVisible(false);
		this.renderer.setZoomEnabled(false);
		this.renderer.setInScroll(true);
		this.renderer.setChartTitleTextSize(30);
		this.renderer.setLabelsTextSize(15);
		this.renderer.setLabelsColor(Color.BLACK);
		this.renderer.setShowLegend(true);
		this.renderer.setLegendTextSize(15);
		for (int i = 0, c = elements.length; i < c; i++) {
			// With nine default colors, the tenth uncolored element (i = 9) wraps to index 0.
			SimpleSeriesRenderer r1 = new SimpleSeriesRenderer();
			// 未设置颜色的元素循环使用默认颜色
			r1.setColor(elements[i].getColor() == 0 ? ColorCategory.DEFAULT_COLORS[i % ColorCategory.DEFAULT_COLORS.length]
					: elements[i].getColor());
			this.renderer.addSeriesRenderer(r1);
		}
	}

	private void init() {
		createRenderer();
		createSeries();
	}

	public View constructor(Context cxt) {
		// Clearing first keeps repeated calls from adding every slice a second time.
		series.clear();
		for (ChartElement ele : elements) {
			double value = ele.getValue();
			// The label embeds value and unit; for example, category "A", value 12.5 and unit "kg"
			// give "A (12.5kg)", and a null unit prints "null".
			series.add(ele.getCategory() + " (" + ele.getValue()
					+ ele.getUnit() + ")", value);
		}
		return ChartFactory.getPieChartView(cxt, this.series, this.renderer);
	}

	/**
	 * Gives callers access to renderer settings beyond the title.
	 */
	public DefaultRenderer getRenderer() {
		return renderer;
	}

	public PieChartConstructor setTitle(String title) {
		this.renderer.setChartTitle(title);
		return this;
	}

}
