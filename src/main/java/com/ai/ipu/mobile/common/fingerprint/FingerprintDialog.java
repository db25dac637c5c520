/*
 * Builds fingerprint dialog content in code and shows it through AlertDialog. The constructor
 * stacks an icon, title, message, gray divider and a cancel label in a white vertical
 * LinearLayout. onCreate installs that layout and sizes the window to 80% of the screen width,
 * centred. setIcon, setMessage and setTitle write into these custom views instead of AlertDialog's
 * own areas. FingerPrint can therefore set them before show and retitle the dialog while it is
 * open. Tapping cancel dismisses the dialog, which fires any dismiss listener the caller set.
 */
package com.ai.ipu.mobile.common.fingerprint;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.ipu.mobile.R;

public class FingerprintDialog extends AlertDialog implements View.OnClickListener {
    private ImageView iconView;
    private TextView messageView;
    private LinearLayout layout;
    private TextView titleView;
    private TextView cancelView;

    protected FingerprintDialog(Context context) {
        super(context);
        // 10dp is converted to pixels once and reused for all padding; at density 3 it becomes
        // 30px.
        int pading = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context
            .getResources().getDisplayMetrics());
        layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.rgb(255, 255, 255));
        layout.setPadding(pading, pading, pading, pading);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.VERTICAL);

        iconView = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        // The icon is fixed at a 50dp square, which overrides the WRAP_CONTENT given just above.
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context
            .getResources().getDisplayMetrics());
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context
            .getResources().getDisplayMetrics());
        iconView.setLayoutParams(params);
        // This default icon stays unless setIcon replaces it.
        iconView.setImageResource(R.drawable.fingerprinticon);

        titleView = new TextView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(params);
        titleView.setText("请验证指纹");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);

        messageView = new TextView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageView.setLayoutParams(params);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setPadding(0, 0, 0, pading);
        messageView.setText("请按指纹识别按钮进行验证");

        ImageView line = new ImageView(context);
        line.setBackgroundColor(Color.GRAY);
        // The divider is a 1dp-high view stretched to the full width.
        int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context
            .getResources().getDisplayMetrics());
        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
        line.setLayoutParams(params);

        cancelView = new TextView(context);
        ViewGroup.LayoutParams cancelParam = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        cancelView.setLayoutParams(cancelParam);
        // Top padding only, so the cancel text sits below the divider.
        cancelView.setPadding(0, pading, 0, 0);
        cancelView.setText("取消");
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        // The dialog listens to its own cancel view; onClick checks the view so other clicks are
        // ignored.
        cancelView.setOnClickListener(this);

        layout.addView(iconView);
        layout.addView(titleView);
        layout.addView(messageView);
        layout.addView(line);
        layout.addView(cancelView);

        layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout built in the constructor is attached only here, when the dialog is first
        // created. Setters called before show still change the same views.
        this.setContentView(layout);
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        // The width is divided by 10 before multiplying, so a 1085px display gives 108 * 8 =
        // 864px.
        p.width = this.getWindow().getWindowManager().getDefaultDisplay().getWidth() / 10 * 8;
        p.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(p);
    }

    @Override
    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    @Override
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    public void setTitle(CharSequence title) {
        // FingerPrint calls this on a failed match to show the mismatch text in place of the
        // prompt.
        titleView.setText(title);
    }

}
