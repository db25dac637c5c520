/*
 * Carries the data of a verification image response: two image strings, two heights and a record
 * number, all kept as text.
 */
package com.normeria.yth.bean;

/**
 *
 * 验证图
 */

public class VerifyImgRtnData extends BaseBean {

    String height;
    String yHeight;
    String bigImage;
    String smallImage;
    String xRecordNum;

    /**
     * Every field starts as an empty string, so each getter returns "" instead of null until its
     * setter runs.
     */
    public VerifyImgRtnData() {
        height = "";
        yHeight = "";
        bigImage = "";
        smallImage = "";
        xRecordNum = "";
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    /**
     * Under the JavaBeans naming rule these accessors give the property name XRecordNum, because a
     * name whose first two letters are capitals keeps its case, while the field itself is named
     * xRecordNum; getYHeight behaves the same way.
     */
    public String getXRecordNum() {
        return xRecordNum;
    }

    public void setXRecordNum(String xRecordNum) {
        this.xRecordNum = xRecordNum;
    }

    public String getYHeight() {
        return yHeight;
    }

    public void setYHeight(String yHeight) {
        this.yHeight = yHeight;
    }
}
