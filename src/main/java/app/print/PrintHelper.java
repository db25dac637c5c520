/*
 * Turns an XML print payload into label data and hands it to a PrintCallback. showPrintDialog
 * reads the entity type of the first parsed item. For "1001" it builds both the UN50-80 and
 * UN25-75 lists up front and shows a choice dialog whose buttons deliver one list. For "1002" and
 * "1003" it delivers its single list at once. buildReceipts does the per-item work through
 * PrintItemParser and ReceiptTemplates, and it parses the content again on every call.
 */
package app.print;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.label.element.LabelData;
import app.printer.label.PrintManager;
import app.toast.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintHelper
{
    static {
        PrintManager.keepConnectionAfterPrint = false;
        PrintManager.autoClose = false;
    }

    /**
     * Builds one full-width button per map entry, labelled with the entry's key. A tap delivers
     * that entry's list when a callback is set, then dismisses the dialog. HashMap keys come back
     * in no fixed order, so the button order need not match the insertion order.
     */
    private static Dialog buildChoiceDialog(Context context, PrintCallback callback, Map<String, List<LabelData>> map)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        AlertDialog dialog = builder.create();
        // Not cancelable, so back or an outside tap won't close it; only the do-nothing negative
        // button or a choice button does.
        dialog.setCancelable(false);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        for (final Map.Entry<String, List<LabelData>> entry : map.entrySet())
        {
            Button button = new Button(context);
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setText(entry.getKey());
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (callback != null)
                    {
                        callback.deliver(entry.getValue());
                    }
                    dialog.dismiss();
                }
            });

            layout.addView(button);
        }

        dialog.setView(layout);
        return dialog;
    }

    /**
     * Returns an empty list, not null, when parsing fails. Each item's own type picks the
     * template: "1002" always gives UN25 and "1003" always gives QS02. "1001" follows receiptType,
     * so an empty receiptType gives no label for a "1001" item.
     */
    public static List<LabelData> buildReceipts(Context context, String content, String receiptType)
    {
        List<PrintItem> printItems = PrintItemParser.parsePrintItems(content);
        List<LabelData> labels = new ArrayList<>();
        if (printItems == null)
        {
            Logger2.log("xml 解析错误");
            return labels;
        }
        for (PrintItem printItem: printItems)
        {
            if (printItem == null) continue;
            String entityTypeId = printItem.getEntityTypeId();
            String code = printItem.getCode();
            List<String> lines = printItem.getLines();
            if (entityTypeId.equals("1001"))
            {
                if (receiptType.equals("UN50-80")) labels.add(ReceiptTemplates.createUn50Receipt(code, lines));
                if (receiptType.equals("UN25-75")) labels.add(ReceiptTemplates.createUn25Receipt(code, lines));
            }
            if (entityTypeId.equals("1002")) labels.add(ReceiptTemplates.createUn25Receipt(code, lines));
            if (entityTypeId.equals("1003")) labels.add(ReceiptTemplates.createQs02Receipt(code, lines));
        }
        return labels;
    }

    public static void showPrintDialog(final Context context, final String content, final PrintCallback callback)
    {
        // Only the first item decides which path runs, while buildReceipts later picks a template
        // for each item on its own.
        String entityTypeId = PrintItemParser.parsePrintItems(content).get(0).getEntityTypeId();
        if (entityTypeId.equals("1001"))
        {
            Map<String, List<LabelData>> map = new HashMap<>();
            map.put("UN50-80", buildReceipts(context, content, "UN50-80"));
            map.put("UN25-75", buildReceipts(context, content, "UN25-75"));
            Dialog dialog = buildChoiceDialog(context, callback, map);
            dialog.show();
        }
        if (entityTypeId.equals("1002"))
        {
            List<LabelData> labels = buildReceipts(context, content, "");
            callback.deliver(labels);
        }
        if (entityTypeId.equals("1003"))
        {
            List<LabelData> labels = buildReceipts(context, content, "");
            callback.deliver(labels);
        }
    }
}
