/*
 * Builds a floating radial menu as a full-screen RelativeLayout: a draggable center button plus
 * item buttons that fly out from it along a circular arc. The constructor creates all buttons from
 * drawable ids. setPosition(x, y) must run before any touch, because it reads the screen size,
 * content top and button diameter that later steps use. A touch on the center button either drags
 * it after a 300 ms hold, or on release picks a Position from the nearby screen edges and opens or
 * shuts the menu. Shared fields open, interactive, dragged, menuX/menuY, radius and angleStep link
 * the touch code, the offset maths and the animation listeners.
 */
package com.ai.ipu.mobile.ui.comp.menu;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ai.ipu.mobile.ui.anim.AnimationTool;

import java.util.HashMap;

public class PathMenu extends RelativeLayout {
	/** 动画持续时间 */
	private int timeSpent = 300;
	/** 基准半径 */
	private int baseRadius;
	/** 按钮按下时按钮的坐标 x,y */
	private int touchDownX, touchDownBottom;
	/** 按钮起始坐标 x,y */
	private int menuX, menuY;
	/** 按钮直径 */
	private int buttonDiameter;
	/** 半径 */
	private int radius;
	/** 按钮位置左中右等 */
	private Position position;
	/** 按钮数组 */
	private Button[] buttons;
	/** 中心按钮 */
	private Button centerButton;
	/** 点击Item的监听事件 */
	private OnButtonClickListener onButtonClickListener;
	/** 菜单项透明度 */
	private int alpha = 127;
	/** 圆的角度值 */
	private double circleRadians = Math.PI;
	/** 各个菜单项的Id */
	private int[] itemDrawableIds;
	/** 中心菜单项的Id */
	private int centerDrawableId;
	/** 是否是菜单打开状态 */
	private boolean open;
	/** 间隔角度值 */
	private float angleStep;
	/** 窗体对象 */
	private Window window;
	/** 中心按钮按下的时间 */
	private long lastTouchTime;
	/** 是否靠近左侧屏幕 */
	private boolean nearLeft;
	/** 是否靠近右侧屏幕 */
	private boolean nearRight;
	/** 是否靠近顶部 */
	private boolean nearTop;
	/** 是否靠近底部 */
	private boolean nearBottom;
	/** 屏幕宽度 */
	int screenWidth;
	/** 屏幕高度 */
	int screenHeight;
	/**
	 * Top of the window's content view in pixels, read once by setPosition; it turns raw screen Y
	 * values into layout Y values.
	 */
	private int contentTop;
	/**能否拖动*/
	private boolean interactive;
	/**是否拖拽*/
	private boolean dragged;

	/**
	 * 构造函数
	 * 
	 * @param window
	 * @param context
	 * @param itemDrawableIds
	 *            各个菜单项的Id
	 * @param centerDrawableId
	 *            中心菜单项的Id
	 */
	public PathMenu(Window window, Context context, int[] itemDrawableIds, int centerDrawableId) {
		// Passes false, so dragging stays off until reset or shutMenu turns interactive on.
		this(window, context, itemDrawableIds, centerDrawableId, false);
	}

	/**
	 * 构造函数
	 * 
	 * @param window
	 * @param context
	 * @param itemDrawableIds
	 * @param centerDrawableId
	 * @param open
	 */
	public PathMenu(Window window, Context context, int[] itemDrawableIds, int centerDrawableId, boolean open) {
		super(context);
		this.window = window;
		this.itemDrawableIds = itemDrawableIds;
		this.centerDrawableId = centerDrawableId;
		// The open argument only decides whether the center button may be dragged; the menu itself
		// still starts closed.
		this.interactive = open;
		new HashMap<>();
		// Called by hand because the view is built in code; it reads itemDrawableIds, so the
		// assignments above must come first.
		onFinishInflate();
	}

	/**
	 * 创建位移动画
	 * 
	 * @param xValue
	 * @param yValue
	 * @param duration
	 * @return
	 */
	private Animation createTranslateAnimation(float xValue, float yValue, long duration) {
		return AnimationTool.createTranslate(0, 0, xValue, yValue, duration);
	}

