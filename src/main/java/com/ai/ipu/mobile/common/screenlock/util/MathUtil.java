package com.ai.ipu.mobile.common.screenlock.util;

public class MathUtil {

	public static double distance(double x1, double y1, double x2, double y2) {
		// Euclidean distance, e.g. (0,0) to (3,4) gives 5.
		return Math.sqrt(Math.abs(x2 - x1) * Math.abs(x2 - x1)
				+ Math.abs(y2 - y1) * Math.abs(y2 - y1));

	}

	public static double pointTotoDegrees(double x, double y) {
		// Arguments go to atan2 as (x, y), so (1,0) gives 90 and (0,1) gives 0.
		return Math.toDegrees(Math.atan2(x, y));
	}

}
