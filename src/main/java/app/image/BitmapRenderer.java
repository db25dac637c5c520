/*
 * Draws label pages into bitmaps. renderPage makes a page canvas scaled by zoom, paints any
 * background, then draws each text, barcode, QR code, graphic, line and rectangle block at its
 * zoomed position, and finally rotates the whole page by the label orientation. When text blocks
 * are still separate, layoutBlocks first measures them, gives them all the smallest fitted size
 * and merges them ahead of the other blocks. The rotate helpers change alignment and size on a
 * clone, while defaults and fitted sizes are written back to the caller's blocks. renderAll turns
 * a list of pages into bitmaps, and loadLocalBitmap reads an image from assets or drawable
 * resources.
 */
package app.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.label.element.BarcodeBlock;
import app.label.element.Block;
import app.label.element.GraphicBlock;
import app.label.element.LabelData;
import app.label.element.LineBlock;
import app.label.element.QrcodeBlock;
import app.label.element.RectBlock;
import app.label.element.TextBlock;
import com.labelprint.sdk.core.log.Logger2;
import app.scan.ui.ContextUtil;
import app.printer.label.ElementType2;
import app.printer.label.Align;
import app.printer.label.Orientation;
import app.printer.label.VerticalAlign;
import app.printer.label.PrintManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Has only static methods and no fields, but renderPage and layoutBlocks write back into the
 * LabelData and TextBlock objects they are given, and the rotate helpers read the static
 * PrintManager.enableDebug flag.
 */
public class BitmapRenderer {

