/*
 * Renders a label into compressed 1-bit raster strips for an L1 printer. The label's background
 * and its text, line/rectangle and image blocks are drawn onto a canvas that is scaled and turned
 * by the label rotation, with each block drawn on its own bitmap and pasted in. The result is
 * centred on a canvas as wide as the printer line and cut into horizontal strips of 56 or 85 rows.
 * Each strip's pixels are thresholded to dots, packed eight per byte with adjacent bytes swapped,
 * and LZO1X-compressed. Each call also writes its vertical scale into the shared static
 * verticalScale field, so concurrent calls overwrite each other's value.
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
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;

import java.util.ArrayList;

import org.minilzo.common.LZOUtil;

/**
 * The class has no per-instance fields; the only state besides the singleton reference is the
 * static verticalScale, which every call of getDotArrayFromPixelsForL1 overwrites.
 */
public class CreateL1DotArray {

    /**
     * 单例
     */
    private static volatile CreateL1DotArray instance;

    /**
     * Double-checked locking: the unlocked null test keeps later calls cheap, and the volatile
     * field makes sure other threads see a fully constructed object.
     */
    public static CreateL1DotArray getInstance() {
        if (instance == null) {
            synchronized (CreateL1DotArray.class) {
                // This second test inside the lock stops two threads that both passed the first
                // test from each creating an instance.
                if (instance == null) {
                    instance = new CreateL1DotArray();
                }
            }
        }
        return instance;
    }

    /**
     * 当前使用的纵向缩放系数
     */
    public static float verticalScale = 1.0f;



