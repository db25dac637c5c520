/*
 * Renders a label description (an optional background plus text, line, rectangle-outline and image
 * blocks) into a 1-bit dot array for the printer, returned as LZO-compressed horizontal bands.
 * getDotArrayFromPixelsForP70S draws each block onto its own small bitmap, rotates and crops it,
 * then darkens it onto a shared canvas sized from the DPI and scales. That canvas is centred
 * inside a bitmap whose width is the print width in dots. The result is cut into bands of 600
 * rows, or 400 rows at the 300 DPI settings, and packPixelsToDotBytes turns each band into packed
 * bits before it is compressed. The class is used through the lazily created singleton from
 * getInstance.
 */
package com.ixvodor.wewinprinter_api.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterOperateAPI;

import java.util.ArrayList;

import org.minilzo.common.LZOUtil;

public class CreateP70SDotArray {
    /**
     * Shared by every caller: each conversion overwrites it with the vertical scale it was given.
     * The conversion itself reads only its parameter of the same name, which hides this field
     * inside that method.
     */
    public static float verticalScale = 1.0f;
    /**
     * Declared volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed object.
     */
    private static volatile CreateP70SDotArray instance = null;

    /**
     * Packs one band of ARGB pixels into rows of outWidthBytes bytes, one bit per dot, looking
     * only at columns minX up to but not including maxX. Bytes outside that column range stay
     * zero, so they print blank. Callers pass a minX that is a multiple of 16, so each group of 16
     * bits lines up with a pair of output bytes.
     */
    private byte[] packPixelsToDotBytes(int[] pixels, int expectedH, int width, int outWidthBytes, int minX, int maxX) {
        if (minX < 0) {
            minX = 0;
        }
        if (maxX > width) {
            maxX = width;
        }
        byte[] dotBytes = new byte[outWidthBytes * expectedH];
        // Each colour channel is snapped to 0 or 0xff by comparing it with the manager's global
        // threshold, so a change to dotConvertValue changes which shades print.
        int mDotConvertValue = ixvodorPrinterManager.dotConvertValue;
        for (int y = 0; y < expectedH; y++) {
            StringBuilder data16Items = new StringBuilder();
            for (int x = minX; x < maxX; x++) {
                int pixelIndex = y * width + x;
                if (pixelIndex > pixels.length) {
                    break;
                }
                int pixel = pixels[pixelIndex];
                // The mask and signed shift sign-extend alpha values of 0x80 and above, but
                // shifting back by 24 restores the same top byte, so alpha passes through
                // unchanged.
                int alpha = (pixel & 0xFF000000) >> 24;
                int blue = pixel & 0x000000FF;
                int red = (pixel & 0x00FF0000) >> 16;
                int green = (pixel & 0x0000FF00) >> 8;
                pixel = (alpha << 24) | ((red >= mDotConvertValue ? 0xff : 0) << 16) | ((green >= mDotConvertValue ? 0xff : 0) << 8) | (blue >= mDotConvertValue ? 0xff : 0);

                // After thresholding, a dot is printed unless the pixel is exactly 0 (fully
                // transparent with every channel below the threshold) or -1 (opaque, every channel
                // at or above the threshold, i.e. white). For example, opaque black 0xFF000000
                // prints and a transparent area left by TRANSPARENT does not.
                if (pixel != 0 && pixel != -1) {
                    data16Items.append("1");
                } else {
                    data16Items.append("0");
                }
                // At the last pixel of the row, a partial group is padded with zeros up to 16 bits
                // so that it still gets written.
                if (x == width - 1 && data16Items.length() < 16) {
                    int fillCount = 16 - data16Items.length();
                    for (int i = 0; i < fillCount; i++) {
                        data16Items.append("0");
                    }
                }
                if (data16Items.length() == 16) {
                    String d1 = data16Items.substring(0, 8);
                    String d2 = data16Items.substring(8, 16);
                    // Each 16-bit group is stored as a little-endian pair: its first 8 pixels go
                    // to the higher byte index and its last 8 to the lower one. Example: pixels
                    // 0–15 end at x = 15, so p = ((22/8)*8+1)/8-1 = 1; pixels 0–7 go to byte 1 and
                    // pixels 8–15 to byte 0. For pixels 16–31, p = 3, filling bytes 3 and 2.
                    int p = (((x + 7) / 8) * 8 + 1) / 8 - 1 + outWidthBytes * y;
                    dotBytes[p] = (byte) (Integer.parseInt(d1, 2) & 0xFF);
                    dotBytes[p - 1] = (byte) (Integer.parseInt(d2, 2) & 0xFF);
                    data16Items = new StringBuilder();
                }
            }
        }
        return dotBytes;
    }

