/*
 * Renders a label (an optional background plus a list of text, line, rectangle-frame and image
 * blocks) into a one-bit dot matrix split into LZO-compressed chunks. getDotArrayFromPixelsForC18
 * first draws each block into its own scaled bitmap, rotates it by the block's angle, clips it to
 * the label, rotates it again by the canvas quarter-turn and places it on a canvas that was
 * rotated the same way. It then centres that canvas in a bitmap exactly _maxBytes*8 dots wide and
 * thresholds each pixel to one bit. It packs the rows into bytes, swapping each byte pair, cuts
 * them into chunks of at most 2048 bytes, and compresses each chunk. The static verticalScale is
 * overwritten on every call and shared by all callers, and the label's background bitmap is
 * recycled and cleared once a call succeeds.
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
 * 生成C18点阵数组类
 */
public class CreateC18DotArray {

    /**
     * Holds the vertical scale passed to the most recent getDotArrayFromPixelsForC18 call; that
     * method overwrites it as its first step, so concurrent calls share one value.
     */
    public static float verticalScale = 0.87684727f;

    //region ======================================================== 系统单例模式 ========================================================

    private volatile static CreateC18DotArray instance = null;

    /**
     * Lazily creates one shared instance using double-checked locking; the volatile field lets a
     * second thread see a fully constructed object after the unsynchronized first check.
     */
    public static CreateC18DotArray getInstance() {

        if (instance == null) {

            synchronized (CreateC18DotArray.class) {

                if (instance == null) {

                    instance = new CreateC18DotArray();
                }
            }
        }

        return instance;
    }