    /**
     * 将标签的所有内容块绘制成位图。
     *
     * @param labelData 标签的所有信息
     * @param zoom      插图的缩放比例
     * @return 生成的位图
     */
    public static Bitmap renderPage(final LabelData labelData, final float zoom, final boolean isGreyPrinting, final boolean isRenderAlternateContent) {
        // The page size is the label size times zoom, truncated to whole pixels. For example, a
        // 40.5 x 30 label at zoom 8 gives 324 x 240. Both results must be greater than 0, or
        // createBitmap throws. Any extra space widens the page on the right.
        final Bitmap pageBitmap = Bitmap.createBitmap((int) ((labelData.width + labelData.extraSpace) * zoom), (int) (labelData.height * zoom), Bitmap.Config.ARGB_8888);
        // Everything is drawn in zoomed pixels, so each block position and size below is
        // multiplied by zoom and truncated to int.
        final Canvas canvas = new Canvas(pageBitmap);

        // A null backgroundPath passes this check, and loadLocalBitmap then returns null for it,
        // so nothing is drawn.
        if (labelData.hasBackground && !"".equals(labelData.backgroundPath)) {
            if (labelData.context != null && ContextUtil.isValid(labelData.context)) {
                // The background is drawn first so blocks paint over it. A background that cannot be
                // loaded is left out.
                final Bitmap background = loadLocalBitmap(labelData.context, labelData.backgroundPath);
                if (background != null) {
                    // The background is drawn at its decoded pixel size from the top-left corner
                    // and is not scaled by zoom.
                    canvas.drawBitmap(background, 0, 0, new Paint());
                }
            }
        }

        if (labelData.textBlocks != null) {
            // Text blocks are laid out and merged into blocks before drawing. This replaces
            // labelData.blocks in place, and textBlocks is cleared so a second call on the same
            // LabelData draws the merged blocks as they are.
            labelData.blocks = layoutBlocks(labelData, zoom, isGreyPrinting);
            labelData.textBlocks = null;
        }
        final Block[] blocks = labelData.blocks;
        // Any background already drawn is discarded here, and renderAll then adds this null to its
        // result list.
        if (blocks == null) {
            System.out.println("blocks为空");
            return null;
        }
        for (final Block block : blocks) {
            if (block == null) {
                System.out.println("有空内容块");
                continue;
            }
            // Hidden blocks are drawn only when alternate content is being rendered.
            if (!isRenderAlternateContent && block.hidden) {
                continue;
            }

            // The test uses label units and labelData.width without extraSpace. For example, with
            // width 40 a block at x 40 is skipped and one at x 39.5 is drawn, so a block placed
            // only in the extra space is skipped.
            if (labelData.height - block.y <= 0 || labelData.width - block.x <= 0) {
                System.out.println("有内容块不在标签区域内");
                continue;
            }
            if (block.type == ElementType2.Text) {
                final TextBlock text = (TextBlock) block;

                final TextPaint paint = new TextPaint();
                paint.setColor(Color.BLACK);
                // Font size is in label units, so fontSize 3 at zoom 8 gives a 24 px paint.
                paint.setTextSize(zoom * text.fontSize);
                // An explicit typeface takes priority over building one from the family name and
                // style.
                if (text.typeface == null) {
                    paint.setTypeface(Typeface.create(text.fontFamily, text.style));
                } else {
                    paint.setTypeface(text.typeface);
                }
                // 宽高非法时使用标签的宽高
                text.width = text.width > 0 ? text.width : labelData.width;
                text.height = text.height > 0 ? text.height : labelData.height;

                // The rotate helpers and clamps below change the clone only, so the stored block
                // keeps its own alignment and size for the next render.
                final TextBlock clone = text.clone();
                if (clone.orientation == Orientation.Oritention90) {
                    rotate90(labelData, clone);
                } else if (clone.orientation == Orientation.Oritention180) {
                    rotate180(labelData, clone);
                } else if (clone.orientation == Orientation.Oritention270) {
                    rotate270(labelData, clone);
                } else {
                    // Clamps the box to the printable area. For example, with print height 30, y
                    // 25 and height 10, the height becomes 5.
                    if (clone.height > labelData.getPrintHeight() - clone.y) {
                        clone.height = labelData.getPrintHeight() - clone.y;
                    }
                    if (clone.width > labelData.getPrintWidth() - clone.x) {
                        clone.width = labelData.getPrintWidth() - clone.x;
                    }
                }

                String txt = clone.text;
                // Alternate text is used only when alternate rendering is requested and the block
                // has one.
                if (isRenderAlternateContent && clone.hasAlternate) {
                    txt = clone.alternateText;
                }
                // The paint's text size is read back after this call, so any size change this call
                // makes to the paint carries into fittedSize. In grey mode a fixed colour string
                // is passed, otherwise 0.
                final Bitmap textBitmap = BitmapUtils.createTextBitmap(txt, paint, (int) (clone.width * zoom), (int) (clone.height * zoom), (int) (clone.spacing * zoom),
                        clone.orientation.getDegrees(), clone.align, clone.verticalAlign,
                        clone.autoWrap, isGreyPrinting ? Color.parseColor("#806F6F6F") : 0, clone.textFormat, clone.separator, clone.maxLength, clone.italic, clone.underline);
                if (textBitmap != null) {
                    // Turns pixels back into label units on the original block. For example, 24 px
                    // at zoom 8 gives 3.
                    text.fittedSize = paint.getTextSize() * 1f / zoom;
                    // The rotate helpers leave x and y alone, so the clone's position is the
                    // block's own position.
                    canvas.drawBitmap(textBitmap, (int) (clone.x * zoom), (int) (clone.y * zoom), paint);
                } else {
                    System.out.println("图像绘制出错，bitmap返回为空");
                }
            } else if (block.type == ElementType2.Barcode) {
                final BarcodeBlock barcode = (BarcodeBlock) block;

                // When not printing grey, opaque white is passed here, where text blocks pass 0.
                final Bitmap barcodeBit = BitmapUtils.createBarcodeBitmap(barcode.data, (int) (barcode.width * zoom), (int) (barcode.height * zoom),
                        barcode.showText, barcode.checksum, barcode.format, barcode.orientation.getDegrees(), isGreyPrinting ? Color.parseColor("#806F6F6F") : 0xFFFFFFFF);
                // A barcode that cannot be built is skipped without a message.
                if (barcodeBit == null) {
                    continue;
                }

                canvas.drawBitmap(barcodeBit, (int) (barcode.x * zoom), (int) (barcode.y * zoom), new Paint());
            } else if (block.type == ElementType2.Qrcode) {
                final QrcodeBlock qrcode = (QrcodeBlock) block;

                String content = qrcode.content;
                if (isRenderAlternateContent && qrcode.hasAlternate) {
                    content = qrcode.alternateContent;
                }
                // One zoomed size is used for both sides, and the logo size is zoomed as well,
                // while margin is passed in label units as it stands.
                final Bitmap qrCodeBit = BitmapUtils.createQrCodeBitmap(content, (int) (qrcode.size * zoom),
                        qrcode.keepRatio, qrcode.hasBorder, qrcode.format, qrcode.margin, (int) (qrcode.logoWidth * zoom),
                        (int) (qrcode.logoHeight * zoom), qrcode.orientation.getDegrees(),
                        isGreyPrinting ? Color.parseColor("#806F6F6F") : 0xFFFFFFFF, qrcode.logo, qrcode.logoContext);
                if (qrCodeBit == null) {
                    continue;
                }

                canvas.drawBitmap(qrCodeBit, (int) (qrcode.x * zoom), (int) (qrcode.y * zoom), new Paint());
            } else if (block.type == ElementType2.Graphic) {
                final GraphicBlock graphic = (GraphicBlock) block;
                Bitmap decodeBit = null;
                // A graphic with no image is skipped, and so is one whose decode gives null.
                if (graphic.image != null) {
                    decodeBit = BitmapUtils.decodeBitmap(graphic.context, (int) (graphic.width * zoom), (int) (graphic.height * zoom), graphic.image, graphic.orientation.getDegrees(),
                            isGreyPrinting ? Color.parseColor("#806F6F6F") : 0);
                }
                if (decodeBit != null) {
                    canvas.drawBitmap(decodeBit, (int) (graphic.x * zoom), (int) (graphic.y * zoom), new Paint());
                }
            } else if (block.type == ElementType2.Line) {
                final LineBlock line = (LineBlock) block;

                final Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                // The line is a filled bitmap of its zoomed width by height, so a size below one
                // pixel after truncation becomes 0.
                final Bitmap lineBitmap = BitmapUtils.createFilledBitmap((int) (line.width * zoom), (int) (line.height * zoom),
                        line.orientation.getDegrees(), paint, isGreyPrinting ? Color.parseColor("#806F6F6F") : 0);
                if (lineBitmap == null) {
                    continue;
                }

                canvas.drawBitmap(lineBitmap, (int) (line.x * zoom), (int) (line.y * zoom), new Paint());
            } else if (block.type == ElementType2.Rect) {
                final Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                final RectBlock rect = (RectBlock) block;
                // Thickness is zoomed and truncated. For example, 0.5 at zoom 8 gives 4 px, but
                // 0.1 gives 0.
                final Bitmap rectBitmap = BitmapUtils.createStrokeBitmap((int) (rect.width * zoom), (int) (rect.height * zoom),
                        (int) (rect.thickness * zoom), rect.orientation.getDegrees(), paint, isGreyPrinting ? Color.parseColor("#806F6F6F") : 0);
                if (rectBitmap == null) {
                    continue;
                }

                canvas.drawBitmap(rectBitmap, (int) (rect.x * zoom), (int) (rect.y * zoom), new Paint());
            }
        }

        // Rotation is applied once to the finished page, so block orientations are relative to the
        // unrotated page.
        return BitmapUtils.rotateBitmap(pageBitmap, labelData.getOrientation().getDegrees());
    }