    public static CreateP70SDotArray getInstance() {
        // 使用双重检查(DCL)确保线程安全且不阻塞
        if (instance == null) {
            synchronized (CreateP70SDotArray.class) {
                if (instance == null) {
                    instance = new CreateP70SDotArray();
                }
            }
        }
        return instance;
    }

    /**
     * Returns one ixvodorPrinterByteArrayHelper per band, ordered from top to bottom, or null if
     * any step throws. The canvas width in dots is byteWidthPer8Dot * 8. hardwareRotation takes 0
     * to 3 for 0, 90, 180 and 270 degrees. As a side effect, the label's background bitmap is
     * recycled and cleared at the end.
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForP70S(
            ixvodorPrinterLabelParamHelper labelParam, int horizontalDPI, int verticalDPI, int hardwareRotation,
            float horizontalScale, float verticalScale, int byteWidthPer8Dot) {
        try {
            // Writes the static field, so the last value used stays visible to other code.
            this.verticalScale = verticalScale;
            ArrayList<ixvodorPrinterByteArrayHelper> finalResult = new ArrayList<>();
            int width, height;    //打印目标宽高
            int newWidthHighByte = byteWidthPer8Dot * 8;     //重新计算出来的打印宽度
            int realWidth = 8, realHeight;    //真实宽高
            //以下代码判断旋转逻辑
            // 0,1,2,3=旋转0,旋转90,旋转180,旋转270,默认传0
            if (hardwareRotation == 1 || hardwareRotation == 3) {
                // For 90 and 270 degree rotation, the DPI axes are swapped before scaling, so the
                // canvas is laid out in the printer's rotated frame.
                width = ixvodorPrinterManager.MathFloat(verticalDPI * horizontalScale);
                height = ixvodorPrinterManager.MathFloat(horizontalDPI * verticalScale);
            } else {
                width = ixvodorPrinterManager.MathFloat(horizontalDPI * horizontalScale);
                height = ixvodorPrinterManager.MathFloat(verticalDPI * verticalScale);
            }
            // Widths below 8 leave realWidth at its initial 8. Other widths are rounded up to
            // whole bytes, e.g. 203 becomes 208.
            if (width >= 8) {
                //宽度补高
                realWidth = width;
                if (realWidth % 8 > 0) {
                    realWidth += 8 - (realWidth % 8);
                }
            }
            //点阵偏移位置
            int startWidth, stopWidth;
            // Centres the drawn area within the print width. Example: byteWidthPer8Dot 48 gives
            // 384 dots, and realWidth 208 gives startWidth 88 and stopWidth 296. When the content
            // is as wide as the print width or wider, it starts at 0.
            if (newWidthHighByte > realWidth) {
                startWidth = (newWidthHighByte - realWidth) / 2;
            } else {
                startWidth = 0;
            }
            stopWidth = startWidth + realWidth;
            //锯齿消除处理
            PaintFlagsDrawFilter pfd1 = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            Bitmap trueBitmap;         //真实画布
            realHeight = height;
            // The background is turned by the same hardware rotation as the blocks and then
            // stretched to exactly realWidth by realHeight, so block coordinates line up with it.
            if (labelParam.getBackground() != null) {
                int backgroundWidth = labelParam.getBackground().getWidth();
                int backgroundHeight = labelParam.getBackground().getHeight();
                Bitmap sourceBackground;
                int rotation = hardwareRotation * 90;
                if (rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation, backgroundWidth / 2.0F, backgroundHeight / 2.0F);
                    sourceBackground = Bitmap.createBitmap(labelParam.getBackground(), 0, 0, backgroundWidth, backgroundHeight, matrix, false);
                } else {
                    sourceBackground = labelParam.getBackground();
                }
                // 使用realWidth确保生成准确宽度的背景位图
                trueBitmap = Bitmap.createScaledBitmap(sourceBackground, realWidth, realHeight, false);
            } else {
                trueBitmap = Bitmap.createBitmap(realWidth, realHeight, Bitmap.Config.ARGB_8888);
            }
            Canvas trueCanvas = new Canvas(trueBitmap);
            // Without a background the canvas starts white. With one, drawing TRANSPARENT in the
            // default source-over mode leaves the scaled background pixels as they are.
            if (labelParam.getBackground() == null) {
                trueCanvas.drawColor(Color.WHITE); //默认纯白色
            } else {
                trueCanvas.drawColor(Color.TRANSPARENT); //默认透明色
            }
            trueCanvas.setDrawFilter(pfd1);     //设置画笔消除锯齿的样式
            int pixelA, pixelL, pixelR;
            // These bounds start at the centred canvas edges and only grow as blocks are placed.
            // Left and right are in the coordinates of the final print-width bitmap, and they
            // later limit which columns get packed.
            pixelA = realHeight;
            pixelL = startWidth;
            pixelR = stopWidth;
            //开始按照预览方块顺序重写生成点阵图片
            for (int i = 0; i < labelParam.getBlockParamList().size(); i++) {
                ixvodorPrinterBlockParamHelper m = labelParam.getBlockParamList().get(i);
                Paint trueBitmapPainter = m.getPaint();
                // Block geometry is read in unscaled label units. The rotation is reduced modulo
                // 360 so it can be added to the hardware angle below.
                float viewRotate = m.getRotation() % 360;
                float blockWidth = m.getWidth();
                float blockHeight = m.getHeight();
                float blockLeft = m.getLeft();
                float blockTop = m.getTop();
                // For text, the block width is widened to the widest measured line, so text is not
                // clipped when the stored width is too small. Text blocks with no lines are
                // skipped entirely.
                if (m.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    if (m.getBlockTextParamList() == null) {
                        continue;
                    }

                    //宽度为最长行，高度不用计算
                    for (String item : m.getBlockTextParamList()) {
                        float[] v = ixvodorPrinterManager.getPaintMeasureTextSize(item, m.isVerticalText(), trueBitmapPainter);
                        blockWidth = Math.max(blockWidth, v[0]);
                    }
                }
                int newBlockWidth = ixvodorPrinterManager.MathFloat(blockWidth);      //新图片文本的宽度content
                int newBlockHeight = ixvodorPrinterManager.MathFloat(blockHeight);    //新图片文本的高度content
                int newBlockLeft = ixvodorPrinterManager.MathFloat(blockLeft);        //for find x位置
                int newBlockTop = ixvodorPrinterManager.MathFloat(blockTop);        //for find y位置
                // Block positions are scaled into dots with the same axis swap that was used for
                // the canvas size.
                int xFind, yFind;
                if (hardwareRotation == 1 || hardwareRotation == 3) {
                    xFind = ixvodorPrinterManager.MathFloat(newBlockLeft * verticalScale);
                    yFind = ixvodorPrinterManager.MathFloat(newBlockTop * horizontalScale);
                } else {
                    xFind = ixvodorPrinterManager.MathFloat(newBlockLeft * horizontalScale);
                    yFind = ixvodorPrinterManager.MathFloat(newBlockTop * verticalScale);
                }
                int angle = hardwareRotation * 90;
                float newFindLeft, newFindTop;
                // When the combined hardware and block rotation is a quarter turn, the block's
                // width runs along the other printer axis, so the two scales are applied the other
                // way round.
                if ((angle + viewRotate) % 360 == 90 || (angle + viewRotate) % 360 == 270) {
                    newFindLeft = ixvodorPrinterManager.MathFloat(newBlockWidth * verticalScale);
                    newFindTop = ixvodorPrinterManager.MathFloat(newBlockHeight * horizontalScale);
                } else {
                    newFindLeft = ixvodorPrinterManager.MathFloat(newBlockWidth * horizontalScale);
                    newFindTop = ixvodorPrinterManager.MathFloat(newBlockHeight * verticalScale);
                }
                // Blocks whose scaled size rounds to zero or less are dropped, since a bitmap
                // cannot be created with that size.
                if (newFindLeft <= 0 || newFindTop <= 0) {
                    continue;
                }
                //创建新的块图像
                Bitmap stickerBitmap = Bitmap.createBitmap((int) newFindLeft, (int) newFindTop, Bitmap.Config.ARGB_8888);
                Canvas stickerCanvas = new Canvas(stickerBitmap);
                stickerCanvas.drawColor(Color.TRANSPARENT);

                // The sticker canvas is scaled with the same axis choice as its size, so the
                // drawing code below can use unscaled block coordinates.
                if ((angle + viewRotate) % 360 == 90 || (angle + viewRotate) % 360 == 270) {
                    stickerCanvas.scale(verticalScale, horizontalScale);
                } else {
                    stickerCanvas.scale(horizontalScale, verticalScale);
                }
                if (m.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    stickerCanvas.setDrawFilter(pfd1);
                }
                if (m.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        if (m.getBlockTextParamList() == null) {
                            continue;
                        }
                        // Antialiasing and dither are turned off on the block's own paint, which
                        // keeps text edges hard once they are thresholded to single dots.
                        trueBitmapPainter.setAntiAlias(false);
                        trueBitmapPainter.setDither(false);
                        Paint.FontMetrics fontMetrics = trueBitmapPainter.getFontMetrics();
                        float[] fontSize = ixvodorPrinterManager.getPaintMeasureTextSize(m.getBlockTextParamList()[0], m.isVerticalText(), trueBitmapPainter);
                        // The number of rows is the block height divided by the first line's
                        // measured height, rounded, at least 1 and at most the number of lines.
                        // Example: height 60 and line height 20 give 3 rows; if there are only 2
                        // lines, 2 rows are used.
                        int rowmax = Math.round(newBlockHeight / fontSize[1]) > 1 ? Math.round(newBlockHeight / fontSize[1]) : 1;
                        rowmax = rowmax > m.getBlockTextParamList().length ? m.getBlockTextParamList().length : rowmax;
                        float xPosition = 0;
                        float yPosition;
                        int ps = newBlockHeight / rowmax;
                        // Every row gets an equal integer share of the block height. The baseline
                        // sits at half the row height minus the middle of ascent and descent.
                        // Example: a row of 30 with ascent -22 and descent 6 puts the baseline at
                        // 15 + 8 = 23, which centres the glyphs in the row.
                        Rect rec = new Rect(0, 0, newBlockWidth, ps);
                        //文字在行内垂直居中时基线的偏移量
                        float baselineOffset = rec.height() / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f;
                        yPosition = 0;
                        for (int t = 0; t < rowmax; t++) {
                            String stack = m.getBlockTextParamList()[t];
                            if (stack == null) {
                                continue;
                            }
                            // Vertical text is drawn one character at a time, each stacked below
                            // the previous one by the first value that getPaintMeasureFontSize
                            // returns. CENTER and RIGHT alignment are applied by shifting the
                            // column by lt, while the paint is temporarily drawing left-aligned;
                            // its alignment is restored after the row.
                            if (m.isVerticalText()) {
                                float lt;
                                Paint.Align timeAlign = m.getPaintTextAlign();
                                if (timeAlign != Paint.Align.LEFT) {
                                    trueBitmapPainter.setTextAlign(Paint.Align.LEFT);
                                    if (timeAlign == Paint.Align.CENTER) {
                                        lt = (newBlockWidth - ixvodorPrinterManager.getPaintMeasureTextSize(stack, m.isVerticalText(), trueBitmapPainter)[0]) / 2f;
                                    } else {
                                        lt = newBlockWidth - ixvodorPrinterManager.getPaintMeasureTextSize(stack, m.isVerticalText(), trueBitmapPainter)[0];
                                    }
                                } else {
                                    lt = 0;
                                }
                                // The -90 degree rotation about the row origin, followed by the
                                // shift of one row height, maps the stacked characters into this
                                // row's band.
                                stickerCanvas.save();
                                stickerCanvas.rotate(-90f, xPosition, yPosition);
                                stickerCanvas.translate(-rec.height(), lt);
                                float w = 0;
                                for (int p = 0; p < stack.length(); p++) {
                                    char tChar = stack.charAt(p);
                                    float[] charFontSize = ixvodorPrinterManager.getPaintMeasureFontSize(tChar, m.isVerticalText(), trueBitmapPainter);
                                    //求baseline的偏移量，就是新坐标中baseline到文字中心点的距离
                                    float offset = charFontSize[0] / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2;
                                    stickerCanvas.drawText(String.valueOf(tChar), xPosition, yPosition + w + offset, trueBitmapPainter);
                                    if (m.getPaintTextUnderLine()) {
                                        Paint underLinePaint = new Paint(); //绘制文字下划线所需的Paint
                                        underLinePaint.setStrokeWidth(2f);
                                        float startX = xPosition, endX = charFontSize[1];
                                        // At a block rotation of 180 the underline's start and end
                                        // points are swapped.
                                        if (viewRotate == 180) {
                                            //由于角度为180，因此下划线的开始和结束点需要对调
                                            startX += charFontSize[1];
                                            endX = xPosition;
                                        }
                                        stickerCanvas.drawLine(startX, yPosition + w + charFontSize[0] - 2, endX, yPosition + w + charFontSize[0] - 2, underLinePaint);
                                    }
                                    w += charFontSize[0];
                                }
                                stickerCanvas.restore();
                                trueBitmapPainter.setTextAlign(timeAlign);
                            } else {
                                // For italic text, xPaste first holds the horizontal overhang of
                                // the slant over one row, height * tan(|skewX|). LEFT discards it,
                                // while CENTER and RIGHT pull the anchor in by half or all of it.
                                float xPaste = 0;
                                if (trueBitmapPainter.getTextSkewX() != 0) {
                                    //如果存在斜体
                                    xPaste = rec.height() * (float) Math.tan(Math.abs(trueBitmapPainter.getTextSkewX()));
                                }
                                // The x worked out here is the drawing anchor for the paint's
                                // alignment: 0 for LEFT, the middle of the block for CENTER, and
                                // the right edge for RIGHT.
                                switch (m.getPaintTextAlign()) {
                                    case LEFT:
                                        xPaste = 0;
                                        break;
                                    case CENTER:
                                        //居中显示，求居中后x的值
                                        xPaste = newBlockWidth / 2.0F - xPaste / 2;
                                        break;
                                    case RIGHT:
                                        xPaste = newBlockWidth - xPaste;
                                        break;
                                }
                                //文字在行内垂直居中
                                stickerCanvas.drawText(stack, xPosition + xPaste, yPosition + baselineOffset, trueBitmapPainter);
                                // The underline sits 2 units above the bottom of the row. For
                                // CENTER and RIGHT, its start is moved back by half or all of the
                                // measured text width so that it starts where the centred or
                                // right-anchored text does.
                                if (m.getPaintTextUnderLine()) {
                                    Paint underLinePaint = new Paint(); //绘制文字下划线所需的Paint
                                    underLinePaint.setStrokeWidth(2f);
                                    float underLineY = yPosition + rec.height() - 2;
                                    float underLineX = xPosition + xPaste;
                                    switch (m.getPaintTextAlign()) {
                                        case LEFT:
                                            break;
                                        case CENTER:
                                            underLineX = xPosition + xPaste - trueBitmapPainter.measureText(stack) / 2;
                                            break;
                                        case RIGHT:
                                            underLineX = xPosition + xPaste - trueBitmapPainter.measureText(stack);
                                            break;
                                    }

                                    stickerCanvas.drawLine(underLineX, underLineY, underLineX + trueBitmapPainter.measureText(stack), underLineY, underLinePaint);
                                }
                            }
                            // Rows are advanced by a fixed row height rather than by the measured
                            // text height, so all rows share the block height equally.
                            yPosition += rec.height();
                        }
                    } catch (Exception error) {
                        System.out.println("重写文本至图片异常，原因：" + error.toString());
                    }
                }
                // Matches every view type whose name ends in "line", including the rectangle
                // outline. The stroke is antialiased, unlike text.
                if (m.getViewType().toString().endsWith("line")) {
                    try {
                        Paint paint = new Paint();
                        paint.setStrokeWidth(m.getLineWidth());
                        paint.setAntiAlias(true);
                        paint.setStyle(Paint.Style.STROKE);
                        float pen = m.getLineWidth() / 2.0F;
                        Path path = new Path();
                        // The outline is inset by half the stroke width so the whole stroke stays
                        // inside the sticker. Example: width 100, height 50 and line width 4 give
                        // pen 2, with corners at x 2 and 98 and y 2 and 48. The final segment
                        // returns to the start to close the shape.
                        if (m.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            int p = ixvodorPrinterManager.MathFloat(0 + blockWidth - pen);
                            int n = ixvodorPrinterManager.MathFloat(pen + blockHeight - pen * 2);
                            path.moveTo(0, pen);
                            //画线1
                            path.lineTo(p, pen);
                            //画线2
                            path.lineTo(p, n);
                            //画线3
                            path.lineTo(0 + pen, n);
                            //需要用拖尾的方式闭环
                            path.lineTo(0 + pen, pen);
                        } else {
                            // Any other line type is a single horizontal stroke across the block
                            // width, half a stroke below the top.
                            path.moveTo(0, pen);
                            path.lineTo(0 + newBlockWidth, pen);
                        }
                        stickerCanvas.drawPath(path, paint);
                    } catch (Exception error) {
                        System.out.println("重绘线、线框至图片异常，原因：" + error.toString());
                    }
                }
                // An image block is composed only if its bitmap was drawn. A missing bitmap or a
                // drawing error skips the block.
                if (m.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    boolean flagDone = false;
                    trueBitmapPainter.setStrokeWidth(1);
                    trueBitmapPainter.setAntiAlias(true);
                    trueBitmapPainter.setStyle(Paint.Style.FILL);

                    if (m.getBitmap() != null) {
                        // Drawing uses a mutable ARGB_8888 copy, which is recycled afterwards, so
                        // the block's own bitmap is not recycled here.
                        Bitmap bitmap = m.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        if (bitmap != null) {
                            try {
                                // The image is shrunk by imageScaleMultiple and centred in the
                                // block. Example: a 300-wide bitmap with multiple 2 in a 200-wide
                                // block is drawn 150 wide, starting at (200 - 150) / 2 = 25.
                                Matrix matrix = new Matrix();
                                //缩放
                                matrix.postScale(1.0F / m.getImageScaleMultiple(), 1.0F / m.getImageScaleMultiple());
                                //居中处理 = (缩放后的宽度 - 真实宽度) / 2
                                float xEndF = (newBlockWidth - bitmap.getWidth() / m.getImageScaleMultiple()) / 2.0F;
                                float yEndF = (newBlockHeight - bitmap.getHeight() / m.getImageScaleMultiple()) / 2.0F;
                                matrix.postTranslate(xEndF, yEndF);
                                stickerCanvas.drawBitmap(bitmap, matrix, trueBitmapPainter);
                                matrix.postTranslate(-xEndF, -yEndF);
                                flagDone = true;
                            } catch (Exception error) {
                                System.out.println("重写图像至图片异常，原因：" + error.toString());
                            } finally {
                                // Recycling the copy in finally releases it whether or not the
                                // draw succeeded.
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                        }
                    }

                    if (!flagDone) {
                        continue;
                    }
                }
                //按照块的旋转角度旋转块图像
                Bitmap afterStickerBitmap;
                // Rotating around the sticker's centre through createBitmap yields a bitmap the
                // size of the rotated bounding box. A 90 degree turn therefore swaps its width and
                // height.
                Matrix matrix = new Matrix();
                //设置旋转角
                matrix.setRotate(viewRotate, stickerBitmap.getWidth() / 2.0F, stickerBitmap.getHeight() / 2.0F);
                // 创建新的bitmap
                afterStickerBitmap = Bitmap.createBitmap(stickerBitmap, 0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight(), matrix, false);
                // 创建旋转后的矩形rect1和rect2，并计算xy轴更新偏移值
                Rect rect1 = new Rect(0, 0, realWidth, realHeight);
                // rect1 is the whole canvas, and rect2 is where the rotated block would land at
                // its scaled position.
                Rect rect2 = new Rect(xFind, yFind, xFind + afterStickerBitmap.getWidth(), yFind + afterStickerBitmap.getHeight());
                // 使用wewinPrinterManager中的方法，计算rect2相对于rect1的新矩形
                Rect rect = ixvodorPrinterManager.getNewBlockRect(rect1, rect2);
                // The returned rect is used as the visible part of the block. An empty result
                // means nothing of the block falls on the canvas, so it is released and skipped.
                if (rect.isEmpty()) {
                    //超出范围内,跳过
                    if (!afterStickerBitmap.isRecycled()) {
                        afterStickerBitmap.recycle();
                    }
                    continue;
                }
                // 创建裁剪后的位图并释放内存
                float xRotate = rect.left - xFind;
                // The visible rect's offset from the block's own origin gives where to start
                // cropping inside the rotated sticker. A block placed at a negative position
                // therefore loses its off-canvas edge.
                float yRotate = rect.top - yFind;
                //将原图按照矩形区域rect在afterStickerBitmap 的坐标系中截图裁剪
                Bitmap bitmap2 = Bitmap.createBitmap(afterStickerBitmap, (int) xRotate, (int) yRotate, rect.width(), rect.height(), null, false);

                if (!afterStickerBitmap.isRecycled()) {
                    afterStickerBitmap.recycle();
                }
                // The cropped block is turned by the hardware rotation so its content matches the
                // rotated background and layout.
                Matrix matrix2 = new Matrix();
                //按硬件旋转方向旋转块图像
                matrix2.setRotate(hardwareRotation * 90, bitmap2.getWidth() / 2.0F, bitmap2.getHeight() / 2.0F);
                // 创建新的bitmap
                Bitmap bitmap3 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix2, false);
                // Candidate top-left corners of the cropped block as "x_y" strings, one for each
                // hardware rotation, all taken from its clamped position and size on the canvas.
                // Example for 180 degrees: with realWidth 208, realHeight 400 and a 50 by 30 block
                // at (10, 20), the corner is (208 - 10 - 50, 400 - 20 - 30) = (148, 350).
                String[] offset = new String[]{"0", "0", "0", "0"};
                offset[0] = Math.max(xFind, 0) + "_" + Math.max(yFind, 0);
                offset[1] = Math.max(yFind, 0) + "_" + (realWidth - Math.max(xFind, 0) - rect.width());
                offset[2] = (realWidth - Math.max(xFind, 0) - rect.width()) + "_" + (realHeight - Math.max(yFind, 0) - rect.height());
                offset[3] = (realHeight - Math.max(yFind, 0) - rect.height()) + "_" + Math.max(xFind, 0);
                String offsetX;
                switch (hardwareRotation) {
                    case 0:
                        offsetX = offset[0];
                        break;
                    case 1:
                        offsetX = offset[3];
                        break;
                    case 2:
                        offsetX = offset[2];
                        break;
                    case 3:
                        offsetX = offset[1];
                        break;
                    default:
                        offsetX = offset[0];
                        break;
                }
                // The chosen pair is split back into numbers, and negative results are clamped to
                // 0 so that drawing starts at the canvas edge.
                int xOffset = Integer.parseInt(offsetX.split("_", 2)[0]);
                int yOffset = Integer.parseInt(offsetX.split("_", 2)[1]);
                xOffset = xOffset < 0 ? 0 : xOffset;
                yOffset = yOffset < 0 ? 0 : yOffset;
                //更新打印可视区域
                int bitmapWidth = rect.width();
                int bitmapHeight = rect.height();
                // Adding startWidth converts the block position into the coordinates of the final
                // centred bitmap before the printed bounds are widened.
                int blockLeftWithOffset = xOffset + startWidth;
                int blockTopWithOffset = yOffset;
                pixelL = Math.min(pixelL, blockLeftWithOffset);
                pixelR = Math.max(pixelR, blockLeftWithOffset + bitmapWidth);
                pixelA = Math.max(pixelA, blockTopWithOffset + bitmapHeight);
                // 将处理过的图块绘制到主画布上
                trueBitmapPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                trueCanvas.drawBitmap(bitmap3, xOffset, yOffset, trueBitmapPainter);
                // 保存图块用于调试 (可选)
                ixvodorPrinterManager.getInstance().saveDebugImage(bitmap3, "block_" + (i + 1));

                if (!bitmap3.isRecycled()) {
                    bitmap3.recycle();
                }
            }
            //将真实画布按打印宽度居中绘制到标签画布上
            Bitmap labelBitmap = Bitmap.createBitmap(newWidthHighByte, trueBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // The label bitmap is exactly the print width and starts transparent, so any area
            // outside the centred canvas packs as blank dots.
            Canvas labelCanvas = new Canvas(labelBitmap);
            labelCanvas.drawColor(Color.TRANSPARENT);
            labelCanvas.setDrawFilter(pfd1);
            if (startWidth >= 0) {
                labelCanvas.drawBitmap(trueBitmap, startWidth, 0, null);
            } else {
                int cropLeft = Math.abs(startWidth);
                Rect srcRect = new Rect(cropLeft, 0, trueBitmap.getWidth() - cropLeft, labelBitmap.getHeight());
                labelCanvas.drawBitmap(trueBitmap, srcRect, new Rect(0, 0, labelBitmap.getWidth(), labelBitmap.getHeight()), null);
            }
            // The canvas is recycled here; all later work reads only the label bitmap.
            if (!trueBitmap.isRecycled()) {
                trueBitmap.recycle();
            }
            ixvodorPrinterManager.getInstance().saveDebugImage(labelBitmap, "label_1");
            //处理空余部分画布
            int recycleStartWidth = pixelL;
            int recycleStopWidth = pixelR;
            //以下是对生成的点阵矩阵做边缘补位或裁切处理
            //首先扩大X轴位置到16的倍数
            recycleStartWidth = recycleStartWidth / 16 * 16;
            recycleStopWidth = (recycleStopWidth + 15) / 16 * 16;
            int qualityMaxOrder = 0, splitHeight;
            //分解区域进行切割打印
            int w = labelBitmap.getWidth();
            int h = labelBitmap.getHeight();
            // Bands are 600 rows high unless the horizontal DPI is one of the two 300 DPI
            // settings, which use 400.
            if (labelParam.getHorizontalDPI() != ixvodorPrinterOperateAPI.PrinterDPI.DPI_300
                    && labelParam.getHorizontalDPI() != ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea) {
                splitHeight = 600;
            } else {
                splitHeight = 400;
            }

            // The band count rounds up. Example: a height of 1000 with 400-row bands gives 3 bands
            // of 400, 400 and 200 rows.
            qualityMaxOrder = h / splitHeight;
            qualityMaxOrder = h % splitHeight > 0 ? qualityMaxOrder + 1 : qualityMaxOrder;    //不足一段按一段计
            int stackHeight = 0;
            int pixelSize = w * splitHeight;
            // One pixel buffer sized for a full band is reused by every band; the shorter last
            // band fills only its first rows, and only those are packed.
            int[] pixels = new int[pixelSize];
            for (int s = 0; s < qualityMaxOrder; s++) {
                //最后一个判断打印的高度刷新
                int nowHeight = splitHeight;
                // Only the last band can be shorter, and only when the height is not a whole
                // number of bands.
                if (s == qualityMaxOrder - 1 && h % splitHeight > 0) {
                    nowHeight = h % splitHeight;
                }
                labelBitmap.getPixels(pixels, 0, w, 0, stackHeight, w, nowHeight);
                //以下是点阵打包算法
                int outWidthBytes = w / 8;
                byte[] dotArr;
                // Each band is packed with w / 8 bytes per row over the bounded column range and
                // then LZO-compressed, so each helper holds compressed data rather than raw bit
                // rows.
                dotArr = LZOUtil.lzo1xCompress(packPixelsToDotBytes(pixels, nowHeight, w, outWidthBytes, recycleStartWidth, recycleStopWidth));
                // The width is stored in dots, not bytes, and the height is the actual row count
                // of this band.
                ixvodorPrinterByteArrayHelper arrayHelper = new ixvodorPrinterByteArrayHelper();
                arrayHelper.setWidth(w);
                arrayHelper.setHeight(nowHeight);
                arrayHelper.setByteArray(dotArr);
                finalResult.add(arrayHelper);
                stackHeight += nowHeight;
            }
            // The background is recycled and cleared from the label parameters, so a label reused
            // for another conversion has no background unless one is set again.
            if (labelParam.getBackground() != null && !labelParam.getBackground().isRecycled()) {
                labelParam.getBackground().recycle();
                labelParam.setBackground(null);
            }
            if (!labelBitmap.isRecycled()) {
                labelBitmap.recycle();
            }
            return finalResult;
        } catch (Exception error) {
            System.out.println("生成块点阵内容异常，原因：" + error.toString());
        }
        // Any exception during rendering or packing is printed and ends the conversion with null
        // instead of a partial list.
        return null;
    }

}
