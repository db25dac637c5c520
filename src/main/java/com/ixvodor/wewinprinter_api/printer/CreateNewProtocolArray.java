/*
 * Renders a label's blocks (text, lines, frames, images) onto one bitmap and turns it into
 * compressed 1-bit dot packets for the printer. The page bitmap is sized from the print size and
 * scales, turned by the canvas orientation, and padded to a multiple of 8 dots across the print
 * head. Each block is drawn on its own scaled bitmap, rotated, cropped to the page and pasted at a
 * position remapped for the orientation. The page is then placed on a strip as wide as the print
 * head, cut into packets of sliceHigh rows, thresholded to bits and LZO-compressed. Callers get
 * one packet per slice, in top-to-bottom order.
 */
package com.ixvodor.wewinprinter_api.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;

import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;

import java.util.ArrayList;

import org.minilzo.common.LZOUtil;

/**
 * Singleton holding the label-to-dot-array conversion; it has no per-instance state, and the only
 * shared state is the static verticalScale.
 */
public class CreateNewProtocolArray {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CreateNewProtocolArray instance;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static CreateNewProtocolArray getInstance() {
        if (instance == null) {
            synchronized (CreateNewProtocolArray.class) {
                if (instance == null) {
                    instance = new CreateNewProtocolArray();
                }
            }
        }
        return instance;
    }

    /**
     * Static and public, so it is shared by every caller; each call to
     * getDotArrayFromPixelsForNewProtocol overwrites it with that call's vScale.
     */
    public static float verticalScale = 1.4778326f;

