/*
 * Reads the saved "APP_SETTING" preferences once, when the single instance is built, and sets the
 * AnimationManager switch to match. Later calls to setAnimation flip the switch and save the
 * choice, so the next construction restores it.
 */
package com.ai.ipu.mobile.app.impl;

import android.content.ContextWrapper;

import com.ai.ipu.mobile.app.IAppSetting;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.ui.anim.AnimationManager;

import java.util.Map;

public class AppSetting implements IAppSetting {

	private static IAppSetting instance;

	protected AppSetting(ContextWrapper context) {
		init();
	}

	public static IAppSetting getInstance(ContextWrapper context) {
		if (instance == null) {
			synchronized (AppSetting.class) {
				instance = new AppSetting(context);
			}
		}
		return instance;
	}

	protected void init() {
		// The IS_ANIMATION value may be a stored Boolean or its string form, so it is read through
		// toString and parseBoolean; any value other than "true" (any case) turns animation off.
		Map configMap = SharedPrefUtil.getAll("APP_SETTING");
		// 动画默认是开启的
		if (configMap.get("IS_ANIMATION") == null) {
			configMap.put("IS_ANIMATION", Boolean.TRUE);
		}
		if (Boolean.parseBoolean(configMap.get("IS_ANIMATION").toString())) {
			AnimationManager.openSwitch();
		} else {
			AnimationManager.shutSwitch();
		}
	}

	@Override
	public boolean isAnimation() {
		// Reads the live switch state, not the saved preference.
		return AnimationManager.isAnimation();
	}

	@Override
	public void setAnimation(boolean isAnimation) {
		if (isAnimation) {
			AnimationManager.openSwitch();
		} else {
			AnimationManager.shutSwitch();
		}
		// Saved after switching so the value survives a restart and is picked up by init.
		SharedPrefUtil.put("APP_SETTING", "IS_ANIMATION", Boolean.valueOf(isAnimation));
	}
}