	/**
	 * 创建缩放动画
	 * 
	 * @param button
	 * @param xValue
	 * @param yValue
	 * @param duration
	 * @return
	 */
	private Animation createScaleAnimation(Button button, float xValue, float yValue, long duration) {
		Animation scale = AnimationTool.createScale(xValue, yValue, 0.5f, 0.5f, duration);
		scale.setInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator);
		// When the scale ends, the listener puts the item back at menuX/menuY, the center button's
		// spot.
		scale.setAnimationListener(new ButtonAnimationListener(button, menuX, menuY));
		// Clearing open here makes ButtonAnimationListener hide each item and restore the center
		// alpha when its scale ends.
		open = false;
		return scale;
	}

	/**
	 * Bottom is tested before top and right before left, so nearBottom with nearRight gives
	 * BOTTOM_RIGHT; with no flags set the result is CENTER.
	 */
	private Position calculatePosition(boolean nearLeft, boolean nearRight, boolean nearTop, boolean nearBottom) {
		if (nearBottom) {
			if (nearRight) {
				return Position.BOTTOM_RIGHT;
			} else if (nearLeft) {
				return Position.BOTTOM_LEFT;
			} else {
				return Position.BOTTOM_CENTER;
			}

		}
		if (nearTop) {
			if (nearRight) {
				return Position.TOP_RIGHT;
			} else if (nearLeft) {
				return Position.TOP_LEFT;
			} else {
				return Position.TOP_CENTER;
			}
		}
		if (nearRight) {
			return Position.RIGHT_CENTER;
		} else if (nearLeft) {
			return Position.LEFT_CENTER;
		}
		return Position.CENTER;

	}

	private void requestFocusView(View view) {
		if (view != null) {
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			view.requestFocus();
		}
	}

	/**
	 * Returns {x, y} for item i, with y positive upward, so callers negate y for screen use.
	 * Radius is two diameters, raised 1.5 times for the even-numbered corner positions, which
	 * spread items over only a quarter turn: d=135 gives 270, or 405 in a corner. Each call also
	 * overwrites the radius field and, through setCircle, angleStep.
	 */
	private int[] calculateOffset(Position position, int i) {
		radius = buttonDiameter * 2;
		if (position.getPosition() != 0 && position.getPosition() % 2 == 0) {
			radius = (int) (radius * 1.5);
		}
		switch (position) {
		case CENTER:
			setCircle(1.0f);
			// Full turn: sin gives x and cos gives y, so item 0 points straight up; with 4 items
			// the angles are 0, π/2, π and 3π/2.
			return new int[] { (int) (radius * Math.sin(angleStep * i)), (int) (radius * Math.cos(angleStep * i)) };
		case TOP_CENTER:
			setCircle(0.5f);
			return new int[] { (int) (radius * Math.sin(angleStep * i + Math.PI / 2)),
					(int) (radius * Math.cos(angleStep * i + Math.PI / 2)) };
		case TOP_RIGHT:
			// Quarter arc from angle π (straight down) to 3π/2 (left), so a top-right menu opens
			// down and to the left.
			setCircle(0.25f);
			return new int[] { (int) (radius * Math.sin(angleStep * i + Math.PI)),
					(int) (radius * Math.cos(angleStep * i + Math.PI)) };
		case RIGHT_CENTER:
			setCircle(0.5f);
			return new int[] { (int) (radius * Math.sin(angleStep * i + Math.PI)),
					(int) (radius * Math.cos(angleStep * i + Math.PI)) };
		case BOTTOM_RIGHT:
			setCircle(0.25f);
			// Quarter arc from −π/2 (left) to 0 (up), away from the bottom-right corner.
			return new int[] { (int) (radius * Math.sin(angleStep * i - Math.PI / 2)),
					(int) (radius * Math.cos(angleStep * i - Math.PI / 2)) };
		case BOTTOM_CENTER:
			setCircle(0.5f);
			// Half arc from left through up to right.
			return new int[] { (int) (radius * Math.sin(angleStep * i - Math.PI / 2)),
					(int) (radius * Math.cos(angleStep * i - Math.PI / 2)) };
		case BOTTOM_LEFT:
			setCircle(0.25f);
			// Quarter arc from up (0) to right (π/2).
			return new int[] { (int) (radius * Math.sin(angleStep * i)), (int) (radius * Math.cos(angleStep * i)) };
		case LEFT_CENTER:
			setCircle(0.5f);
			// Half arc from up through right to down.
			return new int[] { (int) (radius * Math.sin(angleStep * i)), (int) (radius * Math.cos(angleStep * i)) };
		case TOP_LEFT:
			setCircle(0.25f);
			return new int[] { (int) (radius * Math.sin(angleStep * i + Math.PI / 2)),
					(int) (radius * Math.cos(angleStep * i + Math.PI / 2)) };
		default:
			return new int[] { 0, 0 };
		}

	}

	/**
	 * 关闭菜单
	 * 
	 * @param centerButton
	 * @param xValue
	 * @param yValue
	 * @param duration
	 * @return
	 */
	private Animation createCloseAnimation(final Button centerButton, final float xValue, final float yValue,
			final long duration) {
		// Each item spins first; only when the spin ends does the move back start, so a close
		// takes twice the duration.
		Animation rotate = AnimationTool.createRotate(-720, 0.5f, 0.5f, duration);
		rotate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Despite its name, centerButton here receives each item button from shutMenu;
				// setFillAfter keeps it at the end frame until the listener lays it out at
				// menuX/menuY.
				Animation center = AnimationTool.createTranslate(0, 0, xValue, yValue, duration);
				center.setFillAfter(true);
				center.setAnimationListener(new ButtonAnimationListener(centerButton, menuX, menuY));
				centerButton.startAnimation(center);
				centerButton.setVisibility(View.INVISIBLE);
			}
		});
		return rotate;
	}

	public boolean isOpen() {
		return open;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Filling the parent lets items be laid out anywhere on screen.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		Resources resources = getResources();
		int size = itemDrawableIds.length;
		buttons = new Button[size];
		for (int i = 0; i < size; i++) {
			buttons[i] = new Button(getContext());
			// The tag holds the index as text for clickListener to parse; the center button gets
			// size, one past the last item.
			buttons[i].setTag(String.valueOf(i));
			buttons[i].setOnClickListener(clickListener);
			buttons[i].setBackgroundDrawable(resources.getDrawable(itemDrawableIds[i]));
			addView(buttons[i]);
		}
		centerButton = new Button(getContext());
		centerButton.setTag(String.valueOf(size));
		centerButton.setOnTouchListener(touchListener);
		centerButton.setBackgroundDrawable(resources.getDrawable(centerDrawableId));
		addView(centerButton);
		// The whole menu stays hidden until setPosition shows it.
		setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	/**
	 * 展开菜单
	 * 
	 * @param x
	 * @param y
	 */
	public void openMenu(final int x, final int y) {
		setPosition(x, y);
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setVisibility(View.VISIBLE);
			// Offsets are cut to int first, so the listener's final layout matches where the
			// animation ends. If neither setCircle nor calculateOffset has run, angleStep is still
			// zero and every item gets the same offset.
			float xValue = (int) (radius * Math.sin(angleStep * i - Math.PI / 2));
			float yValue = (int) (radius * Math.cos(angleStep * i - Math.PI / 2));
			Animation translate = createTranslateAnimation(xValue, -yValue, timeSpent);
			// Screen Y grows downward, so the upward offset is subtracted.
			translate.setAnimationListener(new ButtonAnimationListener(buttons[i], menuX + (int) xValue, menuY
					- (int) yValue));
			buttons[i].startAnimation(translate);
		}
		open = true;
	}

	public void openMenu(Position position) {
		int xValue = 0;
		int yValue = 0;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setVisibility(View.VISIBLE);
			// calculateOffset is called twice per item; both calls set the same radius and
			// angleStep and give the same result.
			xValue = calculateOffset(position, i)[0];
			yValue = calculateOffset(position, i)[1];
			Animation translate = createTranslateAnimation(xValue, -yValue, timeSpent);
			translate.setAnimationListener(new ButtonAnimationListener(buttons[i],
					menuX + xValue, menuY - yValue));
			buttons[i].startAnimation(translate);
		}
		// The center button is fully opaque while open; ButtonAnimationListener restores alpha
		// after a close.
		centerButton.getBackground().setAlpha(255);
		open = true;
		// Dragging is off while the menu is open.
		interactive = false;
	}

	/**
	 * Closes along the last chosen position, then forces the closed, draggable state even if no
	 * close ran.
	 */
	public void reset() {
		if (open) {
			shutMenu(position);
		}
		open = false;
		interactive = true;
	}

	/**
	 * 设置透明度
	 * 
	 * @param alpha
	 *            0-255
	 */
	public PathMenu setAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	/**
	 * 设置按钮的直径
	 * 
	 * @param buttonDiameter
	 * @return
	 */
	public PathMenu setButtonDiameter(int buttonDiameter) {
		// Only the first positive value is kept; later calls do nothing. setPosition passes
		// screenWidth/8, so a screen 1080 wide gives 135.
		if (this.buttonDiameter <= 0) {
			this.buttonDiameter = buttonDiameter;
		}
		return this;
	}

	/**
	 * 设置渲染的角度
	 * 
	 * @param radians
	 * @return
	 */
	public PathMenu setCircle(float radians) {
		// Clamps the fraction of a full turn to [0, 1]. A full circle divides by n so the last
		// item does not land on the first; a partial arc divides by n−1 so items reach both ends.
		// For example, 0.5 with 5 items gives steps of π/4.
		if (radians < 0) {
			radians = 0f;
		}
		if (radians > 1) {
			radians = 1.0f;
		}
		this.circleRadians = radians * Math.PI * 2;
		this.angleStep = (float) circleRadians
				/ (radians == 1.0f ? buttons.length : (buttons.length - 1));
		return this;
	}

	/**
	 * 设置点击监听事件
	 * 
	 * @param onButtonClickListener
	 */
	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	/**
	 * 设置中心按钮的位置
	 * 
	 * @param position
	 * @return
	 */
	public PathMenu setPosition(Position position) {
		this.position = position;
		return this;
	}

	/**
	 * 设置中心按钮的位置
	 * 
	 * @param x
	 * @param y
	 */
	public void setPosition(int x, int y) {
		DisplayMetrics metrics = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Read only while still zero; later calls reuse the first value.
		if (contentTop <= 0) {
			contentTop = window.findViewById(android.R.id.content).getTop();
		}
		setButtonDiameter(screenWidth / 8);
		// Sets radius and baseRadius only the first time; the edge tests in the touch listener use
		// baseRadius.
		setRadius(buttonDiameter * 2);
		// Centers the button on x, with its bottom at y in content coordinates: d=135, x=540,
		// y=1000, contentTop=75 gives margins 473 and 790.
		menuX = x - buttonDiameter / 2;
		menuY = y - buttonDiameter - contentTop;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// One LayoutParams object is shared by every button, so they all stack on the same spot.
		layoutParams.width = layoutParams.height = buttonDiameter;
		layoutParams.setMargins(menuX, menuY, 0, 0);
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].clearAnimation();
			buttons[i].setLayoutParams(layoutParams);
			buttons[i].setVisibility(View.INVISIBLE);

		}
		centerButton.clearAnimation();
		centerButton.setLayoutParams(layoutParams);
		centerButton.getBackground().setAlpha(alpha);
		setVisibility(View.VISIBLE);
	}

	/**
	 * 设置半径大小
	 * 
	 * @param radius
	 * @return
	 */
	public PathMenu setRadius(int radius) {
		// First positive value wins. calculateOffset later writes radius directly, but baseRadius
		// stays as first set.
		if (this.radius <= 0) {
			this.radius = radius;
			baseRadius = radius;
		}
		return this;
	}

	/**
	 * 设置动画持续时间
	 * 
	 * @param timeSpent
	 *            毫秒
	 * @return
	 */
	public PathMenu setTimeSpent(int timeSpent) {
		this.timeSpent = timeSpent;
		return this;
	}

	/**
	 * 收缩
	 * 
	 * @param position
	 */
	public void shutMenu(Position position) {
		for (int i = 0; i < buttons.length; i++) {
			// A null position falls back to the bottom-center arc that openMenu(x, y) uses.
			int[] offset = position != null ? calculateOffset(position, i) : new int[] {
					(int) (radius * Math.sin(angleStep * i - Math.PI / 2)),
					(int) (radius * Math.cos(angleStep * i - Math.PI / 2)) };
			float xValue = offset[0];
			float yValue = offset[1];
			// Each item was laid out at (menuX+x, menuY−y), so moving it by (−x, +y) brings it
			// back onto the center.
			buttons[i].startAnimation(createCloseAnimation(buttons[i], -xValue, yValue, timeSpent));
		}
		open = false;
		interactive = true;
	}

	public static interface OnButtonClickListener {
		/**
		 * 点击事件
		 * 
		 * @param v
		 * @param index
		 *            点击Item的位置
		 */
		public void onButtonClick(View v, int index);
	}

	/**
	 * A view animation moves only the drawing, so on end this listener lays the button out at (x,
	 * y) with the button diameter as its size. If the menu is closed by then, it also hides the
	 * button and resets the center alpha.
	 */
	class ButtonAnimationListener implements Animation.AnimationListener {
		private Button button;
		private int x;
		private int y;

		public ButtonAnimationListener(Button button, int x, int y) {
			super();
			this.button = button;
			this.x = x;
			this.y = y;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			button.clearAnimation();
			button.layout(x, y, x + buttonDiameter, y + buttonDiameter);
			button.postInvalidate();
			if (!isOpen()) {
				button.setVisibility(View.INVISIBLE);
				centerButton.getBackground().setAlpha(alpha);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * 菜单位置枚举
	 */
	public static enum Position {
		/**
		 * calculateOffset uses these numbers: nonzero even values mark the four corners.
		 */
		CENTER(0), TOP_CENTER(1), TOP_RIGHT(2), RIGHT_CENTER(3), BOTTOM_RIGHT(4), BOTTOM_CENTER(5), BOTTOM_LEFT(6), LEFT_CENTER(
				7), TOP_LEFT(8);

		private int position;

		private Position(int position) {
			this.position = position;
		}

		public int getPosition() {
			return position;
		}

	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Items carry tags 0 to n−1, set in onFinishInflate.
			int index = Integer.parseInt((String) view.getTag());
			for (int i = 0; i < buttons.length; i++) {
				// The clicked item grows to twice its size and the others shrink to a tenth; each
				// scale clears open, so every item is hidden when it ends.
				buttons[i].startAnimation(createScaleAnimation(buttons[i], i == index ? 2.0f : 0.1f,
						i == index ? 2.0f : 0.1f, timeSpent));
			}
			// The callback runs right away, before the animations finish.
			if (onButtonClickListener != null) {
				onButtonClickListener.onButtonClick(view, index);
			}
		}
	};

	OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			int width = centerButton.getWidth();
			int height = centerButton.getHeight();
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The press time starts the 300 ms hold needed before a drag.
				lastTouchTime = System.currentTimeMillis();
				requestFocusView(centerButton);
				// The center's left and bottom at press time are the reference for the drag
				// threshold.
				touchDownX = centerButton.getLeft();
				touchDownBottom = centerButton.getBottom();
				break;
			case MotionEvent.ACTION_UP:
				// While closed, the items are stacked again at the center's current spot, which a
				// drag may have changed, and menuX/menuY follow it.
				if (!isOpen()) {
					int left = centerButton.getLeft();
					int bottom = centerButton.getBottom();
					menuX = left;
					menuY = bottom - height;
					for (int i = 0; i < buttons.length; i++) {
						buttons[i].layout(menuX, menuY, menuX + width, bottom);
						buttons[i].postInvalidate();
						if (buttons[i].getVisibility() == View.VISIBLE) {
							buttons[i].setVisibility(View.INVISIBLE);
						}
					}
				}
				// A release that ended a drag does not toggle the menu.
				if (dragged) {
					dragged = false;
					return false;
				} else {
					if (isOpen()) {
						shutMenu(position);
					} else {
						int left = centerButton.getLeft();
						int bottom = centerButton.getBottom();
						// Each flag compares the gap between the button center and one screen edge
						// with baseRadius: left=50 and d=135 gives 50+67=117, below 270, so
						// nearLeft is set.
						if (left + buttonDiameter / 2 < baseRadius) {
							nearLeft = true;
						} else {
							nearLeft = false;
						}
						if (screenWidth - left - buttonDiameter / 2 < baseRadius) {
							nearRight = true;
						} else {
							nearRight = false;
						}
						if (bottom - buttonDiameter / 2 - contentTop < baseRadius) {
							nearTop = true;
						} else {
							nearTop = false;
						}
						if (screenHeight - bottom - buttonDiameter / 2 < baseRadius) {
							nearBottom = true;
						} else {
							nearBottom = false;
						}
						position = calculatePosition(nearLeft, nearRight, nearTop, nearBottom);
						openMenu(position);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves count only after a hold of at least 300 ms, and only while interactive.
				if (300l <= System.currentTimeMillis() - lastTouchTime && interactive) {
					int x = (int) motionEvent.getRawX();
					int y = (int) motionEvent.getRawY();
					// Drag starts once the finger is more than d/8 from the pressed center in
					// either axis, for example 16 px when d=135.
					if (!dragged && (Math.abs(touchDownX + width / 2 - x) > buttonDiameter / 8
							|| Math.abs(touchDownBottom + contentTop - height / 2 - y) > buttonDiameter / 8)) {
						dragged = true;
					}
					if (dragged) {
						// Centers the button on the finger, with raw Y shifted into layout
						// coordinates by contentTop.
						int top = y - height / 2 - contentTop;
						int bottom = y + height / 2 - contentTop;
						int left = x - width / 2;
						int right = x + width / 2;
						// Each check clamps the button to a screen edge, so it cannot be dragged
						// off screen.
						if (y < height / 2 + contentTop) {
							top = 0;
							bottom = height;
						}
						if (screenHeight - y - height / 2 <= 0) {
							top = screenHeight - contentTop - height;
							bottom = screenHeight - contentTop;
						}
						if (x <= width / 2) {
							left = 0;
							right = width;
						}
						if (x >= screenWidth - width / 2) {
							left = screenWidth - width;
							right = screenWidth;
						}
						// layout() moves the button without changing its LayoutParams, which is
						// why ACTION_UP reads the new left/bottom into menuX/menuY.
						centerButton.layout(left, top, right, bottom);
						centerButton.postInvalidate();
					}
				}
				break;
			default:
				return false;
			}
			return false;
		}
	};
}
