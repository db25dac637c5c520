/*
 * Shows user messages for printing flows: Toasts with a chosen gravity and either a preset or a
 * millisecond-limited duration, and an alert or confirm dialog built entirely in code. The Toast
 * overloads all end in one of two methods that map the position enum to a Gravity value and print
 * any exception to stdout. Both dialog entry points first reject a null, non-Activity or finishing
 * Activity context. They then call createAlertDialog, which assembles a message line, a
 * style/note/footer block and a button row, and afterwards set the cancel behavior and show the
 * dialog. Views placed relative to each other get ids from a shared atomic counter.
 */
package com.ixvodor.wewinprinter_utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

 //打印用到的自定义消息框
public class ixvodorPrinterMessageBox {

    //Toast定位类型
    public enum positionType {
        /**
         * No switch case names center; it gets Gravity.CENTER as the initial value in both mapping
         * methods, as does any constant without a case.
         */
        center,//居中（默认值）
        center_horizontal,//水平居中
        center_vertical,//垂直居中
        left,//靠左
        right,//靠右
        bottom,//靠下
        fill,//全屏铺满
        fill_horizontal,//水平铺满
        fill_vertical,//垂直铺满
    }

    //Toast显示时长类型
    public enum timeType {
        /**
         * No case names longTime either; it keeps the initial Toast.LENGTH_LONG.
         */
        longTime,//长时间（默认值）
        shortTime,//短时间
    }

    /**
     * Next id handed out by nextViewId; it starts at 1, stays within 1..0xFFFFFF and is shared by
     * every dialog built in the process.
     */
    private static AtomicInteger idSequence = new AtomicInteger(1);


    //弹出自定义Toast框
    //参数：显示字符串、Context
    public static void ToastMessage(CharSequence msg, Context context) {
        // Defaults to the long duration and centered placement, the same defaults the other short
        // overloads fill in.
        ToastMessage(msg, context, timeType.longTime, positionType.center);
    }

    //弹出自定义Toast框
    //参数：显示字符串、Context、显示位置类型
    public static void ToastMessage(CharSequence msg, Context context, positionType type) {
        ToastMessage(msg, context, timeType.longTime, type);
    }

    //弹出自定义Toast框
    //参数：显示字符串、Context、显示时间类型
    public static void ToastMessage(CharSequence msg, Context context, timeType type) {
        ToastMessage(msg, context, type, positionType.center);
    }

    //弹出自定义Toast框
    //参数：显示字符串、Context、显示时间类型、显示位置类型
    @SuppressLint("RtlHardcoded")
    public static void ToastMessage(CharSequence msg, Context context, timeType timeType, positionType positionType) {

        try {

            //判断时间类型参数
            int showTime = Toast.LENGTH_LONG;
            // Only shortTime changes the duration. A null timeType throws inside the switch and
            // lands in the catch below, so no Toast is shown.
            switch (timeType) {

                case shortTime:
                    showTime = Toast.LENGTH_SHORT;
                    break;
            }

            //判断位置类型参数
            int gravityParm = Gravity.CENTER;
            // Each named position maps to the Gravity constant of the same meaning. A null
            // positionType throws here and ends in the catch.
            switch (positionType) {

                case left:
                    gravityParm = Gravity.LEFT;
                    break;

                case right:
                    gravityParm = Gravity.RIGHT;
                    break;

                case bottom:
                    gravityParm = Gravity.BOTTOM;
                    break;

                case center_horizontal:
                    gravityParm = Gravity.CENTER_HORIZONTAL;
                    break;

                case center_vertical:
                    gravityParm = Gravity.CENTER_VERTICAL;
                    break;

                case fill:
                    gravityParm = Gravity.FILL;
                    break;

                case fill_horizontal:
                    gravityParm = Gravity.FILL_HORIZONTAL;
                    break;

                case fill_vertical:
                    gravityParm = Gravity.FILL_VERTICAL;
                    break;
            }

            Toast toast = Toast.makeText(context, msg, showTime);
            // Offsets are zero, so the Toast sits exactly at the chosen gravity edge or center.
            toast.setGravity(gravityParm, 0, 0);
            toast.show();

        } catch (Exception Ex) {
            // Failures such as a null context or enum are only printed; callers get no return
            // value or exception.
            System.out.println("弹出Toast框异常，原因：" + Ex.getMessage());
        }

    }

