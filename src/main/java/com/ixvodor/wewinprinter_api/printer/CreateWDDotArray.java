/*
 * Turns a label description (an optional background bitmap plus a list of text, line, frame and
 * image blocks) into compressed 1-bit dot bands for a printer. getInstance hands out one shared
 * object, and getDotArrayFromPixelsForWD does all the work in a single pass. It sizes and rotates
 * a page bitmap, then renders each block on its own bitmap, turns it upright, clips it, turns it
 * by the page rotation and pastes it. Finally it centres the page in a head-width bitmap, cuts
 * that into row bands, thresholds and packs each band into swapped byte pairs, and
 * LZO1X-compresses it. The static verticalScale is overwritten on every call, and the background
 * bitmap is recycled by the call.
 */
package com.ixvodor.wewinprinter_api.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;

import java.util.ArrayList;

import org.minilzo.common.LZOUtil;

/**
 * 标签图片转为点阵集合类
 */
public class CreateWDDotArray {

    /**
     * Set from mStretchY at the start of every getDotArrayFromPixelsForWD call, so it always holds
     * the vertical stretch of the most recent call, whichever instance or thread made it.
     */
    public static float verticalScale = 1.4778326F;

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to an object whose construction has not finished.
     */
    private volatile static CreateWDDotArray instance = null;

