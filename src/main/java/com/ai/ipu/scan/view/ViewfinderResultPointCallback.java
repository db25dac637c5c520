package com.ai.ipu.scan.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Callback which is invoked when a possible result point (significant point in
 * the scanned image) is found.
 *
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

	private final ViewfinderView view;

	public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
		this.view = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		// Only adds the point to the view's current set; it is drawn when the next onDraw swaps
		// the sets.
		view.addPossibleResultPoint(point);
	}

}
