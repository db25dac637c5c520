package com.ai.ipu.mobile.ui.build;

import android.view.View;

/**
 * 描述:
 * 构建一个界面元素
 */
public interface IBuilder {

	View build();
}
