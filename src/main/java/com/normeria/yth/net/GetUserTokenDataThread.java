package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.normeria.yth.bean.UserTokenRtnData;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseResultUtil;
import com.normeria.yth.util.RequestDataUtil;

/**
 * Asks for the token of the chosen post; arg1 1 carries the UserTokenRtnData, 2 the exception, 0 means no network.
 */
public class GetUserTokenDataThread extends Thread {
	private Activity activity;
	private Handler handler;
	UserTokenRtnData tokenData = new UserTokenRtnData();

	String staffId;
	String loginCode;

	public GetUserTokenDataThread(Activity activity, Handler handler, String staffId, String loginCode) {
		this.activity = activity;
		this.handler = handler;
		this.staffId = staffId;
		this.loginCode = loginCode;
	}

	public void run() {
		Message msg = new Message();
		if (CommonUtil.isNetworkEnabled(activity))
	    {
			try
			{
				String result = RequestDataUtil.requestUserTokenData(staffId, loginCode);
				ParseResultUtil.parseGetUserTokenResultData(result, tokenData);
				msg.arg1 = 1;
				msg.obj = tokenData;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("", "Exception = " + e.toString());
				msg.arg1 = 2;
				msg.obj = e;
			}
		}else{
			msg.arg1 = 0;
		}
		handler.sendMessage(msg);
	}
}
