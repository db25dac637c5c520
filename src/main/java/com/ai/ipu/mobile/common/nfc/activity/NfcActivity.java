package com.ai.ipu.mobile.common.nfc.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.widget.Toast;

import com.ai.ipu.mobile.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读NFC卡：等待卡片靠近，把CMDS（APDU指令的JSON数组，十六进制）依次发给卡片（ISO-DEP），
 * 以结果码1返回NFC_DATA：{"ID":卡号,"DATA":[各指令的应答]}。
 */
public class NfcActivity extends Activity {

	private NfcAdapter nfcAdapter;
	private JSONArray cmds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfcard);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		try {
			cmds = new JSONArray(getIntent().getStringExtra("CMDS"));
		} catch (Exception e) {
			Toast.makeText(this, "NFC指令格式错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
			Toast.makeText(this, "请先打开NFC", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null) {
			return;
		}
		final IsoDep isoDep = IsoDep.get(tag);
		if (isoDep == null) {
			Toast.makeText(this, "不支持的卡片", Toast.LENGTH_SHORT).show();
			return;
		}
		// 与卡片的通信会阻塞，放在后台线程
		new Thread("nfc-read") {
			@Override
			public void run() {
				try {
					isoDep.connect();
					JSONArray data = new JSONArray();
					for (int i = 0; i < cmds.length(); i++) {
						data.put(toHex(isoDep.transceive(toBytes(cmds.getString(i)))));
					}
					isoDep.close();
					final String result = new JSONObject().put("ID", toHex(tag.getId())).put("DATA", data).toString();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent resultIntent = new Intent();
							resultIntent.putExtra("NFC_DATA", result);
							setResult(1, resultIntent);
							finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(NfcActivity.this, "读卡失败，请重新靠近：" + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] toBytes(String hex) {
		hex = hex.replace(" ", "");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
