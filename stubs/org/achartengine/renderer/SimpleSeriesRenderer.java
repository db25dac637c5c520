/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves here: the members ui/chart calls.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int color = Color.BLUE;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
