/*
 * Runs the screen for setting a gesture unlock pattern, and all of its logic is driven by
 * onComplete from the lock view. If a pattern is already stored, the user must first redraw it
 * before any new pattern is accepted. The new pattern must then be drawn twice. When both draws
 * match, its MD5 digest is saved through the lock view, and the activity returns the "dataParam"
 * extra under result code SCREEN_LOCK. The fields firstDraw, firstPattern and passwordVerified
 * hold that progress, and the reset button restarts the two-draw step. Colors are read from
 * SharedPrefUtil, with ScreenUnlockActivity values as defaults.
 */
package com.ai.ipu.mobile.common.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.common.screenlock.view.LocusPassWordView;
import com.ai.ipu.mobile.data.SharedPrefUtil;

import app.crypto.DigestUtil;

/**
 * 重置密码类
 */
public class SetScreenLockActivity extends Activity implements
		LocusPassWordView.OnCompleteListener, View.OnClickListener {

	private TextView notifyText;
	private LocusPassWordView lockView;

	/**
	 * 是否第一次绘制图案
	 */
	private boolean firstDraw = true;

	/**
	 * 是否验证过原来的密码
	 */
	private boolean passwordVerified = false;
	private Button resetButton;

	/**
	 * 第一次绘制的密码
	 */
	private String firstPattern = null;

	/**
	 * Passed to setResult as the result code once a new pattern has been saved.
	 */
	public final static int SCREEN_LOCK = 101;// 手势密码
	/**
	 * 附加字段
	 */
	String extraData = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_btn:

			// Only the new-pattern step restarts; passwordVerified is kept, so the old pattern is
			// not asked for again.
			firstDraw = true;
			notifyText.setText("绘制解锁图案！");
			resetButton.setVisibility(View.INVISIBLE);
			firstPattern = null;
			break;

		default:
			break;
		}
	}

	@Override
	public void onComplete(String password) {
		// 首先验证原来的密码是否正确
		if (LocusPassWordView.isPasswordEmpty(getApplicationContext())
				|| passwordVerified) {
			if (firstDraw) {
				// Kept only in memory until the second draw confirms or rejects it.
				firstPattern = password;

				// 更新ui
				lockView.reset();
				notifyText.setTextColor(Color.parseColor(SharedPrefUtil.get(
						LocusPassWordView.GESTURE_COLORS,
						LocusPassWordView.NORMAL_TEXT_COLOR,
						ScreenUnlockActivity.normal_color)));
				notifyText.setText("再次绘制解锁图案！");
				// Shown only after a first draw, so the user can drop that draw and start over.
				resetButton.setVisibility(View.VISIBLE);
				firstDraw = false;
			} else {

				// firstPattern was set on the earlier first draw, so it is non-null here.
				if (!firstPattern.equals(password)) {
					notifyText
							.setTextColor(Color.parseColor(SharedPrefUtil
									.get(LocusPassWordView.GESTURE_COLORS,
											LocusPassWordView.ERRO_TEXT_COLOR,
											ScreenUnlockActivity.erro_color)));
					notifyText.setText("与上次绘制不一致，请重新绘制！");
					lockView.markError();

				} else {
					// The confirmed pattern is stored as its MD5 digest along with extraData; any
					// exception is only logged, and the activity then stays open.
					try {
						// 重置密码
						lockView.resetPassWord(DigestUtil.md5(firstPattern),
								extraData);

						Intent intent = new Intent();
						intent.putExtra("dataParam", extraData);
						setResult(SCREEN_LOCK, intent);
						finish();

					} catch (Exception e) {

						Log.w(SetScreenLockActivity.class.getSimpleName(),
								e.getMessage(), e);

					}

				}

			}

		} else {
			// On success firstDraw is still true, so the next completed drawing becomes the first
			// draw of the new pattern.
			if (lockView.verifyPassword(password)) {
				notifyText
						.setTextColor(Color.parseColor(SharedPrefUtil.get(
								LocusPassWordView.GESTURE_COLORS,
								LocusPassWordView.NORMAL_TEXT_COLOR,
								ScreenUnlockActivity.normal_color)));
				notifyText.setText("绘制解锁图案！");
				lockView.reset();
				passwordVerified = true;
			} else {
				passwordVerified = false;

				notifyText.setTextColor(Color.parseColor(SharedPrefUtil.get(
						LocusPassWordView.GESTURE_COLORS,
						LocusPassWordView.ERRO_TEXT_COLOR,
						ScreenUnlockActivity.erro_color)));
				Toast.makeText(this, "解锁图案错误，请重新输入！", Toast.LENGTH_SHORT).show();
				lockView.markError();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// API levels above 13 get Holo Light without an action bar; older ones get Theme_Light;
		// this is set before the layout is inflated.
		setTheme(android.os.Build.VERSION.SDK_INT > 13 ? android.R.style.Theme_Holo_Light_NoActionBar
				: android.R.style.Theme_Light);
		View view = getLayoutInflater().inflate(
				R.layout.screenlock_reset_lock_layout, null);
		view.setBackgroundColor(Color.parseColor(SharedPrefUtil.get(
				LocusPassWordView.GESTURE_COLORS, LocusPassWordView.BG_COLOR,
				ScreenUnlockActivity.bg_color)));
		setContentView(view);

		notifyText = (TextView) findViewById(R.id.notify);
		notifyText
				.setTextColor(Color.parseColor(SharedPrefUtil.get(
						LocusPassWordView.GESTURE_COLORS,
						LocusPassWordView.NORMAL_TEXT_COLOR,
						ScreenUnlockActivity.normal_color)));
		lockView = (LocusPassWordView) findViewById(R.id.lock_view);

		resetButton = (Button) findViewById(R.id.reset_btn);
		resetButton.setTextColor(Color.parseColor(SharedPrefUtil.get(
				LocusPassWordView.GESTURE_COLORS,
				LocusPassWordView.HIGHLIGHT_TEXT_COLOR,
				ScreenUnlockActivity.highlight_color)));
		lockView.setOnCompleteListener(this);
		resetButton.setOnClickListener(this);

		// The prompt matches the branch onComplete will take: no stored pattern means drawing a
		// new one right away.
		if (LocusPassWordView.isPasswordEmpty(getApplicationContext())) {
			notifyText.setText("绘制解锁图案！");
		} else {

			notifyText.setText("请输入您设置的手势密码");
		}
		/**
		 * 附加字段
		 */
		extraData = getIntent().getStringExtra(("dataParam"));
	}
}
