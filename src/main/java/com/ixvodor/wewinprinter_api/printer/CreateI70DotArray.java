/*
 * Renders a label into compressed one-bit-per-dot strips for the printer. The label is a
 * background bitmap plus a list of text, line, rectangle and image blocks. The public method sizes
 * a page from the label size and two scale factors and turns it by the print direction. It draws
 * each block into its own bitmap, rotates it by the block angle, crops it to the page, turns it by
 * the direction and pastes it at the matching spot. The finished page is right-aligned on a canvas
 * of the printer's full dot width, cut into strips of 210 or 420 rows, thresholded, packed eight
 * dots per byte and LZO-compressed. The static verticalScale is shared by every caller and reset
 * on each call, and the class is reached through a lazily created singleton.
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

public class CreateI70DotArray {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to an
     * object that is still being built.
     */
    private static volatile CreateI70DotArray instance;
    // 竖打的缩放倍数
    public static float verticalScale = 1.4778326f;
    /**
     * The outer null check avoids locking once the instance exists; the inner one stops two
     * threads that both saw null from each creating an instance.
     */
    public static CreateI70DotArray getInstance() {
        if (instance == null) {
            synchronized (CreateI70DotArray.class) {
                if (instance == null) {
                    instance = new CreateI70DotArray();
                }
            }
        }
        return instance;
    }

    // 生成I70的点阵数据
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForI70(ixvodorPrinterLabelParamHelper object, int width, int height, int direction, float scaleMultiple, float verticalValue, int printImageWidth) {
        // Returns one helper per strip, top to bottom, or null if anything throws. direction
        // counts clockwise quarter turns from 0 to 3, and printImageWidth is the print width in
        // bytes. The caller's background bitmap is recycled and cleared before returning.
        try {
            // Overwrites the shared static, so every scaling step below and any later caller uses
            // this value.
            verticalScale = verticalValue;

            ArrayList<ixvodorPrinterByteArrayHelper> bahs = new ArrayList<>();// 返回结果
            ArrayList<Bitmap> temp = new ArrayList<>();// 拆分页面时用来存放页面图片

            // Converts bytes to dots, for example 48 bytes give 384 dots.
            int TOTAL_IMAGE_WIDTH = printImageWidth * 8;
            int w = 0, h = 0;
            int pageHeight = 0;// 旋转后页面的高度
            // For quarter turns 1 and 3 the page is drawn upright and turned afterwards, so h
            // becomes the printed row width and is padded to whole bytes. For 0 and 2 the padded
            // side is w. For example, 50 pads to 56 and 5 rises to 8. pageHeight holds the side
            // that ends up vertical.
            if (direction == 1 || direction == 3) {
                w = ixvodorPrinterManager.MathFloat(width * verticalScale);
                h = ixvodorPrinterManager.MathFloat(height * scaleMultiple);
                if (h < 8) { // 最小宽度是8
                    h = 8;
                } else if (h % 8 > 0) { // 判断是否是8的倍数
                    h += (8 - h % 8);// 计算差几个8或者倍数
                }
                pageHeight = w;
            } else {
                w = ixvodorPrinterManager.MathFloat(width * scaleMultiple);
                h = ixvodorPrinterManager.MathFloat(height * verticalScale);
                if (w < 8) { // 最小宽度是8
                    w = 8;
                } else if (w % 8 > 0) { // 判断是否是8的倍数
                    w += (8 - w % 8);// 计算差几个8或者倍数
                }
                pageHeight = h;
            }

            // 重写页面到图片
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Bitmap tempImage;
            if (object.getBackground() != null) {
                // The background is stretched to the padded page size, so padding slightly
                // distorts it.
                tempImage = Bitmap.createScaledBitmap(object.getBackground(), w, h, false);
            } else {
                tempImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            // 按方向旋转页面
            Matrix matrix = new Matrix();
            // Rotating about the centre through createBitmap yields a bitmap sized to the rotated
            // bounds: h wide and w tall for directions 1 and 3. Its height therefore always equals
            // pageHeight.
            matrix.setRotate(90 * direction, (float) tempImage.getWidth() / 2, (float) tempImage.getHeight() / 2);
            tempImage = Bitmap.createBitmap(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), matrix, false);
            Canvas canvasPage = new Canvas(tempImage);
            // 绘制背景、白底
            if (object.getBackground() == null) {
                // Only a page without a background is filled white. Drawing transparent with the
                // default source-over mode leaves the background pixels as they are.
                canvasPage.drawColor(Color.WHITE);
            } else {
                canvasPage.drawColor(Color.TRANSPARENT);
            }
            // The filter sets anti-aliasing and bitmap filtering on every later draw on this
            // canvas.
            canvasPage.setDrawFilter(pfd);// 设置伸缩位图画质


            // 开始循环
            for (int i = 0; i < object.getBlockParamList().size(); i++) {
                ixvodorPrinterBlockParamHelper blockParam = object.getBlockParamList().get(i);
                // 创建块图片
                Paint paint = blockParam.getPaint();

                // 块需要旋转的角度
                float blockRotate = blockParam.getRotation() % 360;
                // 块需要的宽高
                float realWidth = blockParam.getWidth();
                float realHeight = blockParam.getHeight();
                // 块需要的位置
                float realLeft = blockParam.getLeft();
                float realTop = blockParam.getTop();

                // 根据文本块的内容重新计算文本块的宽度
                if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    if (blockParam.getBlockTextParamList() == null) {
                        continue;// 没有文本时跳过该块
                    }
                    for (String textLine : blockParam.getBlockTextParamList()) {
                        float textWidth = ixvodorPrinterManager.getPaintMeasureTextSize(textLine, blockParam.isVerticalText(), paint)[0];
                        if (textWidth > realWidth) {
                            realWidth = textWidth;
                        }
                    }
                }
                // 需要的块宽高
                int BLOCK_WIDTH = ixvodorPrinterManager.MathFloat(realWidth);
                int BLOCK_HEIGHT = ixvodorPrinterManager.MathFloat(realHeight);
                // 需要的块位置
                int BLOCK_LEFT = ixvodorPrinterManager.MathFloat(realLeft);
                int BLOCK_TOP = ixvodorPrinterManager.MathFloat(realTop);
                // Position axes get the same factors as the page axes chosen above.
                if (direction == 1 || direction == 3) {
                    BLOCK_LEFT = ixvodorPrinterManager.MathFloat(BLOCK_LEFT * verticalScale);
                    BLOCK_TOP = ixvodorPrinterManager.MathFloat(BLOCK_TOP * scaleMultiple);
                } else {
                    BLOCK_LEFT = ixvodorPrinterManager.MathFloat(BLOCK_LEFT * scaleMultiple);
                    BLOCK_TOP = ixvodorPrinterManager.MathFloat(BLOCK_TOP * verticalScale);
                }

                // 调整精度，计算缩放后的块图片宽高
                int BLOCK_IMAGE_WIDTH, BLOCK_IMAGE_HEIGHT;
                // The total turn decides which factor each block axis needs. Direction 1 with
                // rotation 0 gives 90, so width uses verticalScale. Direction 1 with rotation 90
                // gives 180, so width uses scaleMultiple. Only an exact 90 or 270 swaps the
                // factors.
                float blocknum = (direction * 90) + blockRotate;
                blocknum = blocknum % 360;
                if (blocknum == 90 || blocknum == 270) {
                    BLOCK_IMAGE_WIDTH = ixvodorPrinterManager.MathFloat(BLOCK_WIDTH * verticalScale);
                    BLOCK_IMAGE_HEIGHT = ixvodorPrinterManager.MathFloat(BLOCK_HEIGHT * scaleMultiple);
                }
                else{
                    BLOCK_IMAGE_WIDTH = ixvodorPrinterManager.MathFloat(BLOCK_WIDTH * scaleMultiple);
                    BLOCK_IMAGE_HEIGHT = ixvodorPrinterManager.MathFloat(BLOCK_HEIGHT * verticalScale);
                }

                // 如果块的宽高都大于0则创建块对应的图片
                if (BLOCK_IMAGE_WIDTH > 0 && BLOCK_IMAGE_HEIGHT > 0) {
                    Bitmap blockImage = Bitmap.createBitmap(BLOCK_IMAGE_WIDTH, BLOCK_IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);// 定义一个图片来
                    Canvas canvasModel = new Canvas(blockImage);// 创建图片的画布
                    // The block starts fully transparent, so only drawn pixels later cover the
                    // page.
                    canvasModel.drawColor(Color.TRANSPARENT);// 设置图片为透明色

                    // 调整精度
                    float num = (direction * 90) + blockRotate;
                    num = num % 360;
                    // The canvas scale matches the size chosen above, so drawing below can use
                    // unscaled block coordinates such as BLOCK_WIDTH and still fill the image.
                    if (num == 90 || num == 270) {
                        canvasModel.scale(verticalScale, scaleMultiple);// 设置伸缩的倍数
                    }
                        else{canvasModel.scale(scaleMultiple, verticalScale);}

                    // Text gets no filter, which keeps glyph edges hard together with the
                    // anti-aliasing that is switched off below.
                    if (blockParam.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {// 非文本块才需要设置
                        canvasModel.setDrawFilter(pfd);// 设置伸缩位图画质
                    }

                    // 运行到文本块
                    if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                        try {
                            if (blockParam.getBlockTextParamList() != null) {// 继续的前提是文本列表不为null，重写
                                // This changes the block's own Paint object, so anti-aliasing and
                                // dithering stay off on it after this call.
                                paint.setAntiAlias(false);// 关闭或者开启抗锯齿，重写文本时关闭
                                paint.setDither(false);// 关闭或者开启防抖动

                                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                                // 计算文本应该如何约束
                                // 根据文本的高度来计算行数
                                int jianGe = Math.round(BLOCK_HEIGHT / ixvodorPrinterManager.getPaintMeasureTextSize(blockParam.getBlockTextParamList()[0], blockParam.isVerticalText(), paint)[1]);
                                if (jianGe < 1) {
                                    jianGe = 1;
                                }
                                if (jianGe > blockParam.getBlockTextParamList().length) {
                                    jianGe = blockParam.getBlockTextParamList().length;
                                }
                                // 每一行的高度
                                int tempLineCount = BLOCK_HEIGHT / jianGe;
                                Rect tempRect = new Rect(0, 0, BLOCK_WIDTH, tempLineCount); // 每一行的位置信息
                                // Centres text in its row. For a row height of 20, ascent -15 and
                                // descent 4, the baseline is 10 + 5.5 = 15.5.
                                float baseline = tempRect.height() / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2;
                                float x = 0, y = 0;
                                for (int index = 0; index < jianGe; index++) {// 循环打印文本
                                    String textLine = blockParam.getBlockTextParamList()[index];
                                    // A null line is skipped without advancing y, so the next line
                                    // takes its row.
                                    if (textLine != null) {
                                        if (blockParam.isVerticalText()) {// 竖打文本，直接绘制
                                            float start = 0;
                                            Paint.Align oldAlign = blockParam.getPaintTextAlign();
                                            // Vertical lines are always drawn left-aligned; right
                                            // and centre alignment are applied as a start offset
                                            // from the measured width.
                                            if (oldAlign != Paint.Align.LEFT) {// 默认左对齐不需要设置
                                                paint.setTextAlign(Paint.Align.LEFT);
                                                switch (oldAlign) {
                                                    case RIGHT:// 设置右对齐
                                                        start = BLOCK_WIDTH - ixvodorPrinterManager.getPaintMeasureTextSize(textLine, blockParam.isVerticalText(), paint)[0];
                                                        break;
                                                    case CENTER:// 居中对齐
                                                        start = (BLOCK_WIDTH - ixvodorPrinterManager.getPaintMeasureTextSize(textLine, blockParam.isVerticalText(), paint)[0]) / 2;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            canvasModel.save();// 画布压入栈
                                            // Turning by -90 about the current pen point makes the
                                            // row run as a column. Each character below is then
                                            // stacked along it.
                                            canvasModel.rotate(-90, x, y);// 旋转画布
                                            canvasModel.translate(-tempRect.height(), start);// 默认旋转之后Y轴向上移动了一个文本高度，文本高度是单个文本的高度，所以向下移动一个文本高度
                                            float yDrawPositionTemp = 0;
                                            // 一个字一个字处理
                                            for (int j = 0; j < textLine.length(); j++) {
                                                char textOnly = textLine.charAt(j);
                                                // The first measured value is both the step along
                                                // the column and the cell used to centre the glyph.
                                                // The second value is the underline length.
                                                float[] myTempSize = ixvodorPrinterManager.getPaintMeasureFontSize(textOnly, blockParam.isVerticalText(), paint);
                                                float tempBaseline = myTempSize[0] / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2;
                                                canvasModel.drawText(String.valueOf(textOnly), x, y + yDrawPositionTemp + tempBaseline, paint);

                                                // 文本需要增加下划线时
                                                if (blockParam.getPaintTextUnderLine() == true) {
                                                    Paint pUnderLine = new Paint();
                                                    pUnderLine.setStrokeWidth(2);
                                                    float underLineStart = x,
                                                            underLineEnd = myTempSize[1];
                                                    // When the block is turned 180 degrees, the
                                                    // underline runs the other way.
                                                    if (blockRotate == 180) {// 如果旋转了180度
                                                        underLineStart = x + myTempSize[1];
                                                        underLineEnd = x;
                                                    }
                                                    canvasModel.drawLine(underLineStart, y + yDrawPositionTemp + myTempSize[0] - 2, underLineEnd, y + yDrawPositionTemp + myTempSize[0] - 2, pUnderLine);
                                                }

                                                yDrawPositionTemp += myTempSize[0];
                                            }
                                            // canvasModel推出栈
                                            canvasModel.restore();
                                            // Restores the alignment because the same Paint draws
                                            // the other lines and the block's later draws.
                                            paint.setTextAlign(oldAlign);
                                        } else {// 横打文本
                                            float skewX = 0;
                                            if (paint.getTextSkewX() != 0) {// 如果倾斜过
                                                // Skewed text leans past its anchor by the row
                                                // height times the tangent of the skew. For example,
                                                // a row of 20 with skew -0.25 gives about 5.1, which
                                                // is pulled back for right and centre alignment.
                                                skewX = tempRect.height() * (float)Math.tan(Math.abs(paint.getTextSkewX()));
                                            }
                                            // Left alignment keeps x unchanged from 0. Because
                                            // every line of the block has the same alignment, all
                                            // lines share one anchor.
                                            switch (blockParam.getPaintTextAlign()) {
                                                case RIGHT:// 设置右对齐
                                                    x = BLOCK_WIDTH - skewX;
                                                    break;
                                                case CENTER:// 居中对齐
                                                    x = BLOCK_WIDTH / 2f - skewX / 2;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            canvasModel.drawText(textLine, x, y + baseline, paint);// 从自定义的位置开始打印; 使用baseline
                                            // 文本需要增加下划线时
                                            if (blockParam.getPaintTextUnderLine() == true) {
                                                Paint pUnderLine = new Paint();
                                                pUnderLine.setStrokeWidth(2);
                                                // For RIGHT, x is taken as the right end of the
                                                // line, and for CENTER as its middle. The end is
                                                // always the start plus the measured width, and the
                                                // line sits 2 pixels above the row bottom.
                                                float underLineStart = x, underLineEnd = x + paint.measureText(textLine);
                                                float tempY = y + tempRect.height() - 2;
                                                switch (blockParam.getPaintTextAlign()) {
                                                    case RIGHT:// 设置右对齐
                                                        underLineStart = x - paint.measureText(textLine);
                                                        break;
                                                    case CENTER: {// 居中对齐
                                                        underLineStart = x - paint.measureText(textLine) / 2;
                                                        break;
                                                    }
                                                }
                                                underLineEnd = underLineStart + paint.measureText(textLine);
                                                canvasModel.drawLine(underLineStart, tempY, underLineEnd, tempY, pUnderLine);
                                            }
                                        }
                                        // 完成一行
                                        y += tempRect.height();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            System.out.println("重写文本至图片异常，原因：" + ex.toString());
                        }
                    }

                    // 运行到线、线框
                    if (blockParam.getViewType().toString().endsWith("line")) {
                        try {
                            Paint paintLineLine = new Paint();
                            paintLineLine.setStrokeWidth(blockParam.getLineWidth());// 线的宽度
                            paintLineLine.setAntiAlias(true);// 抗锯齿
                            paintLineLine.setStyle(Paint.Style.STROKE);
                            // 计算线应该向下偏移半个线圆角，保证完整显示
                            float yPianyi = blockParam.getLineWidth() / 2;
                            // 生成路径
                            Path path = new Path();
                            if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                                // 矩形框
                                int cornerRight = ixvodorPrinterManager.MathFloat(realWidth + 0 - yPianyi), cornerBottom = ixvodorPrinterManager.MathFloat(realHeight + yPianyi - (yPianyi * 2));
                                path.moveTo(0, yPianyi);
                                path.lineTo(cornerRight, yPianyi);
                                path.lineTo(cornerRight, cornerBottom);
                                path.lineTo(0 + yPianyi, cornerBottom);
                                path.lineTo(0 + yPianyi, yPianyi);
                            } else {
                                // 线
                                path.moveTo(0, yPianyi);
                                path.lineTo(0 + BLOCK_WIDTH, yPianyi);
                            }
                            // 画布画线
                            canvasModel.drawPath(path, paintLineLine);
                        } catch (Exception ex) {
                            System.out.println("重绘线、线框至图片异常，原因：" + ex.toString());
                        }
                    }

                    // 运行到图片
                    if (blockParam.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                        Paint paintLineLine = new Paint();
                        paintLineLine.setStrokeWidth(1);// 线的宽度
                        paintLineLine.setAntiAlias(true);// 抗锯齿
                        paintLineLine.setStyle(Paint.Style.FILL);
                        // 开始处理图片
                        if (blockParam.getBitmap() != null) {
                            // 复制图片
                            Bitmap img2 = blockParam.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            if (img2 != null) {
                                try {
                                    Matrix matrix2 = new Matrix();
                                    // The image is shrunk by its scale multiple and centred in the
                                    // block. Block width 100, image width 300 and multiple 2 give
                                    // a drawn width of 150 and moveX -25, so 25 pixels are cut
                                    // from each side.
                                    matrix2.postScale(1 / blockParam.getImageScaleMultiple(), 1 / blockParam.getImageScaleMultiple());// 设置缩放
                                    float moveX = (BLOCK_WIDTH - (img2.getWidth() / blockParam.getImageScaleMultiple())) / 2;
                                    float moveY = (BLOCK_HEIGHT - (img2.getHeight() / blockParam.getImageScaleMultiple())) / 2;
                                    matrix2.postTranslate(moveX, moveY);// 设置位置偏移,用来居中画图
                                    canvasModel.drawBitmap(img2, matrix2, paintLineLine);// 画布画图
                                    matrix2.postTranslate(-moveX, -moveY);// 重置位置坐标
                                } catch (Exception ex) {
                                    System.out.println("重写图像至图片异常，原因：" + ex.toString());
                                    continue;// 画图失败时跳过该块
                                } finally {
                                    if (!img2.isRecycled()) {
                                        img2.recycle();
                                    }
                                }
                            } else {
                                continue;// 未加载出来不执行
                            }
                        } else {
                            continue;// 没有图片不执行
                        }
                    }

                    // 按块的角度旋转块图片
                    Matrix matrix1 = new Matrix();
                    // Rotating about the centre enlarges the bounds for angles that are not right
                    // angles; a 100-pixel square turned 45 degrees becomes about 142 pixels wide.
                    matrix1.setRotate(blockRotate, (float) blockImage.getWidth() / 2, (float) blockImage.getHeight() / 2);
                    blockImage = Bitmap.createBitmap(blockImage, 0, 0, blockImage.getWidth(), blockImage.getHeight(), matrix1, false);

                    // 判断块的位置是否在画布上，获取位置信息将其绘制在画板上
                    Rect pageRect = new Rect(0, 0, w, h); // 总页面位置信息
                    // The rotated block's size, placed at its scaled position, expressed in the
                    // coordinates of the unturned page.
                    Rect blockTempRect = new Rect(BLOCK_LEFT, BLOCK_TOP, BLOCK_LEFT + blockImage.getWidth(), BLOCK_TOP + blockImage.getHeight()); // 块对应的位置信息
                    // 计算需要块对页面的哪些位置进行填充
                    Rect newRect = ixvodorPrinterManager.getNewBlockRect(pageRect, blockTempRect);
                    // 已经算好了块需要打印的矩形大小位置
                    if (newRect.isEmpty()) {
                        // 块不在页面内
                        if (!blockImage.isRecycled()) {
                            blockImage.recycle();
                        }
                    } else {
                        // 首先切出需要的区域来
                        Bitmap cutImage = Bitmap.createBitmap(blockImage, newRect.left - BLOCK_LEFT, newRect.top - BLOCK_TOP, newRect.width(), newRect.height(), null, false);
                        if (!blockImage.isRecycled()) {
                            blockImage.recycle();
                        }
                        blockImage = cutImage;
                        // 按页面方向旋转块
                        Matrix matrixDirection = new Matrix();
                        // The cut piece gets the same quarter turns as the page so it matches the
                        // orientation of tempImage.
                        matrixDirection.setRotate(direction * 90, (float) blockImage.getWidth() / 2, (float) blockImage.getHeight() / 2);
                        blockImage = Bitmap.createBitmap(blockImage, 0, 0, blockImage.getWidth(), blockImage.getHeight(), matrixDirection, false);
                        // 切图后需要根据角度进行平移
                        /*
                         * A 0,0
                         * B 宽,0
                         * C  宽,高
                         * D 0,高
                         */
                        int[] pointARotate = {Math.max(BLOCK_LEFT, 0), Math.max(BLOCK_TOP, 0)}; // 如果小于0则等于0，因为小于0的部分没有打印到锁的矩形内
                        // A point (x,y) on the unturned w by h page moves to (h-y, x) after one
                        // clockwise quarter turn, to (w-x, h-y) after two, and to (y, w-x) after
                        // three. Applying these to the rectangle's corners gives D, C and B as the
                        // new top-left corner for each direction.
                        int[] pointBRotate = {Math.max(BLOCK_TOP, 0), w - Math.max(BLOCK_LEFT, 0) - newRect.width()}; // A 宽 - 实际的宽 = 不打印部分的宽，即横坐标
                        int[] pointCRotate = {w - Math.max(BLOCK_LEFT, 0) - newRect.width(), h - Math.max(BLOCK_TOP, 0) - newRect.height()};
                        int[] pointDRotate = {h - Math.max(BLOCK_TOP, 0) - newRect.height(), Math.max(BLOCK_LEFT, 0)};
                        Point tempBlockLeftTopPoint = new Point(0, 0);
                        // Example for direction 1 on a page with w 56 and h 100: a piece at left
                        // 10 and top 20 of size 30 by 40 lands at (100-20-40, 10) = (40, 10).
                        switch (direction) {
                            case 1://90旋转
                                tempBlockLeftTopPoint.x = pointDRotate[0];
                                tempBlockLeftTopPoint.y = pointDRotate[1];
                                break;
                            case 2://180旋转
                                tempBlockLeftTopPoint.x = pointCRotate[0];
                                tempBlockLeftTopPoint.y = pointCRotate[1];
                                break;
                            case 3://270旋转
                                tempBlockLeftTopPoint.x = pointBRotate[0];
                                tempBlockLeftTopPoint.y = pointBRotate[1];
                                break;
                            default:
                                tempBlockLeftTopPoint.x = pointARotate[0];
                                tempBlockLeftTopPoint.y = pointARotate[1];
                                break;
                        }
                        // Negative results are clamped so the piece is never pasted above or left
                        // of the page.
                        if (tempBlockLeftTopPoint.x < 0) {
                            tempBlockLeftTopPoint.x = 0;
                        }
                        if (tempBlockLeftTopPoint.y < 0) {
                            tempBlockLeftTopPoint.y = 0;
                        }
                        // 画布绘制
                        canvasPage.drawBitmap(blockImage, tempBlockLeftTopPoint.x, tempBlockLeftTopPoint.y, null);

                        // 保存块，用来调试观察块以什么样的状态绘制到画布
                        ixvodorPrinterManager.getInstance().saveDebugImage(blockImage, "block_" + (i + 1));

                        if (!blockImage.isRecycled()) {
                            blockImage.recycle();
                        }
                    }
                }
            }

            // 将页面绘制到打印宽度的图片上，靠右放置
            Bitmap pageImage = Bitmap.createBitmap(TOTAL_IMAGE_WIDTH, tempImage.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasPrint = new Canvas(pageImage);
            canvasPrint.drawColor(Color.TRANSPARENT);
            canvasPrint.setDrawFilter(pfd);
            // If the page is wider than the print width, the offset becomes 0 and the part beyond
            // the print width is cut off.
            int offsetX = pageImage.getWidth() - tempImage.getWidth();
            canvasPrint.drawBitmap(tempImage, offsetX <= 0 ? 0 : offsetX, 0, null);
            if (!tempImage.isRecycled()) {
                tempImage.recycle();
            }

            // Only one page is ever added, so the loop below runs once.
            temp.add(pageImage);// 存放页面
            // 完成页面
            for (int i = 0; i < temp.size(); i++) {
                Bitmap imageTemp = temp.get(i);

                // 保存重绘的页面图片
                ixvodorPrinterManager.getInstance().saveDebugImage(imageTemp, "label_" + (i + 1));

                final int PAGE_WIDTH = Math.min(imageTemp.getWidth(), TOTAL_IMAGE_WIDTH);
                // Strips are 420 rows for the two 300 DPI settings and 210 rows for every other
                // setting.
                final int PAGE_HEIGHT_SPLIT_VALUE = (object.getHorizontalDPI() != ixvodorPrinterOperateAPI.PrinterDPI.DPI_300 && object.getHorizontalDPI() != ixvodorPrinterOperateAPI.PrinterDPI.DPI_300_FontArea) ? 210 : 420;
                // The page bitmap's height already equals pageHeight, so both values give the same
                // row count.
                final int PAGE_HEIGHT = Math.min(imageTemp.getHeight(), pageHeight);
                int currentPointX = 0, currentPointY = 0;
                // This is the number of bytes per row, rounded up. For example, 13 dots need 2
                // bytes.
                int quXianShu = PAGE_WIDTH / 8;// 获取宽度可以取多少组
                if (PAGE_WIDTH % 8 > 0) {// 不够 8 时，虽然能组成 x 组，但是需要补齐，所以需要一个一个点去加载
                    quXianShu++;
                }
                // This is the strip count, rounded up. For example, 500 rows at 210 per strip give
                // strips of 210, 210 and 80.
                int splitCount = PAGE_HEIGHT / PAGE_HEIGHT_SPLIT_VALUE;
                if (PAGE_HEIGHT % PAGE_HEIGHT_SPLIT_VALUE > 0) {
                    splitCount++;
                }
                for (int splitIndex = 0; splitIndex < splitCount; splitIndex++) {// 切割页面
                    int PAGE_HEIGHT_SPLIT_DRAW = PAGE_HEIGHT_SPLIT_VALUE;
                    // The last strip holds only the leftover rows, so its byte array is no larger
                    // than needed.
                    if (splitIndex == splitCount - 1) {
                        PAGE_HEIGHT_SPLIT_DRAW = PAGE_HEIGHT - (splitIndex * PAGE_HEIGHT_SPLIT_VALUE);// 节省内存，针对最后一页不够分时，生成的数组大小应该是不够分的，而不是全部分页
                    }
                    ixvodorPrinterByteArrayHelper byteArrayHelper = new ixvodorPrinterByteArrayHelper();// 返回结果
                    byteArrayHelper.setWidth(PAGE_WIDTH);
                    byteArrayHelper.setHeight(PAGE_HEIGHT_SPLIT_DRAW);
                    byteArrayHelper.setLeft(0);// 分页不计算left
                    // Each helper records where its strip starts down the page, so the strips can
                    // be printed in sequence.
                    byteArrayHelper.setTop(splitIndex * PAGE_HEIGHT_SPLIT_VALUE);
                    int yPianyi = splitIndex * PAGE_HEIGHT_SPLIT_VALUE;
                    Bitmap drawPBitmap = Bitmap.createBitmap(imageTemp, currentPointX, currentPointY + yPianyi, PAGE_WIDTH, PAGE_HEIGHT_SPLIT_DRAW);// 创建一张自己的画布来切分画布
                    byte[] arr = new byte[quXianShu * PAGE_HEIGHT_SPLIT_DRAW];// 先载入每一行需要的宽度，因为没办法数组相加，这里只好每次传递需要的高度和宽度位来声明数组大小
                    int[] pix = new int[PAGE_WIDTH * PAGE_HEIGHT_SPLIT_DRAW];// 获取图片的像素信息
                    // Pixels are read row by row with a stride of PAGE_WIDTH, so the pixel in row
                    // r and column c is at r * PAGE_WIDTH + c.
                    drawPBitmap.getPixels(pix, 0, PAGE_WIDTH, 0, 0, PAGE_WIDTH, drawPBitmap.getHeight());
                    // This shared threshold applies to each colour channel separately.
                    int dotConvertValue = ixvodorPrinterManager.dotConvertValue;// 颜色转点阵的标准值，不小于这个值就是白色背景，要不就是黑点
                    for (int fahser = 0; fahser < PAGE_HEIGHT_SPLIT_DRAW; fahser++) { // 行
                        StringBuilder binarySb = new StringBuilder();
                        for (int fahser2 = 0; fahser2 < PAGE_WIDTH; fahser2++) {// 列
                            int pixelPosition = fahser * PAGE_WIDTH + fahser2;
                            if (pixelPosition > pix.length) {
                                break;
                            }
                            int p = pix[pixelPosition];
                            // The signed shift makes the alpha negative when it is 0x80 or more,
                            // but shifting it back left by 24 restores the same top byte.
                            int a = (p & 0xff000000) >> 24;// 透明度
                            int r = (p & 0xff0000) >> 16;// 红点
                            int g = (p & 0xff00) >> 8;// 绿点
                            int b = (p & 0xff);// 蓝点
                            int r1 = r >= dotConvertValue ? 255 : 0;// 不小于dotConvertValue则认为是白色背景，要不就是带颜色的点阵
                            int g1 = g >= dotConvertValue ? 255 : 0;
                            int b1 = b >= dotConvertValue ? 255 : 0;
                            p = (((0) << 24) | (a << 24) | (r1 << 16) | (g1 << 8) | b1);
                            // Only opaque white (-1) and an all-zero pixel become 0. Any other
                            // result, such as opaque black or partly transparent white, becomes a
                            // printed dot.
                            if (p != 0 && p != -1) {
                                p = 1;// 非白色标记为打印黑点1
                            } else { // 白色和透明
                                p = 0;
                            }
                            binarySb.append(p);
                            // At the end of each row a short final group is padded with zeros, so
                            // every row ends on a whole byte.
                            if (fahser2 == PAGE_WIDTH - 1) { // 每一行到达尽头，判断最后一组有没有8位，不够的话，我们精度点头给他补全
                                int realCount = binarySb.length();
                                if (realCount < 8) {
                                    int need = 8 - realCount;
                                    for (int xx = 0; xx < need; xx++) {
                                        binarySb.append(0);
                                    }
                                }
                            }

                            // The leftmost dot is the most significant bit, so "10000001" becomes
                            // 129. The index works out to column / 8 plus the row offset: column 7
                            // gives byte 0, column 15 gives byte 1, and a padded row end at column
                            // 12 gives byte 1.
                            if (binarySb.length() == 8) {// 每8个二进制数转一个byte，并清空二进制sb
                                int singer = Integer.parseInt(binarySb.toString(), 2);
                                arr[(((((fahser2 + 7) / 8) * 8) + 1) / 8) - 1 + quXianShu * fahser] = (byte)(singer & 0xFF);
                                binarySb = new StringBuilder();
                            }
                        }
                    }
                    // Each strip is compressed on its own, and the helper keeps the uncompressed
                    // width and height alongside it.
                    byteArrayHelper.setByteArray(LZOUtil.lzo1xCompress(arr));
                    bahs.add(byteArrayHelper);
                    if (!drawPBitmap.isRecycled()) {
                        drawPBitmap.recycle();
                    }
                }

                if (!imageTemp.isRecycled()) {
                    imageTemp.recycle();
                }
            }
            temp.clear();
            // The caller's background bitmap is consumed here, and the label no longer refers to
            // it.
            if (object.getBackground() != null) {
                if (!object.getBackground().isRecycled()) {
                    object.getBackground().recycle();
                    object.setBackground(null);
                }
            }
            // pageImage is the same bitmap recycled in the loop above, so this check prevents
            // recycling it a second time.
            if (!pageImage.isRecycled()) {
                pageImage.recycle();
            }
            return bahs;
        } catch (Exception ex) {
            // Any exception discards all strips built so far and returns null.
            System.out.println("生成块点阵内容异常，原因：" + ex.toString());
            return null;
        }
    }
}
