/*
 * Builds the XML label description for a P70-type printer from a label parameter object. It writes
 * an info section with the scaled label size and gap, then one content element each for the
 * background, each text block, each line or rectangle and each image. Text goes out as text with
 * position, box size, alignment, font code, style, size, quarter-turn rotation and joined lines.
 * Lines, rectangles, images and the background are drawn into bitmaps, rotated and embedded as
 * Base64 with type 6. Block positions are remapped for the label orientation, and sizes are scaled
 * by scale and verticalScale, with the axes swapped for orientations 1 and 3.
 */
package com.ixvodor.wewinprinter_api.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.Xml;

import com.ixvodor.wewinprinter_api.ixvodorPrinterBlockParamHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterByteArrayHelper;
import com.ixvodor.wewinprinter_api.ixvodorPrinterLabelParamHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterBitmapHelper;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterTTFAttributesParser;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * The only state is the static verticalScale. getInstance hands out one shared object, but the
 * builder method keeps everything else in locals, so each call starts from the given parameters.
 */
public class CreateP70DotArray {
    /**
     * Declared volatile so the double-checked lock in getInstance never publishes a partly
     * constructed instance to another thread.
     */
    private volatile static CreateP70DotArray sharedInstance = null;

    /**
     * The unsynchronised check keeps later calls lock-free. The second check inside the lock stops
     * two threads that both saw null from creating two instances.
     */
    public static CreateP70DotArray getInstance() {
        if (sharedInstance == null) {
            synchronized (CreateP70DotArray.class) {
                if (sharedInstance == null) {
                    sharedInstance = new CreateP70DotArray();
                }
            }
        }
        return sharedInstance;
    }

    /**
     * Holds the verticalScale of the most recent call, since every call overwrites it before
     * building, and concurrent calls share this one value. The method itself reads only its
     * parameter of the same name, which shadows this field.
     */
    public static float verticalScale = 1.0f;

