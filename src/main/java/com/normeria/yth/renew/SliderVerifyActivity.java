/*
 * Shows a dialog-sized slider captcha for the staff id passed in the intent and hands a
 * verification code back to the caller. onCreate sizes the window from the screen width, sets up
 * the views and fetches the puzzle images on a background thread. VerifyImgHandler decodes the
 * base64 images into bitmaps for SliderVerify. When the user releases the slider, the drag
 * distance is mapped back to a 320-unit-wide base and sent in a code request. On success
 * VcdHandler returns the code as "pre_vcd" with result code 1 and finishes; a rejected answer
 * shows the reason and loads a new image. Network failures open retry dialogs.
 */
package com.normeria.yth.renew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.comp.dialog.impl.ConfirmDialogEvent;
import com.normeria.yth.bean.LoginBean;
import com.normeria.yth.bean.VerifyImgRtnData;
import com.normeria.yth.net.GetVcdThread;
import com.normeria.yth.net.GetVerifyImgDataThread;
import com.normeria.yth.sliderverify.SliderVerify;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;

import java.lang.ref.WeakReference;

public class SliderVerifyActivity extends Activity {

	/**
	 * Null when the extra is missing; passed unchanged to both the image thread and the code
	 * thread.
	 */
	private String staffId;
	private View waitingLayout;
	private TextView resultView;
	private ImageView closeImage;
	private ImageView refreshImage;
	private SliderVerify sliderVerify;
	private int dialogHeight;
	private int verifyBgHeight;
	/**
	 * Ratio of the on-screen puzzle width to the 320-unit base width; set by adjustDialogSize
	 * before initViews and used both to draw the images and to map drags back.
	 */
	private float scale;

	private void readStaffId() {
		Intent intent = this.getIntent();
		if (intent != null) {
			staffId = intent.getStringExtra("staffId");
		}
	}

	private void showErrorDialog(final Activity context, String msg) {
		String title = getString(R.string.warm_hint);
		String okStr = context.getString(R.string.re_try);
		String cancelStr = context.getString(R.string.cancle);

		ConfirmDialog dialog = new ConfirmDialog(context, title, msg, okStr, cancelStr);
		dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {

			@Override
			public void okEvent() {
				// Used for code-request failures, so retry resends the same captchaValue instead
				// of fetching a new image.
				requestVcd();
			}

			@Override
			public void cancelEvent() {

			}
		});

