/*
 * Shared request codes for search and file-send results, and the key name for the auto-search
 * option.
 */
package com.ai.ipu.mobile.common.bluetooth.util;

public interface BluetoothConstant {
    // 本地请求扫描成功是系统返回的请求编号
    int SUC_REQ_SEARCH = 991;
    // 本地请求扫描失败是系统返回的请求编号
    int ERR_REQ_SEARCH = 992;
    // 发送文件成功返回的请求码
    int SUC_REQ_SEND_FILE = 981;
    // 发送文件失败返回的请求码
    int ERR_REQ_SEND_FILE = 982;
    // 自动搜索的键值
    String AUTO_SEARCH_KEY = "autosearch";

}
