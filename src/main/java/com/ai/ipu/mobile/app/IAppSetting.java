package com.ai.ipu.mobile.app;

/**
 * 应用设置
 */
public interface IAppSetting {

	boolean isAnimation();

	void setAnimation(boolean isAnimation);
}
