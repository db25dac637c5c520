/*
 * Turns a label description into compressed printer dot data. A label-sized bitmap, blank or made
 * from a scaled background, is rotated by printDirection quarter turns. Each text, line/frame or
 * image block is drawn into its own scaled bitmap, rotated by the block's angle, clipped to the
 * label and placed on the rotated label at a spot that depends on the direction. The finished
 * label is centred on a canvas of the printer's maximum width and cut into bands of 56 or 85 rows.
 * Each band becomes a one-bit-per-pixel byte array, LZO-compressed, and is returned with its top
 * row. Any exception yields null instead of a list.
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
 * Stateless apart from the static verticalScale, so one shared instance from getInstance serves
 * every caller.
 */
public class CreateM1DotArray {

    /**
     * Public and static, overwritten with vScale at the start of every conversion, so it always
     * holds the vertical scale of the most recent call rather than per-call state.
     */
    public static float verticalScale = 1.0f;
    //----------------------------------------------------------------------------------------------

    private volatile static CreateM1DotArray instance = null;

    //获取单例
    public static CreateM1DotArray getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, the
        // inner test stops two threads that both saw null from each creating one, and the volatile
        // field makes the constructed object visible to other threads.
        if (instance == null) {
            synchronized (CreateM1DotArray.class) {
                if (instance == null) {
                    instance = new CreateM1DotArray();
                }
            }
        }
        return instance;
    }

    //----------------------------------------------------------------------------------------------

    //功    能：在标签位图上绘制块并转为点阵数组
    //参    数：ixvodorPrinterLabelParamHelper labelParamHelper 标签参数     （必填）
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForM1(ixvodorPrinterLabelParamHelper labelParamHelper,
                                                                             int labelWidthDot,
                                                                             int labelHeightDot, int printDirection, float hScale, float vScale, int maxDotArrayWidth) {
        // labelWidthDot and labelHeightDot are the unscaled label size; printDirection is a count
        // of quarter turns (0 to 3); maxDotArrayWidth is the printer row width in bytes. Every
        // step sits inside this try, so any failure prints the exception and the method returns
        // null instead of a partial list.
        try {

            //-------------------------------------
            //获取标签放大倍数
            //-------------------------------------
            verticalScale = vScale;

            //-------------------------------------
            //创建数据集合
            //-------------------------------------
            ArrayList<ixvodorPrinterByteArrayHelper> byteArrayHelperArrayList = new ArrayList<>();
            ArrayList<Bitmap> labelBitmapList = new ArrayList<>();
            // maxDotArrayWidth counts bytes, so eight pixels each: for example 72 bytes gives a
            // 576-pixel-wide output canvas.
            int maxWidth = maxDotArrayWidth * 8;
            // Caps how many rows are read when slicing; it is set to whichever label dimension
            // becomes the height after rotation.
            int maxHeight;

            //-------------------------------------
            //创建标签底板
            //-------------------------------------
            int labelExportBitmapWidth;
            int labelExportBitmapHeight;

            //需要翻转标签输出图的宽高
            if (printDirection == 1 || printDirection == 3) {
                // For a 90 or 270 degree direction the label is drawn unrotated but will be
                // turned, so its width takes the vertical scale and its height the horizontal one.
                labelExportBitmapWidth = ixvodorPrinterManager.MathFloat(labelWidthDot * vScale);
                labelExportBitmapHeight = ixvodorPrinterManager.MathFloat(labelHeightDot * hScale);
                //旋转后标签输出图的高度
                maxHeight = labelExportBitmapWidth;

                //校正数字必须是8的倍数
                if (labelExportBitmapHeight < 8) {
                    // This height becomes the printed row width after the quarter turn, so it must
                    // fill whole bytes: 5 becomes 8, and 203 (remainder 3) gets 5 added to reach
                    // 208.
                    labelExportBitmapHeight = 8;
                } else if (labelExportBitmapHeight % 8 > 0) {
                    labelExportBitmapHeight += 8 - (labelExportBitmapHeight % 8);
                }
            } else {
                // Without a quarter turn the width is the printed row width, so the width, not the
                // height, is the value rounded up to a multiple of eight.
                labelExportBitmapWidth = ixvodorPrinterManager.MathFloat(labelWidthDot * hScale);
                labelExportBitmapHeight = ixvodorPrinterManager.MathFloat(labelHeightDot * vScale);
                maxHeight = labelExportBitmapHeight;

                //校正数字必须是8的倍数
                if (labelExportBitmapWidth < 8) {
                    labelExportBitmapWidth = 8;
                } else if (labelExportBitmapWidth % 8 > 0) {
                    labelExportBitmapWidth += 8 - (labelExportBitmapWidth % 8);
                }
            }

            // Clears no flags and sets anti-aliasing and bitmap filtering on every draw made
            // through a canvas that uses this filter.
            PaintFlagsDrawFilter labelPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Bitmap labelBitmap;
            if (labelParamHelper.getBackground() != null) {
                // The background is stretched to the exact output size without filtering; without
                // one a blank ARGB bitmap of that size is made.
                labelBitmap = Bitmap.createScaledBitmap(labelParamHelper.getBackground(), labelExportBitmapWidth, labelExportBitmapHeight, false);
            } else {
                labelBitmap = Bitmap.createBitmap(labelExportBitmapWidth, labelExportBitmapHeight, Bitmap.Config.ARGB_8888);
            }
            Matrix labelMatrix = new Matrix();
            // Example: direction 3 gives 270 degrees; the same angle is applied again to every
            // block before it is placed.
            float degrees = (printDirection) * 90;
            labelMatrix.setRotate(degrees, labelBitmap.getWidth() / 2.0f, labelBitmap.getHeight() / 2.0f);
            //生成旋转位图
            Bitmap rotatedBitmap = Bitmap.createBitmap(labelBitmap, 0, 0, labelBitmap.getWidth(), labelBitmap.getHeight(), labelMatrix, false);
            Canvas rotatedCanvas = new Canvas(rotatedBitmap);
            // A missing background is filled white so undrawn pixels read as opaque white and
            // produce no dots; drawing transparent over a background blends nothing and leaves it
            // unchanged.
            if (labelParamHelper.getBackground() == null) {
                rotatedCanvas.drawColor(Color.WHITE);
            } else {
                rotatedCanvas.drawColor(Color.TRANSPARENT);
            }
            rotatedCanvas.setDrawFilter(labelPaintFlagsDrawFilter);

            //-------------------------------------
            //逐个渲染块内容
            //-------------------------------------
            for (int i = 0; i < labelParamHelper.getBlockParamList().size(); i++) {
                //1.---------获取块参数---------
                ixvodorPrinterBlockParamHelper blockParamHelper = labelParamHelper.getBlockParamList().get(i);
                // This is the block's own Paint object, so the settings changed on it below, such
                // as turning anti-aliasing off, stay on it after this call.
                Paint blockPaint = blockParamHelper.getPaint();
                // The modulo keeps the sign, so 450 becomes 90 while -90 stays -90.
                float blockRotate = blockParamHelper.getRotation() % 360.0f;
                float drawBlockMaxWidth = blockParamHelper.getWidth();
                float drawBlockHeight = blockParamHelper.getHeight();

                // Despite its name, blockWidth holds the block's left coordinate.
                float blockWidth = blockParamHelper.getLeft();
                float blockTop = blockParamHelper.getTop();

                // A text block's drawing width grows to its widest line, using the first value
                // from getPaintMeasureTextSize, but never shrinks below the block width; a text
                // block with a null line list is skipped entirely.
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    String[] newBlockTextList = blockParamHelper.getBlockTextParamList();
                    if (newBlockTextList == null) {
                        continue;
                    }
                    float[] tmpTextSizeArray;
                    for (int j = 0; j < newBlockTextList.length; j++) {
                        String tmpText = newBlockTextList[j];
                        tmpTextSizeArray = ixvodorPrinterManager.getPaintMeasureTextSize(tmpText, blockParamHelper.isVerticalText(), blockPaint);
                        drawBlockMaxWidth = Math.max(drawBlockMaxWidth, tmpTextSizeArray[0]);
                    }
                }

                int drawBlockWidth = ixvodorPrinterManager.MathFloat(drawBlockMaxWidth);
                int drawBlockHeight2 = ixvodorPrinterManager.MathFloat(drawBlockHeight);

                //块起始坐标
                int blockLeft = ixvodorPrinterManager.MathFloat(blockWidth);
                // These are still unscaled label coordinates; the scaling just below turns them
                // into pixels of the unrotated label bitmap.
                int blockTop2 = ixvodorPrinterManager.MathFloat(blockTop);

                //缩放块起始坐标
                int scaledBlockLeft;
                int scaledBlockTop;
                // The axes follow the same swap as the label size: with a quarter-turn direction,
                // left takes vScale and top takes hScale.
                if (printDirection == 1 || printDirection == 3) {
                    scaledBlockLeft = ixvodorPrinterManager.MathFloat(blockLeft * vScale);
                    scaledBlockTop = ixvodorPrinterManager.MathFloat(blockTop2 * hScale);
                } else {
                    scaledBlockLeft = ixvodorPrinterManager.MathFloat(blockLeft * hScale);
                    scaledBlockTop = ixvodorPrinterManager.MathFloat(blockTop2 * vScale);
                }

                //最终旋转角度及块
                float finalAngle = (degrees + blockRotate) % 360.0f;

                int exportBlockWidth, exportBlockHeight;
                if (finalAngle == 90 || finalAngle == 270) {
                    exportBlockWidth = ixvodorPrinterManager.MathFloat(drawBlockWidth * vScale);
                    exportBlockHeight = ixvodorPrinterManager.MathFloat(drawBlockHeight2 * hScale);
                } else {
                    exportBlockWidth = ixvodorPrinterManager.MathFloat(drawBlockWidth * hScale);
                    exportBlockHeight = ixvodorPrinterManager.MathFloat(drawBlockHeight2 * vScale);
                }

                // A block that scales to zero or negative size is dropped, because a bitmap cannot
                // be created with such dimensions.
                if (exportBlockWidth <= 0 || exportBlockHeight <= 0) {
                    continue;
                }

                //2.---------重写块内容到位图---------
                //创建块位图
                Bitmap tmpBitmap = Bitmap.createBitmap(exportBlockWidth, exportBlockHeight, Bitmap.Config.ARGB_8888);
                Canvas tmpCanvas = new Canvas(tmpBitmap);
                tmpCanvas.drawColor(Color.TRANSPARENT);

                if (finalAngle == 90 || finalAngle == 270) {
                    tmpCanvas.scale(vScale, hScale); // 缩放
                } else {
                    tmpCanvas.scale(hScale, vScale); // 缩放
                }
                // Text gets no anti-alias draw filter, and below its paint has anti-aliasing and
                // dithering turned off, so glyph edges stay hard for the black-and-white
                // threshold.
                if (blockParamHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    tmpCanvas.setDrawFilter(labelPaintFlagsDrawFilter);
                }

                //(1)重写文本到位图
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        if (blockParamHelper.getBlockTextParamList() != null) {

                            //整理好数据Paint
                            blockPaint.setAntiAlias(false);
                            blockPaint.setDither(false);

                            Paint.FontMetrics fontMetrics = blockPaint.getFontMetrics();

                            // Line count is the block height divided by the measured height of the
                            // first line, rounded and then clamped between one and the number of
                            // strings. Example: height 60 and a line height of 20 give 3 lines,
                            // cut to 2 if only two strings exist. Strings past this count are not
                            // drawn.
                            int textLineCount = Math.round(drawBlockHeight2 / ixvodorPrinterManager.getPaintMeasureTextSize(blockParamHelper.getBlockTextParamList()[0], blockParamHelper.isVerticalText(), blockPaint)[1]);

                            //最小1行
                            if (textLineCount < 1) {
                                textLineCount = 1;
                            }
                            //最大文本行数
                            if (textLineCount > blockParamHelper.getBlockTextParamList().length) {
                                textLineCount = blockParamHelper.getBlockTextParamList().length;
                            }

                            //每个行高
                            int textHeight = drawBlockHeight2 / textLineCount;

                            // textY moves down one line height after each line; textX keeps
                            // whatever an alignment branch last set, which stays 0 for
                            // left-aligned horizontal text.
                            float textX = 0;
                            float textY = 0;
                            //根据文本方向绘制文本
                            for (int j = 0; j < textLineCount; j++) {
                                //文本内容
                                String text = blockParamHelper.getBlockTextParamList()[j];
                                if (text == null) {
                                    continue;
                                }

                                //判断是否垂直文本
                                if (blockParamHelper.isVerticalText()) {
                                    // Vertical text always draws with a left-aligned paint and
                                    // imitates the requested alignment with offsetX. Example:
                                    // width 100 and text measuring 40 give an offset of 30 for
                                    // centre and 60 for right. The block's alignment is restored
                                    // after the line.
                                    Paint.Align paintAlign = blockParamHelper.getPaintTextAlign();
                                    float offsetX = 0;
                                    if (paintAlign != Paint.Align.LEFT) {
                                        blockPaint.setTextAlign(Paint.Align.LEFT);
                                        if (paintAlign == Paint.Align.CENTER) {
                                            offsetX = (drawBlockWidth - ixvodorPrinterManager.getPaintMeasureTextSize(text, blockParamHelper.isVerticalText(), blockPaint)[0]) / 2f;
                                        } else {
                                            offsetX = drawBlockWidth - ixvodorPrinterManager.getPaintMeasureTextSize(text, blockParamHelper.isVerticalText(), blockPaint)[0];
                                        }
                                    }

                                    //垂直文本绘制
                                    float textHeightCount = 0;
                                    // save and restore keep this line's rotation and shift from
                                    // affecting later lines or the other drawing on this canvas.
                                    tmpCanvas.save();
                                    tmpCanvas.rotate(-90, textX, textY);
                                    tmpCanvas.translate(-textHeight, offsetX);
                                    for (int k = 0; k < text.length(); k++) {
                                        char c = text.charAt(k);
                                        float[] textSize = ixvodorPrinterManager.getPaintMeasureFontSize(c, blockParamHelper.isVerticalText(), blockPaint);
                                        // Centres each glyph in its cell: half the character size
                                        // minus the midpoint of ascent (negative) and descent.
                                        // Example: size 24, ascent -22 and descent 6 give 12 + 8 =
                                        // 20 as the baseline offset.
                                        float offsetTextY = textSize[0] / 2;

                                        float newFontMetricsTop = fontMetrics.ascent;
                                        float newFontMetricsBottom = fontMetrics.descent;
                                        offsetTextY = offsetTextY - (newFontMetricsTop + newFontMetricsBottom) / 2;

                                        //绘制文字
                                        tmpCanvas.drawText(String.valueOf(c), textX, textY + textHeightCount + offsetTextY, blockPaint);

                                        //判断是否需要绘制下划线
                                        if (blockParamHelper.getPaintTextUnderLine()) {
                                            Paint textLinePaint = new Paint();
                                            textLinePaint.setStrokeWidth(2);
                                            float startX = textX;
                                            float endX = textSize[1];
                                            float startY = textY + textHeightCount + textSize[0] - 2f;
                                            float endY = startY;
                                            if (blockRotate == 180) {
                                                startX = textX + textSize[1];
                                                endX = textX;
                                            }
                                            tmpCanvas.drawLine(startX, startY, endX, endY, textLinePaint);
                                        }
                                        // Advancing by each character's measured size stacks the
                                        // characters one after another along the line.
                                        textHeightCount += textSize[0];
                                    }
                                    tmpCanvas.restore();

                                    blockPaint.setTextAlign(paintAlign);

                                } else {
                                    //绘制水平文本
                                    float textSizeOffsetX = 0;
                                    // A skewed paint leans the glyphs by about tan(|skew|) times
                                    // the line height, taking the skew as radians. Centre and
                                    // right anchors are pulled back by that lean. Example: skew
                                    // -0.25 and height 40 lean about 10.2 pixels, so centring in
                                    // width 100 starts at about 44.9 instead of 50.
                                    if (blockPaint.getTextSkewX() != 0) {
                                        float y = textHeight;
                                        float basicTextSizeX = (float) Math.tan(Math.abs(blockPaint.getTextSkewX())) * y;

                                        textSizeOffsetX = basicTextSizeX;

                                        switch (blockParamHelper.getPaintTextAlign()) {
                                            case CENTER:
                                                textX = drawBlockWidth / 2f - textSizeOffsetX / 2f;
                                                break;
                                            case RIGHT:
                                                textX = drawBlockWidth - textSizeOffsetX;
                                                break;
                                        }

                                        float newFontMetricsTop = fontMetrics.ascent;
                                        float newFontMetricsBottom = fontMetrics.descent;

                                        //校正文本中线至行的中线
                                        float offsetTextY = textHeight / 2f - (newFontMetricsTop + newFontMetricsBottom) / 2;
                                        tmpCanvas.drawText(text, textX, textY + offsetTextY, blockPaint);

                                        //判断是否需要绘制下划线
                                        if (blockParamHelper.getPaintTextUnderLine()) {
                                            Paint textLinePaint = new Paint();
                                            textLinePaint.setStrokeWidth(2);

                                            float startX = textX;
                                            float endX;
                                            // The underline runs 2 pixels above the bottom of the
                                            // line with a 2-unit stroke. Its start is worked back
                                            // from the anchor because a centre anchor marks the
                                            // text middle and a right anchor its end.
                                            float startY = textHeight + textY - 2f;
                                            float endY = startY;
                                            switch (blockParamHelper.getPaintTextAlign()) {
                                                case CENTER:
                                                    startX = textX - blockPaint.measureText(text) / 2f;
                                                    break;
                                                case RIGHT:
                                                    startX = textX - blockPaint.measureText(text);
                                                    break;
                                            }

                                            endX = startX + blockPaint.measureText(text);
                                            tmpCanvas.drawLine(startX, startY, endX, endY, textLinePaint);
                                        }

                                    } else {
                                        // Without skew the anchor is the block middle for centre
                                        // and the block edge for right, matching a paint drawing
                                        // centre- or right-aligned text about that point.
                                        switch (blockParamHelper.getPaintTextAlign()) {
                                            case CENTER:
                                                textX = drawBlockWidth / 2f;
                                                break;
                                            case RIGHT:
                                                textX = drawBlockWidth;
                                                break;
                                        }

                                        float newFontMetricsTop = fontMetrics.ascent;
                                        float newFontMetricsBottom = fontMetrics.descent;

                                        //校正文本中线至行的中线
                                        float offsetTextY = textHeight / 2f - (newFontMetricsTop + newFontMetricsBottom) / 2;
                                        tmpCanvas.drawText(text, textX, textY + offsetTextY, blockPaint);

                                        //判断是否需要绘制下划线
                                        if (blockParamHelper.getPaintTextUnderLine()) {
                                            Paint textLinePaint = new Paint();
                                            textLinePaint.setStrokeWidth(2);

                                            float startX = textX;
                                            float startY = textHeight + textY - 2f;
                                            float endY = startY;

                                            switch (blockParamHelper.getPaintTextAlign()) {
                                                case CENTER:
                                                    startX = textX - blockPaint.measureText(text) / 2f;
                                                    break;
                                                case RIGHT:
                                                    startX = textX - blockPaint.measureText(text);
                                                    break;
                                            }

                                            tmpCanvas.drawLine(startX, startY, startX + blockPaint.measureText(text), endY, textLinePaint);
                                        }
                                    }
                                }

                                // Each line takes the next band of textHeight rows, whether or not
                                // anything was drawn for it.
                                textY += textHeight;
                            }
                        } else {
                            // A text block with no line list is not composited at all.
                            continue;
                        }
                    } catch (Exception e) {
                        // A failure while drawing text only prints the exception; the block is
                        // still rotated and placed with whatever was drawn before the failure.
                        System.out.println("\u91cd\u5199\u6587\u672c\u81f3\u56fe\u7247\u5f02\u5e38\uff0c\u539f\u56e0\uff1a" + e.toString());
                    }
                }

                //(2)重写线/线框到位图
                if (blockParamHelper.getViewType().toString().endsWith("line")) {
                    try {
                        Paint linePaint = new Paint();
                        linePaint.setStrokeWidth(blockParamHelper.getLineWidth());
                        linePaint.setAntiAlias(true);
                        linePaint.setStyle(Paint.Style.STROKE);

                        // 绘制矩形框
                        float left = 0; // 左上角x坐标
                        float top = 0;  // 左上角y坐标

                        // A stroke is centred on its path, so moving the path in by half the line
                        // width keeps the whole stroke inside the bitmap; a width of 4 shifts the
                        // top edge to 2.
                        float offset = blockParamHelper.getLineWidth() / 2f; //偏差
                        top += offset;

                        Path path = new Path();
                        if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // Example: width 100, height 50 and line width 4 give the outline
                            // (0,2), (98,2), (98,48), (2,48), (2,2), each edge kept half a stroke
                            // inside the block.
                            int tmpX = ixvodorPrinterManager.MathFloat(left + drawBlockMaxWidth - offset);
                            int tmpY = ixvodorPrinterManager.MathFloat(top + drawBlockHeight - 2 * offset);

                            //创建矩形框路径
                            path.moveTo(left, top);
                            path.lineTo(tmpX, top);
                            path.lineTo(tmpX, tmpY);
                            path.lineTo(left + offset, tmpY);
                            path.lineTo(left + offset, top);

                        } else {
                            //创建直线路径
                            path.moveTo(left, top);
                            // A plain line spans the block's drawing width at half a stroke below
                            // the top.
                            path.lineTo(left + drawBlockWidth, top);
                        }

                        tmpCanvas.drawPath(path, linePaint);

                    } catch (Exception e) {
                        System.out.println("\u91cd\u7ed8\u7ebf\u3001\u7ebf\u6846\u81f3\u56fe\u7247\u5f02\u5e38\uff0c\u539f\u56e0\uff1a" + e.toString());
                    }
                }

                //(3)重写图片到位图
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    Paint imagePaint = new Paint();
                    imagePaint.setStrokeWidth(1);
                    imagePaint.setAntiAlias(true);
                    imagePaint.setStyle(Paint.Style.FILL);

                    boolean is_draw = false;
                    if (blockParamHelper.getBitmap() != null) {
                        Bitmap decodeBitmap = blockParamHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        if (decodeBitmap != null) {
                            try {
                                Matrix matrix2 = new Matrix();
                                // 获取高清图像应用的缩放倍数
                                float sc = blockParamHelper.getImageScaleMultiple();

                                // 缩小图片到原来尺寸并居中
                                matrix2.postScale(1.0f / sc, 1.0f / sc);
                                float dx = (drawBlockWidth - decodeBitmap.getWidth() / sc) / 2;
                                float dy = (drawBlockHeight2 - decodeBitmap.getHeight() / sc) / 2;
                                matrix2.postTranslate(dx, dy);

                                // 绘制缩放后的图片
                                tmpCanvas.drawBitmap(decodeBitmap, matrix2, imagePaint);

                                // 撤销平移
                                matrix2.postTranslate(-dx, -dy);
                                is_draw = true;
                            } catch (Exception e) {
                                System.out.println("\u91cd\u5199\u56fe\u50cf\u81f3\u56fe\u7247\u5f02\u5e38\uff0c\u539f\u56e0\uff1a" + e.toString());
                            } finally {
                                if (!decodeBitmap.isRecycled()) {
                                    decodeBitmap.recycle();
                                }
                            }
                        }
                    }
                    if (!is_draw) {
                        continue;
                    }
                }

                //3.---------将位图旋转指定角度---------
                Matrix matrix = new Matrix();
                // Rotating about the centre swaps the sides for 90 or 270 degrees; other angles
                // produce a larger bitmap that bounds the turned block.
                matrix.setRotate(blockRotate, tmpBitmap.getWidth() / 2.0f, tmpBitmap.getHeight() / 2.0f);
                //生成旋转位图
                Bitmap tmpRotatedBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, false);

                //-------------------------------------
                //创建标签及块交集范围
                //-------------------------------------
                //标签范围
                Rect labelRect = new Rect(0, 0, labelExportBitmapWidth, labelExportBitmapHeight);

                //获取块范围
                Rect blockRect = new Rect(scaledBlockLeft, scaledBlockTop, scaledBlockLeft + tmpRotatedBitmap.getWidth(), scaledBlockTop + tmpRotatedBitmap.getHeight());
                // getNewBlockRect supplies the part of the block kept on the label; an empty
                // result drops the block after its rotated bitmap is freed.
                blockRect = ixvodorPrinterManager.getNewBlockRect(labelRect, blockRect);
                if (blockRect.isEmpty()) {
                    if (!tmpRotatedBitmap.isRecycled()) {
                        tmpRotatedBitmap.recycle();
                    }
                    continue;
                }
                // The offset of the kept part inside the block bitmap: if a block at left -10 is
                // kept from 0, cutLeft is 10 and the first 10 columns are cut off.
                int cutLeft = blockRect.left - scaledBlockLeft;
                int cutTop = blockRect.top - scaledBlockTop;
                int cutWidth = blockRect.width();
                int cutHeight = blockRect.height();

                //4.---------剪切位图---------
                Bitmap drawBitmap = Bitmap.createBitmap(tmpRotatedBitmap, cutLeft, cutTop, cutWidth, cutHeight, null, false);

                if (!tmpRotatedBitmap.isRecycled()) {
                    tmpRotatedBitmap.recycle();
                }

                //-------------------------------------
                //绘制块到标签底稿
                //-------------------------------------
                int tmpLeft = Math.max(scaledBlockLeft, 0);
                int tmpTop = Math.max(scaledBlockTop, 0);

                //逐个判断实际绘制位置
                Matrix blockMatrix = new Matrix();
                float drawAngle = degrees;
                // The cropped block is turned by the same angle as the label so it matches
                // rotatedBitmap.
                blockMatrix.setRotate(drawAngle, drawBitmap.getWidth() / 2.0f, drawBitmap.getHeight() / 2.0f);
                //生成旋转位图
                Bitmap drawRotatedBitmap = Bitmap.createBitmap(drawBitmap, 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight(), blockMatrix, false);

                //判断四个象限剪切绘制位置的计算ABCD
                int[] pointA = {tmpLeft, tmpTop};
                int[] pointB = {tmpTop, labelExportBitmapWidth - tmpLeft - cutWidth};
                int[] pointC = {labelExportBitmapWidth - tmpLeft - cutWidth, labelExportBitmapHeight - tmpTop - cutHeight};
                int[] pointD = {labelExportBitmapHeight - tmpTop - cutHeight, tmpLeft};

                Point drawPoint = new Point(0, 0);
                switch (printDirection) {
                    case 1:
                        drawPoint.x = pointD[0];
                        drawPoint.y = pointD[1];
                        break;
                    case 2:
                        drawPoint.x = pointC[0];
                        drawPoint.y = pointC[1];
                        break;
                    case 3:
                        drawPoint.x = pointB[0];
                        drawPoint.y = pointB[1];
                        break;
                    default:
                        drawPoint.x = pointA[0];
                        drawPoint.y = pointA[1];
                        break;
                }

                // A negative corner is clamped to the canvas edge.
                if (drawPoint.x < 0) {
                    drawPoint.x = 0;
                }

                if (drawPoint.y < 0) {
                    drawPoint.y = 0;
                }

                //将块绘制到标签底板位图
                rotatedCanvas.drawBitmap(drawRotatedBitmap, drawPoint.x, drawPoint.y, null);

                //******************************
                //绘制完块，保存块图片（测试用）
                //******************************
                ixvodorPrinterManager.getInstance().saveDebugImage(drawRotatedBitmap, "block_" + (i + 1));

                //释放Bitmap资源
                if (!drawRotatedBitmap.isRecycled()) {
                    drawRotatedBitmap.recycle();
                }
            }

            //-------------------------------------
            //将标签位图居中绘制到最大打印宽度的位图
            //-------------------------------------
            Bitmap labelMaxWidthBitmap = Bitmap.createBitmap(maxWidth, rotatedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas labelMaxWidthCanvas = new Canvas(labelMaxWidthBitmap);
            labelMaxWidthCanvas.drawColor(Color.TRANSPARENT);
            labelMaxWidthCanvas.setDrawFilter(labelPaintFlagsDrawFilter);
            // Example: a 576-pixel canvas and a 400-pixel label leave 88 transparent columns on
            // each side.
            int centerOffsetX = (labelMaxWidthBitmap.getWidth() - rotatedBitmap.getWidth()) / 2;
            if (centerOffsetX >= 0) {
                labelMaxWidthCanvas.drawBitmap(rotatedBitmap, centerOffsetX, 0, null);
            } else {
                //标签比最大打印宽度宽时，左右裁掉超出部分
                int cutOffsetX = Math.abs(centerOffsetX);
                Rect srcRect = new Rect(cutOffsetX, 0, rotatedBitmap.getWidth() - cutOffsetX, labelMaxWidthBitmap.getHeight());
                labelMaxWidthCanvas.drawBitmap(rotatedBitmap, srcRect, new Rect(0, 0, labelMaxWidthBitmap.getWidth(), labelMaxWidthBitmap.getHeight()), null);
            }
            // The rotated label is no longer needed once it has been copied onto the full-width
            // canvas.
            if (!rotatedBitmap.isRecycled()) {
                rotatedBitmap.recycle();
            }

            // The list only ever holds this one bitmap, so the loop below runs once.
            labelBitmapList.add(labelMaxWidthBitmap);

            //-------------------------------------
            //绘制剩余部分到标签位图
            //-------------------------------------
            for (int i = 0; i < labelBitmapList.size(); i++) {

                Bitmap labelBitmap_Rotate = labelBitmapList.get(i);

                //******************************
                //绘制完标签，保存标签图片（测试用）
                //******************************
                //保存标签到本地
                ixvodorPrinterManager.getInstance().saveDebugImage(labelBitmap_Rotate, "label_" + (i + 1));

                //解析标签图片为点阵数组
                int width = Math.min(labelBitmap_Rotate.getWidth(), maxWidth);
                int height = Math.min(labelBitmap_Rotate.getHeight(), maxHeight);

                // Bytes per row, rounding any partial byte up: 576 pixels give 72 bytes.
                int lineCount = width / 8;
                if (width % 8 > 0) {
                    lineCount += 1;
                }

                int sliceHeight;
                // Stays 0, so each slice's top is simply its first row.
                int emptyHeight_if_2_to_slice = 0;
                // Bands are 56 rows for either 300 DPI setting and 85 rows otherwise. Example: 600
                // rows at 85 give 7 full bands and an eighth of 5 rows.
                if (labelParamHelper.getHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300 || labelParamHelper.getHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea) {
                    sliceHeight = 56;
                } else {
                    sliceHeight = 85;
                }

                int sliceCount = height / sliceHeight;
                if (height % sliceHeight > 0) {
                    sliceCount += 1;
                }

                for (int i2 = 0; i2 < sliceCount; i2++) {
                    int areaHeight = sliceHeight;
                    if (i2 == sliceCount - 1) {
                        areaHeight = height - i2 * sliceHeight;
                    }
                    int areaY = i2 * sliceHeight;

                    Bitmap sliceBitmap = Bitmap.createBitmap(labelBitmap_Rotate, 0, areaY, width, areaHeight);

                    int[] pixelArray = null;
                    // One bit per pixel: lineCount bytes for each row of this band.
                    byte[] byteArray = new byte[lineCount * areaHeight];
                    pixelArray = new int[width * areaHeight];
                    sliceBitmap.getPixels(pixelArray, 0, width, 0, 0, width, sliceBitmap.getHeight());

                    // Each colour channel at or above this value counts as full and below it as
                    // empty.
                    int dotValue = ixvodorPrinterManager.dotConvertValue;
                    //循环切片Bitmap像素点
                    StringBuilder byteBuilder = new StringBuilder();
                    for (int y = 0; y < areaHeight; y++) {
                        for (int x = 0; x < width; x++) {
                            int position = y * width + x;
                            if (position > pixelArray.length) {
                                break;
                            }
                            int color = pixelArray[y * width + x];

                            int blue = color & 0x000000FF;
                            int green = (color & 0x0000FF00) >> 8;
                            int red = (color & 0x00FF0000) >> 16;
                            // The signed shift gives -1 for an opaque pixel, but shifting it back
                            // later restores the same top byte, so the alpha passes through
                            // unchanged.
                            int alpha = (color & 0xFF000000) >> 24;
                            if (red >= dotValue) {
                                red = 0xFF;
                            } else {
                                red = 0x00;
                            }
                            if (green >= dotValue) {
                                green = 0xFF;
                            } else {
                                green = 0x00;
                            }
                            if (blue >= dotValue) {
                                blue = 0xFF;
                            } else {
                                blue = 0x00;
                            }
                            color = (blue | (green << 8) | (red << 16) | (alpha << 24));

                            //判断该像素的黑白阈值定义
                            String is_black = "0";
                            // Only 0 (fully transparent black, like the centring margins) and -1
                            // (opaque white after thresholding) print as blank; any other result,
                            // including a partly transparent or coloured pixel, becomes a dot.
                            // Example: opaque grey 0x80 is blank with threshold 100 and a dot with
                            // threshold 200.
                            if (color != 0 && color != -1) {
                                is_black = "1";
                            }
                            byteBuilder.append(is_black);

                            //行末不足8位时补0
                            if (x == width - 1 && byteBuilder.length() < 8) {
                                int needSize = 8 - byteBuilder.length();
                                for (int n = 0; n < needSize; n++) {
                                    byteBuilder.append("0");
                                }
                            }

                            if (byteBuilder.length() == 8) {
                                // The first pixel is the most significant bit: "10000001" gives
                                // 129.
                                int byteValue = Integer.parseInt(byteBuilder.toString(), 2);//2进制
                                //将数据放入数组
                                int r = (x + 7) / 8 * 8;
                                int num = (r + 1) / 8 - 1 + ((lineCount) * y);
                                byteArray[num] = (byte) (byteValue & 0XFF);

                                //设定两字节交换排序
                                if ((num + 1) % 2 == 0) {
                                    byteArray[num - 1] = (byte) (byteArray[num - 1] ^ byteArray[num]);
                                    byteArray[num] = (byte) (byteArray[num - 1] ^ byteArray[num]);
                                    byteArray[num - 1] = (byte) (byteArray[num - 1] ^ byteArray[num]);
                                }

                                //重置byte2进制数
                                byteBuilder = new StringBuilder();
                            }
                        }
                    }

                    //生成点阵数组
                    ixvodorPrinterByteArrayHelper byteArrayHelper = new ixvodorPrinterByteArrayHelper();
                    // Width is in pixels and height in rows; the top is the band's first row
                    // within the full-width label.
                    byteArrayHelper.setWidth(width);
                    byteArrayHelper.setHeight(areaHeight);
                    byteArrayHelper.setLeft(0);
                    byteArrayHelper.setTop(emptyHeight_if_2_to_slice + areaY);
                    // The stored array is the LZO1X-compressed form, not the raw dot bytes.
                    byteArrayHelper.setByteArray(LZOUtil.lzo1xCompress(byteArray));
                    byteArrayHelperArrayList.add(byteArrayHelper);

                    //释放Bitmap资源
                    if (!sliceBitmap.isRecycled()) {
                        sliceBitmap.recycle();
                    }
                }

                //释放Bitmap资源
                if (!labelBitmap_Rotate.isRecycled()) {
                    // This is the full-width label bitmap, so the check before the final recycle
                    // below finds it already freed.
                    labelBitmap_Rotate.recycle();
                }
            }
            labelBitmapList.clear();

            //释放Bitmap资源
            if (labelParamHelper.getBackground() != null && !labelParamHelper.getBackground().isRecycled()) {
                // The background passed in is freed and cleared on the label parameters, so it
                // cannot be reused from them afterwards.
                labelParamHelper.getBackground().recycle();
                labelParamHelper.setBackground(null);
            }

            if (!labelMaxWidthBitmap.isRecycled()) {
                labelMaxWidthBitmap.recycle();
            }

            //******************************
            //  返回数据
            //******************************
            return byteArrayHelperArrayList;

        } catch (Exception e) {
            System.out.println("\u751f\u6210\u5757\u70b9\u9635\u5185\u5bb9\u5f02\u5e38\uff0c\u539f\u56e0\uff1a" + e.toString());
        }
        return null;
    }
}
