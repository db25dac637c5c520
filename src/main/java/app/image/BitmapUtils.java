/*
 * Renders printer-label elements into ARGB_8888 bitmaps: outlined and filled rectangles, scaled
 * images, Code 128 barcodes, QR codes with an optional centred logo, and multi-line text with
 * wrapping and a bold tag head. Every create method, and decodeBitmap when it succeeds, draws onto
 * a fresh canvas and returns the result through rotateBitmap, which recycles the unrotated
 * intermediate. Text runs through splitTextLines, which breaks paragraphs into width-limited lines
 * keyed by paragraph. It then goes through measureTextMetrics, which turns a line count into
 * heights and baseline offsets. fitTextHeight can run first; it lowers the shared TextPaint's size
 * in place, so the later split and drawing use the reduced size. Caller Paint objects keep the
 * style, stroke width, size, alignment and typeface set here.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import app.log.Logger2;
import app.scan.ui.ContextUtil;
import app.printer.label.Align;
import app.printer.label.VerticalAlign;
import app.printer.label.TextFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Only static methods and no fields, so calls share state only through the Paint and Bitmap
 * objects passed in.
 */
public class BitmapUtils {
    /**
     * 计算 Substring 宽度
     */
    private static float measureSubstringWidth(String content, TextPaint textPaint, String sep, int textFormatOffset) {
        // With idxSep set, this measures the first idxSep characters (or all of a shorter string);
        // otherwise it measures up to and including the first sep. If sep is absent, indexOf
        // gives -1, so substring(0, 0) is measured and the result is 0.
        return textPaint.measureText(
                textFormatOffset != -1 ?
                        content.substring(0, Math.min(textFormatOffset, content.length())) :
                        (content.indexOf(sep) != -1 || textFormatOffset == -1 ?
                                content.substring(0, content.indexOf(sep) + 1) :
                                null));
    }

    /**
     * 文本高度自适应
     *
     * @return 文本总高度，参数无效时返回 -1
     */
    private static int fitTextHeight(String text, TextPaint textPaint, int width, int height, int lineSpacing, TextFormat textFormatParam,
                                     String sep, int textFormatOffset, boolean boldFirst, boolean haveTag) {
        // Any of these makes fitting meaningless, so -1 tells createTextBitmap to draw nothing; a
        // zero text size is rejected because it could not be shrunk further.
        if (text == null || text.length() == 0 ||
                height <= 0 ||
                width <= 0 ||
                textPaint == null ||
                textPaint.getTextSize() == 0) {
            return -1;
        }

        // The loop lowers this copy and writes it back into textPaint, so on return the caller's
        // paint holds the fitted size that createTextBitmap then splits and draws with.
        float lastFontSize = textPaint.getTextSize();
        int textHeight;
        int maxWidth = width;

        // Lines are split at the current size because the number of wrapped lines, not only the
        // glyph height, decides the total height.
        Map<Integer, List<String>> mapContent = splitTextLines(text, textPaint, maxWidth, textFormatParam, sep, textFormatOffset, boldFirst, haveTag);

        // 计算整体高度
        List<String> ls = new ArrayList<>();
        // Flattens every group's lines into one list so len counts all drawn lines, whether
        // splitTextLines grouped them per paragraph or under the single key 0.
        for (Object key : mapContent.keySet()) {
            for (int index = 0; index < mapContent.get(key).size(); index++) {
                ls.add(mapContent.get(key).get(index));
            }
        }
        int len = ls.size();
        Map<String, Float> metrics = measureTextMetrics(textPaint, len);
        // Height is len lines of (descent − ascent) plus spacing only between lines; e.g. ascent
        // −20, descent 5, 3 lines and spacing 4 give 75 + 8 = 83.
        textHeight = metrics.get("total").intValue() + (len - 1) * lineSpacing;
        // Each pass shrinks the font by 0.1 and re-splits the text, since smaller glyphs can
        // change how many lines wrap. The loop ends once the text fits within height or the font
        // cannot shrink by another step.
        while (textHeight > height && lastFontSize > 0.1) {
            // 设置字体
            textPaint.setTextSize(lastFontSize -= 0.1);
            mapContent = splitTextLines(text, textPaint, maxWidth, textFormatParam, sep, textFormatOffset, boldFirst, haveTag);
            // 计算整体高度
            ls = new ArrayList<String>();
            for (Object key : mapContent.keySet()) {
                for (int index = 0; index < mapContent.get(key).size(); index++) {
                    ls.add(mapContent.get(key).get(index));
                }
            }
            len = ls.size();
            metrics = measureTextMetrics(textPaint, len);
            textHeight = metrics.get("total").intValue() + (len - 1) * lineSpacing;
        }
        // Can still exceed height when shrinking stopped at the 0.1 floor; the caller only checks
        // for -1.
        return textHeight;
    }

