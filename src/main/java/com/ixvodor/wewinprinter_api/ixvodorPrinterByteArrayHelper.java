/*
 * Holds one piece of print data: a byte array, the width and height of the canvas it belongs to,
 * and its left and top offsets inside the label, all as whole numbers. It is plain get/set state
 * with no checks on any value.
 */
package com.ixvodor.wewinprinter_api;

import java.io.Serializable;

/**
 * 记载待打印 byte数组 和 相对标签位置
 */
public class ixvodorPrinterByteArrayHelper implements Serializable {
    private int width = 0;      //画布宽度
    private int height = 0;     //画布高度


    private int left = 0;       //相对标签左边位置
    private int top = 0;        //相对标签上边位置


    /**
     * Starts null, and the getter returns the same array reference that was last set.
     */
    private byte[] byteArray = null;      //打印byte数组

    public byte[] getByteArray() {
        return byteArray;
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }




    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }


    public void setByteArray(byte[] obj) {
        byteArray = obj;
    }

    public void setHeight(int obj) {
        height = obj;
    }

    public void setLeft(int obj) {
        left = obj;
    }



    public void setTop(int obj) {
        top = obj;
    }

    public void setWidth(int obj) {
        width = obj;
    }



}
