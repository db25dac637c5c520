/*
 * Describes one whole label to print: horizontal and vertical DPI, label width and height, the
 * ordered list of blocks, the RFID data with its storage location and byte type, and an optional
 * background bitmap. Only setBackground does more than store a value: it frees the old bitmap and
 * keeps its own copy of the new one.
 */
package com.ixvodor.wewinprinter_api;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 标签打印参数类
 */
public class ixvodorPrinterLabelParamHelper implements Serializable {
    /**
     * Both directions default to DPI_203, whose enum code is 4, not 203.
     */
    private ixvodorPrinterOperateAPI.PrinterDPI horizontalDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_203, verticalDPI = ixvodorPrinterOperateAPI.PrinterDPI.DPI_203;       //hor，ver Dpi
    private int labelWidth = 0;        //标签宽度
    private int labelHeight = 0;        //标签高度
    /**
     * Created empty and never reassigned, so getBlockParamList never returns null and hands out
     * this live list; adding to that list has the same effect as setBlockParam.
     */
    private ArrayList<ixvodorPrinterBlockParamHelper> blockParamList = new ArrayList<>();       //标签中单元块列表
    private String rfidString = "";     //RFID写入数据源
    private ixvodorPrinterOperateAPI.RFIDStorageLocation rfidStorageLocation = ixvodorPrinterOperateAPI.RFIDStorageLocation.epc;       //写RFID时，存储的数据位置
    private ixvodorPrinterOperateAPI.RFIDStorageByteType rfidStorageByteType = ixvodorPrinterOperateAPI.RFIDStorageByteType.single_byte;       //写RFID时，存储的数据类型
    private Bitmap background = null;       //背景图片，bitmap

    public Bitmap getBackground() {
        return background;
    }

    public ArrayList<ixvodorPrinterBlockParamHelper> getBlockParamList() {
        return blockParamList;
    }

    public ixvodorPrinterOperateAPI.PrinterDPI getHorizontalDPI() {
        return horizontalDPI;
    }

    public int getLabelHeight() {
        return labelHeight;
    }

    public int getLabelWidth() {
        return labelWidth;
    }


    public ixvodorPrinterOperateAPI.RFIDStorageByteType getRFIDStorageByteType() {
        return rfidStorageByteType;
    }

    public ixvodorPrinterOperateAPI.RFIDStorageLocation getRFIDStorageLocation() {
        return rfidStorageLocation;
    }

    public String getRfidString() {
        return rfidString;
    }



    public ixvodorPrinterOperateAPI.PrinterDPI getVerticalDPI() {
        return verticalDPI;
    }



    /**
     * Recycles the previous background, then stores a mutable ARGB_8888 copy of obj. The caller
     * therefore keeps ownership of obj, while any reference obtained earlier from getBackground
     * becomes unusable. For that reason obj must not be the current background, which would be
     * recycled before the copy is made. Passing null only releases the old bitmap.
     */
    public void setBackground(Bitmap obj) {
        if(background != null && !background.isRecycled())
            background.recycle();
        if(obj != null)
            background = obj.copy(Bitmap.Config.ARGB_8888 , true);
        else
            background = null;
    }

    /**
     * Appends rather than replaces, so blocks keep the order of the calls, and the same block may
     * appear twice; null is not rejected.
     */
    public void setBlockParam(ixvodorPrinterBlockParamHelper obj) {
        blockParamList.add(obj);
    }

    public void setHorizontalDPI(ixvodorPrinterOperateAPI.PrinterDPI obj) {
        horizontalDPI = obj;
    }

    public void setLabelHeight(int obj) {
        labelHeight = obj;
    }

    public void setLabelWidth(int obj) {
        labelWidth = obj;
    }

    public void setRFIDStorageByteType(ixvodorPrinterOperateAPI.RFIDStorageByteType obj) {
        rfidStorageByteType = obj;
    }

    public void setRFIDStorageLocation(ixvodorPrinterOperateAPI.RFIDStorageLocation obj) {
        rfidStorageLocation = obj;
    }

    public void setRfidString(String obj) {
        rfidString = obj;
    }
    public void setVerticalDPI(ixvodorPrinterOperateAPI.PrinterDPI obj) {
        verticalDPI = obj;
    }
}