    /**
     * 创建边框 Bitmap
     *
     * @param bmWidth   Bitmap 宽度
     * @param bmHeight  Bitmap 高度
     * @param lineWidth 线宽
     * @param rotate    旋转角度
     * @param linePaint 画笔，使用其颜色
     * @param rgb       背景颜色
     * @return Bitmap
     */
    public static Bitmap createStrokeBitmap(int bmWidth, int bmHeight, int lineWidth, int rotate, Paint linePaint, int rgb) {
        // Both settings stay on the caller's Paint. Android centres a stroke on the rectangle's
        // edge, so with the rectangle on the bitmap bounds only the inner half of lineWidth lands
        // inside the bitmap.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        Bitmap bmStroke = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmStroke);
        // Background goes down first and the outline is drawn over it in linePaint's colour.
        canvas.drawColor(rgb);
        canvas.drawRect(0f, 0f, bmWidth, bmHeight, linePaint);
        return rotateBitmap(bmStroke, rotate);
    }

    /**
     * 创建填充 Bitmap
     *
     * @param width     Bitmap 宽度
     * @param height    Bitmap 高度
     * @param rotate    旋转角度
     * @param linePaint 画笔，使用其颜色
     * @param rgb       背景颜色
     * @return Bitmap
     */
    public static Bitmap createFilledBitmap(int width, int height, int rotate, Paint linePaint, int rgb) {
        // FILL over the whole bitmap hides the rgb background unless linePaint's colour is
        // translucent; the style change stays on the caller's Paint.
        linePaint.setStyle(Paint.Style.FILL);
        Bitmap bmFilled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmFilled);
        canvas.drawColor(rgb);
        canvas.drawRect(0f, 0f, width, height, linePaint);
        return rotateBitmap(bmFilled, rotate);
    }

    /**
     * 创建图片 Bitmap
     *
     * @param context   Context 用于加载图片
     * @param width     图片渲染宽度
     * @param height    图片渲染高度
     * @param data      Bitmap 或者 String名称
     * @param rotate    旋转角度
     * @param rgb       背景颜色
     * @return Bitmap
     */
    public static Bitmap decodeBitmap(Context context, int width, int height, Object data, int rotate, int rgb) {

        // Null is returned for a null source, for a String without a usable Context or whose
        // loading yields nothing, and for any type other than String or Bitmap.
        if (data == null) {
            return null;
        }
        Bitmap bm = null;
        if (data instanceof String) {
            if (context == null || !ContextUtil.isContextValid(context)) {
                return null;
            } else {
                // A String is treated as a name resolved by BitmapRenderer.loadLocalBitmap.
                bm = BitmapRenderer.loadLocalBitmap(context, (String)data);
            }
        }else if(data instanceof Bitmap){
            bm = (Bitmap) data;
        }
        if (bm == null) {
            return null;
        }
        // A non-positive size on an axis keeps the source's size on that axis, so 0×0 copies the
        // image at its own size.
        if (width <= 0) {
            width = bm.getWidth();
        }
        if (height <= 0) {
            height = bm.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling with rgb first lets it show through transparent source pixels.
        canvas.drawColor(rgb);
        Paint paint = new Paint();
        Rect src = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        Rect distSrc = new Rect(0, 0, width, height);
        // Stretches the whole source into width×height without keeping its aspect ratio; only the
        // new canvas bitmap is passed on to rotateBitmap, so a caller's source Bitmap is read, not
        // recycled.
        canvas.drawBitmap(bm, src, distSrc, paint);
        return rotateBitmap(bitmap, rotate);
    }

    /**
     * 缩放图片大小
     *
     * @param bmp    来源图片
     * @param width  目标宽度
     * @param height 目标高度
     * @return Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bmp, float width, float height) {

        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled independently, so the aspect ratio can change; e.g. 100×50 to
        // 200×200 scales by 2 and 4. The final true enables filtering when resampling.
        matrix.postScale(width / bmpWidth, height / bmpHeight);
        return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
    }

    /**
     * 旋转 Bitmap
     *
     * @param bmp   来源图片
     * @param angle 角度
     * @return Bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bmp, int angle) {
        Bitmap bmp2 = bmp;
        Matrix matrix = new Matrix();
        // The output is the bounding box of the rotated image, so 90 or 270 swaps width and height
        // and other angles enlarge it.
        matrix.postRotate(angle);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        //防止内存泄露
        if (bmp != bmp2 && bmp2 != null && !bmp2.isRecycled()){
            // Bitmap.createBitmap may hand back the source instance itself, so the input is
            // recycled only when a separate object came back. Callers must not use the bitmap they
            // passed in after this call.
            bmp2.recycle();
        }
        return bmp;
    }

    /**
     * 直接创建条码 Bitmap
     *
     * @param contents        条码内容
     * @param width           条码宽度
     * @param height          条码高度
     * @param isFitWidth      是否按整数倍绘制后缩放到指定宽度
     * @param invertColor     是否反色
     * @param level           容错级别
     * @param rotate          旋转角度
     * @param rgb             背景颜色
     * @return Bitmap
     */
    public static Bitmap createBarcodeBitmap(String contents, int width, int height, boolean isFitWidth, boolean invertColor, ErrorCorrectionLevel level, int rotate, int rgb) {
        // Empty contents or a non-positive size return null without encoding.
        if (contents == null || contents.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // MARGIN 0 removes zxing's quiet zone, so the matrix width is only the bars themselves.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.ERROR_CORRECTION, level);

        MultiFormatWriter codeWriter = new MultiFormatWriter();
        try {
            // Set matrix bits (bars) receive backgroundColor and clear bits foregroundColor below,
            // so bars are black on rgb unless invertColor gives rgb bars on black.
            int foregroundColor = invertColor ? Color.BLACK : rgb;
            int backgroundColor = invertColor ? rgb : Color.BLACK;
            // Width 0 makes zxing render at one pixel per module, which yields the code's minimum
            // width.
            BitMatrix bitMatrix = codeWriter.encode(contents, BarcodeFormat.CODE_128, 0, height, hints);
            int multiple = 1;
            // Whole pixels per module; e.g. a 100-px minimum and a requested 250 give multiple 2.
            // A request below the minimum is raised to it, so no module is narrower than one
            // pixel.
            if (width < bitMatrix.getWidth()) {
                Logger2.log("最小条码宽度大于用户设置宽度，将采用最小条码宽度绘制");
                width = bitMatrix.getWidth();
                multiple = 1;
            } else {
                multiple = width / bitMatrix.getWidth();
            }
            // With isFitWidth the bars are rendered at an exact multiple (200 in that example) and
            // stretched to width later. Otherwise zxing renders straight at width, centring the
            // bars and leaving the remainder as clear padding (25 px each side for 250).
            int realRenderWidth = isFitWidth ? bitMatrix.getWidth() * multiple : width;
            bitMatrix = codeWriter.encode(
                    contents,
                    BarcodeFormat.CODE_128,
                    realRenderWidth,
                    height,
                    hints);
            // Row-major pixel array matching setPixels with a stride of realRenderWidth.
            int[] pixels = new int[realRenderWidth * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < realRenderWidth; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * realRenderWidth + x] = backgroundColor;
                    } else {
                        pixels[y * realRenderWidth + x] = foregroundColor;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(realRenderWidth, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, realRenderWidth, 0, 0, realRenderWidth, height);
            if (isFitWidth) {
                // Stretches 200 to 250 in the example, so modules become non-integer widths but
                // fill the requested width exactly.
                bitmap = scaleBitmap(bitmap, width, height);
            }
            return rotateBitmap(bitmap, rotate);
        } catch (WriterException exception) {
            // An encoding failure is printed and the method falls through to return null.
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * 创建二维码 Bitmap
     *
     * @param context          Context
     * @param contents         二维码内容
     * @param width            二维码宽/高
     * @param isFitWidth       是否适应宽度
     * @param invertColor      是否反色
     * @param level            容错级别
     * @param version          二维码版本（1~40）
     * @param hintImgWidth     图标宽度
     * @param hintImgHeight    图标高度
     * @param rotate           旋转角度
     * @param rgb              背景颜色
     * @param hintName         提示图片名称或Bitmap
     * @return Bitmap
     */
    public static Bitmap createQrCodeBitmap(String contents,
                                            int width,
                                            boolean isFitWidth,
                                            boolean invertColor,
                                            ErrorCorrectionLevel level,
                                            int version,
                                            int hintImgWidth,
                                            int hintImgHeight,
                                            int rotate,
                                            int rgb,
                                            Object hintName,
                                            Context context) {
        // Only one size is taken; the code is square, so width serves as the height too.
        if(contents==null ||contents.length()==0||width<=0){
            return null;
        }
        // 配置参数
        Map<EncodeHintType,Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        // Outside 1..40 the hint is omitted and zxing chooses the smallest version that fits the
        // contents at the given level.
        if (version >= 1 && version <= 40) {
            hints.put(EncodeHintType.QR_VERSION, version);
        }
        // 颜色
        MultiFormatWriter writer = new MultiFormatWriter();
        // As in the barcode path, set modules get backgroundColor (black unless inverted) and
        // clear modules get foregroundColor.
        int foregroundColor = invertColor ? Color.BLACK : rgb;
        int backgroundColor = invertColor ? rgb : Color.BLACK;
        try{
            // 原始大小
            BitMatrix bitMatrix = writer.encode(contents, BarcodeFormat.QR_CODE, 0,0, hints);
            // 缩放倍率，向下取整
            float widthRaw = width * 1.0f;
            // The first matrix has one pixel per module, so this is the largest whole pixel size
            // per module that fits width; e.g. 25 modules and width 210 give 8, rendering 200 px.
            int ref = (int) Math.floor(widthRaw/bitMatrix.getWidth());
            // Falls back to one pixel per module when width is below the module count; e.g. 25
            // modules in width 20 still render at 25.
            int realRenderWidth =  bitMatrix.getWidth() * (ref == 0 ? 1 : ref);
            // 实际大小
            bitMatrix = writer.encode(contents, BarcodeFormat.QR_CODE, realRenderWidth, realRenderWidth, hints);
            // 生成像素
            int[] pixels = new int[realRenderWidth*realRenderWidth];
            for(int y = 0; y < realRenderWidth; ++y){
                for(int x = 0; x < realRenderWidth; ++x){
                    if(bitMatrix.get(x, y)){
                        pixels[y*realRenderWidth+x] = backgroundColor;
                    } else {
                        pixels[y*realRenderWidth+x] = foregroundColor;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(realRenderWidth, realRenderWidth, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0,realRenderWidth, 0, 0, realRenderWidth, realRenderWidth);
            // 若适应宽度，则对图像进行缩放
            bitmap = isFitWidth ? scaleBitmap(bitmap, width, width) : bitmap;
            // 组合标签
            Bitmap combineLabel = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            // The composite is always width×width, filled with the clear-module colour so its
            // margin matches the code. The code sits at offset (width − codeWidth)/2, e.g. 5 px
            // for 200 in 210, and is cropped on both sides when wider than width.
            Canvas combineCanvas = new Canvas(combineLabel);
            // 用未着色模块的颜色填充底色
            combineCanvas.drawColor(foregroundColor);
            // 将二维码放置在中央
            combineCanvas.drawBitmap(bitmap, (1.0f * width - bitmap.getWidth()) / 2f, (1.0f * width - bitmap.getWidth()) / 2f, new Paint());
            // 参考纠错比例
            float ratio = 0.07f;
            // Logo share of the reference size by level: M 0.15, H 0.25, Q 0.30; any other level,
            // including L or null, keeps 0.07.
            ratio = (level == ErrorCorrectionLevel.M) ? 0.15f : ratio;
            ratio = (level == ErrorCorrectionLevel.H) ? 0.25f : ratio;
            ratio = (level == ErrorCorrectionLevel.Q) ? 0.30f : ratio;
            // 判断是否适应宽度来决定参考尺寸
            int refSize = isFitWidth ? width : realRenderWidth;
            // 图片头部资源文件
            if(hintName!=null){
                // 读取标志
                if(hintName instanceof Bitmap){
                    // 放大或缩小指定大小
                    Bitmap logo = (Bitmap) hintName;
                    // An explicit hintImgWidth and hintImgHeight, both non-zero, take precedence.
                    // Otherwise the logo becomes a square of ceil(refSize × ratio), refSize being
                    // the drawn code size; e.g. width 200 fitted at level H gives a 50×50 logo
                    // drawn at (75, 75).
                    logo = (hintImgWidth!=0&&hintImgHeight!=0) ?
                            scaleBitmap(logo, hintImgWidth, hintImgHeight) :
                            scaleBitmap(logo, (int)Math.ceil(refSize*ratio*1.0f), (int)Math.ceil(refSize*ratio*1.0f));
                    // Centred on the composite using the scaled logo's own dimensions.
                    combineCanvas.drawBitmap(logo, (width - logo.getWidth()) * 1.0f / 2, (width - logo.getHeight()) * 1.0f / 2, new Paint());
                }else if(hintName instanceof String){
                    // A named logo needs a Context; without one, or when loading yields null, only
                    // a message is logged and the code is returned without a logo.
                    if(context==null){
                        Logger2.log("二维码图标加载时，Context为空");
                    }else{
                        Bitmap logo = BitmapRenderer.loadLocalBitmap(context, (String)hintName);
                        if(logo!=null){
                            logo = (hintImgWidth!=0&&hintImgHeight!=0) ?
                                    scaleBitmap(logo, hintImgWidth, hintImgHeight) :
                                    scaleBitmap(logo, (int)Math.ceil(refSize*ratio*1.0f), (int)Math.ceil(refSize*ratio*1.0f));
                            combineCanvas.drawBitmap(logo, (width - logo.getWidth()) * 1.0f / 2, (width - logo.getHeight()) * 1.0f / 2, new Paint());
                        }else{
                            Logger2.log("二维码图标资源加载出错");
                        }
                    }
                }else{
                    // A hint of any other type is logged and ignored.
                    Logger2.log("二维码图标出错");
                }
            }
            // 正式绘制
            return rotateBitmap(combineLabel, rotate);
        }catch (WriterException exception){
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * 创建文字 Bitmap
     *
     * @param text              文字内容
     * @param textPaint         Color Align TextSize
     * @param fMaxWidth         最大宽度
     * @param fMaxHeight        最大高度
     * @param fLineSpace        行距
     * @param fContentDirection 旋转方向
     * @param eAlignType        对齐方向
     * @param eVerticalAlign    竖直对齐方式
     * @param bAutoWrap         自动缩小字号以适应高度
     * @param nBackgroundColor  背景颜色
     * @param textFormat        文本格式化方式：缩短或正常换行
     * @param sep               标签分隔符
     * @param idxSep             分隔符所在位置
     * @param isEZLabel         是否是简易标签
     * @param haveTag           是否包含标签
     * @return Bitmap
     */
    public static Bitmap createTextBitmap(String text,
                                          TextPaint textPaint,
                                          int fMaxWidth,
                                          int fMaxHeight,
                                          int fLineSpace,
                                          int fContentDirection,
                                          Align eAlignType,
                                          VerticalAlign eVerticalAlign,
                                          boolean bAutoWrap,
                                          int nBackgroundColor,
                                          TextFormat textFormat,
                                          String sep,
                                          int idxSep,
                                          boolean isEZLabel,
                                          boolean haveTag) {

        // Fitting runs only with both bounds non-zero and shrinks textPaint's size in place, so
        // everything below measures and draws at the fitted size. A -1 result (empty text,
        // non-positive bounds, null paint or zero size) returns null.
        if (bAutoWrap && fMaxWidth != 0 && fMaxHeight != 0) {
            // 缩小字号以适应高度，参数无效时不绘制
            int textHeight = fitTextHeight(text, textPaint, fMaxWidth, fMaxHeight, fLineSpace, textFormat, sep, idxSep, isEZLabel, haveTag);
            if (textHeight == -1) {
                return null;
            }
        }

        // The canvas is exactly fMaxWidth×fMaxHeight; anything drawn outside it is clipped.
        Bitmap bmTextView = Bitmap.createBitmap(fMaxWidth, fMaxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmTextView);
        canvas.drawColor(nBackgroundColor);

        // 宽度
        int maxWidth = fMaxWidth;
        // Same newline-run split as splitTextLines, so a mapContent key indexes the matching
        // source paragraph here when measuring its tag width.
        String[] strings = text.split("\\n+");
        // 按照每行最大宽度为基准拆分文本
        Map<Integer, List<String>> mapContent = splitTextLines(text, textPaint, maxWidth, textFormat, sep, idxSep, isEZLabel, haveTag);

        // 计算整体高度
        List<String> ls = new ArrayList<String>();
        // Total line count across all groups, used both for the block height and for every
        // baseline.
        for (Object key : mapContent.keySet()) {
            for (int index = 0; index < mapContent.get(key).size(); index++) {
                ls.add(mapContent.get(key).get(index));
            }
        }
        int len = ls.size();
        Map<String, Float> metrics = measureTextMetrics(textPaint, len);

        float textOffsetX = 0;
        // Center and Right rely on Paint alignment, anchoring at the middle or right edge, so line
        // widths need not be measured. An Align value not listed keeps the paint's current
        // alignment with x = 0. fMaxWidth / 2 is integer division.
        if (eAlignType == Align.Left) {
            textPaint.setTextAlign(Paint.Align.LEFT);
        } else if (eAlignType == Align.Center) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textOffsetX = fMaxWidth / 2;
        } else if (eAlignType == Align.Right) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textOffsetX = fMaxWidth;
        }

        // yCenter shifts the baselines computed below. Top puts the first line's ascent at y = 0.
        // Center centres all lines plus spacing within fMaxHeight. Bottom puts the last line's
        // descent on the bottom edge. Any other value behaves as Top.
        float yCenter = metrics.get("total") / 2;
        if (eVerticalAlign == VerticalAlign.Top) {
            yCenter = metrics.get("total") / 2;
        } else if (eVerticalAlign == VerticalAlign.Center) {
            yCenter = fMaxHeight / 2 - (len - 1) * fLineSpace / 2;
        } else if (eVerticalAlign == VerticalAlign.Bottom) {
            yCenter = fMaxHeight - ((len - 1) * fLineSpace) - (metrics.get("total") / 2);
        }
        List<String> newList = new ArrayList<String>();
        int newListIndex = 0;
        for (Object key : mapContent.keySet()) {
            List<String> mapLine = mapContent.get(key);
            for (int index = 0; index < mapLine.size(); index++) {
                String line = mapLine.get(index);
                // Baseline of drawn line n (newListIndex); with Top it reduces to n × (lineHeight
                // + fLineSpace) − ascent, e.g. ascent −20, descent 5 and spacing 4 give 20, 49,
                // 78.
                float y = metrics.get("offset") - (len - newListIndex - 1) * (metrics.get("bottom") - metrics.get("top")) + newListIndex * fLineSpace;
                // In shrink mode without isEZLabel, a group's first line starts at the anchor and
                // later lines shift right by the tag width, forming a hanging indent after the
                // tag. With haveTag every line is in group 0, so the first paragraph's tag sets
                // that indent.
                if (textFormat == TextFormat.wwTextFormatShrink && !isEZLabel) {
                    if (index == 0) {
                        canvas.drawText(line, textOffsetX, y + yCenter, textPaint);
                    } else {
                        float offset = measureSubstringWidth(strings[(int) key], textPaint, sep, idxSep);
                        canvas.drawText(line, textOffsetX + offset, y + yCenter, textPaint);
                    }
                } else {
                    // 开启 isEZLabel 时（配合分隔符使用），需要对拆分后的字符串分段重排
                    if (isEZLabel) {
                        // 如果是第一行，则对内容重新重排处理
                        if (index == 0) {
                            // 按分隔符拆分
                            String[] split = line.split(sep);
                            // 如果含有两个分段，则直接进行分别加载
                            if (split.length == 2) {
                                // 加粗字体，先写前半段，前半段无需处理格式自适应
                                textPaint.setTypeface(Typeface.create("黑体", Typeface.BOLD));
                                // The bold head re-adds the separator that split removed;
                                // String.split reads sep as a regular expression, whereas the else
                                // branch finds it literally. The tail offset is measured after
                                // switching to the normal typeface, so it is the normal-weight tag
                                // width.
                                canvas.drawText(split[0] + sep, textOffsetX, yCenter + y, textPaint);
                                // 在后半段之前设置字体
                                textPaint.setTypeface(Typeface.create("黑体", Typeface.NORMAL));
                                // 计算偏移，然后写后半段
                                float offset = measureSubstringWidth(strings[(int) key], textPaint, sep, idxSep);
                                canvas.drawText(split[1], textOffsetX + offset, yCenter + y, textPaint);

                            } else {
                                // Without exactly two pieces, the head is everything up to and
                                // including the first sep, or empty when none is found. The rest
                                // is drawn at the tag offset.
                                int sepPos = line.indexOf(sep);
                                String head = sepPos != -1 ? line.substring(0, sepPos + sep.length()) : "";
                                // 加粗字体
                                textPaint.setTypeface(Typeface.create("黑体", Typeface.BOLD));
                                canvas.drawText(head, textOffsetX, yCenter + y, textPaint);
                                // 在后半段之前设置字体
                                textPaint.setTypeface(Typeface.create("黑体", Typeface.NORMAL));
                                canvas.drawText(line.substring(head.length()), measureSubstringWidth(strings[(int) key], textPaint, sep, idxSep) + textOffsetX, yCenter + y, textPaint);

                            }

                        }
                        // 第二行需要整行写入
                        if (index > 0) {
                            // Continuation lines are drawn wholly in the normal typeface at the
                            // same tag indent, and textPaint keeps that typeface after this method
                            // returns.
                            textPaint.setTypeface(Typeface.create("黑体", Typeface.NORMAL));
                            float offset = measureSubstringWidth(strings[(int) key], textPaint, sep, idxSep);
                            canvas.drawText(line, textOffsetX + offset, yCenter + y, textPaint);
                        }
                    } else {
                        // Without shrink mode or isEZLabel, every line starts at the alignment
                        // anchor.
                        canvas.drawText(line, textOffsetX, yCenter + y, textPaint);
                    }
                }
                // Counts lines across all groups, so baselines keep advancing from one paragraph
                // to the next.
                newListIndex += 1;
            }
        }
        // Rotated as a whole; 90 or 270 swaps the output's width and height.
        return rotateBitmap(bmTextView, fContentDirection);
    }

    /**
     * 计算文本信息
     *
     * @param paint                  画笔
     * @param numberOfLines          行数
     */
    private static Map<String, Float> measureTextMetrics(Paint paint, int numberOfLines) {
        // Android reports ascent as negative and descent as positive, so −ascent + descent is one
        // line's height.
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float topEdge = metrics.ascent;
        float bottomEdge = metrics.descent;
        float totalHeight = (-topEdge + bottomEdge) * numberOfLines;
        Map<String, Float> map = new HashMap<String, Float>();
        map.put("top", topEdge);
        map.put("bottom", bottomEdge);
        map.put("total", totalHeight);
        // offset = total/2 − descent; e.g. ascent −20, descent 5 and 3 lines give total 75 and
        // offset 32.5, which createTextBitmap adds to yCenter to place baselines.
        map.put("offset", totalHeight / 2 - bottomEdge);
        return map;
    }

    /**
     * 按照每行最大宽度为基准拆分文本
     *
     * @param fullContent   全文
     * @param paint         画笔
     * @param maxWidthInPx  每行最大宽度
     * @param textFormat    文本格式化方式：缩短或正常换行
     * @param sep           标签分隔符
     * @param idxSep        分隔符所在位置
     * @param haveTagOrAuto 是否是简易标签（此处未使用）
     * @param hasTag        是否具备标签；具备时所有段落合并为同一组
     */
    private static Map<Integer, List<String>> splitTextLines(String fullContent, TextPaint paint, float maxWidthInPx, TextFormat textFormat, String sep, int idxSep, boolean haveTagOrAuto, boolean hasTag) {
        // TreeMap keeps keys in paragraph order, which createTextBitmap relies on when iterating
        // keySet to draw top to bottom.
        Map<Integer, List<String>> mapContent = new TreeMap<Integer, List<String>>();
        List<String> contentList = new ArrayList<String>();
        // 现将原文本进行分割
        // 如果出现连续的换行，那么我们视其为一个换行，不对文档造成多余的影响
        String[] strings = fullContent.split("\\n+");
        // 依次遍历
        for (int i = 0; i < strings.length; i++) {
            String str = strings[i];
            // 标签（分隔符及其之前部分）所占宽度
            float tagWidth = measureSubstringWidth(str, paint, sep, idxSep) + paint.measureText(sep);
            // An empty paragraph, which can only come first from a leading newline or empty text,
            // adds no lines; without hasTag it still receives an empty list under its index.
            if (str.length() > 0) {
                int length = str.length();
                // 当前字符串总宽度 > 最大宽度
                if (paint.measureText(str) > maxWidthInPx) {
                    // 逐个截取
                    int lastLength = 0;
                    int endIndex = 1;
                    while (lastLength < length) {
                        try {
                            // 当前行可用宽度：缩短模式下续行需为标签留出宽度
                            float widthRemaining;
                            // In shrink mode, continuation lines get tagWidth less room, as does
                            // every line of a paragraph after the first when hasTag is set. This
                            // matches the indent at which createTextBitmap draws those lines.
                            if (textFormat == TextFormat.wwTextFormatShrink && (lastLength != 0 || (i != 0 && hasTag))) {
                                widthRemaining = maxWidthInPx - tagWidth;
                            } else {
                                widthRemaining = maxWidthInPx;
                            }
                            if (paint.measureText(str, lastLength, endIndex) > widthRemaining) {
                                // The line ends before the character that overflowed, and the next
                                // line starts with it; e.g. 10-px characters "ABCDEFG" in 35 px
                                // give "ABC", "DEF", "G".
                                int overflowIndex = endIndex - 1;
                                // 截取当前行
                                String line = (String) str.subSequence(lastLength, overflowIndex);
                                // A format other than Normal or Shrink takes neither branch, so no
                                // break is made and the whole paragraph ends up as one line.
                                if (textFormat == TextFormat.wwTextFormatNormal) {
                                    // 放置完成
                                    contentList.add(line);
                                    // 指针右移
                                    lastLength = overflowIndex;
                                    // endIndex restarts at lastLength, and the increment at the
                                    // loop end makes the next measured segment one character long.
                                    endIndex = lastLength;
                                }
                                if (textFormat == TextFormat.wwTextFormatShrink) {
                                    if (lastLength == 0) {
                                        contentList.add(line);
                                    } else {
                                        // 逐个字符扣减剩余宽度，确定本行可放置的字符数
                                        int charIndex = lastLength;
                                        int charCount = 1;
                                        while (widthRemaining > paint.measureText(str, endIndex - 1, endIndex)) {
                                            int nextIndex = charIndex + 1;
                                            widthRemaining -= paint.measureText(str, charIndex, nextIndex);
                                            charCount++;
                                            charIndex = nextIndex;
                                        }
                                        endIndex = lastLength + charCount;
                                        contentList.add((String) str.subSequence(lastLength, endIndex - 1));
                                    }
                                    // 指针右移
                                    endIndex--;
                                    // Both pointers move to the first character not yet placed, as
                                    // in normal mode.
                                    lastLength = endIndex;
                                }
                            }
                            // 达到字符串结尾了
                            if (endIndex == length) {
                                // 放置在指定末尾
                                contentList.add((String) str.subSequence(lastLength, endIndex));
                                // Once endIndex reaches the paragraph length, the rest from
                                // lastLength becomes the final line.
                                break;
                            }
                            endIndex += 1;
                        } catch (Exception e) {
                            // Any exception while measuring or cutting ends this paragraph's
                            // wrapping; lines already added are kept.
                            break;
                        }
                    }
                } else {
                    // 该字符串可以完全被表示
                    contentList.add(str);
                }
            }
            // 一个段落遍历终结
            if (!hasTag) {
                // Without hasTag each paragraph's lines are stored under its index and a fresh
                // list is started for the next.
                mapContent.put(i, contentList);
                contentList = new ArrayList<String>();
            }
        }
        if (hasTag) {
            // With hasTag all paragraphs' lines accumulate in one list under key 0, so
            // createTextBitmap treats only the very first line as a group head.
            mapContent.put(0, contentList);
        }
        return mapContent;
    }
}