    //endregion

    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForC18(ixvodorPrinterLabelParamHelper _labelParamHelper, int _labelWidth, int _labelHeight, int _rotate, float _horizontalScale, float _verticalScale, int _maxBytes) {
        // Any exception thrown in the body is printed and the method returns null, so callers must
        // handle a null list as well as a populated one.
        try {

            // Published before any drawing so other code reading CreateC18DotArray.verticalScale
            // during this call sees the current scale.
            CreateC18DotArray.verticalScale = _verticalScale;

            ArrayList<ixvodorPrinterByteArrayHelper> tempList = new ArrayList<>();
            ArrayList<Bitmap> imgChunkList = new ArrayList<>();

            int canvasWidth;
            int canvasHeight;
            // 点阵数据的最大行数
            int maxPrintHeight;

            // Printable dots per row: each byte carries 8 dots, so for example 48 bytes gives a
            // 384-dot-wide output bitmap.
            int max_print_width = _maxBytes * 8;

            // 判断画布旋转角度是否为90°或270°
            if (_rotate == 1 || _rotate == 3) {
                // 标签宽高转换
                canvasWidth = ixvodorPrinterManager.MathFloat(_labelWidth * _verticalScale);
                // For a quarter turn the label width is stretched by the vertical scale and its
                // height by the horizontal scale, because after the 90° or 270° turn those axes
                // swap.
                canvasHeight = ixvodorPrinterManager.MathFloat(_labelHeight * _horizontalScale);
                // Records the unpadded dimension that becomes the row count after rotation; the
                // bit-packing loop never emits more rows than this.
                maxPrintHeight = canvasWidth;
                // 填充像素使高度（旋转后为宽度）可整除8
                if (canvasHeight < 8) {

                    // The dimension that becomes the print width is rounded up to a whole byte;
                    // values under 8 become 8.
                    canvasHeight = 8;
                } else if (canvasHeight % 8 > 0) {

                    // Rounds up to the next multiple of 8, e.g. 203 has remainder 3, so 5 is added
                    // to give 208.
                    canvasHeight += 8 - (canvasHeight % 8);
                }
            } else {

                canvasWidth = ixvodorPrinterManager.MathFloat(_labelWidth * _horizontalScale);
                // Without a quarter turn the scales apply directly: label width by horizontal
                // scale, height by vertical scale.
                canvasHeight = ixvodorPrinterManager.MathFloat(_labelHeight * _verticalScale);
                maxPrintHeight = canvasHeight;
                // 填充像素使宽度可整除8
                if (canvasWidth < 8) {
                    canvasWidth = 8;
                } else if (canvasWidth % 8 > 0) {

                    canvasWidth += 8 - (canvasWidth % 8);
                }
            }

            // A single filter instance that clears no flags and turns on anti-aliasing and bitmap
            // filtering for every canvas it is attached to.
            PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            // 获取标签画布图片
            Bitmap canvasBitmap = _labelParamHelper.getBackground() != null ? Bitmap.createScaledBitmap(_labelParamHelper.getBackground(), canvasWidth, canvasHeight, false) : Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);

            // 设置画布图片旋转角度
            Matrix canvasMatrix = new Matrix();
            // _rotate counts clockwise quarter turns, so 0..3 map to 0°, 90°, 180° and 270°.
            float canvasDegrees = _rotate * 90;
            canvasMatrix.setRotate(canvasDegrees, (float) canvasBitmap.getWidth() / 2, (float) canvasBitmap.getHeight() / 2);
            // Rotating through createBitmap swaps the bitmap's dimensions for 90° and 270°, e.g.
            // 208x400 becomes 400x208, whereas canvasWidth and canvasHeight keep the unrotated
            // size used for clipping below.
            canvasBitmap = Bitmap.createBitmap(canvasBitmap, 0, 0, canvasBitmap.getWidth(), canvasBitmap.getHeight(), canvasMatrix, false);

            // Drawing goes into the already rotated bitmap, which is why each block's position is
            // remapped per rotation before it is drawn.
            Canvas canvas = new Canvas(canvasBitmap);

            // 设置画布背景色
            if (_labelParamHelper.getBackground() == null) {

                // A blank canvas is filled with opaque white so that empty areas threshold to 0
                // bits; with a background, drawing TRANSPARENT in the default mode leaves its
                // pixels unchanged.
                canvas.drawColor(Color.WHITE);
            } else {

                canvas.drawColor(Color.TRANSPARENT);
            }

            // 设置标签画笔过滤效果
            canvas.setDrawFilter(paintFlagsDrawFilter);

            // 循环绘制画布内容
            for (int i = 0; i < _labelParamHelper.getBlockParamList().size(); i++) {

                // 获取块参数
                ixvodorPrinterBlockParamHelper block = _labelParamHelper.getBlockParamList().get(i);
                // The block's own Paint object; the text settings changed below (anti-alias,
                // dither, alignment) are applied to it directly.
                Paint paint = block.getPaint();

                // 获取旋转角度
                float rotate = block.getRotation() % 360.0f;
                float blockWidth = block.getWidth();
                float blockHeight = block.getHeight();
                float blockLeft = block.getLeft();
                float blockTop = block.getTop();

                // 文本类型块 进行宽高运算
                if (block.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {

                    String[] texts = block.getBlockTextParamList();
                    // 无内容则跳过该块
                    if (texts == null) {
                        // A text block with no string array draws nothing and is skipped before
                        // any bitmap is allocated.
                        continue;
                    }

                    float tempWidth = blockWidth;

                    for (String text : texts) {

                        float[] size = ixvodorPrinterManager.getPaintMeasureTextSize(text, block.isVerticalText(), paint);

                        // The block is widened to its widest measured string so that no line is
                        // clipped; it is never narrowed below its stored width.
                        tempWidth = Math.max(tempWidth, size[0]);
                    }

                    blockWidth = tempWidth;
                }

                // 宽高四舍五入
                int newWidth = ixvodorPrinterManager.MathFloat(blockWidth);
                int newHeight = ixvodorPrinterManager.MathFloat(blockHeight);
                // 位置四舍五入，并通过水平、垂直比例转换
                int newLeft = ixvodorPrinterManager.MathFloat(blockLeft);
                int newTop = ixvodorPrinterManager.MathFloat(blockTop);
                // 判断画布旋转角度是否为90°或270°
                if (_rotate == 1 || _rotate == 3) {
                    // Block positions are scaled with the same axis pairing as the canvas size, so
                    // a block keeps its relative place on the label.
                    newLeft = ixvodorPrinterManager.MathFloat(newLeft * _verticalScale);
                    newTop = ixvodorPrinterManager.MathFloat(newTop * _horizontalScale);
                } else {
                    newLeft = ixvodorPrinterManager.MathFloat(newLeft * _horizontalScale);
                    newTop = ixvodorPrinterManager.MathFloat(newTop * _verticalScale);
                }

                Bitmap tempBitmap;

                // 此处为块内旋转角度 + 画布图片旋转角度，取模360
                float realDegrees = (canvasDegrees + rotate) % 360;

                int scaledWidth;
                int scaledHeight;

                // 旋转后为竖向时宽高使用的比例互换
                if (realDegrees == 90 || realDegrees == 270) {

                    scaledWidth = ixvodorPrinterManager.MathFloat(newWidth * _verticalScale);
                    scaledHeight = ixvodorPrinterManager.MathFloat(newHeight * _horizontalScale);
                } else {
                    scaledWidth = ixvodorPrinterManager.MathFloat(newWidth * _horizontalScale);
                    scaledHeight = ixvodorPrinterManager.MathFloat(newHeight * _verticalScale);
                }

                // A block that rounds to zero width or height is skipped entirely, because a
                // zero-sized bitmap cannot be created.
                if (scaledWidth > 0 && scaledHeight > 0) {

                    // A newly created ARGB bitmap starts fully transparent, so only pixels the
                    // block draws end up non-zero.
                    tempBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                    Canvas tempCanvas = new Canvas(tempBitmap);

                    // 设置画布背景色
                    tempCanvas.drawColor(Color.TRANSPARENT);

                    // 按比例缩放块画布
                    if (realDegrees == 90 || realDegrees == 270) {

                        tempCanvas.scale(_verticalScale, _horizontalScale);
                    } else {
                        tempCanvas.scale(_horizontalScale, _verticalScale);
                    }


                    // 设置绘图抗锯齿
                    if (block.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {

                        tempCanvas.setDrawFilter(paintFlagsDrawFilter);
                    }

                    /**
                     * 根据块类型做不同的标签块画布绘图处理
                     */
                    if (block.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                        // 绘制文本类型块
                        try {

                            if (block.getBlockTextParamList() != null) {

                                // Hard-edged glyphs avoid blended edge pixels whose colour would
                                // otherwise be split by the threshold when converting to bits.
                                paint.setAntiAlias(false);// 去掉抗锯齿效果
                                paint.setDither(false);// 不需要防抖动

                                Paint.FontMetrics fm = paint.getFontMetrics();
                                // 根据块高度与文字高度计算行数，四舍五入
                                int line = Math.round(newHeight / (ixvodorPrinterManager.getPaintMeasureTextSize(block.getBlockTextParamList()[0], block.isVerticalText(), paint))[1]);
                                if (line < 1) {
                                    line = 1;
                                }
                                // 行数不超过文本数量
                                if (line > block.getBlockTextParamList().length) {
                                    // Clamped to between 1 and the number of strings, so the
                                    // division below never divides by zero and never indexes past
                                    // the array.
                                    line = block.getBlockTextParamList().length;
                                }
                                // 获取文本类型块每行字符串的高度
                                int stringHeight = newHeight / line;
                                // 构建一个只有宽高限制的矩形
                                Rect rect = new Rect(0, 0, newWidth, stringHeight);
                                // 按照垂直居中计算基线
                                float baseline = rect.height() / 2.0f - (fm.ascent + fm.descent) / 2;
                                // 坐标原点，每行的起点
                                float y = 0;
                                float x = 0;
                                // 循环绘制每行文本
                                for (int j = 0; j < line; j++) {

                                    String text = block.getBlockTextParamList()[j];

                                    if (text == null) {
                                        continue;
                                    }

                                    // 竖排文本
                                    if (block.isVerticalText()) {

                                        float startY = 0;
                                        Paint.Align align = block.getPaintTextAlign();

                                        // Offsets for centre and right alignment are measured with
                                        // LEFT alignment set, then the column is shifted by startY
                                        // instead of relying on the Paint's alignment.
                                        if (align != Paint.Align.LEFT) {

                                            // 先设为左对齐，再计算偏移
                                            paint.setTextAlign(Paint.Align.LEFT);
                                            if (align == Paint.Align.CENTER) {
                                                // Centre alignment splits the unused width evenly,
                                                // e.g. (100 - 40) / 2 = 30.
                                                startY = (newWidth - ixvodorPrinterManager.getPaintMeasureTextSize(text, block.isVerticalText(), paint)[0]) / 2;
                                            } else {
                                                startY = newWidth - ixvodorPrinterManager.getPaintMeasureTextSize(text, block.isVerticalText(), paint)[0];
                                            }
                                        }

                                        tempCanvas.save();
                                        float startX = 0;
                                        // Turning the canvas -90° about the line origin and
                                        // shifting it back by the band height lets the characters
                                        // run down a column drawn within the band.
                                        tempCanvas.rotate(-90, startX, y);
                                        tempCanvas.translate(-rect.height(), startY);

                                        int jj = 0;
                                        float yy = 0;

                                        // Characters are drawn one at a time, each advanced by its
                                        // own measured size so that mixed character widths stack
                                        // without gaps.
                                        while (jj < text.length()) {

                                            char s = text.charAt(jj);
                                            // 获取单独文字的宽高
                                            float[] charSize = ixvodorPrinterManager.getPaintMeasureFontSize(s, block.isVerticalText(), paint);
                                            float helfRectCW = charSize[0] / 2;
                                            // Centres each glyph in its cell using half the
                                            // character's measured size and the font's ascent and
                                            // descent.
                                            float base = helfRectCW - (fm.ascent + fm.descent) / 2;
                                            // 绘制文字
                                            tempCanvas.drawText(s + "", startX, y + yy + base, paint);
                                            // 绘制下划线
                                            if (block.getPaintTextUnderLine()) {

                                                Paint linePaint = new Paint();
                                                linePaint.setStrokeWidth(2);

                                                float startX2 = startX;
                                                float endX2 = charSize[1];

                                                // When the block itself is turned 180°, the
                                                // underline is drawn with its start and end points
                                                // swapped.
                                                if (rotate == 180) {
                                                    startX2 += charSize[1];
                                                    endX2 = startX;
                                                }
                                                tempCanvas.drawLine(startX2, y + yy + charSize[0] - 2, endX2, y + yy + charSize[0] - 2, linePaint);
                                            }

                                            yy += charSize[0];
                                            jj += 1;
                                        }

                                        // 恢复画布状态及对齐方式
                                        tempCanvas.restore();
                                        // The block's original alignment is restored on the shared
                                        // Paint so that the next line and later measurements start
                                        // from the stored value.
                                        paint.setTextAlign(align);

                                    } else {
                                        // 斜体文字计算倾斜偏移
                                        float width = 0;
                                        // Italic text leans by tan(|skew|) times the band height,
                                        // e.g. skew 0.25 and height 20 gives about 5.1 units,
                                        // which is held back from the anchor point.
                                        if (paint.getTextSkewX() != 0) {
                                            width = rect.height();
                                            width = (float) Math.tan(Math.abs(paint.getTextSkewX())) * width;
                                        }

                                        switch (block.getPaintTextAlign()) {
                                            case CENTER:
                                                // With CENTER or RIGHT alignment the Paint treats x
                                                // as the text's centre or right edge, so x is set to
                                                // the middle or right edge of the block, less the
                                                // lean.
                                                x = newWidth / 2.0f - width / 2.0f;
                                                break;
                                            case RIGHT:
                                                x = newWidth - width;
                                                break;
                                            default:
                                                break;
                                        }
                                        // x is not reset between lines; since every line shares
                                        // the block's alignment, each pass either keeps 0 or
                                        // recomputes the same value.
                                        tempCanvas.drawText(text, x, y + baseline, paint);
                                        // 绘制下划线，按对齐方式计算起点
                                        if (block.getPaintTextUnderLine()) {

                                            Paint linePaint = new Paint();
                                            linePaint.setStrokeWidth(2);
                                            float startX2;
                                            // Underline sits 2 units above the bottom of the
                                            // current line's band.
                                            float y2 = rect.height() + y - 2;
                                            float endX2 = paint.measureText(text);

                                            switch (block.getPaintTextAlign()) {
                                                case CENTER:
                                                    // The underline's start is recovered from the
                                                    // alignment anchor: half the text width before a
                                                    // centre anchor, the full width before a right
                                                    // anchor.
                                                    startX2 = x - paint.measureText(text) / 2;
                                                    break;
                                                case RIGHT:
                                                    startX2 = x - paint.measureText(text);
                                                    break;
                                                default:
                                                    startX2 = x;
                                                    break;
                                            }

                                            tempCanvas.drawLine(startX2, y2, startX2 + endX2, y2, linePaint);
                                        }
                                    }
                                    // Moves to the next band; both vertical and horizontal
                                    // branches use y as the line's top edge.
                                    y += rect.height();
                                }

                            } else {
                                continue;
                            }
                        } catch (Exception e) {

                            System.out.println("重写文本至图片异常，原因：" + e.toString());
                        }
                    }

                    // Matches by enum name suffix, so every view type whose name ends in "line",
                    // including rectangle_line, takes this path.
                    if (block.getViewType().toString().endsWith("line")) {

                        // 重新绘制线、线框
                        try {

                            Paint linePaint = new Paint();
                            linePaint.setStrokeWidth(block.getLineWidth());
                            linePaint.setAntiAlias(true);// 抗锯齿
                            linePaint.setStyle(Paint.Style.STROKE);

                            // The stroke is centred on the path, so half its width is kept clear
                            // of the edges to stop it spilling outside the block bitmap.
                            float helfLineWidth = block.getLineWidth() / 2.0f;

                            Path path = new Path();
                            // 线框按线宽一半内缩绘制路径
                            if (block.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {

                                // Frame corners are inset by half the stroke, e.g. width 100 and
                                // stroke 4 give a right edge at 98 and a bottom at height - 2.
                                int rightWidth = ixvodorPrinterManager.MathFloat(0 + blockWidth - helfLineWidth);
                                int bottomHeight = ixvodorPrinterManager.MathFloat(0 + helfLineWidth + blockHeight - (2 * helfLineWidth));

                                path.moveTo((float) 0, helfLineWidth);
                                path.lineTo(rightWidth, helfLineWidth);
                                path.lineTo(rightWidth, bottomHeight);
                                path.lineTo((float) 0 + helfLineWidth, bottomHeight);
                                path.lineTo((float) 0 + helfLineWidth, helfLineWidth);

                            } else {

                                // Any other line type is a single horizontal stroke across the
                                // block width, half a stroke below the top.
                                path.moveTo((float) 0, helfLineWidth);
                                path.lineTo((float) 0 + newWidth, helfLineWidth);
                            }
                            tempCanvas.drawPath(path, linePaint);
                        } catch (Exception e) {

                            System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                        }
                    }

                    if (block.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                        // 重新绘制图片
                        boolean imageDrawn = false;

                        Paint imagePaint = new Paint();
                        imagePaint.setStrokeWidth(1);
                        imagePaint.setAntiAlias(true);
                        imagePaint.setStyle(Paint.Style.FILL);

                        if (block.getBitmap() != null) {

                            // Drawing uses a mutable ARGB copy, which is recycled in the finally
                            // block while the block's own bitmap is left as is.
                            Bitmap tempSymbolBitmap = block.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            if (tempSymbolBitmap != null) {
                                try {

                                    Matrix matrix = new Matrix();
                                    matrix.postScale(1.0f / block.getImageScaleMultiple(), 1.0f / block.getImageScaleMultiple());
                                    // Scales the image down by its multiple and centres it, e.g.
                                    // block 100x50, image 300x120, multiple 3 gives 100x40 with dx
                                    // 0 and dy 5.
                                    float dx = (newWidth - tempSymbolBitmap.getWidth() / block.getImageScaleMultiple()) / 2.0f;
                                    float dy = (newHeight - tempSymbolBitmap.getHeight() / block.getImageScaleMultiple()) / 2.0f;
                                    matrix.postTranslate(dx, dy);

                                    tempCanvas.drawBitmap(tempSymbolBitmap, matrix, imagePaint);

                                    matrix.postTranslate(-dx, -dy);
                                    imageDrawn = true;
                                } catch (Exception e) {

                                    System.out.println("重写图像至图片异常，原因：" + e.toString());
                                } finally {

                                    if (!tempSymbolBitmap.isRecycled()) {
                                        tempSymbolBitmap.recycle();
                                    }
                                }
                            }
                        }

                        // 图片未成功绘制则跳过该块
                        if (!imageDrawn) {
                            // If the image is missing, could not be copied or failed to draw, the
                            // whole block is skipped and nothing is placed on the label.
                            continue;
                        }
                    }

                    // 块内旋转，注意：此处为块内的角度
                    Matrix tempMatrix = new Matrix();
                    // Rotates the block about its centre; createBitmap enlarges the result to the
                    // rotated bounds, and a 90° or 270° turn swaps width and height.
                    tempMatrix.setRotate(rotate, tempBitmap.getWidth() / 2.0f, tempBitmap.getHeight() / 2.0f);
                    tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), tempMatrix, false);

                    // 图片有重叠部分就可以打印
                    Rect bitmapRect = new Rect(0, 0, canvasWidth, canvasHeight);
                    Rect bitmapRect1 = new Rect(newLeft, newTop, newLeft + tempBitmap.getWidth(), newTop + tempBitmap.getHeight());
                    // The label area and the block's area, both in unrotated label coordinates, go
                    // to getNewBlockRect, and only a non-empty result is cut out and placed.
                    bitmapRect = ixvodorPrinterManager.getNewBlockRect(bitmapRect, bitmapRect1);

                    if (!bitmapRect.isEmpty()) {

                        // Crop offsets are relative to the block's own origin, e.g. a block
                        // starting at -10 with visible left 0 is cut from its column 10.
                        Bitmap clippedBitmap = Bitmap.createBitmap(tempBitmap, bitmapRect.left - newLeft, bitmapRect.top - newTop, bitmapRect.width(), bitmapRect.height(), null, false);

                        if (!tempBitmap.isRecycled()) {
                            tempBitmap.recycle();
                        }

                        // 按画布旋转角度旋转块图片
                        tempMatrix = new Matrix();
                        // The cropped piece is turned by the same quarter turn as the canvas, so
                        // that it lines up with the rotated canvas bitmap.
                        tempMatrix.setRotate(canvasDegrees, clippedBitmap.getWidth() / 2.0f, clippedBitmap.getHeight() / 2.0f);
                        Bitmap printerBitmap = Bitmap.createBitmap(clippedBitmap, 0, 0, clippedBitmap.getWidth(), clippedBitmap.getHeight(), tempMatrix, false);

                        // 计算块图片在原生canvasBitmap 图片中的坐标，区分四种情况
                        int startX = Math.max(newLeft, 0);
                        int startY = Math.max(newTop, 0);
                        int margin0[] = {startX, startY};
                        // 画布旋转270°时使用
                        int rotate180[] = {startY, canvasWidth - startX - bitmapRect.width()};
                        // 画布旋转180°时使用
                        int rotateCenter2[] = {canvasWidth - startX - bitmapRect.width(), canvasHeight - startY - bitmapRect.height()};
                        // 画布旋转90°时使用
                        int rotate270[] = {canvasHeight - startY - bitmapRect.height(), startX};
                        Point position = new Point(0, 0);
                        // 坐标系是以左上角为原点( 0,0 )横向向右为X轴，纵向向下为Y轴
                        switch (_rotate) {
                            case 1:
                                position.x = rotate270[0];
                                position.y = rotate270[1];
                                break;
                            case 2:
                                position.x = rotateCenter2[0];
                                position.y = rotateCenter2[1];
                                break;
                            case 3:
                                position.x = rotate180[0];
                                position.y = rotate180[1];
                                break;
                            default:
                                position.x = margin0[0];
                                position.y = margin0[1];
                                break;
                        }

                        if (position.x < 0) {
                            // Final guard so that drawBitmap never starts left of or above the
                            // canvas.
                            position.x = 0;
                        }
                        if (position.y < 0) {
                            position.y = 0;
                        }
                        canvas.drawBitmap(printerBitmap, position.x, position.y, null);

                        // 测试使用输出块图片
                        ixvodorPrinterManager.getInstance().saveDebugImage(printerBitmap, "block_" + (i + 1));

                        if (!printerBitmap.isRecycled()) {
                            printerBitmap.recycle();
                        }
                    } else if (!tempBitmap.isRecycled()) {

                        tempBitmap.recycle();
                    }
                }
            }

            // Output is always exactly the printable width wide and as tall as the rotated canvas.
            Bitmap finalBitmap = Bitmap.createBitmap(max_print_width, canvasBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas finalCanvas = new Canvas(finalBitmap);
            finalCanvas.drawColor(Color.TRANSPARENT);
            finalCanvas.setDrawFilter(paintFlagsDrawFilter);

            // Centres the label across the print width, e.g. (384 - 208) / 2 = 88 dots of margin
            // on each side.
            int Left = (finalBitmap.getWidth() - canvasBitmap.getWidth()) / 2;

            if (Left >= 0) {
                finalCanvas.drawBitmap(canvasBitmap, Left, 0, null);
            } else {

                // A label wider than the print width loses equal strips from both sides, e.g. 400
                // wide into 384 trims 8 columns each side, copying columns 8 to 392.
                int ri = Math.abs(Left);

                Rect canvasRect = new Rect(ri, 0, canvasBitmap.getWidth() - ri, finalBitmap.getHeight());
                Rect bmpRect = new Rect(0, 0, finalBitmap.getWidth(), finalBitmap.getHeight());
                finalCanvas.drawBitmap(canvasBitmap, canvasRect, bmpRect, null);
            }
            if (!canvasBitmap.isRecycled()) {
                canvasBitmap.recycle();
            }

            // Only one bitmap is ever added, so the loop below runs exactly once.
            imgChunkList.add(finalBitmap);

            for (int fi = 0; fi < imgChunkList.size(); fi++) {

                Bitmap fb = imgChunkList.get(fi);

                ixvodorPrinterManager.getInstance().saveDebugImage(fb, "label_" + (fi + 1));

                // chunkHeight is a byte budget per chunk, not a row count; rows per chunk are
                // derived from it below.
                int chunk = 0, //图片切分的数量
                        chunkHeight = 2048,//每次切分的最大字节数
                        li = 0,
                        dpi = 0,
                        dpi3 = 0,
                        dpi4 = 0,
                        threshold = ixvodorPrinterManager.dotConvertValue;
                // dpi2 to dpi6 hold one pixel's alpha, red, green, blue and rebuilt colour during
                // thresholding.
                int dpi2 = 0, dpi5 = 0, dpi6 = 0;
                StringBuilder tempStr = new StringBuilder();
                int labwidth = Math.min(fb.getWidth(), max_print_width);
                // Rows beyond the unpadded label height are never emitted.
                int labheight = Math.min(fb.getHeight(), maxPrintHeight);

                int labLineByteNum = labwidth / 8;

                if (labwidth % 8 > 0) {
                    labLineByteNum++;
                }

                // Rows per chunk, e.g. 384 dots = 48 bytes per row gives 2048 / 48 = 42 rows (2016
                // bytes).
                int labLineNumberChunk = chunkHeight / labLineByteNum; //生成标签数据，一次抽取的行数
                // Chunk count rounds up, e.g. 100 rows gives 2 full chunks plus 1, with the last
                // holding 100 - 84 = 16 rows.
                chunk = labheight / labLineNumberChunk; //循环生成区块多少次
                if (labheight % labLineNumberChunk > 0) {
                    chunk++;
                }

                int cl = 0, ci = 0, cj = 0;
                for (ci = 0; ci < chunk; ci++) {

                    if (ci == (chunk - 1)) {
                        cl = labheight - ci * labLineNumberChunk;//最后一个次循环行数
                    } else {
                        cl = labLineNumberChunk;//循环正常分行数
                    }

                    // Chunk buffer sized for exactly cl rows of whole bytes.
                    byte dstBytes[] = new byte[labLineByteNum * cl];

                    Bitmap chunkBitmap = Bitmap.createBitmap(fb, 0, ci * labLineNumberChunk, labwidth, cl);
                    int intColor[] = new int[labwidth * cl];
                    chunkBitmap.getPixels(intColor, 0, labwidth, 0, 0, labwidth, chunkBitmap.getHeight()); //从bitmap中获取像素的颜色，并保存在intColor数组中
                    int byteIn = 0;
                    for (cj = 0; cj < cl; cj++) { //cl：图片点阵行数

                        tempStr.setLength(0);

                        for (li = 0; li < labwidth; li++) { //图片点阵列数

                            if (cj * labwidth + li > intColor.length) {
                                //图片宽高有误，退出
                                break;
                            }

                            int color_origin = intColor[cj * labwidth + li];    //获取颜色值
                            // The arithmetic shift sign-extends alpha, so opaque alpha gives -1,
                            // and shifting it back left by 24 restores the original alpha byte.
                            dpi2 = (color_origin & 0xff000000) >> 24;
                            dpi3 = (color_origin & 0xff0000) >> 16;
                            dpi4 = (color_origin & 0xff00) >> 8;
                            dpi5 = (color_origin & 0xff);
                            // Each colour channel snaps to 0 or 255; a value equal to the
                            // threshold counts as bright.
                            dpi3 = dpi3 >= threshold ? (dpi3 | 0xff) : (dpi3 & (~0xff));
                            dpi4 = dpi4 >= threshold ? (dpi4 | 0xff) : (dpi4 & (~0xff));
                            dpi5 = dpi5 >= threshold ? (dpi5 | 0xff) : (dpi5 & (~0xff));
                            dpi6 = (dpi2 << 24) | (dpi3 << 16) | (dpi4 << 8) | dpi5;
                            dpi = dpi6;
                            // Only fully transparent black (0) and opaque white become 0 bits;
                            // every other thresholded colour, including transparent pixels with
                            // bright colour channels, becomes a dot.
                            tempStr.append((dpi == 0) || (dpi == 0xffffffff) ? "0" : "1");

                            if (li == labwidth - 1) {

                                // Pads the last byte of a row with zero bits, e.g. width 203
                                // leaves 3 bits, so 5 zeros are appended.
                                if (tempStr.length() < 8) {

                                    int nbbn = 8 - tempStr.length(); //补点位数
                                    for (int b = 0; b < nbbn;
                                         b++) {
                                        tempStr.append("0"); //行字节补充0
                                    }
                                }
                            }

                            if (tempStr.length() == 8) {

                                int inputInt = Integer.parseInt(tempStr.toString(), 2);
                                // Maps the last column of a byte to its index within the row: li 7
                                // gives 0, li 15 gives 1, li 202 of a 203-wide row gives 25.
                                int byteIndex = byteIn + (((li + 7) / 8 * 8 + 1) / 8) - 1;
                                byte inputByte = (byte) (inputInt & 0xff);
                                dstBytes[byteIndex] = inputByte;
                                // 每两个字节交换前后顺序
                                if ((byteIndex + 1) % 2 == 0) {
                                    byte bo1 = dstBytes[byteIndex - 1];
                                    byte bo2 = dstBytes[byteIndex];
                                    dstBytes[byteIndex - 1] = bo2;
                                    dstBytes[byteIndex] = bo1;
                                }

                                tempStr.setLength(0);
                            }
                        }

                        // Advances to the next row's first byte, the same rounded-up count as
                        // labLineByteNum.
                        byteIn += labwidth / 8 + (labwidth % 8 > 0 ? 1 : 0);
                    }

                    ixvodorPrinterByteArrayHelper dotbyteObj = new ixvodorPrinterByteArrayHelper();
                    dotbyteObj.setWidth(labwidth);
                    dotbyteObj.setHeight(cl);
                    dotbyteObj.setLeft(0);
                    // Each chunk records where it starts vertically in the label, so the chunks
                    // can be placed in order; left is always 0 because each chunk spans full rows.
                    dotbyteObj.setTop(ci * labLineNumberChunk);
                    //lzo库压缩
                    byte[] compressBytes = LZOUtil.lzo1xCompress(dstBytes);

                    dotbyteObj.setByteArray(compressBytes);
                    tempList.add(dotbyteObj);
                    if (!chunkBitmap.isRecycled()) {
                        chunkBitmap.recycle();
                    }
                }

                if (!fb.isRecycled()) {
                    fb.recycle();
                }
            }

            imgChunkList.clear();
            // The caller's background is recycled and removed from the label parameters, so
            // reusing the same helper needs a new background.
            if (_labelParamHelper.getBackground() != null && !_labelParamHelper.getBackground().isRecycled()) {
                _labelParamHelper.getBackground().recycle();
                _labelParamHelper.setBackground(null);
            }

            if (!finalBitmap.isRecycled()) {
                finalBitmap.recycle();
            }

            return tempList;
        } catch (Exception e) {

            // The exception is only printed; the method falls through to return null.
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
        }

        return null;
    }
}
