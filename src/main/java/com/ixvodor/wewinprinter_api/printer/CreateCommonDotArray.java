/*
 * Draws a label's blocks (text, lines, rectangles, images) onto one bitmap and packs the result
 * into 1-bit-per-dot rows for the printer. getDotArrayFromPixelsForCommon scales the label and
 * every block by the horizontal and vertical factors and caps the print width at contentWidth*8
 * dots. It draws each block into its own bitmap, turns it by the block's rotation, crops it to the
 * label, turns it by the label orientation and pastes it onto the label bitmap. The finished
 * bitmap is then cut into horizontal chunks of at most 60 KB of packed bytes, each returned as an
 * ixvodorPrinterByteArrayHelper. The lazily created singleton and the static verticalScale field
 * are shared by all callers.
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

//此函数把block中的内容按照位图的方式绘制并转换成打印需要的字节数组

public class CreateCommonDotArray {

    /**
     * Volatile so that a thread reading the field after the double-checked lock sees a fully
     * constructed instance.
     */
    private volatile static CreateCommonDotArray instance;

    /**
     * The first null test avoids locking once the instance exists; the second, inside the lock,
     * stops two threads that both passed the first test from each creating an instance.
     */
    public static CreateCommonDotArray getInstance() {
        if (null == instance) {
            synchronized (CreateCommonDotArray.class) {
                if (null == instance) {
                    instance = new CreateCommonDotArray();
                }
            }
        }
        return instance;
    }

    /**
     * Public and mutable; every call to getDotArrayFromPixelsForCommon overwrites it, so it holds
     * the vertical factor of the most recent call and concurrent calls share it.
     */
    public static float verticalScale = 1;

    /**
     * rotate counts quarter turns of the whole label: 1 and 3 swap the scaled axes, 2 is upside
     * down, and any other value is placed like 0. Returns the packed chunks in top-to-bottom
     * order, or null if an exception escapes the per-block handlers. The label's background
     * bitmap, if any, is recycled and cleared on labelParamHelper before returning.
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForCommon(
            ixvodorPrinterLabelParamHelper labelParamHelper,
            int labelWidth, int labelHeight, int rotate, float horizontalScale, float verticalScale, int contentWidth,
            boolean useMaxContentWidth) {
        try {
            // Stored before any drawing so that other code reading the static field during this
            // call sees this call's factor.
            CreateCommonDotArray.verticalScale = verticalScale;
            ArrayList<ixvodorPrinterByteArrayHelper> ixvodorPrinterByteArrayHelperList = new ArrayList<>();

            ArrayList<Bitmap> bitmapList = new ArrayList<>();
            int newLabelWidth;
            int newLabelHeight;
            // contentWidth is treated as bytes per printed row, so eight dots per byte gives the
            // widest dot count allowed, e.g. 48 bytes allows 384 dots.
            int maxWidth = contentWidth * 8;

            // 根据方向调整宽高
            if (rotate == 1 || rotate == 3) { // 左右方向
                // Sideways labels print with their height across the head, so height uses the
                // horizontal factor and is the side capped at maxWidth. Example: label 400x300,
                // horizontal 1.5, vertical 1, contentWidth 48 gives width 400 and height 450,
                // capped to 384.
                newLabelWidth = ixvodorPrinterManager.MathFloat(labelWidth * verticalScale);
                newLabelHeight = ixvodorPrinterManager.MathFloat(labelHeight * horizontalScale);
                newLabelHeight = newLabelHeight > maxWidth ? maxWidth : newLabelHeight;
            } else { // 上下方向
                newLabelWidth = ixvodorPrinterManager.MathFloat(labelWidth * horizontalScale);
                newLabelHeight = ixvodorPrinterManager.MathFloat(labelHeight * verticalScale);
                newLabelWidth = newLabelWidth > maxWidth ? maxWidth : newLabelWidth;
            }

            PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(
                    0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);// 抗锯齿、位图过滤
            // labelBitmap为画布的位图，labelCanvas为画布，labelBitmap与画布进行关联
            // 背景颜色赋值
            Bitmap labelBitMap;
            if (labelParamHelper.getBackground() != null) {
                // The background is stretched to the scaled label size without filtering;
                // otherwise a blank ARGB bitmap of that size is made.
                labelBitMap = Bitmap.createScaledBitmap(labelParamHelper.getBackground(), newLabelWidth, newLabelHeight, false);
            } else {
                labelBitMap = Bitmap.createBitmap(newLabelWidth, newLabelHeight, Bitmap.Config.ARGB_8888);
            }
            //处理整张画布的方向问题
            Matrix matrixLabel = new Matrix();
            // Turns the whole label about its centre; at 90 or 270 degrees the new bitmap has
            // width and height swapped, which is why block positions are remapped through the
            // point arrays further down.
            matrixLabel.setRotate(rotate * 90, labelBitMap.getWidth() / 2f, labelBitMap.getHeight() / 2f);
            labelBitMap = Bitmap.createBitmap(labelBitMap, 0, 0, labelBitMap.getWidth(), labelBitMap.getHeight(), matrixLabel, false);

            Canvas labelCanvas = new Canvas(labelBitMap);
            // With no background the label starts white; drawColor with a transparent colour uses
            // source-over blending and so leaves an existing background unchanged.
            if (labelParamHelper.getBackground() == null) {
                labelCanvas.drawColor(Color.WHITE);
            } else {
                labelCanvas.drawColor(Color.TRANSPARENT);
            }
            // This filter applies to every block bitmap pasted onto the label, smoothing the
            // scaled and rotated block images.
            labelCanvas.setDrawFilter(paintFlagsDrawFilter);

            // 遍历画布
            for (int aBlockParamHelperIndex = 0; aBlockParamHelperIndex < labelParamHelper.getBlockParamList().size(); aBlockParamHelperIndex++) {
                // Each block is rendered and pasted on its own; a block skipped by continue leaves
                // the label untouched.
                ixvodorPrinterBlockParamHelper aBlockParamHelper = labelParamHelper.getBlockParamList().get(aBlockParamHelperIndex);
                // 创建Bitmap位图
                Paint blockPaint = aBlockParamHelper.getPaint(); //文本样式
                // Java's remainder keeps the sign, so -90 stays -90 and does not match the 90 or
                // 270 tests below.
                float rotation = aBlockParamHelper.getRotation() % 360; //旋转角度
                float width = aBlockParamHelper.getWidth();
                float height = aBlockParamHelper.getHeight();
                float left = aBlockParamHelper.getLeft();
                float top = aBlockParamHelper.getTop();

                if (aBlockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) { //如果当前块的属性是文本
                    // 文本的时候，要判斷文本的宽度哪个是最大
                    if (aBlockParamHelper.getBlockTextParamList() != null) {
                        // Widens the block to the widest measured line so no line is cut off; a
                        // text block with no line list is skipped entirely.
                        String[] blockTextChildViewTexts = aBlockParamHelper.getBlockTextParamList();
                        //获取文本数组中的最大值
                        for (String blockTextChildViewText : blockTextChildViewTexts) {
                            float paintTextWidth = ixvodorPrinterManager.getPaintMeasureTextSize(blockTextChildViewText, aBlockParamHelper.isVerticalText(), blockPaint)[0];
                            width = Math.max(width, paintTextWidth);
                        }
                    } else {
                        continue;
                    }
                }

                // From here positions and sizes are whole pixels, converted with MathFloat before
                // any scaling.
                int widthInt = ixvodorPrinterManager.MathFloat(width);
                int heightInt = ixvodorPrinterManager.MathFloat(height);
                int leftInt = ixvodorPrinterManager.MathFloat(left);
                int topInt = ixvodorPrinterManager.MathFloat(top);

                int newLeft = 0;
                int newTop = 0;
                if (rotate == 1 || rotate == 3) {//左右
                    // Uses the same axis swap as the label size, so a sideways label scales left
                    // by the vertical factor and top by the horizontal one.
                    newLeft = ixvodorPrinterManager.MathFloat(leftInt * verticalScale);
                    newTop = ixvodorPrinterManager.MathFloat(topInt * horizontalScale);
                } else {
                    newLeft = ixvodorPrinterManager.MathFloat(leftInt * horizontalScale);
                    newTop = ixvodorPrinterManager.MathFloat(topInt * verticalScale);
                }

                // 块自身角度与标签方向叠加后的角度
                float totalRotation = (rotation + rotate * 90) % 360;
                int viewWidthInt;
                int viewHeightInt;
                // When block rotation plus label rotation is a quarter turn, the block's own width
                // ends up along the label's vertical axis, so the factors swap. Example: width
                // 100, height 40, horizontal 1.5, vertical 1, rotation 90, rotate 0 gives a 100x60
                // bitmap.
                if (totalRotation == 90 || totalRotation == 270) {
                    viewWidthInt = ixvodorPrinterManager.MathFloat(widthInt * verticalScale);
                    viewHeightInt = ixvodorPrinterManager.MathFloat(heightInt * horizontalScale);
                } else {
                    viewWidthInt = ixvodorPrinterManager.MathFloat(widthInt * horizontalScale);
                    viewHeightInt = ixvodorPrinterManager.MathFloat(heightInt * verticalScale);
                }

                // Blocks that scale to no pixels are skipped, since Bitmap.createBitmap rejects
                // non-positive sizes.
                if (viewWidthInt <= 0 || viewHeightInt <= 0) {
                    continue;
                }
                //输出bitmap对象的图片
                Bitmap block = Bitmap.createBitmap(viewWidthInt, viewHeightInt, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(block);
                canvas.drawColor(Color.TRANSPARENT);

                // 缩放系数，用于调整打印分辨率
                if (totalRotation == 90 || totalRotation == 270) {
                    // Matches the factor choice used for the bitmap size, so content drawn in
                    // unscaled block units fills the scaled bitmap exactly.
                    canvas.scale(verticalScale, horizontalScale);
                } else {
                    canvas.scale(horizontalScale, verticalScale);
                }

                //文本之外抗锯齿
                if (aBlockParamHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // Text is left unfiltered and its paint loses anti-aliasing below, so glyph
                    // edges stay hard for thresholding.
                    canvas.setDrawFilter(paintFlagsDrawFilter);
                }

                // 当前块属性为文本区域
                if (aBlockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // A failure while drawing text is printed and the block is still pasted with
                    // whatever was drawn before the failure.
                    try {
                        // 文字处理地方，支持横排，竖排，下划线
                        if (aBlockParamHelper.getBlockTextParamList() == null) {
                            continue;
                        }

                        // These calls change the block's own Paint object, so the settings stay on
                        // it after this method.
                        blockPaint.setAntiAlias(false);//设置画笔的锯齿效果
                        blockPaint.setDither(false);//设置是否使用抖动效果

                        // 字体高度
                        Paint.FontMetrics fontMetrics = blockPaint.getFontMetrics();
                        //获取第一行文本的高度
                        float pamentFontWidth = ixvodorPrinterManager.getPaintMeasureTextSize(aBlockParamHelper.getBlockTextParamList()[0],
                                aBlockParamHelper.isVerticalText(), blockPaint)[1];
                        // 默认展示的行数
                        int lineCount = Math.round(heightInt / pamentFontWidth);

                        // Line count is the block height divided by the first line's measured
                        // height, clamped to 1..number of lines. Example: height 60, line height
                        // 24 gives round(2.5)=3; with only two strings it becomes 2.
                        lineCount = lineCount < 1 ? 1 : lineCount;
                        lineCount = lineCount > aBlockParamHelper.getBlockTextParamList().length ? aBlockParamHelper.getBlockTextParamList().length : lineCount;
                        // Every line gets an equal integer slice of the unscaled block height,
                        // e.g. 60/2 = 30.
                        int viewTextHeight = heightInt / lineCount;
                        Rect bounds = new Rect(0, 0, widthInt, viewTextHeight);
                        // Centres glyphs in the slice: ascent is negative and descent positive, so
                        // for a 20-pixel slice with ascent -18 and descent 5 the baseline is 10 +
                        // 6.5 = 16.5.
                        float baseline = (bounds.height() / 2f) - (fontMetrics.ascent + fontMetrics.descent) / 2f;
                        float newViewHeightTextY = 0f;
                        float textPaintX = 0f;
                        float newViewHeightTextX = 0f;
                        //根据最多行数进行循环，对行进行处理，每次循环处理单行
                        for (int i = 0; i < lineCount; i++) {
                            // Only the first lineCount strings are drawn; later strings are
                            // dropped and null entries leave an empty slice.
                            String textStr = aBlockParamHelper.getBlockTextParamList()[i];
                            if (textStr == null) {
                                continue;
                            }

                            if (!aBlockParamHelper.isVerticalText()) {//正体
                                float textSkewX = blockPaint.getTextSkewX();
                                float viewTextW = 0;
                                if (textSkewX != 0) {//斜体
                                    // Estimates the extra width of slanted text as slice height
                                    // times tan of the skew value, and pulls the centre and right
                                    // anchors in by that amount.
                                    viewTextW = (bounds.height() * (float) Math.tan(Math.abs(blockPaint.getTextSkewX())));
                                }
                                // 获取文本应该展示的位置
                                switch (aBlockParamHelper.getPaintTextAlign()) {
                                    // drawText places x according to the paint's own text
                                    // alignment, so for centre or right alignment this x is the
                                    // anchor point rather than the left edge.
                                    case CENTER:
                                        textPaintX = widthInt / 2f - viewTextW / 2f; //居中对齐，文字居中，结合那个计算值，大致是居中显示
                                        break;
                                    case LEFT:
                                        textPaintX = 0; //靠左呀
                                        break;
                                    case RIGHT:
                                        textPaintX = widthInt - viewTextW; //靠右了
                                        break;
                                }

                                // 绘制文字
                                canvas.drawText(textStr,
                                        textPaintX,
                                        newViewHeightTextY + baseline,
                                        blockPaint);

                                // 绘制下划线，bounds.height()为新的字体高度
                                if (aBlockParamHelper.getPaintTextUnderLine()) {
                                    // The underline is a 2-pixel stroke drawn 2 pixels above the
                                    // bottom of this line's slice, as long as the measured text.
                                    Paint paint = new Paint();
                                    paint.setStrokeWidth(2f);
                                    float startY = newViewHeightTextY + bounds.height() - 2f;
                                    float startX = 0;
                                    switch (aBlockParamHelper.getPaintTextAlign()) {
                                        case CENTER:
                                            startX = textPaintX - (blockPaint.measureText(textStr) / 2f); //居中对齐
                                            break;
                                        case LEFT:
                                            startX = textPaintX;
                                            break;
                                        case RIGHT:
                                            startX = textPaintX - blockPaint.measureText(textStr);
                                            break;
                                        default:
                                            break;
                                    }
                                    canvas.drawLine(startX, startY, startX + blockPaint.measureText(textStr), startY, paint);//画下划线
                                }
                                // Moves down one slice so the next line is drawn below this one.
                                newViewHeightTextY += bounds.height(); //换行了
                            } else {//竖体

                                // Vertical text is drawn one character at a time with left
                                // alignment, so centre and right placement are turned into a
                                // manual offset; the original alignment is put back after the
                                // line.
                                textPaintX = 0;
                                // 获取文本应该展示的位置，从左到右依次进行输出
                                Paint.Align align = aBlockParamHelper.getPaintTextAlign();
                                float textOffset = 0;
                                if (align != Paint.Align.LEFT) {
                                    blockPaint.setTextAlign(Paint.Align.LEFT);
                                    if (align == Paint.Align.CENTER) {
                                        // Centre offset is half the unused width, e.g. block width
                                        // 100 and measured text 40 gives 30; right alignment uses
                                        // the whole 60.
                                        textOffset = (widthInt - ixvodorPrinterManager.getPaintMeasureTextSize(
                                                textStr,
                                                aBlockParamHelper.isVerticalText(),
                                                blockPaint)[0]) / 2f;
                                    } else {
                                        textOffset = widthInt - ixvodorPrinterManager.getPaintMeasureTextSize(
                                                textStr,
                                                aBlockParamHelper.isVerticalText(),
                                                blockPaint)[0];
                                    }
                                }
                                // save and restore limit the rotate and translate to this line, so
                                // the next line starts from the unrotated canvas.
                                canvas.save();
                                // Rotating by -90 about the line's start lays characters out along
                                // the slice, and the translate shifts them back by one slice
                                // height and across by the alignment offset.
                                canvas.rotate(-90, textPaintX, newViewHeightTextY);
                                canvas.translate(-bounds.height(), textOffset);
                                //循环取出的一行，从左到右依次进行输出
                                newViewHeightTextX = 0;
                                for (int i1 = 0; i1 < textStr.length(); i1++) {
                                    char text = textStr.charAt(i1);
                                    float[] fontWH = ixvodorPrinterManager.getPaintMeasureFontSize(text, aBlockParamHelper.isVerticalText(), blockPaint);//对指定文本进行测量
                                    // Centres each character in its own measured cell, using the
                                    // same ascent and descent formula as the horizontal baseline.
                                    float fontBaseline = (fontWH[0] / 2f) - (fontMetrics.ascent + fontMetrics.descent) / 2f;
                                    canvas.drawText(
                                            String.valueOf(text),
                                            textPaintX,
                                            newViewHeightTextY + newViewHeightTextX + fontBaseline,
                                            blockPaint);

                                    // 绘制下划线，bounds.height()为新的字体高度
                                    if (aBlockParamHelper.getPaintTextUnderLine()) {
                                        Paint paint = new Paint();
                                        paint.setStrokeWidth(2f);
                                        //文本绘制是反过来的，所以需要特殊处理
                                        float startX = textPaintX;
                                        float endX = fontWH[1];
                                        // For blocks turned 180 degrees the underline is drawn
                                        // from the other end of the character cell.
                                        if (rotation == 180) {
                                            //倒转的特殊处理
                                            startX = textPaintX + fontWH[1];
                                            endX = textPaintX;
                                        }
                                        //原坐标映射
                                        float startY = newViewHeightTextY + newViewHeightTextX + fontWH[0] - 2f;
                                        float endY = newViewHeightTextY + newViewHeightTextX + fontWH[0] - 2f;
                                        canvas.drawLine(startX, startY, endX, endY, paint);//画下划线
                                    }
                                    // Advances by the character's measured size so the next
                                    // character starts right after it.
                                    newViewHeightTextX += fontWH[0];
                                }
                                canvas.restore();
                                blockPaint.setTextAlign(align);
                                newViewHeightTextY += bounds.height(); //换行了
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }
                }

                //处理自定线条，线框绘制
                if (aBlockParamHelper.getViewType().toString().endsWith("line")) {
                    try {
                        // 线框/直线(下划线)处理
                        Paint paint = new Paint();
                        paint.setStrokeWidth(aBlockParamHelper.getLineWidth());
                        paint.setAntiAlias(true);
                        paint.setStyle(Paint.Style.STROKE);
                        // A stroke is centred on its path, so paths are inset by half the stroke
                        // width to keep the full stroke inside the block bitmap.
                        float lineWidth = aBlockParamHelper.getLineWidth() / 2f;
                        Path pathLine = new Path();
                        if (aBlockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // Example: width 100, height 50, line width 4 gives half 2, right 98
                            // and bottom 48, so the frame runs (0,2), (98,2), (98,48), (2,48),
                            // (2,2).
                            int right = ixvodorPrinterManager.MathFloat(0 + width - lineWidth);
                            int bottom = ixvodorPrinterManager.MathFloat(lineWidth + height - lineWidth * 2);
                            pathLine.moveTo(0, lineWidth);
                            pathLine.lineTo(right, lineWidth);
                            pathLine.lineTo(right, bottom);
                            pathLine.lineTo(0 + lineWidth, bottom);
                            pathLine.lineTo(0 + lineWidth, lineWidth);
                        } else {
                            // A straight line spans the block width at half the stroke width from
                            // the top.
                            pathLine.moveTo(0, lineWidth);
                            pathLine.lineTo(0 + widthInt, lineWidth);
                        }
                        canvas.drawPath(pathLine, paint);
                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }

                //位图处理
                if (aBlockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    // 图片处理
                    Paint paint = new Paint();
                    paint.setStrokeWidth(1f);
                    paint.setAntiAlias(true); //抗锯齿
                    paint.setStyle(Paint.Style.FILL);

                    boolean isImgErr = false;
                    // Works on a mutable ARGB copy, so recycling it below does not recycle the
                    // block's own bitmap.
                    Bitmap imgBitmap = aBlockParamHelper.getBitmap() != null ? aBlockParamHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true) : null;
                    if (imgBitmap != null) {
                        try {
                            //图片等比缩放
                            Matrix matrix = new Matrix();
                            // Shrinks the image by the scale multiple and centres it in the block.
                            // Example: 200x100 image, multiple 2, block 120x60 gives a 100x50
                            // image at left 10, top 5.
                            matrix.postScale(1 / aBlockParamHelper.getImageScaleMultiple(), 1 / aBlockParamHelper.getImageScaleMultiple());//缩放

                            // 原图片的左上角
                            float newImgLeft = (widthInt - imgBitmap.getWidth() / aBlockParamHelper.getImageScaleMultiple()) / 2f;
                            float newImgTop = (heightInt - imgBitmap.getHeight() / aBlockParamHelper.getImageScaleMultiple()) / 2f;
                            matrix.postTranslate(newImgLeft, newImgTop);//居中开始绘制图片
                            canvas.drawBitmap(imgBitmap, matrix, paint);//绘制图片
                            matrix.postTranslate(-newImgLeft, -newImgTop);
                        } catch (Exception e) {
                            isImgErr = true;
                            System.out.println("重写图像至图片异常，原因：" + e.toString());
                        } finally {
                            // Runs on success and on failure, so the copy is always released.
                            if (!imgBitmap.isRecycled()) {
                                imgBitmap.recycle(); //回收资源
                                imgBitmap = null;
                            }
                        }
                    } else {
                        isImgErr = true;
                    }

                    // A missing or failed image leaves nothing on the label for this block.
                    if (isImgErr) { //如果读取图片失败
                        continue;
                    }
                }

                // 按块自身的旋转角度旋转，再根据合适的位置与标签进行交叉处理
                // labelBitMap为画布对象，block为对应素材
                Matrix blockMatrix = new Matrix();
                // Turning about the centre through createBitmap yields the bounding box of the
                // turned content, e.g. a 100x60 block turned 90 degrees becomes 60x100.
                blockMatrix.setRotate(rotation,
                        block.getWidth() / 2f,
                        block.getHeight() / 2f);

                Bitmap bitMapBlock = Bitmap.createBitmap(block,
                        0,
                        0,
                        block.getWidth(),
                        block.getHeight(),
                        blockMatrix,
                        false);

                // 原始拦截区域
                Rect originalRect = new Rect(0, 0, newLabelWidth, newLabelHeight); //标签宽高
                // The block's rectangle on the unrotated label; as the comment below notes, the
                // returned rectangle is empty when the two do not overlap.
                int right = newLeft + bitMapBlock.getWidth();
                int bottom = newTop + bitMapBlock.getHeight();
                Rect currentRect = new Rect(newLeft, newTop, right, bottom); //块图像的宽高
                // 得到合格的比例交叉处理区域，前提是两个矩形相交，否则newRect.isEmpty()为true
                Rect newRect = ixvodorPrinterManager.getNewBlockRect(originalRect, currentRect);
                // Blocks wholly outside the label are released and skipped.
                if (newRect.isEmpty()) {
                    if (!bitMapBlock.isRecycled()) {
                        bitMapBlock.recycle(); //回收资源
                        bitMapBlock = null;
                    }
                    continue;
                } else {
                    //截取需要的宽度和高度
                    Bitmap rotatedBlock = bitMapBlock;
                    // Crop offsets are relative to the block's own origin, so a block starting at
                    // left -10 has its first 10 columns cut off.
                    bitMapBlock = Bitmap.createBitmap(
                            rotatedBlock,
                            newRect.left - newLeft,
                            newRect.top - newTop,
                            newRect.width(),
                            newRect.height(),
                            null,
                            false);
                    //回收资源
                    if (!rotatedBlock.isRecycled()) {
                        // The uncropped bitmap is no longer needed once the crop exists.
                        rotatedBlock.recycle();
                    }
                }

                //处理标签对整张画布的对应方向
                Matrix matrixBitMapBlock = new Matrix();
                // Turns the cropped block by the same quarter turns as the label bitmap so its
                // content lines up with the rotated label.
                matrixBitMapBlock.setRotate(rotate * 90,
                        bitMapBlock.getWidth() / 2f,
                        bitMapBlock.getHeight() / 2f);
                bitMapBlock = Bitmap.createBitmap(bitMapBlock,
                        0,
                        0,
                        bitMapBlock.getWidth(),
                        bitMapBlock.getHeight(),
                        matrixBitMapBlock,
                        false);

                Point canvasCoordinate = new Point(0, 0);
                // 根据标签方向显示坐标
                int[] point0Tag0 = new int[]{Math.max(newLeft, 0), Math.max(newTop, 0)};
                // Maps the unrotated top-left corner into the turned label. Example for rotate 1:
                // label height 300, top 20, crop height 40, left 50 gives x = 300-20-40 = 240, y =
                // 50. Negative positions count as 0 because that part was cropped away.
                int[] point90Tag0 = new int[]{newLabelHeight - Math.max(newTop, 0) - newRect.height(), Math.max(newLeft, 0)};
                int[] point180Tag0 = new int[]{newLabelWidth - Math.max(newLeft, 0) - newRect.width(),
                        newLabelHeight - Math.max(newTop, 0) - newRect.height()};
                int[] point270Tag0 = new int[]{Math.max(newTop, 0), newLabelWidth - Math.max(newLeft, 0) - newRect.width()};

                switch (rotate) {
                    case 1:
                        canvasCoordinate.x = point90Tag0[0];
                        canvasCoordinate.y = point90Tag0[1];
                        break;
                    case 2:
                        canvasCoordinate.x = point180Tag0[0];
                        canvasCoordinate.y = point180Tag0[1];
                        break;
                    case 3:
                        canvasCoordinate.x = point270Tag0[0];
                        canvasCoordinate.y = point270Tag0[1];
                        break;
                    default:
                        canvasCoordinate.x = point0Tag0[0];
                        canvasCoordinate.y = point0Tag0[1];
                        break;
                }

                // Keeps the paste point inside the label when the crop is larger than the space
                // left.
                if (canvasCoordinate.x < 0) {
                    canvasCoordinate.x = 0;
                }
                if (canvasCoordinate.y < 0) {
                    canvasCoordinate.y = 0;
                }

                // A null paint uses defaults; the label canvas's draw filter still applies.
                labelCanvas.drawBitmap(bitMapBlock, canvasCoordinate.x, canvasCoordinate.y, null);//绘制
                //主要绘制图像的地方

                // 保存调试图片，后面的编号用于确定顺序的
                ixvodorPrinterManager.getInstance().saveDebugImage(bitMapBlock, "block_" + (aBlockParamHelperIndex + 1));

                //回收资源
                if (!bitMapBlock.isRecycled()) {
                    // The pasted copy is no longer needed once it is drawn onto the label.
                    bitMapBlock.recycle();
                    bitMapBlock = null;
                }
            }

            // 保存画布的图片
            bitmapList.add(labelBitMap);
            // Swaps the sizes back for sideways labels so they match the turned bitmap, e.g.
            // 400x384 becomes 384 wide and 400 high.
            int rotatedLabelHeight = rotate == 1 || rotate == 3 ? newLabelWidth : newLabelHeight;
            newLabelWidth = rotate == 1 || rotate == 3 ? newLabelHeight : newLabelWidth;
            newLabelHeight = rotatedLabelHeight;

            //根据实际画布内容，对生成的图像进行转换操作（补充内容不够，进行截取操作用）
            for (int k = 0; k < bitmapList.size(); k++) {
                //获得位图
                Bitmap saveBitmap = bitmapList.get(k);
                ixvodorPrinterManager.getInstance().saveDebugImage(saveBitmap, "label_" + (k + 1));
                // Taking the minimum keeps the read area inside both the bitmap and the expected
                // label size.
                int bitmapW = Math.min(saveBitmap.getWidth(), newLabelWidth);
                int bitmapH = Math.min(saveBitmap.getHeight(), newLabelHeight);

                // 根据宽度计算每个字节数占据的宽度
                int bufferSize = 60 * 1024; // 缓冲区大小
                // Rounds up to whole bytes: 384 dots need 48 bytes, 385 need 49.
                int bytesPerLine = bitmapW / 8;
                if (bitmapW % 8 > 0) {
                    bytesPerLine++;
                }
                // Example: 48 bytes per row gives 61440/48 = 1280 rows per chunk; 3000 rows need 3
                // chunks, the last holding 440 rows.
                int linesPerChunk = bufferSize / bytesPerLine;
                // 根据行数计算需要写入的块数
                int chunks = bitmapH / linesPerChunk;
                if (bitmapH % linesPerChunk > 0) {
                    chunks++;
                }

                // 分批写入数据
                for (int i = 0; i < chunks; i++) {
                    // Every chunk but the last is full; the last takes the remaining rows.
                    int chunkBuffSize = i == chunks - 1 ? bitmapH - i * linesPerChunk : linesPerChunk;
                    // 创建一个字节数组
                    Bitmap bitmap = Bitmap.createBitmap(saveBitmap, 0, i * linesPerChunk, bitmapW, chunkBuffSize);
                    byte[] data = new byte[bytesPerLine * chunkBuffSize];
                    int[] pixels = new int[bitmapW * chunkBuffSize];
                    // Reads the chunk row by row into a packed array with bitmapW pixels per row.
                    bitmap.getPixels(pixels, 0, bitmapW, 0, 0, bitmapW, bitmap.getHeight());

                    StringBuilder exByte = new StringBuilder();
                    for (int pixelIndex = 0; pixelIndex < chunkBuffSize; pixelIndex++) {//高
                        exByte = new StringBuilder();
                        for (int blockIndex = 0; blockIndex < bitmapW; blockIndex++) {//宽
                            if ((pixelIndex * bitmapW + blockIndex) > pixels.length) { //防止溢出量，跳出索引
                                break;
                            }
                            //这里处理区间的颜色值
                            int afterColor = pixels[pixelIndex * bitmapW + blockIndex];
                            // The alpha shift is arithmetic, so an opaque alpha becomes -1, but
                            // shifting it back left by 24 restores the same top byte.
                            int red = (afterColor & 0x00ff0000) >> 16;
                            int green = (afterColor & 0x0000ff00) >> 8;
                            int blue = (afterColor & 0x000000ff);
                            int alpha = (afterColor & 0xff000000) >> 24;

                            // Each channel is forced to 0 or 255 by comparing it with
                            // dotConvertValue.
                            int redDot = red >= ixvodorPrinterManager.dotConvertValue ? 255 : 0;
                            int greenDot = green >= ixvodorPrinterManager.dotConvertValue ? 255 : 0;
                            int blueDot = blue >= ixvodorPrinterManager.dotConvertValue ? 255 : 0;

                            // After thresholding, a pixel stays blank only if it is fully
                            // transparent black or opaque white; any other result, including
                            // semi-transparent white, becomes a printed dot.
                            afterColor = redDot << 16 | greenDot << 8 | blueDot | (alpha << 24);
                            // 转换为二值灰度值，0/1
                            if (afterColor == Color.TRANSPARENT || afterColor == Color.WHITE) {
                                exByte.append("0");
                            } else {
                                exByte.append("1");
                            }
                            // 每8个二进制数字转换为一个字节
                            if (blockIndex == bitmapW - 1 && exByte.length() < 8) {
                                // Pads the last byte of a row with zero bits on the right, e.g. a
                                // 10-dot row gets six padding bits after its last two dots.
                                int missingBits = 8 - exByte.length();
                                for (int j = 0; j < missingBits; j++) {
                                    exByte.append("0");
                                }
                            }

                            // The first pixel of each group of eight becomes the most significant
                            // bit.
                            if (exByte.length() == 8) {
                                // 将二进制字符串转换为字节值
                                byte val = (byte) Integer.parseInt(exByte.toString(), 2);
                                // The byte index within the row works out to blockIndex/8:
                                // blockIndex 7 gives 0 and blockIndex 9 gives 1.
                                int pos = pixelIndex * bytesPerLine + ((((blockIndex + 8) / 8) * 8 + 1) / 8 - 1);
                                data[pos] = val;
                                exByte = new StringBuilder();
                            }
                        }
                    }

                    // Each chunk records its width, row count and starting row so the chunks can
                    // be sent in order to rebuild the label.
                    ixvodorPrinterByteArrayHelper aWriteBlockParamHelper = new ixvodorPrinterByteArrayHelper();
                    aWriteBlockParamHelper.setWidth(bitmapW);
                    aWriteBlockParamHelper.setHeight(chunkBuffSize);
                    aWriteBlockParamHelper.setLeft(0);
                    aWriteBlockParamHelper.setTop(i * linesPerChunk);
                    aWriteBlockParamHelper.setByteArray(data);
                    ixvodorPrinterByteArrayHelperList.add(aWriteBlockParamHelper);

                    //回收资源
                    if (!bitmap.isRecycled()) {
                        // The chunk bitmap is only needed while its pixels are packed.
                        bitmap.recycle();
                        bitmap = null;
                    }
                }

                if (!saveBitmap.isRecycled()) {
                    // The label bitmap itself is recycled here once all its chunks are packed.
                    saveBitmap.recycle();
                    saveBitmap = null;
                }
            }
            // Clears the list so it no longer refers to the recycled label bitmap.
            bitmapList.clear();

            //回收资源
            if (labelParamHelper.getBackground() != null && !labelParamHelper.getBackground().isRecycled()) {
                // The caller's background bitmap is consumed; the label parameters no longer refer
                // to it after this call.
                labelParamHelper.getBackground().recycle();
                labelParamHelper.setBackground(null);
            }

            //回收资源
            if (!labelBitMap.isRecycled()) {
                // This is the same bitmap recycled in the chunk loop, so the isRecycled check
                // stops a second recycle.
                labelBitMap.recycle();
                labelBitMap = null;
            }

            return ixvodorPrinterByteArrayHelperList;
        } catch (Exception e) {
            // Any exception not handled per block ends the whole job and makes the method return
            // null.
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
        }

        return null;
    }
}