    /**
     * 调整传入的TextBlock以适应90度旋转
     *
     * @param labelData 模版信息
     * @param text      block中的文字信息
     * @return 调整后的textBlock
     */
    private static TextBlock rotate90(final LabelData labelData, final TextBlock text) {
        // In debug mode no alignment is remapped, and only the size swap and clamp below apply.
        if (!PrintManager.enableDebug) {
            // Both old values are saved first, because each mapping below reads the other field's
            // value from before any change.
            final VerticalAlign verticalAlign = text.verticalAlign;
            final Align align = text.align;
            // A quarter turn maps the vertical alignment onto the horizontal one. For example, Top
            // with Left becomes Left with Bottom. Any value outside the three listed leaves the
            // field unchanged.
            if (verticalAlign == VerticalAlign.Top) {
                text.align = Align.Left;
            } else if (verticalAlign == VerticalAlign.Center) {
                text.align = Align.Center;
            } else if (verticalAlign == VerticalAlign.Bottom) {
                text.align = Align.Right;
            }

            if (align == Align.Left) {
                text.verticalAlign = VerticalAlign.Bottom;
            } else if (align == Align.Center) {
                text.verticalAlign = VerticalAlign.Center;
            } else if (align == Align.Right) {
                text.verticalAlign = VerticalAlign.Top;
            }
        }

        // The box is turned a quarter turn, so its width and height trade places.
        float temp = text.width;
        text.width = text.height;
        text.height = temp;

        // After the swap, width runs along the page's vertical axis, so it is clamped by print
        // height minus y. For example, with print height 30, y 10 and width 25, the width becomes
        // 20.
        if (text.width > labelData.getPrintHeight() - text.y) {
            text.width = labelData.getPrintHeight() - text.y;
        }
        if (text.height > labelData.getPrintWidth() - text.x) {
            text.height = labelData.getPrintWidth() - text.x;
        }

        // Returns the same object it changed, and the callers ignore the return value.
        return text;
    }

