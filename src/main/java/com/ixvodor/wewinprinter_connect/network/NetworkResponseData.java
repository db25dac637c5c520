/*
 * Parses a printer's UDP reply into separate fields. toStruct copies fixed-width slices at fixed
 * offsets and hands each one to a private setter, which decodes it either as a string or as a
 * big-endian short. The string getters return the stored text trimmed. Any field the parse never
 * reaches keeps its default: an empty string, zero, or 120 for size.
 */
package com.ixvodor.wewinprinter_connect.network;

import java.nio.ByteBuffer;

/**
 * 接收的数据装载类
 */
public class NetworkResponseData {
    /**
     * 数据结构的大小，合计约定为120
     */
    private int size = 120;

    /**
     * 协议版本
     */
    private String version = "";

    /**
     * 打印机设备序列号
     */
    private String sn = "";

    /**
     * 打印机设备mac地址
     */
    private String mac = "";

    /**
     * 机型
     */
    private String model = "";

    /**
     * 设备IP地址
     */
    private String ip = "";

    /**
     * 设备端口
     */
    private int port;

    /**
     * 设备类型
     */
    private int type;

    /**
     * 状态值
     */
    private int res1;

    /**
     * Reads this layout: size at 0-1, version at 2, sn at 3-26, mac at 27-50, model at 51-66, ip
     * at 67-114, port at 115-116, type at 117-118 and res1 at 119-120, so 121 bytes are needed. A
     * null array returns all defaults. A shorter array throws inside the try and is caught, which
     * leaves earlier fields set and later ones at their defaults.
     */
    public static NetworkResponseData toStruct(byte[] bytes) {
        NetworkResponseData struct = new NetworkResponseData();
        if (bytes == null) {
            return struct;
        }
        try {
            byte[] size = new byte[2];
            size[0] = bytes[0];
            size[1] = bytes[1];
            struct.setSize(size);
            // 协议版本
            byte[] version = new byte[1];
            version[0] = bytes[2];
            struct.setVersion(version);

            // These are the field widths. Each offset below is 3 plus the widths before it; for
            // example, ip starts at 3 + 24 + 24 + 16 = 67.
            int sn_length = 24, mac_length = 24, model_length = 16, ip_length = 48;

            // 设备SN
            byte[] sn = new byte[sn_length];
            System.arraycopy(bytes, 3, sn, 0, sn.length);
            struct.setSn(sn);

            // 设备mac地址
            byte[] mac = new byte[mac_length];
            System.arraycopy(bytes, 3 + sn.length, mac, 0, mac.length);
            struct.setMac(mac);

            // 设备型号
            byte[] model = new byte[model_length];
            System.arraycopy(bytes, 3 + sn.length + mac.length, model, 0, model.length);
            struct.setModel(model);

            // 设备ip地址
            byte[] ip = new byte[ip_length];
            System.arraycopy(bytes, 3 + sn.length + mac.length + model.length, ip, 0, ip.length);
            struct.setIp(ip);

            // 设备端口
            byte[] port = new byte[2];
            System.arraycopy(bytes, 3 + sn.length + mac.length + model.length + ip.length, port, 0, port.length);
            struct.setPort(port);

            // 设备类型
            byte[] type = new byte[2];
            System.arraycopy(bytes, 3 + sn.length + mac.length + model.length + ip.length + port.length, type, 0, type.length);
            struct.setType(type);

            byte[] res1 = new byte[2];
            System.arraycopy(bytes, 3 + sn.length + mac.length + model.length + ip.length + port.length + type.length, res1, 0, res1.length);
            struct.setRes1(res1);
        } catch (Exception e) {
            System.out.println("解析数据结构异常，原因：" + e.getMessage());
        }
        return struct;
    }

    /**
     * This is a signed read: bytes 0x00 0x78 give 120, but a first byte of 0x80 or above gives a
     * negative size.
     */
    private void setSize(byte[] bytes) {
        this.size = ByteBuffer.wrap(bytes).getShort();
    }

    public String getVersion(byte[] bytes) {
        return this.version == null ? "" : this.version.trim();
    }

    private void setVersion(byte[] bytes) {
        this.version = new String(bytes);
    }

    private void setSn(byte[] bytes) {
        // Decodes with the platform default charset and keeps any NUL padding. getSn's trim
        // removes that padding, since trim drops every char at or below U+0020; setMac, setModel
        // and setIp work the same way.
        this.sn = new String(bytes);
    }

    private void setMac(byte[] bytes) {
        this.mac = new String(bytes);
    }

    private void setModel(byte[] bytes) {
        this.model = new String(bytes);
    }

    private void setIp(byte[] bytes) {
        this.ip = new String(bytes);
    }

    private void setPort(byte[] bytes) {
        // Read as an unsigned 16-bit value, so 0xEA 0x60 gives 60000.
        this.port = ByteBuffer.wrap(bytes).getShort() & 0xFFFF;
    }

    private void setType(byte[] bytes) {
        // This is signed, unlike port, so 0xFF 0xFF gives -1 rather than 65535; setRes1 reads the
        // same way.
        this.type = ByteBuffer.wrap(bytes).getShort();
    }

    private void setRes1(byte[] bytes) {
        this.res1 = ByteBuffer.wrap(bytes).getShort();
    }

    public String getIp() {
        return this.ip == null ? "" : this.ip.trim();
    }

    public String getMac() {
        return this.mac == null ? "" : this.mac.trim();
    }

    public String getModel() {
        return this.model == null ? "" : this.model.trim();
    }

    public int getPort() {
        return port;
    }

    public int getRes1() {
        return res1;
    }

    public int getSize() {
        return size;
    }

    public String getSn() {
        return this.sn == null ? "" : this.sn.trim();
    }

    public int getType() {
        return type;
    }
}
