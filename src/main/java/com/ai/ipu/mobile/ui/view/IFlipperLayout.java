package com.ai.ipu.mobile.ui.view;

import android.view.View;

/**
 * 可翻转的容器类接口.
 *
 * 
 */
public interface IFlipperLayout {

    /**
     * 设置可翻转容器类的返回动画.
     *
     * @param resId1 - 入口动画
     * @param resId2 - 出口动画
     */
    void setBackAnimation(int resId1, int resId2);

    /**
     * 设置可翻转容器类的正常显示动画.
     *
     * @param resId1 - 入口动画
     * @param resId2 - 出口动画
     */
    void setShowAnimation(int resId1, int resId2);

    /**
     * 返回动画清理方法.
     */
    void clearAnimation();

    /**
     * 返回当前显示的view.
     *
     * @return 当前显示的view
     */
    View getCurrView();

    /**
     * 返回将要显示的view.
     *
     * @return 将要显示的view
     */
    View getNextView();

    /**
     * 设置将要显示的view(可以动态加入VIEW).
     *
     * @param v - 被增加的view
     */
    void addNextView(View v);

    /**
     * 设置当前显示的view.
     *
     * @param v - 当前显示的view
     */
    void setPreCurrView(View v);

    /**
     * flipperLayout显示下一个view 若flipperLayout显示完成则显示父窗口.
     *
     * @return 被操作view的窗口id
     */
    int showNextView();

    /**
     * flipperLayout返回 加入pageId和IFlipperLayoutListener.
     *
     * @return 被操作view的窗口id
     */
    int back(String pageId, IFlipperLayoutListener l);

    /**
     * flipperLayout返回 加入IFlipperLayoutListener.
     *
     * @return 被操作view的窗口id
     */
    int back(IFlipperLayoutListener l);

    /**
     * where back, refresh tag.
     *
     * @param v reused view
     * @param pageId tag
     */
    void refreshTag(View v, String pageId);

    /**
     * 是否可以翻转.
     *
     * @return 是否可以翻转
     */
    boolean isCanBack();

    /**
     * 用于FlippLayout provide事件响应机制.
     *
     */
    interface IFlipperLayoutListener {
        /**
         * on back.
         *
         * @param v - 当前翻转的view
         * @param ori - 被翻转的view
         */
        void onBack(View v, View ori);
    }
}