    /**
     * 创建块打印点阵
     *
     * @param label       标签参数
     * @param labelWidth  实际打印宽度（不是当前画布宽度）
     * @param labelHeight 实际打印高度（不是当前画布高度）
     * @param orientation 画布方向，每级顺时针旋转90度
     * @param hScale      横向缩放比例
     * @param vScale      纵向缩放比例
     * @param printDpi    打印头宽度（字节数），乘8为点数
     * @param sliceHigh   分包行高
     * @param flagReverse true 的话 将 相邻的字节 进行交换 false 不处理
     * @param position    打印位置 居中 左 右边
     * @return 点阵分包列表，异常时返回 null
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForNewProtocol(ixvodorPrinterLabelParamHelper label, int labelWidth, int labelHeight,
                                                                                      int orientation, float hScale, float vScale, int printDpi, int sliceHigh,
                                                                                      boolean flagReverse, ixvodorPrinterManager.MkdPrintPosition position) {
        try {
            // Records this call's vertical scale in the shared static field before any drawing
            // starts.
            verticalScale = vScale;
            ArrayList<ixvodorPrinterByteArrayHelper> dotArray = new ArrayList<>();
            ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
            int bitmapW, bitmapH, w, h;

            // Print-head width in dots, for example printDpi 48 gives 384 dots; the final strip is
            // exactly this wide.
            int dorts = printDpi * 8;
            int borts;//点阵最大高度
            // Orientations 1 and 3 are quarter turns, so the label width goes with vScale and the
            // height with hScale; the side padded to 8 is the one that becomes the head width
            // after rotation.
            if (orientation == 1 || orientation == 3) {
                bitmapW = ixvodorPrinterManager.MathFloat(labelWidth * vScale);
                bitmapH = ixvodorPrinterManager.MathFloat(labelHeight * hScale);

                if (bitmapH < 8) {
                    bitmapH = 8;
                } else if (bitmapH % 8 > 0) {
                    // Rounds up to a whole byte of dots, for example 50 becomes 50 + (8 - 2) = 56;
                    // values under 8 are raised to 8 above.
                    bitmapH += 8 - (bitmapH % 8);
                }
                // borts caps the number of rows output later; after a quarter turn the unpadded
                // width becomes the page height.
                borts = bitmapW;
            } else {
                bitmapW = ixvodorPrinterManager.MathFloat(labelWidth * hScale);
                bitmapH = ixvodorPrinterManager.MathFloat(labelHeight * vScale);

                if (bitmapW < 8) {
                    bitmapW = 8;
                } else if (bitmapW % 8 > 0) {
                    bitmapW += 8 - (bitmapW % 8);
                }
                borts = bitmapH;
            }


            // Flags 0 cleared and anti-alias plus bitmap filtering set on every draw made through
            // a canvas that carries this filter.
            PaintFlagsDrawFilter pdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);//图片抗锯齿方案
            Bitmap canvasBitmap;
            if (label.getBackground() != null) {
                // A background image is stretched without filtering to the padded page size, so
                // its aspect ratio is not kept.
                canvasBitmap = Bitmap.createScaledBitmap(label.getBackground(), bitmapW, bitmapH, false);//比例缩放
            } else {
                canvasBitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
            }
            Matrix matrix = new Matrix();
            // Turns the page by orientation quarter turns about its centre; for 1 or 3 the rotated
            // bitmap has width and height swapped, while bitmapW and bitmapH keep the unrotated
            // sizes.
            matrix.setRotate(orientation * 90f, canvasBitmap.getWidth() / 2f, canvasBitmap.getHeight() / 2f); //设置图片方向
            canvasBitmap = Bitmap.createBitmap(canvasBitmap, 0, 0, canvasBitmap.getWidth(), canvasBitmap.getHeight(), matrix, false);
            Canvas canvas = new Canvas(canvasBitmap);//创建并绘制画布
            // Without a background the page is filled white; with one, a transparent fill over it
            // leaves the background visible.
            if (label.getBackground() == null) {
                canvas.drawColor(Color.WHITE);
            } else {
                canvas.drawColor(Color.TRANSPARENT);
            }

            canvas.setDrawFilter(pdf);//设置画布效果

            for (int j = 0; j < label.getBlockParamList().size(); j++) {
                ixvodorPrinterBlockParamHelper blockParam = label.getBlockParamList().get(j);
                //画笔
                Paint paint = blockParam.getPaint();
                // Block rotation reduced modulo 360, so 450 becomes 90.
                float rotation = blockParam.getRotation() % 360;
                float width = blockParam.getWidth();
                float height = blockParam.getHeight();
                float left = blockParam.getLeft();
                float top = blockParam.getTop();
                // rw starts as the block box width and is widened below to the widest text line,
                // so text longer than its box is not clipped.
                float rw = width;

                //------------------重写文本，设置所有块文本总的宽（文本框宽和文本总体实际宽的最大值）----------------
                if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    String[] lines = blockParam.getBlockTextParamList();
                    // A text block with no lines draws nothing and is skipped.
                    if (lines == null) continue;
                    for (String line : lines) {
                        float[] lineWH = ixvodorPrinterManager.getPaintMeasureTextSize(line, blockParam.isVerticalText(), paint);//文本尺寸
                        rw = Math.max(rw, lineWH[0]);
                    }
                }
                // Block size and position are taken as unscaled ints here and scaled onto the page
                // just below.
                int bWidth = ixvodorPrinterManager.MathFloat(rw);
                int bHeight = ixvodorPrinterManager.MathFloat(height);
                int bLeft = ixvodorPrinterManager.MathFloat(left);
                int bTop = ixvodorPrinterManager.MathFloat(top);
                //块在画布上的位置按方向缩放
                if (orientation == 1 || orientation == 3) {
                    bLeft = ixvodorPrinterManager.MathFloat(bLeft * vScale);
                    bTop = ixvodorPrinterManager.MathFloat(bTop * hScale);
                } else {
                    bLeft = ixvodorPrinterManager.MathFloat(bLeft * hScale);
                    bTop = ixvodorPrinterManager.MathFloat(bTop * vScale);
                }

                // Total turn of the block on paper; for example orientation 1 with rotation 180
                // gives 270, so the scales are swapped as for a quarter turn.
                float rotationSum = (orientation * 90 + rotation) % 360;
                int scaledWidth, scaledHeight;
                if (rotationSum == 90 || rotationSum == 270) {//转90度时，高宽做个交换
                    scaledWidth = ixvodorPrinterManager.MathFloat(bWidth * vScale);
                    scaledHeight = ixvodorPrinterManager.MathFloat(bHeight * hScale);
                } else {
                    scaledWidth = ixvodorPrinterManager.MathFloat(bWidth * hScale);
                    scaledHeight = ixvodorPrinterManager.MathFloat(bHeight * vScale);
                }

                // A block that scales to zero or negative size is skipped before any bitmap is
                // made.
                if (scaledWidth <= 0 || scaledHeight <= 0) continue;
                // Each block gets its own transparent bitmap, so its rotation and cropping do not
                // disturb the page.
                Bitmap blockBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                Canvas blockCanvas = new Canvas(blockBitmap);
                blockCanvas.drawColor(Color.TRANSPARENT);

                // The block canvas is scaled so drawing can use unscaled block coordinates.
                if (rotationSum == 90 || rotationSum == 270) {//转90度时，高宽做个交换
                    blockCanvas.scale(vScale, hScale);
                } else {
                    blockCanvas.scale(hScale, vScale);
                }

                //非文本块使用抗锯齿绘制效果
                if (blockParam.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text)
                    blockCanvas.setDrawFilter(pdf);
                // Text is drawn without anti-aliasing and dithering so glyph edges stay hard for
                // the later threshold step.
                if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        if (blockParam.getBlockTextParamList() == null) continue;
                        paint.setAntiAlias(false);//抗锯齿
                        paint.setDither(false);//抖动
                        Paint.FontMetrics fm = paint.getFontMetrics();
                        // Line count = block height divided by the first line's measured height,
                        // rounded; for example 60 / 20 gives 3, then kept between 1 and the number
                        // of lines.
                        int lineCount_old = Math.round(bHeight / ixvodorPrinterManager.getPaintMeasureTextSize(blockParam.getBlockTextParamList()[0], blockParam.isVerticalText(), paint)[1]); //块的高 除 第一行的高，计算行数
                        if (lineCount_old < 1) lineCount_old = 1;//至少一行
                        if (lineCount_old > blockParam.getBlockTextParamList().length)
                            lineCount_old = blockParam.getBlockTextParamList().length;//不超过文本行数
                        // Each row gets an equal share of block height, for example 60 / 3 = 20;
                        // integer division drops any remainder.
                        int lineHeight_old = bHeight / lineCount_old;//块高 除 行数 得到每行的平均高度
                        Rect rect = new Rect(0, 0, bWidth, lineHeight_old);//每一行的的矩形
                        // Centres text in a row: half the row height minus the midpoint of ascent
                        // (negative) and descent; row 30, ascent -20, descent 5 gives 15 + 7.5 =
                        // 22.5.
                        float baseLine_old = rect.height() / 2f - (fm.ascent + fm.descent) / 2f;//基准线
                        float startX_old = 0f;//行绘制起点x（居中与右侧对齐时修改）
                        float startY_old = 0f;
                        // startY_old moves down by one row per line, and startX_old carries over
                        // between lines unless the alignment switch sets it again.
                        for (int i = 0; i < lineCount_old; i++) {//遍历文本数组
                            String line = blockParam.getBlockTextParamList()[i];
                            if (line == null) continue;
                            if (blockParam.isVerticalText()) {//文字纵向
                                Paint.Align alignPaint = blockParam.getPaintTextAlign();
                                float textLeft = 0.0f;//文本列的左侧（绘制位置）：用于 居中 和 右侧对齐
                                // For vertical text, alignment is done by hand in textLeft, so the
                                // paint's own alignment is reset to LEFT here and put back after
                                // the line.
                                if (alignPaint != Paint.Align.LEFT) {//如果是默认左排列，就什么都不用处理
                                    paint.setTextAlign(Paint.Align.LEFT);//清除只支持 横向布局时，文字的对齐
                                    if (alignPaint == Paint.Align.CENTER) {//居中
                                        //纵向布局时，画布相对文字是横走的
                                        textLeft = (bWidth - ixvodorPrinterManager.getPaintMeasureTextSize(line, blockParam.isVerticalText(), paint)[0]) / 2f;
                                    } else {
                                        textLeft = bWidth - ixvodorPrinterManager.getPaintMeasureTextSize(line, blockParam.isVerticalText(), paint)[0];
                                    }
                                }
                                // The canvas is turned -90 degrees and shifted up one row so
                                // characters can be laid down one after another along the new
                                // axis.
                                blockCanvas.save();
                                blockCanvas.rotate(-90f, startX_old, startY_old);
                                blockCanvas.translate(-rect.height(), textLeft);//纵向布局时，文字要往上走
                                float textY = 0;//当前行内已绘制字符的累计偏移
                                for (int k = 0; k < line.length(); k++) {
                                    char charStr = line.charAt(k);
                                    float[] charWH = ixvodorPrinterManager.getPaintMeasureFontSize(charStr, blockParam.isVerticalText(), paint);//字体尺寸
                                    // The baseline is worked out again for each character from its
                                    // own measured size, centring that glyph in its cell.
                                    baseLine_old = charWH[0] / 2f - (fm.ascent + fm.descent) / 2f;
                                    blockCanvas.drawText(charStr + "", startX_old, startY_old + textY + baseLine_old, paint);//逐字绘制
                                    // Each character gets its own 2-pixel underline, 2 pixels
                                    // above the bottom of its cell; at rotation 180 the start and
                                    // end x are swapped.
                                    if (blockParam.getPaintTextUnderLine()) {//文本下划线
                                        Paint lp = new Paint();
                                        lp.setStrokeWidth(2);
                                        float underLineStartX = startX_old;
                                        float startU_x = charWH[1];
                                        if (rotation == 180) {//翻转180度时，x轴坐标倒算
                                            underLineStartX = startX_old + charWH[1];
                                            startU_x = startX_old;
                                        }
                                        blockCanvas.drawLine(underLineStartX, startY_old + textY + charWH[0] - 2, startU_x, startY_old + textY + charWH[0] - 2, lp);
                                    }
                                    // The next character starts after this one's measured height,
                                    // so the gap between characters follows each glyph's size.
                                    textY += charWH[0]; //累加字高
                                }
                                blockCanvas.restore();
                                // Restores the block's alignment that was cleared for vertical
                                // drawing, so the paint is left as it was found.
                                paint.setTextAlign(alignPaint);//重新设置文本布局
                            } else {
                                float startU_x = 0f;//斜体时的横向偏移
                                if (paint.getTextSkewX() != 0) {//斜体
                                    float hx = rect.height();
                                    // Skewed text leans sideways by tan(|skew|) times the row
                                    // height; the centre and right anchors move left by this
                                    // amount so the slanted line stays inside the box.
                                    startU_x = (float) Math.tan(Math.abs(paint.getTextSkewX())) * hx;//倾斜造成的横向位移
                                }
                                // The paint's text alignment makes startX_old the left edge,
                                // centre or right edge of the line, so only the anchor x changes
                                // here.
                                switch (blockParam.getPaintTextAlign()) {//文本对齐
                                    case LEFT:
                                        break;//左起 ， 默认是基线起点是左起的不需要修改起点坐标
                                    case CENTER:
                                        startX_old = bWidth / 2f - startU_x / 2;
                                        break;
                                    case RIGHT:
                                        startX_old = bWidth - startU_x;
                                        break;
                                }
                                blockCanvas.drawText(line, startX_old, startY_old + baseLine_old, paint);

                                if (blockParam.getPaintTextUnderLine()) {//下划线
                                    Paint lp = new Paint();
                                    lp.setStrokeWidth(2);
                                    // The underline sits 2 pixels above the bottom of the current
                                    // row.
                                    float startU_y = rect.height() + startY_old - 2;//下划线在行底上方2像素
                                    float lineStartX = startX_old;
                                    // The underline must start at the line's left edge, so it goes
                                    // back from the anchor by half or all of the measured text
                                    // width.
                                    switch (blockParam.getPaintTextAlign()) {
                                        case LEFT:
                                            break;
                                        case CENTER:
                                            lineStartX = startX_old - (paint.measureText(line) / 2f);
                                            break;
                                        case RIGHT:
                                            lineStartX = startX_old - paint.measureText(line);
                                            break;
                                    }
                                    blockCanvas.drawLine(lineStartX, startU_y, lineStartX + paint.measureText(line), startU_y, lp);
                                }
                            }

                            startY_old += rect.height(); //下一行
                        }
                    } catch (Exception e) {
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }
                }
                // Matches every view type whose enum name ends in "line", which covers
                // rectangle_line and other line types.
                if (blockParam.getViewType().toString().endsWith("line")) {
                    try {
                        Paint lp = new Paint();
                        lp.setStrokeWidth(blockParam.getLineWidth());
                        lp.setAntiAlias(true);
                        lp.setStyle(Paint.Style.STROKE);
                        // Path points are moved in by half the stroke width so a thick stroke is
                        // not cut off at the block edge; width 4 gives lw 2.
                        float lw = blockParam.getLineWidth() / 2f;
                        Path path = new Path();
                        if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {//矩形线框
                            // Frame right and bottom sides sit half a stroke inside the box: width
                            // 100, height 40, lw 2 give l 98 and t 38.
                            int l = ixvodorPrinterManager.MathFloat(0 + width - lw);
                            int t = ixvodorPrinterManager.MathFloat(lw + height - lw * 2);
                            path.moveTo(0, lw);
                            path.lineTo(l, lw);
                            path.lineTo(l, t);
                            path.lineTo(0 + lw, t);
                            path.lineTo(0 + lw, lw);
                        } else {//横线
                            // Any line type other than the frame is drawn as one horizontal stroke
                            // across the block's int width.
                            path.moveTo(0, lw);
                            path.lineTo(bWidth + 0, lw);
                        }
                        blockCanvas.drawPath(path, lp);
                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }

                if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    //-------------------图片模板打印逻辑------------
                    paint = new Paint();
                    paint.setStrokeWidth(1);
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    if (blockParam.getBitmap() == null) continue;
                    // Works on a mutable ARGB copy, which is recycled in the finally block whether
                    // or not drawing succeeds.
                    Bitmap bitmap = blockParam.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (bitmap == null) continue;
                    boolean drawn = false;
                    try {
                        Matrix m = new Matrix();
                        // The image is shrunk by its scale multiple and centred: a 200x100 image
                        // with multiple 2 becomes 100x50, and in a 120x60 block it is offset by 10
                        // and 5.
                        m.postScale(1f / blockParam.getImageScaleMultiple(), 1f / blockParam.getImageScaleMultiple()); //按图片缩放倍数缩小
                        //居中绘制
                        float offx = (bWidth - (bitmap.getWidth() / blockParam.getImageScaleMultiple())) / 2f;
                        float offy = (bHeight - (bitmap.getHeight() / blockParam.getImageScaleMultiple())) / 2f;
                        m.postTranslate(offx, offy);
                        blockCanvas.drawBitmap(bitmap, m, paint);
                        m.postTranslate(-offx, -offy);
                        drawn = true;
                    } catch (Exception e) {
                        System.out.println("重写图像至图片异常，原因：" + e.toString());
                    } finally {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    // An image block whose drawing threw is not pasted onto the page.
                    if (!drawn) continue;//绘制失败的图片块不输出到画布
                }

                Matrix m_rotation = new Matrix();
                // Turns the finished block about its centre by its own rotation; createBitmap
                // grows the result to hold the turned content.
                m_rotation.setRotate(rotation, blockBitmap.getWidth() / 2f, blockBitmap.getHeight() / 2f);//顺时针旋转block里的text/image角度
                Bitmap cb = Bitmap.createBitmap(blockBitmap, 0, 0, blockBitmap.getWidth(), blockBitmap.getHeight(), m_rotation, false);
                // The page bounds use the unrotated page size, the same frame the block positions
                // were scaled into.
                Rect rect = new Rect(0, 0, bitmapW, bitmapH);
                int left4p, top4p, width4p, height4p;
                left4p = bLeft;
                top4p = bTop;
                width4p = left4p + cb.getWidth();
                height4p = top4p + cb.getHeight();

                // getNewBlockRect's result is used as the part of the block inside the page; an
                // empty result means the block lies wholly outside and is dropped.
                Rect nbRect = ixvodorPrinterManager.getNewBlockRect(rect, new Rect(left4p, top4p, width4p, height4p));
                if (!nbRect.isEmpty()) {//非相离
                    // Crops the block to its visible part, offset by how far the block starts
                    // outside the page.
                    Bitmap b = Bitmap.createBitmap(cb, nbRect.left - left4p, nbRect.top - top4p, nbRect.width(), nbRect.height(), null, false);
                    if (!cb.isRecycled())
                        cb.recycle();

                    Matrix m = new Matrix();
                    // The cropped block is turned by the page orientation so it matches the page
                    // that was already turned.
                    m.setRotate(orientation * 90, b.getWidth() / 2f, b.getHeight() / 2f); //设置相对画布方向
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);

                    //按画布方向换算块在旋转后画布中的位置
                    int blockX = Math.max(left4p, 0);
                    int blockY = Math.max(top4p, 0);
                    int rightSpace = bitmapW - blockX - nbRect.width();
                    int bottomSpace = bitmapH - blockY - nbRect.height();
                    // Maps the block's unrotated top-left to the turned page: for orientation 1
                    // with a 400x200 page and a 100x30 block at (50,20), left = 200-20-30 = 150
                    // and top = 50.
                    switch (orientation) {
                        case 1:
                            left4p = bottomSpace;
                            top4p = blockX;
                            break;
                        case 2:
                            left4p = rightSpace;
                            top4p = bottomSpace;
                            break;
                        case 3:
                            left4p = blockY;
                            top4p = rightSpace;
                            break;
                        default:
                            left4p = blockX;
                            top4p = blockY;
                            break;
                    }
                    // Negative positions are clamped to 0 so the block is drawn from the page
                    // edge.
                    if (left4p < 0)
                        left4p = 0;
                    if (top4p < 0)
                        top4p = 0;
                    canvas.drawBitmap(b, left4p, top4p, null);
                    // Hands each placed block to saveDebugImage, named by its 1-based block
                    // number.
                    ixvodorPrinterManager.getInstance().saveDebugImage(b, "block_" + (j + 1));
                    if (!b.isRecycled()) {
                        b.recycle();
                    }
                } else if (!cb.isRecycled()) {
                    cb.recycle();
                }
            }

            Bitmap printmapC = null;
            // The output strip is exactly the print-head width wide and as tall as the turned
            // page.
            Bitmap mb = Bitmap.createBitmap(dorts, canvasBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(mb);//创建并绘制画布
            canvas.drawColor(Color.TRANSPARENT);
            canvas.setDrawFilter(pdf);//设置画布效果
            switch (position) {
                case PrintPositionRight:
                    // Right alignment puts the page against the strip's right edge, or at 0 if the
                    // page is wider than the head.
                    int center = mb.getWidth() - canvasBitmap.getWidth();
                    if (center <= 0) center = 0;
                    canvas.drawBitmap(canvasBitmap, center, 0, null);
                    break;
                case PrintPositionLeft:
                    canvas.drawBitmap(canvasBitmap, 0, 0, null);
                    break;
                default:
                    center = (mb.getWidth() - canvasBitmap.getWidth()) / 2;
                    // When the page is wider than the head, the centre part is copied; with 384
                    // dots and a 400-wide page, columns 8 to 392 fill the strip.
                    if (center < 0) {//画布比打印宽度宽时，截取中间部分
                        Rect rectSrc = new Rect(Math.abs(center), 0, canvasBitmap.getWidth() - Math.abs(center), mb.getHeight());
                        Rect rectDst = new Rect(0, 0, mb.getWidth(), mb.getHeight());
                        canvas.drawBitmap(canvasBitmap, rectSrc, rectDst, null);
                    } else {
                        canvas.drawBitmap(canvasBitmap, center, 0, null);
                    }
                    break;
            }
            if (!canvasBitmap.isRecycled()) {
                canvasBitmap.recycle();
            }
            bitmapArrayList.add(mb);
            // bitmapArrayList holds only the strip mb at this point; each bitmap in it is sliced
            // and freed in turn.
            for (int pi = 0; pi < bitmapArrayList.size(); pi++) {//逐个图像转换为点阵
                printmapC = bitmapArrayList.get(pi);
                ixvodorPrinterManager.getInstance().saveDebugImage(printmapC, "label_" + (pi + 1));
                int mw = printmapC.getWidth();
                int mh = printmapC.getHeight();
                // Output width is capped at the head width and height at borts, so padding rows
                // below the label height are not sent.
                w = Math.min(mw, dorts);
                h = Math.min(mh, borts);
                // bitmapW and bitmapH are reused here as bytes per row and packet count.
                bitmapW = w / 8;//每行字节数
                if (w % 8 > 0) bitmapW++;
                // Packet count rounds up: h 100 with sliceHigh 24 gives 5 packets, the last
                // holding 100 - 4*24 = 4 rows.
                if (h % sliceHigh > 0) {//分包数
                    bitmapH = h / sliceHigh + 1;
                } else {
                    bitmapH = h / sliceHigh;
                }
                for (int i = 0; i < bitmapH; i++) {
                    int bH = sliceHigh;
                    if (i == bitmapH - 1) {
                        bH = h - i * sliceHigh;
                    }
                    Bitmap onArrayItemPrintBitmap = Bitmap.createBitmap(printmapC, 0, i * sliceHigh, w, bH);
                    // Packed bits for this slice, one byte per 8 pixels per row, with row length
                    // bitmapW.
                    byte[] rgb = new byte[bitmapW * bH];
                    int[] pixels = new int[w * bH];//每块图片的像素
                    onArrayItemPrintBitmap.getPixels(pixels, 0, w, 0, 0, w, onArrayItemPrintBitmap.getHeight()); //获取当前bitmap(block)像素集合 到 pixels[]
                    int dot = ixvodorPrinterManager.dotConvertValue;//二值化阈值
                    for (int ii = 0; ii < bH; ii++) {//第几行 就是y轴，下面是x轴
                        StringBuilder cc = new StringBuilder();
                        for (int iii = 0; iii < w; iii++) {//第几列
                            int pi2 = ii * w + iii; //像素索引
                            // Walks the slice row by row, building a string of up to 8 bits from
                            // left to right.
                            if (pi2 > pixels.length) break;
                            int color2 = pixels[pi2];//各通道按阈值二值化，保留透明度
                            // Each colour channel becomes full or zero by the threshold
                            // dotConvertValue, and alpha is kept unchanged.
                            color2 = color2 & 0xff000000
                                    | (((color2 & 0x00ff0000) >> 16 >= dot) ? 0x00ff0000 : 0x00000000)
                                    | (((color2 & 0x0000ff00) >> 8 >= dot) ? 0x0000ff00 : 0x00000000)
                                    | (((color2 & 0x000000ff) >= dot) ? 0x000000ff : 0x00000000);
                            //全透明或不透明白色不打印
                            if ((color2 == 0 || color2 == -1)) {
                                cc.append("0");
                            } else {
                                cc.append("1");
                            }
                            // A row whose width is not a multiple of 8 is filled out with 0 bits,
                            // so its last byte is still written.
                            if (iii == w - 1 && cc.length() < 8) {//行尾补齐8位
                                int cha = 8 - cc.length();
                                for (int in = 0; in < cha; in++) {
                                    cc.append("0");
                                }
                            }
                            if (cc.length() == 8) {
                                // The leftmost pixel becomes the most significant bit: "10000001"
                                // gives 0x81.
                                int hex = Integer.valueOf(cc.toString(), 2);
                                // Byte column of the pixel that completes a byte: iii 7 gives 0,
                                // iii 15 gives 1, and the padded end of a 12-wide row (iii 11)
                                // gives 1.
                                int x8 = ((iii + 7) / 8 * 8 + 1) / 8 - 1;
                                rgb[x8 + ii * bitmapW] = (byte) (hex & 0xFF);
                                // When a byte with an odd index is written it is swapped with the
                                // one before it, so bytes 0 and 1, 2 and 3 and so on trade places;
                                // the index counts across rows, not within each row.
                                if (flagReverse && (x8 + ii * bitmapW + 1) % 2 == 0) {//交换相邻的两个字节
                                    byte byIt = rgb[x8 + ii * bitmapW - 1];
                                    rgb[x8 + ii * bitmapW - 1] = rgb[x8 + ii * bitmapW];
                                    rgb[x8 + ii * bitmapW] = byIt;
                                }
                                cc = new StringBuilder();
                            }
                        }
                    }
                    ixvodorPrinterByteArrayHelper wpbah = new ixvodorPrinterByteArrayHelper();
                    wpbah.setWidth(w);//点阵宽
                    wpbah.setHeight(bH);//行高
                    wpbah.setLeft(0);
                    // Each packet records its starting row so the printer can place it; left is
                    // always 0 because slices span the full width.
                    wpbah.setTop(i * sliceHigh);//分包起始行
                    // The packed bits of each slice are LZO1X-compressed before being stored.
                    wpbah.setByteArray(LZOUtil.lzo1xCompress(rgb));
                    dotArray.add(wpbah);

                    if (!onArrayItemPrintBitmap.isRecycled()) {
                        onArrayItemPrintBitmap.recycle();
                    }
                }
                if (!printmapC.isRecycled()) {
                    printmapC.recycle();
                }
                printmapC = null;
            }
            bitmapArrayList.clear();

            //释放背景图内存
            if (label.getBackground() != null && label.getBackground().isRecycled() != true) {
                label.getBackground().recycle();
                label.setBackground(null);
            }
            if (!mb.isRecycled()) {
                mb.recycle();
            }

            return dotArray;
        } catch (Exception e) {
            // Any exception is printed and the method returns null instead of a partial packet
            // list.
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
        }
        return null;
    }
}
