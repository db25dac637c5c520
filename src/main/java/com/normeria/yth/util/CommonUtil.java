/*
 * Stateless static helpers for an Android app: unit conversion, a network check, phone-number
 * validation, view and dialog sizing, status-bar styling and splitting a hex payload into packets.
 * The offline-map methods share state through SharedPrefUtil under the "IPU_MOBILE_STORAGE" group.
 * setCurCityOfflineMapDownloadStatus writes the "curcity_offline_map_download" flag that
 * showOfflineMapDownloadHintIfNeed later reads, and the dialog's "下次再说" button writes the flag
 * that stops the prompt from appearing again. The flag therefore reflects the city only after
 * setCurCityOfflineMapDownloadStatus has been called.
 */
package com.normeria.yth.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.normeria.yth.renew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

	private static final String TAG = "CommonUtil";

	/**
	 * dp转px
	 */
	public static int dp2px(Context context, int dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel; with
		// density 2.75, 10dp gives 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 判断当前手机网络是否可用
	 */
	public static boolean isNetworkEnabled(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means there is no default network at all, which the check below treats the
		// same as a network that is not connected.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// 有网络连接
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}

		return false;
	}

	/**
	 * 判断手机号是否合法
	 */
	public static boolean isCellphone(String str) {
		Pattern p = Pattern.compile("1[0-9]{10}");
		// matches() must cover the whole input, so only an 11-digit string that starts with 1
		// passes; a longer string that merely contains such a run fails.
		Matcher m = p.matcher(str);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 隐藏输入框
	 */
	public static void hideInput(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 获取请求方法的请求头信息
	 * 
	 * @return 请求头
	 */
	public static Map<String, Object> getRequestHeader() {
		// A new map is built on every call, so a caller can add its own headers without affecting
		// other requests.
		Map<String, Object> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		return header;
	}

	/**
	 * 显示等待view
	 */
	public static void addWaitView(View waitView) {
		if (waitView != null) {
			waitView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 关闭等待view
	 */
	public static void dismissWaitView(View waitView) {
		if (waitView != null) {
			waitView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示访问失败时的提示view
	 */
	public static void showFailedHintView(View view, String str) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			// The failed view is expected to contain a TextView with id failed_tv; if it has none,
			// only its visibility changes.
			TextView failedTv = (TextView) view.findViewById(R.id.failed_tv);
			if (failedTv != null) {
				failedTv.setText(str);
			}
		}
	}

	/**
	 * 关闭访问失败时的提示view
	 */
	public static void hideFailedHintView(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public static void setDialogHeight(Activity activity, Dialog dialog, ListView listView) {
		if (dialog != null) {
			Window window = dialog.getWindow();
			Display display = activity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = window.getAttributes();
			// The list is capped only when its rows add up to more than 60% of the display height,
			// and it is then set to 50%; on a 2000px display, rows totalling 1300px shrink the
			// list to 1000px.
			if (measureListViewHeight(listView) > (display.getHeight() * 0.6)) {
				ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
				layoutParams.height = (int) (display.getHeight() * 0.5);
				listView.setLayoutParams(layoutParams);
			}

			// lp is written back unchanged, so only the ListView's layout params change the
			// dialog's size.
			window.setAttributes(lp);
		}
	}

	// 计算ListView高度
	private static int measureListViewHeight(ListView lv) {
		// The height is estimated by inflating and measuring every row with no size limit, then
		// summing the results; divider heights are not added.
		ListAdapter adapter = lv.getAdapter();

		if (adapter == null) {
			// A ListView with no adapter counts as height 0, so setDialogHeight leaves it at its
			// current size.
			return 0;
		}

		int height = 0;

		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the convert view makes the adapter build a fresh row each time, so
			// measuring does not touch rows already on screen.
			View view = adapter.getView(i, null, lv);
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			int height2 = view.getMeasuredHeight();
			height += height2;
		}

		return height;
	}

    public static void setCurCityOfflineMapDownloadStatus(int curCityCode, HashMap<Integer, MKOLUpdateElement> localMapList) {

		String status = "false";

		if (null != localMapList && localMapList.size() > 0) {
			MKOLUpdateElement element = localMapList.get(curCityCode);
			if (element != null) {
				// The city counts as downloaded only when its entry reached 100 percent and has no
				// pending update; a missing entry or an empty map leaves status as "false".
				if (element.ratio == 100 && !element.update) {
					status = "true";
				}
			}
		}
		Log.i("offlineMap", "curCityHasDownload = " + status);

		// The flag is stored as the string "true" or "false", which is the form
		// showOfflineMapDownloadHintIfNeed compares against.
		SharedPrefUtil.put("IPU_MOBILE_STORAGE", "curcity_offline_map_download",
				status);
    }

	/**
	 * 设置Android 4.4以上版本以支持全面屏沉浸式体验
	 */
	public static void setTranslucentStatusBar(Activity activity) {
		int sdkVersion = Build.VERSION.SDK_INT;
		// On KitKat and later the status bar becomes translucent over the content; older versions
		// hide it by going full screen.
		if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

    public static void showOfflineMapDownloadHintIfNeed(Context mContext, String city, View view) {

        // Each flag defaults to "false" when it was never stored, so on a fresh install no dialog
        // appears until "new_login" is set to "true".
        boolean isNewLogin = TextUtils.equals("true", SharedPrefUtil
                .get("IPU_MOBILE_STORAGE", "new_login", "false"));

        boolean isDownload = TextUtils.equals("true", SharedPrefUtil
                .get("IPU_MOBILE_STORAGE", "curcity_offline_map_download", "false"));

        boolean isShowDialog = TextUtils.equals("true", SharedPrefUtil
                .get("IPU_MOBILE_STORAGE", "offlineMapHint_next_time_clicked", "false"));

		Log.i("offlineMap", "isNewLogin = " + isNewLogin + "; isDownload= " + isDownload +  "; isShowDialog = " + isShowDialog);

        // The prompt appears only after a new login, when the current city's map is not fully
        // downloaded and the user has not chosen "下次再说".
        if (isNewLogin && !isDownload && !isShowDialog) {
            showOfflineMapDownloadDialog(mContext, city, view);
        }
    }

    private static void showOfflineMapDownloadDialog(Context mContext, String city, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("下载离线地图可以获得更好体验");
        builder.setMessage("当前地市：" + city);
        builder.setPositiveButton("是",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "是" delegates to the given view's click handling and records nothing, so
                        // the prompt can appear again while the map is still not downloaded.
                        view.performClick();
                    }
                });
        builder.setNegativeButton("下次再说",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 记录用户已点击下次再说，不再出现下载提示
                        SharedPrefUtil.put("IPU_MOBILE_STORAGE",
                                "offlineMapHint_next_time_clicked", "true");
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

	/**
	 * 设置状态栏图标及字体的深浅
	 *
	 * @param activity
	 *            需要设置的 activity
	 * @param dark
	 *            是否把状态栏图标及字体设置成深色
	 */
	public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
		View decor = activity.getWindow().getDecorView();
		if (dark) {
			// setSystemUiVisibility replaces all UI flags at once: the dark branch sets only the
			// light-status-bar flag and clears LAYOUT_STABLE, and the other branch sets only
			// LAYOUT_STABLE.
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		} else {
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
	}




	/**
	 * Splits a file name and file contents, both given as hex strings with two characters per
	 * byte, into packets of at most every bytes. Name packets start with "00000000", then the
	 * total content length, then the chunk length, then the chunk, carrying at most every − 12
	 * name bytes each. Content packets start with "01000000", then the chunk length, then at most
	 * every − 8 bytes. A final "02000000" packet ends the list. Each length is an 8-digit hex
	 * count passed through HexUtil.reverseBigToLittle.
	 */
	public static ArrayList<String> getDataStrList(String filename, String fileDat, int every) {

		ArrayList<String> datApdu = new ArrayList<>();

		int filepackets;
		String temp;

		// 文件内容包长度
		int nfileDat = fileDat.length() / 2;
		// The remainder and quotient give the content packet count. With every = 20 and 30 content
		// bytes there are 12 bytes per packet: 30 / 12 = 2 with remainder 6, which gives 3 packets
		// carrying 12, 12 and 6 bytes.
		int n1fileDat = nfileDat % (every - 8);
		int n2fileDat = nfileDat / (every - 8);

		String Lenglist2 = String.format("%08X", nfileDat); // 一次转为标准8位
		Lenglist2 = HexUtil.reverseBigToLittle(Lenglist2);

		// 获取文件名
		int nfilename = filename.length()/2;
		String Namelist2 = String.format("%08X", nfilename); // 一次转为标准8位
		Namelist2 = HexUtil.reverseBigToLittle(Namelist2);

		Log.i(TAG, String.format("文件名的数据字节数 %d, 文件内容的数据字节数 %d", nfilename, nfileDat));

		// Every name packet carries the total content length, not the name length, right after its
		// "00000000" type field.
		temp = "00000000" + Lenglist2;

		// 文件名拼装
		if (nfilename <= (every - 12)) {
			temp += Namelist2;
			temp += filename;
			datApdu.add(temp);
		} else {
			int n3filename = nfilename % (every - 12);
			int n2filename = nfilename / (every - 12);

			int filename1packets;// 文件名包数量
			// A partial last chunk adds one packet. For example, 25 name bytes with every = 20
			// allow 8 bytes per packet, which gives 3 full packets plus 1 packet for the remaining
			// byte.
			if (0 != n3filename) {
				filename1packets = n2filename + 1;
			} else {
				filename1packets = n2filename;
			}

			for (int i = 0; i < filename1packets; i++) {
				if (i == filename1packets - 1) {
					// The last name chunk runs to the end of the string, and its length field is
					// its actual byte count rather than every − 12.
					temp += HexUtil.reverseBigToLittle(String.format("%08X", (filename.substring(i * 2 * (every - 12), filename.length())).length()/2));
					temp += (filename.substring(i * 2 * (every - 12), filename.length()));
					datApdu.add(temp);
				} else {
					temp += HexUtil.reverseBigToLittle(String.format("%08X", every - 12));
					temp += (filename.substring(i * 2 * (every - 12), (i + 1) * 2 * (every - 12)));
					datApdu.add(temp);
				}
				// temp is reset after each packet so that the next name packet starts from the
				// same type and content-length prefix.
				temp = "00000000" + Lenglist2;
			}
		}

		// 文件内容拼装
		// 文件内容包数计算
		if (nfileDat <= (every - 8)) {
			// Content that fits in one packet, including empty content, produces a single packet
			// whose length field equals the whole content length.
			temp = "01000000" + HexUtil.reverseBigToLittle(String.format("%08X", nfileDat));
			temp += fileDat;
			datApdu.add(temp);
		} else {

			if (0 != n1fileDat) {
				filepackets = n2fileDat + 1;
			} else {
				filepackets = n2fileDat;
			}

			for (int i = 0; i < filepackets; i++) {
				if (i == filepackets - 1) {
					temp = "01000000" + HexUtil.reverseBigToLittle(String.format("%08X", (fileDat.substring(i * 2 * (every - 8), fileDat.length())).length()/2));
					temp += (fileDat.substring(i * 2 * (every - 8), fileDat.length()));
					datApdu.add(temp);
				} else {
					temp = "01000000" + HexUtil.reverseBigToLittle(String.format("%08X", every - 8));
					temp += (fileDat.substring(i * 2 * (every - 8), (i + 1) * 2 * (every - 8)));
					datApdu.add(temp);
				}
			}
		}

		// 文件传输结束
		String lastData = "02000000";// 最后一个包 02 00 00 00
		// The end marker is always appended, so the list has at least three entries: one name
		// packet, one content packet and this marker.
		datApdu.add(lastData);

		return datApdu;
	}

	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Like dp2px, this rounds to the nearest whole dp for positive values.
		return (int) (pxValue / scale + 0.5f);
	}

	public static String getHour(String dateStr){
		// Expects text laid out like "yyyy-MM-dd HH:mm:ss", with the hour at indexes 11–12; a
		// shorter string throws StringIndexOutOfBoundsException.
		return dateStr.substring(11, 13);
	}

	public static String getMinute(String dateStr){
		// Reads indexes 14–15, the minutes in that same layout.
		return dateStr.substring(14, 16);
	}
}
