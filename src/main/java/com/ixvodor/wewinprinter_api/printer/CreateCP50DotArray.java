/*
 * Renders a label description onto one bitmap and turns it into compressed 1-bit print data. The
 * description holds an optional background image and a list of text, line, rectangle-line and
 * image blocks. Each block is drawn into its own bitmap at printer scale, rotated by its own
 * angle, clipped to the layer, turned by the panel orientation and placed on the rotated
 * background. The result is centred into a bitmap exactly as wide as the print head. It is then
 * thresholded, packed eight dots per byte, cut into bands of at most 16384 bytes and
 * LZO-compressed, one list entry per band. Every call overwrites the shared static verticalScale,
 * and any exception makes the call return null.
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
 * Holds no per-instance state, so the singleton and a fresh instance behave the same; the only
 * shared state is the static verticalScale.
 */
public class CreateCP50DotArray {
    /**
     * Public and static, and overwritten with the hmm argument at the start of every call, so
     * after a call it holds that call's vertical scale rather than this initial value.
     */
    public static float verticalScale = 1.477832512315271f; // 垂直方向缩放比例
    /**
     * Volatile so that a thread reading a non-null instance outside the lock sees a fully
     * constructed object.
     */
    private static volatile CreateCP50DotArray instance = null;
    // 单例
    public static CreateCP50DotArray getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops a second thread that waited on the lock from creating another instance.
        if (instance == null) {
            synchronized (CreateCP50DotArray.class) {
                if (instance == null)
                    instance = new CreateCP50DotArray();
            }
        }
        return instance;
    }

    /**
     * 获取 图片压缩数据 数组（专为CP50打印机）
     *
     * @param labelParamHelper  贴纸参数配置
     * @param sWidthPx          实际页面纸张宽度
     * @param sHeightPx         实际页面纸张高度
     * @param panelGravityLayer 面板方向（每级顺时针90度）
     * @param wmm               水平方向缩放比例
     * @param hmm               垂直方向缩放比例
     * @param mWidth            打印机打印头宽度
     * @return 压缩后的点阵数据块列表，异常时返回null
     */
    public ArrayList<ixvodorPrinterByteArrayHelper>
    getDotArrayFromPixelsForCP50(ixvodorPrinterLabelParamHelper labelParamHelper, int sWidthPx, int sHeightPx, int panelGravityLayer, float wmm, float hmm, int mWidth) {
        try {
            verticalScale = hmm;
            ArrayList<ixvodorPrinterByteArrayHelper> byteArrayHelperArrayList = new ArrayList<>();
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            Canvas canvas;//画布
            PaintFlagsDrawFilter paintFilter;
            int layerWidth_p = 0, layerHeight_p = 0;
            int labelHeight_p;//旋转后标签的像素高度
            // The output bitmap is mWidth * 8 pixels wide, e.g. mWidth 48 gives 384 dots, and
            // every band produced below is at most this wide.
            int maxWidth_p = mWidth * 8;
            // Panel levels 1 and 3 are quarter turns, so the layer is built in the unrotated frame
            // with the axes' scales swapped, and its height, not its width, is padded, because
            // after rotation the height becomes the printed width.
            if (panelGravityLayer == 1 || panelGravityLayer == 3) {
                layerWidth_p = ixvodorPrinterManager.MathFloat(sWidthPx * hmm);
                layerHeight_p = ixvodorPrinterManager.MathFloat(sHeightPx * wmm);
                // Worked example: sHeightPx 100 and wmm 1.5 give 150, 150 % 8 = 6, so 2 is added
                // and the layer becomes 152 pixels, a whole number of bytes per printed row.
                if (layerHeight_p < 8) {//如果宽度小于8px，则将宽度设置为8px
                    layerHeight_p = 8;
                } else if (layerHeight_p % 8 > 0) {//宽度补齐为8的整数倍
                    layerHeight_p += 8 - (layerHeight_p % 8);
                }
                // Rotating by 90 or 270 degrees turns the layer width into the printed length,
                // which later caps the number of rows sent.
                labelHeight_p = layerWidth_p;
            } else {
                layerWidth_p = ixvodorPrinterManager.MathFloat(sWidthPx * wmm);
                layerHeight_p = ixvodorPrinterManager.MathFloat(sHeightPx * hmm);
                if (layerWidth_p < 8) {//如果宽度小于8px，则将宽度设置为8px
                    layerWidth_p = 8;
                } else if (layerWidth_p % 8 > 0) {//宽度补齐为8的整数倍
                    layerWidth_p += 8 - (layerWidth_p % 8);
                }
                labelHeight_p = layerHeight_p;
            }
            // Clears no flags and forces anti-aliasing and bitmap filtering on every draw through
            // a canvas that uses this filter.
            paintFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            Bitmap background;
            // A supplied background is stretched without filtering to the exact layer size, so
            // block coordinates computed below line up with it.
            if (labelParamHelper.getBackground() != null) {//背景
                background = Bitmap.createScaledBitmap(labelParamHelper.getBackground(), layerWidth_p, layerHeight_p, false);
            } else {
                background = Bitmap.createBitmap(layerWidth_p, layerHeight_p, Bitmap.Config.ARGB_8888);
            }
            Matrix matrix = new Matrix();
            // Rotation about the centre with createBitmap yields the rotated bounds, so for levels
            // 1 and 3 width and height swap, e.g. a 200x152 layer becomes 152x200.
            matrix.setRotate(panelGravityLayer * 90, background.getWidth() / 2f, background.getHeight() / 2f);
            background = Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), matrix, false);
            canvas = new Canvas(background);
            // With a background image only transparent is drawn, so the image stays visible;
            // without one the layer is filled white, which the threshold below maps to no dot.
            if (labelParamHelper.getBackground() != null) {
                canvas.drawColor(Color.TRANSPARENT);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            canvas.setDrawFilter(paintFilter);// 抗锯齿、位图过滤
            // 循环每一个block,生成canvas
            Bitmap tempBitmap;//根据每一个blockHelper的背景生成bitmap
            // Each block is drawn into its own tempBitmap and only then composited onto the shared
            // canvas, so one block's transforms never affect another's.
            for (int k = 0; k < labelParamHelper.getBlockParamList().size(); k++) {
                ixvodorPrinterBlockParamHelper blockParamHelper = labelParamHelper.getBlockParamList().get(k);//块参数
                Paint textPaint = blockParamHelper.getPaint();
                // The modulo keeps the angle under one full turn but keeps its sign, e.g. 450
                // becomes 90 and -90 stays -90.
                float blockRotate = blockParamHelper.getRotation() % 360; // 块的顺时针转角
                float textWidth = blockParamHelper.getWidth();// 默认 文字盒子的宽度
                float textHeight = blockParamHelper.getHeight();// 默认 文字盒子的高度
                float mmTextBoxLeft = blockParamHelper.getLeft();//默认 文字块原点纸张坐标左
                float mmTextBoxTop = blockParamHelper.getTop();// 默认 文字块原点纸张坐标上
                // A text block's width grows to its widest measured line, so long lines are not
                // cut at the stored box width; a text block with no lines is skipped entirely.
                if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    if (blockParamHelper.getBlockTextParamList() == null) {
                        continue;
                    }
                    for (String text : blockParamHelper.getBlockTextParamList()) {//文字块宽度取最长一行
                        float[] wh = ixvodorPrinterManager.getPaintMeasureTextSize(text, blockParamHelper.isVerticalText(), textPaint);// wp, hp of TextBox
                        textWidth = Math.max(textWidth, wh[0]);
                    }
                }
                int textPixelWidth = ixvodorPrinterManager.MathFloat(textWidth);//文字盒子像素宽度
                int textPixelHeight = ixvodorPrinterManager.MathFloat(textHeight);//文字盒子的像素高度
                int pixelBoxLeft = ixvodorPrinterManager.MathFloat(mmTextBoxLeft);//文字盒子左侧留白
                int pixelBoxTop = ixvodorPrinterManager.MathFloat(mmTextBoxTop);//文字盒子上方留白
                // Offsets are scaled with the same axis swap as the layer size, so a block keeps
                // its relative position on a quarter-turned panel.
                if (panelGravityLayer == 1 || panelGravityLayer == 3) {
                    pixelBoxLeft = ixvodorPrinterManager.MathFloat(pixelBoxLeft * hmm);
                    pixelBoxTop = ixvodorPrinterManager.MathFloat(pixelBoxTop * wmm);
                } else {
                    pixelBoxLeft = ixvodorPrinterManager.MathFloat(pixelBoxLeft * wmm);
                    pixelBoxTop = ixvodorPrinterManager.MathFloat(pixelBoxTop * hmm);
                }
                // 获取两次旋转叠加之后的旋转角度
                float totalRotation = (panelGravityLayer * 90 + blockRotate) % 360;
                int pixelWidth, pixelHeight;//文字像素平铺宽度/高度（未考虑文字块旋转的高度 rotate ：* 90/270）
                // When panel and block rotation together make a quarter turn, the box's width lies
                // along the other axis, so the scales swap; e.g. a 100x40 box with hmm 1.5 and wmm
                // 1 becomes 150x40 pixels.
                if (totalRotation == 90 || totalRotation == 270) {//竖向时宽高比例互换
                    pixelWidth = ixvodorPrinterManager.MathFloat(textPixelWidth * hmm);
                    pixelHeight = ixvodorPrinterManager.MathFloat(textPixelHeight * wmm);
                } else {
                    pixelWidth = ixvodorPrinterManager.MathFloat(textPixelWidth * wmm);//文字像素平铺宽度（未考虑文字块旋转的宽度 rotate ：* 90/270）
                    pixelHeight = ixvodorPrinterManager.MathFloat(textPixelHeight * hmm);//文字像素平铺高度（未考虑文字块旋转的高度 rotate ：* 90/270）
                }
                // A block whose scaled size is zero or negative is not drawn or placed at all.
                if (pixelWidth > 0 && pixelHeight > 0) {
                    tempBitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);//平铺文字bitmap（未考虑文字块旋转的原始尺寸）
                    Canvas textCanvas = new Canvas(tempBitmap);
                    textCanvas.drawColor(0);//透明背景
                    // The canvas scale matches the bitmap scale chosen above, so all drawing below
                    // uses unscaled block units and still fills the whole bitmap.
                    if (totalRotation == 90 || totalRotation == 270) {
                        textCanvas.scale(hmm, wmm);
                    } else {
                        textCanvas.scale(wmm, hmm);// 按横纵比例缩放坐标系
                    }
                    if (blockParamHelper.getViewType() != ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                        textCanvas.setDrawFilter(paintFilter);//非文本块使用绘制过滤
                    }
                    if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text && blockParamHelper.getBlockTextParamList() != null) {
                        try {
                            // Text is drawn with anti-aliasing and dithering off so glyph edges
                            // stay hard instead of producing grey pixels that the later threshold
                            // would split unpredictably.
                            textPaint.setAntiAlias(false);
                            textPaint.setDither(false);
                            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                            // The number of lines is the box height divided by the first line's
                            // measured height, e.g. 60 / 20 = 3. It is then clamped between 1 and
                            // the number of strings, so a short box still shows one line and
                            // missing strings are never read.
                            int lineNum = Math.round(textPixelHeight / ixvodorPrinterManager.getPaintMeasureTextSize(blockParamHelper.getBlockTextParamList()[0], blockParamHelper.isVerticalText(), textPaint)[1]);
                            if (lineNum < 1) {
                                lineNum = 1;
                            }//行数至少为 1
                            if (lineNum > blockParamHelper.getBlockTextParamList().length) {
                                lineNum = blockParamHelper.getBlockTextParamList().length;
                            }
                            // Integer division, so any remainder is left unused at the bottom,
                            // e.g. 61 / 3 gives 20-pixel lines.
                            int lineHeight = textPixelHeight / lineNum;// 每一行的高度
                            Rect boxRect = new Rect(0, 0, textPixelWidth, lineHeight);// 单行文字区域
                            // Centres the glyphs vertically in one line: ascent is negative, so
                            // with line height 20, ascent -15 and descent 4 the baseline is 10 +
                            // 5.5 = 15.5.
                            float baseline = (boxRect.height() / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f);
                            float heightLength = 0;// 已绘制行的累计高度
                            // 判断字体是竖版文字还是横板文字展示
                            if (blockParamHelper.isVerticalText()) {
                                // In vertical mode each string becomes a column of single
                                // characters stacked along the rotated axis, and a null string is
                                // skipped without advancing heightLength.
                                for (int line = 0; line < lineNum; line++) {
                                    String text = blockParamHelper.getBlockTextParamList()[line];
                                    if (text == null) {
                                        continue;
                                    }
                                    // 根据对齐方式计算文字偏移
                                    Paint.Align align = blockParamHelper.getPaintTextAlign();
                                    float left;//文字摆放位置
                                    // Alignment is computed by hand here from the measured width
                                    // while the paint is forced to LEFT; the block's own alignment
                                    // is put back after the column is drawn.
                                    if (align != Paint.Align.LEFT) {
                                        textPaint.setTextAlign(Paint.Align.LEFT);
                                        if (align == Paint.Align.CENTER) {
                                            left = (textPixelWidth - ixvodorPrinterManager.getPaintMeasureTextSize(text, blockParamHelper.isVerticalText(), textPaint)[0]) / 2f;//此代码的|[0]|指文字的实际宽度
                                        } else {
                                            left = textPixelWidth - ixvodorPrinterManager.getPaintMeasureTextSize(text, blockParamHelper.isVerticalText(), textPaint)[0];
                                        }
                                    } else {
                                        left = 0;
                                    }
                                    // save and restore scope the rotate and translate to this one
                                    // column, so the next column starts from the plain scaled
                                    // canvas.
                                    textCanvas.save();
                                    textCanvas.rotate(-90, 0, heightLength);//逆时针旋转90度
                                    textCanvas.translate(-boxRect.height(), left);
                                    float wordHeight = 0;//已写字符的累计高度
                                    for (int c = 0; c < text.length(); c++) {
                                        char chr = text.charAt(c);
                                        float[] measureWh = ixvodorPrinterManager.getPaintMeasureFontSize(chr, blockParamHelper.isVerticalText(), textPaint); // 仅单个字符
                                        // The baseline is recomputed per character from that
                                        // character's measured extent, so mixed-width characters
                                        // are each centred in their own cell.
                                        baseline = (measureWh[0] / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f);
                                        textCanvas.drawText(String.valueOf(chr), 0, heightLength + wordHeight + baseline, textPaint);
                                        if (blockParamHelper.getPaintTextUnderLine()) {// 底部下划线
                                            Paint shapePaint = new Paint();
                                            shapePaint.setStrokeWidth(2);  //线条宽度
                                            float stopX = measureWh[1];
                                            float startX = 0;
                                            // At a block rotation of exactly 180 the underline
                                            // endpoints are swapped; the same segment is drawn,
                                            // only its direction changes.
                                            if (blockRotate == 180f) {
                                                startX = measureWh[1];
                                                stopX = 0;
                                            }
                                            textCanvas.drawLine(startX, heightLength + wordHeight + measureWh[0] - 2, stopX, heightLength + wordHeight + measureWh[0] - 2, shapePaint); //画字体下面的横线
                                        }
                                        // Characters advance by their own measured extent, so the
                                        // column length is the sum of the per-character sizes.
                                        wordHeight += measureWh[0];
                                    }
                                    textCanvas.restore();
                                    textPaint.setTextAlign(align);//恢复文字显示对齐方式
                                    heightLength += boxRect.height();
                                }
                            } else {
                                // Only non-null strings are drawn and advance heightLength, so a
                                // null entry leaves no blank line.
                                for (int line = 0; line < lineNum; line++) {
                                    String text = blockParamHelper.getBlockTextParamList()[line];
                                    if (text != null) {
                                        float sk;//倾斜文字的水平偏移
                                        // Skewed text leans by tan of the skew magnitude times the
                                        // line height, e.g. skew 0.25 and height 20 give about 5.1
                                        // pixels, and centre or right alignment is pulled back by
                                        // that lean.
                                        if (textPaint.getTextSkewX() != 0.0f) {
                                            int h = boxRect.height();
                                            sk = (float) Math.tan(Math.abs(textPaint.getTextSkewX())) * h;
                                        } else {
                                            sk = 0;
                                        }
                                        float left = 0;
                                        // The paint keeps the block's alignment, so left is the
                                        // anchor drawText aligns to: the box centre for CENTER and
                                        // the right edge for RIGHT.
                                        switch (blockParamHelper.getPaintTextAlign()) {//文本对齐
                                            case LEFT:
                                                left = 0;
                                                break;
                                            case CENTER:
                                                left = boxRect.width() / 2f - sk / 2f;
                                                break;
                                            case RIGHT:
                                                left = boxRect.width() - sk;
                                                break;
                                            default:
                                                break;
                                        }
                                        textCanvas.drawText(text, left, heightLength + baseline, textPaint);
                                        if (blockParamHelper.getPaintTextUnderLine()) {// 底部下划线
                                            Paint shapePaint = new Paint();
                                            shapePaint.setStrokeWidth(2);  //线条宽度
                                            float lineY = boxRect.height() + heightLength - 2;// 与文字底部空2px
                                            float startX = 0;
                                            switch (blockParamHelper.getPaintTextAlign()) {//文本对齐
                                                case LEFT:
                                                    startX = left;
                                                    break;
                                                case CENTER:
                                                    // The underline start is recovered from the anchor
                                                    // by subtracting half or all of the text width; e.g.
                                                    // anchor 50 and text width 40 give a line from 30 to
                                                    // 70.
                                                    startX = left - textPaint.measureText(text) / 2f;
                                                    break;
                                                case RIGHT:
                                                    startX = left - textPaint.measureText(text);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            textCanvas.drawLine(
                                                    startX,//起始X左下角
                                                    lineY,
                                                    startX + textPaint.measureText(text),
                                                    lineY, // 画字体下面的横线
                                                    shapePaint);
                                        }
                                        heightLength += boxRect.height();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            System.out.println("重写文本至图片异常，原因：" + ex.toString());
                        }
                    }
                    // Matches every view type whose name ends in "line", covering both plain lines
                    // and rectangle outlines.
                    if (blockParamHelper.getViewType().toString().endsWith("line")) {//绘制线条或线框
                        try {
                            Paint shapePaint = new Paint();
                            shapePaint.setStrokeWidth(blockParamHelper.getLineWidth());  //线条或者线框宽度
                            shapePaint.setAntiAlias(true); //无锯齿
                            shapePaint.setStyle(Paint.Style.STROKE); //空心
                            // A stroke is centred on its path, so insetting by half the line width
                            // keeps the top of the stroke inside the bitmap instead of clipping
                            // it.
                            float offsetHalf = blockParamHelper.getLineWidth() / 2f;
                            Path path = new Path(); //路径
                            if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                                // For width 100, height 50 and line width 4: offsetHalf is 2, the
                                // right edge is 98, the bottom is 48 and the top and left edges
                                // sit at 2.
                                int pixelRight = ixvodorPrinterManager.MathFloat(textWidth + 0 - offsetHalf);
                                int pixelBottom = ixvodorPrinterManager.MathFloat(textHeight + offsetHalf - offsetHalf * 2);
                                path.moveTo(0, offsetHalf); // 此点为多边形的起点
                                path.lineTo(pixelRight, offsetHalf); //矩形右上角
                                path.lineTo(pixelRight, pixelBottom); //矩形右下角
                                path.lineTo(0 + offsetHalf, pixelBottom); //矩形左下角
                                path.lineTo(0 + offsetHalf, offsetHalf); //回到矩形左上角
                            } else {
                                path.moveTo(0, offsetHalf); // 此点为多边形的起点
                                path.lineTo(textPixelWidth + 0, offsetHalf);
                            }
                            textCanvas.drawPath(path, shapePaint);
                        } catch (Exception ex) {
                            System.out.println("重绘线、线框至图片异常，原因：" + ex.toString());
                        }
                    }
                    // An image block with no bitmap, or a failed copy or draw, skips placement for
                    // that block.
                    if (blockParamHelper.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                        Paint shapePaint = new Paint();
                        shapePaint.setStrokeWidth(1);  //线条宽度
                        shapePaint.setAntiAlias(true); //无锯齿
                        shapePaint.setStyle(Paint.Style.FILL); //实心
                        if (blockParamHelper.getBitmap() != null) {
                            // The draw works on a mutable ARGB copy, so the finally block below
                            // recycles only the copy and never the caller's bitmap.
                            Bitmap drawBitmap = blockParamHelper.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            if (drawBitmap != null) {
                                try {
                                    Matrix m = new Matrix();
                                    // The image is shrunk by the scale multiple and centred in the
                                    // box; e.g. a 150x150 bitmap with multiple 3 in a 100x100 box
                                    // is drawn 50x50 at (25, 25).
                                    m.postScale(1 / blockParamHelper.getImageScaleMultiple(),
                                            1 / blockParamHelper.getImageScaleMultiple());
                                    float left = (textPixelWidth - drawBitmap.getWidth() / blockParamHelper.getImageScaleMultiple()) / 2f,
                                            top = (textPixelHeight - drawBitmap.getHeight() / blockParamHelper.getImageScaleMultiple()) / 2f;
                                    m.postTranslate(left, top);
                                    textCanvas.drawBitmap(drawBitmap, m, shapePaint);
                                    m.postTranslate(-left, -top);
                                } catch (Exception ex) {
                                    System.out.println("重写图像至图片异常，原因：" + ex.toString());
                                    // The finally block still runs before continue takes effect,
                                    // so the copy is recycled even when the draw fails.
                                    continue;
                                } finally {
                                    if (!drawBitmap.isRecycled()) {
                                        drawBitmap.recycle();
                                    }
                                }
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }
                    // Rotation about the centre by an angle that is not a quarter turn enlarges
                    // the bitmap to the rotated bounds, and that larger size is what gets placed
                    // below.
                    Matrix m = new Matrix();
                    m.setRotate(blockRotate, tempBitmap.getWidth() / 2f, tempBitmap.getHeight() / 2f);
                    tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), m, false);//根据盒子旋转角度旋转bitmap
                    // The block rectangle lives in the unrotated layer frame, the same frame used
                    // for the layer size above.
                    Rect canvasRect = new Rect(0, 0, layerWidth_p, layerHeight_p), blockRect = new Rect(pixelBoxLeft, pixelBoxTop, pixelBoxLeft + tempBitmap.getWidth(), pixelBoxTop + tempBitmap.getHeight());
                    // 取文字块在画布范围内的部分
                    blockRect = ixvodorPrinterManager.getNewBlockRect(canvasRect, blockRect);
                    // A block lying wholly outside the layer is dropped after its bitmap is freed.
                    if (blockRect.isEmpty()) {
                        if (!tempBitmap.isRecycled()) {
                            tempBitmap.recycle();
                        }
                        continue;
                    }
                    // The crop origin is the clipped rectangle's offset from the block's own
                    // origin; e.g. a block at x -10 clipped to start at 0 is cropped from column
                    // 10 of its bitmap.
                    Bitmap cropBitmap = Bitmap.createBitmap(tempBitmap, blockRect.left - pixelBoxLeft, blockRect.top - pixelBoxTop, blockRect.width(), blockRect.height(), null, false);
                    if (!tempBitmap.isRecycled()) {
                        tempBitmap.recycle();
                    }
                    tempBitmap = cropBitmap;// 截取画布区域内的部分
                    m = new Matrix();
                    // The cropped piece is turned by the same quarter turns as the background, so
                    // it matches the already rotated canvas.
                    m.setRotate(panelGravityLayer * 90, tempBitmap.getWidth() / 2f, tempBitmap.getHeight() / 2f);
                    tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), m, false);//根据面板方向旋转bitmap
                    // The four values are the block's left, top, right margin and bottom margin in
                    // the unrotated frame; a quarter turn maps one margin onto each new axis.
                    int m0TopPosition_Y = Math.max(pixelBoxTop, 0), m0LeftPosition_X = Math.max(pixelBoxLeft, 0);
                    int[] temp = new int[]{m0LeftPosition_X, m0TopPosition_Y, layerWidth_p - m0LeftPosition_X - blockRect.width(), layerHeight_p - m0TopPosition_Y - blockRect.height()};//针对原点的四个摆放位置
                    Point vPoint = new Point(0, 0);
                    //根据面板方向选择摆放位置
                    switch (panelGravityLayer) {
                        // Under a clockwise quarter turn the old bottom margin becomes the new x
                        // and the old left becomes the new y; levels 2 and 3 follow the same
                        // mapping for 180 and 270 degrees.
                        case 1:
                            vPoint.x = temp[3];
                            vPoint.y = temp[0];
                            break;
                        case 2:
                            vPoint.x = temp[2];
                            vPoint.y = temp[3];
                            break;
                        case 3:
                            vPoint.x = temp[1];
                            vPoint.y = temp[2];
                            break;
                        default:
                            vPoint.x = temp[0];
                            vPoint.y = temp[1];
                            break;
                    }
                    //坐标不能为负
                    if (vPoint.x < 0) {
                        // A negative margin, for example from a block overhanging the layer, is
                        // clamped so the piece is drawn flush with the edge.
                        vPoint.x = 0;
                    }
                    if (vPoint.y < 0) {
                        vPoint.y = 0;
                    }
                    canvas.drawBitmap(tempBitmap, vPoint.x, vPoint.y, null);
                    // Passes each placed block to the manager's debug image hook under the names
                    // block_1, block_2 and so on.
                    ixvodorPrinterManager.getInstance().saveDebugImage(tempBitmap, "block_" + (k + 1));
                    if (!tempBitmap.isRecycled()) {
                        tempBitmap.recycle();
                    }
                }
            }
            // 每个数据块的最大字节数
            int splitEverySize = 16384;
            // 重写主背景
            Bitmap imgBitmap = Bitmap.createBitmap(maxWidth_p, background.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas imgCanvas = new Canvas(imgBitmap);
            imgCanvas.drawColor(Color.TRANSPARENT);
            imgCanvas.setDrawFilter(paintFilter);
            // Centres the label on the head; e.g. a 384-pixel head and a 304-pixel label give an
            // offset of 40.
            int m0LeftPosition_X = (imgBitmap.getWidth() - background.getWidth()) / 2;//水平居中偏移
            if (m0LeftPosition_X >= 0) {
                imgCanvas.drawBitmap(background, m0LeftPosition_X, 0, null);
            } else {
                // For a wider label both sides are trimmed equally; e.g. 400 on a 384 head gives
                // -8, so source columns 8 to 392 are drawn one-to-one into 0 to 384.
                int cropWidth = Math.abs(m0LeftPosition_X);
                Rect leftRect = new Rect(cropWidth, 0, background.getWidth() - cropWidth, imgBitmap.getHeight());
                imgCanvas.drawBitmap(background, leftRect, new Rect(0, 0, imgBitmap.getWidth(), imgBitmap.getHeight()), null);
            }
            if (!background.isRecycled()) {
                background.recycle();
            }
            // Only one bitmap is ever added, so the loop below runs once, and its bands are listed
            // in order from top to bottom.
            bitmaps.add(imgBitmap);
            for (int k = 0; k < bitmaps.size(); k++) {
                background = bitmaps.get(k);
                ixvodorPrinterManager.getInstance().saveDebugImage(background, "label_" + (k + 1));
                // The height is capped at the label length computed from the layer, which is also
                // the rotated background's height.
                int width = Math.min(background.getWidth(), maxWidth_p);//方便压缩图片
                int height = Math.min(background.getHeight(), labelHeight_p);//方便压缩图片
                // Bytes per row round up, e.g. 20 pixels need 3 bytes.
                int bytewidth = width / 8;
                if (width % 8 > 0) {
                    bytewidth++;
                }
                // Each band holds as many rows as fit in 16384 uncompressed bytes; with 48 bytes
                // per row 16384 / 48 = 341.33, which MathFloat converts to the row limit.
                int maxHeight = ixvodorPrinterManager.MathFloat((float) splitEverySize / bytewidth);
                // The band count rounds up, and the last band takes only the remaining rows, e.g.
                // 800 rows in 341-row bands give bands of 341, 341 and 118.
                int rowCount = height / maxHeight;
                if (height % maxHeight > 0) {
                    rowCount++;
                }
                for (int row = 0; row < rowCount; row++) {
                    int rowHeight = row == rowCount - 1 ? height - row * maxHeight : maxHeight;
                    int offsetY = row * maxHeight;
                    Bitmap temp = Bitmap.createBitmap(background, 0, offsetY, width, rowHeight);
                    byte[] bytePixels = new byte[bytewidth * rowHeight];
                    int[] pixels = new int[width * rowHeight];
                    temp.getPixels(pixels, 0, width, 0, 0, width, temp.getHeight());
                    StringBuilder byteTexts = new StringBuilder();
                    // Each colour channel is compared with the manager's dotConvertValue, so
                    // changing that value makes the whole label darker or lighter.
                    int deepPPI = ixvodorPrinterManager.dotConvertValue;// 颜色分量的黑白阈值
                    for (int j = 0; j < rowHeight; j++) {
                        byteTexts = new StringBuilder();
                        for (int i = 0; i < width; i++) {
                            if (j * width + i > pixels.length) {
                                break;
                            }
                            int pixel = pixels[j * width + i];
                            // Alpha is kept while each colour channel snaps to 0 or 255, e.g. with
                            // a threshold of 128 the pixel 0xFF808080 becomes 0xFFFFFFFF and
                            // 0xFF7F7F7F becomes 0xFF000000.
                            int newPixel = ((pixel & 0xff000000) >> 24 << 24)
                                    | ((((pixel & 0x00ff0000) >> 16) >= deepPPI ? 255 : 0) << 16)
                                    | ((((pixel & 0x0000ff00) >> 8) >= deepPPI ? 255 : 0) << 8)
                                    | (((pixel & 0x000000ff) >= deepPPI ? 255 : 0));
                            // Only fully transparent black (0) and opaque white (-1) give no dot;
                            // opaque black and any mixed result set a dot.
                            if (newPixel != 0 && newPixel != -1) {
                                byteTexts.append("1");
                            } else {
                                byteTexts.append("0");
                            }
                            // Pads the final partial byte of each row with zero bits, e.g. width
                            // 20 leaves 4 bits at i = 19, which become one full byte.
                            if (i == width - 1 && byteTexts.length() < 8) {
                                int lastWords = 8 - byteTexts.length();
                                for (int k2 = 0; k2 < lastWords; k2++) {
                                    byteTexts.append("0");
                                }
                            }//行末 若不足8位补全
                            if (byteTexts.length() == 8) {
                                int n = Integer.parseInt(byteTexts.toString(), 2);
                                // The index equals i / 8 at each byte end, e.g. i = 7, 15 and 19
                                // map to bytes 0, 1 and 2 of row j, and the first pixel lands in
                                // the most significant bit because the bit string is parsed from
                                // the left.
                                bytePixels[(((i + 7) / 8 * 8 + 1) / 8 - 1) + bytewidth * j] = (byte) (n & 0xFF);
                                byteTexts = new StringBuilder();
                            }
                        }
                    }
                    // Each entry records its width, row count and vertical offset so the receiver
                    // can place the band; the left offset is always 0 because each band spans the
                    // full head width.
                    ixvodorPrinterByteArrayHelper ixvodorPrinterByteArrayHelper = new ixvodorPrinterByteArrayHelper();
                    ixvodorPrinterByteArrayHelper.setWidth(width);
                    ixvodorPrinterByteArrayHelper.setHeight(rowHeight);
                    ixvodorPrinterByteArrayHelper.setLeft(0);
                    ixvodorPrinterByteArrayHelper.setTop(offsetY);
                    // Only the packed bitmap bytes are LZO1X-compressed; the size fields travel
                    // uncompressed in the helper.
                    ixvodorPrinterByteArrayHelper.setByteArray(LZOUtil.lzo1xCompress(bytePixels));
                    byteArrayHelperArrayList.add(ixvodorPrinterByteArrayHelper);
                    if (!temp.isRecycled()) {
                        temp.recycle();
                    }
                }
                if (!background.isRecycled()) {
                    background.recycle();
                }
                background = null;
            }
            bitmaps.clear();
            // The caller's background is consumed: it is recycled and cleared on the label
            // parameters, so it cannot be reused after this call.
            if (labelParamHelper.getBackground() != null && !labelParamHelper.getBackground().isRecycled()) {
                labelParamHelper.getBackground().recycle();
                labelParamHelper.setBackground(null);
            }
            // imgBitmap is the same object already recycled in the band loop, so the check
            // prevents a second recycle.
            if (!imgBitmap.isRecycled()) {
                imgBitmap.recycle();
            }
            return byteArrayHelperArrayList;
        } catch (Exception ex) {
            // Any failure anywhere in rendering or packing ends up here and returns null instead
            // of a partial list.
            System.out.println("生成块点阵内容异常，原因：" + ex.toString());
            return null;
        }
    }
}