    /**
     * 调整传入的TextBlock以适应180度旋转
     *
     * @param labelData 模版信息
     * @param text      block中的文字信息
     * @return 调整后的textBlock
     */
    private static TextBlock rotate180(final LabelData labelData, final TextBlock text) {

        // A half turn flips both axes, so Top and Bottom swap, Left and Right swap, and Center
        // stays the same.
        if (!PrintManager.enableDebug) {
            final VerticalAlign verticalAlign = text.verticalAlign;
            final Align align = text.align;
            if (verticalAlign == VerticalAlign.Top) {
                text.verticalAlign = VerticalAlign.Bottom;
            } else if (verticalAlign == VerticalAlign.Center) {
                text.verticalAlign = VerticalAlign.Center;
            } else if (verticalAlign == VerticalAlign.Bottom) {
                text.verticalAlign = VerticalAlign.Top;
            }

            if (align == Align.Left) {
                text.align = Align.Right;
            } else if (align == Align.Center) {
                text.align = Align.Center;
            } else if (align == Align.Right) {
                text.align = Align.Left;
            }
        }

        // Width and height are not swapped here, so the clamp matches the unrotated case.
        if (text.height > labelData.getPrintHeight() - text.y) {
            text.height = labelData.getPrintHeight() - text.y;
        }
        if (text.width > labelData.getPrintWidth() - text.x) {
            text.width = labelData.getPrintWidth() - text.x;
        }
        return text;
    }

