/*
 * Turns a label description (an optional background plus text, line, rectangle and image blocks)
 * into packed 1-bit rows for a print head and returns them as LZO-compressed bands. Each block is
 * drawn in unrotated label coordinates onto its own transparent bitmap, which uses separate
 * horizontal and vertical scale factors. The block bitmap is then rotated by its own angle,
 * cropped to the canvas and turned by the label's quarter-turn rotation. It is placed on a main
 * canvas that was turned the same way. That canvas is copied onto a bitmap exactly the printed
 * width wide, cut into bands of at most 4096 raw bytes, thresholded and compressed.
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
 * Holds no per-call state of its own; the conversion reads and overwrites the static vertical
 * scale, so that value is shared by every caller.
 */
public class CreateH51DotArray {

   /**
    * volatile makes a fully constructed instance visible to other threads once the reference is
    * published by the double-checked lock below.
    */
   private static volatile CreateH51DotArray instance;

   /**
    * Double-checked locking: the outer null test avoids taking the lock after creation, and the
    * inner test stops two threads that both saw null from each creating an instance.
    */
   public static CreateH51DotArray getInstance() {
       if (instance == null) {
           synchronized (CreateH51DotArray.class) {
               if (instance == null) {
                   instance = new CreateH51DotArray();
               }
           }
        }
        return instance;
   }