    /**
     * 获取xml标签对象
     * @param labelParam 打印的标签参数
     * @param labelWidth 标签宽度 不考虑旋转角度的基础下
     * @param labelHeight 标签高度
     * @param labelOrientation 标签打印方向
     * @param scale 画布初始缩放
     * @param verticalScale 纵轴缩放
     * @param printWidthInDot 打印宽度（乘以8为点数）
     * @param gap 标签间隙
     */
    public ArrayList<ixvodorPrinterByteArrayHelper> getXmlDataArrayFromParamsForP70(final ixvodorPrinterLabelParamHelper labelParam,
                                                                                  int labelWidth, int labelHeight, int labelOrientation,
                                                                                  float scale, float verticalScale, int printWidthInDot, int gap) {
        //输出的Byte数组
        ArrayList<ixvodorPrinterByteArrayHelper> xmlByteArray = new ArrayList<>();
        // Any exception while building, drawing or encoding lands in the outer catch, which
        // returns null rather than a partial list, so callers must check for null.
        try {

            /* 初始化成员变量 start */
            CreateP70DotArray.verticalScale = verticalScale;
            //打印总宽度，单位：点
            int printWidth = printWidthInDot * 8;
            // 创建xml标签对象
            String newLine = System.getProperty("line.separator");
            // The serializer writes into this in-memory buffer. The newline text nodes between
            // tags only lay the output out one element per line.
            StringWriter sw = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(sw);
            serializer.startDocument("UTF-8", null);
            serializer.text(newLine);
            serializer.startTag(null, "label");
            serializer.text(newLine);
            serializer.startTag(null, "info");
            serializer.text(newLine);
            // The orientation counts quarter turns. Values 1 and 3 swap the label axes, and the
            // same test recurs for positions, line and image canvases, and font size.
            int isVertical = labelOrientation;
            // The new width is the old height times scale, the new height is the old width times
            // verticalScale, and the height is clamped to printWidth. Example: width 300, height
            // 200, scale 1, verticalScale 1.5 and printWidth 384 give width 200 and height 450,
            // clamped to 384.
            if (isVertical == 1 || isVertical == 3) {
                int rotatedWidth = ixvodorPrinterManager.MathFloat(labelHeight * scale);
                labelHeight = ixvodorPrinterManager.MathFloat(labelWidth * verticalScale);
                labelWidth = rotatedWidth;
                if (labelHeight > printWidth) {
                    labelHeight = printWidth;
                }
            } else {
                // Orientations 0 and 2 keep the axes and clamp the width instead. The final
                // labelWidth and labelHeight feed the info section and every remapped block corner
                // below.
                labelWidth = ixvodorPrinterManager.MathFloat(labelWidth * scale);
                labelHeight = ixvodorPrinterManager.MathFloat(labelHeight * verticalScale);
                if (labelWidth > printWidth) {
                    labelWidth = printWidth;
                }
            }


            serializer.startTag(null, "width");
            serializer.text(labelWidth + "");
            serializer.endTag(null, "width");
            serializer.text(newLine);
            serializer.startTag(null, "height");
            serializer.text(labelHeight + "");
            serializer.endTag(null, "height");
            serializer.text(newLine);
            serializer.startTag(null, "gap");
            serializer.text(gap + "");
            serializer.endTag(null, "gap");
            serializer.text(newLine);
            serializer.endTag(null, "info");
            serializer.text(newLine);
            serializer.startTag(null, "data");
            serializer.text(newLine);

            //处理底图，存在则打印，并且计算角度，不存在不做处理
            if (labelParam.getBackground() != null) {
                // The background is turned by the label's quarter turns about its centre.
                // createBitmap with a rotation matrix sizes the result to the rotated bounds, so w
                // and h come from the rotated copy. It is written at 0,0 before any block.
                int bitmapWidth = labelParam.getBackground().getWidth(), bitmapHeight = labelParam.getBackground().getHeight();

                Matrix matrix = new Matrix();
                matrix.setRotate(labelOrientation * 90, (float) (bitmapWidth / 2.0), (float) (bitmapHeight / 2.0));
                Bitmap rotatedImg = Bitmap.createBitmap(labelParam.getBackground(), 0, 0, bitmapWidth, bitmapHeight, matrix, false);
                serializer.startTag(null, "content");
                serializer.text(newLine);
                serializer.startTag(null, "type");
                serializer.text("6"); //图片为6
                serializer.endTag(null, "type");
                serializer.text(newLine);
                serializer.startTag(null, "x");
                serializer.text("0");
                serializer.endTag(null, "x");
                serializer.text(newLine);
                serializer.startTag(null, "y");
                serializer.text("0");
                serializer.endTag(null, "y");
                serializer.text(newLine);
                serializer.startTag(null, "w");
                serializer.text(rotatedImg.getWidth() + "");
                serializer.endTag(null, "w");
                serializer.text(newLine);
                serializer.startTag(null, "h");
                serializer.text(rotatedImg.getHeight() + "");
                serializer.endTag(null, "h");
                serializer.text(newLine);
                serializer.startTag(null, "msg");
                serializer.text(ixvodorPrinterBitmapHelper.Bitmap2Base64String(rotatedImg));
                serializer.endTag(null, "msg");
                serializer.text(newLine);
                serializer.endTag(null, "content");
                serializer.text(newLine);
                // The rotated copy and the caller's background are both recycled, and the
                // background is cleared on labelParam, so a second call with the same labelParam
                // emits no background.
                if (!rotatedImg.isRecycled()) {
                    rotatedImg.recycle();
                }
                if (!labelParam.getBackground().isRecycled()) {
                    labelParam.getBackground().recycle();
                    labelParam.setBackground(null);
                }
            }

            // One draw filter is shared by every line and image canvas below. It adds
            // anti-aliasing and bitmap filtering to each draw without clearing any flags.
            PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG);
            // Blocks are emitted in list order. A continue inside the loop skips only the current
            // block.
            for (int i = 0; i < labelParam.getBlockParamList().size(); i++) {
                // 集合中取出单个对象
                ixvodorPrinterBlockParamHelper l = labelParam.getBlockParamList().get(i);
                Paint p = l.getPaint();  //获取画笔
                float angle = l.getRotation();//获取旋转角度
                // Java's remainder keeps the sign, so -90 stays -90 and 450 becomes 90. Only exact
                // values of 90 or 270 count as sideways in the checks below.
                angle = angle % 360;//旋转角度
                float drawTextWidth = l.getWidth();//宽度
                float drawTextHeight = l.getHeight();//高度
                float left = l.getLeft();//横坐标
                float top = l.getTop();//纵坐标

                // For text, the box width grows to the widest line as measured with the block's
                // own paint, so over-long text still gets a box that fits it, while the height is
                // unchanged. A text block with a null or empty line array is skipped before
                // anything is written.
                if (l.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    // 无文字内容的文本块不输出
                    if (l.getBlockTextParamList() == null || l.getBlockTextParamList().length <= 0) continue;
                    for (String oftext : l.getBlockTextParamList()) {
                        if (oftext == null) continue;
                        float textWidth = p.measureText(oftext);
                        if ((textWidth) > drawTextWidth) {
                            drawTextWidth = textWidth;
                        }
                    }
                }

                // The 5-unit padding is added before scaling. The unscaled blockWidth and
                // blockHeight are also used for the text line count, the plain line length and the
                // image centring.
                int blockWidth = ixvodorPrinterManager.MathFloat(drawTextWidth) + 5;//增加string补偿差值
                int blockHeight = ixvodorPrinterManager.MathFloat(drawTextHeight) + 5;//增加string补偿差值

                //四个点的坐标 , 单位：点。(点：指标签打印数据点的像素，不是标签排版时的像素点值)
                int px = ixvodorPrinterManager.MathFloat(left);
                int py = ixvodorPrinterManager.MathFloat(top);
                // Position scaling follows the label size scaling: with the axes swapped, x uses
                // verticalScale and y uses scale.
                if (isVertical == 1 || isVertical == 3) {
                    px = ixvodorPrinterManager.MathFloat(px * verticalScale);
                    py = ixvodorPrinterManager.MathFloat(py * scale);
                } else {
                    px = ixvodorPrinterManager.MathFloat(px * scale);
                    py = ixvodorPrinterManager.MathFloat(py * verticalScale);
                }

                //旋转后对应的图片旋转角度 , 单位：度
                float angle1 = angle + labelOrientation * 90;
                //合成角度判断
                float composedAngle = angle1 % 360;

                // A sideways composed rotation puts the block's width along the other axis, so the
                // width takes verticalScale and the height takes scale. Example: blockWidth 105
                // with verticalScale 1.5 at 90 degrees gives about 157.5 before MathFloat.
                int pw;
                int ph;
                //根据放大比率计算真实宽高
                if (composedAngle == 90 || composedAngle == 270) {
                    pw = ixvodorPrinterManager.MathFloat(blockWidth * verticalScale);
                    ph = ixvodorPrinterManager.MathFloat(blockHeight * scale);
                } else {
                    pw = ixvodorPrinterManager.MathFloat(blockWidth * scale);
                    ph = ixvodorPrinterManager.MathFloat(blockHeight * verticalScale);
                }


                // All three hold the block's own angle, not the composed one, so each corner
                // formula subtracts pw or ph depending only on whether the block itself is turned
                // 90 or 270 degrees.
                float angle2 = angle;//左90度位置时的角度
                float angle3 = angle;//向下翻转时的角度
                float angle4 = angle;//右90度位置时的角度

                // p2 is the unrotated top-left corner, with negatives raised to 0. p3, p5 and p4
                // give the same corner after the label turns 270, 180 and 90 degrees: each
                // measures from the far edge and subtracts the block's extent along that axis.
                int[] p2 = new int[]{
                        Math.max(px, 0),
                        Math.max(py, 0)
                };
                int[] p3 = new int[]{// 270°
                        Math.max(py, 0),
                        labelHeight - Math.max(px, 0) - (angle2 == 90 || angle2 == 270 ? ph : pw)
                };
                // Example for orientation 2: labelWidth 400, labelHeight 240, px 50, py 20, pw
                // 100, ph 40 and angle 0 give (400-50-100, 240-20-40) = (250, 180).
                int[] p5 = new int[]{// 180°
                        labelWidth - Math.max(px, 0) - (angle3 == 90 || angle3 == 270 ? ph : pw),
                        labelHeight - Math.max(py, 0) - (angle3 == 90 || angle3 == 270 ? pw : ph)
                };
                // Used for orientation 1, where labelWidth is already the swapped width. Example:
                // labelWidth 240, py 20, ph 40, px 50 and angle 0 give (240-20-40, 50) = (180,
                // 50).
                int[] p4 = new int[]{// 90°
                        labelWidth - Math.max(py, 0) - (angle4 == 90 || angle4 == 270 ? pw : ph),
                        Math.max(px, 0)
                };
                int p2x = p2[0];
                int p2y = p2[1];
                // Orientation 0, and any value other than 1, 2 or 3, keeps the unrotated p2
                // corner.
                switch (labelOrientation) {
                    case 1:
                        p2x = p4[0];
                        p2y = p4[1];
                        break;
                    case 2:
                        p2x = p5[0];
                        p2y = p5[1];
                        break;
                    case 3:
                        p2x = p3[0];
                        p2y = p3[1];
                        break;
                }
                // A block that reaches past the far edge yields a negative corner. It is pinned to
                // the label's edge so no negative coordinate is written.
                if (p2x < 0) {
                    p2x = 0;
                }
                if (p2y < 0) {
                    p2y = 0;
                }

                int[] outps = new int[]{p2x, p2y};
                // The cast truncates the composed angle. Text turns it into a quarter-turn count,
                // while lines and images rotate by the float angle1 instead.
                int leangle1 = (int) composedAngle;
                if (l.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.text) {
                    if (l.getBlockTextParamList() == null) continue;

                    // Integer division turns degrees into quarter turns, so 270 becomes 3. Any
                    // remainder under 90 degrees is dropped.
                    leangle1 = leangle1 / 90;
                    // The coordinates are written from floats, so they appear with a decimal part
                    // such as 250.0, whereas w and h are written as integers.
                    float lepx = outps[0];
                    float lepy = outps[1];

                    serializer.startTag(null, "content");
                    serializer.text(newLine);
                    serializer.startTag(null, "type");
                    serializer.text("1");
                    serializer.endTag(null, "type");
                    serializer.text(newLine);
                    serializer.startTag(null, "x");
                    serializer.text(lepx + "");
                    serializer.endTag(null, "x");
                    serializer.text(newLine);
                    serializer.startTag(null, "y");
                    serializer.text(lepy + "");
                    serializer.endTag(null, "y");
                    serializer.text(newLine);
                    serializer.startTag(null, "w");
                    serializer.text(pw + "");
                    serializer.endTag(null, "w");
                    serializer.text(newLine);
                    serializer.startTag(null, "h");
                    serializer.text(ph + "");
                    serializer.endTag(null, "h");
                    serializer.text(newLine);

                    serializer.startTag(null, "center");
                    // Left maps to 1, centre to 2 and right to 3, and any other alignment falls
                    // back to 1.
                    switch (l.getPaintTextAlign()) {
                        case LEFT:
                            serializer.text("1");
                            break;
                        case CENTER:
                            serializer.text("2");
                            break;
                        case RIGHT:
                            serializer.text("3");
                            break;
                        default:
                            serializer.text("1");
                            break;
                    }
                    serializer.endTag(null, "center");
                    serializer.text(newLine);
                    // The parser is given the block's font path. Only when getFontName returns
                    // null or empty is the path searched for known substrings, in the order
                    // songti, fzxh, heiti, huakangshaonv, with 3 as the fallback.
                    String typefaceName = l.getPaintFontPath();
                    ixvodorPrinterTTFAttributesParser ttfParser = new ixvodorPrinterTTFAttributesParser();
                    ttfParser.parse(typefaceName);
                    String fontName = ttfParser.getFontName();
                    if (fontName == null || fontName.isEmpty()) {
                        if (typefaceName.contains("songti")) {
                            fontName = "1";
                        } else if (typefaceName.contains("fzxh")) {
                            fontName = "2";
                        } else if (typefaceName.contains("heiti")) {
                            fontName = "3";
                        } else if (typefaceName.contains("huakangshaonv")) {
                            fontName = "4";
                        } else {
                            fontName = "3";
                        }
                    }
                    serializer.startTag(null, "fontName");
                    serializer.text(fontName);
                    serializer.endTag(null, "fontName");
                    serializer.text(newLine);

                    serializer.startTag(null, "style");
                    // The code adds up the two flags: neither gives 0, bold only 1, italic only 2,
                    // and both 3.
                    String fontStyle = "0";
                    if (l.getPaintTextBold() && !l.getPaintTextItalic()) {
                        fontStyle = "1";
                    } else if (!l.getPaintTextBold() && l.getPaintTextItalic()) {
                        fontStyle = "2";
                    } else if (l.getPaintTextBold() && l.getPaintTextItalic()) {
                        fontStyle = "3";
                    }
                    serializer.text(fontStyle);
                    serializer.endTag(null, "style");
                    serializer.text(newLine);
                    serializer.startTag(null, "size");
                    // The paint's text size is scaled by the factor that the label's original
                    // height axis received: scale on orientations 1 and 3, verticalScale
                    // otherwise.
                    float fontSize = p.getTextSize();
                    if (isVertical == 1 || isVertical == 3) {
                        fontSize = fontSize * scale;
                    } else {
                        fontSize = fontSize * verticalScale;
                    }
                    serializer.text(fontSize + "");
                    serializer.endTag(null, "size");
                    serializer.text(newLine);
                    serializer.startTag(null, "rotation");
                    serializer.text(leangle1 + "");
                    serializer.endTag(null, "rotation");
                    serializer.text(newLine);

                    //根据行高计算可显示的最大行数
                    float spacing = 0.0f;
                    Paint.FontMetrics fontMetrics = p.getFontMetrics();
                    spacing = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
                    int maxLine = Math.round(blockHeight / spacing);
                    if (maxLine < 1) {
                        maxLine = 1;
                    }
                    if (maxLine > l.getBlockTextParamList().length) {
                        maxLine = l.getBlockTextParamList().length;
                    }

                    // Among the first maxLine entries, null and empty lines are dropped rather
                    // than kept as blank lines, and the rest are joined with CRLF. If all of them
                    // are empty, the msg element is empty.
                    StringBuilder validText = new StringBuilder();
                    for (int i1 = 0; i1 < maxLine; i1++) {
                        String ls = l.getBlockTextParamList()[i1];
                        if (ls != null && !ls.isEmpty()) {
                            if (validText.length() > 0) {
                                validText.append("\r\n");
                            }
                            validText.append(ls);
                        }
                    }

                    serializer.startTag(null, "msg");
                    serializer.text(validText.toString());
                    serializer.endTag(null, "msg");
                    serializer.text(newLine);

                    serializer.endTag(null, "content");
                    serializer.text(newLine);
                }

                // Matches both the line and rectangle_line types by the suffix of the enum name.
                // The shape is drawn in unscaled layout units on a pw by ph bitmap whose canvas
                // uses the same axis factors, so the shape fills the scaled box.
                if (l.getViewType().toString().endsWith("line")) {
                    //重写线支持旋转
                    Bitmap WritIrmpg = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);// 创建目标尺寸的位图
                    Canvas myCanvas = new Canvas(WritIrmpg);// 在bitmap上绘图
                    if (isVertical == 1 || isVertical == 3) {
                        myCanvas.scale(verticalScale, scale);
                    } else {
                        myCanvas.scale(scale, verticalScale);
                    }
                    myCanvas.setDrawFilter(setfil);

                    Paint tempPaint = new Paint();
                    float strokWidth = l.getLineWidth();
                    //计算线宽度
                    if (l.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.line) {
                        strokWidth = strokWidth / 2.0f;
                    }
                    strokWidth = strokWidth < 1 ? 1 : strokWidth;
                    tempPaint.setStrokeWidth(strokWidth);
                    tempPaint.setAntiAlias(true);
                    tempPaint.setStyle(Paint.Style.STROKE);

                    boolean draw_success = true;
                    try {
                        Path path = new Path();
                        // j is half the configured width. Example rectangle: drawTextWidth 100,
                        // drawTextHeight 50 and width 4 give j 2, fw 98 and fh 48, so the path
                        // runs (0,2), (98,2), (98,48), (2,48), (2,2). The rectangle skips the
                        // 5-unit padding, while a plain line runs the full padded blockWidth at
                        // height j.
                        float j = (l.getLineWidth()) / 2.0f;
                        float xi = 0;
                        if (l.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.rectangle_line) {
                            int fw = ixvodorPrinterManager.MathFloat(drawTextWidth + xi - j);
                            int fh = ixvodorPrinterManager.MathFloat(j + drawTextHeight - j * 2);
                            path.moveTo(xi, j);// 此点为多边形的起点
                            path.lineTo(fw, j);
                            path.lineTo(fw, fh);
                            path.lineTo(xi + j, fh);
                            path.lineTo(xi + j, j);
                        } else {
                            path.moveTo(xi, j);// 此点为多边形的起点
                            path.lineTo(blockWidth + xi, j);
                        }
                        myCanvas.drawPath(path, tempPaint);
                    } catch (Exception ex) {
                        System.out.println("重写线、线框至图片异常，原因：" + ex.toString());
                        draw_success = false;
                    }

                    // The bitmap is rotated by angle1 about its centre, and its rotated bounds
                    // become w and h. x and y stay at the remapped corner outps, so a turned block
                    // is anchored at that corner, not at its rotated bounds.
                    if (draw_success) {
                        Matrix lematrix = new Matrix();
                        lematrix.setRotate(angle1, (float) (WritIrmpg.getWidth() / 2.0), (float) (WritIrmpg.getHeight() / 2.0));
                        Bitmap rotatedImg = Bitmap.createBitmap(WritIrmpg, 0, 0, WritIrmpg.getWidth(), WritIrmpg.getHeight(), lematrix, false);
                        serializer.startTag(null, "content");
                        serializer.text(newLine);
                        serializer.startTag(null, "type");
                        serializer.text("6");//6为图片
                        serializer.endTag(null, "type");
                        serializer.text(newLine);
                        serializer.startTag(null, "x");
                        serializer.text(outps[0] + "");
                        serializer.endTag(null, "x");
                        serializer.text(newLine);
                        serializer.startTag(null, "y");
                        serializer.text(outps[1] + "");
                        serializer.endTag(null, "y");
                        serializer.text(newLine);
                        serializer.startTag(null, "w");
                        serializer.text(rotatedImg.getWidth() + "");
                        serializer.endTag(null, "w");
                        serializer.text(newLine);
                        serializer.startTag(null, "h");
                        serializer.text(rotatedImg.getHeight() + "");
                        serializer.endTag(null, "h");
                        serializer.text(newLine);
                        serializer.startTag(null, "msg");
                        serializer.text(ixvodorPrinterBitmapHelper.Bitmap2Base64String(rotatedImg));
                        serializer.endTag(null, "msg");
                        serializer.text(newLine);


                        serializer.endTag(null, "content");
                        serializer.text(newLine);
                        if (!rotatedImg.isRecycled()) {
                            rotatedImg.recycle();
                        }
                    }
                }

                if (l.getViewType() == ixvodorPrinterBlockParamHelper.ViewTypeEnum.image) {
                    Bitmap bitmap = l.getBitmap();
                    // A null bitmap or a failed copy skips the block silently. Drawing uses an
                    // ARGB_8888 copy that the finally block recycles, so the block's own bitmap is
                    // not recycled here.
                    if (bitmap == null) continue; // 如果位图为空，跳过当前循环迭代

                    Bitmap copiedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (copiedBitmap == null) continue; // 如果位图副本为空，跳过当前循环迭代

                    Bitmap WritIrmpg = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);// 创建目标尺寸的位图
                    Canvas myCanvas = new Canvas(WritIrmpg);// 在bitmap上绘图
                    if (isVertical == 1 || isVertical == 3) {
                        myCanvas.scale(verticalScale, scale);
                    } else {
                        myCanvas.scale(scale, verticalScale);
                    }

                    myCanvas.setDrawFilter(setfil);

                    Paint oldPaint = new Paint();
                    float lineWidth = 1;
                    oldPaint.setStrokeWidth(lineWidth);
                    oldPaint.setAntiAlias(true);
                    oldPaint.setStyle(Paint.Style.FILL);

                    boolean draw_success = true;
                    try {
                        //进行居中
                        Matrix matrix = new Matrix();
                        // The image is shrunk by getImageScaleMultiple and centred in the padded
                        // block in layout units. Example: blockWidth 105, bitmap width 200 and
                        // multiple 2 draw it 100 wide at x offset 2.5. The canvas scale then maps
                        // this onto pw by ph.
                        matrix.postScale(1.0f / l.getImageScaleMultiple(), 1.0f / l.getImageScaleMultiple());
                        //移动
                        float imagcenter_x = (float) ((blockWidth - copiedBitmap.getWidth() / l.getImageScaleMultiple()) / 2.0);
                        float imagcenter_y = (float) ((blockHeight - copiedBitmap.getHeight() / l.getImageScaleMultiple()) / 2.0);

                        matrix.postTranslate(imagcenter_x, imagcenter_y);

                        myCanvas.drawBitmap(copiedBitmap, matrix, oldPaint);

                        matrix.postTranslate(-imagcenter_x, -imagcenter_y);
                    } catch (Exception ex) {
                        System.out.println("重写图像至图片异常，原因：" + ex.toString());
                        draw_success = false;
                    } finally {
                        if (!copiedBitmap.isRecycled()) {
                            copiedBitmap.recycle();
                        }

                    }

                    // The same rotate-and-embed step as for lines: type 6, anchored at outps, with
                    // w and h taken from the rotated bitmap.
                    if (draw_success) {
                        Matrix lematrix = new Matrix();
                        lematrix.setRotate(angle1, (float) (WritIrmpg.getWidth() / 2.0), (float) (WritIrmpg.getHeight() / 2.0));
                        Bitmap rotatedImg = Bitmap.createBitmap(WritIrmpg, 0, 0, WritIrmpg.getWidth(), WritIrmpg.getHeight(), lematrix, false);
                        serializer.startTag(null, "content");
                        serializer.text(newLine);
                        serializer.startTag(null, "type");
                        serializer.text("6");//6为图片
                        serializer.endTag(null, "type");
                        serializer.text(newLine);
                        serializer.startTag(null, "x");
                        serializer.text(outps[0] + "");
                        serializer.endTag(null, "x");
                        serializer.text(newLine);
                        serializer.startTag(null, "y");
                        serializer.text(outps[1] + "");
                        serializer.endTag(null, "y");
                        serializer.text(newLine);
                        serializer.startTag(null, "w");
                        serializer.text(rotatedImg.getWidth() + "");
                        serializer.endTag(null, "w");
                        serializer.text(newLine);
                        serializer.startTag(null, "h");
                        serializer.text(rotatedImg.getHeight() + "");
                        serializer.endTag(null, "h");
                        serializer.text(newLine);
                        serializer.startTag(null, "msg");
                        serializer.text(ixvodorPrinterBitmapHelper.Bitmap2Base64String(rotatedImg));
                        serializer.endTag(null, "msg");
                        serializer.text(newLine);


                        serializer.endTag(null, "content");
                        serializer.text(newLine);
                        if (!rotatedImg.isRecycled()) {
                            rotatedImg.recycle();
                        }
                    }
                }
            }

            // The closing tags are written after the loop, and flush pushes all output into the
            // StringWriter before it is read.
            serializer.endTag(null, "data");
            serializer.text(newLine);
            serializer.endTag(null, "label");
            serializer.endDocument();
            serializer.flush();

            // The whole XML is encoded into one UTF-8 byte array, so on success the returned list
            // holds exactly one entry.
            byte[] xmlByte = sw.toString().getBytes("UTF-8");
            ixvodorPrinterByteArrayHelper xmlByteHel = new ixvodorPrinterByteArrayHelper();
            xmlByteHel.setByteArray(xmlByte);
            xmlByteArray.add(xmlByteHel);

        } catch (Exception e) {
            // Only the message is printed, and the caller gets null instead of any partly written
            // XML.
            System.out.println("生成标签Xml内容异常，原因：" + e.getMessage());
            return null;
        }
        return xmlByteArray;
    }
}
