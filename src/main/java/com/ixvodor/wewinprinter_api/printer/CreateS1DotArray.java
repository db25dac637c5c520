/*
 * Renders a label's blocks (text, lines and images) into one bitmap at printer resolution and
 * turns it into LZO-compressed 1-bit dot segments. getDotArrayFromPixelsForS1 sizes and rotates a
 * background canvas. It draws each block into its own scaled bitmap, then rotates, crops and
 * places that bitmap on the canvas. The result is centered on a bitmap as wide as the print head,
 * cut into horizontal segments whose rows are packed 8 dots per byte with byte pairs swapped, and
 * each segment is compressed into an ixvodorPrinterByteArrayHelper. The static verticalScale is
 * overwritten on every call, and a supplied label background is recycled after use.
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
 *
 * 创建点阵，返回可打印点阵数组列表
 *
 */
public class CreateS1DotArray {

    /**
     * Shared, mutable vertical scale: getDotArrayFromPixelsForS1 writes its argument here on each
     * call, so other readers see the value from the most recent call.
     */
    public static float verticalScale = 1.4778326f;

    /**
     * volatile so that the double-checked lazy creation in getInstance hands other threads a fully
     * constructed object.
     */
    private volatile static CreateS1DotArray instance;

    /**
     * Public, so callers may also create their own instances besides the shared one from
     * getInstance.
     */
    public CreateS1DotArray() { }

