/*
 * Submits an account and its vcd code on a worker thread, parses the reply into a LoginBean and
 * posts it to a Handler. There is no stop flag, so a started thread posts one message: arg1 1 with
 * the bean, 2 with the caught exception, or 0 when the network is off.
 */
package com.normeria.yth.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.normeria.yth.bean.LoginBean;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ParseResultUtil;
import com.normeria.yth.util.RequestDataUtil;

public class GetVcdThread extends Thread {
	private Activity activity;
	private Handler handler;
	/**
	 * A new LoginBean per thread, filled by the parser and handed over through msg.obj.
	 */
	LoginBean loginData = new LoginBean();

	String account;
	String vcdCode;

	public GetVcdThread(Activity activity, Handler handler, String account,String vcdCode) {
		this.activity = activity;
		this.handler = handler;
		this.account = account;
		this.vcdCode = vcdCode;
	}

	public void run() {
		Message msg = new Message();
		if (CommonUtil.isNetworkEnabled(activity))
	    {
			try
			{
				// account and vcdCode are passed on unchecked; an empty or null value reaches the
				// request helper as is.
				String result = RequestDataUtil.requestPatchVcdData(account, vcdCode);
				ParseResultUtil.parseVcdResultData(result, loginData);
				msg.arg1 = 1;
				msg.obj = loginData;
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
