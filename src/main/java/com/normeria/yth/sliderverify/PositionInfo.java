/*
 * Mutable pixel offset of the slider piece, written and drawn by PictureVerifyView.
 */
package com.normeria.yth.sliderverify;

public class PositionInfo {
    int left;

    int top;

    public PositionInfo(int left, int top) {
        this.left = left;
        this.top = top;
    }
}
