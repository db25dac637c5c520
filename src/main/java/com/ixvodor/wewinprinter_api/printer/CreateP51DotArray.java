/*
 * Renders a label layout into a one-bit dot array for a thermal print head and packs it into
 * LZO-compressed chunks. A label-sized canvas is built from the pixel size and two DPI factors and
 * turned by the label rotation. Each text, line, rectangle or image block is drawn on its own
 * bitmap, rotated, clipped to the label and placed on that canvas. The result is copied onto a
 * bitmap as wide as the nozzle row, thresholded into bits and cut into chunks of at most 4096
 * bytes, listed top to bottom. Each call also sets the shared static verticalScale to the Y
 * factor.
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
 * Keeps no instance fields; all rendering state lives in locals of the conversion method, apart
 * from the static verticalScale that every call overwrites.
 */
public class CreateP51DotArray {
    /**
     * volatile lets a thread that reads a non-null reference outside the lock also see the
     * finished constructor writes, which the double-checked lazy creation below depends on.
     */
    private static volatile CreateP51DotArray instance = null;

    // 单例模式，获取对象实例
    public static CreateP51DotArray getInstance() {
        if (null == instance) {
            // The outer check skips the lock once the instance exists. The inner check stops two
            // threads that both passed the outer check from each creating an instance.
            synchronized (CreateP51DotArray.class) {
                if (null == instance) {
                    instance = new CreateP51DotArray();
                }
            }
        }
        return instance;
    }

