/*
 * A plugin that opens the system content picker and returns the chosen file path or paths to the
 * caller through callback. chooseFile starts the picker with request code 200, and
 * onActivityResult turns the returned URIs into paths with FileUriUtil.
 */
package com.ai.ipu.mobile.common.choosefile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import org.json.JSONArray;

public class MobileChooseFile extends Plugin {

	public MobileChooseFile(IIpuMobile ipumobile) {
		super(ipumobile);
	}

	private void startFileChooser(String acceptType, boolean isMultiSelect) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// mimeType为空时,调用*/*
		if (TextUtils.isEmpty(acceptType)) {
			acceptType = "*/*";
		}
		intent.setType(acceptType);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiSelect);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, 200);

	}

	/**
	 * 选择文件
	 * 
	 * @param arg
	 * @throws Exception
	 */
	public void chooseFile(JSONArray arg) throws Exception {
		boolean isMultiSelect = arg.optBoolean(1, false);
		String acceptType = arg.optString(0, "*/*");
		startFileChooser(acceptType, isMultiSelect);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 200) {

			if (resultCode == Activity.RESULT_OK) {
				String res = "";
				// 获取文件路径
				if (intent.getData() != null && "file".equalsIgnoreCase(intent.getData().getScheme())) {
					res = intent.getData().getPath();
					this.callback(res);
					return;
				}

				// Multiple picks arrive as ClipData and are returned as JSON array text, e.g. two
				// URIs give ["p1","p2"]. The caller always receives a string and must tell the two
				// forms apart.
				if (Build.VERSION.SDK_INT > 16 && intent.getClipData() != null) {
					ClipData clip = intent.getClipData();
					int cnt = clip.getItemCount();
					JSONArray paths = new JSONArray();
					for (int i = 0; i < cnt; i++) {
						Uri uri = intent.getClipData().getItemAt(i).getUri();
						paths.put(FileUriUtil.getPath(context, uri));
					}
					res = paths.toString();
				} else {
					Uri uri = intent.getData();
					// With no data URI and no clip data, no callback is sent; a cancelled pick
					// also sends none.
					if (uri == null) {
						return;
					}
					res = FileUriUtil.getPath(this.context, uri);
				}
				this.callback(res);
			}
		}
	}

}