		dialog.show();
	}

	private void handleVerifyImgResult(Message msg) {
		CommonUtil.dismissWaitView(waitingLayout);
		sliderVerify.setVisibility(View.VISIBLE);
		// Each new image hides the result text that showVerifyError displayed, so a rejection
		// message lasts only until the next image arrives.
		resultView.setVisibility(View.GONE);

		VerifyImgRtnData data = (VerifyImgRtnData) msg.obj;
		if (TextUtils.equals(data.getResultInfo(), "OK")) {
			// 成功

			if (TextUtils.equals(data.getVerify(), "1")) {

				{
					String prefix = "data:image/png;base64,";
					String base64 = data.getBigImage();
					// Strips the data-URI header so only base64 reaches the decoder; a value
					// without the header passes through unchanged.
					base64 = base64.replace(prefix, "");
					byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					base64 = data.getSmallImage();
					base64 = base64.replace(prefix, "");
					bytes = Base64.decode(base64, Base64.DEFAULT);
					Bitmap slideBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					// Passes the scale and the server-reported height along with both bitmaps so
					// the view can place the piece at screen size.
					sliderVerify.setBitmap(bitmap, slideBitmap, scale, data.getHeight());
				}
			} else {
				showVcdErrorDialog(this, "获取图片验证时，返回状态获取失败：" + data.getVerifyMsg());
			}
		} else {
			showVcdErrorDialog(this, "获取图片验证时，状态获取失败：" + data.getVerifyMsg());
		}
	}

	SliderVerifyActivity.VerifyImgHandler imageHandler = new SliderVerifyActivity.VerifyImgHandler(this);

	/**
	 * Reads arg1 as 1 for success, 0 for no network and 2 for an Exception in obj. Only the
	 * failure branches dismiss the wait view here; the success path dismisses it in
	 * handleVerifyImgResult.
	 */
	private static class VerifyImgHandler extends Handler {
		private final WeakReference<SliderVerifyActivity> activityRef;

		public VerifyImgHandler(SliderVerifyActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SliderVerifyActivity activity = activityRef.get();
			if (activity != null) {
				int status = msg.arg1;
				if (1 == status) {
					// 成功
					activity.handleVerifyImgResult(msg);
				} else if (0 == status) {
					CommonUtil.dismissWaitView(activity.waitingLayout);
					activity.showVcdErrorDialog(activity, activity.getString(R.string.network_not_available));
				} else if (2 == status) {
					CommonUtil.dismissWaitView(activity.waitingLayout);
					activity.showVcdErrorDialog(activity, activity.getString(R.string.data_not_available));
					Toast.makeText(activity, ((Exception) msg.obj).toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void showVerifyError(String resultInfo) {
		resultView.setVisibility(View.VISIBLE);
		resultView.setText(resultInfo);
		// Fetches a new image right away, so every rejected answer is followed by a fresh puzzle.
		requestVerifyImgDataByNet();
	}

	private void initViews() {
		waitingLayout = findViewById(R.id.waiting_linearLayout);
		resultView = findViewById(R.id.verify_result_view);
		closeImage = findViewById(R.id.verify_close_img);
		refreshImage = findViewById(R.id.verify_refresh_img);

		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		refreshImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reloadVerifyImg();
			}
		});

		sliderVerify = (SliderVerify) findViewById(R.id.slider_verify);
		ViewGroup.LayoutParams layoutParams = sliderVerify.getLayoutParams();
		// Uses the height computed in adjustDialogSize, which therefore has to run first.
		layoutParams.height = dialogHeight;
		sliderVerify.setLayoutParams(layoutParams);

		sliderVerify.setVerifyBgHeight(verifyBgHeight);

		sliderVerify.setCaptchaListener(new SliderVerify.CaptchaListener() {
			@Override
			public void onVerify(int num) {
				// Converts screen pixels back to base units; with a scale of 2.5, a drag of 250 px
				// is sent as 100.
				captchaValue = String.valueOf((int) (num / scale));
				requestVcd();
			}
		});
	}

	private void showVcdErrorDialog(final Activity context, String msg) {
		String title = getString(R.string.warm_hint);
		String okStr = context.getString(R.string.re_try);
		String cancelStr = context.getString(R.string.cancle);

		ConfirmDialog dialog = new ConfirmDialog(context, title, msg, okStr, cancelStr);
		dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {

			@Override
			public void okEvent() {
				// Used for image failures, so retry fetches a new image.
				requestVerifyImgDataByNet();
			}

			@Override
			public void cancelEvent() {

			}
		});

		dialog.show();
	}

	/**
	 * Null until the first drag; set just before each code request.
	 */
	String captchaValue;
	SliderVerifyActivity.VcdHandler vcdHandler = new SliderVerifyActivity.VcdHandler(this);

	/**
	 * Same status codes as VerifyImgHandler, with a LoginBean in obj on success.
	 */
	private static class VcdHandler extends Handler {
		private final WeakReference<SliderVerifyActivity> activityRef;

		public VcdHandler(SliderVerifyActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SliderVerifyActivity activity = activityRef.get();
			if (activity != null) {
				int status = msg.arg1;
				if (1 == status) {
					// 成功
					activity.handleVcdResult(msg);
				} else if (0 == status) {
					CommonUtil.dismissWaitView(activity.waitingLayout);
					activity.showErrorDialog(activity, activity.getString(R.string.network_not_available));
				} else if (2 == status) {
					CommonUtil.dismissWaitView(activity.waitingLayout);
					activity.showErrorDialog(activity, activity.getString(R.string.data_not_available));
					Toast.makeText(activity, ((Exception) msg.obj).toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void handleVcdResult(Message msg) {
		CommonUtil.dismissWaitView(waitingLayout);

		LoginBean r = (LoginBean) msg.obj;
		if (TextUtils.equals(r.getResultInfo(), "OK")) {
			if (TextUtils.equals(r.getVerify(), "1")) {
				Toast.makeText(this, "验证码获取成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// The code returns to the caller under "pre_vcd" with result code 1, and finishing
				// closes the dialog.
				intent.putExtra("pre_vcd", r.getVerCode());
				setResult(1, intent);

				finish();
			} else {
				// Both a verify failure and a non-OK result reset the puzzle through
				// showVerifyError.
				showVerifyError(r.getVerifyMsg());
			}
		} else {
			showVerifyError(r.getVerifyMsg());
		}
	}

	private void reloadVerifyImg() {
		requestVerifyImgDataByNet();
	}

	private synchronized void requestVcd() {
		CommonUtil.addWaitView(waitingLayout);

		// Each call starts a new thread with the current staffId and captchaValue.
		Thread thread = new GetVcdThread(this, vcdHandler, staffId, captchaValue);
		thread.start();
	}

	private void adjustDialogSize() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int dialogWidth = (int) (screenWidth * 0.8);
		Log.i("SliderVerifyActivity", "***** new dialogWidth = " + dialogWidth);

		// 以320为基准宽度计算缩放比例
		scale = (float) (dialogWidth - CommonUtil.dp2px(this, 20)) / (float) 320;
		verifyBgHeight = (int) ((float) 180 * scale);
		dialogHeight = verifyBgHeight + CommonUtil.dp2px(this, 45);

		int elasticHeight = CommonUtil.dp2px(this, 80);
		// The window is made 80 dp taller than the slider view.
		int newDialogHeight = dialogHeight + elasticHeight;
		Log.i("SliderVerifyActivity", "***** new dialogHeight=" + newDialogHeight);

		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.width = dialogWidth;
			attributes.height = newDialogHeight;
			window.setAttributes(attributes);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sliderverify);

		// Must run before initViews, which reads dialogHeight, verifyBgHeight and, later, scale.
		adjustDialogSize();

		readStaffId();
		initViews();

		requestVerifyImgDataByNet();
	}

	public synchronized void requestVerifyImgDataByNet() {
		// Resets the slider's seek-bar state before each image request, whether it comes from
		// onCreate, the refresh icon, a rejected answer or a retry.
		sliderVerify.setSeekBarStatus(false);

		CommonUtil.addWaitView(waitingLayout);

		Thread thread = new GetVerifyImgDataThread(this, imageHandler, staffId);
		thread.start();
	}
}
