/*
 * Turns one label into compressed 1-bit print data for a printer whose head width is given in
 * bytes. It draws each text, line or frame, and image block onto a canvas rotated to the print
 * direction, then centres that canvas on a page exactly as wide as the head. Next it thresholds
 * every pixel into a dot bit and packs eight bits per byte. It splits the rows into strips of at
 * most 4096 bytes and LZO-compresses each strip. The static verticalScale is overwritten on every
 * call, and the label's background bitmap is recycled and cleared, so each call needs a fresh
 * background.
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

public class CreateP20DotArray {
    /**
     * Marked volatile so that a thread reading the field outside the lock in getInstance sees
     * either null or a fully constructed object.
     */
    private volatile static CreateP20DotArray instance;
    /**
     * Public mutable static shared by all callers; getDotArrayFromPixelsForP20 replaces it with
     * its needDrawImgH argument on each call.
     */
    public static float verticalScale = 0.87684727f;

    /**
     * 双重检查锁单例
     *
     * @return 单例
     */
    public static CreateP20DotArray getInstance() {
        // The first null check skips the lock once the instance exists; the second check inside
        // the lock stops two racing threads from each creating one.
        if (instance == null) {
            // 加锁
            synchronized (CreateP20DotArray.class) {
                // 再次判空
                if (instance == null) {
                    // 初始化对象
                    instance = new CreateP20DotArray();
                }
            }
        }
        return instance;
    }

    /**
     * 根据传入的标签参数生成点阵内容
     *
     * @param labelParam label参数实体
     * @param canvasWidth 画布宽
     * @param canvasHeight 画布高
     * @param direction 打印方向
     * @param needDrawImgW 横向缩放比例
     * @param needDrawImgH 纵向缩放比例
     * @param printWidth_2inter 打印宽度（字节）
     * @return 点阵数据
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForP20(ixvodorPrinterLabelParamHelper labelParam, int canvasWidth, int canvasHeight, int direction, float needDrawImgW, float needDrawImgH, int printWidth_2inter) {
        // Any exception anywhere in the method is printed and the method returns null instead of a
        // list, so callers must handle null.
        try {
            verticalScale = needDrawImgH;
            ArrayList<ixvodorPrinterByteArrayHelper> byteArrayHelperList = new ArrayList<>();
            ArrayList<Bitmap> bitmapList = new ArrayList<>();

            // The head width is in bytes, so pixels are eight times that; for example, 48 bytes
            // gives a 384-pixel page.
            int mw = printWidth_2inter * 8; //画布最大宽度
            int mh;//画布最大高度
            int w, h;

            // Directions 1 and 3 are quarter turns, so each scale factor is applied to the other
            // side. After rotation, h becomes the printed width, so h is padded to a whole byte
            // (101 becomes 104, anything under 8 becomes 8), and w becomes the printed height.
            if (direction == 1 || direction == 3) {
                w = ixvodorPrinterManager.MathFloat(canvasWidth * needDrawImgH);
                h = ixvodorPrinterManager.MathFloat(canvasHeight * needDrawImgW);
                if (h < 8) {
                    h = 8;
                } else {
                    if (h % 8 > 0) {
                        h = h + (8 - h % 8);
                    }
                }
                mh = w;
            } else {
                // Without a quarter turn, w stays the printed width and is padded to a multiple of
                // 8 (for example, 383 becomes 384 and 5 becomes 8), while h is the printed height.
                w = ixvodorPrinterManager.MathFloat(canvasWidth * needDrawImgW);
                h = ixvodorPrinterManager.MathFloat(canvasHeight * needDrawImgH);

                if (w < 8) {
                    w = 8;
                } else {
                    if (w % 8 > 0) {
                        w = w + (8 - w % 8);
                    }
                }
                mh = h;
            }

            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);    // 抗锯齿
            Bitmap printImage;
            // The background is stretched to exactly w by h with filtering off. Without one, a
            // blank ARGB_8888 bitmap is used and is filled white below.
            if (labelParam.getBackground() != null) {
                printImage = Bitmap.createScaledBitmap(labelParam.getBackground(), w, h, false);
            } else {
                printImage = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
            }
            Matrix matrix = new Matrix();
            // Rotating about the centre by direction quarter turns yields a bitmap whose width and
            // height are swapped for directions 1 and 3.
            matrix.setRotate(direction * 90, printImage.getWidth() / 2f, printImage.getHeight() / 2f);//调整打印方向
            Bitmap roBitmap = Bitmap.createBitmap(printImage, 0, 0, printImage.getWidth(), printImage.getHeight(), matrix, false);
            Canvas printCanvas = new Canvas(roBitmap);

            // A white fill makes empty areas opaque white, which the threshold step treats as no
            // dot. Drawing TRANSPARENT uses the default source-over mode, so it leaves an existing
            // background unchanged.
            if (labelParam.getBackground() == null) {
                printCanvas.drawColor(Color.WHITE);//白色背景
            } else {
                printCanvas.drawColor(Color.TRANSPARENT);//透明背景
            }
            printCanvas.setDrawFilter(pfd);

            for (int i = 0; i < labelParam.getBlockParamList().size(); i++) {
                //生成块点阵内容
                ixvodorPrinterBlockParamHelper blockParam = labelParam.getBlockParamList().get(i);
                Paint paint = blockParam.getPaint();
                // Java's float remainder keeps the sign, so -90 stays -90, and 450 becomes 90.
                float fRotation = blockParam.getRotation() % 360.0f;//角度
                float fBlockWidth = blockParam.getWidth();//宽度
                float fBlockHeight = blockParam.getHeight();//高度
                float fLeftPos = blockParam.getLeft();//距画布左侧的距离
                float fTopPos = blockParam.getTop();//距画布顶部的距离
                // For text blocks, the width grows to the widest measured line so that no line is
                // clipped. A text block with no string list is skipped entirely.
                if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    if (blockParam.getBlockTextParamList() == null) {
                        continue;
                    }
                    for (String text : blockParam.getBlockTextParamList()) {//获取文本块最大宽度
                        fBlockWidth = Math.max(fBlockWidth, ixvodorPrinterManager.getPaintMeasureTextSize(text, blockParam.isVerticalText(), paint)[0]);
                    }
                }

                int blockWidth = ixvodorPrinterManager.MathFloat(fBlockWidth);//块像素宽度
                int blockHeight = ixvodorPrinterManager.MathFloat(fBlockHeight);//块像素高度

                int blockLeftPos = ixvodorPrinterManager.MathFloat(fLeftPos);//块像素距离左侧距离
                int blockTopPos = ixvodorPrinterManager.MathFloat(fTopPos);//块像素距离顶部距离

                // Block positions are scaled with the same swapped or unswapped factors used for
                // the canvas size above, so blocks stay aligned with the canvas.
                if (direction == 1 || direction == 3) {
                    blockLeftPos = ixvodorPrinterManager.MathFloat(blockLeftPos * needDrawImgH);
                    blockTopPos = ixvodorPrinterManager.MathFloat(blockTopPos * needDrawImgW);
                } else {
                    blockLeftPos = ixvodorPrinterManager.MathFloat(blockLeftPos * needDrawImgW);
                    blockTopPos = ixvodorPrinterManager.MathFloat(blockTopPos * needDrawImgH);
                }

                float vLabelRota = direction * 90;//label旋转
                // This combines the label turn with the block's own turn; for example, direction 1
                // (90) plus a block rotation of 180 gives 270. Only exact 90 or 270 triggers the
                // swap, so a result such as -90 keeps the unswapped factors.
                float vBlockRota = (vLabelRota + fRotation) % 360.0f;//块相对label的实际旋转，并获取小于360度的角度
                int scaledBlockWidth;//缩放后块宽度
                int scaledBlockHeight;//缩放后块高度
                if (vBlockRota == 90f || vBlockRota == 270f) {//交换缩放方向
                    scaledBlockWidth = ixvodorPrinterManager.MathFloat(blockWidth * needDrawImgH);
                    scaledBlockHeight = ixvodorPrinterManager.MathFloat(blockHeight * needDrawImgW);
                } else {
                    scaledBlockWidth = ixvodorPrinterManager.MathFloat(blockWidth * needDrawImgW);
                    scaledBlockHeight = ixvodorPrinterManager.MathFloat(blockHeight * needDrawImgH);
                }

                // A block whose scaled size is zero or negative is skipped, since a bitmap cannot
                // be created with such dimensions.
                if (scaledBlockWidth <= 0 || scaledBlockHeight <= 0) {//判断块大小
                    continue;
                }

                Bitmap blockBitmap = Bitmap.createBitmap(scaledBlockWidth, scaledBlockHeight, Bitmap.Config.ARGB_8888);
                Canvas blockCanvas = new Canvas(blockBitmap);
                blockCanvas.drawColor(Color.TRANSPARENT);//透明背景
                // The canvas scale lets all drawing below use the unscaled blockWidth and
                // blockHeight coordinates while filling the scaled bitmap.
                if (vBlockRota == 90f || vBlockRota == 270f) {
                    blockCanvas.scale(needDrawImgH, needDrawImgW);
                } else {
                    blockCanvas.scale(needDrawImgW, needDrawImgH);
                }
                if (blockParam.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {//文本不使用抗锯齿
                    blockCanvas.setDrawFilter(pfd);
                }

                // If text drawing fails, only a message is printed; the block still goes on to be
                // composited with whatever was drawn.
                try {
                    if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                        if (blockParam.getBlockTextParamList() == null) {
                            continue;
                        }
                        //获取文本点阵
                        paint.setAntiAlias(false);//取消抗锯齿与抖动
                        paint.setDither(false);

                        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                        float[] size = ixvodorPrinterManager.getPaintMeasureTextSize(blockParam.getBlockTextParamList()[0], blockParam.isVerticalText(), paint);
                        // The line count is the block height divided by the first line's measured
                        // height. For example, 60 / 19.5 rounds to 3; the result is then clamped
                        // between 1 and the number of strings.
                        int lineNum = Math.round(blockHeight / size[1]);//按首行文本高度计算行数
                        if (lineNum < 1) {//计算结果为0或负数赋值为1
                            lineNum = 1;
                        }
                        if (lineNum > blockParam.getBlockTextParamList().length) {//行数不超过文本数量
                            lineNum = blockParam.getBlockTextParamList().length;
                        }
                        // Integer division gives each line box an equal height, for example 60 / 3
                        // = 20. Any remainder is left empty at the bottom.
                        int sLineHeight = blockHeight / lineNum;//每行高度
                        Rect textBounds = new Rect(0, 0, blockWidth, sLineHeight);//计算每行文本矩形上下间距
                        // Ascent is negative, so this centres the glyphs vertically in the line
                        // box. For example, a line of 20 with ascent -15 and descent 4 gives a
                        // baseline of 10 + 5.5 = 15.5.
                        float baseline = textBounds.height() / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2;//文字向上的偏移量（y坐标）
                        float fLineHeight = 0;//每行文本y坐标
                        float fLineWidth = 0;//每行文本x坐标
                        // Only the first lineNum strings are drawn; any further strings in the
                        // list are ignored, and null entries leave a gap only because the y
                        // position still advances.
                        for (int j = 0; j < lineNum; j++) {
                            String text = blockParam.getBlockTextParamList()[j];
                            if (text == null) {
                                continue;
                            }
                            // Vertical text is drawn one character at a time, so alignment is
                            // computed by hand. The paint is forced to LEFT while drawing and
                            // restored at the end.
                            if (blockParam.isVerticalText()) {//旋转文本
                                Paint.Align paintTextAlign = blockParam.getPaintTextAlign();
                                float fAlign = 0;
                                if (paintTextAlign != Paint.Align.LEFT) {//设置Align
                                    paint.setTextAlign(Paint.Align.LEFT);
                                    if (paintTextAlign == Paint.Align.CENTER) {
                                        // Centre alignment uses half the spare width and right
                                        // alignment uses all of it; for example, a block of 100
                                        // and text of 60 gives 20 or 40.
                                        fAlign = (blockWidth - ixvodorPrinterManager.getPaintMeasureTextSize(text, blockParam.isVerticalText(), paint)[0]) / 2;
                                    } else {
                                        fAlign = blockWidth - ixvodorPrinterManager.getPaintMeasureTextSize(text, blockParam.isVerticalText(), paint)[0];
                                    }
                                }
                                blockCanvas.save();
                                // The canvas is turned a quarter turn back around the current line
                                // origin and shifted, so characters stack along one axis while
                                // verticalTextLength advances each one.
                                blockCanvas.rotate(-90f, fLineWidth, fLineHeight);
                                blockCanvas.translate(-textBounds.height(), fAlign);

                                float verticalTextLength = 0;//每个文字的宽度累加，保证Y坐标正确
                                for (int k = 0; k < text.length(); k++) {
                                    char charText = text.charAt(k);
                                    float[] charSize = ixvodorPrinterManager.getPaintMeasureFontSize(charText, blockParam.isVerticalText(), paint);//测量单个文字
                                    // The baseline is recomputed per character from its own
                                    // measured size, so characters of different widths stay
                                    // centred in the column.
                                    baseline = charSize[0] / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2;//文字向上偏移基线(x坐标)

                                    blockCanvas.drawText(String.valueOf(charText), fLineWidth, fLineHeight + verticalTextLength + baseline, paint);
                                    if (blockParam.getPaintTextUnderLine()) {//下划线
                                        Paint paintUnderLine = new Paint();
                                        paintUnderLine.setStrokeWidth(2);
                                        float endX = charSize[1];
                                        float startX = fLineWidth;
                                        // For a block rotated 180 degrees, the underline's start
                                        // and end x are swapped.
                                        if (fRotation == 180) {//180度旋转横向坐标更改
                                            startX += charSize[1];
                                            endX = fLineWidth;
                                        }

                                        blockCanvas.drawLine(startX, fLineHeight + verticalTextLength + charSize[0] - 2, endX, fLineHeight + verticalTextLength + charSize[0] - 2, paintUnderLine);
                                    }
                                    verticalTextLength += charSize[0];//纵向排列累加文字宽度
                                }
                                blockCanvas.restore();
                                paint.setTextAlign(paintTextAlign);
                            } else {
                                //计算倾斜字体x坐标补偿值
                                float skewXOff = 0;//字体倾斜补偿值
                                // Skewed text leans past its anchor, so tan of the skew factor's
                                // magnitude times the line height is reserved. For example, a skew
                                // of -0.25 on a 20-pixel line gives about 5.1.
                                if (paint.getTextSkewX() != 0) {
                                    float height = textBounds.height();
                                    float angleOfInc = Math.abs(paint.getTextSkewX());
                                    skewXOff += (float) Math.tan(angleOfInc) * height;//偏移量
                                }
                                // CENTER and RIGHT move the anchor x to the middle or the right
                                // edge minus the skew reserve, relying on the paint's own
                                // alignment to place the text from that anchor. LEFT keeps the
                                // current value, which starts at 0.
                                switch (blockParam.getPaintTextAlign()) {
                                    case LEFT:
                                        break;
                                    case CENTER:
                                        fLineWidth = (blockWidth / 2f) - (skewXOff / 2f);//宽度减去补偿值
                                        break;
                                    case RIGHT:
                                        fLineWidth = blockWidth - skewXOff;//右侧计算悬挂空间
                                        break;
                                }
                                blockCanvas.drawText(text, fLineWidth, fLineHeight + baseline, paint);//绘制一行文字
                                if (blockParam.getPaintTextUnderLine()) {//下划线
                                    Paint paintUnderLine = new Paint();
                                    paintUnderLine.setStrokeWidth(2);
                                    // The underline sits 2 pixels above the bottom of the current
                                    // line box.
                                    float startY = fLineHeight + textBounds.height() - 2;
                                    float startX = fLineWidth;
                                    float endX = paint.measureText(text);
                                    // For CENTER and RIGHT, the start moves left by half or all of
                                    // the text width so the line spans the drawn text. Its length
                                    // is always the full measured width.
                                    switch (blockParam.getPaintTextAlign()) {
                                        case CENTER:
                                            endX = paint.measureText(text) / 2f;
                                            startX = fLineWidth - endX;
                                            break;
                                        case RIGHT:
                                            endX = paint.measureText(text);
                                            startX = fLineWidth - endX;
                                            break;
                                    }

                                    blockCanvas.drawLine(startX, startY, startX + paint.measureText(text), startY, paintUnderLine);
                                }

                            }
                            // Each line advances by the line box height, not the measured text
                            // height, so lines fill the block evenly.
                            fLineHeight += textBounds.height();//纵向排列累加文字高度
                        }
                    }
                } catch (Exception e) {
                    System.out.println("\u91cd\u5199\u6587\u672c\u81f3\u56fe\u7247\u5f02\u5e38\uff0c\u539f\u56e0\uff1a" + e.toString());
                }
                // This applies to any view type whose enum name ends in "line", which includes
                // rectangle_line.
                if (blockParam.getViewType().toString().endsWith("line")) {//画线、线框
                    try {
                        Paint paintFill = new Paint();
                        paintFill.setStrokeWidth(blockParam.getLineWidth());
                        paintFill.setAntiAlias(true);
                        paintFill.setStyle(Paint.Style.STROKE);

                        //半线宽偏移
                        float pWidth = blockParam.getLineWidth() / 2f;
                        Path mPath = new Path();
                        if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {//矩形外框
                            // For example, with width 100, height 50 and a line width of 4, pWidth
                            // is 2. The path then runs from (0,2) to (rectWidth,2), down to
                            // rectHeight, left to x 2, and back up to (2,2). Here rectWidth comes
                            // from 98 and rectHeight from 48.
                            int rectWidth = ixvodorPrinterManager.MathFloat(0 + fBlockWidth - pWidth);//上
                            int rectHeight = ixvodorPrinterManager.MathFloat(pWidth + fBlockHeight - pWidth * 2);//右
                            float lineLeft = 0 + pWidth;//左下
                            float p_x = 0;
                            float p_y = pWidth;

                            mPath.moveTo(p_x, p_y);
                            p_x = rectWidth;
                            mPath.lineTo(p_x, p_y);
                            p_x = rectWidth;
                            p_y = rectHeight;
                            mPath.lineTo(p_x, p_y);
                            p_x = lineLeft;
                            p_y = rectHeight;
                            mPath.lineTo(p_x, p_y);
                            p_x = lineLeft;
                            p_y = pWidth;
                            mPath.lineTo(p_x, p_y);
                        } else {
                            // A plain line is one horizontal stroke across the full block width,
                            // inset by half its thickness from the top.
                            mPath.moveTo(0, pWidth);
                            mPath.lineTo(0 + fBlockWidth, pWidth);
                        }
                        blockCanvas.drawPath(mPath, paintFill);
                    } catch (Exception e) {
                        System.out.println("\u91cd\u7ed8\u7ebf\u3001\u7ebf\u6846\u81f3\u56fe\u7247\u5f02\u5e38\uff0c\u539f\u56e0\uff1a" + e.toString());
                    }
                }

                if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {//像素点 | 图片
                    Paint paintFill = new Paint();
                    paintFill.setStrokeWidth(1);
                    paintFill.setAntiAlias(true);
                    paintFill.setStyle(Paint.Style.FILL);
                    boolean toContinue = true;
                    // The image is scaled down by imageScaleMultiple and centred in the block. For
                    // example, a 200x100 bitmap with a multiple of 2 in a 120x60 block is drawn at
                    // 100x50 with offsets 10 and 5.
                    if (blockParam.getBitmap() != null) {
                        Bitmap bitmap = blockParam.getBitmap().copy(Bitmap.Config.ARGB_8888, true);//复制为可变位图
                        if (bitmap != null) {
                            Matrix bmpMatrix = new Matrix();
                            try {
                                bmpMatrix.postScale(1f / blockParam.getImageScaleMultiple(), 1f / blockParam.getImageScaleMultiple());
                                float bOffsetX = (blockWidth - bitmap.getWidth() / blockParam.getImageScaleMultiple()) / 2;//居中偏移
                                float bOffsetY = (blockHeight - bitmap.getHeight() / blockParam.getImageScaleMultiple()) / 2;//居中偏移
                                bmpMatrix.postTranslate(bOffsetX, bOffsetY);
                                blockCanvas.drawBitmap(bitmap, bmpMatrix, paintFill);
                                bmpMatrix.postTranslate(-bOffsetX, -bOffsetY);
                                toContinue = false;
                            } catch (Exception e) {
                                System.out.println("\u91cd\u5199\u56fe\u50cf\u81f3\u56fe\u7247\u5f02\u5e38\uff0c\u539f\u56e0\uff1a" + e.toString());
                            } finally {
                                // The mutable copy is recycled in every case; the block's own
                                // bitmap is not touched.
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                        }
                    }
                    // If there is no bitmap, the copy failed, or drawing threw an exception, the
                    // image block is dropped before compositing.
                    if (toContinue) {
                        continue;
                    }
                }

                Matrix mMatrix = new Matrix();
                // This applies the block's own rotation; a quarter turn swaps the bitmap's sides,
                // which matches the factor swap chosen earlier.
                mMatrix.setRotate(fRotation, blockBitmap.getWidth() / 2f, blockBitmap.getHeight() / 2f);//块自身旋转
                Bitmap newBlockBitmap = Bitmap.createBitmap(blockBitmap, 0, 0, blockBitmap.getWidth(), blockBitmap.getHeight(), mMatrix, false);

                Rect pRect = new Rect(0, 0, w, h);
                Rect bRect = new Rect(blockLeftPos, blockTopPos, blockLeftPos + newBlockBitmap.getWidth(), blockTopPos + newBlockBitmap.getHeight());
                // The block rectangle is clipped against the canvas rectangle by getNewBlockRect.
                // A block lying wholly outside the canvas gives an empty rectangle and is dropped.
                Rect nRect = ixvodorPrinterManager.getNewBlockRect(pRect, bRect);
                if (nRect.isEmpty()) {
                    if (!newBlockBitmap.isRecycled()) {
                        newBlockBitmap.recycle();
                    }
                    continue;
                }
                // Offsets are taken relative to the block origin, so only the visible part of the
                // rotated block is kept.
                Bitmap newBlock = Bitmap.createBitmap(newBlockBitmap, nRect.left - blockLeftPos, nRect.top - blockTopPos, nRect.width(), nRect.height(), null, false);
                if (!newBlockBitmap.isRecycled()) {
                    newBlockBitmap.recycle();
                }
                Matrix blockMatrix = new Matrix();
                // The clipped piece is turned by the same label direction as the canvas so that it
                // lines up with the rotated page.
                blockMatrix.setRotate((float) direction * 90, newBlock.getWidth() / 2f, newBlock.getHeight() / 2f);// 通过图片旋转改变打印方向
                Bitmap newBitmap = Bitmap.createBitmap(newBlock, 0, 0, newBlock.getWidth(), newBlock.getHeight(), blockMatrix, false);
                // These map the piece's top-left corner into the rotated canvas. For example, with
                // w=384 and h=200, a piece at (10,20) of size 50x30 lands at (10,20) for direction
                // 0. It lands at (150,10) for direction 1, (324,150) for direction 2, and (20,324)
                // for direction 3.
                int w_0 = Math.max(blockLeftPos, 0);
                int h_0 = Math.max(blockTopPos, 0);
                int h_1 = Math.max(blockTopPos, 0);
                int w_1 = w - Math.max(blockLeftPos, 0) - nRect.width();
                int w_2 = w - Math.max(blockLeftPos, 0) - nRect.width();
                int h_2 = h - Math.max(blockTopPos, 0) - nRect.height();
                int h_3 = h - Math.max(blockTopPos, 0) - nRect.height();
                int w_3 = Math.max(blockLeftPos, 0);
                Point pos = new Point(0, 0);
                switch (direction) {
                    case 0:
                    default:
                        pos.x = w_0;
                        pos.y = h_0;
                        break;
                    case 1:
                        pos.x = h_3;
                        pos.y = w_3;
                        break;
                    case 2:
                        pos.x = w_2;
                        pos.y = h_2;
                        break;
                    case 3:
                        pos.x = h_1;
                        pos.y = w_1;
                        break;
                }
                // Positions are clamped to the canvas edge so a negative offset never shifts the
                // drawing off the page.
                if (pos.x < 0) {
                    pos.x = 0;
                }
                if (pos.y < 0) {
                    pos.y = 0;
                }
                printCanvas.drawBitmap(newBitmap, pos.x, pos.y, null);
                ixvodorPrinterManager.getInstance().saveDebugImage(newBitmap, "block_" + (i + 1));

                if (!newBitmap.isRecycled()) {
                    newBitmap.recycle();
                }
            }

            // The page is exactly as wide as the print head and as tall as the rotated canvas.
            Bitmap pageBitmap = Bitmap.createBitmap(mw, roBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(pageBitmap);

            canvas.drawColor(Color.TRANSPARENT);//透明背景
            canvas.setDrawFilter(pfd);

            // A narrower canvas is centred; for example, 384 - 320 gives an offset of 32. A wider
            // one gives a negative offset and is cropped equally on both sides; for example, for
            // 400 pixels, columns 8 to 392 are drawn into the 384-pixel page.
            int xOffset = (pageBitmap.getWidth() - roBitmap.getWidth()) / 2;
            if (xOffset >= 0) {
                canvas.drawBitmap(roBitmap, xOffset, 0, null);
            } else {
                // 如果xOffset为负数，裁剪roBitmap
                int cropWidth = Math.abs(xOffset);
                Rect srcRect = new Rect(cropWidth, 0, roBitmap.getWidth() - cropWidth, pageBitmap.getHeight());
                Rect dstRect = new Rect(0, 0, pageBitmap.getWidth(), pageBitmap.getHeight());
                canvas.drawBitmap(roBitmap, srcRect, dstRect, null);
            }
            
            if (!roBitmap.isRecycled()) {
                roBitmap.recycle();
            }
            // Only this single page is ever added, so the loop below runs once.
            bitmapList.add(pageBitmap);
            //逐页生成点阵
            for (int i = 0; i < bitmapList.size(); i++) {
                Bitmap bitmap = bitmapList.get(i);
                ixvodorPrinterManager.getInstance().saveDebugImage(bitmap, "label_" + (i + 1));
                //将位图内容转成点阵
                int p_w = Math.min(bitmap.getWidth(), mw);//点阵最大宽度
                int p_h = Math.min(bitmap.getHeight(), mh);//点阵最大高度

                // Bytes per row, rounded up; for example, 384 pixels gives 48.
                int mWidth = p_w / 8;
                if (p_w % 8 > 0) {
                    mWidth += 1;
                }
                // 单次获取像素点的高度
                int h_count = 4096 / mWidth;
                // 以下算法计算出分多少段打印

                int y_count = p_h / h_count;
                if (p_h % h_count > 0) {
                    y_count += 1;
                }

                for (int index = 0; index < y_count; index++) {
                    int m_h_count = h_count;
                    if (index == y_count - 1) {
                        m_h_count = p_h - index * h_count;
                    }
                    //获取像素点
                    Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, index * h_count, p_w, m_h_count);
                    byte[] dotArray = new byte[mWidth * mBitmap.getHeight()];
                    // 记录像素点的数组
                    int[] pixelsArray = new int[p_w * mBitmap.getHeight()];

                    mBitmap.getPixels(pixelsArray, 0, p_w, 0, 0, p_w, mBitmap.getHeight());
                    // Each colour channel is forced to 0 or 255 against this threshold, while
                    // alpha is kept as it is.
                    int threshold = ixvodorPrinterManager.dotConvertValue;
                    for (int j = 0; j < mBitmap.getHeight(); j++) {
                        StringBuilder byteSt = new StringBuilder();// 记录二进制的stringBuilder对象
                        for (int k = 0; k < p_w; k++) {
                            if (j * p_w + k > pixelsArray.length) {
                                break;
                            }
                            int pixel = pixelsArray[j * p_w + k];
                            int rc = ((pixel & 0xff0000) >> 16) >= threshold ? 255 : 0;
                            int gc = ((pixel & 0xff00) >> 8) >= threshold ? 255 : 0;
                            int bc = (pixel & 0xff) >= threshold ? 255 : 0;
                            // The arithmetic shift sign-extends alpha, but shifting it back by 24
                            // restores the original alpha byte exactly. So nc is the pixel with
                            // only its colour binarised.
                            int ac = (pixel & 0xff000000) >> 24;
                            int nc = (ac << 24) | (rc << 16) | (gc << 8) | bc;
                            // Only fully transparent black (0) and opaque white (-1) produce no
                            // dot. Every other result prints a dot, including transparent white
                            // and semi-transparent pixels.
                            if (nc != 0 && nc != -1) {// 出点
                                byteSt.append("1");
                            } else {// 不透明白色或全透明黑色不出点
                                byteSt.append("0");
                            }
                            // At the end of a row, any partial byte is padded with zero bits on
                            // the right so that each row starts on a byte boundary.
                            if (k == p_w - 1) {
                                if (byteSt.length() < 8) {// 不够8位进行补位
                                    int count = 8 - byteSt.length();
                                    for (int st = 0; st < count; st++) {
                                        byteSt.append("0");
                                    }
                                }
                            }
                            // Bits are read most-significant first. The index formula reduces to k
                            // / 8 plus the row offset; for example, k=7 gives byte 0 and k=15
                            // gives byte 1 of row j.
                            if (byteSt.length() == 8) {// 开始转换二进制字符串
                                byte bt = (byte) (Integer.parseInt(byteSt.toString(), 2));
                                int index1 = ((k + 7) / 8 * 8 + 1) / 8 - 1 + mWidth * j;
                                dotArray[index1] = (byte) (bt & 0xFF);
                                //每两个字节调换顺序
                                if ((index1 + 1) % 2 == 0) {
                                    byte byte0 = dotArray[index1 - 1];
                                    byte byte1 = dotArray[index1];
                                    dotArray[index1 - 1] = byte1;
                                    dotArray[index1] = byte0;
                                }
                                byteSt = new StringBuilder();
                            }
                        }
                    }
                    // Each helper records the strip's pixel width, its row count and its top row
                    // within the page. Its left position is always 0.
                    ixvodorPrinterByteArrayHelper byteArrayHelper = new ixvodorPrinterByteArrayHelper();
                    byteArrayHelper.setWidth(p_w);
                    byteArrayHelper.setHeight(m_h_count);
                    byteArrayHelper.setLeft(0);
                    byteArrayHelper.setTop(index * h_count);
                    // Only the compressed bytes are stored, so the receiver needs width and height
                    // to unpack them.
                    byteArrayHelper.setByteArray(LZOUtil.lzo1xCompress(dotArray));

                    byteArrayHelperList.add(byteArrayHelper);

                    if (!mBitmap.isRecycled()) {
                        mBitmap.recycle();
                    }
                }

                // The page is recycled here; the later isRecycled check keeps it from being
                // recycled twice.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapList.clear();

            //适当回收内存
            if (labelParam.getBackground() != null && !labelParam.getBackground().isRecycled()) {
                labelParam.getBackground().recycle();
                labelParam.setBackground(null);
            }

            if (!pageBitmap.isRecycled()) {
                pageBitmap.recycle();
            }

            return byteArrayHelperList;
        } catch (Exception e) {
            // A message with the exception text is printed, and the method falls through to return
            // null.
            System.out.println("\u751f\u6210\u5757\u70b9\u9635\u5185\u5bb9\u5f02\u5e38\uff0c\u539f\u56e0\uff1a" + e.toString());
        }
        return null;
    }
}