    /**
     * 获取单例
     * @return 对象单例
     */
    public static CreateS1DotArray getInstance() {
        // The outer check skips locking once the instance exists; the inner check under the class
        // lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (CreateS1DotArray.class) {
                if (instance == null) {
                    instance = new CreateS1DotArray();
                }
            }
        }

        return instance;
    }

    /**
     * 获取可打印的标签点阵数组列表
     * @param labelParam 标签对象
     * @param labelWidth 标签宽度
     * @param labelHeight 标签高度
     * @param rotate 模板参数 0-不旋转、1-顺时针旋转90度、2-顺时针旋转180度、3-顺时针旋转270度（等同于逆时针旋转90度）
     * @param horizontalScale 水平放缩比例
     * @param verticalScale 垂直放缩比例
     * @param maximumWidth 最大打印宽度（字节数）
     * @return 可打印的标签点阵数组列表，异常时返回 null
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getDotArrayFromPixelsForS1(ixvodorPrinterLabelParamHelper labelParam, int labelWidth, int labelHeight, int rotate, float horizontalScale, float verticalScale, int maximumWidth) {
        try {
            // The parameter shadows the static field, so the class name is needed to store it;
            // everywhere else in this method verticalScale means the parameter.
            CreateS1DotArray.verticalScale = verticalScale;

            ArrayList<ixvodorPrinterByteArrayHelper> resultByteArrayList = new ArrayList<>(); // 返回结果
            ArrayList<Bitmap> bitmapArrayList = new ArrayList<>(); // 每张打印标签集合
            // S1 最大宽度
            int machineWidth = maximumWidth * 8;

            int canvasHeight, canvasWidth;

            // 0-不旋转、1-顺时针旋转90度、2-顺时针旋转180度、3-顺时针旋转270度（等同于逆时针旋转90度）
            int mLabelHeight; // 旋转后标签的纵向点数
            // For quarter turns the label is laid out unrotated, but the background is later
            // turned 90 degrees, so the unrotated height becomes the printed width. It takes
            // horizontalScale and is rounded up to whole bytes, while the vertically scaled width
            // becomes the printed row count mLabelHeight.
            if (rotate == 1 || rotate == 3) {
                mLabelHeight = ixvodorPrinterManager.MathFloat(labelWidth * verticalScale);
                canvasHeight = ixvodorPrinterManager.MathFloat(labelHeight * horizontalScale);
                canvasWidth = mLabelHeight;
                // The printed width is forced to at least 8 dots and rounded up to a multiple of 8
                // so each row fills whole bytes, e.g. 203 becomes 208 and 5 becomes 8.
                if (canvasHeight < 8) {
                    canvasHeight = 8;
                } else {
                    if (canvasHeight % 8 > 0) {
                        canvasHeight += 8 - (canvasHeight % 8);
                    }
                }
            } else {
                // Without a quarter turn, width maps to print width and height to print rows, so
                // only the width is padded to whole bytes.
                canvasWidth = ixvodorPrinterManager.MathFloat(labelWidth * horizontalScale);
                mLabelHeight = ixvodorPrinterManager.MathFloat(labelHeight * verticalScale);
                canvasHeight = mLabelHeight;
                if (canvasWidth < 8) {
                    canvasWidth = 8;
                } else {
                    if (canvasWidth % 8 > 0) {
                        canvasWidth += 8 - (canvasWidth % 8);
                    }
                }
            }

            // 设置抗锯齿
            PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            Bitmap mBackgroundBitmap;
            // A supplied background is stretched, without filtering, to the unrotated canvas size;
            // otherwise a new ARGB bitmap starts fully transparent.
            if (labelParam.getBackground() != null) {
                mBackgroundBitmap = Bitmap.createScaledBitmap(labelParam.getBackground(), canvasWidth, canvasHeight, false);
            } else {
                mBackgroundBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            }

            Matrix matrix = new Matrix();
            // Rotating by 90 * rotate about the center turns the canvas into print orientation;
            // for rotate 1 or 3 width and height swap, so the byte-padded side becomes the bitmap
            // width.
            matrix.setRotate(90 * rotate, mBackgroundBitmap.getWidth() / 2.0f, mBackgroundBitmap.getHeight() / 2.0f);
            mBackgroundBitmap = Bitmap.createBitmap(mBackgroundBitmap, 0, 0, mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight(), matrix, false);

            Bitmap mSourceBitmap = mBackgroundBitmap;
            // The canvas is built on the rotated bitmap, which is also mSourceBitmap, so every
            // block drawn here ends up in the bitmap that is later centered and converted to dots.
            Canvas canvas = new Canvas(mBackgroundBitmap);
            // drawColor blends source-over, so a blank label becomes opaque white, while
            // transparent over a supplied background leaves that background untouched.
            if (labelParam.getBackground() == null) {
                canvas.drawColor(Color.WHITE);
            } else {
                canvas.drawColor(Color.TRANSPARENT); // 透明背景
            }
            canvas.setDrawFilter(mDrawFilter);

            Paint mPaint;
            Canvas mCanvas;
            Bitmap mResultBitmap; // 结果图纸

            Rect mCurrentBlockRect; // 当前文本块选区
            Point mPoint;
            int mResultWidth, mResultHeight, mResultLeft, mResultTop, mScaledWidth, mScaledHeight;
            // 排列已创建的所有文本块
            float mBlockWidth, mBlockHeight;
            float mBlockLeft, mBlockTop, mBlockRotation;
            // Each block is rendered into its own bitmap in the unrotated frame, turned by its own
            // rotation, cropped to the canvas, turned by the label rotation and drawn at the
            // matching rotated position.
            for (int i = 0; i < labelParam.getBlockParamList().size(); i++) {
                mPaint = labelParam.getBlockParamList().get(i).getPaint();
                // % 360 keeps the sign, so a rotation of -90 stays -90 and later does not match
                // the 90 or 270 checks.
                mBlockRotation = labelParam.getBlockParamList().get(i).getRotation() % 360;
                mBlockWidth = labelParam.getBlockParamList().get(i).getWidth();
                mBlockHeight = labelParam.getBlockParamList().get(i).getHeight();
                mBlockLeft = labelParam.getBlockParamList().get(i).getLeft();
                mBlockTop = labelParam.getBlockParamList().get(i).getTop();

                // Text blocks widen to their widest line as measured by getPaintMeasureTextSize
                // index 0, and the height stays as given; a text block with no lines is skipped.
                if (labelParam.getBlockParamList().get(i).getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    if (labelParam.getBlockParamList().get(i).getBlockTextParamList() == null) {
                        continue;
                    }

                    // 文本块转成图片
                    // 根据内容修改宽度
                    for (String s : labelParam.getBlockParamList().get(i).getBlockTextParamList()) {
                        float[] mTextAllSize = ixvodorPrinterManager.getPaintMeasureTextSize(s, labelParam.getBlockParamList().get(i).isVerticalText(), mPaint);
                        mBlockWidth = Math.max(mBlockWidth, mTextAllSize[0]); // 取宽度最大值
                    }
                }

                mResultWidth = ixvodorPrinterManager.MathFloat(mBlockWidth);
                mResultHeight = ixvodorPrinterManager.MathFloat(mBlockHeight);

                mPoint = new Point(ixvodorPrinterManager.MathFloat(mBlockLeft), ixvodorPrinterManager.MathFloat(mBlockTop));

                // With a quarter-turn label the x offset runs along the printed vertical axis, so
                // x takes verticalScale and y takes horizontalScale.
                if (rotate == 1 || rotate == 3) {
                    mResultLeft = ixvodorPrinterManager.MathFloat(mPoint.x * verticalScale);
                    mResultTop = ixvodorPrinterManager.MathFloat(mPoint.y * horizontalScale);
                } else {
                    mResultLeft = ixvodorPrinterManager.MathFloat(mPoint.x * horizontalScale);
                    mResultTop = ixvodorPrinterManager.MathFloat(mPoint.y * verticalScale);
                }
                // Block and label rotation together decide which print axis the block width ends
                // on; e.g. rotate 1 with a 0 degree block gives 90, so width is scaled vertically
                // and height horizontally.
                float mTotalRotation = ((float)(90 * rotate) + mBlockRotation) % 360;
                if (mTotalRotation == 90 || mTotalRotation == 270) {
                    mScaledWidth = ixvodorPrinterManager.MathFloat(mResultWidth * verticalScale);
                    mScaledHeight = ixvodorPrinterManager.MathFloat(mResultHeight * horizontalScale);
                } else {
                    mScaledWidth = ixvodorPrinterManager.MathFloat(mResultWidth * horizontalScale);
                    mScaledHeight = ixvodorPrinterManager.MathFloat(mResultHeight * verticalScale);
                }

                // Blocks that scale to zero or negative size are dropped before any bitmap is
                // allocated.
                if (mScaledWidth <= 0 || mScaledHeight <= 0) {
                    continue;
                }

                // A new ARGB bitmap starts fully transparent, so only what is drawn on this block
                // will cover the label.
                mResultBitmap = Bitmap.createBitmap(mScaledWidth, mScaledHeight, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mResultBitmap);
                mCanvas.drawColor(Color.TRANSPARENT); // 透明背景

                // Scaling the canvas by the same factors used for mScaledWidth and mScaledHeight
                // lets the drawing code below work in unscaled block units up to mResultWidth by
                // mResultHeight.
                if (mTotalRotation == 90 || mTotalRotation == 270) {
                    mCanvas.scale(verticalScale, horizontalScale);
                } else {
                    mCanvas.scale(horizontalScale, verticalScale);
                }

                // Text is drawn on an unfiltered canvas; lines and images get the anti-alias and
                // bitmap filter flags.
                if (labelParam.getBlockParamList().get(i).getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    mCanvas.setDrawFilter(mDrawFilter);
                }

                // 绘制文本内容
                if (labelParam.getBlockParamList().get(i).getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    try {
                        if (labelParam.getBlockParamList().get(i).getBlockTextParamList() == null) {
                            continue;
                        }
                        // 转成点阵文本
                        mPaint.setAntiAlias(false);
                        // With anti-aliasing and dither both off, glyph edges are drawn without
                        // the grey in-between pixels that the later per-channel threshold would
                        // otherwise have to split.
                        mPaint.setDither(false);
                        // ascent is negative and descent positive, so subtracting their half-sum
                        // from a row's mid-height gives a baseline that centers the glyphs
                        // vertically in the row.
                        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();

                        // 计算文本行数
                        int mTextHeight = Math.round(mResultHeight / ixvodorPrinterManager.getPaintMeasureTextSize(labelParam.getBlockParamList().get(i).getBlockTextParamList()[0], labelParam.getBlockParamList().get(i).isVerticalText(), mPaint)[1]);
                        // The row count is the block height divided by the first line's measured
                        // height, rounded and clamped between 1 and the number of lines; e.g.
                        // height 60 with 20-high lines and two strings gives 3, clamped to 2.
                        if (mTextHeight < 1) {
                            mTextHeight = 1;
                        }
                        if (mTextHeight > labelParam.getBlockParamList().get(i).getBlockTextParamList().length) {
                            mTextHeight = labelParam.getBlockParamList().get(i).getBlockTextParamList().length;
                        }
                        // Each row gets an equal integer share of the height and any remainder
                        // stays empty at the bottom, e.g. 61 over 2 rows gives rows of 30.
                        int mTextResultHeight = mResultHeight / mTextHeight;

                        Rect mRows = new Rect(0, 0, mResultWidth, mTextResultHeight);
                        // _line_Y and this baseline are the horizontal-text layout values;
                        // vertical text recomputes baseline for each character.
                        float _line_Y = mRows.height() / 2f;
                        float baseline = _line_Y - (fontMetrics.ascent + fontMetrics.descent) / 2;

                        // 竖排绘制对应的 Y 跳转
                        float _Y_Jump = 0;
                        float _X = 0;
                        String t;
                        // _Y_Jump moves down one row height per drawn line; a null line is skipped
                        // before that advance, so the next line takes its slot.
                        for (int row = 0; row < mTextHeight; row++) {
                            if (labelParam.getBlockParamList().get(i).getBlockTextParamList()[row] == null) {
                                continue;
                            }
                            t = labelParam.getBlockParamList().get(i).getBlockTextParamList()[row];
                            // Vertical text draws each character separately on a canvas turned -90
                            // degrees, so the characters stack along the row; alignment is done by
                            // shifting by mTextW while the paint is temporarily left-aligned.
                            if (labelParam.getBlockParamList().get(i).isVerticalText()) {
                                float mTextW = 0;
                                Paint.Align _align = labelParam.getBlockParamList().get(i).getPaintTextAlign();
                                if (_align != Paint.Align.LEFT) {
                                    mPaint.setTextAlign(Paint.Align.LEFT);
                                    if (_align == Paint.Align.CENTER) {
                                        // A centered line starts half the free width in and a
                                        // right-aligned one the whole free width, e.g. a 100 wide
                                        // block with text measuring 60 gives 20 or 40.
                                        mTextW = (mResultWidth - ixvodorPrinterManager.getPaintMeasureTextSize(t, labelParam.getBlockParamList().get(i).isVerticalText(), mPaint)[0]) / 2;
                                    } else {
                                        mTextW = mResultWidth - ixvodorPrinterManager.getPaintMeasureTextSize(t, labelParam.getBlockParamList().get(i).isVerticalText(), mPaint)[0];
                                    }
                                }

                                mCanvas.save();
                                // The rotation is about the current row origin, and the translate
                                // then shifts the turned text by one row height and the alignment
                                // offset; save and restore keep this turn from affecting later
                                // rows.
                                mCanvas.rotate(-90, _X, _Y_Jump);
                                mCanvas.translate(0 - mRows.height(), mTextW);
                                float mCurrentTextWidth = 0;
                                for (int k = 0; k < t.length(); k++) {
                                    char item = t.charAt(k);
                                    float[] tempSize = ixvodorPrinterManager.getPaintMeasureFontSize(item, labelParam.getBlockParamList().get(i).isVerticalText(), mPaint);
                                    // mTextW is reused here as half the character's measured
                                    // extent, and the baseline centers each glyph on that half.
                                    mTextW = tempSize[0] / 2;
                                    baseline = mTextW - (fontMetrics.ascent + fontMetrics.descent) / 2;
                                    mCanvas.drawText(String.valueOf(item), _X, _Y_Jump + mCurrentTextWidth + baseline, mPaint);
                                    if (labelParam.getBlockParamList().get(i).getPaintTextUnderLine()) {
                                        Paint mLinePaint = new Paint();
                                        mLinePaint.setStrokeWidth(2);
                                        float stopX = tempSize[1];
                                        float startX = _X;
                                        // For a block turned 180 degrees the underline's start and
                                        // end are exchanged, so it is drawn from _X plus
                                        // tempSize[1] back to _X.
                                        if (mBlockRotation == 180) {
                                            startX += tempSize[1];
                                            stopX = _X;
                                        }
                                        mCanvas.drawLine(startX, _Y_Jump + mCurrentTextWidth + tempSize[0] - 2, stopX, _Y_Jump + mCurrentTextWidth + tempSize[0] - 2, mLinePaint);
                                    }
                                    // The next character starts after this one's measured extent
                                    // along the line.
                                    mCurrentTextWidth += tempSize[0];
                                }
                                mCanvas.restore();
                                // Restores the block's own alignment, which the LEFT override
                                // above replaced.
                                mPaint.setTextAlign(_align);
                            } else {
                                // 偏移修复
                                float mTextSkew = 0;
                                // Skewed text leans by about the row height times the tangent of
                                // the skew, so centered and right-aligned text are pulled back by
                                // half or all of that lean.
                                if (mPaint.getTextSkewX() != 0) {
                                    // <0 右斜；>0 左斜
                                    mTextSkew = mRows.height() * (float) Math.tan(Math.abs(mPaint.getTextSkewX()));
                                }

                                // paint:
                                // 当Align.LEFT，x: 字符串靠最左显示
                                // 当Align.Center，x: 字符串靠中间显示
                                // 当Align.RIGHT，x: 字符串靠最右显示
                                switch (labelParam.getBlockParamList().get(i).getPaintTextAlign()) {
                                    // LEFT has no case, so _X keeps its starting 0; the alignment
                                    // is the same for every row, so each row gets the same anchor.
                                    case CENTER:
                                        _X = (mResultWidth / 2f) - (mTextSkew / 2f);
                                        break;

                                    case RIGHT:
                                        _X = mResultWidth - mTextSkew;
                                        break;
                                }

                                // Because the paint keeps the block's alignment, _X is the text's
                                // anchor: its left edge, middle or right edge.
                                mCanvas.drawText(t, _X, _Y_Jump + baseline, mPaint);
                                if (labelParam.getBlockParamList().get(i).getPaintTextUnderLine()) {
                                    Paint mLinePaint = new Paint();
                                    mLinePaint.setStrokeWidth(2);

                                    // The underline start is found by moving back from the anchor
                                    // by half or all of the measured width, matching where the
                                    // paint placed the text; the underline is 2 px wide and drawn
                                    // 2 px above the row bottom.
                                    float startX = _X;
                                    switch (labelParam.getBlockParamList().get(i).getPaintTextAlign()) {
                                        case CENTER:
                                            startX = startX - (mPaint.measureText(t) / 2f);
                                            break;

                                        case LEFT:
                                            startX = _X;
                                            break;

                                        case RIGHT:
                                            startX = startX - mPaint.measureText(t);
                                            break;

                                        default:
                                            startX = _X;
                                    }

                                    mCanvas.drawLine(startX, mRows.height() + _Y_Jump - 2, startX + mPaint.measureText(t), mRows.height() + _Y_Jump - 2, mLinePaint);
                                }
                            }

                            _Y_Jump += mRows.height();
                        }
                    } catch (Exception e) {
                        // A failure while drawing text is only logged; the block is still placed
                        // with whatever was drawn before the failure.
                        System.out.println("重写文本至图片异常，原因：" + e.toString());
                    }
                }

                // 绘制线和划线框
                if (labelParam.getBlockParamList().get(i).getViewType().toString().endsWith("line")) {
                    try {
                        Paint mLinePaint = new Paint();
                        mLinePaint.setStrokeWidth(labelParam.getBlockParamList().get(i).getLineWidth());
                        mLinePaint.setAntiAlias(true);
                        mLinePaint.setStyle(Paint.Style.STROKE);

                        // A stroke is centered on its path, so offsetting by half the line width
                        // keeps the top edge of the stroke inside the bitmap.
                        float _T = labelParam.getBlockParamList().get(i).getLineWidth() / 2f;
                        Path mPath = new Path();
                        // 矩形线框或直线
                        if (labelParam.getBlockParamList().get(i).getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            // Example: line width 4 on a 100 by 50 block gives _T = 2, a right
                            // edge near x 98 and a bottom edge near y 48.
                            int _W = ixvodorPrinterManager.MathFloat(mBlockWidth + 0 - _T);
                            int _H = ixvodorPrinterManager.MathFloat(_T + mBlockHeight - (_T * 2));
                            mPath.moveTo(0, _T);
                            mPath.lineTo(_W, _T);
                            mPath.lineTo(_W, _H);
                            mPath.lineTo(0 + _T, _H);
                            mPath.lineTo(0 + _T, _T);
                        } else {
                            // A plain line runs across the whole unscaled block width at y = _T.
                            mPath.moveTo(0, _T);
                            mPath.lineTo(mResultWidth + 0, _T);
                        }

                        mCanvas.drawPath(mPath, mLinePaint);
                    } catch (Exception e) {
                        System.out.println("重绘线、线框至图片异常，原因：" + e.toString());
                    }
                }

                // 添加图片
                if (labelParam.getBlockParamList().get(i).getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    Paint mBaseImagePaint = new Paint();
                    mBaseImagePaint.setStrokeWidth(1);
                    mBaseImagePaint.setAntiAlias(true);
                    mBaseImagePaint.setStyle(Paint.Style.FILL);

                    // Image blocks with no bitmap, or whose copy fails, are skipped.
                    if (labelParam.getBlockParamList().get(i).getBitmap() == null) {
                        continue;
                    }
                    // A mutable ARGB copy is drawn and then recycled in finally, leaving the
                    // block's own bitmap alone.
                    Bitmap xBitmap = labelParam.getBlockParamList().get(i).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                    if (xBitmap == null) {
                        continue;
                    }

                    try {
                        Matrix matrix0 = new Matrix();
                        // The image is shrunk by imageScaleMultiple and centered in the block:
                        // e.g. a 300 px wide image with multiple 2 in a 200 wide block is drawn
                        // 150 wide at dx = 25.
                        matrix0.postScale(1 / labelParam.getBlockParamList().get(i).getImageScaleMultiple(), 1 / labelParam.getBlockParamList().get(i).getImageScaleMultiple()); // 放缩
                        float dx = mResultWidth - (xBitmap.getWidth() / labelParam.getBlockParamList().get(i).getImageScaleMultiple());
                        dx /= 2;
                        float dy = mResultHeight - (xBitmap.getHeight() / labelParam.getBlockParamList().get(i).getImageScaleMultiple());
                        dy /= 2;
                        matrix0.postTranslate(dx, dy); // 移动
                        mCanvas.drawBitmap(xBitmap, matrix0, mBaseImagePaint);
                        // 还原
                        matrix0.postTranslate(-dx, -dy);
                    } catch (Exception e) {
                        System.out.println("重写图像至图片异常，原因：" + e.toString());
                        // On a drawing error the block is skipped, and finally still recycles the
                        // copy.
                        continue;
                    } finally {
                        if (!xBitmap.isRecycled()) {
                            xBitmap.recycle();
                        }
                    }
                }

                // 对单个 blockBitmap 进行 笔刷旋转和定位后 绘制到画布中
                Matrix blockMatrix = new Matrix();
                // Rotating about the center yields the bounding box of the turned block, so for 90
                // or 270 degrees its width and height swap.
                blockMatrix.setRotate(mBlockRotation, mResultBitmap.getWidth() / 2f, mResultBitmap.getHeight() / 2f); // 旋转
                Bitmap mBlockBitmap = Bitmap.createBitmap(mResultBitmap, 0, 0, mResultBitmap.getWidth(), mResultBitmap.getHeight(), blockMatrix, false);

                // 根据文本块旋转角度获取裁切区域
                Rect mCanvasRect = new Rect(0, 0, canvasWidth, canvasHeight);
                // The block's rectangle in the unrotated canvas uses the rotated bitmap's size at
                // the scaled offset.
                Rect mBlockRect = new Rect(mResultLeft, mResultTop, mResultLeft + mBlockBitmap.getWidth(), mResultTop + mBlockBitmap.getHeight());

                // The rectangle from getNewBlockRect is in canvas coordinates; subtracting
                // mResultLeft and mResultTop picks the part of the block bitmap to keep, and an
                // empty rectangle drops the block.
                mCurrentBlockRect = ixvodorPrinterManager.getNewBlockRect(mCanvasRect, mBlockRect);
                if (mCurrentBlockRect.isEmpty()) {
                    if (!mBlockBitmap.isRecycled()) {
                        mBlockBitmap.recycle();
                    }
                    continue;
                }
                Bitmap mCropBitmap = Bitmap.createBitmap(
                        mBlockBitmap,
                        mCurrentBlockRect.left - mResultLeft,
                        mCurrentBlockRect.top - mResultTop,
                        mCurrentBlockRect.width(),
                        mCurrentBlockRect.height(),
                        null, false);
                // The uncropped rotated block is no longer needed once the crop exists.
                if (!mBlockBitmap.isRecycled()) {
                    mBlockBitmap.recycle();
                }

                // 按标签旋转角度旋转块图
                Matrix matrix1 = new Matrix();
                // Turning the crop by the label rotation brings it into the same orientation as
                // the rotated background canvas.
                matrix1.setRotate(90 * rotate, mCropBitmap.getWidth() / 2f, mCropBitmap.getHeight() / 2f); // 旋转
                mBlockBitmap = Bitmap.createBitmap(mCropBitmap, 0, 0, mCropBitmap.getWidth(), mCropBitmap.getHeight(), matrix1, false);

                // Each array is the top-left corner in the rotated canvas for one label rotation,
                // with negative offsets counted as 0 and the cropped size used; e.g. a 400 by 240
                // canvas, a 100 by 40 block at 50,30 and rotate 1 give x = 240 - 30 - 40 = 170 and
                // y = 50.
                int[] zeroPoint = new int[]{Math.max(mResultLeft, 0), Math.max(mResultTop, 0)};
                int[] totalPoint1 = new int[]{Math.max(mResultTop, 0), canvasWidth - Math.max(mResultLeft, 0) - mCurrentBlockRect.width()};
                int[] totalPoint2 = new int[]{canvasWidth - Math.max(mResultLeft, 0) - mCurrentBlockRect.width(), canvasHeight - Math.max(mResultTop, 0) - mCurrentBlockRect.height()};
                int[] totalPoint3 = new int[]{canvasHeight - Math.max(mResultTop, 0) - mCurrentBlockRect.height(), Math.max(mResultLeft, 0)};
                Point finPoint = new Point(0, 0);
                switch (rotate) {
                    case 1:
                        finPoint.x = totalPoint3[0];
                        finPoint.y = totalPoint3[1];
                        break;
                    case 2:
                        finPoint.x = totalPoint2[0];
                        finPoint.y = totalPoint2[1];
                        break;
                    case 3:
                        finPoint.x = totalPoint1[0];
                        finPoint.y = totalPoint1[1];
                        break;
                    case 0: // 未旋转
                    default:
                        finPoint.x = zeroPoint[0];
                        finPoint.y = zeroPoint[1];
                        break;
                }
                // Positions are clamped at 0 so the block never starts beyond the top or left
                // edge.
                if (finPoint.x < 0) {
                    finPoint.x = 0;
                }
                if (finPoint.y < 0) {
                    finPoint.y = 0;
                }

                // A null paint draws with default settings over whatever is already on the canvas.
                canvas.drawBitmap(mBlockBitmap, finPoint.x, finPoint.y, null);

                // 保存调试图片
                ixvodorPrinterManager.getInstance().saveDebugImage(mBlockBitmap, "block_" + (i + 1));

                // The placed block is recycled only after the debug save above has used it.
                if (!mBlockBitmap.isRecycled()) {
                    mBlockBitmap.recycle();
                }
            }

            // 生成点阵
            // 按机器宽度重组位图
            Bitmap bitmap0 = Bitmap.createBitmap(machineWidth, mSourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // bitmap0 is machineWidth = maximumWidth * 8 dots wide and as tall as the rotated
            // label, so every row later packs into exactly maximumWidth bytes.
            Canvas canvas1 = new Canvas(bitmap0);
            canvas1.drawColor(Color.TRANSPARENT);
            canvas1.setDrawFilter(mDrawFilter);

            // 居中
            int offsetWidth = (bitmap0.getWidth() - mSourceBitmap.getWidth()) / 2;
            // A narrower label is drawn at the centering offset; a wider one loses offsetWidth
            // columns on each side and the middle is mapped onto the full width, e.g. 400 wide on
            // 384 gives offset -8, and source columns 8 to 392 go to 0 to 384.
            if (offsetWidth >= 0) {
                canvas1.drawBitmap(mSourceBitmap, (float)offsetWidth, 0, null);
            } else {
                offsetWidth = Math.abs(offsetWidth);
                canvas1.drawBitmap(mSourceBitmap, new Rect(offsetWidth, 0, mSourceBitmap.getWidth() - offsetWidth, bitmap0.getHeight()), new Rect(0, 0, bitmap0.getWidth(), bitmap0.getHeight()), null);
            }

            // 释放掉位图占用内存占用资源
            if (!mSourceBitmap.isRecycled()) {
                // mSourceBitmap is the bitmap every block was drawn on, and its pixels now live in
                // bitmap0.
                mSourceBitmap.recycle();
            }

            // The list holds only bitmap0, so the loop below runs once.
            bitmapArrayList.add(bitmap0);

            // 循环解析位图
            for (int i = 0; i < bitmapArrayList.size(); i++) {
                Bitmap bitmap = bitmapArrayList.get(i);
                // 保存调试图片
                ixvodorPrinterManager.getInstance().saveDebugImage(bitmap, "label_" + (i + 1));

                int bitmapWidth = Math.min(bitmap.getWidth(), machineWidth);
                // Rows are limited to mLabelHeight, the unpadded printed length, even if the
                // bitmap is taller.
                int bitmapHeight = Math.min(bitmap.getHeight(), mLabelHeight);
                // Bytes per row, rounding a partial byte up; with bitmapWidth equal to
                // machineWidth this is maximumWidth.
                int eachMax = bitmapWidth / 8; // 每行字节数
                if ((bitmapWidth % 8) > 0) {
                    eachMax += 1;
                }

                // Rows per segment keep each uncompressed segment at or below 9120 bytes, e.g. 48
                // bytes per row gives 190 rows. With more than 9120 bytes per row this is 0, and
                // the division below throws into the outer handler, which returns null.
                int everyTimeMax = 9120 / eachMax; // 每段最大行数

                // 分段生成点阵组
                int partCount = bitmapHeight / everyTimeMax;
                // Segments are the whole chunks plus one for leftover rows; e.g. 500 rows at 190
                // per segment gives segments of 190, 190 and 120 with tops at j * 190.
                int lastUseLineCount = bitmapHeight % everyTimeMax;
                if (lastUseLineCount > 0) {
                    partCount += 1;
                }

                for (int j = 0; j < partCount; j++) {
                    ixvodorPrinterByteArrayHelper dotArray;
                    // 最后一段取实际段落
                    int everyLineCount = j == partCount - 1 ? (bitmapHeight - (j * everyTimeMax)) : everyTimeMax;
                    // The segment covers rows from j * everyTimeMax, everyLineCount rows tall and
                    // bitmapWidth wide.
                    Bitmap background = Bitmap.createBitmap(bitmap, 0, (j * everyTimeMax), bitmapWidth, everyLineCount);

                    // 创建点阵数组
                    byte[] bytes = new byte[everyLineCount * eachMax];//定义字节数组
                    int color; // 像素点

                    // 获取像素点
                    int[] bitmapArray = new int[bitmapWidth * everyLineCount];
                    // Pixels are read with stride bitmapWidth, so pixel (x, y) of the segment sits
                    // at y * bitmapWidth + x.
                    background.getPixels(bitmapArray, 0, bitmapWidth, 0, 0, bitmapWidth, background.getHeight());

                    // 取阀值
                    int dotConvertValue = ixvodorPrinterManager.dotConvertValue;

                    // 像素点二进制重组
                    for (int eachHeight = 0; eachHeight < everyLineCount; eachHeight++) {
                        StringBuilder sb = new StringBuilder(); // 用于记录二进制数字
                        for (int eachWidth = 0; eachWidth < bitmapWidth; eachWidth++) {
                            // 获取对应的像素点
                            int mPointIndex = eachHeight * bitmapWidth + eachWidth;
                            if (mPointIndex > bitmapArray.length) {
                                break;
                            }
                            // Next, each color channel becomes 0 or 0xff depending on whether it
                            // reaches dotConvertValue, and alpha is kept unchanged.
                            color = bitmapArray[mPointIndex];//获得颜色
                            // 保留透明度，各颜色通道按阀值二值化
                            color = (color & 0xFF000000) | (((color & 0xFF0000) >> 16) >= dotConvertValue ? 0xff : 0) << 16 | (((color & 0xFF00) >> 8) >= dotConvertValue ? 0xff : 0) << 8 | ((color & 0xFF) >= dotConvertValue ? 0xff : 0);

                            // 将同一行 8 个颜色获取后转为二进制
                            if (color == 0 || color == -1) {
                                sb.append("0");
                            } else {
                                sb.append("1");
                            }

                            // At a row's last pixel a partial byte is padded on the right with 0
                            // bits, so a 20-dot row ends in a byte with 4 data bits and 4 padding
                            // bits.
                            if (eachWidth == bitmapWidth - 1 && sb.length() < 8) {
                                // 打印内容小与8位时动态补全
                                int add = 8 - sb.length();
                                for (int k = 0; k < add; k++) {
                                    sb.append("0");
                                }
                            }

                            // Bits are appended leftmost first, so the leftmost dot of each group
                            // becomes bit 7 of the byte.
                            if (sb.length() == 8) {
                                //8位转为一字节
                                int key = Integer.parseInt(sb.toString(), 2);//转成一个字节

                                // The byte's column within the row is derived from eachWidth: a
                                // full byte ending at eachWidth = 8m + 7 gives m, and a padded
                                // tail at eachWidth = 19 in a 20-dot row gives 2; adding eachMax *
                                // eachHeight moves to the row's start.
                                int index = ((eachWidth + 7) / 8 * 8 + 1) / 8 - 1 + eachMax * eachHeight;
                                bytes[index] = (byte) (key & 0xFF);

                                // 低字节在前，高字节在后。交换高低字节
                                if ((index + 1) % 2 == 0) {
                                    byte temp = bytes[index - 1];
                                    bytes[index - 1] = bytes[index];
                                    bytes[index] = temp;
                                }

                                // A fresh builder starts the next group of 8 dots.
                                sb = new StringBuilder();//清空
                            }
                        }
                    }

                    // 输出分段对应高度点阵数组
                    dotArray = new ixvodorPrinterByteArrayHelper();
                    // Each segment records its dot width, its row count and its starting row
                    // within the label as top; left is always 0.
                    dotArray.setWidth(bitmapWidth);
                    dotArray.setHeight(everyLineCount);
                    dotArray.setLeft(0);
                    dotArray.setTop(j * everyTimeMax);

                    // 压缩字节流
                    bytes = LZOUtil.lzo1xCompress(bytes);

                    // The stored array holds the LZO1X-compressed bytes, not the raw packed rows.
                    dotArray.setByteArray(bytes);

                    // 添加一个分段点阵
                    resultByteArrayList.add(dotArray);

                    if (!background.isRecycled()) {
                        background.recycle();
                    }
                }

                // This bitmap is bitmap0 itself, so the later check on bitmap0 finds it already
                // recycled.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            bitmapArrayList.clear();

            // On success the caller's background bitmap is recycled and cleared, so it must be set
            // again before this label object is rendered again.
            if (labelParam.getBackground() != null && !labelParam.getBackground().isRecycled()) {
                labelParam.getBackground().recycle();
                labelParam.setBackground(null);
            }

            if (!bitmap0.isRecycled()) {
                bitmap0.recycle();
            }

            return resultByteArrayList;
        } catch (Exception e) {
            // Any failure not caught inside the block loop is logged and turns into a null result
            // instead of a partial list.
            System.out.println("生成块点阵内容异常，原因：" + e.toString());
            return null;
        }
    }
}
