/*
 * Tests whether a point lies strictly inside a circle.
 */
package com.ai.ipu.mobile.common.screenlock.util;

public class RoundUtil {

	/**
	 * 判断是否在圆圈内
	 */
	public static boolean checkInRound(float x, float y, float roundRadius,
			float cx, float cy) {

		// Strict comparison: with center (0,0) and radius 5, point (3,4) returns false.
		return Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) < roundRadius;
	}
}