    /**
     * 调整传入的TextBlock以适应270度旋转
     *
     * @param labelData 模版信息
     * @param text      block中的文字信息
     * @return 调整后的textBlock
     */
    private static TextBlock rotate270(final LabelData labelData, final TextBlock text) {
        // Mirrors rotate90. Here Top maps to Right and Left maps to Top, so Top with Left becomes
        // Right with Top.
        if (!PrintManager.enableDebug) {
            final VerticalAlign verticalAlign = text.verticalAlign;
            final Align align = text.align;
            if (verticalAlign == VerticalAlign.Top) {
                text.align = Align.Right;
            } else if (verticalAlign == VerticalAlign.Center) {
                text.align = Align.Center;
            } else if (verticalAlign == VerticalAlign.Bottom) {
                text.align = Align.Left;
            }

            if (align == Align.Left) {
                text.verticalAlign = VerticalAlign.Top;
            } else if (align == Align.Center) {
                text.verticalAlign = VerticalAlign.Center;
            } else if (align == Align.Right) {
                text.verticalAlign = VerticalAlign.Bottom;
            }
        }

        // As in rotate90, the quarter turn swaps width and height before the clamps.
        float temp = text.width;
        text.width = text.height;
        text.height = temp;

        if (text.width > labelData.getPrintHeight() - text.y) {
            text.width = labelData.getPrintHeight() - text.y;
        }
        if (text.height > labelData.getPrintWidth() - text.x) {
            text.height = labelData.getPrintWidth() - text.x;
        }

        return text;
    }

