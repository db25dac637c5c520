/*
 * A single floating button built on PathMenu with an empty item array, so there are no sub-items
 * to fan out. Opening the menu is turned into a call to the stored click listener, and the other
 * open and shut paths do nothing. When inflated from XML, the button places itself at the bottom
 * centre of the screen.
 */
package com.ai.ipu.mobile.ui.view;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ai.ipu.mobile.ui.comp.menu.PathMenu;

/**
 * floating button.
 *
 * based on PathMenu.
 */
public class FloatButton extends PathMenu {

  /**
   * The listener is held here instead of in the View, so a click reaches it only through
   * openMenu(Position).
   */
  private OnClickListener clickListener2;

  /**
   * 构造方法.
   *
   * @param window     the window
   * @param ctx        - context.
   * @param fabImageId - the id of image
   */
  public FloatButton(Window window, Context ctx, int fabImageId) {
    super(window, ctx, new int[] {}, fabImageId, true);
  }

  @Override
  public final void openMenu(Position p) {
    if (clickListener2 != null) {
      // The button itself is passed as the clicked view.
      clickListener2.onClick(this);
    }
  }

  @Override
  public void setOnClickListener(OnClickListener clickListener) {
    this.clickListener2 = clickListener;
  }

  @Override
  public final void shutMenu(Position p) {
  }

  @Override
  public final void openMenu(int fabX, int fabY) {
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    int height = getResources().getDisplayMetrics().heightPixels;
    int width = getResources().getDisplayMetrics().widthPixels;
    // This places the button at half the screen width on the bottom edge, for example (540, 1920)
    // on a 1080x1920 display.
    setPosition(width / 2, height);
  }
}
