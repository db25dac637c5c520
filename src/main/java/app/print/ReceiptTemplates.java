/*
 * Builds fixed-layout LabelData for three label formats from an item's code and text lines. Each
 * factory sets the label size and background image, places text blocks and a QR block holding the
 * code at fixed coordinates, and marks the label Oritention90. Every block fits inside its label's
 * width and height.
 */
package app.print;

import app.label.element.Block;
import app.label.element.LabelData;
import app.label.element.QrcodeBlock;
import app.label.element.TextBlock;
import app.printer.label.Align;
import app.printer.label.Orientation;
import app.printer.label.VerticalAlign;

import java.util.List;

public class ReceiptTemplates
{
    /**
     * 75 by 25 layout. The joined lines occupy x 23 to 53, and the QR code spans x 56 to 72 and y
     * 2.5 to 18.5. The code text sits just below it at y 18.75 to 24, inside the height of 25.
     */
    public static LabelData createUn25Receipt(String code, List<String> lines)
    {
        LabelData labelData = new LabelData();
        labelData.width = 75f;
        labelData.height = 25f;
        labelData.backgroundPath = "WUN25-75.png";

        // Each line gets a trailing newline, so ["a", "b"] becomes "a\nb\n"; an empty list gives
        // empty text.
        String linesText = "";
        for (String line: lines)
            linesText += line + "\n";

        TextBlock textBlock = new TextBlock();   //配料
        textBlock.x = 23f;
        textBlock.y = 1.5f;
        textBlock.text = linesText;
        textBlock.fontSize = 3.5f;
        textBlock.visible = true;
        textBlock.height = 22f;
        textBlock.width = 30f;
        textBlock.verticalAlign = VerticalAlign.Center;
        textBlock.orientation = Orientation.Oritention0;

        TextBlock textBlock3 = new TextBlock();  //菜号
        textBlock3.x = 55f;
        textBlock3.y = 18.75f;
        textBlock3.text = code;
        textBlock3.fontSize = 3.0f;
        textBlock3.visible = true;
        textBlock3.height = 5.25f;
        textBlock3.width = 18f;
        textBlock3.align = Align.Center;
        textBlock3.orientation = Orientation.Oritention0;

        QrcodeBlock qrcodeBlock = new QrcodeBlock();// 二维码
        qrcodeBlock.x = 56f;
        qrcodeBlock.y = 2.5f;
        qrcodeBlock.size = 16f;
        qrcodeBlock.content = code;
        qrcodeBlock.keepRatio = true;

        labelData.blocks = new Block[]{textBlock, textBlock3, qrcodeBlock};
        labelData.orientation = Orientation.Oritention90;
        return labelData;
    }

    /**
     * 80 by 50 layout. The text spans x 3 to 47 and y 14.5 to 48, and the 28-wide QR code takes x
     * 49 to 77 from y 14.5 to 42.5. The code text uses the same 28 width just below it, at y 43 to
     * 49.
     */
    public static LabelData createUn50Receipt(String code, List<String> lines)
    {
        LabelData labelData = new LabelData();
        labelData.width = 80f;
        labelData.height = 50f;
        labelData.backgroundPath = "UN50-80C.png";

        String linesText = "";
        for (String line: lines)
            linesText += line + "\n";


        TextBlock textBlock = new TextBlock();    //配料
        textBlock.x = 3.0f;
        textBlock.y = 14.5f;
        textBlock.text = linesText;
        textBlock.fontSize = 4.0f;
        textBlock.visible = true;
        textBlock.height = 33.5f;
        textBlock.width = 44f;
        textBlock.orientation = Orientation.Oritention0;

        TextBlock textBlock3 = new TextBlock();    //菜号
        textBlock3.x = 49f;
        textBlock3.y = 43f;
        textBlock3.text = code;
        textBlock3.fontSize = 3.0f;
        textBlock3.visible = true;
        textBlock3.height = 6f;
        textBlock3.width = 28f;
        textBlock3.align = Align.Center;
        textBlock3.orientation = Orientation.Oritention0;

        QrcodeBlock qrcodeBlock = new QrcodeBlock();// 二维码
        qrcodeBlock.x = 49f;
        qrcodeBlock.y = 14.5f;
        qrcodeBlock.size = 28f;
        qrcodeBlock.content = code;
        qrcodeBlock.keepRatio = true;

        labelData.blocks = new Block[]{textBlock, textBlock3, qrcodeBlock};
        labelData.orientation = Orientation.Oritention90;
        return labelData;
    }

    /**
     * Needs at least three lines: the first two fill the top block, and the third heads the lower
     * one before a fixed caption and the code. Fewer lines throw IndexOutOfBoundsException, and
     * extra lines are ignored.
     */
    public static LabelData createQs02Receipt(String code, List<String> lines)
    {
        LabelData labelData = new LabelData();
        labelData.width = 38f;
        labelData.height = 25f;
        labelData.backgroundPath = "QS-02F.png";

        TextBlock textBlock1 = new TextBlock();
        textBlock1.x = 2.0f;
        textBlock1.y = 1.25f;
        textBlock1.text = lines.get(0) + "\n" + lines.get(1);
        textBlock1.fontSize = 3.25f;
        textBlock1.visible = true;
        textBlock1.height = 10.5f;
        textBlock1.width = 34f;
        textBlock1.orientation = Orientation.Oritention0;

        TextBlock textBlock2 = new TextBlock();
        textBlock2.x = 2.0f;
        textBlock2.y = 13.5f;
        textBlock2.text = lines.get(2) + "\n" + "二维码：\n" + code;
        textBlock2.fontSize = 3.25f;
        textBlock2.visible = true;
        textBlock2.height = 10.5f;
        textBlock2.width = 23f;
        textBlock2.orientation = Orientation.Oritention0;

        QrcodeBlock qrcodeBlock = new QrcodeBlock();// 二维码
        // The QR code takes x 26.5 to 37, beside the 23-wide lower text block (x 2 to 25). Both
        // run from y 13.5 to 24 on the 38 by 25 label.
        qrcodeBlock.x = 26.5f;
        qrcodeBlock.y = 13.5f;
        qrcodeBlock.size = 10.5f;
        qrcodeBlock.content = code;
        qrcodeBlock.keepRatio = true;
        labelData.blocks = new Block[]{textBlock1, textBlock2, qrcodeBlock};
        labelData.orientation = Orientation.Oritention90;
        return labelData;
    }
}
