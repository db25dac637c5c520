/*
 * Keeps an ordered list of screens and shows one at a time as a child of this frame, moving
 * forward with showNextView and backward with back, either one step or to the screen carrying a
 * given tag. currIndex points into views and is -1 until the first forward step. Each switch plays
 * the hide animation on the outgoing view and detaches it, then attaches the incoming view and
 * plays the show animation. Animations are loaded from resource ids through one shared cache. A
 * view set through setPreCurrView is what getCurrView reports until the next forward switch clears
 * it.
 */
package com.ai.ipu.mobile.ui.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 双不定长集合框架实现
 *
 */
public class FlipperLayout extends FrameLayout implements IFlipperLayout {
    private static final String logTag = FlipperLayout.class.getSimpleName();

    /**
     * Position of the displayed screen in views; -1 means nothing is shown yet, so the first
     * showNextView moves to index 0.
     */
    private int currIndex;
    /**
     * back only moves currIndex and never shrinks this list, so screens after the current one stay
     * here and getNextView or showNextView reach them again.
     */
    private ArrayList<View> views;
    private View preCurrView; // 返回之前切换视图使用

    // IpuUiFrame的显示动画
    private Animation showAnimation;
    // IpuUiFrame的隐藏动画
    private Animation hideAnimation;
    // IpuUiFrame的返回显示动画
    private Animation backShowAnimation;
    // IpuUiFrame的返回隐藏动画
    private Animation backHideAnimation;
    // 动画缓存
    private Map<Integer, Animation> animationCache;

    /**
     * 界面切换动画类型
     *
     */
    public static class FlipperAnimationType {
        /** 无动画 **/
        public static int IPUAnimationNone = 0;
        /** 从右侧进入(默认) **/
        public static int IPUAnimationPushFromRight = 1;
        /** 中心缩放 **/
        public static int IPUAnimationScale = 2;
        /** 超空间 **/
        public static int IPUAnimationHyperspace = 3;
        /** 开合 **/
        public static int IPUAnimationShutOpen = 4;
    }

    public FlipperLayout(Context context) {
        super(context);
        init();
    }

    /**
     * 通过描述名查找视图
     * 
     * @param tag
     * @return
     */
    private View findViewByTag(String tag) {
        // Linear scan that returns the first view whose tag equals the argument, so with duplicate
        // tags the earliest added screen wins; tag must not be null because equals is called on
        // it.
        for (View view : views) {
            if (tag.equals(view.getTag())) {
                return view;
            }
        }
        return null;
    }

    /**
     * 初始化
     */
    private void init() {
        // -1 is the "no screen shown" marker that isValidIndex rejects and isCanBack treats as not
        // returnable.
        currIndex = -1;
        views = new ArrayList<View>(3);
        animationCache = new HashMap<Integer, Animation>(4);
    }

    // 判断索引是否有效
    private boolean isValidIndex(int index) {
        // Valid range is 0 to views.size() - 1; for example, with 3 views, -1 and 3 are both
        // rejected.
        return index > -1 && index < views.size();
    }

    @Override
    public void addNextView(View view) {
        views.add(view);
        // The id is the 1-based position in views, so the third view added gets id 3.
        view.setId(views.size());
    }

    public int back() {
        // Passes a listener that does nothing, so the result matches back(listener) without a
        // callback.
        return back(new IFlipperLayoutListener() {
            @Override
            public void onBack(View from, View to) {
                // do nothing;
            }
        });
    }

    @Override
    public int back(IFlipperLayoutListener listener) {
        // Needs currIndex of at least 1, because the screen to return to is at index - 1.
        if (isCanBack()) {
            int index = currIndex;
            View from = views.get(index);
            View to = views.get(index - 1);
            if (backHideAnimation != null) {
                from.startAnimation(backHideAnimation);
            }
            // Outgoing view is animated, then detached; incoming view is attached, then animated,
            // so the show animation runs on an attached view.
            removeView(from);
            addView(to);
            if (backShowAnimation != null) {
                to.startAnimation(backShowAnimation);
            }
            if (listener != null) {
                listener.onBack(from, to);
            }
            // Decremented after the listener runs, so the listener sees the old position; from
            // index 2 this returns 1.
            currIndex--;
            return currIndex;
        } else {
            Log.w(logTag, "根页面不能返回!");
            // -1 is returned both at the root screen and when nothing is shown.
            return -1;
        }
    }

