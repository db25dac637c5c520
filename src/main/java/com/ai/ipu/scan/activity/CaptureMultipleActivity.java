/*
 * Continuous scanning screen built on CaptureBaseActivity. Each new decoded text is put at the top
 * of an in-memory list shown in a ListView, while a repeated text opens a dialog instead. The
 * call-result button returns the whole list to the caller. Decoding waits after each result until
 * restartPreviewAndDecode runs: at once for a new text, or when the repeat dialog is confirmed or
 * cancelled. handleDecode, the adapter and the per-row delete buttons all share the same results
 * list.
 */
package com.ai.ipu.scan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.scan.R;
import com.ai.ipu.scan.camera.CameraManager;
import com.ai.ipu.scan.view.ViewfinderView;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Scans barcodes repeatedly and collects the distinct results in a list,
 * which is returned to the caller on request.
 *
 */
public class CaptureMultipleActivity extends CaptureBaseActivity {
    private ResultAdapter resultAdapter;

    private ListView resultListView;

    private RelativeLayout viewfinderLayout;

    private Button callResultButton;

    private List<String> results;

    private AlertDialog.Builder dialogBuilder;

    /**
     * Shown for a repeated result. Decoding resumes only after the user confirms or dismisses it,
     * so the same code is not reported again meanwhile.
     */
    private void showResultAddedDialog() {
        // A new builder and dialog are created for every repeated result.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("扫描结果已添加");
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing with back or an outside tap must also resume decoding, or scanning
                // would stay stopped.
                handler.restartPreviewAndDecode();
            }
        });
        dialogBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.restartPreviewAndDecode();
                    }
                });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    protected ViewfinderView createviewfinderView() {
        final ViewfinderView viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // post defers the work until the view has been laid out, so CameraManager can work out the
        // framing rectangle.
        viewfinderView.post(new Runnable() {

            @Override
            public void run() {
                CameraManager.get().setScanWindowLocation(0.2f);
                // When the framing rectangle is null, the layout keeps the height set in its
                // layout file.
                if (CameraManager.get().getFramingRect() != null) {
                    int maskBottom = CameraManager.get().getFramingRect().bottom;
                    // The viewfinder block ends 30 px below the scan window, for example a
                    // rectangle bottom of 700 gives a height of 730.
                    maskBottom = maskBottom + 30;
                    // The cast requires the block's parent to be a LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewfinderLayout
                            .getLayoutParams();
                    params.height = maskBottom;
                    viewfinderLayout.setLayoutParams(params);
                }
            }
        });
        return viewfinderView;
    }

    /**
     * Handler scan result
     *
     * @param result
     * @param barcode
     */
    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        super.handleDecode(result, barcode);
        String resultString = result.getText();
        // "".equals(null) is false, so a null text reaches the second test without a
        // NullPointerException.
        if ("".equals(resultString) || resultString == null) {
            Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            System.out.println("Result:" + resultString);
            // The set only ever holds this one text, so the loop runs once. Repeats are detected
            // by the list lookup, not by the set.
            Set<String> set = new HashSet<String>();
            set.add(resultString);

            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                String string = next.toString();
                if (!results.contains(string)) {
                    // Inserting at index 0 keeps the newest result at the top of the list.
                    results.add(0, string);
                    playBeepSoundAndVibrate();
                    resultAdapter.notifyDataSetChanged();
                    // Decoding resumes at once only for a new result. The repeat path resumes from
                    // the dialog instead.
                    handler.restartPreviewAndDecode();
                } else if (results.contains(string)) {
                    showResultAddedDialog();
                }
            }
        }

    }

    /**
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which installs contentView and looks up the base views
        // in it.
        contentView = View.inflate(this, R.layout.activity_scan_multiple, null);
        super.onCreate(savedInstanceState);
        viewfinderLayout = (RelativeLayout) findViewById(R.id.rl_viewfinder);
        resultListView = (ListView) findViewById(R.id.list_scan_result);
        callResultButton = (Button) findViewById(R.id.btn_call_result);
        // The list and adapter exist only from here on, and both handleDecode and the adapter
        // depend on them.
        results = new ArrayList<String>();
        resultAdapter = new ResultAdapter();
        resultListView.setAdapter(resultAdapter);

        callResultButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                // Sent as the list's toString in newest-first order, for example results B then A
                // give "[B, A]".
                bundle.putString("CALLBACK_RESULT", results.toString());
                resultIntent.putExtras(bundle);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    private class ResultAdapter extends BaseAdapter {

        public ResultAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered. The holder stored as
            // the tag saves repeating the findViewById lookups on reuse.
            if (convertView == null) {
                convertView = View.inflate(CaptureMultipleActivity.this,
                        R.layout.item_scan_result, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_scan_result);
                holder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText((String) getItem(position));
            // The listener is replaced on every bind so that it captures the row's current
            // position. A removal shifts later rows, and notifyDataSetChanged rebinds them with
            // their new positions.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is an int, so this removes by index rather than by value.
                    results.remove(position);
                    resultAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView textView;

            Button deleteButton;
        }

    }
}