    /**
     * labelRotation counts quarter turns (multiplied by 90 below). dpiScall scales the horizontal
     * axis and dpiYscall the vertical one, and they swap for rotations 1 and 3.
     * thermalNozzleSizeByte is the head row width in bytes. Returns the chunk list, or null if any
     * exception escapes. On success the label's background bitmap is recycled and cleared.
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForP51(ixvodorPrinterLabelParamHelper labelParamHelper, int labelPixelWidth, int labelPixelHeight,
                                                                              int labelRotation, float dpiScall, float dpiYscall, int thermalNozzleSizeByte) {
        //定义标签点阵列相关变量
        ArrayList<ixvodorPrinterByteArrayHelper> byteArrayHelperArrayList = null;
        //判断并修复点阵数组数据
        try {
            // 赋值默认纵向缩放比例
            verticalScale = dpiYscall;
            // 创建单个点阵字节数组对象列表
            byteArrayHelperArrayList = new ArrayList<>();
            //定义图片切片列表
            ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
            // 根据热敏打印头的列数和单位字节解析标签终结点阵
            int nozzleSize = 0;
            // Overwritten with the fixed chunk size of 4096 bytes before it is used.
            int byteLength = 0;
            // 根据标签打印方向生成新的宽度和高度
            int newLabelWidth = 0;
            int newLabelHeight = 0;
            // 旋转后标签未补齐的实际打印高度
            int labelPrintHeight = 0;
            // 处理标签打印方向不一致问题
            if (labelRotation == 1 || labelRotation == 3) {
                // 旋转90度相反
                newLabelWidth = ixvodorPrinterManager.MathFloat(labelPixelWidth * dpiYscall);
                // For a quarter turn the axes swap, so the width takes the Y factor and the height
                // the X factor. The height is the side that becomes the print row after rotation,
                // so it is the side padded to whole bytes.
                newLabelHeight = ixvodorPrinterManager.MathFloat(labelPixelHeight * dpiScall);
                // Padding to a multiple of 8 dots, with at least 8. Example: 100 * 1.0 = 100, 100
                // % 8 = 4, so 4 is added to reach 104. Zero or negative results become 8.
                if (newLabelHeight < 8) {
                    newLabelHeight = 8;
                } else if (newLabelHeight % 8 > 0) {
                    newLabelHeight += 8 - (newLabelHeight % 8);
                }
                // The unpadded width becomes the vertical extent once the canvas is turned, so it
                // caps how many rows are printed.
                labelPrintHeight = newLabelWidth;
            } else {
                // Without a quarter turn the width is the print row, so the width is the side
                // padded to whole bytes.
                newLabelWidth = ixvodorPrinterManager.MathFloat(labelPixelWidth * dpiScall);
                newLabelHeight = ixvodorPrinterManager.MathFloat(labelPixelHeight * dpiYscall);
                // Example: 203 dots gives 203 % 8 = 3, so 5 is added to reach 208. Anything below
                // 8, including zero, becomes 8.
                if (newLabelWidth < 8) {
                    newLabelWidth = 8;
                } else if (newLabelWidth % 8 > 0) {
                    newLabelWidth += 8 - (newLabelWidth % 8);
                }
                // The height is printed as is, so it caps the printed rows directly.
                labelPrintHeight = newLabelHeight;
            }
            // 解析点阵
            nozzleSize = thermalNozzleSizeByte * 8;
            // Upper bound in bytes for one chunk of raw dot data, taken before compression.
            byteLength = 4096;
            // A PaintFlagsDrawFilter with clear bits 0 turns anti-aliasing and bitmap filtering on
            // for every draw through a canvas that uses it.
            PaintFlagsDrawFilter paintFiltler = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            //判断更换新背景图会有贴图的前景存在
            Bitmap createBitmap = labelParamHelper.getBackground() != null ? Bitmap.createScaledBitmap(labelParamHelper.getBackground(), newLabelWidth, newLabelHeight, false) : Bitmap.createBitmap(newLabelWidth, newLabelHeight, Bitmap.Config.ARGB_8888);
            // The base is the background scaled without filtering to the padded size. Without a
            // background it is a new ARGB bitmap, which starts fully transparent.
            Matrix labelMatrix = new Matrix();
            labelMatrix.setRotate(labelRotation * 90, createBitmap.getWidth() / 2f, createBitmap.getHeight() / 2f);
            // Creating a bitmap through a rotation matrix sizes it to the rotated bounds. For
            // rotations 1 and 3 the main bitmap is therefore newLabelHeight wide and newLabelWidth
            // tall, which puts the padded side along the row.
            Bitmap mainBitmap = Bitmap.createBitmap(createBitmap, 0, 0, createBitmap.getWidth(), createBitmap.getHeight(), labelMatrix, false);
            Canvas canvas = new Canvas(mainBitmap);
            //判断有无背景图
            if (labelParamHelper.getBackground() == null) {
                // With no background the label starts opaque white, which the thresholding below
                // turns into 0 bits.
                canvas.drawColor(Color.WHITE);
            } else {
                // Drawing a fully transparent colour in the default source-over mode changes no
                // pixel, so the scaled background stays as it is.
                canvas.drawColor(Color.TRANSPARENT);
            }
            canvas.setDrawFilter(paintFiltler);
            //循环添加每一个块到画布并处理并绘制
            for (int m = 0; m < labelParamHelper.getBlockParamList().size(); m++) {
                // Blocks are drawn in list order, so later blocks cover earlier ones where they
                // overlap.
                ixvodorPrinterBlockParamHelper ixvodorBlockParamHelper = labelParamHelper.getBlockParamList().get(m);
                Paint ixvodorPaint = ixvodorBlockParamHelper.getPaint();
                //根据块参数配置块宽高
                float ixvodorBlockRotation = ixvodorBlockParamHelper.getRotation() % 360;
                // The rotation read above is reduced modulo 360 but keeps its sign, so -90 stays
                // -90 and does not match the 90/270 checks below.
                float ixvodorBlockWidth = ixvodorBlockParamHelper.getWidth();
                float ixvodorBlockHeight = ixvodorBlockParamHelper.getHeight();
                float ixvodorBlockLeft = ixvodorBlockParamHelper.getLeft();
                float ixvodorBlockTop = ixvodorBlockParamHelper.getTop();
                //判断块为文字，根据文字适配块的大小
                if (ixvodorBlockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // A text block is widened to its widest line as measured with the block's
                    // paint (index 0 is the width), so a block narrower than its text is not cut
                    // off. A null line list drops the block.
                    String[] texts = ixvodorBlockParamHelper.getBlockTextParamList();
                    if (texts != null) {
                        for (String text : texts) {
                            float[] measureSize = ixvodorPrinterManager.getPaintMeasureTextSize(text, ixvodorBlockParamHelper.isVerticalText(), ixvodorPaint);
                            ixvodorBlockWidth = Math.max(ixvodorBlockWidth, measureSize[0]);
                        }
                    } else {
                        continue;
                    }
                }
                //根据计算出宽高创建Bitmap
                int newWbW = ixvodorPrinterManager.MathFloat(ixvodorBlockWidth);
                // Width, height, left and top pass through MathFloat in unscaled label units; the
                // position is scaled next.
                int newWbH = ixvodorPrinterManager.MathFloat(ixvodorBlockHeight);
                int newWbLeft = ixvodorPrinterManager.MathFloat(ixvodorBlockLeft);
                int newWbTop = ixvodorPrinterManager.MathFloat(ixvodorBlockTop);
                //根据dpi放大参数重新计算宽高点位置
                if (labelRotation == 1 || labelRotation == 3) {
                    // The position is scaled with the same axis swap as the label size, so a
                    // quarter-turned label uses the Y factor for left and the X factor for top.
                    newWbLeft = ixvodorPrinterManager.MathFloat(newWbLeft * dpiYscall);
                    newWbTop = ixvodorPrinterManager.MathFloat(newWbTop * dpiScall);
                } else {
                    newWbLeft = ixvodorPrinterManager.MathFloat(newWbLeft * dpiScall);
                    newWbTop = ixvodorPrinterManager.MathFloat(newWbTop * dpiYscall);
                }
                //根据dpi缩放以及旋转后的新的实际宽高
                float newTotalRotation = (labelRotation * 90 + ixvodorBlockRotation) % 360;
                // The label's quarter turns and the block rotation are combined. Example: label
                // rotation 1 with block rotation 180 gives (90 + 180) % 360 = 270, so the block's
                // own axes lie across the printed axes.
                int scaledWbW;
                int scaledWbH;
                // The block bitmap is in the block's unrotated frame. At a total of 90 or 270 its
                // width ends up on the printed vertical axis, so it takes the Y factor and its
                // height the X factor.
                if (newTotalRotation == 90 || newTotalRotation == 270) {
                    //判断旋转90或者270度就大小交换
                    scaledWbW = ixvodorPrinterManager.MathFloat(newWbW * dpiYscall);
                    scaledWbH = ixvodorPrinterManager.MathFloat(newWbH * dpiScall);
                } else {
                    //未旋转的话正常判断
                    scaledWbW = ixvodorPrinterManager.MathFloat(newWbW * dpiScall);
                    scaledWbH = ixvodorPrinterManager.MathFloat(newWbH * dpiYscall);
                }
                //判断无效的数据
                if (scaledWbW <= 0 || scaledWbH <= 0) {
                    // Blocks that scale to nothing are skipped before a zero-sized bitmap is
                    // requested, which Bitmap.createBitmap would reject.
                    continue;
                }
                // A transparent block bitmap lets uncovered parts of the main canvas show through
                // when it is drawn there.
                Bitmap ixvodorBlockBitmap = Bitmap.createBitmap(scaledWbW, scaledWbH, Bitmap.Config.ARGB_8888);
                Canvas ixvodorBlockCanvas = new Canvas(ixvodorBlockBitmap);
                ixvodorBlockCanvas.drawColor(Color.TRANSPARENT);
                //计算并确定dpi缩放比，并放大块画布
                if (newTotalRotation == 90 || newTotalRotation == 270) {
                    // With the same factors applied to the canvas, content drawn in unscaled block
                    // units fills the scaled bitmap.
                    ixvodorBlockCanvas.scale(dpiYscall, dpiScall);
                } else {
                    ixvodorBlockCanvas.scale(dpiScall, dpiYscall);
                }
                // Text is drawn without the smoothing filter, and its paint has anti-aliasing
                // turned off below, so glyph edges stay hard for the black/white threshold.
                if (ixvodorBlockParamHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    ixvodorBlockCanvas.setDrawFilter(paintFiltler);
                }
                //判断块为文字
                if (ixvodorBlockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // Errors while drawing text are only logged, and the block still goes on to
                    // rotation and placement with whatever was drawn.
                    try {
                        // 判断换行文字
                        if (ixvodorBlockParamHelper.getBlockTextParamList() != null) {
                            //关闭抗锯齿
                            ixvodorPaint.setAntiAlias(false);
                            // Anti-aliasing and dithering are switched off on the block's own
                            // Paint object, so the change stays on the block parameters after this
                            // call.
                            ixvodorPaint.setDither(false);
                            Paint.FontMetrics fontMetrics = ixvodorPaint.getFontMetrics();
                            // The first line serves as the sample for line height (index 1 of the
                            // measured size).
                            String longestText = ixvodorBlockParamHelper.getBlockTextParamList()[0];
                            double maxHeight = newWbH;
                            double spit = ixvodorPrinterManager.getPaintMeasureTextSize(longestText, ixvodorBlockParamHelper.isVerticalText(), ixvodorPaint)[1];
                            // Counts how many lines of that height fit. Example: block height 60
                            // with a sample height 20 gives 3. The count is then kept at 1 or more
                            // and at most the number of strings.
                            final int maxLine = Math.round((float) (maxHeight / spit));
                            int isLine = maxLine < 1 ? 1 : maxLine;
                            int hOfString = 0;
                            isLine = isLine > ixvodorBlockParamHelper.getBlockTextParamList().length ? ixvodorBlockParamHelper.getBlockTextParamList().length : isLine;
                            // Each line gets an equal slot. Example: 60 / 3 = 20 pixels per line,
                            // with integer division dropping any remainder.
                            hOfString = newWbH / isLine;
                            Rect rect = new Rect(0, 0, newWbW, hOfString);
                            // The baseline centres text in a slot: half the slot height minus the
                            // mean of ascent (negative) and descent. Example: slot 20, ascent -15,
                            // descent 5 gives 10 + 5 = 15.
                            float baseLineY = rect.height() / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2;
                            float text_top = 0;
                            // Only the first isLine strings are drawn, and strings beyond that
                            // count are ignored.
                            for (int i = 0; i < isLine; i++) {
                                float text_Left = 0;
                                String onePspeicalPrint = ixvodorBlockParamHelper.getBlockTextParamList()[i];
                                // A null line is skipped without advancing text_top, so the next
                                // line takes its slot.
                                if (onePspeicalPrint == null) {
                                    continue;
                                }
                                // 根据是否竖行分两类
                                if (ixvodorBlockParamHelper.isVerticalText()) {
                                    // For vertical text the alignment is applied by hand. The
                                    // paint is set to LEFT, and the offset is half or all of the
                                    // width the text leaves free. The original alignment is
                                    // restored after the line.
                                    Paint.Align paintAlign = ixvodorBlockParamHelper.getPaintTextAlign();
                                    float offset = 0;
                                    if (paintAlign != Paint.Align.LEFT) {
                                        //重置为宽度后处理左对齐
                                        ixvodorPaint.setTextAlign(Paint.Align.LEFT);
                                        if (paintAlign == Paint.Align.CENTER) {
                                            offset = (newWbW - ixvodorPrinterManager.getPaintMeasureTextSize(onePspeicalPrint, ixvodorBlockParamHelper.isVerticalText(), ixvodorPaint)[0]) / 2;
                                        } else {
                                            offset = newWbW - ixvodorPrinterManager.getPaintMeasureTextSize(onePspeicalPrint, ixvodorBlockParamHelper.isVerticalText(), ixvodorPaint)[0];
                                        }
                                    }
                                    //旋转坐标
                                    ixvodorBlockCanvas.save();
                                    // The canvas is turned a quarter turn counter-clockwise about
                                    // the line's origin and shifted by the slot height and the
                                    // alignment offset. Characters are then stacked along the
                                    // turned axis. save/restore confines this transform to the one
                                    // line.
                                    ixvodorBlockCanvas.rotate(-90, text_Left, text_top);
                                    ixvodorBlockCanvas.translate(-rect.height(), offset);
                                    float onePspeicalTotalHeight = 0;
                                    // Each character is measured and drawn on its own. The running
                                    // total of index 0 of each measured size sets where the next
                                    // one starts.
                                    for (int j = 0; j < onePspeicalPrint.length(); j++) {
                                        char spiceChar = onePspeicalPrint.charAt(j);
                                        // 根据字号和加粗获取该字符的宽高
                                        float[] spiceCharSize = ixvodorPrinterManager.getPaintMeasureFontSize(spiceChar, ixvodorBlockParamHelper.isVerticalText(), ixvodorPaint);
                                        //重设计算文字基线居中位置
                                        float newbaseLineY = spiceCharSize[0] / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2;
                                        // The baseline is re-centred per character using that
                                        // character's own measured extent instead of the slot
                                        // height.
                                        ixvodorBlockCanvas.drawText(String.valueOf(spiceChar), text_Left, text_top + onePspeicalTotalHeight + newbaseLineY, ixvodorPaint);
                                        //判断有无下划线
                                        if (ixvodorBlockParamHelper.getPaintTextUnderLine()) {
                                            // The underline uses a fresh default Paint with stroke
                                            // 2, so it is always drawn in the default colour and
                                            // is not affected by the text paint.
                                            Paint underPaint = new Paint();
                                            underPaint.setStrokeWidth(2);
                                            float lineStartX = text_Left;
                                            float lineTextHeight = spiceCharSize[1];
                                            //非正常位置开始
                                            if (ixvodorBlockRotation == 180) {
                                                // At block rotation 180 the underline runs from the
                                                // far end back to the start, covering the same
                                                // length in the opposite direction.
                                                lineStartX = text_Left + spiceCharSize[1];
                                                lineTextHeight = 0;
                                            }
                                            ixvodorBlockCanvas.drawLine(lineStartX, text_top + onePspeicalTotalHeight + spiceCharSize[0] - 2, text_Left + lineTextHeight, text_top + onePspeicalTotalHeight + spiceCharSize[0] - 2, underPaint);
                                        }
                                        //旋转坐标下一下字符位置累计
                                        onePspeicalTotalHeight += spiceCharSize[0];
                                    }
                                    //旋转坐标
                                    ixvodorBlockCanvas.restore();
                                    // Restores the alignment that was switched to LEFT for this
                                    // vertical line, so the block paint keeps its configured
                                    // value.
                                    ixvodorPaint.setTextAlign(paintAlign);
                                    text_top += rect.height();
                                } else {
                                    // 处理正常画文字基线居中、下划线
                                    //根据文字和所画实际宽度重新计算文字参数
                                    float oneStringWidth = 0;
                                    float textSkewXRecisionHeight = 0;
                                    // A skewed font draws a parallelogram, so the extra width is
                                    // the slot height times the tangent of the skew, with the skew
                                    // used as radians. Example: slot 20 and skew -0.25 give about
                                    // 20 * 0.255 = 5.1.
                                    if (ixvodorPaint.getTextSkewX() != 0) {
                                        //有倾斜字体时候，倾斜字体宽度识别需要重新计算
                                        //由于是一个平行四边形倾斜字体，实际宽度为：高度乘以倾斜角度的正切值
                                        textSkewXRecisionHeight = (float) (rect.height() * Math.tan(Math.abs(-ixvodorPaint.getTextSkewX())));
                                    }
                                    //switch赋值text_Left变量
                                    switch (ixvodorBlockParamHelper.getPaintTextAlign()) {
                                        // The x anchor depends on the block's alignment: 0 for
                                        // LEFT, the block middle for CENTER and the right edge for
                                        // RIGHT. The skew width is taken off so slanted text stays
                                        // inside the block.
                                        case LEFT:
                                            text_Left = 0;
                                            break;
                                        case CENTER:
                                            text_Left = newWbW / 2f - textSkewXRecisionHeight / 2;
                                            break;
                                        case RIGHT:
                                            text_Left = newWbW - textSkewXRecisionHeight;
                                            break;
                                    }
                                    // text_top adds the offset of the earlier slots, so each line
                                    // is centred in its own slot.
                                    ixvodorBlockCanvas.drawText(onePspeicalPrint, text_Left, baseLineY + text_top, ixvodorPaint);
                                    // 处理下划线
                                    if (ixvodorBlockParamHelper.getPaintTextUnderLine()) {
                                        Paint underPaint = new Paint();
                                        underPaint.setStrokeWidth(2);
                                        // The underline sits 2 pixels above the bottom of the
                                        // slot, matching the stroke width of 2.
                                        float newlineY = rect.height() + text_top - 2;
                                        // Moves the start back from the alignment anchor to where
                                        // the text begins. Example: RIGHT with block width 100,
                                        // text width 40 and no skew moves the anchor 100 back to
                                        // 60, and the line then runs from 60 to 100.
                                        switch (ixvodorBlockParamHelper.getPaintTextAlign()) {
                                            case LEFT:
                                                //根据拿字符串长度确定线的尾点
                                                oneStringWidth = 0;
                                                break;
                                            case CENTER:
                                                oneStringWidth = ixvodorPaint.measureText(onePspeicalPrint) / 2;
                                                text_Left -= oneStringWidth;
                                                break;
                                            case RIGHT:
                                                oneStringWidth = ixvodorPaint.measureText(onePspeicalPrint);
                                                text_Left -= oneStringWidth;
                                                break;
                                        }
                                        // After the start shift the full text width is measured
                                        // again, so the line spans the whole string for every
                                        // alignment.
                                        oneStringWidth = ixvodorPaint.measureText(onePspeicalPrint);
                                        ixvodorBlockCanvas.drawLine(text_Left, newlineY, text_Left + oneStringWidth, newlineY, underPaint);
                                    }
                                    // Moves to the next slot. Lines past the fitted count were
                                    // already excluded by the loop bound.
                                    text_top += rect.height();
                                }
                            }
                        } else {
                            continue;
                        }
                    } catch (Exception err) {
                        // The exception is only printed, and the partly drawn block bitmap is
                        // still placed on the label.
                        System.out.println("重写文本至图片异常，原因：" + err.toString());
                    }
                }
                // 判断块为线或者四边形
                if (ixvodorBlockParamHelper.getViewType().toString().endsWith("line")) {
                    // Reached for every view type whose enum name ends in "line", which includes
                    // rectangle_line as well as plain lines.
                    try {
                        Paint paint = new Paint();
                        // The stroke width is in unscaled block units because the block canvas
                        // already carries the DPI scale.
                        paint.setStrokeWidth(ixvodorBlockParamHelper.getLineWidth());
                        paint.setAntiAlias(true);
                        paint.setStyle(Paint.Style.STROKE);
                        // Offsetting the path by half the stroke keeps the whole stroke inside the
                        // block instead of half of it falling off the edge.
                        float mathHHalf = ixvodorBlockParamHelper.getLineWidth() / 2f;
                        Path path = new Path();
                        // 如果为矩形框
                        if (ixvodorBlockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // Example: width 100, height 50 and line width 4 give half 2, so the
                            // path runs (0,2), (98,2), (98,48), (2,48), (2,2).
                            int newX = ixvodorPrinterManager.MathFloat(ixvodorBlockWidth + 0 - mathHHalf);
                            int newY = ixvodorPrinterManager.MathFloat(ixvodorBlockHeight + mathHHalf - mathHHalf * 2);
                            path.moveTo(0, mathHHalf);
                            path.lineTo(newX, mathHHalf);
                            path.lineTo(newX, newY);
                            path.lineTo(0 + mathHHalf, newY);
                            path.lineTo(0 + mathHHalf, mathHHalf);
                        } else {
                            // 划线
                            path.moveTo(0, mathHHalf);
                            // A plain line is drawn across the block width along the top, offset
                            // by half the stroke.
                            path.lineTo(newWbW + 0, mathHHalf);
                        }
                        // A single stroked path draws either the open rectangle or the line, using
                        // the anti-aliased paint set up above.
                        ixvodorBlockCanvas.drawPath(path, paint);
                    } catch (Exception err) {
                        System.out.println("重绘线、线框至图片异常，原因：" + err.toString());
                    }
                }
                //判断块为图片
                if (ixvodorBlockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    // A filled, anti-aliased paint is used for the bitmap. Together with the
                    // canvas filter it smooths the scaled image before thresholding.
                    Paint drawLinePaint = new Paint();
                    drawLinePaint.setStrokeWidth(1f);
                    drawLinePaint.setAntiAlias(true);
                    drawLinePaint.setStyle(Paint.Style.FILL);
                    // The flag starts true and is only cleared after a successful draw, so a
                    // missing bitmap, a failed copy or an exception all skip the block.
                    boolean isBackImage = true;
                    if (ixvodorBlockParamHelper.getBitmap() != null) {
                        Bitmap image = ixvodorBlockParamHelper.getBitmap();
                        //复制调整新Bitmap材质
                        Bitmap newBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
                        // Bitmap.copy gives a mutable ARGB_8888 bitmap or null. When it is null
                        // the flag stays true and the block is dropped.
                        if (newBitmap != null) {
                            try {
                                //缩放参数
                                Matrix matrix = new Matrix();
                                //压缩到实际的比例
                                matrix.postScale(1f / ixvodorBlockParamHelper.getImageScaleMultiple(), 1f / ixvodorBlockParamHelper.getImageScaleMultiple());
                                //图片中间对称点，在块所有位置的中心位置
                                //计算X轴偏移
                                float bitmapXOffset = (newWbW - newBitmap.getWidth() / ixvodorBlockParamHelper.getImageScaleMultiple()) / 2;
                                //计算Y轴偏移
                                float bitmapYOffset = (newWbH - newBitmap.getHeight() / ixvodorBlockParamHelper.getImageScaleMultiple()) / 2;
                                //图片偏移到中间位置
                                matrix.postTranslate(bitmapXOffset, bitmapYOffset);
                                // The image is shrunk by its scale multiple and centred in the
                                // block. Example: block 100x50, bitmap 200x100 and multiple 4 give
                                // a 50x25 image drawn at offset (25, 12.5).
                                ixvodorBlockCanvas.drawBitmap(newBitmap, matrix, drawLinePaint);
                                //恢复原来位置
                                matrix.postTranslate(-bitmapXOffset, -bitmapYOffset);
                                // Marks the block as drawn, so it goes on to rotation and
                                // placement.
                                isBackImage = false;
                            } catch (Exception err) {
                                System.out.println("重写图像至图片异常，原因：" + err.toString());
                                isBackImage = true;
                            } finally {
                                //判断，有图片就回收图片
                                if (newBitmap != null && !newBitmap.isRecycled()) {
                                    // Only the copy is recycled; the bitmap held by the block
                                    // parameters is left alone.
                                    newBitmap.recycle();
                                }
                            }
                        }
                    }
                    // 没有图片或图片绘制失败时跳过该块
                    if (isBackImage) {
                        // An image block with nothing drawn is never placed on the label.
                        continue;
                    }
                }
                //旋转处理
                Matrix oldMatrix = new Matrix();
                // The block bitmap is turned about its centre by the block rotation.
                // Bitmap.createBitmap grows the bounds to hold the turned content, so angles other
                // than multiples of 90 enlarge the bitmap.
                oldMatrix.setRotate(ixvodorBlockRotation, ixvodorBlockBitmap.getWidth() / 2f, ixvodorBlockBitmap.getHeight() / 2f);
                Bitmap rotationBm = Bitmap.createBitmap(ixvodorBlockBitmap, 0, 0, ixvodorBlockBitmap.getWidth(), ixvodorBlockBitmap.getHeight(), oldMatrix, false);
                //添加文字块到主画布处理
                Rect mainRect = new Rect(0, 0, newLabelWidth, newLabelHeight);
                //判断起始合理的tltX，TLtY位置
                int blockW = rotationBm.getWidth();
                // Placement uses the rotated size, so a block turned 90 degrees has its width and
                // height swapped.
                int blockH = rotationBm.getHeight();
                int realShowBlockLeft = newWbLeft;
                int realShowBlockTop = newWbTop;
                //左右位置上下不能越界
                int realShowBlockRight = realShowBlockLeft + blockW;
                // The block's rectangle in unrotated label coordinates, starting at the DPI-scaled
                // position.
                int realShowBlockBottom = realShowBlockTop + blockH;
                //判断块参数是否做出改变
                Rect blockRect = new Rect(realShowBlockLeft, realShowBlockTop, realShowBlockRight, realShowBlockBottom);
                // The rectangle returned by getNewBlockRect is used as the part of the block that
                // is shown on the label. An empty result drops the block and recycles its bitmap.
                Rect newBlockRect = ixvodorPrinterManager.getNewBlockRect(mainRect, blockRect);
                if (!newBlockRect.isEmpty()) {
                    // 在原生标签位置从（0，0）剪裁出块区域树, 进行计算处理
                    realShowBlockLeft = newBlockRect.left - newWbLeft;
                    // The crop offset inside the rotated block. Example: block left -10 with a
                    // shown left of 0 starts the crop 10 pixels into the block.
                    realShowBlockTop = newBlockRect.top - newWbTop;
                    int width = newBlockRect.width();
                    int height = newBlockRect.height();
                    // Only the shown part is kept, so nothing is drawn outside the label bounds.
                    Bitmap newWbRecBitmap = Bitmap.createBitmap(rotationBm, realShowBlockLeft, realShowBlockTop, width, height, null, false);
                    if (!rotationBm.isRecycled()) {
                        // 回收资源
                        rotationBm.recycle();
                    }
                    //根据旋转向角度去适配层
                    // 旋转类型重新计算旋转
                    int oldLeft = Math.max(newWbLeft, 0);
                    // Negative positions are clamped to 0 because the cropped piece already starts
                    // at the label edge.
                    int oldTop = Math.max(newWbTop, 0);
                    //根据旋转换，调整当前层坐标放置准确位置
                    Matrix labelToMatrix = new Matrix();
                    // The piece is turned by the label rotation to match the main canvas, which
                    // was turned the same way.
                    labelToMatrix.setRotate(labelRotation * 90, newWbRecBitmap.getWidth() / 2f, newWbRecBitmap.getHeight() / 2f);
                    Bitmap allBitmap = Bitmap.createBitmap(newWbRecBitmap, 0, 0, newWbRecBitmap.getWidth(), newWbRecBitmap.getHeight(), labelToMatrix, false);
                    //根据旋转方向去适配层点位置
                    //参照物
                    int[] header = new int[]{oldLeft, oldTop};
                    // Maps the block's unrotated top-left into the turned canvas. Example, label
                    // 200x100, block at (20,10) sized 50x30: rotation 1 gives (100-10-30, 20) =
                    // (60,20), rotation 2 gives (200-20-50, 100-10-30) = (130,60), and rotation 3
                    // gives (10, 130).
                    int[] leftReverse = new int[]{oldTop, newLabelWidth - (oldLeft) - newBlockRect.width()};
                    int[] bottomReverse = new int[]{newLabelWidth - (oldLeft) - newBlockRect.width(), newLabelHeight - (oldTop) - newBlockRect.height()};
                    int[] rightReverse = new int[]{newLabelHeight - (oldTop) - newBlockRect.height(), oldLeft};
                    Point labelBlockPosionPoint = new Point(0, 0);
                    switch (labelRotation) {
                        // Rotation 0 and any value other than 1 to 3 keep the unrotated position.
                        default:
                            labelBlockPosionPoint.x = header[0];
                            labelBlockPosionPoint.y = header[1];
                            break;
                        case 1:
                            labelBlockPosionPoint.x = rightReverse[0];
                            labelBlockPosionPoint.y = rightReverse[1];
                            break;
                        case 2:
                            labelBlockPosionPoint.x = bottomReverse[0];
                            labelBlockPosionPoint.y = bottomReverse[1];
                            break;
                        case 3:
                            labelBlockPosionPoint.x = leftReverse[0];
                            labelBlockPosionPoint.y = leftReverse[1];
                            break;
                    }
                    // 避免越界
                    if (labelBlockPosionPoint.x < 0) {
                        // Negative coordinates are clamped to 0, so a piece is never placed partly
                        // above or left of the canvas.
                        labelBlockPosionPoint.x = 0;
                    }
                    if (labelBlockPosionPoint.y < 0) {
                        labelBlockPosionPoint.y = 0;
                    }
                    //添加标签地址和主图层的基本区域
                    canvas.drawBitmap(allBitmap, labelBlockPosionPoint.x, labelBlockPosionPoint.y, null);
                    //保存每个可以调试
                    ixvodorPrinterManager.getInstance().saveDebugImage(allBitmap, "block_" + (m + 1));
                    // By now the piece has been drawn on the main canvas and given to
                    // saveDebugImage as block_1, block_2 and so on. Only after that is it
                    // recycled.
                    if (!allBitmap.isRecycled()) {
                        // 回收资源
                        allBitmap.recycle();
                    }
                } else {
                    // Path for a block with no visible part: only its rotated bitmap is released.
                    if (!rotationBm.isRecycled()) {
                        // 回收资源
                        rotationBm.recycle();
                    }
                }
            }
            //到第二个转换和移除计算，切割加进列表
            // 要跳的行的字节
            Bitmap linkTObitmap = Bitmap.createBitmap(nozzleSize, mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // The label is redrawn onto a bitmap exactly as wide as the nozzle row. Example: a
            // 208-dot label on a 384-dot head leaves columns 208 to 383 transparent, which become
            // 0 bits. A wider label is cut at the right edge.
            Canvas linkCanvas = new Canvas(linkTObitmap);
            linkCanvas.drawColor(Color.TRANSPARENT);
            linkCanvas.setDrawFilter(paintFiltler);
            linkCanvas.drawBitmap(mainBitmap, 0, 0, null);
            // The main bitmap is no longer needed once copied and is recycled here.
            if (!mainBitmap.isRecycled()) {
                // 回收资源
                mainBitmap.recycle();
            }
            // From here on mainBitmap refers to the nozzle-width copy.
            mainBitmap = linkTObitmap;
            //将转换的整行点阵放入集合
            bitmapArrayList.add(mainBitmap);
            // 保存转换后的图片
            for (int i = 0; i < bitmapArrayList.size(); i++) {
                // The list holds only the one full-label bitmap, so this loop runs once. Its debug
                // image is saved as label_1.
                Bitmap bitmap = bitmapArrayList.get(i);
                ixvodorPrinterManager.getInstance().saveDebugImage(bitmap, "label_" + (i + 1));
                // 获取图片的宽高
                int width = Math.min(bitmap.getWidth(), nozzleSize);
                // Rows are capped at labelPrintHeight and columns at the nozzle width.
                int height = Math.min(bitmap.getHeight(), labelPrintHeight);
                // 计算用于存储点阵数据的字节数组的宽高
                int byteWidth = width / 8;
                // Bytes per row, rounded up. Example: 384 dots gives 48 bytes and 390 dots gives
                // 49.
                if (width % 8 > 0) {
                    // 补齐标签宽度
                    byteWidth += 1;
                }
                // 一包单片点阵长度（一组图片的高）
                int onePegHeight = byteLength / byteWidth;
                // Rows per chunk are 4096 / byteWidth. Example: 48 bytes per row gives 85 rows, so
                // 300 rows need 3 full chunks plus one of 45. Over 4096 bytes per row gives 0
                // here, and the division throws into the outer catch.
                int onePegTotal = height / onePegHeight;
                if (height % onePegHeight > 0) {
                    // 补齐标签高度
                    onePegTotal += 1;
                }
                // Chunks are added in ascending top offset, so the list order is the print order.
                for (int i2 = 0; i2 < onePegTotal; i2++) {
                    // 计算出标签高度方向占的包数, 判断不足整数组单独处理
                    int newByteHeight = i2 == onePegTotal - 1 ? height - (i2 * onePegHeight) : onePegHeight;
                    // Each chunk starts right below the previous one. The last chunk takes only
                    // the rows that are left.
                    int bytelTop = i2 * onePegHeight;
                    // 剪裁出一段图片
                    Bitmap every = Bitmap.createBitmap(bitmap, 0, bytelTop, width, newByteHeight);
                    // Raw dot data: newByteHeight rows of byteWidth bytes each, filled as each
                    // byte's 8 bits are complete.
                    byte[] pointBytes = new byte[byteWidth * newByteHeight];
                    int[] pixels = new int[width * newByteHeight];
                    every.getPixels(pixels, 0, width, 0, 0, width, every.getHeight());
                    // dotConvertValue is the per-channel threshold. A channel at or above it
                    // becomes 255 and one below it becomes 0.
                    int dpiValue = ixvodorPrinterManager.dotConvertValue;
                    for (int i3 = 0; i3 < newByteHeight; i3++) {
                        StringBuilder sb = new StringBuilder();
                        for (int i4 = 0; i4 < width; i4++) {
                            //这里Y * W 端口打印的Y轴 赋值点阵需要像素所在Y轴*端口Y轴总Pixel
                            int index = (i3 * width) + i4;
                            // The guard ends the row early if the index would run past the pixel
                            // buffer.
                            if (index > pixels.length) {
                                break;
                            }
                            int pixel = pixels[index];
                            //实际像素值存储颜色计算
                            int realPixelCount = pixel;
                            // The mask keeps the alpha byte. The arithmetic shift makes alpha of
                            // 128 or more negative, but shifting back by 24 below restores the
                            // same top byte.
                            int intA = (realPixelCount & -16777216) >> 24;
                            //判断阈值计算黑白，255 = 白色，0 = 黑色
                            int intR = (realPixelCount & 16711680) >> 16 >= dpiValue ? 255 : 0;
                            // Red, green and blue are each snapped to 0 or 255 on their own, so a
                            // colour may become pure white, pure black or a saturated mix.
                            int intG = (realPixelCount & '\uff00') >> 8 >= dpiValue ? 255 : 0;
                            int intB = (realPixelCount & 255) >= dpiValue ? 255 : 0;
                            //赋值新的颜色值
                            int newColor = 0 | intA << 24;
                            newColor |= intR << 16;
                            newColor |= intG << 8;
                            newColor |= intB;
                            // A bit is 0 only if the snapped pixel is fully transparent (0) or
                            // opaque white. Anything else prints. Example: with a threshold of
                            // 128, opaque 0xFFC8C8C8 becomes white and gives 0, while a
                            // half-transparent white gives 1.
                            int calorPosion = newColor;
                            //255255255 为一个字节，每个字节判断黑白打印
                            sb.append((calorPosion == Color.TRANSPARENT || calorPosion == Color.WHITE) ? "0" : "1");
                            // At the last pixel of a row the pending bits are filled with zeros to
                            // make a byte. This matters only when the width is not a multiple of
                            // 8.
                            if (i4 == width - 1 && sb.length() < 8) {
                                int padCount = 8 - sb.length();
                                for (int ib = 0; ib < padCount; ib++) {
                                    sb.append("0");
                                }
                            }
                            //累计成字节
                            if (sb.length() == 8) {
                                // Bits are packed first pixel first, so the leftmost pixel is the
                                // high bit. Example: "10000001" gives 129.
                                int sbInt = Integer.parseInt(sb.toString(), 2);
                                //最终画点凭借数值点阵
                                int positionInt = (((((i4 + 7) / 8) * 8) + 1) / 8) - 1 + i3 * byteWidth;
                                // Byte index within the row. For i4 = 8k+7 the expression yields
                                // k. Example: width 390 and i4 = 389 give 396/8*8 = 392, then
                                // 393/8 = 49, minus 1 = 48, the 49th byte. The row offset i3 *
                                // byteWidth is added.
                                pointBytes[positionInt] = (byte) (sbInt & 255);
                                //根据奇偶数交换位置
                                if ((positionInt + 1) % 2 == 0) {
                                    // When an odd overall index is written, it swaps with the byte
                                    // before it, so each pair is stored high index first. Indices
                                    // count across rows, so with an odd byteWidth the pairs cross
                                    // row boundaries.
                                    byte number = pointBytes[positionInt - 1];
                                    pointBytes[positionInt - 1] = pointBytes[positionInt];
                                    pointBytes[positionInt] = number;
                                }
                                //累计完成操作重置sb
                                sb = new StringBuilder();
                            }
                        }
                    }
                    // Metadata for one chunk: width in dots, rows, left always 0, and top as the
                    // chunk's row offset within the label.
                    ixvodorPrinterByteArrayHelper ixvodorBABytes = new ixvodorPrinterByteArrayHelper();
                    ixvodorBABytes.setWidth(width);
                    ixvodorBABytes.setHeight(newByteHeight);
                    ixvodorBABytes.setLeft(0);
                    ixvodorBABytes.setTop(bytelTop);
                    // The raw bytes are stored LZO1X-compressed, so the size limit applies before
                    // compression.
                    ixvodorBABytes.setByteArray(LZOUtil.lzo1xCompress(pointBytes));
                    byteArrayHelperArrayList.add(ixvodorBABytes);
                    if (every != null && !every.isRecycled()) {
                        // 回收资源
                        every.recycle();
                    }
                }
                // The nozzle-width bitmap is released once all its chunks are built.
                if (bitmap != null && !bitmap.isRecycled()) {
                    // 回收资源
                    bitmap.recycle();
                }
            }
            // 回收资源
            bitmapArrayList.clear();
            // The caller's background bitmap is recycled and removed from the label parameters, so
            // the next render starts with no background.
            if (labelParamHelper.getBackground() != null && !labelParamHelper.getBackground().isRecycled()) {
                labelParamHelper.getBackground().recycle();
                labelParamHelper.setBackground(null);
            }

            // mainBitmap is the same object recycled in the loop above, so the isRecycled check
            // keeps it from being recycled twice.
            if (mainBitmap != null && !mainBitmap.isRecycled()) {
                // 回收资源
                mainBitmap.recycle();
            }
        } catch (Exception ex) {
            // Any failure in the steps above is printed and turned into a null result, and no
            // partial list is returned.
            System.out.println("生成块点阵内容异常，原因：" + ex.toString());
            return null;
        }
        // On success the list holds one compressed chunk per group of rows, in order from the top
        // of the label.
        return byteArrayHelperArrayList;
    }

    // 缩放比（纵坐标）
    public static float verticalScale = 1.4778326F;
}