    //弹出自定义Toast框
    //参数：显示字符串、Context、显示时间毫秒数、显示位置类型
    @SuppressLint("RtlHardcoded")
    public static void ToastMessage(CharSequence msg, Context context,
                                    int showMilliSecond, positionType positionType) {

        try {

            //判断位置类型参数
            int gravityParm = Gravity.CENTER;
            switch (positionType) {

                case left:
                    gravityParm = Gravity.LEFT;
                    break;

                case right:
                    gravityParm = Gravity.RIGHT;
                    break;

                case bottom:
                    gravityParm = Gravity.BOTTOM;
                    break;

                case center_horizontal:
                    gravityParm = Gravity.CENTER_HORIZONTAL;
                    break;

                case center_vertical:
                    gravityParm = Gravity.CENTER_VERTICAL;
                    break;

                case fill:
                    gravityParm = Gravity.FILL;
                    break;

                case fill_horizontal:
                    gravityParm = Gravity.FILL_HORIZONTAL;
                    break;

                case fill_vertical:
                    gravityParm = Gravity.FILL_VERTICAL;
                    break;
            }

            // The Toast is created with the long duration. The timer below can end it earlier but
            // cannot keep it up past that long duration.
            int showTime = Toast.LENGTH_LONG;

            final Toast toast = Toast.makeText(context, msg, showTime);
            toast.setGravity(gravityParm, 0, 0);
            toast.show();

            // Scheduled after show(). A negative delay makes Timer.schedule throw, which the catch
            // prints while the Toast stays for its full long duration.
            cancelToastAfterDelay(toast, showMilliSecond);

        } catch (Exception Ex) {
            System.out.println("弹出自定义Toast框异常，原因：" + Ex.getMessage());
        }
    }