    /**
     * Replaced with the ratioVertical argument at the start of every conversion; the conversion
     * itself only reads its parameter, so this field just records the last value used.
     */
    public static float verticalScale = 1.4778326f;
     /**
     * 将标签内容生成点阵数据
     *
     * @param labelInfo 打印内容参数
     * @param width     画布宽
     * @param height    画布高
     * @param rotation  画布方向
     * @param scale     宽度比例
     * @param ratioVertical     高度比例
     * @param widthMultiple         打印宽度（字节数）
     * @return 位图点阵信息格式，解析为 byte数组；异常时返回 null
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForH51(ixvodorPrinterLabelParamHelper labelInfo, int width, int height, int rotation, float scale, float ratioVertical, int widthMultiple) {
        // Any exception that reaches the outer catch makes the method return null instead of a
        // partial list.
        try {
            verticalScale = ratioVertical;
            ArrayList<ixvodorPrinterByteArrayHelper> byteArrayList = new ArrayList<>();
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            // Printer width in dots; for example a widthMultiple of 48 bytes gives 384 dots.
            int printedWidth = widthMultiple * 8;
            //旋转90度时 scale与verticalScale 对换
            int widthPrint;
            int heightPrint;
            // 点阵数据的最大高度（未补齐8的倍数前的值）
            int dotHeight;
            // For rotation 1 or 3 (a quarter turn either way) the axes swap. The label width is
            // scaled by the vertical ratio and the height by the horizontal scale. The height
            // becomes the print-head width after the turn, so it is rounded up to a multiple of 8:
            // 203 becomes 208, and anything below 8 becomes 8. dotHeight keeps the unpadded other
            // side, which becomes the row count.
            if(rotation == 1 || rotation == 3){
                widthPrint = ixvodorPrinterManager.MathFloat(width * ratioVertical);
                heightPrint = ixvodorPrinterManager.MathFloat(height * scale);
                if (heightPrint < 8) {
                    heightPrint = 8;
                } else {
                    if (heightPrint % 8 > 0) {
                        heightPrint += (8 - heightPrint % 8);
                    }
                }
                dotHeight = widthPrint;
            }else{
                // Unrotated case: the width is padded the same way, for example 203 to 208, and
                // the height stays as computed and gives the row count.
                widthPrint = ixvodorPrinterManager.MathFloat(width * scale);
                heightPrint = ixvodorPrinterManager.MathFloat(height * ratioVertical);
                if (widthPrint < 8) {
                    widthPrint = 8;
                } else {
                    if (widthPrint % 8 > 0) {
                        widthPrint += (8 - widthPrint % 8);
                    }
                }
                dotHeight = heightPrint;
            }
            //设置模式
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            //创建主画板
            Bitmap completeBitmap;
            // The background is stretched to the padded size without filtering; without a
            // background a blank ARGB bitmap is used instead.
            if (labelInfo.getBackground() != null) {
                completeBitmap = Bitmap.createScaledBitmap(labelInfo.getBackground(), widthPrint, heightPrint, false);
            } else {
                completeBitmap = Bitmap.createBitmap(widthPrint, heightPrint, Bitmap.Config.ARGB_8888);
            }
            Matrix mat = new Matrix();
            // Turns the main canvas by rotation quarter turns about its centre; the resulting
            // bitmap has the rotated bounds, so for rotations 1 and 3 its width and height are
            // swapped.
            mat.setRotate(rotation * 90, completeBitmap.getWidth() / 2f, completeBitmap.getHeight() / 2f);
            completeBitmap = Bitmap.createBitmap(completeBitmap, 0, 0, completeBitmap.getWidth(), completeBitmap.getHeight(), mat, false);
            Canvas paperCanvas = new Canvas(completeBitmap);
            // Only a blank canvas is filled with white. Drawing TRANSPARENT with the default
            // source-over mode leaves a supplied background untouched.
            if (labelInfo.getBackground() == null) {
                paperCanvas.drawColor(Color.WHITE); //合成画布背景色
            } else {
                paperCanvas.drawColor(Color.TRANSPARENT); //合成画布背景色
            }
            // The filter clears no flags and sets anti-aliasing and bitmap filtering for
            // everything drawn on the main canvas.
            paperCanvas.setDrawFilter(pfd);
            /* 循环加载块内容 */
            for (int index = 0; index < labelInfo.getBlockParamList().size(); index++) {
                ixvodorPrinterBlockParamHelper blockParam = labelInfo.getBlockParamList().get(index);
                Paint paint = blockParam.getPaint();
                // The remainder keeps the sign of the input, so 450 becomes 90 but -90 stays -90.
                float blockRotation = blockParam.getRotation() % 360F; //角度限制在360度以内
                float blockWidth = blockParam.getWidth();
                float blockHeight = blockParam.getHeight();
                float blockLeft = blockParam.getLeft();
                float blockTop = blockParam.getTop();
                /* 1、计算文字模式的宽度 */
                if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // A text block with no lines is skipped before any bitmap is made for it.
                    if (blockParam.getBlockTextParamList() == null) {
                        continue;  //文字模式没有要写的内容
                    }
                    // The block is widened to its widest measured line, so text longer than the
                    // stored width is not cut off.
                    for (String text : blockParam.getBlockTextParamList()) {
                        blockWidth = Math.max(blockWidth, ixvodorPrinterManager.getPaintMeasureTextSize(text, blockParam.isVerticalText(), paint)[0]);
                    }
                }
                /* 2、计算块位置与大小 */
                int blockWidthPosition = ixvodorPrinterManager.MathFloat(blockWidth);
                int blockHeightPosition = ixvodorPrinterManager.MathFloat(blockHeight);
                // Left and top are converted by MathFloat before scaling, so the scale factors
                // apply to those integral values.
                blockLeft = ixvodorPrinterManager.MathFloat(blockLeft);
                blockTop = ixvodorPrinterManager.MathFloat(blockTop);
                int blockLeftOffset;
                int blockTopOffset;
                // Offsets use the same axis swap as the canvas size, because blocks are positioned
                // in the unrotated label frame and the whole result is turned later.
                if(rotation == 1 || rotation == 3){
                    blockLeftOffset = ixvodorPrinterManager.MathFloat(blockLeft * ratioVertical);
                    blockTopOffset = ixvodorPrinterManager.MathFloat(blockTop * scale);
                }else{
                    blockLeftOffset = ixvodorPrinterManager.MathFloat(blockLeft * scale);
                    blockTopOffset = ixvodorPrinterManager.MathFloat(blockTop * ratioVertical);
                }
                //旋转90度
                float orientation = (rotation * 90 + blockRotation) % 360f;
                int blockBitmapWidth;
                int blockBitmapHeight;
                // When the block ends up sideways, its width runs along the label's vertical axis,
                // so the ratios swap. For example a width of 100 with a vertical ratio of 1.5
                // gives 150 pixels.
                if (orientation  == 90 || orientation == 270) {
                    blockBitmapWidth = ixvodorPrinterManager.MathFloat(blockWidthPosition * ratioVertical);
                    blockBitmapHeight = ixvodorPrinterManager.MathFloat(blockHeightPosition * scale);
                } else {
                    blockBitmapWidth = ixvodorPrinterManager.MathFloat(blockWidthPosition * scale);
                    blockBitmapHeight = ixvodorPrinterManager.MathFloat(blockHeightPosition * ratioVertical);
                }
                /* 3、创建块透明背景 */
                if (blockBitmapWidth <= 0 || blockBitmapHeight <= 0) {
                    continue;  //长或宽是0，都没有显示内容
                }
                Bitmap blockBitmap = Bitmap.createBitmap(blockBitmapWidth, blockBitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas blockCanvas = new Canvas(blockBitmap);
                blockCanvas.drawColor(Color.TRANSPARENT); //块背景色
                // Scaling the block canvas lets the drawing code below work in unscaled block
                // units, matching the bitmap size chosen above.
                if (orientation == 90 || orientation == 270) {
                    // 块宽高颠倒，缩放比例对换
                    blockCanvas.scale(ratioVertical, scale);
                } else {
                    blockCanvas.scale(scale, ratioVertical);
                }
                /* 4、根据块类型，加载块内容 */
                if (blockParam.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    blockCanvas.setDrawFilter(pfd);
                }
                if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        if (blockParam.getBlockTextParamList() == null) {
                            continue;  //没有文字内容
                        }
                        // 关闭抗锯齿
                        paint.setAntiAlias(false);
                        paint.setDither(false);
                        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                        //计算一页多少行
                        int rows = Math.round(blockHeightPosition / ixvodorPrinterManager.getPaintMeasureTextSize(blockParam.getBlockTextParamList()[0], blockParam.isVerticalText(), paint)[1]);
                        if (rows < 1) {
                            rows = 1;
                        }
                        if (rows > blockParam.getBlockTextParamList().length) {
                            rows = blockParam.getBlockTextParamList().length; //实际行数小于页数，显示实际行数
                        }
                        // Integer division: 65 / 3 gives rows of 21, and the leftover pixel at the
                        // bottom is unused.
                        int intervalY = blockHeightPosition / rows;
                        Rect targetRect = new Rect(0, 0, blockWidthPosition, intervalY);
                        float currentY = 0;
                        // Centres text vertically in a row; ascent is negative. For example, with
                        // a row of 20, ascent -15 and descent 5, the baseline is 10 - (-5) = 15.
                        float baselineY = targetRect.height() / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f;
                        // startX carries over between rows; the horizontal branch only changes it
                        // for CENTER or RIGHT, so LEFT keeps 0.
                        float startX = 0f;
                        for (int i = 0; i < rows; i++) {
                            String text = blockParam.getBlockTextParamList()[i];
                            if (text == null) continue;
                            // Vertical text is drawn one character below the next in a coordinate
                            // system turned -90 degrees about the row origin.
                            if (blockParam.isVerticalText()) {
                                float tempX = 0f;
                                Paint.Align currentAlign = blockParam.getPaintTextAlign();
                                // Alignment is worked out by hand as the offset tempX, with the
                                // paint temporarily forced to LEFT; the original alignment is
                                // restored after the row.
                                if (currentAlign != Paint.Align.LEFT) {
                                    paint.setTextAlign(Paint.Align.LEFT);
                                    if (currentAlign == Paint.Align.CENTER) {
                                        //从左到右文字段的左上角为坐标原点，所有先换成左对齐，再平移中心坐标。
                                        tempX = (blockWidthPosition - ixvodorPrinterManager.getPaintMeasureTextSize(text, blockParam.isVerticalText(), paint)[0]) / 2f;
                                    } else {
                                        tempX = blockWidthPosition - ixvodorPrinterManager.getPaintMeasureTextSize(text, blockParam.isVerticalText(), paint)[0];
                                    }
                                }
                                blockCanvas.save();
                                blockCanvas.rotate(-90F, startX, currentY);
                                blockCanvas.translate(-targetRect.height(), tempX);
                                float fontWidth = 0;
                                for (int j = 0; j < text.length(); j++) {
                                    char withChar = text.charAt(j);

                                    //再计算出每个字占据的高度
                                    float[] fontSize = ixvodorPrinterManager.getPaintMeasureFontSize(withChar, blockParam.isVerticalText(), paint);

                                    //在上下左右等距的矩形里面画文字，需要像下面这样计算绘画的起始位置：
                                    float center = fontSize[0] / 2F - (fontMetrics.ascent + fontMetrics.descent) / 2F;
                                    blockCanvas.drawText(String.valueOf(withChar), startX, currentY + fontWidth + center, paint);
                                    if (blockParam.getPaintTextUnderLine()) {
                                        Paint textLinePaint = new Paint();
                                        textLinePaint.setStrokeWidth(2F);
                                        float startPositionX = startX;
                                        float endPositionX = fontSize[1];
                                        // For a block turned 180 degrees the underline is drawn
                                        // from the far end back to startX.
                                        if (blockRotation == 180F) {
                                            startPositionX += fontSize[1];
                                            endPositionX = startX;
                                        }
                                        blockCanvas.drawLine(startPositionX, currentY + fontWidth + fontSize[0] - 2F, endPositionX, currentY + fontWidth + fontSize[0] - 2F, textLinePaint);
                                    }
                                    // fontWidth is the running offset along the column, so each
                                    // character starts where the previous one ended.
                                    fontWidth = fontWidth + fontSize[0];
                                }
                                blockCanvas.restore();
                                paint.setTextAlign(currentAlign);
                            } else {
                                // Italic lean: tan of the absolute skew times the row height. For
                                // example, a skew of -0.25 in a 20-pixel row leans about 5.1
                                // pixels, which is taken off the anchor for CENTER and RIGHT.
                                float textSkewXLength = 0F;
                                if (paint.getTextSkewX() != 0) {
                                    float textHeight = targetRect.height();
                                    textSkewXLength = (float) Math.tan(Math.abs(paint.getTextSkewX())) * textHeight;
                                }
                                switch (blockParam.getPaintTextAlign()) {
                                    case CENTER:
                                        startX = blockWidthPosition / 2F - textSkewXLength / 2F;
                                        break;
                                    case RIGHT:
                                        startX = blockWidthPosition - textSkewXLength;
                                        break;
                                }
                                // startX is the drawText anchor; for CENTER it is the block middle
                                // and for RIGHT the block's right edge, each less the lean.
                                blockCanvas.drawText(text, startX, currentY + baselineY, paint);
                                if (blockParam.getPaintTextUnderLine()) {
                                    Paint textLinePaint = new Paint();
                                    textLinePaint.setStrokeWidth(2F);
                                    float textLineY = currentY + targetRect.height() - 2F;
                                    // 直线X坐标起点
                                    float textLineFromX = startX ;
                                    // The underline start is moved back from the anchor by half or
                                    // all of the measured text width, matching the CENTER or RIGHT
                                    // anchor, and the line runs for one text width.
                                    switch (blockParam.getPaintTextAlign()) {
                                        case CENTER:
                                            textLineFromX = startX - paint.measureText(text) / 2F;
                                            break;
                                        case RIGHT:
                                            textLineFromX = startX - paint.measureText(text);
                                            break;
                                    }
                                    blockCanvas.drawLine(textLineFromX, textLineY, textLineFromX + paint.measureText(text), textLineY, textLinePaint);
                                }
                            }
                            // Rows advance by the full row height, so the text lines are evenly
                            // spaced down the block.
                            currentY = currentY + (float) targetRect.height();
                        }
                    } catch (Exception e) {
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }
                }
                // Matches every view type whose string form ends in "line", so plain lines and
                // rectangle_line both come here.
                if ((blockParam.getViewType().toString()).endsWith("line")) {
                    try {
                        Paint linePaint = new Paint();
                        linePaint.setStrokeWidth(blockParam.getLineWidth());
                        linePaint.setAntiAlias(true);
                        linePaint.setStyle(Paint.Style.STROKE);
                        // 线宽一半
                        float lineWidth05 = 0F + blockParam.getLineWidth() / 2F;
                        Path linePath = new Path();
                        if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // For a 50-high, 100-wide block with a width of 4, the rectangle runs
                            // to y 48 and x 98.
                            int top = ixvodorPrinterManager.MathFloat(lineWidth05 + blockHeight - lineWidth05 * 2F);
                            int right = ixvodorPrinterManager.MathFloat(blockWidth + 0F - lineWidth05);
                            linePath.moveTo(0F, lineWidth05);
                            linePath.lineTo(right, lineWidth05);
                            linePath.lineTo(right, top);
                            linePath.lineTo(0F + lineWidth05, top);
                            linePath.lineTo(0F + lineWidth05, lineWidth05);
                        } else {
                            // A plain line is always horizontal across the block width; any other
                            // direction comes from the block rotation applied later.
                            linePath.moveTo(0F, lineWidth05);
                            linePath.lineTo(blockWidthPosition + 0F, lineWidth05);
                        }
                        blockCanvas.drawPath(linePath, linePaint);
                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }
                if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    Paint linePaint = new Paint();
                    linePaint.setStrokeWidth(1.0F);
                    linePaint.setAntiAlias(true);
                    linePaint.setStyle(Paint.Style.FILL);
                    // Stays true until the image is actually drawn; a block left true is dropped
                    // below.
                    boolean isNewImage = true; //图片未成功绘制
                    if (blockParam.getBitmap() != null) {
                        // A mutable ARGB copy is drawn and recycled in the finally block, so
                        // recycling does not touch the bitmap held by the block.
                        Bitmap tempBitmap = blockParam.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        if (tempBitmap != null) {
                            try {
                                Matrix matrix = new Matrix();
                                //缩放、偏移方式
                                matrix.postScale(1 / blockParam.getImageScaleMultiple(), 1 / blockParam.getImageScaleMultiple()); //缩放
                                float diffLeft = (blockWidthPosition - tempBitmap.getWidth() / blockParam.getImageScaleMultiple()) / 2;
                                float diffTop = (blockHeightPosition - tempBitmap.getHeight() / blockParam.getImageScaleMultiple()) / 2;
                                //中心位置
                                matrix.postTranslate(diffLeft, diffTop); //偏移（块中心位置偏移）
                                blockCanvas.drawBitmap(tempBitmap, matrix, linePaint);
                                matrix.postTranslate(0 - diffLeft, 0 - diffTop);
                                isNewImage = false;
                            } catch (Exception e) {
                                System.out.println("重写图像至图片异常，原因：" + e.toString());
                            } finally {
                                if (!tempBitmap.isRecycled()) {
                                    tempBitmap.recycle();
                                }
                            }
                        }
                    }
                    if (isNewImage) {
                        continue;  //如果图片不能绘制，跳过该块
                    }
                }
                Matrix matrix = new Matrix();
                // Rotates the block about its centre by its own angle; the new bitmap takes the
                // rotated bounds, so a 100x40 block at 90 degrees becomes 40x100.
                matrix.setRotate(blockRotation, blockBitmap.getWidth() / 2F, blockBitmap.getHeight() / 2F);
                blockBitmap = Bitmap.createBitmap(blockBitmap, 0, 0, blockBitmap.getWidth(), blockBitmap.getHeight(), matrix, false); //旋转块
                // 块越界处理
                // 画布范围
                Rect blockRect = new Rect(0, 0, widthPrint, heightPrint);
                Rect sourceRect = new Rect(blockLeftOffset, blockTopOffset, blockLeftOffset + blockBitmap.getWidth(), blockTopOffset + blockBitmap.getHeight());
                // 创建新块
                Rect newBlockRect = ixvodorPrinterManager.getNewBlockRect(blockRect, sourceRect);
                if (newBlockRect.isEmpty()) {
                    if (!blockBitmap.isRecycled()) {
                        blockBitmap.recycle();
                    }
                } else {
                    // 制作位图
                    Bitmap clipBitmap = Bitmap.createBitmap(blockBitmap, newBlockRect.left - blockLeftOffset, newBlockRect.top - blockTopOffset, newBlockRect.width(), newBlockRect.height(), null, false);
                    if (!blockBitmap.isRecycled()) {
                        blockBitmap.recycle();
                    }
                    Matrix mat1 = new Matrix();
                    // The cropped part is turned by the same quarter turns as the main canvas so
                    // it lines up with it.
                    mat1.setRotate(rotation * 90, clipBitmap.getWidth() / 2f, clipBitmap.getHeight() / 2f);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(clipBitmap, 0, 0, clipBitmap.getWidth(), clipBitmap.getHeight(), mat1, false); //旋转块
                    //原点
                    blockLeftOffset = Math.max(blockLeftOffset, 0);
                    blockTopOffset = Math.max(blockTopOffset, 0);
                    // Each entry is the unrotated top-left of the kept part mapped into the turned
                    // canvas for rotations 0 to 3. For rotation 2, x is widthPrint - left - width:
                    // 384 - 20 - 100 gives 264. For rotation 1 (clockwise), x is heightPrint - top
                    // - height and y is left.
                    int[] points0 = new int[]{blockLeftOffset, blockTopOffset};
                    int[] points1 = new int[]{blockTopOffset, widthPrint - blockLeftOffset - newBlockRect.width()};
                    int[] points2 = new int[]{widthPrint - blockLeftOffset - newBlockRect.width(), heightPrint - blockTopOffset - newBlockRect.height()};
                    int[] points3 = new int[]{heightPrint - blockTopOffset - newBlockRect.height(), blockLeftOffset};
                    Point point = new Point(0, 0);
                    switch (rotation) {
                        case 1:
                            point.x = points3[0];
                            point.y = points3[1];
                            break;
                        case 2:
                            point.x = points2[0];
                            point.y = points2[1];
                            break;
                        case 3:
                            point.x = points1[0];
                            point.y = points1[1];
                            break;
                        default:
                            point.x = points0[0];
                            point.y = points0[1];
                            break;
                    }
                    // Keeps the drawing position on the canvas if a mapped coordinate comes out
                    // negative.
                    point.x = point.x<0?0:point.x;
                    point.y = point.y<0?0:point.y;
                    paperCanvas.drawBitmap(rotatedBitmap, point.x, point.y, null);
                    ixvodorPrinterManager.getInstance().saveDebugImage(rotatedBitmap,"block_" + (index+1));
                    if (!rotatedBitmap.isRecycled()) {
                        rotatedBitmap.recycle();
                    }
                }
            }
            //按打印宽度重画主画板
            Bitmap byteBitmap = Bitmap.createBitmap(printedWidth, completeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas byteArrCanvas = new Canvas(byteBitmap);
            byteArrCanvas.drawColor(Color.TRANSPARENT); //合成画布背景色
            byteArrCanvas.setDrawFilter(pfd);  //设置绘制过滤
            byteArrCanvas.drawBitmap(completeBitmap, 0, 0, null);  //重画图片
            if (!completeBitmap.isRecycled()) {
                completeBitmap.recycle();
            }
            // The list holds only this one bitmap, so the loop below runs once.
            bitmaps.add(byteBitmap);
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bitmap = bitmaps.get(i);
                ixvodorPrinterManager.getInstance().saveDebugImage(bitmap, "label_" + (i + 1));
                // The width is the printed width, and the height is capped at dotHeight, the row
                // count worked out before rotation.
                int widthByte = Math.min(bitmap.getWidth(), printedWidth);
                int heightByte = Math.min(bitmap.getHeight(), dotHeight);
                // 图片高度切分打印
                int byteArrayRowWidth = widthByte / 8;
                if (widthByte % 8 > 0) {
                    byteArrayRowWidth += 1;
                }
                // Limits each band to 4096 raw bytes. For example, at 48 bytes per row a band
                // holds 85 rows (4080 bytes), so 200 rows split into 85, 85 and 30.
                int maxHeight = 4096 / byteArrayRowWidth;
                int splicingCount = heightByte / maxHeight;
                if (heightByte % maxHeight > 0) {
                    splicingCount += 1;
                }
                for (int k = 0; k < splicingCount; k++) {
                    int tempHeight = maxHeight;
                    // The last band takes whatever rows remain.
                    if (k == splicingCount - 1) {
                        tempHeight = heightByte - k * maxHeight;
                    }
                    int topStart = k * maxHeight;
                    Bitmap splicingBitmap = Bitmap.createBitmap(bitmap, 0, topStart, widthByte, tempHeight);
                    /* 6、构造点阵数组与像素数组 */
                    byte[] printByte = new byte[byteArrayRowWidth * tempHeight];
                    int[] pixels = new int[widthByte * tempHeight];
                    splicingBitmap.getPixels(pixels, 0, widthByte, 0, 0, widthByte, splicingBitmap.getHeight()); //向图片读取像素点信息到一维数组
                    /* 7、提取像素点信息转byte数组 */
                    int thresholdValue = ixvodorPrinterManager.dotConvertValue;
                    for (int row = 0; row < tempHeight; row++) {
                        StringBuilder byteString = new StringBuilder();
                        for (int col = 0; col < widthByte; col++) {
                            if (row * widthByte + col > pixels.length) {
                                break;
                            }
                            // 颜色二值化
                            int pixel = pixels[row * widthByte + col];
                            // The shift sign-extends, so an opaque alpha comes out as -1. Shifting
                            // it back left by 24 still restores the same top byte.
                            int alpha = (pixel & 0xff000000) >> 24;
                            int red = (pixel & 0x00ff0000) >> 16;
                            int green = (pixel & 0x0000ff00) >> 8;
                            int blue = (pixel & 0x000000ff);
                            if (red >= thresholdValue) {
                                red = 255;
                            } else {
                                red = 0;
                            }
                            if (green >= thresholdValue) {
                                green = 255;
                            } else {
                                green = 0;
                            }
                            if (blue >= thresholdValue) {
                                blue = 255;
                            } else {
                                blue = 0;
                            }
                            // 合成二值化后的颜色
                            pixel = alpha << 24 | red << 16 | green << 8 | blue;
                            // Only the exact values 0 (fully transparent black) and -1 (opaque
                            // white after thresholding) give a 0 bit. Opaque black and every other
                            // colour, including other transparent pixels, give 1.
                            byteString.append(pixel == 0 || pixel == -1 ? "0" : "1");
                            // Pads the final partial byte of a row with zero bits. For example, a
                            // 20-pixel row ends with 4 real bits and 4 padding bits.
                            if (col == widthByte - 1) {  //最后不够8位，补齐
                                if (byteString.length() < 8) {
                                    int supSize = 8 - byteString.length();
                                    for (int x = 0; x < supSize; x++) {
                                        byteString.append("0");
                                    }
                                }
                            }
                            //转换格式（每8位转1位）
                            if (byteString.length() == 8) {
                                int value = Integer.parseInt(byteString.toString(), 2);
                                // Maps the column of the byte's last bit to its byte index and
                                // adds the row offset. Column 7 gives 0, column 15 gives 1, and a
                                // padded column 19 gives 2.
                                int arrayIndex = ((col + 7) / 8 * 8 + 1) / 8 - 1 + row * byteArrayRowWidth;
                                printByte[arrayIndex] = (byte) (value & 0xFF);
                                // Each time a byte lands at an odd index it is swapped with the
                                // one before. Bytes written as b0, b1 are therefore stored as b1,
                                // b0, reversing the order inside every 16-bit pair of the band
                                // buffer.
                                if ((arrayIndex + 1) % 2 == 0) {//从0开始，位置需要+1，才能判断字位置是否是2的倍数
                                    byte tempByte = printByte[arrayIndex - 1];
                                    printByte[arrayIndex - 1] = printByte[arrayIndex];
                                    printByte[arrayIndex] = tempByte;
                                }
                                byteString = new StringBuilder();//写入后清空，重新计数
                            }
                        }
                    }
                    ixvodorPrinterByteArrayHelper printDot = new ixvodorPrinterByteArrayHelper();
                    // Width is in dots and height in rows of this band, and the top gives where
                    // the band starts in the label.
                    printDot.setWidth(widthByte);  //根据压缩后的图片设置
                    printDot.setHeight(tempHeight);
                    printDot.setLeft(0);
                    printDot.setTop(topStart);

                    // Only the compressed bytes are stored; the raw band size follows from width
                    // and height.
                    byte[] zipByte = LZOUtil.lzo1xCompress(printByte);

                    printDot.setByteArray(zipByte);
                    byteArrayList.add(printDot);
                    if (!splicingBitmap.isRecycled()) {
                        splicingBitmap.recycle();
                    }
                }
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmaps.clear();
            // The caller's background bitmap is recycled and cleared from the label, so it cannot
            // be reused for another conversion.
            if (labelInfo.getBackground() != null && !labelInfo.getBackground().isRecycled()) {
                labelInfo.getBackground().recycle();
                labelInfo.setBackground(null);
            }
            if (!byteBitmap.isRecycled()) {
                byteBitmap.recycle();
            }
            return byteArrayList;
        } catch (Exception e) {
            // Failures are only printed, and the caller receives null.
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
        }
        return null;
    }
}
