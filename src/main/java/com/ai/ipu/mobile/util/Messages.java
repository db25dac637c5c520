package com.ai.ipu.mobile.util;

/**
 * 框架提示文字
 */
public class Messages {
	public static final String ACTION_NOT_SPECIFY = "未在配置中指定";
	public static final String CONFIRM_CLOSE = "确定要退出应用吗？";
	public static final String CONN_SERVER_FAILED = "连接服务器失败，请检查网络后重试";
	public static final String DIALOG_TITLE_HINT = "提示";
	public static final String EXCEPTION_PARAM = "参数错误";
	public static final String FILE_NOT_EXIST = "文件不存在";
	public static final String NETWORK_UNSTABLE = "网络不稳定，页面加载失败";
	public static final String NO_TEMPLATE = "页面模板未配置";
	public static final String RES_INIT = "资源初始化中，请稍候……";
	public static final String TRY_AGAIN = "重试";
}