    /**
     * 获取CreateWDDotArray单例
     */
    public static CreateWDDotArray getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (CreateWDDotArray.class) {
                if (instance == null) {
                    instance = new CreateWDDotArray();
                }
            }
        }
        return instance;
    }

    /**
     * 从图片生成点阵集合
     * 原点在左上角
     * 加协议竖打用
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForWD(ixvodorPrinterLabelParamHelper labelParam, int printerDotWidth, int printerDotHeight,
                                                                             int mRotation, float mStretchX, float mStretchY, int mPageBlockSize) {
        // Any exception anywhere in the method is caught at the end and turned into a null return,
        // so callers must handle null as well as a list. On success, every bitmap created here is
        // recycled before returning, including the caller's background.
        try {
            verticalScale = mStretchY;   //全局缩放比例
            ArrayList<ixvodorPrinterByteArrayHelper> mDotList = new ArrayList<>();
            ArrayList<Bitmap> mBitmapList = new ArrayList<>();
            //分页高宽
            int mPageWidth = 0;
            int mPageHeight = 0;
            //分包时使用的标签高度
            int mLabelDotHeight;
            //标签布局画布对象
            Canvas labelCanvas = null;
            Bitmap labelBitmap = null;
            //分块标签
            Bitmap blockBitmap = null;
            //标签宽度，打印机对应宽度
            int mLabelDotWidth = mPageBlockSize * 8;
            // For 90° and 270° page rotations the page is built unrotated with the stretches
            // swapped. The dimension padded to a multiple of 8 is the height, because the rotation
            // below turns it into the bitmap's width, which must fill whole bytes.
            if (mRotation == 1 || mRotation == 3) {
                //宽高对调
                mPageWidth = ixvodorPrinterManager.MathFloat(printerDotWidth * mStretchY);
                mPageHeight = ixvodorPrinterManager.MathFloat(printerDotHeight * mStretchX);
                //高度 如果高度小于8，直接取8，如果高度不是8的倍数，则向上补齐为8的倍数
                if (mPageHeight < 8) {
                    mPageHeight = 8;
                } else if (mPageHeight % 8 > 0) {
                    // Rounds up to the next multiple of 8, e.g. 203 has remainder 3, so 5 is added
                    // to give 208.
                    mPageHeight = mPageHeight + (8 - mPageHeight % 8);
                }
                // After the 90°/270° rotation the unrotated width becomes the bitmap height, so it
                // is the height used later to limit the bands.
                mLabelDotHeight = mPageWidth;
            } else {
                //宽度
                mPageWidth = ixvodorPrinterManager.MathFloat(printerDotWidth * mStretchX);
                //高度
                mPageHeight = ixvodorPrinterManager.MathFloat(printerDotHeight * mStretchY);
                //宽度 如果宽度小于8，直接取8，如果宽度不是8的倍数，则向上补齐为8的倍数
                if (mPageWidth < 8) {
                    mPageWidth = 8;
                } else if (mPageWidth % 8 > 0) {
                    // Same round-up as the rotated case, applied to the width because here no
                    // rotation will swap the axes.
                    mPageWidth = mPageWidth + (8 - mPageWidth % 8);
                }
                mLabelDotHeight = mPageHeight;
            }

            //画笔抗锯齿防抖
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            //绘制标签布局画布
            if (labelParam.getBackground() != null) {
                // The background is stretched to the exact page size, so every block coordinate is
                // measured on the same grid as the background.
                labelBitmap = Bitmap.createScaledBitmap(labelParam.getBackground(), mPageWidth, mPageHeight, false);
            } else {
                labelBitmap = Bitmap.createBitmap(mPageWidth, mPageHeight, Bitmap.Config.ARGB_8888);
            }

            // 旋转画布
            Matrix matrix = new Matrix();
            // Rotating about the centre; Bitmap.createBitmap with this matrix returns a bitmap
            // sized to the rotated bounds, so at 90° and 270° its width and height are swapped.
            matrix.setRotate(mRotation * 90, (float) labelBitmap.getWidth() / 2, (float) labelBitmap.getHeight() / 2);

            Bitmap rotatedBitmap = Bitmap.createBitmap(labelBitmap, 0, 0, labelBitmap.getWidth(), labelBitmap.getHeight(), matrix, false);
            labelBitmap = rotatedBitmap;

            // 创建一个新的画布，使用旋转后的位图作为其背景
            labelCanvas = new Canvas(labelBitmap);

            // Without a background the page starts white. Drawing TRANSPARENT with the default
            // blend mode leaves an existing background unchanged.
            if (labelParam.getBackground() == null) {
                labelCanvas.drawColor(Color.WHITE);
            } else {
                labelCanvas.drawColor(Color.TRANSPARENT);
            }
            labelCanvas.setDrawFilter(pfd);

            // Each block is rendered in turn onto the page canvas, so later blocks are painted
            // over earlier ones where they overlap.
            for (int i = 0; i < labelParam.getBlockParamList().size(); i++) {
                ixvodorPrinterBlockParamHelper mBlock = labelParam.getBlockParamList().get(i);

                Paint mBlockTextPaint = mBlock.getPaint();
                float mBlockRotation = mBlock.getRotation() % 360;
                float mBlockWidth = mBlock.getWidth();
                float mBlockHeight = mBlock.getHeight();
                float mBlockXPoint = mBlock.getLeft();
                float mBlockYPoint = mBlock.getTop();

                //如果是文字块，获取文字宽度
                if (mBlock.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // For text blocks the width is widened to the widest measured line, so a line
                    // longer than the declared width is not cut off; a text block with no lines is
                    // skipped entirely.
                    String[] mTextStringArray = mBlock.getBlockTextParamList();
                    if (mTextStringArray == null) continue;
                    for (String textLine : mTextStringArray) {
                        float[] paintTextSize = ixvodorPrinterManager.getPaintMeasureTextSize(textLine, mBlock.isVerticalText(), mBlockTextPaint);
                        mBlockWidth = Math.max(mBlockWidth, paintTextSize[0]);
                    }
                }

                // Size and position are converted to int through MathFloat before the stretch is
                // applied, so the stretch multiplies already converted values.
                int mBlockDrawWidth = ixvodorPrinterManager.MathFloat(mBlockWidth);
                int mBlockDrawHeight = ixvodorPrinterManager.MathFloat(mBlockHeight);
                int mBlockDrawX = ixvodorPrinterManager.MathFloat(mBlockXPoint);
                int mBlockDrawY = ixvodorPrinterManager.MathFloat(mBlockYPoint);

                // 设置X和Y的缩放倍数
                if (mRotation == 1 || mRotation == 3) {
                    //宽高对调
                    mBlockDrawX = ixvodorPrinterManager.MathFloat(mBlockDrawX * mStretchY);
                    // On rotated pages the unrotated page axes carry swapped stretches (X with
                    // mStretchY, Y with mStretchX), matching how mPageWidth and mPageHeight were
                    // computed.
                    mBlockDrawY = ixvodorPrinterManager.MathFloat(mBlockDrawY * mStretchX);
                } else {
                    mBlockDrawX = ixvodorPrinterManager.MathFloat(mBlockDrawX * mStretchX);
                    mBlockDrawY = ixvodorPrinterManager.MathFloat(mBlockDrawY * mStretchY);
                }

                // Total angle the block's content ends up at. For example a block at 90° on a page
                // rotated 3 (270°) gives 360 % 360 = 0, so the stretches are not swapped.
                float mRotation2 = (mBlockRotation + mRotation * 90) % 360;
                int mBlockPixelWidth = 0;
                int mBlockPixelHeight = 0;
                if (mRotation2 == 90 || mRotation2 == 270) {
                    //宽高对调
                    mBlockPixelWidth = ixvodorPrinterManager.MathFloat(mBlockDrawWidth * mStretchY);
                    mBlockPixelHeight = ixvodorPrinterManager.MathFloat(mBlockDrawHeight * mStretchX);
                } else {
                    mBlockPixelWidth = ixvodorPrinterManager.MathFloat(mBlockDrawWidth * mStretchX);
                    mBlockPixelHeight = ixvodorPrinterManager.MathFloat(mBlockDrawHeight * mStretchY);
                }
                // A block that scales to zero or negative size would make Bitmap.createBitmap
                // fail, so it is skipped.
                if (mBlockPixelWidth <= 0 || mBlockPixelHeight <= 0) continue;

                //绘制分块画布
                blockBitmap = Bitmap.createBitmap(mBlockPixelWidth, mBlockPixelHeight, Bitmap.Config.ARGB_8888);
                Canvas blockCanvas = new Canvas(blockBitmap);
                blockCanvas.drawColor(Color.TRANSPARENT);
                // 设置X和Y的缩放倍数
                if (mRotation2 == 90 || mRotation2 == 270) {
                    // The canvas scale makes drawing in unscaled block coordinates fill the
                    // stretched block bitmap; the axes are swapped under the same rule as the
                    // pixel size above.
                    blockCanvas.scale(mStretchY, mStretchX);
                } else {
                    blockCanvas.scale(mStretchX, mStretchY);
                }

                //分块画笔抗锯齿防抖
                if (mBlock.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // Non-text blocks get the anti-alias and bitmap-filter draw filter; text is
                    // left without it and has anti-aliasing turned off on its paint below.
                    blockCanvas.setDrawFilter(pfd);
                }

                //写文本至分块画布上，竖排文字逐字旋转90度摆放
                if (mBlock.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        if (mBlock.getBlockTextParamList() == null) continue;
                        // Turning off anti-aliasing and dithering makes glyph edges solid pixels
                        // instead of greys that the later threshold would split unevenly. This
                        // changes the block's own Paint object.
                        mBlockTextPaint.setAntiAlias(false);
                        mBlockTextPaint.setDither(false);
                        Paint.FontMetrics fontMetricsInt = mBlockTextPaint.getFontMetrics();
                        // Number of text rows drawn: block height divided by the first line's
                        // measured height, clamped between 1 and the number of lines. For example
                        // height 60 with 20-high lines gives 3, reduced to 2 if only two lines
                        // exist.
                        int charMaxNum = Math.round(mBlockDrawHeight / ixvodorPrinterManager.getPaintMeasureTextSize(mBlock.getBlockTextParamList()[0], mBlock.isVerticalText(), mBlockTextPaint)[1]);
                        if (charMaxNum < 1) {
                            charMaxNum = 1;
                        }
                        if (charMaxNum > mBlock.getBlockTextParamList().length) {
                            charMaxNum = mBlock.getBlockTextParamList().length;
                        }
                        // Each row gets an equal share of the height, e.g. 60 / 2 = 30, and the
                        // rows are drawn as separate strips of that height.
                        int charHeight = mBlockDrawHeight / charMaxNum;
                        Rect boundsText = new Rect(0, 0, mBlockDrawWidth, charHeight);
                        // Centres glyphs vertically in a row, since ascent is negative. For
                        // example with a row height of 30, ascent -18 and descent 4: 15 - (-14 /
                        // 2) = 22.
                        float baseline = (boundsText.height() / 2F) - (fontMetricsInt.ascent + fontMetricsInt.descent) / 2F;
                        float heightSum = 0;
                        float widthSum = 0;
                        for (int j = 0; j < charMaxNum; j++) {
                            String text = mBlock.getBlockTextParamList()[j];
                            if (text != null) {
                                if (mBlock.isVerticalText()) {
                                    float offsetFont = 0;
                                    Paint paintTemp = mBlockTextPaint;
                                    Paint.Align textAlign = mBlock.getPaintTextAlign();
                                    if (textAlign != Paint.Align.LEFT) {
                                        //需要先计算行长，不然如果Textalign为右侧对齐就无法绘制到画布
                                        paintTemp.setTextAlign(Paint.Align.LEFT);
                                        if (textAlign == Paint.Align.CENTER) {
                                            // With LEFT alignment forced, centring and right
                                            // alignment are done by shifting the rotated text by
                                            // half, or all, of the width left over after measuring
                                            // the line.
                                            offsetFont = (mBlockDrawWidth - ixvodorPrinterManager.getPaintMeasureTextSize(text, mBlock.isVerticalText(), mBlockTextPaint)[0]) / 2F;
                                        } else {
                                            offsetFont = mBlockDrawWidth - ixvodorPrinterManager.getPaintMeasureTextSize(text, mBlock.isVerticalText(), mBlockTextPaint)[0];
                                        }
                                    }
                                    // save and restore bracket the rotation and translation so
                                    // that later rows and blocks draw in unrotated coordinates.
                                    blockCanvas.save();
                                    // 先将画布旋转90度，以实现文字竖向摆放
                                    // 设置画布旋转中心为文字的左上角
                                    blockCanvas.rotate(-90, widthSum, heightSum);
                                    // 按对齐方式平移画布
                                    blockCanvas.translate(-boundsText.height(), offsetFont);
                                    // Offset of the next character along the vertical line:
                                    // characters are drawn one by one and stacked by their
                                    // measured size instead of drawing the string at once.
                                    float wordHeightSum = 0;
                                    for (int k = 0; k < text.length(); k++) {
                                        char wordStr = text.charAt(k);
                                        float[] mPaintMeasureFontSize = ixvodorPrinterManager.getPaintMeasureFontSize(wordStr, mBlock.isVerticalText(), mBlockTextPaint);
                                        // The baseline is recomputed per character from its
                                        // measured size so each glyph is centred in its own cell.
                                        baseline = (mPaintMeasureFontSize[0] / 2F) - (fontMetricsInt.ascent + fontMetricsInt.descent) / 2F;
                                        blockCanvas.drawText(String.valueOf(wordStr), widthSum, heightSum + wordHeightSum + baseline, mBlockTextPaint);
                                        //绘制下划线，文字摆放方向为竖向时下划线不在文字下方
                                        if (mBlock.getPaintTextUnderLine()) {
                                            Paint linePaint = new Paint();
                                            linePaint.setStrokeWidth(2);
                                            // 绘制下划线
                                            float xStart = widthSum;
                                            float xStop = mPaintMeasureFontSize[1];
                                            if (mBlockRotation == 180f) {
                                                // 旋转180度时调换下划线起止点
                                                xStart += mPaintMeasureFontSize[1];
                                                xStop = widthSum;
                                            }
                                            blockCanvas.drawLine(xStart, heightSum + wordHeightSum + mPaintMeasureFontSize[0] - 2, xStop, heightSum + wordHeightSum + mPaintMeasureFontSize[0] - 2, linePaint);

                                        }
                                        // Advances by the character's first measured dimension,
                                        // the same value that centred its baseline and placed its
                                        // underline.
                                        wordHeightSum += mPaintMeasureFontSize[0];
                                    }
                                    blockCanvas.restore();
                                    // Puts back the alignment saved before the LEFT override, so
                                    // the shared paint is unchanged for the next row.
                                    mBlockTextPaint.setTextAlign(textAlign);

                                } else {
                                    // 考虑到skewX()的倾斜效果，需要计算出倾斜部分的宽度
                                    float textWidth = 0;
                                    // A skewed font leans outside its advance width by tan(|skew|)
                                    // times the row height. This extra width is used as the x
                                    // anchor for CENTER and RIGHT, so the slanted part stays
                                    // inside the block.
                                    if (mBlockTextPaint.getTextSkewX() != 0) {
                                        float textHeight = boundsText.height();
                                        textWidth = (float) Math.tan(Math.abs(mBlockTextPaint.getTextSkewX())) * textHeight;
                                    }
                                    // Only CENTER and RIGHT move the x anchor; any other alignment
                                    // keeps widthSum at its current value.
                                    switch (mBlock.getPaintTextAlign()) {
                                        case CENTER:
                                            widthSum = mBlockDrawWidth / 2F - textWidth / 2F;
                                            break;
                                        case RIGHT:
                                            widthSum = mBlockDrawWidth - textWidth;
                                            break;
                                        default:
                                            break;
                                    }
                                    // 重写文本
                                    blockCanvas.drawText(text, widthSum, heightSum + baseline, mBlockTextPaint);
                                    //绘制下划线
                                    if (mBlock.getPaintTextUnderLine()) {
                                        Paint linePaint = new Paint();
                                        linePaint.setStrokeWidth(2);
                                        float xStart = widthSum;
                                        // Despite its name this is the underline's y: the bottom
                                        // of the current row minus 2.
                                        float xStop = boundsText.height() + heightSum - 2;   //-2是取下划线的视觉效果位置
                                        switch (mBlock.getPaintTextAlign()) {
                                            case CENTER:
                                                // The start is pulled back by all or half of the
                                                // measured text width, so the line lies under text
                                                // anchored at its centre or right end.
                                                xStart = widthSum - mBlockTextPaint.measureText(text) / 2F;
                                                break;
                                            case RIGHT:
                                                xStart = widthSum - mBlockTextPaint.measureText(text);
                                                break;
                                            default:
                                                break;
                                        }
                                        // 绘制下划线
                                        blockCanvas.drawLine(xStart, xStop, xStart + mBlockTextPaint.measureText(text), xStop, linePaint);

                                    }
                                }
                                // Each drawn row moves the next one down by one row height; a null
                                // line advances nothing.
                                heightSum += boundsText.height();
                            }
                        }
                    } catch (Exception ex) {
                        System.out.println("重写文本至图片异常，原因：" + ex.toString());
                    }
                }

                //绘制直线、矩形框至分块画布上
                if (mBlock.getViewType().toString().endsWith("line")) {
                    try {
                        Paint paint = new Paint();
                        //设置画笔的宽度
                        paint.setStrokeWidth(mBlock.getLineWidth());
                        //设置画笔抗锯齿
                        paint.setAntiAlias(true);
                        //设置画笔模式
                        paint.setStyle(Paint.Style.STROKE);

                        //无论直线还是矩形框，下面的左边和顶部线边界都为 画笔宽度 的一半
                        float left = 0 + (mBlock.getLineWidth() / 2F);
                        // A stroke is centred on its path, so insetting by half the line width
                        // keeps the whole stroke inside the bitmap; e.g. width 4 moves the edges
                        // in by 2.
                        float top = 0 + (mBlock.getLineWidth() / 2F);

                        // Frames are drawn as one open path of four lines back to the start; any
                        // other line type is a single horizontal line across the block width.
                        Path path = new Path();
                        //绘制矩形框
                        if (mBlock.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            //矩形框右侧边界
                            int rectX = ixvodorPrinterManager.MathFloat(0 + mBlockWidth - (mBlock.getLineWidth() / 2F));
                            //矩形框下侧边界
                            int rectY = ixvodorPrinterManager.MathFloat(top + mBlockHeight - mBlock.getLineWidth());
                            // 从矩形框左上角开始
                            path.moveTo(0, top);
                            // 绘制矩形框顶部
                            path.lineTo(rectX, top);
                            // 绘制矩形框右侧
                            path.lineTo(rectX, rectY);
                            // 绘制矩形框底部
                            path.lineTo(left, rectY);
                            // 绘制矩形框左侧
                            path.lineTo(left, top);
                        } else {
                            // 从直线左端开始
                            path.moveTo(0, top);
                            // 绘制直线的另一端
                            path.lineTo(0 + mBlockDrawWidth, top);
                        }
                        // 绘制路径
                        blockCanvas.drawPath(path, paint);
                    } catch (Exception ex) {
                        System.out.println("重绘线、线框至图片异常，原因：" + ex.toString());
                    }
                }

                //绘制图片至分块画布上
                if (mBlock.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    Paint paint = new Paint();
                    //设置画笔的宽度
                    paint.setStrokeWidth(1);
                    //设置画笔抗锯齿
                    paint.setAntiAlias(true);
                    //设置画笔模式
                    paint.setStyle(Paint.Style.FILL);

                    if (mBlock.getBitmap() == null) continue;
                    // A mutable ARGB_8888 copy is drawn so that the block's own bitmap is never
                    // recycled here; the finally block recycles only the copy, even on continue.
                    Bitmap bitmap = mBlock.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (bitmap == null) continue;
                    try {
                        // 缩放位图
                        Matrix matrix2 = new Matrix();
                        // The image is shrunk by the scale multiple and centred. For example a
                        // 160-wide image with multiple 2 in a 100-wide block is drawn 80 wide at x
                        // = (100 - 80) / 2 = 10.
                        matrix2.postScale(1F / mBlock.getImageScaleMultiple(), 1F / mBlock.getImageScaleMultiple());
                        // 计算位图在画布上的居中位置
                        float centerX = (mBlockDrawWidth - bitmap.getWidth() / mBlock.getImageScaleMultiple()) / 2F;
                        float centerY = (mBlockDrawHeight - bitmap.getHeight() / mBlock.getImageScaleMultiple()) / 2F;

                        // 将位图绘制到画布上
                        matrix2.postTranslate(centerX, centerY);
                        blockCanvas.drawBitmap(bitmap, matrix2, paint);
                        matrix2.postTranslate(-centerX, -centerY);

                    } catch (Exception ex) {
                        System.out.println("重写图像至图片异常，原因：" + ex.toString());
                        continue;
                    } finally {
                        // 释放Bitmap占用的内存
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }

                }

                //(1)先将分块画布以对应旋转角旋转回来立正
                //分块画布旋转回正
                Matrix matrix2 = new Matrix();
                // Applies the block's own rotation about its centre; the result is sized to the
                // rotated bounds, which the placement below relies on.
                matrix2.setRotate(mBlockRotation, (float) blockBitmap.getWidth() / 2, (float) blockBitmap.getHeight() / 2);
                Bitmap blockRotateBitmap = Bitmap.createBitmap(blockBitmap, 0, 0, blockBitmap.getWidth(), blockBitmap.getHeight(), matrix2, false);

                //(2)从标签画布上取出当前分块占用的画布
                // 计算分块在标签画布上占用的区域
                Rect canvasBounds = new Rect(0, 0, mPageWidth, mPageHeight);//标签画布边框
                // Where the upright block would land on the unrotated page, before any clipping to
                // the page edges.
                Rect blockBounds = new Rect(mBlockDrawX, mBlockDrawY, mBlockDrawX + blockRotateBitmap.getWidth(), mBlockDrawY + blockRotateBitmap.getHeight());   //分块将要占用的画布
                Rect newblockBounds = ixvodorPrinterManager.getNewBlockRect(canvasBounds, blockBounds);   //分块实际占用的画布
                // A block lying fully outside the page is dropped after freeing its bitmap;
                // cropping with an empty rect would fail.
                if (newblockBounds.isEmpty()) {
                    if (!blockRotateBitmap.isRecycled()) {
                        blockRotateBitmap.recycle();
                    }
                    continue;
                }

                //(3)将blockRotateBitmap按当前分块实际占用的画布进行裁剪，去掉超出部分
                Bitmap blockRotateBitmap2 = Bitmap.createBitmap(blockRotateBitmap, newblockBounds.left - mBlockDrawX, newblockBounds.top - mBlockDrawY, newblockBounds.width(), newblockBounds.height(), null, false);
                // The crop above starts at the clipped rect's offset inside the block, so only the
                // part on the page survives; the uncropped bitmap is no longer needed.
                if (!blockRotateBitmap.isRecycled()) {
                    blockRotateBitmap.recycle();
                }

                //(4)将裁剪后的分块画布旋转
                Matrix matrix3 = new Matrix();
                // The cropped piece is turned by the page rotation so it matches the label bitmap
                // that was rotated the same way.
                matrix3.setRotate(mRotation * 90, (float) blockRotateBitmap2.getWidth() / 2, (float) blockRotateBitmap2.getHeight() / 2);
                Bitmap newRotateBitmap = Bitmap.createBitmap(blockRotateBitmap2, 0, 0, blockRotateBitmap2.getWidth(), blockRotateBitmap2.getHeight(), matrix3, false);

                //(5)计算真实坐标
                int[] point1 = new int[]{Math.max(mBlockDrawX, 0), Math.max(mBlockDrawY, 0)};
                // Maps the piece's top-left corner into the rotated page. For rotation 1 (90°
                // clockwise) on a 208x400 page, a 50x30 piece at (10,20) lands at (400 - 20 - 30,
                // 10) = (350, 10); point3 serves 180°, point2 serves 270°.
                int[] point2 = new int[]{Math.max(mBlockDrawY, 0), mPageWidth - Math.max(mBlockDrawX, 0) - newblockBounds.width()};
                int[] point3 = new int[]{mPageWidth - Math.max(mBlockDrawX, 0) - newblockBounds.width(), mPageHeight - Math.max(mBlockDrawY, 0) - newblockBounds.height()};
                int[] point4 = new int[]{mPageHeight - Math.max(mBlockDrawY, 0) - newblockBounds.height(), Math.max(mBlockDrawX, 0)};
                Point newPoint = new Point(0, 0);
                // Rotation values other than 0 to 3 fall back to the unrotated position.
                switch (mRotation) {
                    case 0:
                        newPoint.x = point1[0];
                        newPoint.y = point1[1];
                        break;
                    case 1:
                        newPoint.x = point4[0];
                        newPoint.y = point4[1];
                        break;
                    case 2:
                        newPoint.x = point3[0];
                        newPoint.y = point3[1];
                        break;
                    case 3:
                        newPoint.x = point2[0];
                        newPoint.y = point2[1];
                        break;
                    default:
                        newPoint.x = point1[0];
                        newPoint.y = point1[1];
                        break;
                }
                // Clamps the paste position so it never starts above or left of the page.
                if (newPoint.x < 0) {
                    newPoint.x = 0;
                }
                if (newPoint.y < 0) {
                    newPoint.y = 0;
                }

                //(6)贴图
                labelCanvas.drawBitmap(newRotateBitmap, newPoint.x, newPoint.y, null);


                //保存分块图片
                ixvodorPrinterManager.getInstance().saveDebugImage(newRotateBitmap, "block_" + (i + 1));

                // The pasted bitmap has been copied into the label canvas, so it is freed here
                // after being passed to saveDebugImage.
                if (!newRotateBitmap.isRecycled()) {
                    newRotateBitmap.recycle();
                }
            }

            //将标签画布绘制到打印宽度的最终页画布上
            Bitmap resultPageBitmap = Bitmap.createBitmap(mLabelDotWidth, labelBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            // The final page always has the head width (mLabelDotWidth) and the rotated label's
            // height.
            Canvas pageCanvas = new Canvas(resultPageBitmap);
            pageCanvas.drawColor(Color.TRANSPARENT);
            pageCanvas.setDrawFilter(pfd);

            //保证最终页图片在画布的正中心
            int offsetWidth = (resultPageBitmap.getWidth() - labelBitmap.getWidth()) / 2;
            // Centres the label horizontally. If the label is wider, for example 400 on a 384-dot
            // page, the offset is -8 and source columns 8 to 392 are copied, cutting equal strips
            // from both sides.
            if (offsetWidth >= 0) {
                // 如果偏移量为正，直接绘制原图
                pageCanvas.drawBitmap(labelBitmap, offsetWidth, 0, null);
            } else {
                // 如果偏移量为负，裁剪原图两侧
                int srcX = Math.abs(offsetWidth);
                int srcRight = labelBitmap.getWidth() - srcX;
                int srcY = 0;
                int srcHeight = resultPageBitmap.getHeight();
                Rect srcRect = new Rect(srcX, srcY, srcRight, srcY + srcHeight);
                Rect dstRect = new Rect(0, 0, resultPageBitmap.getWidth(), resultPageBitmap.getHeight());
                pageCanvas.drawBitmap(labelBitmap, srcRect, dstRect, null);
            }

            // The label has been copied into resultPageBitmap and is not used again.
            if (!labelBitmap.isRecycled()) {
                labelBitmap.recycle();
            }

            // The list holds one page here, and the loop below handles whatever the list contains.
            mBitmapList.add(resultPageBitmap);
            //将标签点阵进行分块
            for (int i = 0; i < mBitmapList.size(); i++) {
                Bitmap mResultPageBpm = mBitmapList.get(i);

                //单张图片分页高度起始位置
                int mHeightPage = 0;

                //保存原始画布真实参数
                ixvodorPrinterManager.getInstance().saveDebugImage(mResultPageBpm, "label_" + (i + 1));

                //获取标签点阵图宽高
                int mLabelWidth = Math.min(mResultPageBpm.getWidth(), mLabelDotWidth);
                // The band area is capped at the head width and at the label height recorded
                // before rotation, so rows beyond it are not sent.
                int mLabelHeight = Math.min(mResultPageBpm.getHeight(), mLabelDotHeight);

                // Bytes per row: width divided by 8, rounded up.
                int mNum = mLabelWidth / 8;
                if (mLabelWidth % 8 > 0) mNum = mNum + 1;
                //初始化单次发送行数
                int mSendLine = ixvodorPrinterManager.MathFloat(16 * 1024f / mNum);
                //分包数
                int mSendLineNum = mLabelHeight / mSendLine;
                // Rows per packet are sized so a packet holds about 16 KiB of raw dots. For
                // example 48 bytes per row gives about 341 rows, so an 800-row label needs 3
                // packets and the last one has 800 - 682 = 118 rows.
                if (mLabelHeight % mSendLine > 0) mSendLineNum = mSendLineNum + 1;

                //标签打印指令，灰度值，单个点阵的黑白对比阈值
                int mGrayValue = ixvodorPrinterManager.dotConvertValue;
                for (int l = 0; l < mSendLineNum; l++) {
                    int mDeviceHeight = mSendLine;
                    // The last packet takes only the rows left, so the crop below never reads past
                    // the bitmap's bottom.
                    if (l == mSendLineNum - 1) {
                        //最后一张图从后面截图 而不是固定尺寸mSendLine 避免超出最大页高
                        mDeviceHeight = mLabelHeight - ((mSendLineNum - 1) * mSendLine);
                    }
                    Bitmap mOnePageBpm = Bitmap.createBitmap(mResultPageBpm, 0, mHeightPage, mLabelWidth, mDeviceHeight); // 从指定位置截取指定高度的图

                    // One byte for each 8 dots of each row, row after row, with the width rounded
                    // up to a whole byte.
                    byte[] picDots = new byte[mNum * mDeviceHeight];
                    //接收bitmap 图片的像素点集合
                    int[] mPixels = new int[mLabelWidth * mDeviceHeight];  //图片像素
                    //使用getPixels()方法 将每行的像素存入mPixels中
                    mOnePageBpm.getPixels(mPixels, 0, mLabelWidth, 0, 0, mLabelWidth, mOnePageBpm.getHeight());

                    //生成点阵集合

                    for (int k = 0; k < mDeviceHeight; k++) {   //逐行扫描
                        StringBuilder mDotBuilder = new StringBuilder();

                        for (int j = 0; j < mLabelWidth; j++) {
                            int position = k * mLabelWidth + j;
                            if (position > mPixels.length) break;

                            int colorData = mPixels[position];  //找到对应像素点
                            //按灰度阈值将各颜色通道二值化
                            int alpha0 = 0xff & (colorData >> 24);
                            // Each colour channel is thresholded against dotConvertValue on its
                            // own, and alpha is kept unchanged.
                            int red = 0xff & (colorData >> 16);
                            int green = 0xff & (colorData >> 8);
                            int blue = 0xff & colorData;

                            int alpha = alpha0 << 24;
                            red = red >= mGrayValue ? 255 << 16 : 0;
                            green = green >= mGrayValue ? 255 << 8 : 0;
                            blue = blue >= mGrayValue ? 255 : 0;

                            colorData = alpha | red | green | blue;

                            // Only fully transparent black (0) or opaque white makes a 0 dot. A
                            // pixel with any channel below the threshold, or white with partial
                            // alpha such as 0x80FFFFFF, prints as 1.
                            mDotBuilder.append(colorData == 0 || colorData == 0xffffffff ? 0 : 1);      //如果是透明或者白色颜色，点阵赋0，否则赋1
                            // At the end of a row, a last byte with fewer than 8 dots is padded on
                            // the right with zeros, matching the rounded-up width.
                            if (j == mLabelWidth - 1 && mDotBuilder.length() < 8) {     //如果单个点阵不足8位，补齐8位
                                int mDotNum = 8 - mDotBuilder.length();
                                for (int l1 = 0; l1 < mDotNum; l1++) {
                                    mDotBuilder.append("0");
                                }
                            }
                            if (mDotBuilder.length() == 8) {    //单个像素块加入mDots
                                int mDotByte = Integer.parseInt(mDotBuilder.toString(), 2);
                                //---加协议第1步：获取数组需要插入的位置---
                                int mRightMove = 8;
                                // Finds the byte index inside the row for column j. For example j
                                // = 7 gives 8 and index 0, j = 15 gives 16 and index 1, and j = 19
                                // in a 20-dot row gives 24 and index 2.
                                int mRigntNum = (j + 7) / mRightMove * mRightMove;    //当前列向上取整到8的倍数
                                int mPosition = -1 + (1 + mRigntNum) / mRightMove;
                                // The row's offset adds k times the bytes per row, so rows lie one
                                // after another in picDots.
                                mPosition = (k * mNum) + mPosition;

                                // Masking keeps the low 8 bits, so a byte whose first dot is 1 is
                                // stored with the correct bit pattern.
                                picDots[mPosition] = (byte) (0xff & mDotByte);  //因为如果每一个点阵最高位是1 会变成负数，所以这里转成整型再取低位

                                //---加协议第2步：调换相邻字节位置---
                                if ((mPosition + 1) % 2 == 0) {
                                    //---如果当前字节位置为偶数字节，则将当前字节和前一个字节互换位置---
                                    byte temp = picDots[mPosition - 1];
                                    // Each byte at an odd index in the whole buffer swaps with the
                                    // byte before it, already written. Bytes A, B, C therefore end
                                    // up as B, A, C, and a last unpaired byte stays in place.
                                    // Because row starts advance by the bytes per row, pairs can
                                    // cross rows when that count is odd.
                                    picDots[mPosition - 1] = picDots[mPosition];
                                    picDots[mPosition] = temp;
                                }

                                mDotBuilder = new StringBuilder();
                            }
                        }
                    }

                    // One result entry per packet: left is always 0 and top is the packet's first
                    // row, so the receiver can stack the bands in order.
                    ixvodorPrinterByteArrayHelper mByt = new ixvodorPrinterByteArrayHelper();
                    mByt.setWidth(mLabelWidth);
                    mByt.setHeight(mDeviceHeight);
                    mByt.setLeft(0);
                    mByt.setTop(l * mSendLine);    //高度去除分包
                    // Only the LZO1X-compressed bytes are stored, not the raw dot buffer.
                    mByt.setByteArray(LZOUtil.lzo1xCompress(picDots));
                    mDotList.add(mByt);

                    if (!mOnePageBpm.isRecycled()) {
                        mOnePageBpm.recycle();
                    }

                    //下一分包的高度起始位置
                    mHeightPage = mHeightPage + mDeviceHeight;

                }
                if (!mResultPageBpm.isRecycled()) {
                    mResultPageBpm.recycle();
                }
            }
            // The page bitmap in the list was recycled in the loop; clearing drops the reference.
            mBitmapList.clear();

            // The caller's background bitmap is recycled and cleared on the label param, so it
            // cannot be reused for another call.
            if (labelParam.getBackground() != null && !labelParam.getBackground().isRecycled()) {
                labelParam.getBackground().recycle();
                labelParam.setBackground(null);
            }

            // The isRecycled check avoids a second recycle, since the loop above has already freed
            // this same bitmap.
            if (!resultPageBitmap.isRecycled()) {
                resultPageBitmap.recycle();
            }
            return mDotList;
        } catch (Exception ex) {
            System.out.println("生成块点阵内容异常，原因：" + ex.toString());
            // Any failure, including bitmap allocation, gives null rather than a partial list.
            return null;
        }
    }
}
