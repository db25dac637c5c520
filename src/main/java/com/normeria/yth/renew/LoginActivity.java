/*
 * Drives a phone-number login screen. The get-code button sends the number to
 * SliderVerifyActivity. Its result puts a fixed prefix in the code field and starts a 60-second
 * resend countdown. The login button checks both fields and starts GetPostDataThread, which fills
 * the shared postData bean and posts a status Message to mHandler. doNextOperation reads that bean
 * and either stores the token and post list and moves on, or shows a failure dialog. phoneNumber
 * is set only by the get-code click; the thread and saveStaffData read it from there.
 */
package com.normeria.yth.renew;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ai.ipu.mobile.app.AppInfoUtil;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.google.gson.Gson;
import com.normeria.yth.bean.PostBean;
import com.normeria.yth.bean.PostDataBean;
import com.normeria.yth.func.FixedEditText;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseResultUtil;
import com.normeria.yth.util.RequestDataUtil;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity {
	PostDataBean postData = new PostDataBean();
	private EditText phoneInput;
	private FixedEditText codeInput;
	private Button getCodeButton;
	 private Button loginButton;
	ArrayList<PostBean> postList;
	String phoneNumber;

	/**
	 * Runs for 60 000 ms and ticks every 1 000 ms, so the get-code button counts down once per
	 * second while it is locked.
	 */
	VerifyCodeTimer verifyTimer = new VerifyCodeTimer(60 * 1000, 1 * 1000);

	private void readLoginType() {
		Intent intentJ = getIntent();//获取Intent
		String loginType = "";
		if (intentJ != null) {
			loginType = intentJ.getStringExtra("loginType");//读取登录类型
		}
	}

	View.OnClickListener loginClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			SharedPrefUtil.put("IPU_MOBILE_STORAGE", "new_login", "true");
			EditText focusText;
			if (TextUtils.isEmpty(phoneInput.getText().toString())) {
				phoneInput.setError("请输入手机号码");
				focusText = phoneInput;
			} else if (TextUtils.isEmpty(codeInput.getText().toString())) {
				codeInput.setError("请输入短信验证码");
				focusText = codeInput;
			} else {
				int vcdSize = codeInput.getText().toString().length();
				Log.i("", "vcdSize = " + vcdSize);
				// Accepts only codes of 9 to 11 characters. A length of 10 passes, while 8 or 12
				// shows the error.
				if (8 >= vcdSize || vcdSize >= 12){
					codeInput.setError("短信验证码输入错误");
					focusText = codeInput;
				} else {
					// Hides the keyboard and locks the button before the request starts, so a
					// second tap cannot start another thread. recoverLoginBtnStatus unlocks it
					// again.
					CommonUtil.hideInput(LoginActivity.this, codeInput);
					loginButton.setText("正在登录...");
					loginButton.setClickable(false);
					requestPostDataByNet();
					return;
				}
			}
			// Every failed check reaches this line with focusText set, so focus moves to the field
			// that shows the error.
			focusText.requestFocus();
		}
	};

	View.OnClickListener getCodeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			phoneNumber = phoneInput.getText().toString();
			EditText focusText;
			if (TextUtils.isEmpty(phoneNumber)) {
				phoneInput.setError("请输入手机号码");
				focusText = phoneInput;
			} else if (CommonUtil.isCellphone(phoneNumber)) {
				Intent intent = new Intent();
				intent.putExtra("staffId", phoneNumber);
				intent.setClass(LoginActivity.this, SliderVerifyActivity.class);
				startActivityForResult(intent, 123);
				return;
			} else {
				phoneInput.setError("请输入正确的手机号码");
				focusText = phoneInput;
			}
				focusText.requestFocus();
			}
		};

	/**
	 * Saves the token in every case. The staff list and login code are saved only when posts were
	 * returned.
	 */
	private void onLoginVerified() {
		saveAccessToken();
		if (postList != null && postList.size() > 0) {
			saveStaffData();
			openSelectPost();
		} else {
			//后台没有返回岗位数据  则直接进入首页
			jumpToMainActivity();
		}
		// Closes the login screen after either branch, so Back does not return to it.
		finish();
	}

	private void openSelectPost() {
		Intent intent = new Intent(this, SelectPostActivity.class);
		startActivity(intent);
	}

	private void saveAccessToken() {
		SharedPrefUtil.put("IPU_MOBILE_STORAGE",
				"LoginToken", postData.getAccessToken());
	}

	private void saveStaffData() {
		Gson gson = new Gson();
		SharedPrefUtil.put("IPU_MOBILE_STORAGE",
				"staffDatas", gson.toJson(postList));
		SharedPrefUtil.put("IPU_MOBILE_STORAGE",
				"loginCode", phoneNumber);
	}

	@Override
	public void doNextOperation() {
		CommonUtil.dismissWaitView(waitingView);
		// Both resultInfo "OK" and verify "1" are needed to continue. Either failure shows a
		// dialog with the server's verify message.
		if (TextUtils.equals(postData.getResultInfo(), "OK")) {
			if (TextUtils.equals(postData.getVerify(), "1")) {
				postList = postData.getPostList();
				// Re-enables the login button before navigating away, since it was locked when the
				// request started.
				recoverLoginBtnStatus();
				onLoginVerified();
			} else {
				showRequestFailedDialog(LoginActivity.this,"获取岗位数据时，返回状态获取失败：" + postData.getVerifyMsg());
			}
		} else {
			showRequestFailedDialog(LoginActivity.this,"获取岗位数据时，返回失败：" + postData.getVerifyMsg());
		}
	}

	/**
	 * Shows the waiting view before the thread starts. doNextOperation dismisses it.
	 */
	public synchronized void requestPostDataByNet() {
		CommonUtil.addWaitView(waitingView);
		new GetPostDataThread().start();
	}

	@Override
	public void requestDataByNet() {
		requestPostDataByNet();
	}

	public class GetPostDataThread extends Thread {

		@Override
		public void run() {

			// arg1 carries the status: 1 means parsed, 2 means an exception (the exception is also
			// placed in obj), and 0 means no network.
			Message message = new Message();
			if (CommonUtil.isNetworkEnabled(LoginActivity.this)) {
				try {
				   postResultStr = RequestDataUtil.requestPatchPostData(
						   phoneNumber, codeInput.getText().toString());
					ParseResultUtil.parsePostResultData(postResultStr, postData);
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("", "Exception = " + e.toString());
					message.arg1 = 2;
					message.obj = e;
				}
			} else {
				message.arg1 = 0;
			}
			// The thread runs off the UI thread, so results go back through mHandler rather than
			// touching views here.
			mHandler.sendMessage(message);
		}
	}

	private class VerifyCodeTimer extends CountDownTimer {

		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button is unlocked and relabelled for a new request.
			getCodeButton.setText("重新获取");
			getCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setClickable(false);
			// Integer division drops the remainder, so 59 400 ms shows as "59秒".
			getCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		phoneInput = (EditText) findViewById(R.id.et_login_user);
		codeInput = (FixedEditText) findViewById(R.id.et_login_vcd);
		getCodeButton = (Button) findViewById(R.id.btn_get_vcd);
		loginButton = (Button) findViewById(R.id.btn_login);
		Button registButton = (Button) findViewById(R.id.btn_register);
		Button updateLogButton = (Button) findViewById(R.id.btn_update_log);

		try {
			TextView versionTV = (TextView) findViewById(R.id.tv_version);
			versionTV.setText("版本号 "
					+ AppInfoUtil.getVersionName());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		loginButton.setOnClickListener(loginClickListener);
		getCodeButton.setOnClickListener(getCodeClickListener);

	}

	@Override
	protected void recoverLoginBtnStatus() {
		loginButton.setText(getString(R.string.login));
		loginButton.setClickable(true);
	}

	@Override
	protected void jumpToMainActivity() {
		super.jumpToMainActivity();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		readLoginType();
		initViews();
		// The handler is created after the views, before any request thread can post to it.
		mHandler = new ZjHandler<>(this);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the slider check is acted on. Other results leave the form
		// unchanged.
		switch(resultCode){
		case 1:
			getCodeByVerify(data, requestCode);
			break;
		}
		return ;
	}

	private void getCodeByVerify(Intent data, int requestCode){
		if (requestCode == 123) {
			String pre_vcd = data.getStringExtra("pre_vcd");
			codeInput.requestFocus();
			// Uses the pre_vcd extra from the slider result as a fixed prefix with a trailing
			// dash, and as the hint, before starting the resend countdown.
			codeInput.setFixText(pre_vcd + "-", R.color.black);
			codeInput.setEdtHint(pre_vcd + "-", "请输入短信验证码");
			verifyTimer.start();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the timer so onTick and onFinish cannot update the button after the activity is
		// destroyed.
		if (verifyTimer != null) {
			verifyTimer.cancel();
			verifyTimer = null;
		}
	}

}
