/*
 * Holds one chart data point: a category label, a numeric value, and an optional unit and color.
 * The color stays 0 until setColor is called, and PieChartConstructor treats 0 as "no color".
 */
package com.ai.ipu.mobile.ui.chart;

/**
 * 可视化元素
 */

public class ChartElement {

	private String category;
	private double value;
	/**
	 * Because 0 is the unset marker, a fully transparent black cannot be chosen for a pie slice.
	 */
	private int color;
	private String percentage;
	private String unit;

	public ChartElement(String c, double v) {
		category = c;
		value = v;
	}

	public ChartElement(String category, double value, String unit) {
		this(category, value);
		this.unit = unit;
	}

	public String getCategory() {
		return category;
	}

	public int getColor() {
		return color;
	}

	public String getPercentage() {
		return percentage;
	}

	public String getUnit() {
		return unit;
	}

	public double getValue() {
		return value;
	}

	public void setColor(int color) {
		this.color = color;
	}

}
