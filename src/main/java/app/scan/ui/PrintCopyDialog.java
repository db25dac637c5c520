package app.scan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import app.image.BitmapRenderer;
import app.printer.callback.StepCallback;
import app.printer.label.PrintHeadWidth;

/**
 * The print preview: the labels as they will print, and the number of copies. Print hands the
 * copies to onStep; cancel calls onComplete.
 */
public class PrintCopyDialog {
    private static PrintCopyDialog instance;

    private final Context context;

    private PrintCopyDialog(Context context) {
        this.context = context;
    }

    /** The dialog for this context; a new context replaces the one kept before. */
    public static PrintCopyDialog getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new PrintCopyDialog(context);
        }
        return instance;
    }

    /**
     * @param labels LabelData or Bitmap items, all of one kind
     */
    public void show(List<Object> labels, final StepCallback callback) {
        final int[] copies = {1};

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(ContextUtil.dpToPx(context, 16));
        layout.setPadding(padding, padding, padding, padding);

        ScrollView scroll = new ScrollView(context);
        LinearLayout pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        for (Bitmap page : BitmapRenderer.renderAll(labels, PrintHeadWidth.Dots8.getWidthMm(), false, false)) {
            if (page == null) continue;
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setBackgroundColor(Color.WHITE);
            image.setImageBitmap(page);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = padding / 2;
            pages.addView(image, params);
        }

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText("打印份数");
        row.addView(title);
        final Button less = new Button(context);
        less.setText("-");
        final TextView count = new TextView(context);
        count.setGravity(Gravity.CENTER);
        count.setMinWidth(padding * 3);
        count.setText(String.valueOf(copies[0]));
        Button more = new Button(context);
        more.setText("+");
        View.OnClickListener step = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copies[0] = Math.max(1, copies[0] + (v == less ? -1 : 1));
                count.setText(String.valueOf(copies[0]));
            }
        };
        less.setOnClickListener(step);
        more.setOnClickListener(step);
        row.addView(less);
        row.addView(count);
        row.addView(more);
        layout.addView(row);

        new AlertDialog.Builder(context)
                .setTitle("打印预览")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("打印", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onStep(copies[0]);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onComplete();
                    }
                })
                .show();
    }
}
