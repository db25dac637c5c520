/*
 * Records video through the system camera app and plays video through a viewer app, reporting the
 * recorded file's path back through the plugin callback. recordVideo parses its parameters and
 * calls startVideoCapture, which stores the target file URI in videoUri and launches capture with
 * request code 1. When the camera returns, onActivityResult picks a path for that request and
 * passes it to callback, so videoUri must be set before any capture result arrives.
 */
package com.ai.ipu.mobile.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.ai.ipu.mobile.common.choosefile.FileUriUtil;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.Messages;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

/**
 * 视频录制与播放处理类
 *
 */
public class MobileVideo extends Plugin {

	private Uri videoUri;

	public MobileVideo(IIpuMobile ipumobile) {
		super(ipumobile);

	}

	/**
	 * 设定视频存储的Uri对象
	 *
	 */
	private static Uri createVideoOutputUri() {
		// The target file is a timestamped .mp4 in the public Pictures directory, named to the
		// second with the pattern VIDEO_yyyyMMdd_HHmmss.mp4.
		File picturePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		Uri uri = Uri.fromFile(new File(picturePath.getPath() + File.separator + "VIDEO_" + timeStamp + ".mp4"));
		return uri;
	}

	/**
	 * 录像操作
	 * 
	 * @param videoQuality
	 *            视频质量 0 - Low quality, suitable for MMS messages, and 1 - High
	 *            quality
	 * @param durationLimit
	 *            单位 秒 Specify the maximum allowed recording duration in
	 *            seconds.
	 */
	private void startVideoCapture(double videoQuality, int durationLimit) {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Kept in the field because onActivityResult falls back to this path when the camera
		// returns no data URI.
		videoUri = createVideoOutputUri();
		// 相机应用拿到的是FileProvider的content Uri（API 24起file Uri不能交给其它应用）
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName(), new File(videoUri.getPath())));
		// Lets the camera app write to the content URI handed to it in EXTRA_OUTPUT.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// The cast truncates, so a quality of 0.9 becomes 0 (low) and only values of 1.0 or above
		// give 1 (high).
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, (int) videoQuality);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit);
		startActivityForResult(intent, 1);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 1 (capture) is handled; code 2 from playVideo produces no callback.
		if (requestCode == 1) {
			String path = "";
			// 返回能获取到路径的录像
			if (intent != null && intent.getData() != null) {
				Uri inUri = intent.getData();
				path = FileUriUtil.getPath(context, inUri);
			} else if (resultCode == Activity.RESULT_OK) {
				// 未返回能获取到路径的录像
				path = videoUri.getPath();
			} else {
				return;
			}

			// 回调返回录像路径
			callback(path);
		}

	}

	/**
	 * 播放视频
	 * 
	 * path 视频完整路径
	 *
	 */
	public void playVideo(JSONArray params) throws Exception {
		if (params.length() < 1)
			throw new Exception(Messages.EXCEPTION_PARAM);

		String path = params.getString(0);
		Uri uri = Uri.parse(path);

		// 调用系统方法 播放视频
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/mp4");
		startActivityForResult(intent, 2);
	}

	/**
	 * 录制视频 quality：录制的质量 duration：录制时长
	 *
	 */
	public void recordVideo(JSONArray params) throws Exception {
		// Defaults apply when a parameter is null per isNull: high quality and 30 seconds. Both
		// indexes are read first, so the array needs at least two entries or getString throws.
		double quality = 1;
		int duration = 30;
		String qualtyStr = params.getString(0);
		String durationStr = params.getString(1);
		if (!isNull(qualtyStr)) {
			quality = Double.valueOf(qualtyStr);
		}
		if (!isNull(durationStr)) {
			duration = Integer.valueOf(durationStr);
		}
		startVideoCapture(quality, duration);
	}
}
