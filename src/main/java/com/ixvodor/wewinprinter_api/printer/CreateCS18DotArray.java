/*
 * Renders a label design into a one-bit dot image for a print head and returns it as
 * LZO-compressed strips. The singleton's entry method first builds a label canvas turned to the
 * paper's orientation. It then draws each block (text, line, rectangle outline or image) on its
 * own scaled bitmap, turns it by the block's angle, clips it to the label, turns it by the paper
 * angle and pastes it at the matching spot. The finished label is centered on a canvas as wide as
 * the print head, thresholded to one bit per dot, cut into row strips of at most 4096 bytes, and
 * each strip is compressed. The static vertical factor is overwritten at the start of each call
 * and read by every later step.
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

public class CreateCS18DotArray {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile CreateCS18DotArray sInstance = null;

    /**
     * Shared by all callers; getDotArrayFromPixelsForCS18 replaces it with its verticalScale1
     * argument before any size is computed.
     */
    public static float verticalScale = 1.4778326F;

    /**
     * Lazily creates the single instance: the unlocked null test avoids locking once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static CreateCS18DotArray getInstance() {
        if (sInstance == null) {
            synchronized(CreateCS18DotArray.class) {
                if (sInstance == null) {
                    sInstance = new CreateCS18DotArray();
                }
            }
        }
        return sInstance;
    }

    /**
     * 将标签设计模型绘制成点阵数据，按最大4096字节分段并用LZO压缩
     *
     * @param labelParamHelper {@link ixvodorPrinterLabelParamHelper} 设计模型
     * @param paperWidth       标签宽度
     * @param paperHeigth      标签高度
     * @param paperRotation    标签旋转方向（乘以90为旋转角度）
     * @param scale            缩放系数
     * @param verticalScale1   垂直放大系数
     * @param widthHex         打印头最大字节数（点数为字节*8）
     * @return 分段压缩后的点阵数据，异常时返回null
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForCS18(ixvodorPrinterLabelParamHelper labelParamHelper, int paperWidth, int paperHeigth, int paperRotation, float scale, float verticalScale1, int widthHex) {
        // Any exception thrown while sizing, drawing, packing or compressing reaches the outer
        // catch, which prints the reason and returns null instead of a partial list.
        try {
            /** 垂直放大系数 */
            verticalScale = verticalScale1;
            ArrayList<ixvodorPrinterByteArrayHelper> lzoArray = new ArrayList<ixvodorPrinterByteArrayHelper>();
            ArrayList<Bitmap> horBitmapList = new ArrayList<>();//完整标签的Bitmap列表
            // Each byte carries eight dots, so widthHex 48 gives a 384-dot row; the finished label
            // is always centered on a canvas exactly this wide.
            int maxWidthDots = widthHex * 8;//设备接收的最大的宽度
            int labPixelWidth = 0;//标签宽度（单位：像素点）
            int labPixelHeigth = 0;//标签高度（单位：像素点）
            int labRotatedHeight = 0;//标签旋转后的高度（单位：像素点）
            // For 90° and 270° paper the design width becomes the printed vertical axis, so it
            // takes verticalScale, while the height, which becomes the printed row, takes scale.
            if (paperRotation == 1 || paperRotation == 3) {
                //标签旋转90°和270°时横纵放大系数互换
                labPixelWidth = ixvodorPrinterManager.MathFloat(paperWidth * verticalScale);
                labPixelHeigth = ixvodorPrinterManager.MathFloat(paperHeigth * scale);
                // The dimension that ends up along the print row is kept at least 8 and rounded up
                // to a multiple of 8 so each row packs into whole bytes; e.g. 403 gets 8 - 3 = 5
                // added and becomes 408.
                if (labPixelHeigth < 8) {
                    labPixelHeigth = 8;
                } else if (labPixelHeigth % 8 > 0) {
                    labPixelHeigth = labPixelHeigth + (8 - labPixelHeigth % 8);
                }
                // After the 90°/270° canvas rotation the label width is the bitmap's height; this
                // value later caps how many rows are packed.
                labRotatedHeight = labPixelWidth;
            } else {
                // Unrotated or 180° paper: the width lies along the print row, takes scale and is
                // byte-aligned below, while the height takes verticalScale.
                labPixelWidth = ixvodorPrinterManager.MathFloat(paperWidth * scale);
                labPixelHeigth = ixvodorPrinterManager.MathFloat(paperHeigth * verticalScale);
                if (labPixelWidth < 8) {
                    labPixelWidth = 8;
                } else if (labPixelWidth % 8 > 0) {
                    labPixelWidth = labPixelWidth + (8 - labPixelWidth % 8);
                }
                labRotatedHeight = labPixelHeigth;
            }
                //创建一张空的Bitmap做为一张完整标签的画布
                PaintFlagsDrawFilter katongsumiaofilter = new PaintFlagsDrawFilter(0,// 清除所有标记
                        Paint.ANTI_ALIAS_FLAG |// 抗锯齿标记
                                Paint.FILTER_BITMAP_FLAG);

                Bitmap labBitmap = null;
                // A background is resized to exactly the label's pixel size without filtering;
                // with none, an empty ARGB bitmap of that size is made.
                labBitmap = labelParamHelper.getBackground() != null ? Bitmap.createScaledBitmap(labelParamHelper.getBackground(), labPixelWidth, labPixelHeigth, false)
                        : Bitmap.createBitmap(labPixelWidth, labPixelHeigth, Bitmap.Config.ARGB_8888);
                Matrix m = new Matrix();
                // Rotating about the center by the paper angle swaps width and height for 90° and
                // 270°, so the label canvas is in print orientation and blocks must be turned the
                // same way before they are pasted.
                m.setRotate(paperRotation * 90, labBitmap.getWidth() / 2f, labBitmap.getHeight() / 2f);//按标签旋转方向旋转画布
                labBitmap = Bitmap.createBitmap(labBitmap, 0, 0, labBitmap.getWidth(), labBitmap.getHeight(), m, false);
                Canvas canvasLabBitmap = new Canvas(labBitmap);
                // A label without a background gets a white base; white and fully transparent
                // pixels both pack as 0 bits later.
                if (labelParamHelper.getBackground() == null) {
                    canvasLabBitmap.drawColor(Color.WHITE);//如果背景图为空，则设置画布为白色
                } else {
                    canvasLabBitmap.drawColor(Color.TRANSPARENT);//如果存在透明块，则原有空白块默认为透明的，所以需要将画布的底为透明
                }
                canvasLabBitmap.setDrawFilter(katongsumiaofilter);

                // Blocks are drawn in list order onto the shared label canvas, so a later block
                // paints over an earlier one where they overlap.
                for (int i = 0; i < labelParamHelper.getBlockParamList().size(); i++) {
                    ixvodorPrinterBlockParamHelper blockParamHelper = labelParamHelper.getBlockParamList().get(i);
                    Paint blockPaint = blockParamHelper.getPaint();
                    // Java's remainder keeps the sign, so the angle ends up between -360 and 360
                    // exclusive, e.g. 450 becomes 90 and -90 stays -90.
                    float blockRotation = blockParamHelper.getRotation() % 360;
                    float blockPixelWidth = blockParamHelper.getWidth();
                    float blockPixelHeight = blockParamHelper.getHeight();
                    float blockPixelLeft = blockParamHelper.getLeft();
                    float blockPixelTop = blockParamHelper.getTop();
                    // Text blocks are widened to the widest measured line (index 0 of the measured
                    // size) so no line is cut off by the block bitmap; the height is kept.
                    if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {//text类型的视图，需要重新根据字符串的数量及宽高重新定义视图的宽高，否则会绘制不完整。
                        String[] strings = blockParamHelper.getBlockTextParamList();
                        if (strings == null) {
                            continue;
                        }
                        float maxTextWidth = 0;
                        for (int k = 0; k < strings.length; k++) {
                            if (maxTextWidth < ixvodorPrinterManager.getPaintMeasureTextSize(strings[k], blockParamHelper.isVerticalText(), blockPaint)[0]) {
                                maxTextWidth = ixvodorPrinterManager.getPaintMeasureTextSize(strings[k], blockParamHelper.isVerticalText(), blockPaint)[0];
                            }
                        }
                        blockPixelWidth = Math.max(blockPixelWidth, maxTextWidth);
                    }
                    int blockWidth = ixvodorPrinterManager.MathFloat(blockPixelWidth);
                    int blockHeight = ixvodorPrinterManager.MathFloat(blockPixelHeight);
                    int blockLeft = ixvodorPrinterManager.MathFloat(blockPixelLeft);
                    int blockTop = ixvodorPrinterManager.MathFloat(blockPixelTop);
                    int newpixelblocktop = 0;//每个块在标签中的点位置，从0开始
                    int newpixelblockleft = 0;
                    // Block positions are scaled with the same axis choice as the label size, so
                    // they stay in the unrotated label's pixel grid that labRect uses below.
                    if (paperRotation == 1 || paperRotation == 3) {
                        newpixelblockleft = ixvodorPrinterManager.MathFloat(blockLeft * verticalScale);
                        newpixelblocktop = ixvodorPrinterManager.MathFloat(blockTop * scale);
                    } else {
                        newpixelblockleft = ixvodorPrinterManager.MathFloat(blockLeft * scale);
                        newpixelblocktop = ixvodorPrinterManager.MathFloat(blockTop * verticalScale);
                    }
                    int newpixelblockwidth = 0;//重新计算的每个块的宽度
                    int newpixelblockheight = 0;
                    // The combined angle of block and paper decides which factor each block axis
                    // takes; an unrotated block on 90° paper gives 90, so its width takes
                    // verticalScale, while a 90° block on 90° paper gives 180 and keeps scale on
                    // the width.
                    float resultrotation = (blockRotation + paperRotation * 90) % 360;
                    if (resultrotation == 90 || resultrotation == 270) {//如果为竖排，则放大系数与横纵倒置
                        newpixelblockwidth = ixvodorPrinterManager.MathFloat(blockWidth * verticalScale);
                        newpixelblockheight = ixvodorPrinterManager.MathFloat(blockHeight * scale);
                    } else {
                        newpixelblockwidth = ixvodorPrinterManager.MathFloat(blockWidth * scale);
                        newpixelblockheight = ixvodorPrinterManager.MathFloat(blockHeight * verticalScale);
                    }
                    // A block that scales to zero or negative size is dropped, since
                    // Bitmap.createBitmap rejects such sizes.
                    if (newpixelblockwidth <= 0 || newpixelblockheight <= 0) {
                        continue;
                    }
                    Bitmap itemBitmap = Bitmap.createBitmap(newpixelblockwidth, newpixelblockheight, Bitmap.Config.ARGB_8888);
                    Canvas canvasBitmap = new Canvas(itemBitmap);//将部分图片的位图用画布进行填充，画布的大小为块的大小
                    canvasBitmap.drawColor(Color.TRANSPARENT);//如果存在透明块，则原有空白块默认为透明的，所以需要将画布的底为透明
                    // The canvas is scaled by the same factors as the bitmap size, so the drawing
                    // code below works in unscaled design units (blockWidth, blockHeight) and
                    // fills the whole bitmap.
                    if (resultrotation == 90 || resultrotation == 270) {//如果为竖排，则放大系数与横纵倒置
                        canvasBitmap.scale(verticalScale, scale);
                    } else {//默认横排
                        canvasBitmap.scale(scale, verticalScale);
                    }
                    if (blockParamHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                        canvasBitmap.setDrawFilter(katongsumiaofilter);
                    }
                    if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                        try {

                            if (blockParamHelper.getBlockTextParamList() == null) {
                                continue;
                            }

                            // Anti-aliasing and dithering are turned off on the block's own paint,
                            // which keeps glyph edges sharp for the black/white threshold; the
                            // change stays on the model's paint after the call.
                            blockPaint.setAntiAlias(false);//抗锯齿
                            blockPaint.setDither(false);
                            // 存放测量绘制文字坐标
                            Paint.FontMetrics fontMetrics = blockPaint.getFontMetrics();
                            float baseline = 0;
                            float drawStart = 0;

                            // The visible line count is block height divided by the measured
                            // height (index 1) of the first line, rounded, then clamped to at
                            // least 1 and at most the number of strings; height 60 with 20-pixel
                            // lines gives 3, cut to 2 if only two strings exist.
                            int newLineNum = Math.round(blockHeight / ixvodorPrinterManager.getPaintMeasureTextSize(blockParamHelper.getBlockTextParamList()[0], blockParamHelper.isVerticalText(), blockPaint)[1]);
                            if (newLineNum < 1) {
                                newLineNum = 1;
                            }
                            if (newLineNum > blockParamHelper.getBlockTextParamList().length) {
                                newLineNum = blockParamHelper.getBlockTextParamList().length;
                            }
                            // blockHeight and newLineNum are both int, so the division truncates:
                            // height 50 over 3 lines gives rows 16 pixels high.
                            float newLineHeight = blockHeight / newLineNum;
                            Rect aimRect = new Rect(0, 0, blockWidth, (int) newLineHeight);
                            // Places the baseline so the glyphs' ascent-to-descent span is
                            // centered in one line row; row 20, ascent -15, descent 4 gives 10 -
                            // (-11)/2 = 15.5.
                            baseline = ((aimRect.height() / 2f) - (fontMetrics.ascent + fontMetrics.descent) / 2);
                            // startx and starty persist across lines; starty moves down one row
                            // per drawn line, and startx keeps its last alignment value (0 for
                            // left-aligned text).
                            float startx = 0;
                            float starty = 0;//当前行的起始位置
                            float newdrawStart = drawStart;
                            for (int j = 0; j < newLineNum; j++) {
                                String sss = blockParamHelper.getBlockTextParamList()[j];
                                if (sss != null) {

                                    //文字处理
                                    if (blockParamHelper.isVerticalText()) {
                                        // 竖向文字
                                        Paint.Align preAlign = blockParamHelper.getPaintTextAlign();
                                        // Vertical text is laid out with LEFT alignment, and the
                                        // requested alignment is turned into an x offset: half the
                                        // free width for CENTER, all of it for RIGHT; the paint's
                                        // alignment is restored after the line.
                                        float offsetx = 0;//竖向文字的对齐偏移
                                        if (preAlign != Paint.Align.LEFT) {
                                            blockPaint.setTextAlign(Paint.Align.LEFT);
                                            if (preAlign == Paint.Align.CENTER) {
                                                offsetx = ((blockWidth - ixvodorPrinterManager.getPaintMeasureTextSize(sss, blockParamHelper.isVerticalText(), blockPaint)[0]) / 2);
                                            } else {
                                                offsetx = ((blockWidth - ixvodorPrinterManager.getPaintMeasureTextSize(sss, blockParamHelper.isVerticalText(), blockPaint)[0]));
                                            }
                                        }
                                        // 竖向文字
                                        canvasBitmap.save();
                                        // Rotating -90° around the line start turns the row into a
                                        // column; the translate moves it back by one row height
                                        // and applies the alignment offset, after which characters
                                        // advance along newdrawStart one by one.
                                        canvasBitmap.rotate(-90, startx, starty);
                                        canvasBitmap.translate(-aimRect.height(), offsetx);
                                        newdrawStart = 0;
                                        for (int k = 0; k < sss.length(); k++) {
                                            char c = sss.charAt(k);
                                            float[] tempsize = ixvodorPrinterManager.getPaintMeasureFontSize(c, blockParamHelper.isVerticalText(), blockPaint);
                                            // Each character gets its own baseline centered in its
                                            // measured cell height (index 0), and the next
                                            // character starts that many pixels further along.
                                            baseline = (tempsize[0] / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2);
                                            canvasBitmap.drawText(String.valueOf(c), startx, starty + newdrawStart + baseline, blockPaint);
                                            if (blockParamHelper.getPaintTextUnderLine()) {
                                                Paint paintunder = new Paint();
                                                paintunder.setStrokeWidth(2f);
                                                float endstartx = 0;//下划线开始的X坐标
                                                float endstopx = tempsize[1];//下划线结束的X坐标
                                                // For a block turned 180° the underline endpoints
                                                // are swapped, so it runs from the cell's far side
                                                // back to 0.
                                                if (blockRotation == 180) {
                                                    endstartx = endstartx + tempsize[1];
                                                    endstopx = 0;
                                                }
                                                // The underline sits 2 pixels above the bottom of
                                                // each character cell and spans its measured width
                                                // (index 1) with a 2-pixel stroke.
                                                canvasBitmap.drawLine(startx + endstartx, starty + newdrawStart + tempsize[0] - 2, startx + endstopx, starty + newdrawStart + tempsize[0] - 2, paintunder);
                                            }
                                            newdrawStart = newdrawStart + tempsize[0];
                                        }
                                        canvasBitmap.restore();
                                        blockPaint.setTextAlign(preAlign);
                                    } else {
                                        // 横向文字
                                        switch (blockParamHelper.getPaintTextAlign()) {
                                            case CENTER:
                                                if (blockPaint.getTextSkewX() == 0) {
                                                    startx = blockWidth / 2f;
                                                } else {
                                                    float rect_height = aimRect.height();
                                                    // The lean of skewed text is taken as tan(|skew|)
                                                    // times the row height, and the anchor moves left by
                                                    // half of it (CENTER) or all of it (RIGHT) to keep
                                                    // the slanted glyphs inside the block.
                                                    float diffx = (float) Math.tan(Math.abs(blockPaint.getTextSkewX())) * rect_height;
                                                    startx = (blockWidth / 2f) - diffx / 2;
                                                }
                                                break;
                                            case RIGHT:
                                                if (blockPaint.getTextSkewX() == 0) {
                                                    startx = blockWidth;
                                                } else {
                                                    float rect_height = aimRect.height();
                                                    float diffx = (float) Math.tan(Math.abs(blockPaint.getTextSkewX())) * rect_height;
                                                    startx = blockWidth - diffx;
                                                }
                                                break;
                                        }

                                        canvasBitmap.drawText(sss, startx, starty + baseline, blockPaint);
                                        if (blockParamHelper.getPaintTextUnderLine()) {
                                            Paint paintunder = new Paint();
                                            paintunder.setStrokeWidth(2f);
                                            // The underline is drawn 2 pixels above the row
                                            // bottom; its left end is found by subtracting half
                                            // (CENTER) or all (RIGHT) of the measured text width
                                            // from the anchor, so it spans the drawn text.
                                            float tempendstarty = aimRect.height() + starty - 2;
                                            float endstartx = startx;//下划线开始的X坐标
                                            switch (blockParamHelper.getPaintTextAlign()) {
                                                case CENTER:
                                                    float diff = blockPaint.measureText(sss) / 2;
                                                    endstartx = startx - diff;
                                                    break;
                                                case RIGHT:
                                                    float diff2 = blockPaint.measureText(sss);
                                                    endstartx = startx - diff2;
                                                    break;
                                            }
                                            canvasBitmap.drawLine(endstartx, tempendstarty, endstartx + blockPaint.measureText(sss), tempendstarty, paintunder);
                                        }

                                    }
                                    // Only non-null lines advance the row, so a null entry leaves
                                    // no blank row.
                                    starty = starty + aimRect.height();
                                }
                            }
                        } catch (Exception e) {
                            System.out.println("重写文本至图片异常，原因：" + e.toString());
                        }
                    }
                    // Matches every view type whose name ends in "line", which covers both the
                    // rectangle outline and the plain line.
                    if (blockParamHelper.getViewType().toString().endsWith("line")) {
                        try {
                            Paint linePaint = new Paint();
                            linePaint.setStrokeWidth(blockParamHelper.getLineWidth());// 画笔宽度
                            linePaint.setAntiAlias(true);// 设置画笔的锯齿效果
                            linePaint.setStyle(Paint.Style.STROKE);
                            // A stroke is centered on its path, so the path is kept half a line
                            // width inside the edges; width 4 puts the top edge at y = 2.
                            float toBottom = blockParamHelper.getLineWidth() / 2f;
                            Path mpath = new Path();
                            if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                                // Right is the width minus half a stroke and bottom is the height
                                // minus half a stroke (toBottom + h - 2*toBottom); with a 4-pixel
                                // stroke on a 100 by 40 block the values before conversion are 98
                                // and 38.
                                int right = ixvodorPrinterManager.MathFloat(blockPixelWidth + 0 - toBottom);
                                int bottom = ixvodorPrinterManager.MathFloat(toBottom + blockPixelHeight - toBottom * 2);
                                mpath.moveTo(0, toBottom);
                                mpath.lineTo(0 + right, toBottom);
                                mpath.lineTo(0 + right, bottom);
                                mpath.lineTo(0 + toBottom, bottom);
                                mpath.lineTo(0 + toBottom, toBottom);
                            } else {
                                // Any other line type is one horizontal stroke across the block
                                // width, half a stroke below the top.
                                mpath.moveTo(0, toBottom);
                                mpath.lineTo(0 + blockWidth, toBottom);
                            }

                            canvasBitmap.drawPath(mpath, linePaint);
                        } catch (Exception e) {
                            System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                        }
                    }
                    if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                        Paint blockImagePaint = new Paint();
                        blockImagePaint.setStrokeWidth(1);// 画笔宽度
                        blockImagePaint.setAntiAlias(true);
                        blockImagePaint.setStyle(Paint.Style.FILL);
                        boolean isOk = false;
                        if (blockParamHelper.getBitmap() != null) {
                            // The drawing works on a mutable ARGB_8888 copy, which the finally
                            // block recycles; the model's bitmap is not recycled here.
                            Bitmap bitmap = blockParamHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            if (bitmap != null) {
                                try {
                                    Matrix matrix = new Matrix();
                                    // 缩放
                                    matrix.postScale(1f / blockParamHelper.getImageScaleMultiple(), 1f / blockParamHelper.getImageScaleMultiple());
                                    float actionX = (blockWidth - bitmap.getWidth() / blockParamHelper.getImageScaleMultiple()) / 2f;
                                    float actionY = (blockHeight - bitmap.getHeight() / blockParamHelper.getImageScaleMultiple()) / 2f;
                                    matrix.postTranslate(actionX, actionY);
                                    canvasBitmap.drawBitmap(bitmap, matrix, blockImagePaint);
                                    matrix.postTranslate(-actionX, -actionY);
                                    isOk = true;
                                } catch (Exception e) {
                                    System.out.println("重写图像至图片异常，原因：" + e.toString());
                                } finally {
                                    if (!bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                }
                            }
                        }
                        // An image block with no bitmap, or whose drawing threw, is not pasted.
                        if (!isOk) {
                            continue;
                        }
                    }
                    //块内容绘制完毕
                    //开始旋转块
                    Matrix m1 = new Matrix();
                    // Turns the block about its center by its own angle; Bitmap.createBitmap with
                    // a matrix sizes the result to the rotated bounds, so angles other than
                    // multiples of 90 give a larger item, and that size is used for itemRect.
                    m1.setRotate(blockRotation, itemBitmap.getWidth() / 2f, itemBitmap.getHeight() / 2f);//按块的旋转角度旋转
                    itemBitmap = Bitmap.createBitmap(itemBitmap, 0, 0, itemBitmap.getWidth(), itemBitmap.getHeight(), m1, false);
                    //块内容生成完毕
                    Rect labRect = new Rect(0, 0, labPixelWidth, labPixelHeigth);//已知的标签区域
                    Rect itemRect = new Rect(newpixelblockleft, newpixelblocktop, newpixelblockleft + itemBitmap.getWidth(), newpixelblocktop + itemBitmap.getHeight());//块区域
                    //计算块在标签中的实际区域
                    Rect windowRect = ixvodorPrinterManager.getNewBlockRect(labRect, itemRect);
                    // A block wholly outside the label gives an empty window and is dropped after
                    // its bitmap is freed.
                    if (windowRect.isEmpty()) {
                        //如果块在标签范围以外，则放弃本次块生成
                        if (!itemBitmap.isRecycled()) {
                            itemBitmap.recycle();
                        }
                        continue;
                    }
                    //剪裁块
                    Bitmap cutBitmap = Bitmap.createBitmap(itemBitmap, windowRect.left - newpixelblockleft, windowRect.top - newpixelblocktop, windowRect.width(), windowRect.height(), null, false);
                    if (!itemBitmap.isRecycled()) {
                        itemBitmap.recycle();
                    }
                    itemBitmap = cutBitmap;

                    Matrix m2 = new Matrix();
                    // The cropped part is turned by the paper angle to match the label canvas, so
                    // it can be pasted without further transformation.
                    m2.setRotate(paperRotation * 90, itemBitmap.getWidth() / 2f, itemBitmap.getHeight() / 2f);//按标签旋转方向旋转块
                    itemBitmap = Bitmap.createBitmap(itemBitmap, 0, 0, itemBitmap.getWidth(), itemBitmap.getHeight(), m2, false);

                    //设置块的最终位置
                    int[] point1 = {Math.max(newpixelblockleft, 0), Math.max(newpixelblocktop, 0)};
                    int[] point2 = {Math.max(newpixelblocktop, 0), labPixelWidth - Math.max(newpixelblockleft, 0) - windowRect.width()};
                    int[] point3 = {labPixelWidth - Math.max(newpixelblockleft, 0) - windowRect.width(), labPixelHeigth - Math.max(newpixelblocktop, 0) - windowRect.height()};
                    int[] point4 = {labPixelHeigth - Math.max(newpixelblocktop, 0) - windowRect.height(), Math.max(newpixelblockleft, 0)};

                    Point tmpPoint = new Point(0, 0);
                    // Worked case: a 400×240 label with a 100×50 window at left 40, top 20 on
                    // paper 1 gives x = 240 - 20 - 50 = 170, y = 40. Paper values outside 0 to 3
                    // use the unrotated position.
                    switch (paperRotation) {
                        case 0:
                        default:
                            //块内容不旋转，块左上角的点就是顶点，位置就是坐标的位置
                            tmpPoint.x = point1[0];
                            tmpPoint.y = point1[1];
                            break;
                        case 1:
                            //标签旋转90°
                            tmpPoint.x = point4[0];
                            tmpPoint.y = point4[1];
                            break;
                        case 2:
                            //标签旋转180°
                            tmpPoint.x = point3[0];
                            tmpPoint.y = point3[1];
                            break;
                        case 3:
                            //标签旋转270°
                            tmpPoint.x = point2[0];
                            tmpPoint.y = point2[1];
                            break;
                    }
                    // Negative coordinates are clamped to 0, so the paste never starts above or
                    // left of the canvas.
                    if (tmpPoint.x < 0) {
                        tmpPoint.x = 0;
                    }
                    if (tmpPoint.y < 0) {
                        tmpPoint.y = 0;
                    }
                    // A null paint copies the block's pixels as they are; saveDebugImage then
                    // receives the same turned block, tagged by its 1-based index.
                    canvasLabBitmap.drawBitmap(itemBitmap, tmpPoint.x, tmpPoint.y, null);//此时为正常位图
                    ixvodorPrinterManager.getInstance().saveDebugImage(itemBitmap, "block_" + (i + 1));
                    if (!itemBitmap.isRecycled()) {
                        itemBitmap.recycle();
                    }
                }
                // The canvas is exactly as wide as the print head and as tall as the turned label;
                // the label is centered horizontally on it.
                Bitmap fullLab = Bitmap.createBitmap(maxWidthDots, labBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas fullLabCanvas = new Canvas(fullLab);
                fullLabCanvas.drawColor(Color.TRANSPARENT);
                fullLabCanvas.setDrawFilter(katongsumiaofilter);
                // For a narrower label, a 384-dot head and a 320-pixel label give a 32-pixel
                // margin each side. For a wider label, the same amount is cut from both sides and
                // the rest is drawn into the full width: 400 pixels lose 8 each side. With an odd
                // excess, integer division leaves the source 1 pixel wider, which the draw
                // squeezes into the head width.
                int halfDifference = (fullLab.getWidth() - labBitmap.getWidth()) / 2;
                if (halfDifference >= 0) {
                    fullLabCanvas.drawBitmap(labBitmap, halfDifference, 0, null);
                } else {
                    halfDifference = Math.abs(halfDifference);
                    fullLabCanvas.drawBitmap(labBitmap, new Rect(halfDifference, 0, labBitmap.getWidth() - halfDifference, fullLab.getHeight()), new Rect(0, 0, fullLab.getWidth(), fullLab.getHeight()), null);
                }
                if (!labBitmap.isRecycled()) {
                    labBitmap.recycle();
                }
                // The list only ever holds this one bitmap, so the loop below runs once.
                horBitmapList.add(fullLab);
                for (int labIndex = 0; labIndex < horBitmapList.size(); labIndex++) {
                    Bitmap aimLabelBitmap = horBitmapList.get(labIndex);
                    ixvodorPrinterManager.getInstance().saveDebugImage(aimLabelBitmap, "label_" + (labIndex + 1));
                    //按每段最大4096字节分段生成byte[]
                    int newpixelwidth = aimLabelBitmap.getWidth();
                    int newpixelheight = aimLabelBitmap.getHeight();
                    //判断图片是否超越最大接受宽度
                    if (newpixelwidth > maxWidthDots) {
                        newpixelwidth = maxWidthDots;
                    }
                    if (newpixelheight > labRotatedHeight) {
                        //判断图片是否超越标签高度
                        newpixelheight = labRotatedHeight;
                    }
                    // Bytes per row, rounded up for a partial last byte.
                    int lzoSubArrayWidthMaxLength = newpixelwidth / 8;
                    if (newpixelwidth % 8 > 0) {
                        lzoSubArrayWidthMaxLength++;
                    }
                    int lzoSubArrayLength = 4096;//每段数据最大字节数
                    // Rows per strip are the most that fit in 4096 bytes, and the last strip takes
                    // the remainder; 48 bytes per row gives 85 rows (4080 bytes), so 200 rows
                    // become strips of 85, 85 and 30. Rows wider than 4096 bytes give 0 rows per
                    // strip, so the division throws and the outer catch returns null.
                    int lzoSubArrayHeightMaxLength = lzoSubArrayLength / lzoSubArrayWidthMaxLength;
                    int lzoSubArrayCount = newpixelheight / lzoSubArrayHeightMaxLength;
                    if (newpixelheight % lzoSubArrayHeightMaxLength > 0) {
                        lzoSubArrayCount++;
                    }
                    for (int lzoSubIndex = 0; lzoSubIndex < lzoSubArrayCount; lzoSubIndex++) {
                        int subHigh = lzoSubArrayHeightMaxLength;
                        if (lzoSubIndex == lzoSubArrayCount - 1) {
                            subHigh = newpixelheight - lzoSubIndex * lzoSubArrayHeightMaxLength;//剩余的高度
                        }
                        // Strip top in label rows, stored as the helper's top so each strip
                        // carries its place in the label.
                        int nowSubTop = lzoSubIndex * lzoSubArrayHeightMaxLength;//当前子画布开始的点高度位置
                        Bitmap aimLabelBitmapLZO = Bitmap.createBitmap(aimLabelBitmap, 0, nowSubTop, newpixelwidth, subHigh);
                        byte[] labelBytes = new byte[lzoSubArrayWidthMaxLength * subHigh];
                        StringBuilder sb = new StringBuilder();
                        int[] pixelColors = new int[newpixelwidth * subHigh];
                        //获取图像中每个点在画布中的像素值
                        aimLabelBitmapLZO.getPixels(pixelColors, 0, newpixelwidth, 0, 0, newpixelwidth, aimLabelBitmapLZO.getHeight());
                        int c;
                        int convertrgb;
                        // Each colour channel at or above this threshold counts as 255, anything
                        // below as 0.
                        int curpixel = ixvodorPrinterManager.dotConvertValue;//标准值，除此值以上的认为全白
                        for (int debug = 0; debug < subHigh; debug++) {
                            //按照数组中顺序自左向右获取点阵的值
                            for (int b = 0; b < newpixelwidth; b++) {
                                //判断点是否在图片中
                                if (debug * newpixelwidth + b > pixelColors.length) {
                                    break;
                                }
                                //如果点在图中，则获取点的像素
                                c = pixelColors[debug * newpixelwidth + b];
                                // The arithmetic shift sign-extends alpha values of 0x80 and
                                // above, but shifting back by 24 below restores the same top byte,
                                // so convertrgb keeps the original alpha.
                                int a = ((-0x1000000) & c) >> 24;//A

                                int r = ((0x00ff0000) & c) >> 16;//R
                                r = r >= curpixel ? 255 : 0;

                                int g = (0xff00) & c;              //G
                                g = g >> 8;            //G
                                g = g >= curpixel ? 255 : 0;

                                int bs = 0xff & c;              //B
                                bs = bs >= curpixel ? 255 : 0;
                                convertrgb = (a << 24) | (r << 16) | (g << 8) | bs;
                                // A dot is 0 only when the rebuilt value is all zero bits (fully
                                // transparent black) or all one bits (opaque white after
                                // thresholding); every other pixel, half-transparent ones
                                // included, packs as 1.
                                sb.append((convertrgb != 0 && convertrgb != -1) ? "1" : "0");
                                // At a row's last pixel a partial byte is padded with 0 bits, so
                                // each row starts on a new byte; width 10 leaves 2 bits after the
                                // first byte and gets 6 zeros added.
                                if (b == newpixelwidth - 1) {//如果遍历到了本行的最右侧，则将不足的位数补齐
                                    if (sb.length() < 8) {
                                        int needFix = 8 - sb.length();
                                        for (int k = 0; k < needFix; k++) {
                                            sb.append("0");
                                        }
                                    }
                                }
                                if (sb.length() == 8) {
                                    int sbint = Integer.parseInt(sb.toString(), 2);
                                    // (8 * ((b + 7) / 8) + 1) / 8 equals (b + 7) / 8, so the byte
                                    // goes to column (b + 7) / 8 - 1 of row debug: b = 7 gives 0,
                                    // b = 15 gives 1, and the padded end b = 9 of a 10-dot row
                                    // gives 1.
                                    int sbintcurIndex = (8 * ((b + 7) / 8) + 1) / 8 - 1 + lzoSubArrayWidthMaxLength * debug;
                                    labelBytes[sbintcurIndex] = (byte) (sbint & 0xFF);
                                    sb = new StringBuilder();
                                    // Bytes are stored in swapped pairs, so A B C D ends up as B A
                                    // D C. Pairs follow the index within the whole strip, so with
                                    // an odd number of bytes per row a pair spans the end of one
                                    // row and the start of the next, and an odd strip length
                                    // leaves its last byte in place.
                                    if ((sbintcurIndex + 1) % 2 == 0) {
                                        byte tempint = labelBytes[sbintcurIndex - 1];
                                        labelBytes[sbintcurIndex - 1] = labelBytes[sbintcurIndex];
                                        labelBytes[sbintcurIndex] = tempint;
                                    }
                                }
                            }
                        }
                        //分段压缩存储
                        byte[] lzolabelBytes = LZOUtil.lzo1xCompress(labelBytes);
                        ixvodorPrinterByteArrayHelper lzoHelper = new ixvodorPrinterByteArrayHelper();
                        // The helper records dots across, rows in this strip, a left of 0 and the
                        // strip's top row.
                        lzoHelper.setWidth(newpixelwidth);
                        lzoHelper.setHeight(subHigh);
                        lzoHelper.setLeft(0);
                        lzoHelper.setTop(nowSubTop);
                        lzoHelper.setByteArray(lzolabelBytes);
                        lzoArray.add(lzoHelper);
                        if (!aimLabelBitmapLZO.isRecycled()) {
                            aimLabelBitmapLZO.recycle();
                        }
                    }
                    // aimLabelBitmap is fullLab, so this frees the centered label; the check after
                    // the loop then finds it already recycled.
                    if (!aimLabelBitmap.isRecycled()) {
                        aimLabelBitmap.recycle();
                    }
                }
                horBitmapList.clear();
                // After a successful run the model's background bitmap is recycled and cleared, so
                // a caller must set a new background before rendering the same model with one
                // again.
                if (labelParamHelper.getBackground() != null && !labelParamHelper.getBackground().isRecycled()) {
                    labelParamHelper.getBackground().recycle();
                    labelParamHelper.setBackground(null);
                }
                if (!fullLab.isRecycled()) {
                    fullLab.recycle();
                }
                return lzoArray;
            } catch (Exception e) {
                System.out.println("生成块点阵内容异常，原因：" + e.toString());
                return null;
            }
        }

}
