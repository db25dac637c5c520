/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves here: the members ui/chart calls.
 * The chart views: bars of an XY dataset on a value axis, or the slices of a category series, with title,
 * labels, legend and values as the renderer sets them.
 */
package org.achartengine.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class ChartView extends View {
	private final DefaultRenderer renderer;
	private final XYMultipleSeriesDataset dataset;
	private final CategorySeries categories;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this(context, renderer, dataset, null);
	}

	public ChartView(Context context, CategorySeries categories, DefaultRenderer renderer) {
		this(context, renderer, null, categories);
	}

	private ChartView(Context context, DefaultRenderer renderer, XYMultipleSeriesDataset dataset, CategorySeries categories) {
		super(context);
		this.renderer = renderer;
		this.dataset = dataset;
		this.categories = categories;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.applyBackgroundColor) {
			canvas.drawColor(renderer.backgroundColor);
		}
		int[] m = renderer.margins;
		RectF area = new RectF(m[1], m[0] + renderer.chartTitleTextSize, getWidth() - m[3],
				getHeight() - m[2] - (renderer.showLegend ? renderer.legendTextSize * 2 : 0));
		paint.setColor(renderer.labelsColor);
		paint.setTextSize(renderer.chartTitleTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(renderer.chartTitle, getWidth() / 2f, m[0] + renderer.chartTitleTextSize, paint);
		if (dataset != null) {
			drawBars(canvas, area, (XYMultipleSeriesRenderer) renderer);
		} else {
			drawPie(canvas, area);
		}
	}

	private int color(int series) {
		return renderer.seriesRenderers.isEmpty() ? 0xff3366cc
				: renderer.seriesRenderers.get(series % renderer.seriesRenderers.size()).getColor();
	}

	private void drawBars(Canvas canvas, RectF area, XYMultipleSeriesRenderer r) {
		double minX = Double.isNaN(r.xAxisMin) ? 0.5 : r.xAxisMin;
		double maxX = Double.isNaN(r.xAxisMax) ? minX + 1 : r.xAxisMax;
		double minY = Double.isNaN(r.yAxisMin) ? 0 : r.yAxisMin;
		double maxY = Double.isNaN(r.yAxisMax) ? minY + 1 : r.yAxisMax;
		float unit = (float) (area.width() / (maxX - minX));
		float barWidth = (float) (unit / (1 + r.barSpacing));
		paint.setTextSize(renderer.labelsTextSize);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				float cx = area.left + (float) ((series.getX(i) - minX) * unit);
				float top = area.bottom - (float) ((series.getY(i) - minY) / (maxY - minY) * area.height());
				paint.setColor(color(s));
				canvas.drawRect(cx - barWidth / 2, top, cx + barWidth / 2, area.bottom, paint);
				if (renderer.displayChartValues) {
					canvas.drawText(String.valueOf(series.getY(i)), cx, top - 2, paint);
				}
				String label = r.xTextLabels.get((int) Math.round(series.getX(i)));
				if (label != null) {
					paint.setColor(r.xLabelsColor);
					canvas.drawText(label, cx, area.bottom + renderer.labelsTextSize, paint);
				}
			}
			drawLegend(canvas, s, series.getTitle());
		}
	}

	private void drawPie(Canvas canvas, RectF area) {
		double total = 0;
		for (int i = 0; i < categories.getItemCount(); i++) {
			total += categories.getValue(i);
		}
		float size = Math.min(area.width(), area.height());
		RectF oval = new RectF(area.centerX() - size / 2, area.centerY() - size / 2, area.centerX() + size / 2,
				area.centerY() + size / 2);
		float start = 0;
		for (int i = 0; i < categories.getItemCount(); i++) {
			float sweep = total == 0 ? 0 : (float) (categories.getValue(i) / total * 360);
			paint.setColor(color(i));
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
			drawLegend(canvas, i, categories.getCategory(i));
		}
	}

	private void drawLegend(Canvas canvas, int index, String text) {
		if (!renderer.showLegend) {
			return;
		}
		float y = getHeight() - renderer.margins[2] - renderer.legendTextSize / 2;
		float x = renderer.margins[1] + index * getWidth() / 4f;
		paint.setColor(color(index));
		canvas.drawRect(x, y - renderer.legendTextSize / 2, x + renderer.legendTextSize, y + renderer.legendTextSize / 2, paint);
		paint.setColor(renderer.labelsColor);
		paint.setTextSize(renderer.legendTextSize);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(text, x + renderer.legendTextSize * 1.5f, y + renderer.legendTextSize / 3, paint);
		paint.setTextAlign(Paint.Align.CENTER);
	}
}
