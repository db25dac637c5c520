/*
 * Holds the message code and the shared handler that receive key presses.
 */
package com.ai.ipu.mobile.common.keyboard;

import android.os.Handler;

public class KeyboardConstants {

    /**
     * 键盘按下
     */
	public static final int KEYBOARD_BTN = 111;
	public static Handler handler = new Handler();
	
}
