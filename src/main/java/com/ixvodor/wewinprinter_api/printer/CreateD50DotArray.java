/*
 * Draws a label's blocks (text, strokes and rectangle outlines, images) onto a bitmap sized by the
 * scale factors and turned by the label rotation. It then centres that bitmap in a strip as wide
 * as the print buffer holds dots and cuts the strip into horizontal bands. Each pixel is
 * thresholded to one bit, the bits are packed into bytes, and each band is LZO-compressed into its
 * own byte-array holder. getDotArrayFromPixelsForD50 does all of this in one call and recycles
 * each intermediate bitmap once it is used, including the label's background. getInstance hands
 * out one shared, lazily created instance.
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
 * # 用于获D50打印的二进制数组数据
 */
public class CreateD50DotArray {

    /**
     * 从像素获取D50点阵数组  （返回的是 压缩后的 byte[]数组 ）
     *
     * @param labelParamHelper label的参数集合
     * @param width 标签的实际宽度
     * @param height 标签的实际高度
     * @param rotateType 标签的打印方向，所需旋转90° 的倍数，如rotateType=1 顺时针旋转90度，rotateType=2 顺时针旋转180度
     * @param printWidth 水平方向的缩放比例
     * @param printHeight 垂直方向的缩放比例
     * @param maxBufferHead 打印缓存的字节长度
     * @return 压缩后的点阵数据列表，异常时返回null
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForD50(ixvodorPrinterLabelParamHelper labelParamHelper, int width, int height, int rotateType, float printWidth, float printHeight, int maxBufferHead) {
        // Errors inside the text, line and image branches are caught and logged per block, so one
        // failing block does not stop the others. Any other exception makes the whole call return
        // null.
        try {
            // Writes the static field, so every instance sees the scale from the most recent call.
            this.verticalScale = printHeight;
            byte[] m_comp = null;
            ArrayList<ixvodorPrinterByteArrayHelper> dotArrayList = new ArrayList<>();
            ArrayList<Bitmap> bitmapList = new ArrayList<>();// label的图层列表
            // The buffer length is in bytes and each byte carries 8 dots, so a buffer of 48 bytes
            // gives a strip 384 dots wide.
            int dotCacheSize = maxBufferHead * 8;// 一个打印数据块可以使用的的单边长度
            int m_height = 0;
            int m_width = 0;
            int contentHeight = 0;// 旋转后画布的有效高度
            // With no quarter turn, the width is the printed row and is rounded up to a multiple
            // of 8 so each row fills whole bytes: a scaled width of 50 becomes 56, and anything
            // under 8 becomes 8.
            if (rotateType != 1 && rotateType != 3) {// 旋转角度不是90度或者270度
                m_height = ixvodorPrinterManager.MathFloat(height * printHeight);
                m_width = ixvodorPrinterManager.MathFloat(width * printWidth);
                if (m_width < 8) {
                    m_width = 8;
                } else {
                    if (m_width % 8 > 0) m_width = m_width + (8 - m_width % 8);
                }
                contentHeight = m_height;
            } else {// 旋转角度是90度或者270度
                // With a quarter turn, height becomes the printed row after rotation. So the
                // height is scaled by the horizontal factor and rounded to whole bytes, and the
                // width is scaled by the vertical factor.
                m_height = ixvodorPrinterManager.MathFloat(height * printWidth);
                m_width = ixvodorPrinterManager.MathFloat(width * printHeight);

                if (m_height < 8) {
                    m_height = 8;
                } else {
                    if (m_height % 8 > 0) m_height = m_height + (8 - m_height % 8);
                }
                // contentHeight is the side that ends up vertical after rotation; it later caps
                // how many rows are converted.
                contentHeight = m_width;
            }

            // The filter clears no flags and turns on antialiasing and bitmap filtering for every
            // draw on a canvas that uses it.
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);// 反锯齿
            // 判断旋转的度数，创建Bitmap，
            Bitmap srcBitmap = null;
            if (labelParamHelper.getBackground() != null) {// 获取的背景设置不为空，
                // A background is stretched to exactly the target size, with filtering off.
                srcBitmap = Bitmap.createScaledBitmap(labelParamHelper.getBackground(), m_width, m_height, false);// 目标尺寸缩放得到
            } else {
                srcBitmap = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
            }

            Matrix m = new Matrix();
            // Rotating about the centre through createBitmap yields a bitmap with width and height
            // swapped for quarter turns. That is why the height was the side rounded to 8 in that
            // case.
            m.setRotate(rotateType * 90, (float) srcBitmap.getWidth() / 2, (float) srcBitmap.getHeight() / 2);//旋转角度
            Bitmap bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), m, false);
            Canvas canvas = new Canvas(bitmap);
            // Without a background the canvas starts white. With one, drawing transparent in the
            // default source-over mode leaves the background pixels unchanged.
            if (labelParamHelper.getBackground() == null) {
                canvas.drawColor(Color.WHITE);
            } else {
                canvas.drawColor(Color.TRANSPARENT);
            }
            canvas.setDrawFilter(pfd);

            int count = 0;
            int size = labelParamHelper.getBlockParamList().size();
            for (int i = 0; i < size; i++) {// 获取标签中含有的多个blockParam块参数集合列表，遍历当前标签的块
                // A 1-based block counter, used only to name the per-block debug image.
                count++;
                ixvodorPrinterBlockParamHelper blockParamHelper = labelParamHelper.getBlockParamList().get(i);
                //块内容绘制
                Paint paint = blockParamHelper.getPaint();

                //获取角度
                float rotation = blockParamHelper.getRotation() % 360;
                float blockParamHelperWidth = blockParamHelper.getWidth();
                float blockParamHelperHeight = blockParamHelper.getHeight();

                float blockParamHelperLeft = blockParamHelper.getLeft();
                float blockParamHelperTop = blockParamHelper.getTop();

                // A text block is widened to its widest line, using index 0 of the measured size
                // as width, so no line is clipped.
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {// 目前所处 块参数的块类型
                    String[] blocks = blockParamHelper.getBlockTextParamList();
                    if (blocks == null) continue;
                    for (String block : blocks) {// 遍历当前块内设置的每个文本
                        float[] textSize = ixvodorPrinterManager.getPaintMeasureTextSize(block, blockParamHelper.isVerticalText(), paint);
                        //如果计算的宽度小于文本的宽度，则使用文本宽度
                        blockParamHelperWidth = Math.max(blockParamHelperWidth, textSize[0]);
                    }
                }

                int fill_width = ixvodorPrinterManager.MathFloat(blockParamHelperWidth);
                int fill_height = ixvodorPrinterManager.MathFloat(blockParamHelperHeight);

                int fill_left = ixvodorPrinterManager.MathFloat(blockParamHelperLeft);
                int fill_top = ixvodorPrinterManager.MathFloat(blockParamHelperTop);

                // 获取实际需要缩放的位置
                if (rotateType == 1 || rotateType == 3) {// 旋转角度是90度或者270度
                    fill_left = ixvodorPrinterManager.MathFloat(fill_left * printHeight);
                    fill_top = ixvodorPrinterManager.MathFloat(fill_top * printWidth);
                } else {
                    fill_left = ixvodorPrinterManager.MathFloat(fill_left * printWidth);
                    fill_top = ixvodorPrinterManager.MathFloat(fill_top * printHeight);
                }

                // 标签旋转与块旋转叠加后的角度
                float totalRotation = (rotateType * 90 + rotation) % 360;
                int scaled_width;
                int scaled_height;
                // Combined rotation decides which factor applies to which side. For example, a
                // label turned 90 with an unturned block gives 90, so the block width is scaled by
                // the vertical factor.
                if (totalRotation == 90 || totalRotation == 270) {
                    scaled_width = ixvodorPrinterManager.MathFloat(fill_width * printHeight);
                    scaled_height = ixvodorPrinterManager.MathFloat(fill_height * printWidth);
                } else {
                    scaled_width = ixvodorPrinterManager.MathFloat(fill_width * printWidth);
                    scaled_height = ixvodorPrinterManager.MathFloat(fill_height * printHeight);
                }

                //创建需要填充的Bitmap
                Bitmap fillContentBitmap = null;
                // Blocks that scale to zero or negative size are skipped entirely.
                if (scaled_width > 0 && scaled_height > 0) {
                    fillContentBitmap = Bitmap.createBitmap(scaled_width, scaled_height, Bitmap.Config.ARGB_8888);
                } else {
                    continue;
                }
                Canvas fillContentCanvas = new Canvas(fillContentBitmap);
                fillContentCanvas.drawColor(Color.TRANSPARENT);
                // The canvas is scaled with the same factors as the bitmap, so block content below
                // is drawn in unscaled block units.
                if (totalRotation == 90 || totalRotation == 270) {
                    fillContentCanvas.scale(printHeight, printWidth);
                } else {
                    fillContentCanvas.scale(printWidth, printHeight);
                }
                // Text is drawn without the filter so it does not switch back on the antialiasing
                // the text branch turns off, keeping glyph edges hard before thresholding.
                if (blockParamHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    fillContentCanvas.setDrawFilter(pfd);
                }

                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        String[] blocks = blockParamHelper.getBlockTextParamList();
                        if (blocks == null) continue;
                        paint.setAntiAlias(false);
                        paint.setDither(false);
                        //绘制文本自行完成中心对齐

                        Paint.FontMetrics fm = paint.getFontMetrics();
                        //获取文本高度与绘制范围的高度之比，按照最小倍数分段
                        int per_num = Math.round(fill_height / ixvodorPrinterManager.getPaintMeasureTextSize(blockParamHelper.getBlockTextParamList()[0], blockParamHelper.isVerticalText(), paint)[1]);
                        //如果不足1个，则修正为1
                        per_num = per_num < 1 ? 1 : per_num;
                        //如果倍数大于原段落数，则根据原定段落
                        per_num = per_num > blockParamHelper.getBlockTextParamList().length ? blockParamHelper.getBlockTextParamList().length : per_num;
                        int per_height = fill_height / per_num;// 每行的高度
                        Rect rect = new Rect(0, 0, fill_width, per_height);
                        // Baseline that centres glyphs vertically in one line slot. With slot
                        // height 30, ascent -16 and descent 4, it is 15 + 6 = 21.
                        float baseY = rect.height() / 2f - (fm.ascent + fm.descent) / 2f;
                        float basicX = 0;// 绘制体的左右的基准数值
                        float basicY = 0;// 绘制体的上下的基准数值
                        for (int k = 0; k < per_num; k++) {
                            // A null line is skipped before basicY advances, so the next line
                            // takes its slot.
                            if (blockParamHelper.getBlockTextParamList()[k] == null) continue;
                            if (blockParamHelper.isVerticalText()) {
                                //根据对齐方式调整绘制X位置
                                Paint.Align align = blockParamHelper.getPaintTextAlign();//记录设置的对其方式
                                float dx = 0;
                                // Drawing is forced to left alignment, and centre or right
                                // alignment is done by the dx offset from the measured width. The
                                // original alignment is put back after the line.
                                if (align != Paint.Align.LEFT) {
                                    paint.setTextAlign(Paint.Align.LEFT);
                                    if (align == Paint.Align.CENTER) {
                                        dx = (fill_width - ixvodorPrinterManager.getPaintMeasureTextSize(blockParamHelper.getBlockTextParamList()[k], blockParamHelper.isVerticalText(), paint)[0]) / 2f;
                                    } else {
                                        dx = fill_width - ixvodorPrinterManager.getPaintMeasureTextSize(blockParamHelper.getBlockTextParamList()[k], blockParamHelper.isVerticalText(), paint)[0];
                                    }
                                }
                                float dt = 0;
                                float baseX = 0;
                                //竖排文本，按-90°旋转
                                fillContentCanvas.save();
                                // The canvas is turned -90 degrees about the current line origin,
                                // so characters stacked along dt run down the block. The
                                // save/restore pair keeps this turn from reaching later lines.
                                fillContentCanvas.rotate(-90, basicX, basicY);
                                fillContentCanvas.translate(-rect.height(), dx);
                                //分成单个文字进行绘制调整
                                for (int c = 0; c < blockParamHelper.getBlockTextParamList()[k].length(); c++) {
                                    char a = blockParamHelper.getBlockTextParamList()[k].charAt(c);
                                    float[] wordSize = ixvodorPrinterManager.getPaintMeasureFontSize(a, blockParamHelper.isVerticalText(), paint);
                                    //旋转角度后需要将文字居中
                                    baseX = wordSize[0] / 2f - (fm.ascent + fm.descent) / 2f;
                                    fillContentCanvas.drawText(String.valueOf(a), basicX, basicY + dt + baseX, paint);
                                    if (blockParamHelper.getPaintTextUnderLine()) {// textParamHelper下划线状态为true
                                        Paint linePaint = new Paint();
                                        linePaint.setStrokeWidth(2);
                                        // For a block rotated 180 the underline is drawn from its
                                        // far end back to its start, with the same y just above
                                        // the cell's bottom edge.
                                        if (rotation == 180) {// 设置的块旋转角度为180，交换下划线的两个x坐标
                                            fillContentCanvas.drawLine(basicX + wordSize[1], basicY + dt + wordSize[0] - 2, basicX, basicY + dt + wordSize[0] - 2, linePaint);
                                        } else {
                                            fillContentCanvas.drawLine(basicX, basicY + dt + wordSize[0] - 2, basicX + wordSize[1], basicY + dt + wordSize[0] - 2, linePaint);
                                        }
                                    }
                                    dt += wordSize[0];
                                }
                                fillContentCanvas.restore();
                                //复原
                                paint.setTextAlign(align);
                            } else {
                                //判断有无斜体，绘制文本自行完成中心对齐
                                float vy = 0;
                                // With skewed text, vy is the horizontal shift the slant causes
                                // over one line height, taken as tan of the absolute skew times
                                // the height. Centre and right alignment pull the anchor back by
                                // it.
                                if (paint.getTextSkewX() != 0) {
                                    vy = (float) Math.tan(Math.abs(paint.getTextSkewX())) * rect.height();
                                }
                                switch (blockParamHelper.getPaintTextAlign()) {
                                    case LEFT:
                                        basicX = 0;
                                        break;
                                    case CENTER:
                                        basicX = fill_width / 2f - vy / 2f;
                                        break;
                                    case RIGHT:
                                        basicX = fill_width - vy;
                                        break;
                                }
                                fillContentCanvas.drawText(blockParamHelper.getBlockTextParamList()[k], basicX, basicY + baseY, paint);
                                if (blockParamHelper.getPaintTextUnderLine()) {
                                    Paint linePaint = new Paint();
                                    linePaint.setStrokeWidth(2);
                                    int dy = rect.height() - 2;
                                    float vx = basicX;
                                    switch (blockParamHelper.getPaintTextAlign()) {
                                        case LEFT:
                                            break;
                                        case CENTER:
                                            // The underline must start at the text's left edge,
                                            // but basicX is the alignment anchor. So it is moved
                                            // back by the full measured width for right alignment
                                            // and by half for centre.
                                            vx = vx - paint.measureText(blockParamHelper.getBlockTextParamList()[k]) / 2f;
                                            break;
                                        case RIGHT:
                                            vx = vx - paint.measureText(blockParamHelper.getBlockTextParamList()[k]);
                                            break;
                                    }
                                    fillContentCanvas.drawLine(vx, basicY + dy, vx + paint.measureText(blockParamHelper.getBlockTextParamList()[k]), basicY + dy, linePaint);
                                }
                            }
                            // Advances to the next line slot, whose height is the per-line share
                            // computed above.
                            basicY += rect.height();
                        }

                    } catch (Exception e) {
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }
                }

                // view类型是线条类型
                if (blockParamHelper.getViewType().toString().endsWith("line")) {
                    try {
                        Paint linePaint = new Paint();
                        linePaint.setStrokeWidth(blockParamHelper.getLineWidth());
                        linePaint.setAntiAlias(true);
                        linePaint.setStyle(Paint.Style.STROKE);

                        int diff = 0;//起点偏移量
                        float adds = 0;
                        float ot = 0;
                        // Half the line width is used as an inset so the stroke, which is centred
                        // on the path, stays inside the block.
                        ot += blockParamHelper.getLineWidth() / 2;//线宽的一半
                        adds += blockParamHelper.getLineWidth() / 2;//加法,高度偏移量

                        Path path = new Path();
                        if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // Rectangle outline corners: with line width 4, width 100 and height
                            // 50, ot and adds are 2, lx is 98 and ly is 48. The path runs (0,2) to
                            // (98,2) to (98,48) to (2,48) and back up to (2,2).
                            int lx = ixvodorPrinterManager.MathFloat(blockParamHelperWidth + diff - adds);
                            int ly = ixvodorPrinterManager.MathFloat(blockParamHelperHeight + ot - adds * 2);
                            path.moveTo(diff, ot);
                            path.lineTo(lx, ot);
                            path.lineTo(lx, ly);
                            path.lineTo(adds + diff, ly);
                            path.lineTo(diff + adds, ot);
                        } else {
                            // Any other line type is one horizontal stroke across the block width
                            // at the inset height.
                            path.moveTo(diff, ot);
                            path.lineTo(fill_width + diff, ot);

                        }
                        fillContentCanvas.drawPath(path, linePaint);
                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }

                // 块类型是图片类型
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    Paint vecPaint = new Paint();
                    vecPaint.setStrokeWidth(1);
                    vecPaint.setAntiAlias(true);
                    vecPaint.setStyle(Paint.Style.FILL);
                    if (null == blockParamHelper.getBitmap()) {
                        continue;
                    }
                    // 需要绘制到画布的图片
                    Bitmap drawableBitmap = blockParamHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (null == drawableBitmap) {
                        continue;
                    }
                    boolean hasImage = true;
                    try {
                        Matrix matrix = new Matrix();
                        // The image is shrunk by its scale multiple and centred in the block. A
                        // 300-wide image with multiple 3 in a 100-wide block becomes 100 wide with
                        // a horizontal offset of 0.
                        matrix.postScale((float) 1 / blockParamHelper.getImageScaleMultiple(), (float) 1 / blockParamHelper.getImageScaleMultiple());
                        //将缩放后的图片平移至块的中心
                        float moveDx = ((float) fill_width - (float) drawableBitmap.getWidth() / blockParamHelper.getImageScaleMultiple()) / 2;
                        float moveDy = ((float) fill_height - (float) drawableBitmap.getHeight() / blockParamHelper.getImageScaleMultiple()) / 2;
                        matrix.postTranslate(moveDx, moveDy);
                        fillContentCanvas.drawBitmap(drawableBitmap, matrix, vecPaint);
                        matrix.postTranslate(-moveDx, -moveDy);
                    } catch (Exception e) {
                        System.out.println("重写图像至图片异常，原因：" + e.toString());
                        hasImage = false;
                    } finally {
                        if (!drawableBitmap.isRecycled()) {
                            drawableBitmap.recycle();
                        }
                    }
                    // If the image failed to draw, the block is skipped rather than pasted empty.
                    if (!hasImage) {
                        continue;
                    }
                }

                //向源Bitmap绘制
                Matrix mm = new Matrix();
                // Turns the finished block by its own rotation about its centre. The result's size
                // is the bounding box of the turned content.
                mm.setRotate(rotation, (float) fillContentBitmap.getWidth() / 2, (float) fillContentBitmap.getHeight() / 2);//旋转角度
                Bitmap bm2 = Bitmap.createBitmap(fillContentBitmap, 0, 0, fillContentBitmap.getWidth(), fillContentBitmap.getHeight(), mm, false);
                //处理超出边界
                Rect rect1 = new Rect(0, 0, m_width, m_height);
                Rect rect2 = new Rect(fill_left, fill_top, fill_left + bm2.getWidth(), fill_top + bm2.getHeight());
                Rect new_rect = ixvodorPrinterManager.getNewBlockRect(rect1, rect2);
                if (!new_rect.isEmpty()) {
                    //剪切图片
                    Bitmap retBitmap = Bitmap.createBitmap(bm2, new_rect.left - fill_left, new_rect.top - fill_top, new_rect.width(), new_rect.height(), null, false);
                    if (!bm2.isRecycled()) {
                        bm2.recycle();
                    }
                    Matrix m3 = new Matrix();
                    // The kept piece is turned by the label rotation so it matches the main
                    // canvas, which was turned the same way.
                    m3.setRotate((float) rotateType * 90, (float) retBitmap.getWidth() / 2, (float) retBitmap.getHeight() / 2);//旋转角度
                    Bitmap reBitmap = Bitmap.createBitmap(retBitmap, 0, 0, retBitmap.getWidth(), retBitmap.getHeight(), m3, false);
                    Point p = new Point(0, 0);
                    // Each candidate gives where the piece's top-left corner lands after the
                    // canvas turn. For 90 degrees, with canvas height 80, top 10, kept height 20
                    // and left 5, the point is (50, 5).
                    int[] p1 = new int[]{Math.max(fill_left, 0), Math.max(fill_top, 0)};
                    int[] p2 = new int[]{Math.max(fill_top, 0), m_width - Math.max(fill_left, 0) - new_rect.width()};
                    int[] p3 = new int[]{m_width - Math.max(fill_left, 0) - new_rect.width(), m_height - Math.max(fill_top, 0) - new_rect.height()};
                    int[] p4 = new int[]{m_height - Math.max(fill_top, 0) - new_rect.height(), Math.max(fill_left, 0)};
                    switch (rotateType) {
                        case 1:
                            p.x = p4[0];
                            p.y = p4[1];
                            break;
                        case 2:
                            p.x = p3[0];
                            p.y = p3[1];
                            break;
                        case 3:
                            p.x = p2[0];
                            p.y = p2[1];
                            break;

                        default:
                            p.x = p1[0];
                            p.y = p1[1];
                    }
                    // Negative coordinates are clamped to 0 so the piece is never drawn partly off
                    // the top or left edge.
                    if (p.x < 0) {
                        p.x = 0;
                    }
                    if (p.y < 0) {
                        p.y = 0;
                    }

                    canvas.drawBitmap(reBitmap, p.x, p.y, null);
                    ixvodorPrinterManager.getInstance().saveDebugImage(reBitmap, "block_" + count);
                    if (!reBitmap.isRecycled()) {
                        reBitmap.recycle();
                    }
                } else {
                    if (!bm2.isRecycled()) {
                        bm2.recycle();
                    }
                }
            }

            // The strip is exactly as wide as the buffer's dot count, and the label is centred in
            // it horizontally. A 320-wide label in a 384 strip is offset by 32, while a 400-wide
            // one has 8 columns cut from each side and is drawn 1:1.
            Bitmap reBitmapY = Bitmap.createBitmap(dotCacheSize, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasY = new Canvas(reBitmapY);
            canvasY.drawColor(Color.TRANSPARENT);
            canvasY.setDrawFilter(pfd);
            int diff = (reBitmapY.getWidth() - bitmap.getWidth()) / 2;
            if (diff >= 0) {
                canvasY.drawBitmap(bitmap, diff, 0, null);
            } else {
                canvasY.drawBitmap(bitmap, new Rect(Math.abs(diff), 0, bitmap.getWidth() - Math.abs(diff), reBitmapY.getHeight()), new Rect(0, 0, reBitmapY.getWidth(), reBitmapY.getHeight()), null);
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // The strip is the single layer that the loop below converts.
            bitmapList.add(reBitmapY);

            // 遍历图层列表，获取点阵数据
            for (int t = 0; t < bitmapList.size(); t++) {
                //存储图像看效果
                Bitmap origin_bitmap = bitmapList.get(t);
                ixvodorPrinterManager.getInstance().saveDebugImage(origin_bitmap, "label_" + (t + 1));

                // Conversion covers at most the strip width and the content height, so rows past
                // contentHeight are ignored.
                int width_new = Math.min(origin_bitmap.getWidth(), dotCacheSize);
                int height_new = Math.min(origin_bitmap.getHeight(), contentHeight);

                //计算每行的字节数
                int line_num = width_new / 8;
                // Bytes per row, rounded up: 20 dots need 3 bytes.
                line_num = width_new % 8 > 0 ? line_num + 1 : line_num;

                // Rows per band: 40, or 24 at either 300 DPI setting. With 100 rows and 40 per
                // band there are 3 bands and the last holds 20 rows.
                int cont_num = 40;  // 每个数据块包含的点行数
                if (labelParamHelper.getHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300 || labelParamHelper.getHorizontalDPI() == ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea){
                    cont_num = 24;
                }
                int row_num = height_new / cont_num;
                row_num = height_new % cont_num > 0 ? row_num + 1 : row_num;

                for (int h = 0; h < row_num; h++) {// 按照行遍历处理原图的像素
                    int sctsize = 0;
                    if (h == (row_num - 1)) {// 最后一行
                        sctsize = height_new - h * cont_num;
                    } else {
                        sctsize = cont_num;
                    }
                    // 给需要截取的行截取位置
                    int widthPoint = 0;
                    int heightPoint = h * cont_num;
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapList.get(t), widthPoint, heightPoint, width_new, sctsize);//截取Bitmap对象
                    //绘制成byte数组
                    byte[] item = new byte[line_num * sctsize];
                    int[] colorArray = new int[width_new * sctsize];
                    // Pixels for the band are read row-major with stride width_new, so a pixel's
                    // index is row times width_new plus column.
                    rotatedBitmap.getPixels(colorArray, 0, width_new, 0, 0, width_new, rotatedBitmap.getHeight());//获取bitmap对象的每个像素
                    int dotConvertValue = ixvodorPrinterManager.dotConvertValue;
                    for (int row = 0; row < sctsize; row++) {//遍历所有的行
                        StringBuilder switchstr = new StringBuilder();
                        for (int j = 0; j < width_new; j++) {// 获取一行的内容
                            int oneArrayIndex = row * width_new + j;
                            if (oneArrayIndex > colorArray.length - 1) {
                                break;
                            }

                            int color = colorArray[oneArrayIndex]; // 获得当前像素的颜色
                            int alpha = (0xFF000000 & color) >> 24; // 透明通道
                            int red = (0x00FF0000 & color) >> 16; // 红色通道
                            int green = (0x0000FF00 & color) >> 8; // 绿色通道
                            int blue = (0x000000FF & color); // 蓝色通道
                            // 按阈值二值化各颜色通道，保留透明通道
                            color = (red >= dotConvertValue ? 255 : 0) << 16 | alpha << 24 | (green >= dotConvertValue ? 255 : 0) << 8 | (blue >= dotConvertValue ? 255 : 0);
                            // Only fully opaque pixels with all channels at or above the threshold
                            // (-1), or fully transparent ones with all channels below it (0), give
                            // a 0 bit. Opaque black or any other mix gives 1.
                            if (color == 0 || color == -1) {
                                switchstr.append("0");
                            } else {
                                switchstr.append("1");
                            }
                            // A partial last byte is padded with zeros in the low bits, so
                            // leftover dots "101" become 10100000.
                            if (j == (width_new - 1) && switchstr.length() < 8) {// 最后一个不够的8个点进行补0
                                int sctSize = 8 - switchstr.length();// 差多少字符
                                for (int i = 0; i < sctSize; i++) {
                                    switchstr.append("0");
                                }
                            }

                            if (switchstr.length() >= 8) {
                                String astr = switchstr.toString();
                                // The 8 collected characters are read as one unsigned byte, first
                                // dot as the highest bit.
                                int bb = Integer.parseInt(astr, 2);
                                // The index works out to the column divided by 8 plus the row's
                                // byte offset. For example, column 7 gives byte 0, 15 gives byte
                                // 1, and a padded final column 19 gives byte 2.
                                int index = ((((j + 7) / 8) * 8) + 1) / 8 - 1 + line_num * row;
                                item[index] = (byte) (bb & 0xFF);
                                // Whenever an odd index is written, it swaps with the byte before
                                // it, so the buffer holds each even-odd pair in reversed order.
                                if ((index + 1) % 2 == 0) {
                                    byte temp = item[index - 1];
                                    item[index - 1] = item[index];
                                    item[index] = temp;
                                }
                                switchstr = new StringBuilder();
                            }
                        } // 便利完成j循环一行
                    }
                    ixvodorPrinterByteArrayHelper itemH = new ixvodorPrinterByteArrayHelper();
                    itemH.setWidth(width_new);
                    itemH.setHeight(sctsize);
                    itemH.setLeft(0);
                    // Top is the band's first row in the strip and left is always 0. Width and
                    // height give the uncompressed dot size, and the stored array holds the LZO1X
                    // output.
                    itemH.setTop(heightPoint);
                    m_comp = LZOUtil.lzo1xCompress(item);//压缩处理
                    itemH.setByteArray(m_comp);
                    dotArrayList.add(itemH);
                    if (!rotatedBitmap.isRecycled()) {
                        rotatedBitmap.recycle();
                    }
                }// 循环每行
                if (!origin_bitmap.isRecycled()) {
                    origin_bitmap.recycle();
                }
            }
            // The same strip object is checked again here, so the isRecycled test keeps it from
            // being recycled twice.
            bitmapList.clear();
            // The label's background is recycled and cleared on the helper, so the caller must set
            // a new one before converting that label again.
            if (labelParamHelper.getBackground() != null && !labelParamHelper.getBackground().isRecycled()) {
                labelParamHelper.getBackground().recycle();
                labelParamHelper.setBackground(null);
            }
            if (!reBitmapY.isRecycled()) {
                reBitmapY.recycle();
            }
            return dotArrayList;
        } catch (Exception ex) {
            System.out.println("生成块点阵内容异常，原因：" + ex.toString());
        }
        // Reached only when an exception escaped the outer try, so callers must handle a null
        // list.
        return null;
    }

    /**
     * Static, and overwritten with the vertical factor at the start of every conversion.
     */
    public static float verticalScale = 1;

    /**
     * volatile makes a thread that reads a non-null reference also see the constructor's writes,
     * which the double-checked locking below depends on.
     */
    private volatile static CreateD50DotArray instance = null; //声明成 volatile

    /**
     * #获取默认实例
     */
    public static CreateD50DotArray getInstance() {
        // The first check skips locking once the instance exists. The second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (CreateD50DotArray.class) {
                if (instance == null) {
                    instance = new CreateD50DotArray();
                }
            }
        }
        return instance;
    }

}