    public int back(String url) {
        return back(url, null);
    }

    @Override
    public int back(String url, IFlipperLayoutListener listener) {
        // The target may be any screen in the list, earlier or later than the current one, and
        // currIndex jumps to its position.
        View h = findViewByTag(url);
        if (h == null) {
            Log.w(logTag, "返回视图不存在!");
            return -1;
        }
        // Needs a shown screen: with currIndex -1 this get throws IndexOutOfBoundsException.
        View from = views.get(currIndex);
        if (backHideAnimation != null) {
            from.startAnimation(backHideAnimation);
        }
        removeView(from);
        addView(h);
        if (backShowAnimation != null) {
            h.startAnimation(backShowAnimation);
        }
        if (listener != null) {
            listener.onBack(from, h);
        }
        // indexOf returns the first position holding h; for example, returning to the screen
        // tagged at index 0 from index 3 sets currIndex to 0.
        currIndex = views.indexOf(h);
        return currIndex;
    }

    @Override
    public void clearAnimation() {
        // Only the four slots are cleared; the loaded animations stay in animationCache and can be
        // reassigned without reloading.
        showAnimation = null;
        hideAnimation = null;
        backShowAnimation = null;
        backHideAnimation = null;
    }

    /**
     * 清空回退栈
     */
    public void clearBackStack() {
        // Detaches every child but keeps the views list, so the next showNextView starts again
        // from index 0.
        currIndex = -1;
        removeAllViews();
    }

    @Override
    public View getCurrView() {
        // An explicitly set preCurrView takes priority over the indexed screen.
        if (preCurrView != null) {
            return preCurrView;
        }
        return isValidIndex(currIndex) ? views.get(currIndex) : null;
    }

    @Override
    public View getNextView() {
        int index = currIndex + 1;
        return isValidIndex(index) ? views.get(index) : null;
    }

    @Override
    public boolean isCanBack() {
        // True from index 1 upward; both index 0 (root) and -1 (nothing shown) return false.
        return currIndex > 0;
    }

    @Override
    public void refreshTag(View v, String tag) {
        // Matches by equals and updates the tag only when it differs; tag must not be null.
        for (View view : views) {
            if (view.equals(v)) {
                if (!tag.equals(view.getTag())) {
                    view.setTag(tag);
                }
            }
        }
    }

    @Override
    public void setBackAnimation(int in, int out) {
        // Each resource id is loaded once and reused; if in and out are the same id, both slots
        // share one Animation object.
        Animation _in = animationCache.get(in);
        if (_in == null) {
            animationCache.put(in, AnimationUtils.loadAnimation(this.getContext(), in));
        }
        Animation _out = animationCache.get(out);
        if (_out == null) {
            animationCache.put(out, AnimationUtils.loadAnimation(this.getContext(), out));
        }
        backShowAnimation = animationCache.get(in);
        backHideAnimation = animationCache.get(out);
    }

    @Override
    public void setPreCurrView(View view) {
        preCurrView = view;
    }

    @Override
    public void setShowAnimation(int in, int out) {
        // Same cache-then-assign steps as setBackAnimation, but fills the forward show and hide
        // slots.
        Animation _in = animationCache.get(in);
        if (_in == null) {
            animationCache.put(in, AnimationUtils.loadAnimation(this.getContext(), in));
        }
        Animation _out = animationCache.get(out);
        if (_out == null) {
            animationCache.put(out, AnimationUtils.loadAnimation(this.getContext(), out));
        }
        showAnimation = animationCache.get(in);
        hideAnimation = animationCache.get(out);
    }

    @Override
    public int showNextView() {
        int index = currIndex + 1;
        // With no next screen added, nothing changes and the current index is returned as is.
        if (!isValidIndex(index)) {
            Log.w(logTag, "请添加下一级视图");
            return currIndex;
        }

        // On the first call nothing is shown yet, so there is no outgoing view to hide.
        View preV = isValidIndex(currIndex) ? views.get(currIndex) : null;
        if (preV != null) {
            if (hideAnimation != null) {
                preV.startAnimation(hideAnimation);
            }
            removeView(preV);
        }

        View h = views.get(index);
        addView(h);

        if (showAnimation != null) {
            h.startAnimation(showAnimation);
        }

        currIndex++;
        // A forward switch drops any getCurrView override set through setPreCurrView.
        preCurrView = null;
        return currIndex;
    }
}
