/*
 * Renders a label description into a one-bit dot image for the printer and slices it into
 * LZO-compressed byte chunks. One method does the work in order. It sizes a label canvas from the
 * two scales and the paper direction, and draws each block (text, line shapes or picture) into its
 * own scaled bitmap. It then rotates, crops and places each block on the rotated label and copies
 * the label into a strip of fixed row width. The strip is thresholded row by row into packed bits
 * and cut into chunks of at most 2048 bytes, each returned with its width, row count and starting
 * row. The static verticalScale is written at the start of every call and read by the block layout
 * math, and one lazily created shared instance serves all callers.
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

public class CreateP31DotArray {

    /**
     * Shared instance created on the first getInstance call; volatile so a thread that sees it
     * non-null also sees it fully built.
     */
    private static volatile CreateP31DotArray instance = null;
    /**
     * Double-checked locking: the unlocked test skips the lock once the instance exists, and the
     * second test under the lock stops two threads that both saw null from each creating one.
     */
    public static CreateP31DotArray getInstance() {
        if (instance == null) {
            synchronized (CreateP31DotArray.class) {
                if (instance == null) {
                    instance = new CreateP31DotArray();
                }
            }
        }
        return instance;
    }

    /**
     * Returns one helper per compressed chunk, top to bottom, or null if any step throws.
     * direction counts quarter turns (0 to 3) applied to the label; scaleH and scaleV turn layout
     * units into dots; firstBlockDots times 8 is the row width in dots of the output strip. On
     * success the label's background bitmap is recycled and cleared.
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForP31(ixvodorPrinterLabelParamHelper labelParam, int labelWidth, int labelHeight, int direction, float scaleH, float scaleV, int firstBlockDots) {
        try {
            // Kept in the static field so the block math below uses this call's vertical scale;
            // the next call overwrites it.
            verticalScale = scaleV;
            ArrayList<ixvodorPrinterByteArrayHelper> results = new ArrayList<>();
            ArrayList<Bitmap> blocks = new ArrayList<>();
            // Row width of the output strip in dots, e.g. firstBlockDots 48 gives 384.
            int blockMaxWDots = firstBlockDots * 8;
            int blockMaxHDots;

            int realLabelWidth, realLabelHeight;
            // For turns 1 and 3 the layout width runs along the feed after rotation, so it takes
            // scaleV, while the height becomes the row across the head and is the side padded to
            // whole bytes (e.g. 50 becomes 56, anything under 8 becomes 8). The width then caps
            // the row count, since it becomes the rotated bitmap's height.
            if (direction == 1 || direction == 3) {
                realLabelWidth = ixvodorPrinterManager.MathFloat(labelWidth * scaleV);
                realLabelHeight = ixvodorPrinterManager.MathFloat(labelHeight * scaleH);
                if (realLabelHeight < 8)
                    //补全一个字节的点
                    realLabelHeight = 8;
                else if (realLabelHeight % 8 > 0)
                    realLabelHeight += (8 - realLabelHeight % 8);
                blockMaxHDots = realLabelWidth;
            } else {
                // With turns 0 and 2 the width stays across the head: it takes scaleH and is
                // padded up to a multiple of 8 (e.g. 13 becomes 16), and the height caps the row
                // count.
                realLabelWidth = ixvodorPrinterManager.MathFloat(labelWidth * scaleH);
                realLabelHeight = ixvodorPrinterManager.MathFloat(labelHeight * scaleV);
                if (realLabelWidth < 8)
                    //补全一个字节的点
                    realLabelWidth = 8;
                else if (realLabelWidth % 8 > 0)
                    realLabelWidth += (8 - realLabelWidth % 8);
                blockMaxHDots = realLabelHeight;
            }

            //设置画笔
            PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG);
            //绘制画板
            //新建空白 标签画布
            Bitmap srcBitmap;
            // With a background, the label starts as that bitmap stretched to the label size in
            // dots; otherwise it starts as a blank ARGB bitmap that is filled white below.
            if(labelParam.getBackground() != null)
                srcBitmap = Bitmap.createScaledBitmap(labelParam.getBackground(), realLabelWidth, realLabelHeight, false);
            else
                srcBitmap = Bitmap.createBitmap(realLabelWidth, realLabelHeight, Bitmap.Config.ARGB_8888);

            Matrix matrix = new Matrix();
            // Rotation about the centre; createBitmap with this matrix returns the rotated
            // bounding box, so turns 1 and 3 swap width and height and the padded side ends up as
            // the row width.
            matrix.setRotate(direction * 90, srcBitmap.getWidth() / 2f, srcBitmap.getHeight() / 2f);

            Bitmap labelBit = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, false);
            Canvas labelCas = new Canvas(labelBit);

            // White makes unprinted areas threshold to no dot; with a background, the transparent
            // fill leaves the background in place.
            if (labelParam.getBackground() == null){
                labelCas.drawColor(Color.WHITE);
            } else {
                labelCas.drawColor(Color.TRANSPARENT);
            }
            // The filter sets anti-aliasing and bitmap filtering on every paint used on the label
            // canvas, including when block bitmaps are composited onto it.
            labelCas.setDrawFilter(paintFlagsDrawFilter);

            //取得blockParamList
            for (int i = 0; i < labelParam.getBlockParamList().size(); i++){
                // Blocks are drawn in list order, so a later block covers an earlier one where
                // they overlap.
                ixvodorPrinterBlockParamHelper blockHelper = labelParam.getBlockParamList().get(i);
                Paint paint = blockHelper.getPaint();
                //获取数据
                float blockRotation = blockHelper.getRotation() % 360;

                float realBlockWidth = blockHelper.getWidth();
                float readlBlockHeight = blockHelper.getHeight();
                float realBlockLeft = blockHelper.getLeft();
                float realBlockTop = blockHelper.getTop();
                // A text block is widened to its widest string so no line is clipped; its height
                // is kept as given. A null string array skips the block.
                if(blockHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text){
                    //因为始终以文本字符串数组第一个字符串，为判断参数，所以 文本块最终大小的尺寸，必取决于返回元素中最大的一个
                    String[] viewTextList = blockHelper.getBlockTextParamList();
                    if(viewTextList == null) {
                        continue;
                    }
                    for (String s : viewTextList) {
                        float BlockTextWidth = ixvodorPrinterManager.getPaintMeasureTextSize(s, blockHelper.isVerticalText(), paint)[0];
                        realBlockWidth = Math.max(realBlockWidth, BlockTextWidth);
                    }
                }
                //最终文本所用空间大小
                int measureBlockWidth = ixvodorPrinterManager.MathFloat(realBlockWidth);
                int measureBlockHeight = ixvodorPrinterManager.MathFloat(readlBlockHeight);
                //布局地点
                int defaultBlockLeft = ixvodorPrinterManager.MathFloat(realBlockLeft);
                int defaultBlockTop = ixvodorPrinterManager.MathFloat(realBlockTop);

                int finalWidth;
                int finalHeight;
                int finalBlockLeft;
                int finalBlockTop;
                if (direction == 1 || direction == 3) {
                    // Positions use the same axis-to-scale pairing as the label size: for turns 1
                    // and 3 the left offset takes the vertical scale and the top offset the
                    // horizontal one.
                    finalBlockLeft = ixvodorPrinterManager.MathFloat(defaultBlockLeft * verticalScale);
                    finalBlockTop = ixvodorPrinterManager.MathFloat(defaultBlockTop * scaleH);
                } else {
                    finalBlockLeft = ixvodorPrinterManager.MathFloat(defaultBlockLeft * scaleH);
                    finalBlockTop = ixvodorPrinterManager.MathFloat(defaultBlockTop * verticalScale);
                }

                // Block orientation on the printed output. At exactly 90 or 270 the block's own
                // width runs along the feed and takes verticalScale; direction 1 with a 0° block
                // gives 90, with a 270° block gives 0. Any other value, negatives included, uses
                // the unswapped pairing.
                float finalRotation = (direction * 90 + blockRotation) % 360;

                if (finalRotation == 90 || finalRotation == 270) {//不旋转文本,旋转90度，文本宽高颠倒
                    finalWidth = ixvodorPrinterManager.MathFloat(measureBlockWidth * verticalScale);
                    finalHeight = ixvodorPrinterManager.MathFloat(measureBlockHeight * scaleH);
                } else {
                    finalWidth = ixvodorPrinterManager.MathFloat(measureBlockWidth * scaleH);
                    finalHeight = ixvodorPrinterManager.MathFloat(measureBlockHeight * verticalScale);
                }

                // Blocks that scale to zero or a negative size are skipped, since createBitmap
                // needs positive sizes.
                if (finalWidth <= 0 || finalHeight <= 0) {
                    continue;
                }

                //提前创建对应尺寸的Bitmap和canvas
                Bitmap drawBit = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
                Canvas drawCas = new Canvas(drawBit);
                drawCas.drawColor(Color.TRANSPARENT);
                if (finalRotation == 90 || finalRotation == 270) {//不旋转文本,旋转90度，文本宽高颠倒
                    // Scaling the canvas lets all drawing below use unscaled block units
                    // (measureBlockWidth, lineHeight) while filling the scaled bitmap.
                    drawCas.scale(verticalScale, scaleH);
                } else {
                    drawCas.scale(scaleH, verticalScale);
                }
                // Text canvases get no draw filter, because that filter would switch anti-aliasing
                // back on for the text paint.
                if(blockHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    drawCas.setDrawFilter(paintFlagsDrawFilter);
                }

                //绘制对应的块
                if (blockHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        if (blockHelper.getBlockTextParamList() != null) {
                            //关闭抗锯齿，抖动
                            paint.setAntiAlias(false);
                            paint.setDither(false);
                            //根据文本块分割有效的文本数据
                            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                            //获取文本块大小
                            int viewLineSum = Math.round(measureBlockHeight / ixvodorPrinterManager.getPaintMeasureTextSize(blockHelper.getBlockTextParamList()[0],blockHelper.isVerticalText(),paint)[1]);//行数
                            if (viewLineSum < 1)
                                viewLineSum = 1;
                            if (viewLineSum > blockHelper.getBlockTextParamList().length) {
                                viewLineSum = blockHelper.getBlockTextParamList().length;
                            }
                            int lineHeight = measureBlockHeight / viewLineSum;//每一行的字符高度

                            Rect rectLine = new Rect(0, 0, measureBlockWidth, lineHeight);

                            float y = 0;//计算整个文本块重新写入每一行的坐标
                            float x = 0;
                            // Baseline that centres glyphs vertically within a line: ascent is
                            // negative, so with line height 20, ascent -15 and descent 4 it is 10
                            // + 5.5 = 15.5.
                            float textPaintTopPosition = rectLine.height() / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2.0f;//确保文本右对齐、左对齐，依旧使用这个指定类中心点的字符头参加计算
                            for (int j = 0; j < viewLineSum; j++) {
                                String lineS = blockHelper.getBlockTextParamList()[j];
                                // A null entry is skipped without advancing y, so the next string
                                // takes its slot.
                                if(lineS == null)
                                    continue;
                                if (blockHelper.isVerticalText()) {//竖排文
                                    float startX;
                                    Paint.Align align = blockHelper.getPaintTextAlign();
                                    // For centre or right, the paint is set to LEFT and the start
                                    // offset is worked out from the measured string size; the
                                    // original alignment is restored after the line.
                                    if(align != Paint.Align.LEFT) {
                                        paint.setTextAlign(Paint.Align.LEFT);
                                        if((align == Paint.Align.CENTER))
                                            startX = (measureBlockWidth - ixvodorPrinterManager.getPaintMeasureTextSize(lineS, blockHelper.isVerticalText(), paint)[0])/2f;
                                        else
                                            startX = measureBlockWidth - ixvodorPrinterManager.getPaintMeasureTextSize(lineS, blockHelper.isVerticalText(), paint)[0];
                                    } else {
                                        startX = 0;
                                    }
                                    drawCas.save();
                                    // Turning the canvas -90° about (x, y) and then shifting makes
                                    // the characters, drawn one at a time along the local axis,
                                    // form a column in this line's slot; save and restore limit
                                    // the turn to this line.
                                    drawCas.rotate(-90, x, y);
                                    drawCas.translate(-rectLine.height(), startX);

                                    float singleCharY = 0;
                                    for (int index = 0; index < lineS.length(); index++) {
                                        char c = lineS.charAt(index);
                                        float[] cSize = ixvodorPrinterManager.getPaintMeasureFontSize(c, blockHelper.isVerticalText(), paint);

                                        // Each glyph is centred in a cell cSize[0] long by the
                                        // same ascent and descent formula, and singleCharY then
                                        // moves on by that length.
                                        float positionTextBaseLine = (cSize[0] / 2f)- (fontMetrics.ascent + fontMetrics.descent) / 2.0f;//确保文本右对齐、左对齐，依旧使用这个指定类中心点的字符头参加计算
                                        String s = String.valueOf(c);
                                        float positionY = y + singleCharY;
                                        drawCas.drawText(s, x, positionY + positionTextBaseLine, paint);
                                        if(blockHelper.getPaintTextUnderLine()) {
                                            Paint linePaint = new Paint();
                                            linePaint.setStrokeWidth(2);
                                            float positionX = 0;
                                            float endX = cSize[1];
                                            // At a 180° block rotation the same span is drawn from
                                            // its other end.
                                            if (blockRotation == 180) {
                                                positionX += cSize[1];
                                                endX = x;
                                            }
                                            drawCas.drawLine(positionX + x, positionY + cSize[0] - 2, endX, positionY + cSize[0] - 2, linePaint);
                                        }
                                        singleCharY += cSize[0];
                                    }
                                    drawCas.restore();
                                    paint.setTextAlign(align);
                                } else {//横着写
                                    float skewOffset = 0;
                                    // For skewed text, tan(|skew|) times the line height is taken
                                    // off the centre and right anchors (half for centre). Example:
                                    // skew 0.25 and line height 20 give about 5.1, so
                                    // right-aligned text in a 100-wide block anchors at about
                                    // 94.9.
                                    if(paint.getTextSkewX() != 0){
                                        int lineH = rectLine.height();
                                        skewOffset = (float) Math.tan(Math.abs(paint.getTextSkewX())) * lineH;
                                    }
                                    switch (blockHelper.getPaintTextAlign()) {
                                        case LEFT:
                                            x = 0;
                                            break;
                                        case CENTER:
                                            x = measureBlockWidth / 2f - skewOffset / 2f;
                                            break;
                                        case RIGHT:
                                            x = measureBlockWidth - skewOffset;
                                            break;
                                    }
                                    drawCas.drawText(lineS, x, y + textPaintTopPosition, paint);
                                    if(blockHelper.getPaintTextUnderLine()) {
                                        Paint linePaint = new Paint();
                                        linePaint.setStrokeWidth(2);
                                        float positionX = 0;
                                        float positionY = 0;
                                        // positionX is how far the text starts to the left of the
                                        // anchor under the current alignment, so the underline
                                        // spans the measured text, 2 px above the line's bottom.
                                        switch (blockHelper.getPaintTextAlign()) {
                                            case CENTER:
                                                positionX = paint.measureText(lineS) / 2f;
                                                break;
                                            case RIGHT:
                                                positionX = paint.measureText(lineS);
                                                break;
                                        }

                                        positionY = rectLine.height() + y - 2;
                                        drawCas.drawLine(x - positionX, positionY, x - positionX + paint.measureText(lineS), positionY, linePaint);
                                    }
                                }
                                // Each drawn line moves y down by one line height.
                                y += (float) rectLine.height();
                            }//遍历文本行
                        }
                    } catch (Exception e) {//重绘文本块
                        // A text error is only printed; the block is still placed with whatever
                        // was drawn before the error.
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }

                }

                //图形绘制
                if (blockHelper.getViewType().toString().endsWith("line")) {
                    try {
                        Paint linePaint = new Paint();
                        linePaint.setStrokeWidth(blockHelper.getLineWidth());
                        linePaint.setAntiAlias(true);
                        linePaint.setStyle(Paint.Style.STROKE);

                        //线条类块
                        float paintWidthThickness = blockHelper.getLineWidth();
                        float x = 0;
                        float y = x;
                        // The stroke is centred on the path, so the frame is inset by half its
                        // thickness. Example: thickness 4 on a 100 by 50 block gives startX and
                        // startY 2, endX 98 and endY 2 + 50 - 4 = 48.
                        float startX = x + paintWidthThickness / 2f;
                        float startY = y + paintWidthThickness / 2f;
                        float endX = x + realBlockWidth - paintWidthThickness / 2f;
                        float endY = startY + readlBlockHeight - paintWidthThickness / 2f * 2f;

                        Path path = new Path();
                        if (blockHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {//矩形线框
                            path.moveTo(x, startY);
                            path.lineTo(ixvodorPrinterManager.MathFloat(endX), startY);
                            path.lineTo(ixvodorPrinterManager.MathFloat(endX), ixvodorPrinterManager.MathFloat(endY));
                            path.lineTo(startX, ixvodorPrinterManager.MathFloat(endY));
                            path.lineTo(startX, startY);
                        } else {//线条
                            // Plain line: one stroke at half the thickness below the top, across
                            // the measured block width.
                            path.moveTo(x, startY);
                            path.lineTo(measureBlockWidth + x, startY);
                        }
                        drawCas.drawPath(path, linePaint);
                    } catch (Exception e) {
                        // A line-drawing error is printed and the block is still placed.
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }

                //图片绘制
                if (blockHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    Paint bitPaint = new Paint();
                    bitPaint.setStrokeWidth(1);
                    bitPaint.setAntiAlias(true);
                    bitPaint.setStyle(Paint.Style.FILL);

                    //需要的资源
                    if (blockHelper.getBitmap() == null) {
                        continue;
                    }
                    // A mutable ARGB copy is drawn, and the finally below recycles it whether or
                    // not drawing succeeds.
                    Bitmap bitmap = blockHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (bitmap == null) {
                        continue;
                    }

                    try {//重绘图片
                        Matrix bitMatrix = new Matrix();//创建图片图层变换操作
                        // The picture is shrunk by the scale multiple and centred in the block.
                        // Example: a 400 by 200 picture with multiple 4 in a 100 by 60 block
                        // becomes 100 by 50 and shifts by (0, 5).
                        bitMatrix.postScale(1f / blockHelper.getImageScaleMultiple(), 1f / blockHelper.getImageScaleMultiple());//缩放
                        float bitTranslateX = (measureBlockWidth - bitmap.getWidth() / blockHelper.getImageScaleMultiple()) / 2;
                        float bitTranslateY = (measureBlockHeight - bitmap.getHeight() / blockHelper.getImageScaleMultiple()) / 2;
                        bitMatrix.postTranslate(bitTranslateX, bitTranslateY);
                        drawCas.drawBitmap(bitmap, bitMatrix, bitPaint);//绘制图片
                        bitMatrix.postTranslate(-bitTranslateX, -bitTranslateY);
                    } catch (Exception e) {
                        System.out.println("重写图像至图片异常，原因：" + e.toString());
                        // When the picture fails to draw, the block is not placed, and the finally
                        // still recycles the copy.
                        continue;
                    } finally {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
                //按块自身角度旋转
                Matrix newMatrix = new Matrix();
                // The block's own rotation about its centre; for angles other than multiples of 90
                // the bounding box, and so newBit, grows.
                newMatrix.setRotate(blockRotation, drawBit.getWidth() / 2f, drawBit.getHeight() / 2f);
                Bitmap newBit = Bitmap.createBitmap(drawBit, 0, 0, drawBit.getWidth(), drawBit.getHeight(), newMatrix, false);//此处的newBit新生成文本块

                //设置最终的文本块创建新文本块 选定文本块在不规则标签中所在位置的真实宽高
                Rect rect1 = new Rect(0, 0, realLabelWidth, realLabelHeight);
                Rect rect2 = new Rect(finalBlockLeft, finalBlockTop, finalBlockLeft + newBit.getWidth(), finalBlockTop + newBit.getHeight());
                // The crop below treats rect's offsets from finalBlockLeft and finalBlockTop as
                // the origin inside newBit, so rect must lie within rect2; an empty rect means the
                // block is off the label and is dropped.
                Rect rect = ixvodorPrinterManager.getNewBlockRect(rect1, rect2);
                if (rect.isEmpty()) {
                    //完全在界面外
                    if (!newBit.isRecycled())
                        newBit.recycle();
                    continue;
                }

                Bitmap cutBit = Bitmap.createBitmap(newBit, rect.left - finalBlockLeft, rect.top - finalBlockTop, rect.width(), rect.height(), null, false);
                if (!newBit.isRecycled())
                    newBit.recycle();

                Matrix cutBitMatrix = new Matrix();
                // The cropped piece is turned by the same quarter turns as the label so it lines
                // up with the rotated label canvas.
                cutBitMatrix.setRotate(direction * 90, cutBit.getWidth() / 2f, cutBit.getHeight() / 2f);
                Bitmap finalCutBitmap = Bitmap.createBitmap(cutBit, 0, 0, cutBit.getWidth(), cutBit.getHeight(), cutBitMatrix, false);

                //适配纸张方向
                int[] lt1 = new int[]{Math.max(finalBlockLeft, 0), Math.max(finalBlockTop, 0)};
                // Top-left corner of the crop on the turned label: lt1 for no turn, lt4 for one
                // turn, lt3 for two, lt2 for three, using offsets clamped at 0 to match the crop.
                // Example: a 200 by 100 label, a 50 by 20 block at (30, 10) and turn 1 give (100 -
                // 10 - 20, 30) = (70, 30).
                int[] lt2 = new int[]{Math.max(finalBlockTop, 0), realLabelWidth - Math.max(finalBlockLeft, 0) - rect.width()};
                int[] lt3 = new int[]{realLabelWidth - Math.max(finalBlockLeft, 0) - rect.width(), realLabelHeight - Math.max(finalBlockTop, 0) - rect.height()};
                int[] lt4 = new int[]{realLabelHeight - Math.max(finalBlockTop, 0) - rect.height(), Math.max(finalBlockLeft, 0)};

                //将bit绘制到已有的标签上
                Point point = new Point(0, 0);

                switch (direction){
                    case 1:
                        point.x = lt4[0];
                        point.y = lt4[1];
                        break;
                    case 2:
                        point.x = lt3[0];
                        point.y = lt3[1];
                        break;
                    case 3:
                        point.x = lt2[0];
                        point.y = lt2[1];
                        break;
                    default:
                        point.x = lt1[0];
                        point.y = lt1[1];
                        break;
                }

                // Negative results are pinned to the label edge.
                if(point.x < 0){
                    point.x = 0;
                }
                if(point.y < 0){
                    point.y = 0;
                }

                labelCas.drawBitmap(finalCutBitmap, point.x, point.y, null);
                //调试时保存块图像
                ixvodorPrinterManager.getInstance().saveDebugImage(finalCutBitmap,"block_"+(i + 1));
                // Once composited, the block bitmap is no longer needed.
                if (!finalCutBitmap.isRecycled())
                    finalCutBitmap.recycle();
            }//遍历文本块

            //按最大宽度点数重新生成标签图层
            Bitmap blockBit = Bitmap.createBitmap(blockMaxWDots, labelBit.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas blockCas = new Canvas(blockBit);
            blockCas.drawColor(Color.TRANSPARENT);
            blockCas.setDrawFilter(paintFlagsDrawFilter);
            blockCas.drawBitmap(labelBit, 0, 0, null);
            if (!labelBit.isRecycled())
                labelBit.recycle();
            // The list only ever holds this one strip.
            blocks.add(blockBit);

            //遍历图层集合
            for (int j = 0; j < blocks.size(); j++) {
                Bitmap pixelMap = blocks.get(j);
                ixvodorPrinterManager.getInstance().saveDebugImage(pixelMap,"label_"+(j + 1));
                int bitmap_w = Math.min(pixelMap.getWidth(), blockMaxWDots);
                // The width is always the strip width, and the height cap equals the rotated
                // label's height, given the sizing at the top.
                int bitmap_h = Math.min(pixelMap.getHeight(), blockMaxHDots);

                //每块最多2048字节

                int blockByteWidth = bitmap_w / 8;
                // Bytes per row, rounded up, e.g. 12 dots need 2 bytes.
                if(bitmap_w % 8 > 0)
                    blockByteWidth += 1;

                int blockSize = 2048;
                //先求每个块可以所需的行数
                int wholeRowCount = blockSize / blockByteWidth;//每个块所有的行数
                //然后整体的高度，按照该块大小，最小能被分为几块
                int totalBlockCount = (bitmap_h / wholeRowCount);//总块数
                if(bitmap_h % wholeRowCount > 0)
                    totalBlockCount += 1;

                //开始分块句柄的循环
                for(int blockNo = 0; blockNo < totalBlockCount; blockNo++){
                    byte[] byteArray;
                    int currentBlockRowCount = wholeRowCount;
                    // The last chunk takes the remaining rows.
                    if(blockNo == totalBlockCount - 1)
                        currentBlockRowCount = bitmap_h - (blockNo * wholeRowCount);//当前块的实际行数

                    Bitmap illustrateBitmap = Bitmap.createBitmap(pixelMap, 0, wholeRowCount * blockNo, bitmap_w, currentBlockRowCount);
                    byteArray = new byte[blockByteWidth * currentBlockRowCount];
                    int[] colorRGB = new int[bitmap_w * currentBlockRowCount];
                    illustrateBitmap.getPixels(colorRGB, 0, bitmap_w, 0, 0, bitmap_w, illustrateBitmap.getHeight());
                    // Threshold shared through the manager, compared per colour channel.
                    int thresholdGrey = ixvodorPrinterManager.dotConvertValue;
                    for (int h1 = 0; h1 < currentBlockRowCount; h1++) {
                        StringBuilder oneByteStr = new StringBuilder();
                        for (int w1 = 0; w1 < bitmap_w; w1++) {
                            int allIndex = h1 * bitmap_w + w1;
                            if (allIndex > colorRGB.length)
                                break;
                            int color = colorRGB[allIndex];//将该位数据拆开RGB 空白=FFFFFFFF
                            // The shifts are signed, so an alpha of 0x80 or more comes out
                            // negative; after the left shift it is back in the top byte, which the
                            // -1 test below relies on.
                            int alpha = (color & 0xFF000000) >> 24;
                            int r = (color & 0x00FF0000) >> 16;
                            int g = (color & 0x0000FF00) >> 8;
                            int b = (color & 0x000000FF) >> 0;
                            //按阈值二值化
                            int grey = r >= thresholdGrey ? 255 : 0;
                            grey <<= 16;
                            alpha <<= 24;
                            grey |= alpha;
                            grey |= (g >= thresholdGrey ? 255 : 0) << 8;
                            grey |= b >= thresholdGrey ? 255 : 0;
                            // No dot only when grey is 0 (alpha 0, all three channels below the
                            // threshold) or -1 (alpha 255, all three at or above it); any other
                            // pixel prints a dot. Examples: 0xFFFFFFFF gives 0, 0xFF000000 gives
                            // 1, 0x00000000 gives 0, and partly transparent white gives 1.
                            if(grey == 0 || grey == -1)
                                oneByteStr.append("0");
                            else
                                oneByteStr.append("1");
                            //凑足八位
                            if(w1 == bitmap_w - 1 && oneByteStr.length() < 8){
                                int length = 8 - oneByteStr.length();
                                for(int g1 = 0; g1 < length; g1++){
                                    oneByteStr.append("0");
                                }
                            }

                            if(oneByteStr.length() == 8) {
                                int integer = Integer.parseInt(String.valueOf(oneByteStr), 2);
                                // Byte index of the eight bits just completed: w1 7 gives byte 0,
                                // w1 15 gives byte 1, and at width 12 the padded last byte at w1
                                // 11 gives byte 1, each offset by the row start.
                                int dataIndex = ((w1 + 7) / 8 * 8 + 1) / 8 - 1 + blockByteWidth * h1;
                                byteArray[dataIndex] = (byte) (integer & 0xFF);
                                // Each byte at an odd buffer index swaps with the one before, so
                                // bytes go out in swapped pairs. Pairing follows the buffer index,
                                // not the row, so with an odd bytes-per-row count a pair spans the
                                // end of one row and the start of the next; an odd-length buffer's
                                // last byte stays in place.
                                if((dataIndex + 1) % 2 == 0){
                                    byte temByte = byteArray[dataIndex - 1];
                                    byteArray[dataIndex - 1] = byteArray[dataIndex];
                                    byteArray[dataIndex] = temByte;
                                }
                                oneByteStr = new StringBuilder();
                            }
                        }
                    }
                    ixvodorPrinterByteArrayHelper arrayHelper = new ixvodorPrinterByteArrayHelper();
                    arrayHelper.setWidth(bitmap_w);
                    arrayHelper.setHeight(currentBlockRowCount);
                    arrayHelper.setLeft(0);
                    // Left is always 0; top is the chunk's first row in the strip, and width and
                    // height describe the dots before compression.
                    arrayHelper.setTop(wholeRowCount * blockNo);
                    byteArray = LZOUtil.lzo1xCompress(byteArray);
                    arrayHelper.setByteArray(byteArray);
                    results.add(arrayHelper);

                    if (!illustrateBitmap.isRecycled())
                        illustrateBitmap.recycle();
                }
                // The strip is recycled after its last chunk is made.
                if (!pixelMap.isRecycled()) {
                    pixelMap.recycle();
                }
            }
            blocks.clear();

            // On success the label's background is recycled and cleared from the parameters, so it
            // cannot be drawn again from there.
            if (labelParam.getBackground() != null && !labelParam.getBackground().isRecycled()) {
                labelParam.getBackground().recycle();
                labelParam.setBackground(null);
            }

            // blockBit is the strip recycled above, so this check keeps it from being recycled
            // twice.
            if(!blockBit.isRecycled())
                blockBit.recycle();
            return results;
        } catch (Exception e) {
            // Any failure is printed and the method returns null instead of partial results.
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
        }
        return null;
    }

    /**
     * Shared by all callers and overwritten at the start of each call; the block layout reads it
     * in place of scaleV.
     */
    public static float verticalScale = 1.4187192f;
}
