/*
 * Bridges page-side plugin calls to the network and to device features: each JSONArray overload
 * unpacks positional arguments, calls a typed method and returns the outcome through callback.
 * Business requests go through transPostData, which builds the action and data form. For actions
 * that ServerDataConfig marks as encrypted, it adds a session key and encrypts the data, and the
 * reply is decrypted the same way. Calls for one action lock on the action string, and
 * storageDataByThread can prefetch a reply into BusinessCache; the next dataRequest for that
 * action then takes the cached reply once instead of going to the network. File transfers run in
 * AsyncTask and report on the UI thread, while SMS listening, the browser and Bluetooth sharing
 * are handed to system facilities.
 */
package com.ai.ipu.mobile.plugin;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.security.RequestCrypto;
import com.ai.ipu.mobile.app.ApkUtil;
import com.ai.ipu.mobile.common.bluetooth.activity.ShareByBluetoothActivity;
import com.ai.ipu.mobile.common.bluetooth.listener.OnOpenBluetoothListener;
import com.ai.ipu.mobile.common.bluetooth.util.BluetoothTool;
import com.ai.ipu.mobile.common.sms.listener.OnSmsReceiveListener;
import com.ai.ipu.mobile.common.sms.util.SmsTool;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.BizManager;
import com.ai.ipu.mobile.util.BusinessCache;
import com.ai.ipu.mobile.util.DirectionUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.IpuMobileUtility;
import com.ai.ipu.mobile.util.Messages;
import com.ai.ipu.mobile.util.http.UnirestUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MobileNetWork extends Plugin {
	/**
	 * True from registering an SMS listener until that listener accepts a message; while it is
	 * set, setSmsListener registers nothing new.
	 */
	private boolean smsListening;
	/**
	 * Used by downloadWithServlet to resolve relative download paths into a local directory.
	 */
	private DirectionUtil directionUtil = DirectionUtil.getInstance(this.context);

	public MobileNetWork(IIpuMobile app) {
		super(app);
	}

	/**
	 * 执行发送
	 * 
	 * @param action
	 *            行为
	 * @param data
	 *            参数
	 * @return 发送后的返回数据
	 * @throws Exception
	 *             指定异常
	 */
	private String postRequest(String action, IData data) throws Exception {
		// Delegates with no extra, so the three-argument HttpTool.httpRequest is used.
		return postRequestWithExtra(action, data, null);
	}

	/**
	 * 执行发送
	 * 
	 * @param action
	 *            行为
	 * @param data
	 *            业务参数
	 * @param extra
	 *            额外参数
	 * @return 发送后的返回数据
	 * @throws Exception
	 *             指定异常
	 */
	private String postRequestWithExtra(String action, IData data, IData extra) throws Exception {
		String result;
		Map<String, String> aParams = new HashMap<String, String>();
		try {
			try {
				// A failure here is only logged; the request then goes out with the empty map
				// created above.
				aParams = transPostData(action, data);
			} catch (Exception e) {
				Log.i("algo", "transPostData111:" + action + ";" + null + e.toString());
			}
			String params = HttpTool.toQueryStringWithEncode(aParams);
			// BizManager records the configured request URL before each send.
			BizManager.recordReqUrl(MobileConfig.getInstance().getRequestUrl());
			if (null == extra) {
				result = HttpTool.httpRequest(MobileConfig.getInstance().getRequestUrl(), params, "POST");
			} else {
				result = HttpTool.httpRequest(MobileConfig.getInstance().getRequestUrl(), params, "POST", extra);
			}
			// 根据action返回数据判断是否解密
			if (ServerDataConfig.isEncrypt(action)) {
				// A decryption failure is logged with the raw reply and rethrown, so the outer
				// catch logs it again before the caller sees it.
				try {
					result = RequestCrypto.aesDecrypt(result);
				} catch (Exception e) {
					Log.i("algo", "responseDecrypt:" + action + ";" + result);
					throw e;
				}
			}
		} catch (Exception e) {
			Log.i("algo", "transpostData:" + action + ";" + data
					+ ";" + e.toString() + e.getMessage() + ";" + e.getCause());
			// Rethrown so that dataRequest can turn it into an X_RESULTCODE -1 reply.
			throw e;
		}
		return result;
	}

	/**
	 * 执行发送
	 * 
	 * @param host
	 *            地址
	 * @param action
	 *            行为
	 * @param data
	 *            参数
	 * @return 发送后的返回数据
	 * @throws Exception
	 *             指定异常
	 */
	private String postRequestWithHost(String host, String action, IData data) throws Exception {
		return postRequestWithHostExtra(host, action, data, null);
	}

	/**
	 * 执行发送
	 * 
	 * @param host
	 *            地址
	 * @param action
	 *            行为
	 * @param data
	 *            业务参数
	 * @param extra
	 *            额外参数
	 * @return 发送后的返回数据
	 * @throws Exception
	 *             指定异常
	 */
	private String postRequestWithHostExtra(String host, String action, IData data, IData extra) throws Exception {
		String result;
		// Unlike postRequestWithExtra, errors from building the parameters or from decrypting are
		// not caught here; they propagate to dataRequestWithHost.
		Map<String, String> aParams = transPostData(action, data);
		String params = HttpTool.toQueryStringWithEncode(aParams);
		if (null == extra) {
			result = HttpTool.httpRequest(host, params, "POST");
		} else {
			result = HttpTool.httpRequest(host, params, "POST", extra);
		}
		// 根据action返回数据判断是否解密
		if(ServerDataConfig.isEncrypt(action)){
			result=RequestCrypto.aesDecrypt(result);
		}
		return result;
	}

	/**
	 * 网络请求
	 * 
	 * @param action
	 *            行为
	 * @param data
	 *            业务参数
	 * @return 发送后的返回数据
	 * @throws Exception
	 *             指定异常
	 */
	public String dataRequest(String action, IData data) throws Exception {
		return dataRequest(action, data, null);
	}

	/**
	 * 网络请求
	 * 
	 * @param action
	 *            行为
	 * @param data
	 *            业务参数
	 * @param extra
	 *            额外参数
	 * @return 发送后的返回数据
	 * @throws Exception
	 *             指定异常
	 */
	public String dataRequest(String action, IData data, IData extra) throws Exception {
		// 加上对相同action的NetWork lock
		synchronized (action) {
			// 加上缓存判断
			String result = (String) BusinessCache.getInstance().get(action);
			// A cached reply is used only once: removing it sends the next call for the same
			// action back to the network.
			if (result != null) {
				BusinessCache.getInstance().remove(action);
			} else {
				try {
					if (null == extra) {
						result = postRequest(action, data);
					} else {
						result = postRequestWithExtra(action, data, extra);
					}
				} catch (Exception e) {
					// Failures do not escape: the reply becomes a DataMap string with X_RESULTCODE
					// -1 and the exception message in X_RESULTINFO, so callers always get a
					// string.
					IData returnData = new DataMap();
					returnData.put("X_RESULTCODE", -1);
					returnData.put("X_RESULTINFO", e.getMessage());
					result = returnData.toString();
					Log.i("algo", "dataRequest" + e.toString() + "data:" + returnData.toString());
				}
			}
			return result;
		}
	}

	/**
	 * 网络请求
	 * 
	 * @param args
	 *            参数列表
	 * @see #dataRequest(String, IData)
	 */
	public void dataRequest(JSONArray args) throws Exception {
		// Positional arguments: index 0 is the action, index 1 the data as JSON text and index 5
		// the optional extra; indices 2 to 4 are not read here.
		String action = args.getString(0);
		String data = args.getString(1);
		String extra = null;
		try {
			// With fewer than six entries getString throws JSONException, which is logged and
			// leaves extra null, so the request is sent without extra.
			extra = args.getString(5);
		} catch (JSONException e) {
			IpuMobileLog.e(TAG, e.getMessage());
		}
		String callData;
		if (isNull(extra)) {
			// Empty data text is passed on as null, so transPostData adds no data field.
			callData = dataRequest(action, isNull(data) ? null : new DataMap(data));
		} else {
			callData = dataRequest(action, isNull(data) ? null : new DataMap(data), new DataMap(extra));
		}
		callback(callData);
	}

	/**
	 * 网络请求
	 * 
	 * @param host
	 *            主机地址
	 * @param action
	 *            行为
	 * @param data
	 *            请求数据
	 * @return 返回结果 "string"
	 * @throws Exception
	 *             异常
	 */
	public String dataRequestWithHost(String host, String action, IData data) throws Exception {
		return dataRequestWithHost(host, action, data, null);
	}

	/**
	 * 网络请求
	 * 
	 * @param host
	 *            主机地址
	 * @param action
	 *            行为
	 * @param data
	 *            业务数据
	 * @param extra
	 *            额外数据
	 * @return 返回结果 "string"
	 * @throws Exception
	 *             异常
	 */
	public String dataRequestWithHost(String host, String action, IData data, IData extra) throws Exception {
		// Follows the same cache-then-network flow as dataRequest, but posts to the given host
		// instead of the configured request URL and does not log failures.
		synchronized (action) {
			// 加上缓存判断
			String result = (String) BusinessCache.getInstance().get(action);
			if (result != null) {
				BusinessCache.getInstance().remove(action);
			} else {
				try {
					if (null == extra) {
						result = postRequestWithHost(host, action, data);
					} else {
						result = postRequestWithHostExtra(host, action, data, extra);
					}
				} catch (Exception e) {
					IData returnData = new DataMap();
					returnData.put("X_RESULTCODE", -1);
					returnData.put("X_RESULTINFO", e.getMessage());
					result = returnData.toString();
				}
			}
			return result;
		}
	}

	/**
	 * 网络请求
	 * 
	 * @param args
	 *            参数列表
	 * @see #dataRequestWithHost(String, String, IData)
	 */
	public void dataRequestWithHost(JSONArray args) throws Exception {
		String host = args.getString(0);
		String action = args.getString(1);
		String data = args.getString(2);
		String extra = null;
		try {
			// Here the extra sits at index 6, one position later than in dataRequest, because host
			// takes index 0.
			extra = args.getString(6);
		} catch (Exception e) {
			IpuMobileLog.d(TAG, e.getMessage());
		}
		String callData;
		if (isNull(extra)) {
			callData = dataRequestWithHost(host, action, isNull(data) ? null : new DataMap(data));
		} else {
			callData = dataRequestWithHost(host, action, isNull(data) ? null : new DataMap(data), new DataMap(extra));
		}
		callback(callData);
	}

	/**
	 * http GET请求<br>
	 * 传入路径不以http开头时，拼接上请求主机
	 * 
	 * @param requestUrl
	 *            请求地址，如果没写地址，则默认是请求主机
	 * @param Encode
	 *            编码
	 * @return 返回执行的字符串
	 * @throws Exception
	 *             异常
	 */
	public String httpGet(String requestUrl, String Encode) throws Exception {
		MobileConfig mc = MobileConfig.getInstance();
		String toUrl = requestUrl;
		// With request host H, both "mobile/test?k=1" and "/mobile/test?k=1" become H +
		// "/mobile/test?k=1"; paths that start with http are used as they are.
		if (!toUrl.startsWith("http")) {// 传入的为/mobile/test?k=1或者mobile/test?k=1
			if (!toUrl.startsWith("/")) {
				toUrl = "/" + toUrl;
			}
			toUrl = mc.getRequestHost() + toUrl;
		}
		// The whole URL is encoded with the chosen charset, and the same charset is passed to the
		// request.
		toUrl = HttpTool.urlEncode(toUrl, Encode);
		return HttpTool.httpRequest(toUrl, null, "GET", Encode);
	}

	/**
	 * httpRequest请求
	 * 
	 * @param args
	 *            参数列表
	 * @throws Exception
	 *             异常
	 * @see #httpGet(String, String)
	 */
	public void httpGet(JSONArray args) throws Exception {
		String url = args.getString(0);
		String encode = args.getString(1);
		String encodestr = "";
		if (isNull(encode)) {
			// An empty encoding falls back to the default encoding from MobileConfig.
			encodestr = MobileConfig.getInstance().getEncode();
		} else {
			encodestr = encode;
		}
		String result = null;
		try {
			result = httpGet(url, encodestr);
		} catch (Exception e) {
			// On failure the page receives the bare exception message rather than a JSON result.
			result = e.getMessage();
		}
		callback(result);
	}

	/**
	 * http post请求<br>
	 * 传入路径不以http开头时，拼接上请求主机
	 * 
	 * @param mobileUrl
	 *            请求地址
	 * @param Encode
	 *            编码
	 * @return 返回执行的字符串
	 * @throws Exception
	 *             异常
	 */
	public String httpRequest(String mobileUrl, String Encode) throws Exception {
		MobileConfig mc = MobileConfig.getInstance();
		String toUrl = mobileUrl;
		// Resolves the URL the same way as httpGet, but sends it as a POST with no body.
		if (!toUrl.startsWith("http")) {
			if (!toUrl.startsWith("/")) {
				toUrl = "/" + toUrl;
			}
			toUrl = mc.getRequestHost() + toUrl;
		}
		toUrl = HttpTool.urlEncode(toUrl, Encode);
		return HttpTool.httpRequest(toUrl, null, "POST", Encode);
	}

	/**
	 * httpRequest请求
	 * 
	 * @param args
	 *            参数列表
	 * @throws Exception
	 *             异常
	 * @see #httpRequest(String, String)
	 */
	public void httpRequest(JSONArray args) throws Exception {
		String url = args.getString(0);
		String encode = args.getString(1);
		String encodestr = "";
		String result = null;
		if (isNull(encode)) {
			encodestr = MobileConfig.getInstance().getEncode();
		} else {
			encodestr = encode;
		}
		try {
			result = httpRequest(url, encodestr);
		} catch (Exception e) {
			// Unlike httpGet, failures are reported as a JSON string with X_RESULTCODE -1 and the
			// message as X_RESULTINFO.
			result = "{\"X_RESULTCODE\":\"-1\",\"X_RESULTINFO\":\"" + e.getMessage() + "\"}";
		}
		callback(result);
	}

	/**
	 * 文件下载
	 * 
	 * @param path
	 *            下载地址
	 * @param action
	 *            行为
	 * @param data
	 *            参数
	 * @throws Exception
	 *             异常
	 */
	public void downloadWithServlet(String path, String action, IData data) throws Exception {
		// The parameters are built, and encrypted where the action requires it, on the calling
		// thread before the task starts; the background task posts this copy.
		Map<String, String> args = transPostData(action, data);
		Map<String, String> params = new HashMap<String, String>();
		params.putAll(args);

		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params2) {
				String filePath = path;
				try {
					InputStream is = UnirestUtil.downloadByPost(MobileConfig.getInstance().getRequestUrl(), params);
					// Paths that do not start with the file separator are resolved through
					// DirectionUtil, with true as its second argument.
					if (!filePath.startsWith(File.separator)) {
						filePath = directionUtil.getDirection(filePath, true);
					}
					File file = new File(filePath);
					File dir = file.getParentFile();
					if (!dir.exists()) {
						if (!dir.mkdirs()) {
							IpuMobileUtility.error("创建下载文件夹失败!");
						}
					}
					FileUtil.writeFile(is, filePath);
				} catch (Exception e) {
					// The error is reported through error, yet filePath is still returned, so
					// onPostExecute also calls back with the path.
					error("[" + filePath + "]异常:" + e.getMessage());
				}

				return filePath;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// 无论成功或者失败都需要执行回调
				if (result != null) {
					callback(result);
				}
			}
		};
		task.execute();
	}

	/**
	 * 文件下载
	 * 
	 * @param args
	 *            参数列表
	 * @throws Exception
	 *             异常
	 * @see #downloadWithServlet(String, String, IData)
	 */
	public void downloadWithServlet(JSONArray args) throws Exception {
		// Index 2 holds the data JSON; empty text becomes an empty DataMap rather than null, so
		// transPostData still adds a data field.
		downloadWithServlet(args.getString(0), args.getString(1), isNull(args.getString(2)) ? new DataMap() : new DataMap(args.getString(2)));
	}

	public void uploadFile(String path) throws Exception {
		// 单个文件按uploadWithServlet的方式上传，action即页面调用的uploadFile
		uploadWithServlet(new JSONArray().put(path), "uploadFile", new DataMap());
	}

	/**
	 * 文件上传
	 * 
	 * @param args
	 *            参数列表
	 * @throws Exception
	 *             异常
	 * @see #uploadFile(String)
	 */
	public void uploadFile(JSONArray args) throws Exception {
		String path = args.getString(0);
		uploadFile(path);
	}

	/**
	 * 文件上传
	 * 
	 * @param args
	 *            上传文件数据
	 * @throws Exception
	 *             异常
	 * @see #uploadWithServlet(JSONArray, String, IData)
	 */
	public void uploadWithServlet(JSONArray args) throws Exception {
		// Index 0 is a JSON array of file paths, index 1 the action and index 2 the data JSON.
		JSONArray filesArray = args.getJSONArray(0);
		String action = args.getString(1);
		String data = args.getString(2);
		uploadWithServlet(filesArray, action, isNull(data) ? new DataMap() : new DataMap(data));
	}

	/**
	 * 上传文件
	 * 
	 * @param files
	 *            要上传的文件路径列表
	 * @param action
	 *            行为
	 * @param data
	 *            业务参数
	 * @throws Exception
	 *             异常
	 */
	public void uploadWithServlet(final JSONArray files, final String action, final IData data) throws Exception {
		// 先获取提交的数据
		Map<String, String> aParams = transPostData(action, data);
		// aParams is passed to execute and arrives in doInBackground as params[0].
		AsyncTask<Map<String, String>, Integer, String> task = new AsyncTask<Map<String, String>, Integer, String>() {
			@Override
			protected String doInBackground(Map<String, String>... params) {
				String result = null;
				String url = null;
				Map<String, String> mobileParams = params[0];
				try {
					Map<String, Object> fileMap = new HashMap<String, Object>();
					for (int i = 0; i < files.length(); i++) {
						String path = files.getString(i);
						File uploadFile = new File(path);
						if (!uploadFile.exists()) {
							// 如果上传过程中，文件被删除，则不执行上传
							IpuMobileUtility.error(Messages.FILE_NOT_EXIST + ":" + path);
						}
						// Each file is keyed by UPLOAD_FILE plus its index, so three paths give
						// UPLOAD_FILE0 to UPLOAD_FILE2, and UPLOAD_FILE_COUNT 3 is added below.
						fileMap.put("UPLOAD_FILE" + i, uploadFile);
					}
					// 上传文件个数，方便服务器获取文件个数
					fileMap.put("UPLOAD_FILE_COUNT", files.length());
					// 将post的数据作为参数拼接到url上
					String encode = MobileConfig.getInstance().getEncode();

					// The form fields, including the encrypted data field when the action requires
					// one, travel in the query string, while the body carries only the files.
					String queryString = HttpTool.toQueryString(mobileParams);
					queryString = HttpTool.urlEncode(queryString, encode);
					url = MobileConfig.getInstance().getRequestUrl();
					url = HttpTool.urlEscape(url + "?" + queryString).toString();
					result = UnirestUtil.uploadByPost(url, fileMap);
					//根据action返回数据判断是否解密
					if (ServerDataConfig.isEncrypt(action)) {
						result=RequestCrypto.aesDecrypt(result);
					}
				} catch (Exception e) {
					// When the upload itself fails, result stays null, so onPostExecute makes no
					// callback.
					error(e.getMessage());
					IpuMobileUtility.error(e);
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					callback(result);
				}
			}
		};

		task.execute(aParams);
	}

	/**
	 * 存储网络数据子线程方法
	 * 
	 * @param action
	 *            操作
	 * @param data
	 *            业务参数
	 * @param cache
	 *            是否缓存
	 * @param timeout
	 *            超时时间
	 * @throws Exception
	 *             异常
	 */
	public void storageDataByThread(final String action, final IData data, boolean cache, long timeout) throws Exception {
		// 超时时间，请使用3-10秒的数字
		if (timeout < 3 || timeout > 10) {
			// Values outside 3 to 10 fall back to 5, so a timeout of 20 or 1 becomes 5.
			timeout = 5;
		}
		// 启动子线程，获取业务数据
		new IpuThread(action, timeout) {
			@Override
			protected void execute() throws Exception {
				// Runs on the IpuThread instead of the caller's thread; a failure here is not
				// turned into an error reply, and nothing is cached.
				String result = postRequest(action, data);
				// 加上对相同action的NetWork lock
				synchronized (action) {
					BusinessCache.getInstance().put(action, result);
				}
			}

		}.start();
	}

	/**
	 * 存储网络数据子线程方法
	 * 
	 * @param args
	 *            参数列表
	 * @see #storageDataByThread(String, IData, boolean, long)
	 */
	public void storageDataByThread(JSONArray args) throws Exception {
		String action = args.getString(0);
		String data = args.getString(1);
		// The cache flag is true only for the exact text "true"; a missing timeout defaults to 5.
		boolean cache = args.length() > 2 ? "true".equals(args.getString(2)) : false;
		int timeout = args.length() > 3 ? args.getInt(3) : 5;
		storageDataByThread(action, isNull(data) ? null : new DataMap(data), cache, (long) timeout);
	}

	/**
	 * 组装请求参数，根据action判断是否加密
	 */
	public Map<String, String> transPostData(String action, IData data) throws Exception {
		Map<String, String> aParams = new HashMap<String, String>();
		aParams.put("action", action);
		try {
			// The result of this first isEncrypt call is discarded; the call only logs the action
			// and data if the lookup throws, and the flag is read again below.
			ServerDataConfig.isEncrypt(action);
		} catch (Exception e) {
			Log.i("algo", "transPostData222:" + action + data.toString() + e.toString());
			throw e;
		}

		if (ServerDataConfig.isEncrypt(action)) {
			// The session is generated first, and the key field and the encrypted data below both
			// follow it; each step that fails is logged and rethrown.
			try {
				// 组装请求数据、key
				RequestCrypto.generateSession();
			} catch (Exception e) {
				Log.i("algo", "MobileSecurity.init()" + e.toString());
				throw e;
			}
			try {
				aParams.put("key", RequestCrypto.encryptSessionId());
			} catch (Exception e) {
				Log.i("algo", "MobileSecurity.getDesKey()" + e.toString());
				throw e;
			}
			// Null data adds no data field in either branch, so such a request carries only action
			// and, when encrypted, key.
			if (data != null) {
				try {
					aParams.put("data", RequestCrypto.aesEncrypt(data.toString()));
				} catch (Exception e) {
					Log.i("algo", "MobileSecurity.requestEncrypt()" + e.toString());
					throw e;
				}
			}
		} else {
			if (data != null) {
				aParams.put("data", data.toString());
			}
		}
		return aParams;
	}

	/**
	 * 以系统的浏览器打开网页
	 * 
	 * @param url
	 *            网页地址
	 */
	public void openBrowser(String url) {
		// The URL is parsed as given and opened with ACTION_VIEW through the plugin's context.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	/**
	 * 以系统的浏览器打开网页
	 * 
	 * @param args
	 *            参数列表
	 */
	public void openBrowser(JSONArray args) throws Exception {
		String url = args.getString(0);
		openBrowser(url);
	}

	/**
	 * 监听短信
	 * 
	 * @param senders
	 *            要监听的手机号码
	 */
	public void setSmsListener(String senders) throws Exception {
		// senders may be the text of a JSON array of numbers or a single number; empty text means
		// no filter, so every sender is accepted.
		final HashSet<String> senderFilter;
		if (!isNull(senders)) {
			senderFilter = new HashSet<String>();
			if (StringUtil.isJSONArray(senders)) {
				JSONArray jsonArray = new JSONArray(senders);
				for (int i = 0; i < jsonArray.length(); i++) {
					senderFilter.add(jsonArray.getString(i));
				}
			} else {
				senderFilter.add(senders);
			}
		} else {
			senderFilter = null;
		}

		// While a listener is active, a new call builds its filter but registers nothing, so the
		// earlier listener and its filter stay in place.
		if (!smsListening) {
			SmsTool.setSmsListener(context, new OnSmsReceiveListener() {
				@Override
				public boolean onSmsReceive(String content, String sender, long time) {
					// Messages from senders outside the filter return false and leave the listener
					// waiting.
					if (senderFilter != null && !senderFilter.contains(sender)) {
						return false;
					}

					DataMap infoMap = new DataMap();
					infoMap.put("CONTENT", content);
					infoMap.put("SENDER", sender);
					infoMap.put("TIME", time);
					String smsInfo = infoMap.toString();

					callback(smsInfo);// 将消息返回界面

					smsListening = false;// 仅监听一次就立即释放监听器

					return true;
				}
			});

			smsListening = true;
		}
	}

	/**
	 * 监听短信
	 * 
	 * @param args
	 *            参数列表
	 */
	public void setSmsListener(JSONArray args) throws Exception {
		setSmsListener(args.getString(0));
	}

	/**
	 * 通过蓝牙共享
	 * 
	 * @param args
	 *            参数列表
	 * @throws Exception
	 *             异常
	 */
	public void shareByBluetooth(JSONArray args) throws Exception {
		try {
			// If there is no default adapter, or getting it throws, a toast is shown and the
			// method returns.
			if (BluetoothAdapter.getDefaultAdapter() == null) {
				Toast.makeText(this.context, "蓝牙初始化出错!", Toast.LENGTH_LONG).show();
				return;
			}
		} catch (Exception e) {

			Toast.makeText(this.context, "蓝牙初始化出错!", Toast.LENGTH_LONG).show();
			return;
		}

		// Below Jelly Bean, sharing is handed to ShareByBluetoothActivity; otherwise BluetoothTool
		// sends the file that ApkUtil.getCurrApk returns.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			try {
				Intent intent = new Intent(context, ShareByBluetoothActivity.class);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this.context, "蓝牙初始化出错!", Toast.LENGTH_LONG).show();
			}

		} else {
			final BluetoothTool bluetoothTool = new BluetoothTool(context);
			if (bluetoothTool.isEnabled()) {
				bluetoothTool.sendFile(ApkUtil.getCurrApk());
			} else {
				// When Bluetooth is off, the file is sent only after the open callback fires.
				bluetoothTool.openBluetooth(new OnOpenBluetoothListener() {
					@Override
					public void OnOpened(BluetoothAdapter arg0) {
						try {
							bluetoothTool.sendFile(ApkUtil.getCurrApk());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

		}
	}
}
