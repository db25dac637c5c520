/*
 * Wraps a hex string as an ISendable for the socket library and converts it to bytes through
 * HexUtil on every call to parse, so the conversion is repeated each time.
 */
package com.normeria.yth.bean;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.normeria.yth.util.HexUtil;

/**
 *
 * socket长连接通信数据
 */

public class SocketSendDataBean implements ISendable{

    private String hexString = "";
    public SocketSendDataBean(String hexString) {
        this.hexString = hexString;
    }

    @Override
    public byte[] parse() {
        return HexUtil.HexString2HexBytes(hexString);
    }
}
