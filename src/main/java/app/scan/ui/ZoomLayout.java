/*
 * Pans and pinch-zooms its first child view. An OnTouchListener feeds touch events to a
 * GestureDetector and a ScaleGestureDetector. A pinch calls zoomTo directly, a drag scrolls
 * through scrollToClamped, and a fling and a double-tap zoom animation are both stepped in
 * computeScroll. Zoom is applied as scaleX/scaleY on the child, and this layout's own scroll
 * offset pans it. Scroll ranges come from the child's unscaled size times scale, minus this
 * layout's padded size. When onDraw sees that a size has changed, it marks layoutDirty, and
 * onLayout then reapplies the current scale around the last pivot.
 */
package app.scan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import app.printer.label.AnimatedValue;

public class ZoomLayout extends RelativeLayout {

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    private OnZoomGestureListener zoomListener;
    private OnZoomSingleTapListener singleTapListener;
    /**
     * Set on ACTION_DOWN and cleared by any scale, scroll, fling or double tap. ACTION_UP fires
     * the single-tap listener only if it is still set.
     */
    private boolean tapPending;

    private OverScroller scroller;
    /**
     * True from the first onScroll until ACTION_UP, so onScrollStart fires once per drag.
     */
    private boolean scrolling;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private AnimatedValue zoomAnimator;
    private DecelerateInterpolator decelerateInterpolator;
    private AccelerateInterpolator accelerateInterpolator;

    /**
     * The current zoom factor; 1 means the child is shown at its laid-out size.
     */
    private float scale;
    private float doubleTapScale;

    /**
     * The last focus point given to zoomTo. onLayout reuses it when reapplying the zoom.
     */
    private int pivotX;
    private int pivotY;
    /**
     * Set by onDraw when a size changes, and cleared by onLayout after it reapplies the zoom.
     */
    private boolean layoutDirty;

    // zoom
    private float minScale;
    private float maxScale;

    /**
     * Sizes seen on the previous draw, compared on each draw to detect a change.
     */
    private int lastContentWidth;
    private int lastContentHeight;
    private int lastViewWidth;
    private int lastViewHeight;

    public ZoomLayout(Context context) {
        this(context, null, 0);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scale = 1;
        this.tapPending = false;

        initialize(context, attrs);
    }

    public interface OnZoomSingleTapListener {
        void onSingleTap();
    }

    public interface OnZoomGestureListener {
        void onScrollStart();

        void onScaleStart();

        void onDoubleTap2();
    }

    /**
     * Only child 0 is zoomed and scrolled. Callers dereference the result, so the layout needs at
     * least one child.
     */
    private View getContentView() {
        return getChildAt(0);
    }

    /**
     * On each axis, a velocity below the system minimum counts as zero. A fling starts only if at
     * least one axis can move in its direction. For example, at scrollX 0 with vx -500, X cannot
     * fling. Velocities are clamped to ±max, and the fling is bounded to [0, max(0, content -
     * view)] on each axis.
     */
    private void flingScroll(int vx, int vy) {
        if (Math.abs(vx) < minFlingVelocity) {
            vx = 0;
        }
        if (Math.abs(vy) < minFlingVelocity) {
            vy = 0;
        }
        int scrollY = getScrollY();
        int scrollX = getScrollX();
        boolean canFlingX = (scrollX > 0 || vx > 0)
                && (scrollX < getScrollRangeX() || vx < 0);
        boolean canFlingY = (scrollY > 0 || vy > 0)
                && (scrollY < getScrollRangeY() || vy < 0);
        boolean canFling = canFlingX || canFlingY;
        if (canFling) {
            vx = Math.max(-maxFlingVelocity, Math.min(vx, maxFlingVelocity));
            vy = Math.max(-maxFlingVelocity, Math.min(vy, maxFlingVelocity));
            int ch = getHeight() - getPaddingBottom() - getPaddingTop();
            int cw = getWidth() - getPaddingRight() - getPaddingLeft();
            int vh = getContentHeight();
            int vw = getContentWidth();
            scroller.fling(getScrollX(), getScrollY(), vx, vy, 0, Math.max(0,
                    vw - cw), 0, Math.max(0, vh - ch), 0, 0);
            refresh();
        }
    }

