/*
 * Static helpers that build root containers for an Activity, each sized to fill its parent through
 * the params supplied by ConstantParams. The private constructor throws, so the class is used only
 * through its static methods.
 */
package com.ai.ipu.mobile.ui.util;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ai.ipu.mobile.ui.layout.ConstantParams;
import com.ai.ipu.mobile.util.IpuMobileException;

public class LayoutUtil {

  /**
   * 构造方法.
   *
   */
  private LayoutUtil() {
    // Throwing here means that even a reflective call cannot produce an instance.
    throw new IpuMobileException("LayoutUtil is a helper class,can't be initated");
  }

  /**
   * create FrameLayout for Activity.
   * @param context - Context
   * @return FrameLayout
   */
  public static FrameLayout createFrameLayout(Context context) {
    FrameLayout rootFrameLayout = new FrameLayout(context);
    // The params class is passed in so that the returned params match the FrameLayout container
    // type.
    rootFrameLayout.setLayoutParams(ConstantParams.getFillParams(FrameLayout.LayoutParams.class));
    return rootFrameLayout;
  }

  /**
   * create LinearLayout for Activity.
   * @param context - Context
   * @return  LinearLayout
   */
  public static LinearLayout createLinearLayout(Context context) {
    LinearLayout layout = new LinearLayout(context);
    layout.setLayoutParams(ConstantParams.getFillParams(LinearLayout.LayoutParams.class));
    // Children are stacked top to bottom.
    layout.setOrientation(LinearLayout.VERTICAL);
    return layout;
  }

}
