package com.ai.ipu.mobile.ui.layout;

import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 描述:
 * 常用的布局参数
 */
public class ConstantParams {

	/**
	 * 宽高都充满父容器的布局参数
	 */
	public static <T> T getFillParams(Class<T> clazz) {
		return getFillParams(clazz, false);
	}

	/**
	 * 宽度充满父容器、高度随内容的布局参数
	 */
	public static <T> T getWidthFillParams(Class<T> clazz) {
		return newParams(clazz, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * @param isWeight 为LinearLayout的子视图时按权重1占满剩余空间
	 */
	public static <T> T getFillParams(Class<T> clazz, boolean isWeight) {
		T params = newParams(clazz, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (isWeight && params instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) params).weight = 1;
		}
		return params;
	}

	private static <T> T newParams(Class<T> clazz, int width, int height) {
		try {
			return clazz.getConstructor(int.class, int.class).newInstance(width, height);
		} catch (Exception e) {
			throw new IllegalArgumentException(clazz.getName(), e);
		}
	}
}