    /**
     * Returns null for an invalid context or an empty name. Otherwise it tries the name as an
     * asset path first and then as a drawable resource.
     */
    public static Bitmap loadLocalBitmap(final Context context, final String fileName) {
        if (context == null || !ContextUtil.isValid(context)) {
            Logger2.log("读取本地资源时，context不能为null");
            return null;
        }
        if (fileName == null || "".equals(fileName)) {
            return null;
        }
        final AssetManager assets = context.getResources().getAssets();
        InputStream open;
        try {
            open = assets.open(fileName);
            final Bitmap decodeStream = BitmapFactory.decodeStream(open);
            open.close();
            return decodeStream;
        } catch (final IOException e) {
            // A name that is not an asset falls through to the drawable lookup.
            e.printStackTrace();
        }
        // 资源不在assets中时，按去掉扩展名的名称查找drawable
        final int lastIndexOf = fileName.lastIndexOf(".");
        // Only the last extension is cut. For example, "logo.png" gives "logo" and "a.b.png" gives
        // "a.b", while a name with no dot is used as it stands.
        final String substring = lastIndexOf >= 0 ? fileName.substring(0, lastIndexOf) : fileName;
        // getIdentifier gives 0 when no drawable has this name.
        final int identifier = context.getResources().getIdentifier(substring, "drawable", context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), identifier);
    }

    /**
     * 按比例缩放图片
     *
     * @param bitmap 需要缩放的bitmap
     * @param ratio  缩放倍数
     * @return 按一定比例缩放后的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
        // A null bitmap or a negative ratio gives null, and no other ratio is rejected.
        if (bitmap == null || ratio < 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(ratio, ratio);
        // For example, a 100x50 bitmap at ratio 0.5 gives 50x25, and filtering smooths the scaled
        // pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Every element is cast, so one that is not a LabelData throws ClassCastException.
     */
    public static List<LabelData> toPageList(List<Object> pageList) {
        List<LabelData> labelDataList =  new ArrayList<>();
        for (Object o : pageList) {
            labelDataList.add((LabelData) o);
        }
        return labelDataList;
    }

    public static List<Bitmap> renderAll(List<Object> pageList,float zoom, final boolean isGreyPrinting, final boolean isRenderAlternateContent) {
        List<Bitmap> bitMaps = new ArrayList<>();

        // The first element alone decides how the whole list is handled. An empty list makes
        // get(0) throw, and a first element of any other type gives an empty list.
        if (pageList.get(0) instanceof Bitmap) {
            bitMaps = toBitmapList(pageList);
        }else if (pageList.get(0) instanceof LabelData){
            for (LabelData labelData : toPageList(pageList)) {
                // Pages come out in input order, and a page with null blocks adds null.
                bitMaps.add(renderPage(labelData,zoom,isGreyPrinting,isRenderAlternateContent));
            }
        }
        return bitMaps;
    }

    public static List<Bitmap> toBitmapList(List<Object> pageList) {
        List<Bitmap> bitmapList = new ArrayList<>();

        // Every element is cast, so a non-Bitmap element throws ClassCastException.
        for (Object o : pageList) {
            bitmapList.add((Bitmap) o);
        }
        return bitmapList;
    }

    /**
     * 按所有文本块中最小的适配字号统一文本块，并与其他内容块合并
     */
    public static Block[] layoutBlocks(final LabelData labelData, float zoomRatio, boolean isGreyPrinting) {
        // 0 means no fitted size has been found yet.
        float minimumFittedTextSize = 0;

        // Measures each block the same way renderPage draws text, but always with the main text
        // and not the alternate text. The trial bitmap is used only for its fitted size.
        for (final TextBlock text : labelData.textBlocks) {
            final TextPaint paint = new TextPaint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(zoomRatio * text.fontSize);
            if (text.typeface == null) {
                paint.setTypeface(Typeface.create(text.fontFamily, text.style));
            } else {
                paint.setTypeface(text.typeface);
            }

            // These defaults are written to the original block, so they persist into the later
            // render.
            text.width = text.width > 0 ? text.width : labelData.width;
            text.height = text.height > 0 ? text.height : labelData.height;

            final TextBlock clone = text.clone();
            if (clone.orientation == Orientation.Oritention90) {
                rotate90(labelData, clone);
            } else if (clone.orientation == Orientation.Oritention180) {
                rotate180(labelData, clone);
            } else if (clone.orientation == Orientation.Oritention270) {
                rotate270(labelData, clone);
            } else {
                if (clone.height > labelData.getPrintHeight() - clone.y) {
                    clone.height = labelData.getPrintHeight() - clone.y;
                }
                if (clone.width > labelData.getPrintWidth() - clone.x) {
                    clone.width = labelData.getPrintWidth() - clone.x;
                }
            }

            final Bitmap bitmap = BitmapUtils.createTextBitmap(clone.text, paint, (int) (clone.width * zoomRatio),
                    (int) (clone.height * zoomRatio), (int) (clone.spacing * zoomRatio), clone.orientation.getDegrees(),
                    clone.align, clone.verticalAlign, clone.autoWrap,
                    isGreyPrinting ? Color.parseColor("#806F6F6F") : 0, clone.textFormat, clone.separator, clone.maxLength, clone.italic, clone.underline);
            // A failed bitmap records 0, which the minimum search below ignores.
            if (bitmap != null) {
                text.fittedSize = paint.getTextSize() * 1f / zoomRatio;
            } else {
                text.fittedSize = 0;
            }
        }
        for (int i = 0; i < labelData.textBlocks.length; i++) {
            final float currTextSize = labelData.textBlocks[i].fittedSize;
            // The first fitted entry seeds the minimum. A block whose text bitmap failed (for
            // example empty text) has fittedSize 0 and is left out, so it shrinks no other block.
            if (currTextSize > 0 && (minimumFittedTextSize == 0 || minimumFittedTextSize > currTextSize)) {
                minimumFittedTextSize = currTextSize;
            }
        }

        // Write index into newBlocks, shared by both copy loops.
        int temp = 0;
        // labelData.blocks must not be null here. Text blocks come first, so the other blocks are
        // drawn over them on the canvas.
        final Block[] newBlocks = new Block[labelData.blocks.length + labelData.textBlocks.length];
        for (int i = 0; i < labelData.textBlocks.length; i++) {
            final TextBlock textBlock = labelData.textBlocks[i];
            // Every text block gets the same size. For example, fitted sizes 3.0, 2.5 and 0 give
            // 2.5 for all three. autoWrap is cleared, so renderPage passes false for it.
            textBlock.fitFontSize(minimumFittedTextSize);
            textBlock.autoWrap = false;
            newBlocks[temp++] = textBlock;
        }

        // The other blocks keep their original order after the text blocks.
        for (int i = 0; i < labelData.blocks.length; i++) {
            newBlocks[temp++] = labelData.blocks[i];
        }

        return newBlocks;
    }
}