    /**
     * Scrolls by the given offset, keeping the result within [0, maxX] and [0, maxY].
     */
    private void scrollToClamped(int dx, int dy, int maxX, int maxY) {
        int realScrollX = getScrollX();
        int realScrollY = getScrollY();
        int newScrollX = realScrollX + dx;
        int newScrollY = realScrollY + dy;

        // boundary detection
        newScrollX = newScrollX > maxX ? maxX : newScrollX;
        newScrollX = newScrollX < 0 ? 0 : newScrollX;
        newScrollY = newScrollY > maxY ? maxY : newScrollY;
        newScrollY = newScrollY < 0 ? 0 : newScrollY;
        // Logs every clamped scroll at error level under the tag ScaleLayout.
        Log.e("ScaleLayout", "newScrollX = " + newScrollX + " ,newScrollY = " + newScrollY);
        scrollTo(newScrollX, newScrollY);

    }

    private void initialize(Context context, AttributeSet attrs) {
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new OverScroller(getContext());
        zoomAnimator = new AnimatedValue();

        final ViewConfiguration configuration = ViewConfiguration
                .get(getContext());
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // ViewGroups skip onDraw by default; the size tracking in onDraw depends on it running.
        setWillNotDraw(false);
        // Both paths end with 0.3, 8.0 and 1.0. With attrs the values are set directly; without
        // attrs the fields are still 0 and the fallbacks below apply.
        if (attrs != null) {
            minScale = 0.3f;
            maxScale = 8.0f;
            doubleTapScale = 1.0f;
        }
        if (maxScale == 0) {
            maxScale = 8.0f;
        }

        if (minScale == 0) {
            minScale = 0.3f;
        }

        if (doubleTapScale == 0) {
            doubleTapScale = 1.0f;
        }
    }

    private void refresh() {
        invalidate();
    }

    /**
     * The scaled size is truncated to int. For example, a 301px child at scale 1.5 gives 451.
     */
    private int getContentHeight() {
        return (int) (getContentView().getHeight() * scale);
    }

    private int getContentWidth() {
        return (int) (getContentView().getWidth() * scale);
    }

    /**
     * The result is negative when the scaled content is narrower than the padded view. zoomTo uses
     * that sign to decide whether to centre the content.
     */
    private int getScrollRangeX() {
        final int trueViewWidth = getWidth() - getPaddingRight()
                - getPaddingLeft();
        int range = getContentWidth() - trueViewWidth;
        return range;
    }

    private int getScrollRangeY() {
        final int trueViewHeight = getHeight() - getPaddingBottom()
                - getPaddingTop();
        int range = getContentHeight() - trueViewHeight;
        return range;
    }

    /**
     * scale is updated first, so the scroll ranges computed below reflect the new zoom.
     */
    public void zoomTo(float toScale, int x, int y) {
        this.pivotX = x;
        this.pivotY = y;
        float old = this.scale;
        this.scale = toScale;

        int curScrollX = getScrollX();
        int curScrollY = getScrollY();

        // scroll offset that keeps the focus point in place
        int newX = (int) (((curScrollX + x)) * ((toScale / old) - 1));
        int newY = (int) (((curScrollY + y)) * ((toScale / old) - 1));

        // centre the content when it is smaller than the view, otherwise pin it to the top-left
        if (getScrollRangeX() < 0) {
            getContentView().setPivotX(getContentView().getWidth() / 2f);
            getContentView().setTranslationX(0);
        } else {
            getContentView().setPivotX(0);
            int translateX = -getContentView().getLeft();
            getContentView().setTranslationX(translateX);
        }
        if (getScrollRangeY() < 0) {
            getContentView().setPivotY(getContentView().getHeight() / 2f);
            getContentView().setTranslationY(0);
        } else {
            int translateY = -getContentView().getTop();
            getContentView().setTranslationY(translateY);
            getContentView().setPivotY(0);
        }
        getContentView().setScaleX(scale);
        getContentView().setScaleY(scale);
        // Clamping matters after a zoom out, since the old offset can exceed the new, smaller
        // range.
        scrollToClamped(newX, newY, getScrollRangeX(), getScrollRangeY());
        refresh();

    }

