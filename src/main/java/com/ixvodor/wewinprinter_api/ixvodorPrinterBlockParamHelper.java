/*
 * Holds the settings for one block of a label: what it draws (text, image, line or rectangle
 * outline), where it sits and how big it is, image scale and rotation, the bitmap, the stroke
 * width, the font settings and the text lines. Almost everything is plain get/set state. The
 * exceptions are getPaint, which turns the font fields into a new android Paint on each call, and
 * setImageScaleMultiple, which rejects values that are not positive. Label parameter objects
 * collect these blocks in their block list.
 */
package com.ixvodor.wewinprinter_api;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.Serializable;

/**
 * 标签中单元块，打印类型参数类
 */
public class ixvodorPrinterBlockParamHelper implements Serializable {
    /**
     * Kinds of content a block can describe; a new block reports text until setViewType is called.
     */
    public enum ViewTypeEnum {      //view类型
        text,       //文本
        image,      //图片
        line,       //线
        rectangle_line,     //矩形
    }

    private ViewTypeEnum viewType = ViewTypeEnum.text;      //当前单元块view类型
    private float left = 0, top = 0;        //单元块左相对标签左边margin距离 ， 单元块上相对标签上边margin距离
    private float width = 0, height = 0;        //单元块宽、高
    /**
     * imageScaleMultiple starts at 1 and its setter keeps it above zero; rotation is stored as
     * given with no range folding, so 450 stays 450 rather than becoming 90.
     */
    private float imageScaleMultiple = 1.0f, rotation = 0;      //图片放大倍数 , 旋转角度
    private Bitmap bitmap = null;       //bitmap
    private float lineWidth = 8.0f;     //直线、矩形边框线宽
    private String paintFontPath = "";      //paint字体文件路径
    private Typeface paintTypeface = null;        //paint字体，为空时根据paintFontPath取字体文件，若字体文件路径不存在，则使用系统默认字体
    private float paintTextSize = 0;       //paint字号
    private float paintTextScaleX = 1.0f;      //paint scaleX
    private boolean paintTextBold = false, paintTextItalic = false, paintTextUnderLine = false, paintTextDeleteLine = false;       //文字是否有：加粗、斜体、下划线、删除线
    private Paint.Align paintTextAlign = Paint.Align.LEFT;      //textAlign
    private String[] blockTextParamList = null;     //数据源：绘制的文本
    private boolean verticalText = false;     //文本是否竖版 default:false


    public Bitmap getBitmap() {
        return bitmap;
    }

    public String[] getBlockTextParamList() {
        return blockTextParamList;
    }

    public float getHeight() {
        return height;
    }

    public float getImageScaleMultiple() {
        return imageScaleMultiple;
    }