    //延迟关闭Toast
    private static void cancelToastAfterDelay(final Toast toast, int delay) {

        // Each call creates its own Timer, whose background thread runs toast.cancel() once, delay
        // milliseconds later.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            public void run() {
                toast.cancel();
            }
        }, delay);

    }


    //获取自增加相关id值，用于Dialog相关View
    private static int nextViewId() {

        int oldId;
        int newId;

        // Compare-and-set loop: read the counter, compute its successor, and retry if another
        // thread changed the counter in between, so concurrent callers never receive the same
        // value from one step.
        do {
            oldId = idSequence.get();
            newId = oldId + 1;
            // For example, when the counter holds 0xFFFFFF, this call returns 0xFFFFFF and stores
            // 1, so ids wrap instead of growing past 24 bits.
            if (newId > 0x00FFFFFF)//超过24位时从1重新开始
                newId = 1;
        } while (!idSequence.compareAndSet(oldId, newId));

        // Returns the value before the increment, so the very first call yields 1.
        return oldId;
    }


    //获取屏幕宽度
    private static int getScreenWidth(Context context) {

        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

        // A result of 0 makes createAlertDialog keep WRAP_CONTENT as the window width and use zero
        // vertical margins around the text block.
        if (wm == null)
            return 0;

        return wm.getDefaultDisplay().getWidth();
    }


    //创建提示对话框
    @SuppressLint("RtlHardcoded")
    private static Dialog createAlertDialog(final Context context, String textContent,
                                            String styleContent, String note,
                                            String footer, final Runnable positive,
                                            final Runnable negative, boolean showCancelBtn) {

        //创建显示提示消息框
        final Dialog dialog = new Dialog(context, AlertDialog.THEME_HOLO_LIGHT);
        // The dialog uses the platform Holo light theme; its window attributes are adjusted before
        // any content is set.
        final Window window = dialog.getWindow();

        WindowManager.LayoutParams params = window.getAttributes();

        int windowWidth = WindowManager.LayoutParams.WRAP_CONTENT;
        int windowHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        int screenWidth = getScreenWidth(context);

        // The dialog takes 65% of the screen width; a 1080 px screen gives Math.round(702.0) = 702
        // px.
        if (screenWidth > 0)
            windowWidth = Math.round(screenWidth * 0.65f);

        params.width = windowWidth;
        params.height = windowHeight;
        params.alpha = 1.0f;
        // Assigning rather than OR-ing replaces every existing window flag with FLAG_DIM_BEHIND
        // alone; dimAmount 0.6 darkens what is behind the dialog.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;

        window.setAttributes(params);
        // An empty BitmapDrawable draws nothing, so only the layout's own background image is
        // visible.
        window.setBackgroundDrawable(new BitmapDrawable());
        // requestFeature must run before setContentView, which is done last in this method,
        // otherwise the platform throws.
        window.requestFeature(Window.FEATURE_NO_TITLE); //去除标题



        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        //从资源中读取背景图片
        java.io.InputStream inputStream = ixvodorPrinterAsyncProgress.class.getResourceAsStream
                ("/com/ixvodor/wewinprinter_resource/dialog_alert_background.png");

        // The image is read from the classpath rather than Android resources. If the entry is
        // absent, the stream is null and the layout simply has no background.
        if(inputStream!=null){
            Drawable drawable = Drawable.createFromStream(inputStream, null);
            linearLayout.setBackgroundDrawable(drawable);//设置背景图片

            // The stream is closed only after createFromStream has consumed it; a close failure is
            // printed and ignored.
            try {
                inputStream.close();
            }catch (Exception Ex){
                Ex.printStackTrace();
            }
        }


        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(5, 5, 5, 5);
        linearLayout.setLayoutParams(layoutParams);

        // This block holds the message, both horizontal dividers and the text block; the button
        // row is added to linearLayout separately, beneath it.
        LinearLayout layoutMessageParent = new LinearLayout(context);//顶层布局
        LinearLayout.LayoutParams LLPMessageParent = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LLPMessageParent.setMargins(0, 15, 5, 0);//顶部加点间距
        layoutMessageParent.setLayoutParams(LLPMessageParent);
        layoutMessageParent.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutMessageParent.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(layoutMessageParent);

        TextView textViewMessage = new TextView(context);//主消息控件
        LinearLayout.LayoutParams LLPTextViewMessage = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LLPTextViewMessage.gravity = Gravity.CENTER;

        //顶部加点间距
        LLPTextViewMessage.setMargins(0, 10, 0, 35);

        textViewMessage.setLayoutParams(LLPTextViewMessage);
        textViewMessage.setTextColor(Color.parseColor("#333333"));
        textViewMessage.setTextSize(17);
        textViewMessage.setGravity(Gravity.CENTER);
        layoutMessageParent.addView(textViewMessage);
        textViewMessage.setText(textContent);

        View view_parent_partingLine = new View(context);
        LinearLayout.LayoutParams LLPViewPartingLine = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, 1);
        view_parent_partingLine.setLayoutParams(LLPViewPartingLine);
        view_parent_partingLine.setBackgroundColor(Color.parseColor("#dddddc"));
        layoutMessageParent.addView(view_parent_partingLine);


        RelativeLayout layoutTextRoot = new RelativeLayout(context);//顶层下方参数显示布局
        LinearLayout.LayoutParams LLPTextParent = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The vertical margin is 10% of the screen width, e.g. 108 px above and below on a 1080 px
        // screen, and 0 when the width is unknown.
        float margin_top_bottom = screenWidth * 0.1f;
        LLPTextParent.setMargins(15, Math.round(margin_top_bottom), 15, Math.round(margin_top_bottom));
        layoutTextRoot.setLayoutParams(LLPTextParent);
        layoutTextRoot.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutMessageParent.addView(layoutTextRoot);

        //获取内容显示区最大宽度
        float maxContentWidth = (float) params.width - LLPTextParent.leftMargin - LLPTextParent.rightMargin;


        TextView textViewStyle = new TextView(context);//样式
        RelativeLayout.LayoutParams RLPTextViewStyle = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RLPTextViewStyle.addRule(RelativeLayout.ALIGN_PARENT_TOP);//顶部对齐
        RLPTextViewStyle.addRule(RelativeLayout.CENTER_HORIZONTAL);//水平居中

        textViewStyle.setLayoutParams(RLPTextViewStyle);
        textViewStyle.setTextColor(Color.parseColor("#333333"));
        textViewStyle.setTextSize(16);
        // The id lets the note and footer rules refer to this view, so it is set before their
        // getId() calls.
        textViewStyle.setId(nextViewId());
        textViewStyle.setGravity(Gravity.CENTER);
        layoutTextRoot.addView(textViewStyle);


        //样式内容
        float styleContentWidth = 0.0f;

        if (styleContent != null) {

            textViewStyle.setText(styleContent);

            // Measured with this TextView's paint after its size is set to 16, so the width
            // matches how the text will be drawn.
            styleContentWidth = textViewStyle.getPaint().measureText(styleContent);

            // Empty text measures 0 and the view is hidden, so it adds no width to the fit test.
            if (styleContent.isEmpty())
                textViewStyle.setVisibility(View.GONE);
        } else
            textViewStyle.setVisibility(View.GONE);


        TextView textViewNote = new TextView(context);//缩进
        textViewNote.setTextColor(Color.parseColor("#999999"));
        textViewNote.setTextSize(14);
        textViewNote.setGravity(Gravity.CENTER);
        // The footer refers to this id when the note is moved below the style text.
        textViewNote.setId(nextViewId());

        RelativeLayout.LayoutParams RLPTextViewNote = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The width test below compares style plus note width against maxContentWidth, the dialog
        // width minus the two 15 px margins. With a 702 px dialog the limit is 672, so 300 + 200 =
        // 500 fits. With screenWidth 0, params.width is WRAP_CONTENT (-2), the limit is -32, and
        // the note always goes below.
        float noteContentWidth = 0.0f;
        // The note is measured before its text is set; only the paint size of 14 matters here.
        if (note != null)
            noteContentWidth = textViewNote.getPaint().measureText(note);

        //判断是否超长
        if (styleContentWidth + noteContentWidth <= maxContentWidth) {
            //不超长
            RLPTextViewNote.addRule(RelativeLayout.ALIGN_PARENT_TOP);//顶部对齐
            // When the widths fit, the note sits beside the style text on the same top line,
            // indented 35 px.
            RLPTextViewNote.addRule(RelativeLayout.RIGHT_OF, textViewStyle.getId());
            textViewNote.setPadding(35, 0, 0, 0);//左侧缩进

        } else {
            //超长
            RLPTextViewNote.addRule(RelativeLayout.BELOW, textViewStyle.getId());
            // When the widths do not fit, the note is stacked under the style text with a 20 px
            // gap.
            textViewNote.setPadding(0, 20, 0, 0);//顶部增加间距

        }

        textViewNote.setLayoutParams(RLPTextViewNote);
        layoutTextRoot.addView(textViewNote);


        if (note != null) {
            textViewNote.setText(note);
            // Re-measuring with the same paint gives the same width; the footer test below reuses
            // it.
            noteContentWidth = textViewNote.getPaint().measureText(note);

            if (note.isEmpty())
                textViewNote.setVisibility(View.GONE);
        } else
            textViewNote.setVisibility(View.GONE);


        // The footer repeats the same width test. It goes under the style text when the note sits
        // beside it, and under the note when the note was moved below.
        TextView textViewFooter = new TextView(context);//底部标签
        RelativeLayout.LayoutParams RLPTextViewFooter = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        //判断是否超长
        if (styleContentWidth + noteContentWidth <= maxContentWidth)
            RLPTextViewFooter.addRule(RelativeLayout.BELOW, textViewStyle.getId());
        else
            RLPTextViewFooter.addRule(RelativeLayout.BELOW, textViewNote.getId());

        RLPTextViewFooter.addRule(RelativeLayout.CENTER_HORIZONTAL);//水平居中
        textViewFooter.setLayoutParams(RLPTextViewFooter);
        textViewFooter.setPadding(0, 20, 0, 0);//顶部增加间距
        textViewFooter.setTextColor(Color.parseColor("#333333"));
        textViewFooter.setTextSize(14);
        textViewFooter.setGravity(Gravity.CENTER);
        layoutTextRoot.addView(textViewFooter);


        // A null or empty footer is hidden, like the style and note views.
        if (footer != null) {
            textViewFooter.setText(footer);

            if (footer.isEmpty())
                textViewFooter.setVisibility(View.GONE);
        } else
            textViewFooter.setVisibility(View.GONE);


        View view_partingLine = new View(context);
        LinearLayout.LayoutParams LLPViewPartingLine1 = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, 1);
        view_partingLine.setLayoutParams(LLPViewPartingLine1);
        view_partingLine.setBackgroundColor(Color.parseColor("#dddddc"));
        layoutMessageParent.addView(view_partingLine);

        // The button row is a direct child of the outer layout, placed after the message block.
        LinearLayout layoutButtonParent = new LinearLayout(context);
        layoutButtonParent.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams LLPButtonParent = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LLPButtonParent.gravity = Gravity.CENTER;
        layoutButtonParent.setLayoutParams(LLPButtonParent);
        layoutButtonParent.setGravity(Gravity.CENTER);
        linearLayout.addView(layoutButtonParent);



        //添加取消按钮
        final Button buttonNegative = new Button(context);
        final Button buttonPositive = new Button(context);

        LinearLayout.LayoutParams LLPButtonChild = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both buttons get this same LayoutParams object, so changing it affects both. With width
        // 0 and weight 1 each they split the row evenly, and the positive button fills the row
        // when the negative one is GONE.
        LLPButtonChild.weight = 1.0f;
        LLPButtonChild.setMargins(0, 5, 0, 5);

        buttonNegative.setLayoutParams(LLPButtonChild);
        buttonNegative.setBackgroundColor(Color.TRANSPARENT);
        buttonNegative.setMaxLines(2);
        // The label is fetched by key from the string map of ixvodorPrinterLanguageHelper; the
        // confirm button does the same below.
        buttonNegative.setText(ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("取消"));
        buttonNegative.setTextColor(Color.parseColor("#999999"));
        buttonNegative.setTextSize(18);
        buttonNegative.setGravity(Gravity.CENTER);
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabling the button first keeps a quick second tap from running the callback
                // twice before the dialog closes.
                buttonNegative.setClickable(false);

                if (negative != null)
                    negative.run();

                // cancel() rather than dismiss(), so any OnCancelListener on the dialog also
                // fires; showConfirmBox sets none, so here it just closes the dialog.
                dialog.cancel();
            }
        });

        // The hidden button is still added to the row, but GONE takes no space or weight.
        if (!showCancelBtn)
            buttonNegative.setVisibility(View.GONE);

        // The buttons use LinearLayout weight and margins and sit side by side in a horizontal
        // LinearLayout, sharing its width.
        layoutButtonParent.addView(buttonNegative);


        //添加分割线
        if (showCancelBtn) {
            // The 1 px vertical divider between the buttons exists only when the cancel button is
            // shown.
            View view_partingLine12 = new View(context);
            LinearLayout.LayoutParams LLPViewPartingLine12 = new LinearLayout.LayoutParams
                    (1, ViewGroup.LayoutParams.MATCH_PARENT);
            view_partingLine12.setLayoutParams(LLPViewPartingLine12);
            view_partingLine12.setBackgroundColor(Color.parseColor("#dddddc"));
            layoutButtonParent.addView(view_partingLine12);
        }

        //添加确认按钮
        buttonPositive.setLayoutParams(LLPButtonChild);
        buttonPositive.setBackgroundColor(Color.TRANSPARENT);
        buttonPositive.setMaxLines(2);
        buttonPositive.setText(ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("确认"));
        buttonPositive.setTextColor(Color.parseColor("#007aff"));
        buttonPositive.setTextSize(18);
        buttonPositive.setGravity(Gravity.CENTER);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same guard against double taps as the cancel button.
                buttonPositive.setClickable(false);

                if (positive != null)
                    positive.run();

                // dismiss() does not fire the OnCancelListener, so confirming an alert box never
                // runs its negative callback.
                dialog.dismiss();
            }
        });
        layoutButtonParent.addView(buttonPositive);


        // Content is attached last, after requestFeature, as the window requires.
        dialog.setContentView(linearLayout);
        return dialog;
    }


    //判断显示框所依赖的Context是否不可用
    private static boolean isContextUnusable(Context context) {

        if (context == null)
            return true;

        Activity atyInContext = null;

        try {
            // A non-Activity Context, e.g. an application context, fails this cast. The
            // ClassCastException is printed and the context counts as unusable, so dialogs only
            // appear over an Activity.
            atyInContext = (Activity) context;
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }

        // isDestroyed exists only from API 17. Below that level any Activity counts as usable,
        // even one that is finishing.
        return (atyInContext == null ||
                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) &&
                        (atyInContext.isDestroyed() || atyInContext.isFinishing())));

    }


    //显示提示框
    //参数：显示框所基于的Context、主消息、样式、缩进、底部标签
    // 确认按钮要执行的方法、取消时要执行的方法、是否支持取消操作
    public static void showAlertBox(Context context, String textContent,
                                    String styleContent, String note, String footer,
                                    final Runnable positive, final Runnable negative,
                                    final boolean cancelable) {

        try {

            if (isContextUnusable(context))
                return;

            //创建显示提示消息框
            Dialog alertDialog = createAlertDialog(context, textContent, styleContent,
                    note, footer, positive, null, false);

            // The alert box has no cancel button and gives the builder no negative callback.
            // negative runs only through the listener below, on back key or an outside touch, and
            // only when cancelable is true.
            alertDialog.setCancelable(cancelable);
            alertDialog.setCanceledOnTouchOutside(cancelable);

            if (cancelable) {

                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (negative != null)
                            negative.run();
                        dialogInterface.dismiss();
                    }
                });

            }

            // Showing fails if the Activity window is gone; such exceptions end in the catch
            // below.
            alertDialog.show();

        } catch (Exception Ex) {
            System.out.println("弹出提示框异常，原因：" + Ex.getMessage());
        }

    }


    //显示确认框
    //参数：显示框所基于的Context、主消息、样式、缩进、底部标签、
    //确认按钮要执行的方法、取消按钮要执行的方法
    public static void showConfirmBox(Context context, String textContent, String styleContent, String note, String footer,
                                      final Runnable positive, final Runnable negative) {

        try {

            if (isContextUnusable(context))
                return;

            //创建显示确认框
            Dialog confirmDialog = createAlertDialog(context, textContent, styleContent,
                    note, footer, positive, negative, true);

            // The confirm box ignores back presses and outside touches, so only one of its two
            // buttons closes it.
            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);

            confirmDialog.show();

        } catch (Exception Ex) {
            System.out.println("弹出确认框异常，原因：" + Ex.getMessage());
        }

    }
    

}