    /**
     * Shrinking uses an accelerating curve and growing a decelerating one, both created on first
     * use. The invalidate leads to a draw, which calls computeScroll, which steps the animation.
     */
    public void animateZoomTo(float toZoom, int x, int y) {
        if (scale > toZoom) {
            if (accelerateInterpolator == null)
                accelerateInterpolator = new AccelerateInterpolator();
            zoomAnimator.start(scale, toZoom, x, y, accelerateInterpolator);
        } else {
            if (decelerateInterpolator == null)
                decelerateInterpolator = new DecelerateInterpolator();
            zoomAnimator.start(scale, toZoom, x, y, decelerateInterpolator);
        }
        refresh();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        final int offset = getScrollX();
        final int range = getScrollRangeX();
        if (direction > 0) {
            return offset < range;
        } else {
            // Scrolling toward the start needs both a positive offset and a positive range, so
            // content smaller than the view reports that it cannot scroll.
            if (!(offset > 0 && range > 0)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        final int offset = getScrollY();
        final int range = getScrollRangeY();
        if (direction > 0) {
            return offset < range;
        } else {
            if (!(offset > 0 && range > 0)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Called during each draw. While zoomAnimator.update() returns true, its value is applied with
     * getLevel() and getCount() passed as the focus coordinates. The fling is then stepped.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (zoomAnimator.update()) {
            zoomTo(zoomAnimator.getValue(), zoomAnimator.getLevel(),
                    zoomAnimator.getCount());
        }
        if (!scroller.computeScrollOffset())
            return;

        int oldX = getScrollX();
        int oldY = getScrollY();
        int x = scroller.getCurrX();
        int y = scroller.getCurrY();

        // The scroller's movement is applied as a clamped delta, so the offset stays in range even
        // if the ranges changed mid-fling.
        if (oldX != x || oldY != y) {
            scrollToClamped(x - oldX, y - oldY, getScrollRangeX(), getScrollRangeY());
        }

        // Keeps requesting frames until the fling ends.
        if (!scroller.isFinished()) {
            refresh();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The drag flag is reset here rather than in the gesture listener, which has no callback
        // for a finger lifting after a scroll.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            scrolling = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public float getViewsLayoutScale() {
        return scale;
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        final int childWidthMeasureSpec = RelativeLayout.getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
                        + widthUsed, lp.width);
        final int childHeightMeasureSpec;
        // A wrap_content child gets an UNSPECIFIED height, hinted with the space left after
        // padding and margins, so it can grow taller than this layout and be scrolled. Example: a
        // parent of 800, padding 20 and margins 10 give a hint of 770.
        if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {

            // wrap_content children are measured with an UNSPECIFIED height so they can grow beyond this layout

            int totalHeightRequested = getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed;
            int webviewHeight = Math.max(0, MeasureSpec.getSize(parentHeightMeasureSpec) - totalHeightRequested);
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(webviewHeight, MeasureSpec.UNSPECIFIED);
        } else {
            childHeightMeasureSpec = RelativeLayout.getChildMeasureSpec(parentHeightMeasureSpec,
                    getPaddingTop() + getPaddingBottom() + lp.topMargin
                            + lp.bottomMargin + heightUsed, lp.height);
        }

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Installed on attach, so it replaces any touch listener set earlier. It returns false so
        // the view's own onTouchEvent still handles each event, and ACTION_UP also calls
        // performClick.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    tapPending = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (tapPending && singleTapListener != null)
                        singleTapListener.onSingleTap();
                    performClick();
                }
                gestureDetector.onTouchEvent(event);
                scaleDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Being clickable makes onTouchEvent accept ACTION_DOWN, so the later events of a gesture
        // keep reaching this view.
        setClickable(true);
        // Centres the child when it is smaller than this layout in either dimension; otherwise the
        // child is pinned to the top.
        setGravity(getContentView().getHeight() < getHeight()
                || getContentView().getWidth() < getWidth() ? Gravity.CENTER
                : Gravity.TOP);

        // A changed child or view size marks the layout dirty, and the resulting requestLayout
        // lets onLayout reapply the zoom for the new sizes.
        if (lastContentWidth != getContentView().getWidth()
                || lastContentHeight != getContentView().getHeight()
                || lastViewWidth != getWidth()
                || lastViewHeight != getHeight()) {
            layoutDirty = true;
        }

        lastContentWidth = getContentView().getWidth();
        lastContentHeight = getContentView().getHeight();
        lastViewWidth = getWidth();
        lastViewHeight = getHeight();

        if (layoutDirty)
            requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Multi-touch is taken from the child so pinches reach this layout's detectors.
        // Single-finger events go to the child first.
        return ev.getPointerCount() > 1;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Without a size change the child's scale and translation are left as they are.
        if (!layoutDirty)
            return;

        zoomTo(scale, pivotX, pivotY);
        layoutDirty = false;
    }

    /**
     * Zooms around the view's centre. Unlike pinching, it does not clamp to minScale or maxScale.
     */
    public void setViewsLayoutScale(float scale) {
        zoomTo(scale, getWidth() / 2, getHeight() / 2);
    }

    public void setZoomLayoutGestureListener(OnZoomGestureListener listener) {
        zoomListener = listener;
    }

    public void setZoomLayoutSingleTapListener(OnZoomSingleTapListener listener) {
        singleTapListener = listener;
    }

    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            tapPending = false;
            if (!isEnabled())
                return false;
            // Example: scale 2 with a factor of 1.1 gives 2.2. Results are kept within [minScale,
            // maxScale], which is 0.3 to 8 by default.
            float next = scale * detector.getScaleFactor();
            if (next > maxScale) {
                next = maxScale;
            } else if (next < minScale) {
                next = minScale;
            }
            zoomTo(next, (int) detector.getFocusX(),
                    (int) detector.getFocusY());

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            tapPending = false;
            if (zoomListener != null)
                zoomListener.onScaleStart();

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

    };

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            tapPending = false;
            // Below 1 the target is 1. At or above doubleTapScale it is also 1; otherwise it is
            // doubleTapScale. With the default of 1.0, a double tap always returns to 1.
            final float next = scale < 1 ? 1 : scale >= doubleTapScale ? 1
                    : doubleTapScale;
            animateZoomTo(next, (int) e.getX(), (int) e.getY());
            if (zoomListener != null)
                zoomListener.onDoubleTap2();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Touching down stops a running fling so the finger catches the content. Returning
            // true keeps the detector tracking the gesture.
            if (!scroller.isFinished())
                scroller.abortAnimation();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            tapPending = false;
            if (!isEnabled())
                return false;
            // Negated because the scroll offset moves opposite to the finger.
            flingScroll((int) -velocityX, (int) -velocityY);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            tapPending = false;
            if (!isEnabled())
                return false;
            if (!scrolling) {
                scrolling = true;
                if (zoomListener != null)
                    zoomListener.onScrollStart();
            }
            // distanceX is the previous position minus the current one, so a finger moving left
            // gives a positive value that scrolls the content right.
            scrollToClamped((int) distanceX, (int) distanceY, getScrollRangeX(), getScrollRangeY());
            return true;
        }

    };
}
