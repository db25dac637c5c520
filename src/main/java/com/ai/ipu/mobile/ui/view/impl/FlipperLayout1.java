/*
 * Holds every screen as a child and switches between them by visibility, finding each screen by
 * its tag. showView shows the tagged child and pushes its tag onto backStack. back pops the
 * current tag and shows the new top without pushing it again, using the back animations. addView
 * attaches a view once with full-size layout, keeping the first child visible and hiding later
 * ones. Animations are loaded by resource id into a shared cache, and preCurrView overrides
 * getCurrView until the next switch.
 */
package com.ai.ipu.mobile.ui.view.impl;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class FlipperLayout1 extends FrameLayout {

    private Context context;
    /**
     * push adds at the front of the deque, so getFirst reads the most recent tag.
     */
    private Deque<String> backStack; // 当前视图栈,记录之前打开窗口，返回窗口的时候，使用.默认栈中有一个元素，如果有2个及以上的元素，则可以返回
    private Animation showAnimation;// IpuUiFrame的显示动画
    private Animation hideAnimation;// IpuUiFrame的隐藏动画
    private Animation backShowAnimation;// IpuUiFrame的返回显示动画
    private Animation backHideAnimation;// IpuUiFrame的返回隐藏动画
    /**
     * One full-size MATCH_PARENT params object is shared by every added child.
     */
    private LayoutParams layoutParams;// view的布局
    private View currView; // 当前view
    private View preCurrView; // 上一次的currView
    private Map<Integer, Animation> animationCache; // 动画缓存

    public FlipperLayout1(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * 初始化对象
     */
    private void init() {
        backStack = new ArrayDeque<String>();
        animationCache = new HashMap<Integer, Animation>();
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 根据索引找到View并显示
     * 
     * @param index
     */
    private void showChildAt(int index) {
        // The previous screen is hidden with GONE rather than removed, so it keeps its state and
        // can be shown again by tag.
        if (currView != null) {
            if (hideAnimation != null) {
                currView.startAnimation(hideAnimation);
            }
            currView.setVisibility(View.GONE);
        }

        View view = getChildAt(index);
        if (showAnimation != null) {
            view.startAnimation(showAnimation);
        }
        view.setVisibility(View.VISIBLE);
        currView = view;
        // Any getCurrView override is dropped once a new screen becomes current.
        preCurrView = null;
    }

    /**
     * 显示视图
     * 
     * @param tag UI描述文件名
     * @param push 是否入栈(在回退的时候,不入栈)
     */
    private void showViewByTag(String tag, boolean push) {
        // If no view carries the tag, nothing is shown and nothing is pushed.
        View view = findViewWithTag(tag);
        if (view != null) {
            showChildAt(indexOfChild(view));
            // push = true时，标识需要入栈，否则是返回
            if (push) {
                // Tags are pushed only after the view is shown; back passes push = false so the
                // tag already on the stack is not added twice.
                backStack.push(tag);
            }
        }
    }

    @Override
    public void addView(View view) {
        // A view that is already a child is not added twice, but its visibility and long-click
        // settings are still reapplied.
        if (indexOfChild(view) < 0) {
            super.addView(view, layoutParams);
        }
        // Only the first child becomes visible on its own; for example, the second view added
        // starts as GONE until shown by tag.
        view.setVisibility(getChildCount() == 1 ? View.VISIBLE : View.GONE);
        view.setLongClickable(true); // 设置view可长按
    }

    /**
     * 返回到上一个页面
     * 
     * @return true表示有返回，false表示未返回
     */
    public boolean back() {
        // The bottom tag is the root and cannot be popped; at least two tags are needed.
        if (backStack.size() > 1) {
            backStack.pop(); // 弹出当前tag
            String preTag = backStack.getFirst(); // 得到前一个tag，重新显示

            // The back animations are copied into the show and hide slots because showChildAt
            // plays only those two.
            Animation as = backShowAnimation;
            Animation ha = backHideAnimation;

            showAnimation = as;
            hideAnimation = ha;

            showViewByTag(preTag, false);

            showAnimation = as;
            hideAnimation = ha;

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void clearAnimation() {
        // Only the forward slots are cleared; back animations stay set and are copied in again by
        // the next back.
        showAnimation = null;
        hideAnimation = null;
    }

    /**
     * 获取当前的UI
     */
    public View getCurrView() {
        if (preCurrView != null) {
            return preCurrView;
        }
        return currView;
    }

    /**
     * 得到当面view的索引
     * 
     * @return
     */
    public int indexOfCurrView() {
        // Returns -1 while no screen has been shown, because currView is still null.
        return indexOfChild(currView);
    }

    /**
     * 是否可以返回
     * 
     * @return
     */
    public boolean isCanBack() {
        return backStack.size() > 1;
    }

    /**
     * 设置显示，隐藏动画
     * 
     * @param in 显示动画
     * @param out 隐藏动画
     */
    public void setAnimation(int in, int out) {
        // Each resource id is loaded once through AnimationUtils and reused from animationCache on
        // later calls.
        Animation _in = animationCache.get(in);
        if (_in == null) {
            animationCache.put(in, AnimationUtils.loadAnimation(context, in));
        }
        Animation _out = animationCache.get(out);
        if (_out == null) {
            animationCache.put(out, AnimationUtils.loadAnimation(context, out));
        }
        showAnimation = animationCache.get(in);
        hideAnimation = animationCache.get(out);
    }

    /**
     * 设置返回时的显示，隐藏动画
     * 
     * @param in 显示动画
     * @param out 隐藏动画
     */
    public void setBackAnimation(int in, int out) {
        Animation _in = animationCache.get(in);
        if (_in == null) {
            animationCache.put(in, AnimationUtils.loadAnimation(context, in));
        }
        Animation _out = animationCache.get(out);
        if (_out == null) {
            animationCache.put(out, AnimationUtils.loadAnimation(context, out));
        }
        backShowAnimation = animationCache.get(in);
        backHideAnimation = animationCache.get(out);
    }

    /**
     * 设置当前View
     * 
     * @param view
     */
    public void setPreCurrView(View view) {
        preCurrView = view;
    }

    /**
     * 显示视图
     * 
     * @param tag UI描述文件名
     */
    public void showView(String tag) {
        showViewByTag(tag, true/* 需要push，入栈 */);
    }
}