        /**
         * 获取图像数据通过像素点处理L1打印机数据
         *
         * @param wPLabelParam 标签参数对象
         * @param pixelW 设计宽度（像素）
         * @param pixelH 设计高度（像素）
         * @param rotation 旋转角度（0-3，表示90度的倍数）
         * @param scale 横向缩放系数
         * @param vScale 纵向缩放系数
         * @param printerLineBytes 打印机行字节数
         * @return 处理后的点阵数据列表，异常时返回null
         */
        public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForL1(
                ixvodorPrinterLabelParamHelper wPLabelParam,
                int pixelW,
                int pixelH,
                int rotation,
                float scale,
                float vScale,
                int printerLineBytes) {
            // Any exception not caught by the per-block handlers below ends the whole call with
            // null, so callers must treat null as "no data" rather than as an empty list.
            try {
                // 更新全局verticalScale变量
                verticalScale = vScale;

                // 返回的点阵数据
                ArrayList<ixvodorPrinterByteArrayHelper> wCreatePrinterDots = new ArrayList<>();

                // 需要转换为点阵的画布
                ArrayList<Bitmap> needAdd = new ArrayList<>();

                // 符合打印机宽度的图片宽度
                int printerPixelW = printerLineBytes * 8;

                // 创建标签画布
                //根据旋转角度确定总的画布宽高，旋转后朝向打印头的一边补齐为8的倍数
                int totalBaseW, totalBaseH;
                // 最终图片纵向可用的最大像素高度
                int printerPixelH;
                // For a quarter turn (1 or 3), the label's x axis is scaled by vScale and its y
                // axis by scale, because after rotation the y axis runs across the print head.
                // That side is padded to a multiple of 8 so it packs into whole bytes, e.g. pixelH
                // 100 at scale 1 gives 100 % 8 = 4, so 104.
                if (rotation == 1 || rotation == 3) {
                    totalBaseW = ixvodorPrinterManager.MathFloat(pixelW * vScale);
                    totalBaseH = ixvodorPrinterManager.MathFloat(pixelH * scale);
                    if (totalBaseH < 8) {
                        totalBaseH = 8;
                    } else if (totalBaseH % 8 > 0) {
                        totalBaseH += 8 - (totalBaseH % 8);
                    }
                    // printerPixelH is the unpadded side that becomes the image height once the
                    // canvas is rotated; it later caps how many rows are turned into strips.
                    printerPixelH = totalBaseW;
                } else {
                    totalBaseW = ixvodorPrinterManager.MathFloat(pixelW * scale);
                    totalBaseH = ixvodorPrinterManager.MathFloat(pixelH * vScale);
                    if (totalBaseW < 8) {
                        totalBaseW = 8;
                    } else if (totalBaseW % 8 > 0) {
                        totalBaseW += 8 - (totalBaseW % 8);
                    }
                    printerPixelH = totalBaseH;
                }

                // With 0 as the bits to clear, this filter forces anti-aliasing and bitmap
                // filtering on for every draw on a canvas it is set on.
                PaintFlagsDrawFilter labelPM = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                Bitmap labelBM;
                // Without a background a blank bitmap of the padded size is used; otherwise the
                // background is stretched to that size without filtering.
                if (wPLabelParam.getBackground() == null) {
                    //根据实际画布宽高创建位图
                    labelBM = Bitmap.createBitmap(totalBaseW, totalBaseH, Bitmap.Config.ARGB_8888);
                } else {
                    //根据实际画布宽高缩放背景图
                    labelBM = Bitmap.createScaledBitmap(wPLabelParam.getBackground(), totalBaseW, totalBaseH, false);
                }
                Matrix matrix = new Matrix();
                float baseTransform = rotation * 90;
                // Turns the label bitmap by rotation × 90 degrees about its centre; createBitmap
                // with this matrix returns a new rotated bitmap, so for 1 or 3 its width and
                // height swap and the padded side becomes the width.
                matrix.setRotate(baseTransform, (float) labelBM.getWidth() / 2, (float) labelBM.getHeight() / 2);// 在画布中心旋转
                Bitmap base64BmP = Bitmap.createBitmap(labelBM, 0, 0, labelBM.getWidth(), labelBM.getHeight(), matrix, false);
                Canvas labelCan = new Canvas(base64BmP);
                // drawColor blends over the existing pixels, so TRANSPARENT leaves the scaled
                // background untouched while WHITE fills an empty label.
                if (wPLabelParam.getBackground() == null) {
                    labelCan.drawColor(Color.WHITE);
                } else {
                    labelCan.drawColor(Color.TRANSPARENT);
                }

                labelCan.setDrawFilter(labelPM);
                // 循环绘制每个块到标签上
                for (int n = 0; n < wPLabelParam.getBlockParamList().size(); n++) {
                    // Each block is drawn at unscaled size onto its own transparent bitmap through
                    // a scale matrix. It is then turned by its own rotation, cropped to the label,
                    // turned by the label rotation, and pasted at the matching corner of the
                    // rotated label.
                    ixvodorPrinterBlockParamHelper bBlockParam = wPLabelParam.getBlockParamList().get(n);

                    Paint bPaint = bBlockParam.getPaint();
                    float rotated = bBlockParam.getRotation();
                    // Java's % keeps the sign, so -90 stays -90 here; only totals of exactly 90 or
                    // 270 select the swapped scale factors below.
                    rotated %= 360.0;    // 保证角度在360度内
                    float pixelBW = bBlockParam.getWidth(), pixelBH = bBlockParam.getHeight();
                    float pixelBX = bBlockParam.getLeft(), pixelBY = bBlockParam.getTop();

                    // 获取文本中最长的一行
                    if (bBlockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                        // A text block with no line array is skipped entirely and never drawn.
                        String[] blockTextParams = bBlockParam.getBlockTextParamList();
                        if (blockTextParams == null) {
                            continue;
                        }
                        for (String content : blockTextParams) {
                            // The block width is widened to the widest measured line, so a stored
                            // width narrower than the text does not clip it.
                            pixelBW = Math.max(pixelBW, ixvodorPrinterManager.getPaintMeasureTextSize(content, bBlockParam.isVerticalText(), bPaint)[0]);
                        }
                    }

                    int blockW = ixvodorPrinterManager.MathFloat(pixelBW);
                    int blockH = ixvodorPrinterManager.MathFloat(pixelBH);
                    int blockX = ixvodorPrinterManager.MathFloat(pixelBX);
                    int blockY = ixvodorPrinterManager.MathFloat(pixelBY);

                    // 计算实际渲染坐标
                    int finalX, finalY;
                    // The block's top-left is mapped into scaled label coordinates with the same
                    // axis-to-factor pairing as the label size above.
                    if (rotation == 1 || rotation == 3) {
                        finalX = ixvodorPrinterManager.MathFloat(blockX * vScale);
                        finalY = ixvodorPrinterManager.MathFloat(blockY * scale);
                    } else {
                        finalX = ixvodorPrinterManager.MathFloat(blockX * scale);
                        finalY = ixvodorPrinterManager.MathFloat(blockY * vScale);
                    }

                    // 计算块的实际宽度和高度（考虑旋转和缩放）
                    int w, h;
                    float totalRotation = (baseTransform + rotated) % 360.0f;
                    // When the combined label and block rotation is a quarter turn, the block's
                    // own width ends up along the label's vScale axis, so the factors swap; e.g.
                    // at scale 2 and vScale 1, a 50×20 block becomes 50×40 unturned but 50×40 →
                    // (50·1)×(20·2) = 50×40 only by coincidence, whereas a 30×20 block becomes
                    // 30×40 turned versus 60×20 unturned.
                    if (totalRotation == 90 || totalRotation == 270) {
                        w = ixvodorPrinterManager.MathFloat(blockW * vScale);
                        h = ixvodorPrinterManager.MathFloat(blockH * scale);
                    } else {
                        w = ixvodorPrinterManager.MathFloat(blockW * scale);
                        h = ixvodorPrinterManager.MathFloat(blockH * vScale);
                    }

                    // A block that scales to zero or negative size is skipped before a bitmap is
                    // created, since createBitmap rejects such sizes.
                    if (w <= 0 || h <= 0) {
                        continue;
                    }

                    Bitmap paintBMap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas bPaintCan = new Canvas(paintBMap);
                    bPaintCan.drawColor(Color.TRANSPARENT);

                    // 设置块的缩放系数
                    Matrix rawMatrix = new Matrix();
                    if (totalRotation == 90 || totalRotation == 270) {
                        rawMatrix.postScale(vScale, scale);
                    } else {
                        rawMatrix.postScale(scale, vScale);
                    }
                    // After this concat, all drawing below uses unscaled block coordinates, and
                    // the matrix scales it into the w × h bitmap.
                    bPaintCan.concat(rawMatrix);

                    // 非文本内容启用抗锯齿
                    if (bBlockParam.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                        // Text is left without the anti-aliasing filter so glyph edges stay hard
                        // for thresholding; lines and images get smoothing.
                        bPaintCan.setDrawFilter(labelPM);
                    }

                    try {
                        // 设置绘制内容
                        if (bBlockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                            if (bBlockParam.getBlockTextParamList() == null) {
                                continue;
                            }

                            // These settings change the block's own Paint object, so they remain
                            // in force after this call.
                            bPaint.setAntiAlias(false); // 不开启抗锯齿
                            bPaint.setDither(false); // 不启用防抖动

                            Paint.FontMetrics textM = bPaint.getFontMetrics();
                            // The line count is the block height divided by the measured height of
                            // the first line, rounded, e.g. 60 / 20 = 3. It is then clamped to at
                            // least 1 and at most the number of lines given.
                            int textLineL = Math.round(blockH / ixvodorPrinterManager.getPaintMeasureTextSize(bBlockParam.getBlockTextParamList()[0], bBlockParam.isVerticalText(), bPaint)[1]);
                            // 根据行高计算文字行数，行数不超过文本数组长度
                            int textL = textLineL;

                            if (textL < 1) {
                                textL = 1;
                            }

                            if (textL > bBlockParam.getBlockTextParamList().length) {
                                textL = bBlockParam.getBlockTextParamList().length;
                            }

                            // blockH now holds the height of one text line; with 60 px and 2 lines
                            // each line gets 30 px.
                            blockH /= textL;

                            // 每行文字的绘制区域
                            Rect textBound = new Rect(0, 0, blockW, blockH);
                            // The baseline centres the glyph box vertically in the line: with
                            // height 30, ascent -22 and descent 6, baseline = 15 - (-16)/2 = 23.
                            float textY = textBound.height() / 2.0f;
                            // 计算基线
                            float baseline = textY - (textM.ascent + textM.descent) / 2;

                            float textYInc = 0, textXInc = 0;
                            // textYInc moves down one line height per drawn line; a null entry is
                            // skipped before the increment, so it takes no space.
                            for (int i = 0; i < textL; i++) {
                                if (bBlockParam.getBlockTextParamList()[i] == null) {
                                    continue;
                                }

                                //竖直
                                if (bBlockParam.isVerticalText()) {
                                    Paint.Align align = bBlockParam.getPaintTextAlign();
                                    float offset = 0;
                                    // For vertical text, the paint is forced to left alignment and
                                    // centring or right alignment is done by a manual offset along
                                    // the block width; the original alignment is restored after
                                    // the line.
                                    if (align != Paint.Align.LEFT) {
                                        bPaint.setTextAlign(Paint.Align.LEFT);
                                        if (align == Paint.Align.CENTER) {
                                            offset = (blockW - ixvodorPrinterManager.getPaintMeasureTextSize(bBlockParam.getBlockTextParamList()[i], bBlockParam.isVerticalText(), bPaint)[0]) / 2;
                                        } else {
                                            offset = blockW - ixvodorPrinterManager.getPaintMeasureTextSize(bBlockParam.getBlockTextParamList()[i], bBlockParam.isVerticalText(), bPaint)[0];
                                        }
                                    }
                                    bPaintCan.save();
                                    // Turning the canvas -90 degrees about the line origin and
                                    // shifting back by one line height makes characters drawn down
                                    // the y axis run along the line.
                                    bPaintCan.rotate(-90, textXInc, textYInc);
                                    bPaintCan.translate(-textBound.height(), offset);

                                    float gToYInc = 0;
                                    for (int j = 0; j < bBlockParam.getBlockTextParamList()[i].length(); j++) {
                                        char gNow = bBlockParam.getBlockTextParamList()[i].charAt(j);
                                        float[] fg = ixvodorPrinterManager.getPaintMeasureFontSize(gNow, bBlockParam.isVerticalText(), bPaint);
                                        float gMr = fg[0] / 2.0f;
                                        // 计算单个字符的基线
                                        baseline = gMr - (textM.ascent + textM.descent) / 2;
                                        bPaintCan.drawText(String.valueOf(gNow), textXInc, textYInc + gToYInc + baseline, bPaint);
                                        if (bBlockParam.getPaintTextUnderLine()) {
                                            Paint po = new Paint();
                                            po.setStrokeWidth(2);
                                            float gStartX = 0;
                                            float gStopX = fg[1];
                                            // With a block rotation of exactly 180, the
                                            // underline's start and end are swapped; other
                                            // rotations draw from textXInc to fg[1].
                                            if (rotated == 180) {
                                                gStopX = textXInc;
                                                gStartX = textXInc + fg[1];
                                            } else {
                                                gStartX = textXInc;
                                            }
                                            bPaintCan.drawLine(gStartX, textYInc + gToYInc + fg[0] - 2.00f, gStopX, textYInc + gToYInc + fg[0] - 2.00f, po);
                                        }
                                        // The next character starts after this one's measured
                                        // advance along the rotated axis.
                                        gToYInc += fg[0];
                                    }

                                    bPaintCan.restore();
                                    // Restores the alignment that was switched to LEFT above,
                                    // because the Paint belongs to the block and is reused.
                                    bPaint.setTextAlign(align);
                                } else {
                                    //水平
                                    float offset = 0;
                                    if (bPaint.getTextSkewX() != 0) {
                                        float left = textBound.height();
                                        // With italic skew, the top of the line leans by
                                        // tan(|skew|) × line height; centre and right alignment
                                        // shift the anchor back by that amount so the slanted text
                                        // stays inside the block.
                                        float oTo = (float) Math.tan(Math.abs(bPaint.getTextSkewX())) * left;
                                        offset = oTo;
                                    }

                                    // The x value is the anchor the paint's own alignment draws
                                    // from, so CENTER uses the middle and RIGHT the right edge of
                                    // the block.
                                    switch (bBlockParam.getPaintTextAlign()) {
                                        case LEFT:
                                            textXInc = 0;
                                            break;
                                        case CENTER:
                                            textXInc = ((float) blockW / 2 - offset / 2);
                                            break;
                                        case RIGHT:
                                            textXInc = ((float) blockW - offset);
                                            break;
                                    }

                                    bPaintCan.drawText(bBlockParam.getBlockTextParamList()[i], textXInc, textYInc + baseline, bPaint);
                                    if (bBlockParam.getPaintTextUnderLine()) {
                                        Paint po = new Paint();
                                        po.setStrokeWidth(2);
                                        float up = textBound.height();
                                        float gStartX = textXInc;
                                        float gStopX = gStartX;
                                        // The underline's left end is found by moving back from
                                        // the anchor by the full or half measured text width,
                                        // matching how drawText placed the text for that
                                        // alignment.
                                        switch (bBlockParam.getPaintTextAlign()) {
                                            case LEFT:

                                                break;
                                            case CENTER:
                                                gStartX -= bPaint.measureText(bBlockParam.getBlockTextParamList()[i]) / 2;
                                                break;
                                            case RIGHT:
                                                gStartX -= bPaint.measureText(bBlockParam.getBlockTextParamList()[i]);
                                                break;
                                        }
                                        gStopX = gStartX + bPaint.measureText(bBlockParam.getBlockTextParamList()[i]);
                                        // The underline sits 2 px above the bottom of the current
                                        // line.
                                        bPaintCan.drawLine(gStartX, up + textYInc - 2, gStopX, up + textYInc - 2, po);
                                    }
                                }
                                textYInc += textBound.height();
                            }
                        }
                    } catch (Exception e) {
                        // A text drawing failure is only logged; the partly drawn block bitmap is
                        // still rotated and pasted below.
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }

                    //-----------------------------------------------------------------------------------
                    if (bBlockParam.getViewType().toString().endsWith("line")) {
                        // Line blocks are picked by their view type name ending in "line"; the
                        // path is drawn in unscaled coordinates and the canvas matrix scales it.
                        try {
                            Paint paint1 = new Paint();

                            //设置线条的宽度
                            paint1.setStrokeWidth(bBlockParam.getLineWidth());
                            //设置抗锯齿
                            paint1.setAntiAlias(true);
                            //设置为空心
                            paint1.setStyle(Paint.Style.STROKE);

                            //线宽的一半，用于偏移路径
                            float offset = bBlockParam.getLineWidth() / 2;

                            //线条路径
                            Path paint1Path = new Path();

                            if (bBlockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                                // The rectangle is inset by half the stroke on the top and left
                                // edges and ends half a stroke short of the right and bottom. With
                                // width 100 and line width 4, the right edge lies at 98, so the
                                // stroke stays inside the bitmap.
                                int pixelE = ixvodorPrinterManager.MathFloat(pixelBW + 0 - offset);
                                int pixelF = ixvodorPrinterManager.MathFloat(pixelBH + offset - offset * 2);
                                //绘制线段
                                paint1Path.moveTo(0, 0 + offset);                                    //moveTo  移动到
                                paint1Path.lineTo(pixelE, 0 + offset);                                //lineTo  画线
                                paint1Path.lineTo(pixelE, pixelF);
                                paint1Path.lineTo(0 + offset, pixelF);
                                paint1Path.lineTo(0 + offset, 0 + offset);
                            } else {
                                //宽度
                                paint1Path.moveTo(0, 0 + offset);
                                // Any other line type draws one horizontal segment across the
                                // block width, half a stroke below the top.
                                paint1Path.lineTo(blockW + 0, 0 + offset);
                            }

                            //绘制线、长方形
                            bPaintCan.drawPath(paint1Path, paint1);
                        } catch (Exception lE) {
                            System.out.println("重绘线、线框至图片异常，原因：" + lE.toString());
                        }
                    }

                    //-----------------------------------------------------------------------------------
                    if (bBlockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                        Paint pm = new Paint();
                        pm.setStrokeWidth(1);
                        pm.setAntiAlias(true);
                        pm.setStyle(Paint.Style.FILL);

                        // An image block without a bitmap, or whose copy fails, is skipped and
                        // nothing of it is pasted.
                        if (bBlockParam.getBitmap() == null) {
                            continue;
                        }

                        // A mutable ARGB_8888 copy is drawn so the block's own bitmap is not
                        // changed; the copy is recycled in the finally clause.
                        Bitmap bitmapTemp = bBlockParam.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        if (bitmapTemp == null) {
                            continue;
                        }

                        try {
                            Matrix matrixNew = new Matrix();
                            // The image is shrunk by imageScaleMultiple and centred in the block:
                            // a 300 px wide image with multiple 2 in a 200 px block is 150 px
                            // wide, so left = (200 - 150) / 2 = 25.
                            matrixNew.postScale(1 / bBlockParam.getImageScaleMultiple(), 1 / bBlockParam.getImageScaleMultiple());

                            float top = 0, left = 0;

                            left = ((float) blockW - ((float) bitmapTemp.getWidth() / bBlockParam.getImageScaleMultiple())) / 2.0f;
                            top = ((float) blockH - ((float) bitmapTemp.getHeight() / bBlockParam.getImageScaleMultiple())) / 2.0f;

                            matrixNew.postTranslate(left, top);
                            bPaintCan.drawBitmap(bitmapTemp, matrixNew, pm);
                            matrixNew.postTranslate(-left, -top);

                        } catch (Exception me) {
                            System.out.println("重写图像至图片异常，原因：" + me.toString());
                            // 图像绘制失败时跳过该块
                            continue;
                        } finally {
                            // 确保资源被正确回收
                            if (!bitmapTemp.isRecycled()) {
                                // This runs on both the success and failure paths, so the
                                // temporary copy is always released.
                                bitmapTemp.recycle();
                            }
                        }
                    }

                    //-----------------------------------------------------------------------------------
                    Matrix rotateMatrix = new Matrix();
                    // Applies the block's own rotation about the bitmap centre; createBitmap
                    // returns a bitmap big enough for the turned content.
                    rotateMatrix.setRotate(rotated, (float) paintBMap.getWidth() / 2, (float) paintBMap.getHeight() / 2);// 在画布中心旋转
                    Bitmap rotatedBitmap = Bitmap.createBitmap(paintBMap, 0, 0, paintBMap.getWidth(), paintBMap.getHeight(), rotateMatrix, false);

                    // The label rectangle uses the unrotated label size, because block positions
                    // are given before the label rotation.
                    Rect labelRect = new Rect(0, 0, totalBaseW, totalBaseH);
                    // 使用最终坐标来计算边界
                    int bRight = finalX + rotatedBitmap.getWidth();
                    int bBottom = finalY + rotatedBitmap.getHeight();
                    Rect blockRect = new Rect(finalX, finalY, bRight, bBottom);
                    Rect guc = ixvodorPrinterManager.getNewBlockRect(labelRect, blockRect);
                    // getNewBlockRect returns the visible part of the block within the label; if
                    // it is empty, the block is dropped after its rotated bitmap is freed.
                    if (guc.isEmpty()) {
                        if (!rotatedBitmap.isRecycled())
                            rotatedBitmap.recycle();
                        continue;
                    }

                    // guc's offset from the block origin selects the visible part of the rotated
                    // bitmap.
                    Bitmap tempBM = Bitmap.createBitmap(rotatedBitmap, guc.left - finalX, guc.top - finalY, guc.width(), guc.height(), null, false);
                    if (!rotatedBitmap.isRecycled()) {
                        rotatedBitmap.recycle();
                    }
                    Matrix rotateTempMatrix = new Matrix();
                    // The visible part is turned by the label rotation, because the label canvas
                    // it is pasted onto was turned the same way.
                    rotateTempMatrix.setRotate(baseTransform, (float) tempBM.getWidth() / 2, (float) tempBM.getHeight() / 2);// 在画布中心旋转
                    Bitmap printR = Bitmap.createBitmap(tempBM, 0, 0, tempBM.getWidth(), tempBM.getHeight(), rotateTempMatrix, false);

                    // 创建新变量用于计算，不修改参数
                    int LD = finalX;
                    int UP = finalY;
                    if (LD < 0) {
                        LD = 0;
                    }

                    if (UP < 0) {
                        UP = 0;
                    }

                    // 根据旋转角度调整坐标
                    int[] dR = new int[2];
                    int[] dU = new int[2];
                    int[] dL = new int[2];
                    int[] dD = new int[2];

                    // relX and relY are the block's unrotated top-left, clamped to the label's top
                    // and left edges.
                    int relX = Math.max(LD, 0);
                    int relY = Math.max(UP, 0);

                    // 各旋转角度下块在标签画布上的左上角坐标
                    dR[0] = relX;
                    dR[1] = relY;
                    dU[0] = relY;
                    dU[1] = totalBaseW - relX - guc.width();
                    dL[0] = totalBaseW - relX - guc.width();
                    dL[1] = totalBaseH - relY - guc.height();
                    dD[0] = totalBaseH - relY - guc.height();
                    dD[1] = relX;

                    Point fPoint = new Point(0, 0);
                    // Maps the crop's unrotated top-left into the rotated canvas. Worked example
                    // for a 90-degree turn with totalBaseW 200, totalBaseH 104, and a 50×30 crop
                    // at (10, 20): the point is (104 - 20 - 30, 10) = (54, 10). A 180-degree turn
                    // uses (W - x - w, H - y - h), and 270 degrees uses (y, W - x - w).
                    switch (rotation) {
                        case 1:  //90度

                            fPoint.x = dD[0];
                            fPoint.y = dD[1];
                            break;
                        case 2: //180度

                            fPoint.x = dL[0];
                            fPoint.y = dL[1];
                            break;
                        case 3: //270度

                            fPoint.x = dU[0];
                            fPoint.y = dU[1];
                            break;
                        default: //0度（无旋转）

                            fPoint.x = dR[0];
                            fPoint.y = dR[1];
                            break;
                    }

                    // Negative results are clamped so the pasted bitmap starts inside the canvas.
                    if (fPoint.x < 0) {
                        fPoint.x = 0;
                    }

                    if (fPoint.y < 0) {
                        fPoint.y = 0;
                    }

                    // 使用计算出的坐标绘制图片
                    labelCan.drawBitmap(printR, fPoint.x, fPoint.y, null);

                    // 保存调试图片
                    ixvodorPrinterManager.getInstance().saveDebugImage(printR, "block_" + (n + 1));

                    // 在完成使用printR后安全回收
                    if (!printR.isRecycled()) {
                        // The pasted copy is no longer needed once drawn onto the label canvas.
                        printR.recycle();
                    }
                }

                // 按打印机宽度生成居中的打印画布
                Bitmap printerBM = Bitmap.createBitmap(printerPixelW, base64BmP.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas printerCan = new Canvas(printerBM);
                printerCan.drawColor(Color.TRANSPARENT);
                printerCan.setDrawFilter(labelPM);
                // Both widths are multiples of 8, so the halved difference is exact. A 320 px
                // label on a 384 px line sits at x 32.
                int offsetX = (printerBM.getWidth() - base64BmP.getWidth()) / 2;
                if (offsetX >= 0) {
                    printerCan.drawBitmap(base64BmP, offsetX, 0, null);
                } else {
                    // 标签比打印机宽时，裁掉两侧多出的部分
                    int cut = Math.abs(offsetX);
                    // When the label is wider, the same amount is cut from each side: a 400 px
                    // label on a 384 px line keeps columns 8 to 392.
                    Rect srcRect = new Rect(cut, 0, base64BmP.getWidth() - cut, printerBM.getHeight());
                    printerCan.drawBitmap(base64BmP, srcRect, new Rect(0, 0, printerBM.getWidth(), printerBM.getHeight()), null);
                }
                // The label canvas has been copied into printerBM and is freed before strip
                // generation.
                if (!base64BmP.isRecycled()) {
                    base64BmP.recycle();
                }

                // 存入合并后的图片到列表中
                needAdd.add(printerBM);

                //长图片按行分割（300DPI每次56行，其余每次85行）
                for (int k = 0; k < needAdd.size(); k++) {
                    //数据
                    Bitmap data = needAdd.get(k);

                    // needAdd holds the single composed printer canvas, so this loop runs once.
                    ixvodorPrinterManager.getInstance().saveDebugImage(data, "label_" + (k + 1));

                    //宽长重置
                    int pixelWW = Math.min(data.getWidth(), printerPixelW);
                    // Rows beyond printerPixelH are not converted.
                    int pixelHH = Math.min(data.getHeight(), printerPixelH);

                    //每行字节数
                    int printerPixelWPC = pixelWW / 8;
                    // Bytes per row are rounded up, so a partial last byte still gets its own
                    // slot.
                    if (pixelWW % 8 > 0) {
                        printerPixelWPC += 1;
                    }


                    int lineTT;
                    // Strip height is 56 rows for the two 300-DPI options and 85 rows otherwise.
                    if(wPLabelParam.getHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300 || wPLabelParam.getHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea){
                        lineTT = 56;
                    } else {
                        lineTT = 85;
                    }

                    //分段数
                    int printRaLine = pixelHH / lineTT;
                    // The strip count is rounded up: 200 rows at 85 rows per strip gives 3 strips,
                    // of 85, 85 and 30 rows.
                    if ((pixelHH % lineTT) > 0) {
                        printRaLine += 1;
                    }

                    int during = 0;
                    for (int i = 0; i < printRaLine; i++) {
                        int heightO;
                        // Only the last strip takes the leftover rows, so all strips together
                        // cover exactly pixelHH rows.
                        if (i == printRaLine - 1) {
                            heightO = (pixelHH - lineTT * i);
                        } else {
                            heightO = lineTT;
                        }

                        // Each strip is taken at row lineTT × i from the printer canvas, which is
                        // recycled only after all strips are built.
                        Bitmap pCLine = Bitmap.createBitmap(data, 0, lineTT * i, pixelWW, heightO);

                        //共需要传输的数据
                        byte[] pDataArray = new byte[printerPixelWPC * heightO];

                        //转为单色数组——布尔数组
                        int[] pixels = new int[pixelWW * heightO];
                        // pixels is filled row by row with stride pixelWW, so pixel (j, h) is at h
                        // × pixelWW + j.
                        pCLine.getPixels(pixels, 0, pixelWW, 0, 0, pixelWW, pCLine.getHeight());

                        //二值化阈值
                        int convertValue = ixvodorPrinterManager.dotConvertValue;

                        //手工方式，将输入图像转为数组
                        for (int h = 0; h < heightO; h++) {
                            StringBuilder sbS = new StringBuilder();
                            //每一行
                            for (int j = 0; j < pixelWW; j++) {
                                if (h * pixelWW + j > pixels.length) {
                                    //数据不足、则
                                    break;
                                }

                                //偏移后取出像素点
                                int mm = pixels[h * pixelWW + j];

                                //保留透明度，RGB按阈值二值化
                                int aaa = ((0xff00_0000 & mm) >> 24) << 24;
                                // Each colour channel becomes 255 if it is at or above the
                                // threshold and 0 otherwise, while alpha is kept. With a threshold
                                // of 128, opaque 0xFF808080 becomes 0xFFFFFFFF.
                                int rrr = (((0x00ff_0000 & mm) >> 16 >= convertValue) ? 255 : 0) << 16;
                                int ggg = (((0x0000_ff00 & mm) >> 8 >= convertValue) ? 255 : 0) << 8;
                                int bbb = (((0x0000_00ff & mm) >= convertValue) ? 255 : 0);

                                // A pixel prints as a dot unless the result is 0 (alpha 0 and
                                // every channel below the threshold) or -1 (alpha 255 and every
                                // channel at or above it).
                                int color = aaa | rrr | ggg | bbb;

                                //判断颜色（非全透明、非白色为1），生成1、0，填入串，在转数组
                                sbS.append((color != 0 && color != -1) ? "1" : "0");

                                //检查长度
                                if (j == pixelWW - 1) {
                                    // On the last column, leftover bits are padded with zeros on
                                    // the right, so the final byte of the row is left-aligned.
                                    if (sbS.length() < 8) {
                                        //在后面补0
                                        int um = 8 - sbS.length();
                                        for (int d = 0; d < um; d++) {
                                            sbS.append("0");
                                        }
                                    }
                                }

                                //长度已够了，转入数据集合，如不够，则略过，最后会追加的
                                if (sbS.length() == 8) {
                                    // Bits are gathered most significant first, so the leftmost
                                    // pixel of each group of 8 ends up in the top bit.
                                    int va = Integer.parseInt(sbS.toString(), 2);

                                    //向数组中填入数据，+8为了补齐模8，+... - 1 为了给每个8位字节一个编号，h * printerPixelWPC 跳过h行
                                    int index = (((j + 7) / 8 * 8 + 1) / 8 - 1 + h * printerPixelWPC);
                                    // The formula reduces to j / 8 plus the row offset: j = 7
                                    // gives byte 0, j = 15 gives byte 1, and a padded final bit at
                                    // j = 19 gives byte 2.
                                    pDataArray[index] = (byte) (va & 255);

                                    // 每两个字节交换顺序
                                    if ((index + 1) % 2 == 0) {
                                        // Every odd index swaps with the byte before it, so bytes
                                        // go out as (1, 0), (3, 2) and so on. Pairing uses the
                                        // absolute array index, so with an odd byte count per row
                                        // a pair spans two rows.
                                        byte tmp = pDataArray[index - 1];
                                        pDataArray[index - 1] = pDataArray[index];
                                        pDataArray[index] = tmp;
                                    }

                                    sbS = new StringBuilder();
                                }
                            }
                        }
                        // Each strip records its pixel width, row count and cumulative starting
                        // row, so the strips can be placed in order after the compressed bytes are
                        // unpacked.
                        ixvodorPrinterByteArrayHelper pData = new ixvodorPrinterByteArrayHelper();
                        pData.setWidth(pixelWW);//实际生成图像像素宽度
                        pData.setHeight(heightO);//图像行数
                        pData.setLeft(0);//左边距
                        pData.setTop(during);//实际打印的位置
                        pData.setByteArray(LZOUtil.lzo1xCompress(pDataArray));
                        wCreatePrinterDots.add(pData);

                        //刷新打印纵坐标
                        during += heightO;

                        //释放图像
                        if (!pCLine.isRecycled()) {
                            pCLine.recycle();
                        }
                    }

                    //释放图像
                    if (!data.isRecycled()) {
                        // data is the printer canvas, so this recycles printerBM once all strips
                        // have been cut from it.
                        data.recycle();
                    }
                }

                //清空待处理的画布
                needAdd.clear();

                // 回收背景图
                if (wPLabelParam.getBackground() != null && !wPLabelParam.getBackground().isRecycled()) {
                    // The caller's background is recycled and cleared on the label parameter, so
                    // the same parameter needs a new background before it can be rendered again.
                    wPLabelParam.getBackground().recycle();
                    wPLabelParam.setBackground(null);
                }

                if (!printerBM.isRecycled()) {
                    printerBM.recycle();
                }

                // The list holds one entry per strip, from top to bottom, with top values
                // increasing by each strip's row count.
                return wCreatePrinterDots;

              } catch (
               Exception pE) {
                // Logs the cause and returns null, discarding any strips already built.
                System.out.println("生成块点阵内容异常，原因：" + pE.toString());
                return null;
              }

            }

}
