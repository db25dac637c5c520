/*
 * Builds the fixed 58-byte search request that is broadcast over UDP to find printers. Callers set
 * the sender's IP and port, plus the two res fields, then call toArrayByte. toArrayByte writes
 * every field in declaration order, big-endian, through DataOutputStream. size has no setter and
 * version keeps its default of 16 unless setVersion changes it.
 */
package com.ixvodor.wewinprinter_connect.network;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 发送的数据封装类
 */
public class NetworkRequestData {

    /**
     * 数据结构的大小，合计=size(2) + version(1) + ip(48) + port(2) + res(1) + res1(4)
     */
    private short size = 58;

    /**
     * 协议版本，值=16
     */
    private byte version = 16;

    /**
     * ip地址
     */
    private byte[] ip = new byte[48];

    /**
     * 请求的端口
     */
    private short port;

    /**
     * 请求端类型
     */
    private byte res;

    /**
     * 请求端Id
     */
    private int res1;

    /**
     * 获取ip地址
     *
     * @return 当前IP
     */
    public byte[] getIp() {
        // Returns the live 48-byte buffer, not a copy, so writes made through it change what
        // toArrayByte sends.
        return ip;
    }

    /**
     * 设置ip地址
     *
     * @param ip 要设置的ip地址
     */
    public void setIp(String ip) {
        byte[] bytes = ip.getBytes();
        System.arraycopy(bytes,0,this.ip,0,bytes.length);
    }

    /**
     * 获取端口
     *
     * @return 当前端口
     */
    public short getPort() {
        return port;
    }

    /**
     * 设置端口
     *
     * @param port 要设置的端口
     */
    public void setPort(short port) {
        this.port = port;
    }

    /**
     * 获取请求端类型
     *
     * @return 当前请求端类型
     */
    public byte getRes() {
        return res;
    }

    /**
     * 设置请求端类型
     *
     * @param res 要设置的请求端信息
     */
    public void setRes(byte res) {
        this.res = res;
    }

    /**
     * 获取请求端id
     *
     * @return 当前请求端id
     */
    public int getRes1() {
        return res1;
    }

    /**
     * 设置请求端id
     *
     * @param res1 要设置的请求端id
     */
    public void setRes1(int res1) {
        this.res1 = res1;
    }

    /**
     * 获取数据结构的大小
     *
     * @return 当前数据结构的大小
     */
    public short getSize() {
        return size;
    }

    /**
     * 获取协议版本
     *
     * @return 当前协议版本
     */
    public byte getVersion() {
        return version;
    }

    /**
     * 设置协议版本
     *
     * @param version 要设置的协议版本
     */
    public void setVersion(byte version) {
        this.version = version;
    }

    /**
     * Serializes to 58 bytes in this order: size (2), version (1), ip (48), port (2), res (1),
     * res1 (4), all big-endian as DataOutputStream writes them. With the defaults the first three
     * bytes are 0x00 0x3A 0x10. Returns null if any write throws IOException.
     */
    public byte[] toArrayByte() {
        byte[] result = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeShort(getSize());
            dataOutputStream.writeByte(getVersion());
            dataOutputStream.write(getIp());
            dataOutputStream.writeShort(getPort());
            dataOutputStream.writeByte(getRes());
            dataOutputStream.writeInt(getRes1());
            result = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            System.out.println("数据流转字节数组异常，原因：" + e.getMessage());
        } finally {
            // Closing the streams after toByteArray does not affect result, because toByteArray
            // has already returned its own array.
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.flush();
                    dataOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.flush();
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
