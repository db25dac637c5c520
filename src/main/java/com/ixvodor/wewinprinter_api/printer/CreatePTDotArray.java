/*
 * Draws a label's text, line, rectangle and image blocks onto one bitmap turned by the print
 * direction, then converts it into LZO-compressed 1-bit strips for the printer.
 * getDotArrayFromPixelsForTP60 does all the work. It sizes and rotates a page bitmap, then draws
 * each block into its own scaled bitmap and rotates, crops and places it on the page. It then
 * centres the page in a band offset*8 pixels wide and thresholds that band in slices of about 16
 * KB of raw bits. The class is a lazily built singleton, and each call overwrites the shared
 * static verticalScale with the ratio it receives.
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

public class CreatePTDotArray {

    /**
     * Shared across all callers and threads; each conversion call overwrites it with its ratio
     * argument, and nothing in this class reads it back.
     */
    public static float verticalScale = 1.4778326f;

    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * constructed object to another thread.
     */
    private static volatile CreatePTDotArray instance = null;

    /**
     * The first null check avoids locking once the instance exists; the second, inside the class
     * lock, stops two threads that both saw null from creating two instances.
     */
    public static CreatePTDotArray getInstance() {
        if (instance == null) {
            synchronized (CreatePTDotArray.class) {
                if (instance == null) {
                    instance = new CreatePTDotArray();
                }
            }
        }
        return instance;
    }

    /**
     * Returns one helper per horizontal strip, in top-to-bottom order, each holding the compressed
     * bits with its pixel width, height and top offset. scale applies along the device width and
     * ratio along the device height when direction is 0 or 2; for direction 1 or 3 the two factors
     * swap axes. direction is turned into a page rotation of direction*90 degrees. offset is the
     * printable band width in bytes. Any exception inside returns null instead of a list.
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForTP60(ixvodorPrinterLabelParamHelper printTextParam, int deviceWidth, int deviceHeight, int direction, float scale, float ratio, int offset) {
        try {
            verticalScale = ratio;
            ArrayList<ixvodorPrinterByteArrayHelper> sendByteLists = new ArrayList<>();
            ArrayList<Bitmap> bitmapList = new ArrayList<>();

            // The band width in pixels, one bit per pixel, so offset 48 gives 384 dots; an offset
            // of 0 makes the later createBitmap throw, which ends in the null return.
            int maxLenght = offset * 8;
            // 标记打印的高度
            int printHeight;

            int pageWidth = 0;
            int pageHeight = 0;
            int correctWidth = 0;
            int correctHeight = 0;
            Bitmap pageBitmap;
            Canvas canvas;
            Bitmap blankBitmap;
            // 根据打印方向重设打印宽高
            if (direction == 1 || direction == 3) {
                // For sideways printing the height is padded up to a multiple of 8, because the
                // rotation below turns it into the page width. Example: 203 becomes 208. The
                // else-if branch only runs when the value is already a multiple of 8, so it only
                // lifts 0 to 8.
                pageWidth = ixvodorPrinterManager.MathFloat(deviceWidth * ratio);
                pageHeight = ixvodorPrinterManager.MathFloat(deviceHeight * scale);

                correctWidth = pageWidth;
                correctHeight = pageHeight;
                if (correctHeight % 8 > 0) {
                    correctHeight += 8 - correctHeight % 8;
                } else if (correctHeight < 8) {
                    correctHeight = 8;
                }
                // The unpadded width is the height after a 90 or 270 degree turn; it later caps
                // how many rows are converted.
                printHeight = pageWidth;
            } else {
                pageWidth = ixvodorPrinterManager.MathFloat(deviceWidth * scale);
                pageHeight = ixvodorPrinterManager.MathFloat(deviceHeight * ratio);

                // For upright or inverted printing the width itself is padded to whole bytes, e.g.
                // 385 becomes 392, while the height is left exact.
                correctWidth = pageWidth;
                if (correctWidth % 8 > 0) {
                    correctWidth += 8 - correctWidth % 8;
                } else if (correctWidth < 8) {
                    correctWidth = 8;
                }
                correctHeight = pageHeight;
                printHeight = pageHeight;
            }
            // 关闭标签图片的抗锯齿等处理
            PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // The filter clears the anti-alias and bitmap-filter flags on every draw through a
            // canvas that uses it, so edges stay hard before thresholding.
            int rotateNum = 0;

            // The page starts as the background scaled to the padded size, or an empty ARGB bitmap
            // of that size.
            if (printTextParam.getBackground() != null) {
                blankBitmap = Bitmap.createScaledBitmap(printTextParam.getBackground(), correctWidth, correctHeight, false);
            } else {
                blankBitmap = Bitmap.createBitmap(correctWidth, correctHeight, Bitmap.Config.ARGB_8888);
            }

            // Rotating about the centre with createBitmap yields the bounding box of the turned
            // page, so for direction 1 or 3 the result is correctHeight wide and correctWidth
            // tall.
            Matrix m = new Matrix();
            rotateNum = direction * 90;
            //整个画布旋转的角度
            m.setRotate(rotateNum, ((float) blankBitmap.getWidth() / 2.0F), (float) blankBitmap.getHeight() / 2.0F);

            //创建旋转后的画布
            pageBitmap = Bitmap.createBitmap(blankBitmap, 0, 0, blankBitmap.getWidth(), blankBitmap.getHeight(), m, false);

            canvas = new Canvas(pageBitmap);
            // Only a page without a background is filled with white; a background page keeps its
            // own pixels.
            if (printTextParam.getBackground() == null) {
                canvas.drawColor(Color.WHITE);
            } else {
                canvas.drawColor(Color.TRANSPARENT);
            }
            canvas.setDrawFilter(paintFlagsDrawFilter);
            // 重新绘制文本以及图片
            for (int i = 0; i < printTextParam.getBlockParamList().size(); i++) {
                // Each block is rendered on its own bitmap, rotated and cropped, then copied onto
                // the page canvas; blocks later in the list paint over earlier ones.
                ixvodorPrinterBlockParamHelper curBlock = printTextParam.getBlockParamList().get(i);
                Paint paint = curBlock.getPaint();
                float matrixRotation = curBlock.getRotation() % 360.0F;
                float viewWidth = curBlock.getWidth();
                float viewHeight = curBlock.getHeight();
                float viewLeft = curBlock.getLeft();
                float viewTop = curBlock.getTop();
                // 文本单独处理
                if (curBlock.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // Widens a text block to its widest measured line so no line is clipped; a
                    // block without text is skipped here.
                    String[] text = curBlock.getBlockTextParamList();
                    if (text == null) {
                        continue;
                    }
                    for (String subText : text) {
                        float[] currentTextSize = ixvodorPrinterManager.getPaintMeasureTextSize(subText, curBlock.isVerticalText(), paint);
                        viewWidth = Math.max(viewWidth, currentTextSize[0]);
                    }
                }
                // -------------------------------------- layout rect --------------------------------------------
                int blockWidth = ixvodorPrinterManager.MathFloat(viewWidth);
                // Block positions are scaled with the same axis pairing as the page size above, so
                // they land in the unrotated padded page coordinates.
                int blockHeight = ixvodorPrinterManager.MathFloat(viewHeight);
                int blockLeft = ixvodorPrinterManager.MathFloat(viewLeft);
                int blockTop = ixvodorPrinterManager.MathFloat(viewTop);
                if (direction == 1 || direction == 3) {
                    blockLeft = ixvodorPrinterManager.MathFloat(blockLeft * ratio);
                    blockTop = ixvodorPrinterManager.MathFloat(blockTop * scale);
                } else {
                    blockLeft = ixvodorPrinterManager.MathFloat(blockLeft * scale);
                    blockTop = ixvodorPrinterManager.MathFloat(blockTop * ratio);
                }
                // -------------------------------------- layout rect end ----------------------------------------
                // -------------------------------------- viewBitmap ---------------------------------------------
                Bitmap viewBitmap;
                Canvas viewCanvas;
                // 画布与Block合计的旋转角度
                float drawRotation = (rotateNum + matrixRotation) % 360.0F;
                // A block counts as sideways only when the page turn plus its own rotation is
                // exactly 90 or 270 degrees; then its width takes ratio and its height takes
                // scale, because those axes swap on the page.
                int scaledWidth;
                int scaledHeight;
                // 根据放大参数修改block的实际宽高（宽度方向的放大系数与高度方向不相等）
                if (drawRotation != 90.0F && drawRotation != 270.0F) {
                    scaledWidth = ixvodorPrinterManager.MathFloat(blockWidth * scale);
                    scaledHeight = ixvodorPrinterManager.MathFloat(blockHeight * ratio);
                } else {
                    scaledWidth = ixvodorPrinterManager.MathFloat(blockWidth * ratio);
                    scaledHeight = ixvodorPrinterManager.MathFloat(blockHeight * scale);
                }

                // Blocks that scale to zero or negative size are dropped, since createBitmap would
                // reject such dimensions.
                if (scaledWidth <= 0 || scaledHeight <= 0) {
                    continue;
                }
                // 初始化block的绘制内容
                viewBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                // The canvas scale matches the bitmap scaling, so all drawing below is done in
                // unscaled block units.
                viewCanvas = new Canvas(viewBitmap);
                viewCanvas.drawColor(Color.TRANSPARENT);
                if (drawRotation != 90.0F && drawRotation != 270.0F) {
                    viewCanvas.scale(scale, ratio);
                } else {
                    viewCanvas.scale(ratio, scale);
                }
                if (curBlock.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    viewCanvas.setDrawFilter(paintFlagsDrawFilter);
                }
                // -------------------------------------- viewBitmap end -----------------------------------------
                // -------------------------------------- 文本重写到Bitmap------------------------------------------
                if (curBlock.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // Anti-aliasing and dither are switched off on the block's own paint so glyphs
                    // stay solid for the threshold, and the paint keeps these settings after this
                    // call.
                    try {
                        if (curBlock.getBlockTextParamList() == null) {
                            continue;
                        }
                        paint.setAntiAlias(false);
                        paint.setDither(false);

                        Paint.FontMetrics metrics = paint.getFontMetrics();
                        // 按块高度与首行文本高度计算行数
                        int lineNumber = Math.round(blockHeight / ixvodorPrinterManager.getPaintMeasureTextSize(curBlock.getBlockTextParamList()[0], curBlock.isVerticalText(), paint)[1]);
                        // Line count is the block height over the first line's measured height,
                        // clamped to between 1 and the number of strings. Example: height 60, line
                        // height 20 gives 3; with only 2 strings it becomes 2.
                        if (lineNumber < 1) {
                            lineNumber = 1;
                        }
                        if (lineNumber > curBlock.getBlockTextParamList().length) {
                            lineNumber = curBlock.getBlockTextParamList().length;
                        }
                        int eachHeight = blockHeight / lineNumber;
                        // calculate the text draw bounds of each line
                        Rect textBounds = new Rect(0, 0, blockWidth, eachHeight);
                        // Integer division sets each line box, so height 61 over 3 lines gives
                        // boxes of 20.
                        float textBoundsVerticalCenter = textBounds.height() / 2.0f;
                        // 行内文本垂直居中的基线y值
                        float textTopTop = textBoundsVerticalCenter - (metrics.ascent + metrics.descent) / 2.0f;
                        // The baseline centres the glyph box in the line. Example: box 20, ascent
                        // -15, descent 4 gives 10 - (-11)/2 = 15.5.
                        float currentDrawY = 0.0F;
                        float currentDrawX = 0.0F;
                        for (int j = 0; j < lineNumber; j++) {
                            String currentDrawText = curBlock.getBlockTextParamList()[j];
                            if (currentDrawText != null) {
                                boolean verticalText = curBlock.isVerticalText();
                                if (verticalText) {
                                    Paint.Align oldPaintTextAlign = curBlock.getPaintTextAlign();
                                    // 按对齐方式计算竖排文本的偏移
                                    float currentX = 0.0F;
                                    // Vertical text is always drawn left-aligned on the paint,
                                    // with centre or right alignment done by an x offset from the
                                    // measured width; the block's alignment is restored on the
                                    // paint afterwards.
                                    if (oldPaintTextAlign != Paint.Align.LEFT) {
                                        paint.setTextAlign(Paint.Align.LEFT);
                                        if (oldPaintTextAlign == Paint.Align.CENTER) {
                                            currentX = (blockWidth - ixvodorPrinterManager.getPaintMeasureTextSize(currentDrawText, curBlock.isVerticalText(), paint)[0]) / 2.0F;
                                        } else {
                                            currentX = blockWidth - ixvodorPrinterManager.getPaintMeasureTextSize(currentDrawText, curBlock.isVerticalText(), paint)[0];
                                        }
                                    }
                                    // The canvas is turned -90 degrees about the current pen point
                                    // and shifted by one line box, so characters advance down the
                                    // block.
                                    viewCanvas.save();
                                    viewCanvas.rotate(-90.0F, currentDrawX, currentDrawY);
                                    viewCanvas.translate(-textBounds.height(), currentX);
                                    // 竖排文本的Y绘制偏差
                                    float verticalLineOffset = 0.0F;
                                    for (int k = 0; k < currentDrawText.length(); k++) {
                                        char currentChar = currentDrawText.charAt(k);
                                        float[] currentCharSize = ixvodorPrinterManager.getPaintMeasureFontSize(currentChar, curBlock.isVerticalText(), paint);
                                        float halfCharWidth = currentCharSize[0] / 2.0F;
                                        // The baseline is recomputed per character from half its
                                        // measured width, centring each glyph across the column.
                                        textTopTop = halfCharWidth - (metrics.ascent + metrics.descent) / 2.0F;
                                        // draw the text for current line
                                        viewCanvas.drawText(String.valueOf(currentChar), currentDrawX, textTopTop + (currentDrawY + verticalLineOffset), paint);
                                        // draw under line
                                        if (curBlock.getPaintTextUnderLine()) {
                                            // A fresh 2-pixel paint draws the underline just
                                            // inside the character cell, with its ends swapped
                                            // when the block is rotated 180 degrees.
                                            Paint linePaint = new Paint();
                                            linePaint.setStrokeWidth(2.0F);
                                            float startX = currentDrawX;
                                            float stopX = currentCharSize[1];
                                            if (matrixRotation == 180.0f) {
                                                startX = currentDrawX + currentCharSize[1];
                                                stopX = currentDrawX;
                                            }
                                            viewCanvas.drawLine(startX, (currentDrawY + verticalLineOffset) + currentCharSize[0] - 2.0F, stopX, (currentDrawY + verticalLineOffset) + currentCharSize[0] - 2.0F, linePaint);
                                        }
                                        // Advancing by each character's first measured dimension
                                        // stacks glyphs without gaps along the column.
                                        verticalLineOffset += currentCharSize[0];
                                    }
                                    // 还原Canvas
                                    viewCanvas.restore();
                                    paint.setTextAlign(oldPaintTextAlign);
                                } else {
                                    // 水平绘制文本
                                    float charSpace = 0.0f;
                                    // With skewed text the glyphs lean by tan(|skew|) times the
                                    // line height, and that amount is taken off the centre or
                                    // right anchor. Example: skew 0.25 and box 20 gives about 5.1.
                                    if (paint.getTextSkewX() != 0.0F) {
                                        charSpace = textBounds.height();
                                        charSpace = (float) Math.tan(Math.abs(paint.getTextSkewX())) * charSpace;
                                    }

                                    // Only centre and right alignment move the anchor; left keeps
                                    // the current x, which starts at 0.
                                    switch (curBlock.getPaintTextAlign()) {
                                        case CENTER:
                                            currentDrawX = blockWidth / 2.0F - charSpace / 2.0F;
                                            break;
                                        case RIGHT:
                                            currentDrawX = blockWidth - charSpace;
                                            break;
                                    }
                                    // draw the text for current line
                                    viewCanvas.drawText(currentDrawText, currentDrawX, textTopTop + currentDrawY, paint);

                                    // draw under line
                                    if (curBlock.getPaintTextUnderLine()) {
                                        // The underline start is pulled back by half or all of the
                                        // measured text width for centre or right anchors, so it
                                        // spans the text and sits 2 pixels above the bottom of the
                                        // line box.
                                        Paint linePaint = new Paint();
                                        linePaint.setStrokeWidth(2.0F);

                                        float startX = currentDrawX;
                                        float width = 0;
                                        switch (curBlock.getPaintTextAlign()) {
                                            case CENTER:
                                                width = paint.measureText(currentDrawText) / 2;
                                                startX -= width;
                                                break;
                                            case RIGHT:
                                                width = paint.measureText(currentDrawText);
                                                startX -= width;
                                                break;
                                        }
                                        viewCanvas.drawLine(startX, currentDrawY + textBounds.height() - 2.0f, startX + paint.measureText(currentDrawText), currentDrawY + textBounds.height() - 2.0f, linePaint);
                                    }
                                }
                                // Only non-null lines advance the pen, so a null entry leaves no
                                // empty line behind.
                                currentDrawY += textBounds.height();
                            }
                        }
                    } catch (Exception e) {
                        // A text failure is only logged; the partly drawn block still goes through
                        // the placement steps below.
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }
                }
                // -------------------------------------- 直线$线框重绘到Bitmap -------------------------------------------
                if (curBlock.getViewType().toString().endsWith("line")) {
                    // Any view type whose name ends in "line" is stroked here; j is half the
                    // stroke width, which keeps a centred stroke inside the bitmap.
                    try {
                        Paint linePaint = new Paint();
                        linePaint.setStrokeWidth(curBlock.getLineWidth());
                        linePaint.setAntiAlias(true);
                        linePaint.setStyle(Paint.Style.STROKE);
                        float j = curBlock.getLineWidth() / 2.0F;
                        Path pathRectangle = new Path();

                        // 画线的位置
                        if (curBlock.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // The rectangle outline is inset by half the stroke. Example: width
                            // 100, height 50, stroke 2 gives corners (0,1), (99,1), (99,49),
                            // (1,49) and back to (1,1).
                            int px = ixvodorPrinterManager.MathFloat(viewWidth + 0.0F - j);
                            int py = ixvodorPrinterManager.MathFloat(j + viewHeight - j * 2.0F);
                            pathRectangle.moveTo(0.0F, j);
                            pathRectangle.lineTo(px, j);
                            pathRectangle.lineTo(px, py);
                            pathRectangle.lineTo(0.0F + j, py);
                            pathRectangle.lineTo(0.0F + j, j);
                        } else {
                            // Other line types draw a single horizontal stroke across the block
                            // width at height j.
                            pathRectangle.moveTo(0.0F, j);
                            pathRectangle.lineTo(blockWidth + 0.0F, j);
                        }
                        viewCanvas.drawPath(pathRectangle, linePaint);
                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }
                //图片单独处理
                if (curBlock.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    // The block's bitmap is copied as mutable ARGB and the copy is recycled in the
                    // finally block, so the caller's bitmap is never drawn or freed here.
                    Paint paintImage = new Paint();
                    paintImage.setStrokeWidth(1.0F); // 笔迹大小
                    paintImage.setAntiAlias(true); // 抗锯齿
                    paintImage.setStyle(Paint.Style.FILL);
                    if (curBlock.getBitmap() == null) {
                        continue;
                    }
                    Bitmap imageBmp = curBlock.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (imageBmp == null) {
                        continue;
                    }
                    boolean imageDrawn = false;
                    try {
                        Matrix newMatrix = new Matrix();
                        // The image is shrunk by imageScaleMultiple and centred. Example: a 200x80
                        // image with multiple 2 in a 100x50 block draws 100x40 at (0,5).
                        newMatrix.postScale(1.0f / curBlock.getImageScaleMultiple(), 1.0f / curBlock.getImageScaleMultiple());
                        // 需要将图片居中到矩形框中,通过平移实现
                        float x = (blockWidth - (float) imageBmp.getWidth() / curBlock.getImageScaleMultiple()) / 2.0f;
                        float y = (blockHeight - (float) imageBmp.getHeight() / curBlock.getImageScaleMultiple()) / 2.0f;
                        newMatrix.postTranslate(x, y);
                        viewCanvas.drawBitmap(imageBmp, newMatrix, paintImage);
                        newMatrix.postTranslate(-x, -y);
                        imageDrawn = true;
                    } catch (Exception e) {
                        System.out.println("重写图像至图片异常，原因：" + e.toString());
                    } finally {
                        if (!imageBmp.isRecycled()) {
                            imageBmp.recycle();
                        }
                    }
                    // 图像绘制失败时跳过该块
                    if (!imageDrawn) {
                        continue;
                    }
                }
                // 根据Block的旋转角度调整绘制到Canvas上的viewBitmap
                Matrix matrix = new Matrix();
                matrix.setRotate(matrixRotation, ((float) viewBitmap.getWidth() / 2.0F), (float) viewBitmap.getHeight() / 2.0F);
                Bitmap rotatedBmp = Bitmap.createBitmap(viewBitmap, 0, 0, viewBitmap.getWidth(), viewBitmap.getHeight(), matrix, false);

                Rect maxRect = new Rect(0, 0, correctWidth, correctHeight);
                Rect lRect = new Rect(blockLeft, blockTop,
                        blockLeft + rotatedBmp.getWidth(),
                        blockTop + rotatedBmp.getHeight());

                // 使用Rect作最大范围裁剪
                Rect newMaxRect = ixvodorPrinterManager.getNewBlockRect(maxRect, lRect);

                // getNewBlockRect gives the part of the block to keep within the padded page; an
                // empty result means nothing is visible and the block is discarded.
                if (newMaxRect.isEmpty()) {
                    if (!rotatedBmp.isRecycled()) {
                        rotatedBmp.recycle();
                    }
                } else {
                    // The crop origin inside the rotated block is the kept rectangle's offset from
                    // the block's top-left, so parts of a block off the top or left edge are
                    // removed.
                    Bitmap bmRotate = Bitmap.createBitmap(rotatedBmp, newMaxRect.left - lRect.left,
                            newMaxRect.top - lRect.top, newMaxRect.width(), newMaxRect.height(), null, false);

                    if (!rotatedBmp.isRecycled()) {
                        rotatedBmp.recycle();
                    }

                    // The cropped block is turned by the page angle so it matches the already
                    // rotated page bitmap.
                    Matrix resetMatrix = new Matrix();
                    resetMatrix.setRotate(rotateNum, ((float) bmRotate.getWidth() / 2.0F), (float) bmRotate.getHeight() / 2.0F);
                    rotatedBmp = Bitmap.createBitmap(bmRotate, 0, 0, bmRotate.getWidth(), bmRotate.getHeight(), resetMatrix, false);

                    // 打印正方向 ↓ (0,0)
                    int[] pos0 = new int[]{Math.max(blockLeft, 0), Math.max(blockTop, 0)};
                    // 打印右旋 → (0,0)
                    int[] pos1 = new int[]{Math.max(blockTop, 0),
                            correctWidth - Math.max(blockLeft, 0) - (newMaxRect.width())};
                    // 打印正方向倒置 ↑ (0,0)
                    int[] pos2 = new int[]{(correctWidth - Math.max(blockLeft, 0)
                            - (newMaxRect.width())),
                            (correctHeight - Math.max(blockTop, 0) - (newMaxRect.height()))};
                    // 打印左旋 ← (0,0)
                    int[] pos3 = new int[]{(correctHeight - Math.max(blockTop, 0)
                            - (newMaxRect.height())),
                            Math.max(blockLeft, 0)};

                    // Each direction maps the unrotated top-left to page coordinates for that
                    // turn. Example: direction 1, page 400x240, block at (50,30) with a 100x40
                    // crop gives (240-30-40, 50) = (170, 50). Negative block offsets are taken as
                    // 0 because cropping already removed that part.
                    Point dstImgPoint = new Point(0, 0); //绘制图片坐标
                    switch (direction) {
                        case 1:
                            dstImgPoint.x = pos3[0];
                            dstImgPoint.y = pos3[1];
                            break;
                        case 2:
                            dstImgPoint.x = pos2[0];
                            dstImgPoint.y = pos2[1];
                            break;
                        case 3:
                            dstImgPoint.x = pos1[0];
                            dstImgPoint.y = pos1[1];
                            break;
                        default:
                            dstImgPoint.x = pos0[0];
                            dstImgPoint.y = pos0[1];
                            break;
                    }
                    //图片过大，横纵坐标出现负值的情况
                    if (dstImgPoint.x < 0) {
                        // Coordinates that go negative for a block larger than the page are pinned
                        // to the edge.
                        dstImgPoint.x = 0;
                    }

                    if (dstImgPoint.y < 0) {
                        dstImgPoint.y = 0;
                    }
                    // Each placed block is handed to the debug image saver, then its bitmap is
                    // recycled.
                    canvas.drawBitmap(rotatedBmp, dstImgPoint.x, dstImgPoint.y, null);
                    ixvodorPrinterManager.getInstance().saveDebugImage(rotatedBmp, "block_" + (i + 1));
                    if (!rotatedBmp.isRecycled()) {
                        rotatedBmp.recycle();
                    }
                }
            }
            // 根据最大可打印宽度居中裁剪
            Bitmap finalBitmap = Bitmap.createBitmap(maxLenght, pageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // The output band is exactly offset*8 pixels wide and as tall as the rotated page.
            Canvas tempCanvas = new Canvas(finalBitmap);
            tempCanvas.drawColor(Color.TRANSPARENT);
            tempCanvas.setDrawFilter(paintFlagsDrawFilter);
            // A narrower page is centred with blank margins; a wider one loses equal margins on
            // both sides. Example: band 384, page 400 gives left -8, so source columns 8 to 392
            // fill the band.
            int left = (finalBitmap.getWidth() - pageBitmap.getWidth()) / 2;
            if (left >= 0) {
                tempCanvas.drawBitmap(pageBitmap, left, 0, null);
            } else {
                Rect srcRect = new Rect(Math.abs(left), 0, pageBitmap.getWidth() - Math.abs(left), finalBitmap.getHeight());
                Rect destRect = new Rect(0, 0, finalBitmap.getWidth(), finalBitmap.getHeight());
                tempCanvas.drawBitmap(pageBitmap, srcRect, destRect, null);
            }

            if (!pageBitmap.isRecycled()) {
                pageBitmap.recycle();
            }
            // The list only ever receives this one bitmap, so the packing loop below runs once per
            // call.
            bitmapList.add(finalBitmap);

            // 将每个标签图片拆分成多个打印数据包
            for (int num = 0; num < bitmapList.size(); num++) {
                // 拆分并压缩数据
                Bitmap bmp = bitmapList.get(num);
                // 调试时的图片保存
                ixvodorPrinterManager.getInstance().saveDebugImage(bmp, "label_" + (num + 1));
                // 注明:下列代码的图片的(0,0)位置均为左上方
                int imgW = Math.min(bmp.getWidth(), maxLenght);
                int imgH = Math.min(bmp.getHeight(), printHeight);
                int rowLength = imgW / 8;
                if ((imgW % 8) > 0) {
                    rowLength++;
                }
                // 按每次绘制的高度计算绘制次数
                int everyDrawHeight = ixvodorPrinterManager.MathFloat(16 * 1024.0F / rowLength);
                // Each strip holds about 16 KB of raw bits. Example: 384 pixels wide gives 48
                // bytes per row, about 341 rows per strip, and for 800 rows three strips of 341,
                // 341 and 118.
                int drawNum = imgH / everyDrawHeight;
                if (imgH % everyDrawHeight > 0) {
                    drawNum++;
                }
                //考虑到绘制最后不够一行的情况
                for (int k = 0; k < drawNum; k++) {
                    int realDrawHeight = everyDrawHeight;
                    if (k == (drawNum - 1)) {
                        realDrawHeight = imgH - k * everyDrawHeight;
                    }
                    int xPos = 0;
                    int yPos = everyDrawHeight * k;
                    // Strips are cut at everyDrawHeight*k, and the last strip takes whatever rows
                    // remain.
                    Bitmap drawBmp = Bitmap.createBitmap(bmp, xPos, yPos, imgW, realDrawHeight);
                    // 存放转换成二进制的byte数字
                    byte[] stream = new byte[rowLength * realDrawHeight];
                    //获取bitmap所有像素点信息，然后转成一维数组
                    int[] pix = new int[imgW * realDrawHeight];
                    // One ARGB int per pixel, row-major with stride imgW, so index = column +
                    // row*imgW.
                    drawBmp.getPixels(pix, 0, imgW, 0, 0, imgW, drawBmp.getHeight());
                    int deep = ixvodorPrinterManager.dotConvertValue;
                    //从做到右依次读取像素点信息,然后转位对应二进制码
                    for (int row = 0; row < realDrawHeight; row++) {
                        // Bits for the current byte are built as a string of '0' and '1'
                        // characters and parsed in base 2 once eight are collected.
                        StringBuilder lineBuilder = new StringBuilder();
                        for (int j = 0; j < imgW; j++) {
                            int index = j + (row * imgW);
                            if (index > pix.length) {
                                break;
                            } else {
                                int grey = pix[index];
                                // 获得ARGB值
                                int a = (grey & 0xff000000) >> 24;
                                int r = (grey & 0x00ff0000) >> 16;
                                int g = (grey & 0x0000ff00) >> 8;
                                int b = (grey & 0x000000ff);
                                // RGB分量按阈值二值化，透明度保持不变
                                r = r >= deep ? 255 : 0;
                                g = g >= deep ? 255 : 0;
                                b = b >= deep ? 255 : 0;
                                // Each colour channel is forced to 0 or 255 at the dotConvertValue
                                // threshold, and alpha is put back unchanged.
                                int newColor = a << 24 | r << 16 | g << 8 | b;
                                String val;
                                // 白色与透明色不打印
                                if (newColor != 0 && newColor != -1) {
                                    // A bit is 0 only when the thresholded colour is exactly
                                    // 0x00000000 or 0xFFFFFFFF; every other value, including
                                    // partly transparent pixels, prints a dot. Example: with
                                    // threshold 128, 0xFF808080 becomes white, while 0xFF7F7F7F
                                    // becomes black.
                                    val = "1";
                                } else {
                                    val = "0";
                                }
                                lineBuilder.append(val);
                                // 字节每8位刷一次
                                // 判断是否到达行尾
                                if (j == (imgW - 1) && lineBuilder.length() < 8) {
                                    // 补到每行字节数为整数字节
                                    int notBitNum = 8 - lineBuilder.length();
                                    // At the end of a row a partial byte is padded with zero bits.
                                    // Example: width 20 leaves 4 bits, so 4 zeros are appended.
                                    for (int n = 0; n < notBitNum; n++) {
                                        lineBuilder.append("0");
                                    }
                                }
                                // The parsed value is written into the row's byte slot, which
                                // matches column divided by 8. Example: j=7 gives slot 0, j=15
                                // gives 1, and the padded j=19 gives 2.
                                if (lineBuilder.length() == 8) {
                                    int selectNum = Integer.parseInt(lineBuilder.toString(), 2);
                                    lineBuilder = new StringBuilder();
                                    int newCode =0;
                                    int arrayCode =0;
                                    // 计算该字节在数据中的位置
                                    newCode=((j+7)/8*8+1)/8-1+rowLength*row;
                                    arrayCode= ((selectNum) & 0xff);
                                    stream[newCode]= (byte) arrayCode;
                                    // 间格处理
                                    int curSub = newCode + 1;
                                    // Whenever a byte lands at an odd index in the strip, it is
                                    // swapped with the byte before it, so bytes A B C D are stored
                                    // as B A D C. Pairs count across the whole strip, so with an
                                    // odd row length a pair spans two rows, and an odd final byte
                                    // stays unswapped.
                                    boolean isLine = (curSub % 2) == 0;
                                    if (isLine) {
                                        byte b1 = stream[newCode - 1];
                                        stream[newCode - 1] = stream[newCode];
                                        stream[newCode] = b1;
                                    }
                                }
                            }
                        }
                    }
                    // 参数封装
                    ixvodorPrinterByteArrayHelper param = new ixvodorPrinterByteArrayHelper();
                    // Width is recorded in pixels rather than bytes, and top is the strip's first
                    // row in the band; left is always 0.
                    param.setWidth(imgW);
                    param.setHeight(realDrawHeight);
                    param.setLeft(0);
                    param.setTop(yPos);
                    // 加入压缩
                    byte[] lzoStream = LZOUtil.lzo1xCompress(stream);
                    // Only the LZO-compressed form of the packed bits is stored in the helper.
                    param.setByteArray(lzoStream);
                    sendByteLists.add(param);
                    if (!drawBmp.isRecycled()) {
                        drawBmp.recycle();
                    }
                }
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
            }

            // The background bitmap is recycled and cleared on the caller's label object, so that
            // label must get a new background before being converted again.
            bitmapList.clear();
            if (printTextParam.getBackground() != null && !printTextParam.getBackground().isRecycled()) {
                printTextParam.getBackground().recycle();
                printTextParam.setBackground(null);
            }
            // finalBitmap is the same object as the bmp recycled in the loop, so the isRecycled
            // check stops a second recycle.
            if (!finalBitmap.isRecycled()) {
                finalBitmap.recycle();
            }
            return sendByteLists;
        } catch (Exception e) {
            // Every failure in the method is only printed, and callers must treat a null result as
            // a failed conversion.
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
            return null;
        }
    }

}
