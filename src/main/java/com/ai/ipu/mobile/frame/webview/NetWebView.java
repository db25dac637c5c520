/*
 * A WebView that reports page-load errors to its hosting activity and loads HTML files from the
 * app's assets. initialize installs a client whose error callback forwards the failing view, error
 * code, description and URL to the owner. loadAssetHtml checks that the asset opens before loading
 * it.
 */
package com.ai.ipu.mobile.frame.webview;

import android.webkit.WebView;

import java.io.InputStream;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.activity.NetMobileActivity;
import com.ai.ipu.mobile.frame.client.IpuWebViewClient;
import com.ai.ipu.mobile.frame.event.impl.NetWebViewEvent;
import com.ai.ipu.mobile.util.IpuMobileException;

public class NetWebView extends IpuWebView {
    /**
     * 构造函数
     * 
     * @param ipumobile
     *            IIpuMobile
     */
    public NetWebView(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    @Override
    protected void initialize() {
        // The callback casts ipumobile to NetMobileActivity, so the owner passed to the
        // constructor must be one, or the first load error throws ClassCastException.
        this.setWebViewClient(new IpuWebViewClient(ipumobile, new NetWebViewEvent(ipumobile) {
            @Override
            public void loadingError(WebView view, int errorCode, String description, String failingUrl) {
                ((NetMobileActivity) ipumobile).loadingError((NetWebView) view, errorCode, description, failingUrl);
            }
        }));
    }

    /**
     * load assets/中的HTML文件,文件不存在时设置TextEncodingName为UTF-8并显示提示
     * 
     * @param mURL
     *            assets/中的HTML文件的名字，不用带assets
     */
    public void loadAssetHtml(String mURL) {
        boolean notExist = false;
        try {
            // 先测试是否文件存在
            InputStream is = context.getAssets().open(mURL);
            is.close();
        } catch (Exception e) {
            // 文件不存在
            notExist = true;
        }
        if (notExist) {
            getSettings().setDefaultTextEncodingName("UTF-8");
            loadData("<h1>文件" + mURL + "不存在</h1>", "text/html; charset=UTF-8", "UTF-8");
            // The message page is already shown, but the caller still gets IpuMobileException and
            // loadUrl is never reached.
            throw new IpuMobileException(mURL + "不存在");
        }
        String myUrl = "file:///android_asset/" + mURL;
        loadUrl(myUrl);
    }
}
