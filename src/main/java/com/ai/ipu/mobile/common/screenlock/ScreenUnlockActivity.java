package com.ai.ipu.mobile.common.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.common.screenlock.view.LocusPassWordView;
import com.ai.ipu.mobile.data.SharedPrefUtil;

/**
 * 手势解锁：图案正确时返回201和设置手势密码时的dataParam，点“忘记手势密码”返回202和forgetPageAction。
 */
public class ScreenUnlockActivity extends Activity implements LocusPassWordView.OnCompleteListener {

	public final static int SCREEN_UNLOCK = 201;
	public final static int FORGET_PASSWORD = 202;

	/** 颜色的缺省值，GESTURE_COLORS中没有配置时使用 */
	public static String normal_color = "#FFFFFF";
	public static String erro_color = "#FF3030";
	public static String bg_color = "#2B3A4A";
	public static String highlight_color = "#33B5E5";

	private TextView notifyText;
	private LocusPassWordView lockView;

	private String color(String key, String defaultColor) {
		return SharedPrefUtil.get(LocusPassWordView.GESTURE_COLORS, key, defaultColor);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.screenlock_login_layout2, null);
		view.setBackgroundColor(Color.parseColor(color(LocusPassWordView.BG_COLOR, bg_color)));
		setContentView(view);

		notifyText = (TextView) findViewById(R.id.notify);
		notifyText.setTextColor(Color.parseColor(color(LocusPassWordView.NORMAL_TEXT_COLOR, normal_color)));
		notifyText.setText("请绘制解锁图案");
		lockView = (LocusPassWordView) findViewById(R.id.lock_view);
		lockView.setOnCompleteListener(this);

		TextView forget = (TextView) findViewById(R.id.forget_btn);
		forget.setTextColor(Color.parseColor(color(LocusPassWordView.HIGHLIGHT_TEXT_COLOR, highlight_color)));
		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("forgetPageAction", getIntent().getStringExtra("forgetPageAction"));
				setResult(FORGET_PASSWORD, intent);
				finish();
			}
		});
	}

	@Override
	public void onComplete(String password) {
		if (lockView.verifyPassword(password)) {
			Intent intent = new Intent();
			intent.putExtra("dataParam", LocusPassWordView.getExtraData(getApplicationContext()));
			setResult(SCREEN_UNLOCK, intent);
			finish();
		} else {
			notifyText.setTextColor(Color.parseColor(color(LocusPassWordView.ERRO_TEXT_COLOR, erro_color)));
			notifyText.setText("解锁图案错误，请重新绘制");
			lockView.markError();
		}
	}
}