    public float getLeft() {
        return left;
    }


    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Builds a new Paint on every call, so changes made to the returned Paint never flow back into
     * this block. The typeface is chosen in this order: paintTypeface if set, else the file at
     * paintFontPath if it exists, else the default normal face. An exception anywhere in that
     * lookup also falls back to the default, for example a null paintFontPath making new File
     * throw NullPointerException, or a file that cannot be loaded.
     */
    public Paint getPaint() {       //获取paint对象
        Paint mPaint = new Paint();
        // Stroke width is fixed at 1 here; the block's lineWidth field is not applied to this
        // Paint.
        mPaint.setStrokeWidth(1.0f);
        Typeface mTypeface = null;
        try {
            if (getPaintTypeface() != null) {
                mTypeface = getPaintTypeface();
            } else if (new File(getPaintFontPath()).exists()) {
                mTypeface = Typeface.createFromFile(getPaintFontPath());
            } else {
                mTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            }
        } catch (Exception ex) {
            mTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
        mPaint.setTypeface(mTypeface);

        // 字体的descent为0时，改用系统默认字体
        float descent = mPaint.getFontMetrics().descent;
        // The descent is measured before setTextSize runs, so it reflects Paint's default text
        // size; a face reporting zero descent there is swapped for the default face before size
        // and style are applied.
        if (descent == 0) {
            mTypeface = Typeface.create(Typeface.DEFAULT,
                    Typeface.NORMAL);
            mPaint.setTypeface(mTypeface);
        }

        mPaint.setTypeface(mTypeface);


        mPaint.setTextSize(getPaintTextSize());

        mPaint.setFakeBoldText(getPaintTextBold());
        mPaint.setStrikeThruText(getPaintTextDeleteLine());

        // Italic is imitated with a horizontal shear rather than an italic typeface: at -0.25, a
        // glyph 40 px tall has its top shifted about 10 px sideways. Turning italic off resets the
        // skew to 0.
        if(getPaintTextItalic()){
            mPaint.setTextSkewX(-0.25f);
        }
        else{
            mPaint.setTextSkewX(0);
        }

        // Alignment and horizontal scale are copied unchanged; a scaleX of 0.5 draws text at half
        // width without changing its height.
        mPaint.setTextAlign(getPaintTextAlign());

        mPaint.setTextScaleX(getPaintTextScaleX());

        return mPaint;
    }

    public ViewTypeEnum getViewType() {
        return viewType;
    }

    public float getWidth() {
        return width;
    }



    public float getTop() {
        return top;
    }


    public String getPaintFontPath()
    {
        return paintFontPath;
    }

    public Typeface getPaintTypeface() {
        return paintTypeface;
    }

    public Paint.Align getPaintTextAlign() {
        return paintTextAlign;
    }

    public boolean getPaintTextBold() {
        return paintTextBold;
    }

    public boolean getPaintTextDeleteLine() {
        return paintTextDeleteLine;
    }

    public boolean getPaintTextItalic() {
        return paintTextItalic;
    }

    public float getPaintTextScaleX() {
        return paintTextScaleX;
    }

    public float getPaintTextSize() {
        return paintTextSize;
    }

    public boolean getPaintTextUnderLine() {
        return paintTextUnderLine;
    }







    public float getRotation() {
        return rotation;
    }

    public boolean isVerticalText() {
        return verticalText;
    }


    public void setBitmap(Bitmap obj) {
        bitmap = obj;
    }

    public void setBlockTextParamList(String[] obj) {
        blockTextParamList = obj;
    }


    public void setHeight(float obj) {
        height = obj;
    }

    /**
     * Zero or negative factors are ignored and the previous value stays, so
     * setImageScaleMultiple(0) on a new block leaves 1.0; any positive value is stored, including
     * fractions that shrink the image.
     */
    public void setImageScaleMultiple(float obj) {
        if (obj <= 0)
            return;
        imageScaleMultiple = obj;
    }

    public void setLeft(float obj) {
        left = obj;
    }



    public void setLineWidth(float obj) {
        lineWidth = obj;
    }


    public void setPaintFontPath(String obj)
    {
        paintFontPath = obj;
    }

    public void setPaintTextAlign(Paint.Align align) {
        paintTextAlign = align;
    }

    public void setPaintTextBold(boolean bold) {
        paintTextBold = bold;
    }

    public void setPaintTextDeleteLine(boolean textDeleteLine) {
        paintTextDeleteLine = textDeleteLine;
    }

    public void setPaintTextItalic(boolean textItalic) {
        paintTextItalic = textItalic;
    }

    public void setPaintTextScaleX(float scaleX) {
        paintTextScaleX = scaleX;
    }

    public void setPaintTextSize(float textSize) {
        paintTextSize = textSize;
    }

    public void setPaintTextUnderLine(boolean textUnderLine) {
        paintTextUnderLine = textUnderLine;
    }

    public void setPaintTypeface(Typeface obj) {
        paintTypeface = obj;
    }







    public void setRotation(float obj) {
        rotation = obj;
    }

    public void setTop(float obj) {
        top = obj;
    }

    public void setVerticalText(boolean obj) {
        verticalText = obj;
    }

    public void setViewType(ViewTypeEnum mViewType) {
        viewType = mViewType;
    }

    public void setWidth(float obj) {
        width = obj;
    }
}
