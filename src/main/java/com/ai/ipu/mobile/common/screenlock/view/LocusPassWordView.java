package com.ai.ipu.mobile.common.screenlock.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ai.ipu.mobile.common.screenlock.ScreenUnlockActivity;
import com.ai.ipu.mobile.common.screenlock.util.LoginUtil;
import com.ai.ipu.mobile.common.screenlock.util.RoundUtil;
import com.ai.ipu.mobile.data.SharedPrefUtil;

import app.crypto.DigestUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码视图：3x3的点阵，手指划过的点依次连成图案，抬起时把图案（点的序号0-8连成的字符串）交给OnCompleteListener。
 * 密码以DigestUtil.md5的摘要保存在LocusPassword偏好中（password），同时记下lockState和设置时的附加字段dataParam。
 */
public class LocusPassWordView extends View {

	/** 颜色配置的偏好文件名 */
	public static final String GESTURE_COLORS = "GESTURE_COLORS";
	public static final String NORMAL_TEXT_COLOR = "NORMAL_TEXT_COLOR";
	public static final String ERRO_TEXT_COLOR = "ERRO_TEXT_COLOR";
	public static final String HIGHLIGHT_TEXT_COLOR = "HIGHLIGHT_TEXT_COLOR";
	public static final String BG_COLOR = "BG_COLOR";

	private final List<Integer> selected = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean error;
	private OnCompleteListener listener;

	public LocusPassWordView(Context context) {
		super(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(LoginUtil.passfileName, Context.MODE_PRIVATE);
	}

	/** 是否还没有设置手势密码 */
	public static boolean isPasswordEmpty(Context context) {
		return LoginUtil.getPassword(context).length() == 0;
	}

	/** 保存新的手势密码（已是MD5）和附加字段 */
	public void resetPassWord(String password, String extra) {
		prefs(getContext()).edit().putString("password", password).putString("lockState", "1")
				.putString("dataParam", extra).commit();
	}

	/** 附加字段：设置手势密码时页面传入的dataParam */
	public static String getExtraData(Context context) {
		return prefs(context).getString("dataParam", "");
	}

	/** 绘制的图案是否与保存的密码一致 */
	public boolean verifyPassword(String password) {
		return DigestUtil.md5(password).equalsIgnoreCase(LoginUtil.getPassword(getContext()));
	}

	/** 清除已画的图案 */
	public void reset() {
		selected.clear();
		error = false;
		invalidate();
	}

	/** 把已画的图案标成错误 */
	public void markError() {
		error = true;
		invalidate();
	}

	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int index) {
		return (getWidth() - cell() * 3) / 2 + cell() * (index % 3 + 0.5f);
	}

	private float centerY(int index) {
		return (getHeight() - cell() * 3) / 2 + cell() * (index / 3 + 0.5f);
	}

	private int color(String key, String defaultColor) {
		return Color.parseColor(SharedPrefUtil.get(GESTURE_COLORS, key, defaultColor));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			reset();
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < 9; i++) {
				if (!selected.contains(i) && RoundUtil.checkInRound(event.getX(), event.getY(), cell() * 0.3f, centerX(i), centerY(i))) {
					selected.add(i);
					invalidate();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!selected.isEmpty() && listener != null) {
				StringBuilder password = new StringBuilder();
				for (int i : selected) {
					password.append(i);
				}
				listener.onComplete(password.toString());
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = cell() * 0.3f;
		int normal = color(NORMAL_TEXT_COLOR, ScreenUnlockActivity.normal_color);
		int mark = error ? color(ERRO_TEXT_COLOR, ScreenUnlockActivity.erro_color)
				: color(HIGHLIGHT_TEXT_COLOR, ScreenUnlockActivity.highlight_color);
		paint.setStrokeWidth(radius / 6);
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(on ? mark : normal);
			canvas.drawCircle(centerX(i), centerY(i), on ? radius / 2 : radius, paint);
		}
		paint.setColor(mark);
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1);
			int b = selected.get(i);
			canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
		}
	}
}
