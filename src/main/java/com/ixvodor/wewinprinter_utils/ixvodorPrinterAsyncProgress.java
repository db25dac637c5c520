/*
 * Shows a modal progress dialog on an Activity while a Runnable runs on its own thread, and
 * dismisses it on the main thread when the task returns. The public progressRing* methods set the
 * static pause/cancel/continue flags and then call showDialog. showDialog stores the initial texts
 * in the public show* fields, builds the view tree in buildDialog and keeps a ProgressPanel over
 * those views. A Timer ticks every 100 ms and has the panel copy any changed show* value into the
 * views, so callers change the text by assigning those fields. Buttons start hidden;
 * refreshProgressButton and hiddenProgressButton switch between the pause button and the
 * cancel/continue row, and since all this state is static only the most recently shown dialog is
 * driven.
 */
package com.ixvodor.wewinprinter_utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/***
 * 中央提示框辅助方法
 */
public class ixvodorPrinterAsyncProgress
{

    /**
     * The three flags are static and are read again inside the click listeners and refreshButtons,
     * so calling another progressRing* method while a dialog is open changes how that open
     * dialog's buttons react.
     */
    private static boolean pauseEnabled; // 暂停功能是否启用
    private static boolean cancelEnabled; // 取消功能是否启用
    private static boolean continueEnabled; // 继续功能是否启用
    /**
     * The show* texts are polled by updateInfo on every timer tick, so a running task updates the
     * dialog by assigning them from any thread; showDialog overwrites all four with the initial
     * values of each new dialog.
     */
    public static String showTitle = ""; // 标题的提示文字（支持中部长度自动折行）
    public static String showMessage = ""; // 主要的提示文字（支持中部长度自动折行）
    public static String showRemark = ""; // 次要的提示文字（支持中部长度自动折行）
    public static  String showIntro = ""; // 底部的提示文字（支持中部长度自动折行）
    /**
     * Holds the next id that nextViewId hands out, starting at 1.
     */
    private static AtomicInteger viewIdCounter = new AtomicInteger(1); // 基础的动态ViewId（用于控件唯一回调标记）
    /**
     * Replaced on every buildDialog call, so hiddenProgressButton, refreshProgressButton and the
     * timer always act on the views of the latest dialog built.
     */
    private static ProgressPanelControl progressPanel; // 进度框的接口
    /**
     * Assigned by showDialog, then cancelled and cleared by the dismiss listener.
     */
    private static Timer refreshTimer = null; // 刷新任务执行的计时器

    /**
     * Builds the dialog's views: a vertical box with the title, a divider, a content row holding
     * message and remark, the intro text, a second divider, and a button area where the pause
     * button and the cancel/continue row share one RelativeLayout. It wires the click handlers and
     * stores the changeable views in progressPanel. The context must be an Activity because it is
     * cast for the owner activity; showDialog only gets here after isContextGone accepted it.
     */
    @SuppressLint({"RtlHardcoded", "NewApi"})
    private static Dialog buildDialog(final Context context, final Handler handler, String title, String message, String remark, String intro, final Runnable pauseAction, final Runnable continueAction)
    {
        final Dialog alertDialog = new Dialog(context, 3);
        // The owner activity set here is read back by the dismiss runnable in showDialog to skip
        // dismissing once the Activity is gone.
        alertDialog.setOwnerActivity((Activity) context);

        // 适配获取提示框布局
        Window alertWindow = alertDialog.getWindow();
        LayoutParams alertParams = alertWindow.getAttributes();
        // 设置对话框宽度（屏幕宽度的65%）
        int boxWidth = getScreenWidth(context);
        // boxWidth holds the full screen width and the dialog takes 65% of it, e.g. 1080 px gives
        // round(702.0) = 702. When getScreenWidth returns 0 the width falls back to WRAP_CONTENT
        // and every margin derived from boxWidth below becomes 0.
        alertParams.width = boxWidth > 0 ? Math.round(boxWidth * 0.65f) : LayoutParams.WRAP_CONTENT;
        alertParams.height = LayoutParams.WRAP_CONTENT;
        // Assigning flags replaces any flags the window already had, leaving only the dim behind
        // the dialog at 0.6.
        alertParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        alertParams.dimAmount = 0.6f;
        // 生效对话框布局属性
        alertWindow.setAttributes(alertParams);
        // 设置对话框背景透明
        alertWindow.setBackgroundDrawable(new BitmapDrawable());
        // 隐藏对话框标题栏
        alertWindow.requestFeature(Window.FEATURE_NO_TITLE);

        // 设置提示框主布局（x轴居中）
        LinearLayout linearBox = new LinearLayout(context);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置对话框背景
        InputStream backStream = ixvodorPrinterAsyncProgress.class.getResourceAsStream("/com/ixvodor/wewinprinter_resource/dialog_alert_background.png");
        if (backStream != null)
        {
            Drawable backDrawable = Drawable.createFromStream(backStream, null);
            linearBox.setBackgroundDrawable(backDrawable);
            try
            {
                backStream.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        linearBox.setGravity(Gravity.CENTER_HORIZONTAL);
        linearBox.setOrientation(LinearLayout.VERTICAL);
        linearBox.setPadding(5, 5, 5, 5);
        linearBox.setLayoutParams(linearParams);

        // 添加提示信息主体布局
        final LinearLayout bodyLayout = new LinearLayout(context);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bodyParams.setMargins(0, 15, 5, 0);
        bodyLayout.setLayoutParams(bodyParams);
        bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        linearBox.addView(bodyLayout);

        // 添加标题文字（支持中部提示并自动折行）
        TextView txtTitle = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        titleParams.setMargins(0, 10, 0, 35);
        txtTitle.setLayoutParams(titleParams);
        // 设置标题颜色和大小
        txtTitle.setTextColor(Color.parseColor("#333333"));
        txtTitle.setTextSize(17.0f);
        txtTitle.setGravity(Gravity.CENTER);
        bodyLayout.addView(txtTitle);
        // A null or empty title leaves the TextView empty but still laid out, unlike the message
        // and remark, which are set to GONE.
        if (title != null && !title.isEmpty())
        {
            txtTitle.setText(title);
        }

        // 标题区域和内容区域分隔
        View titleDivider = new View(context);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        titleDivider.setLayoutParams(dividerParams);
        titleDivider.setBackgroundColor(Color.parseColor("#dddddc"));
        bodyLayout.addView(titleDivider);

        // 添加提示内容布局
        final LinearLayout contaLinearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams contaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is 10% of the screen width, e.g. 108 px on a 1080 px screen.
        contaParams.setMargins(15, Math.round(boxWidth * 0.10f), 15, 0);
        contaLinearLayout.setLayoutParams(contaParams);
        contaLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contaLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        bodyLayout.addView(contaLinearLayout);
        // 获取提示内容区域的宽度
        float linearWidth = alertParams.width - contaParams.leftMargin - contaParams.rightMargin;

        // 添加等待、完成文字，或当前提示信息
        TextView txtWaitBar = new TextView(context);
        LinearLayout.LayoutParams waitBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        waitBarParams.gravity = Gravity.CENTER;
        txtWaitBar.setLayoutParams(waitBarParams);
        txtWaitBar.setTextColor(Color.parseColor("#333333"));
        txtWaitBar.setTextSize(16.0f);
        // Ids come from nextViewId so each dynamic view in the process gets a distinct id.
        txtWaitBar.setId(nextViewId());
        txtWaitBar.setGravity(Gravity.CENTER);
        // 获取提示信息的宽度
        float messageWidth = 0;
        if (message != null && !message.isEmpty())
        {
            // The measured pixel width feeds the side-by-side test below; an empty message counts
            // as 0 and its view is hidden.
            messageWidth = txtWaitBar.getPaint().measureText(message);
            txtWaitBar.setText(message);
        }
        else
        {
            txtWaitBar.setVisibility(View.GONE);
        }
        contaLinearLayout.addView(txtWaitBar);

        // 添加补充提示文字（附属主要提示信息的后面）
        TextView txtRemark = new TextView(context);
        txtRemark.setTextColor(Color.parseColor("#999999"));
        txtRemark.setTextSize(14.0f);
        txtRemark.setGravity(Gravity.CENTER);
        txtRemark.setId(nextViewId());
        LinearLayout.LayoutParams ramarkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 获取补充提示区域的宽度
        float remarkWidth = 0;
        if (remark != null && !remark.isEmpty())
        {
            remarkWidth = txtRemark.getPaint().measureText(remark);
            txtRemark.setText(remark);
        }
        else
        {
            txtRemark.setVisibility(View.GONE);
        }
        // 判断主要提示和补充提示是否能在同一行显示（超出则纵向显示）
        if (messageWidth + remarkWidth <= linearWidth)
        {
            contaLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            txtRemark.setPadding(20, 0, 0, 0);
        }
        else
        {
            contaLinearLayout.setOrientation(LinearLayout.VERTICAL);
            txtRemark.setPadding(0, 20, 0, 0);
        }
        txtRemark.setLayoutParams(ramarkParams);
        contaLinearLayout.addView(txtRemark);

        // 添加底部固定显示的提示信息（支持折行和长度自动匹配）
        TextView introView = new TextView(context);
        RelativeLayout.LayoutParams introLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        introLayoutParams.setMargins(contaParams.leftMargin, 0, contaParams.rightMargin, Math.round(boxWidth * 0.1f));
        introView.setLayoutParams(introLayoutParams);
        introView.setPadding(0, 20, 0, 0);
        introView.setTextColor(Color.parseColor("#333333"));
        introView.setTextSize(14);
        introView.setGravity(Gravity.CENTER);
        // With intro text the content row's bottom margin is 0 and the intro's own bottom margin
        // of 10% screen width gives the spacing. Without it the intro is hidden and the content
        // row takes that same margin, so the gap above the button divider is kept.
        if (intro != null && !intro.isEmpty())
        {
            introView.setText(intro);
            contaParams.bottomMargin = 0;
        }
        else
        {
            introView.setVisibility(View.GONE);
            // 底部没有提示文字，就设置占位
            contaParams.bottomMargin = Math.round(boxWidth * 0.1f);
        }
        contaLinearLayout.setLayoutParams(contaParams);
        bodyLayout.addView(introView);

        // 内容区域和按钮区域分隔
        View buttonDivider = new View(context);
        LinearLayout.LayoutParams dividerParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        buttonDivider.setLayoutParams(dividerParams2);
        buttonDivider.setBackgroundColor(Color.parseColor("#dddddc"));
        bodyLayout.addView(buttonDivider);

        // 添加按钮布局（内部控件居中）
        final RelativeLayout parentLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parentParams.gravity = Gravity.CENTER;
        parentLayout.setLayoutParams(parentParams);
        parentLayout.setGravity(Gravity.CENTER);
        linearBox.addView(parentLayout);
        // 最小按钮布局的高度
        int minButtonHeight = Math.round(boxWidth * 0.13f);

        // 添加按钮布局（水平并列居中显示）
        final LinearLayout linearLayout = new LinearLayout(context);
        // 添加提示框按钮（取消）
        final Button btnCancel = new Button(context);
        // 添加提示框按钮（继续）
        final Button btnContinue = new Button(context);
        // 添加提示框按钮（暂停）
        final Button btnPause = new Button(context);
        // 不允许暂停
        if (!pauseEnabled)
        {
            btnPause.setVisibility(View.GONE);
            // 同时设置取消和继续按钮
            if (cancelEnabled || continueEnabled)
            {
                linearLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                linearLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            // 暂停状态，不能直接设置按钮（待暂停响应成功后）
            linearLayout.setVisibility(View.GONE);
        }
        // 不允许取消
        if (!cancelEnabled)
        {
            btnCancel.setVisibility(View.GONE);
        }
        // 不允许继续
        if (!continueEnabled)
        {
            btnContinue.setVisibility(View.GONE);
        }

        // 适配获取按钮布局并设置到提示框布局
        RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(btnLayoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        parentLayout.addView(linearLayout);

        // 赋值按钮并列布局参数
        LinearLayout.LayoutParams btnParamsUnion = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParamsUnion.weight = 1.0f;
        btnParamsUnion.setMargins(0, 5, 0, 5);
        btnCancel.setLayoutParams(btnParamsUnion);
        // 设置按钮的文字和颜色（透明背景无点击效果）
        btnCancel.setBackgroundColor(0);
        btnCancel.setMaxLines(2);
        // Button labels are fetched through ixvodorPrinterLanguageHelper by their Chinese key.
        btnCancel.setText((CharSequence) ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("取消"));
        btnCancel.setTextColor(Color.parseColor("#999999"));
        btnCancel.setTextSize(18.0f);
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel hides the button and calls Dialog.cancel, which runs the cancel listener
                // set in showDialog and then dismisses. The dismiss fires the listener that stops
                // the timer and runs complete. The worker thread running the task keeps going;
                // nothing here stops it.
                btnCancel.setClickable(false);
                // 立即隐藏按钮，不然连续处于选中状态（即使不设置背景颜色）
                btnCancel.setVisibility(View.GONE);
                btnCancel.setClickable(true);
                // 关闭当前提示框
                alertDialog.cancel();
            }
        });
        linearLayout.addView(btnCancel);

        // 添加按钮布局（水平并列），中间再添加一条分隔线
        View layoutDivider = new View(context);
        LinearLayout.LayoutParams unionDividerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutDivider.setLayoutParams(unionDividerParams);
        layoutDivider.setBackgroundColor(Color.parseColor("#dddddc"));
        linearLayout.addView(layoutDivider);

        btnContinue.setLayoutParams(btnParamsUnion);
        // 设置按钮的文字和颜色（透明背景无点击效果）
        btnContinue.setBackgroundColor(0);
        btnContinue.setMaxLines(2);
        btnContinue.setText((CharSequence) ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("继续"));
        btnContinue.setTextColor(Color.parseColor("#007aff"));
        btnContinue.setTextSize(18.0f);
        btnContinue.setGravity(Gravity.CENTER);
        btnContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // continueAction runs on the main thread and must be non-null whenever this button
                // can be visible. After it, the row is hidden and the pause button returns only
                // when pause is enabled.
                btnContinue.setClickable(false);
                // 执行继续回调
                continueAction.run();
                linearLayout.setVisibility(View.GONE);
                btnContinue.setClickable(true);
                // 继续后允许再次继续启用暂停功能
                if (pauseEnabled)
                {
                    btnPause.setVisibility(View.VISIBLE);
                }
            }
        });
        linearLayout.addView(btnContinue);

        // 添加按钮布局（居中显示）
        RelativeLayout.LayoutParams pauseBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pauseBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pauseBtnParams.setMargins(0, 5, 0, 5);
        btnPause.setLayoutParams(pauseBtnParams);
        // 设置按钮的文字和颜色（透明背景无点击效果）
        btnPause.setBackgroundColor(0);
        btnPause.setMaxLines(2);
        btnPause.setText((CharSequence) ixvodorPrinterLanguageHelper.getInstance().getResourceString().get("暂停"));
        btnPause.setTextColor(Color.parseColor("#007aff"));
        btnPause.setTextSize(18.0f);
        btnPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // pauseAction runs on the main thread. The pause button is then replaced by the
                // cancel/continue row if either is enabled; otherwise the area is left without a
                // visible button.
                btnPause.setClickable(false);
                // 请求暂停
                pauseAction.run();
                btnPause.setVisibility(View.GONE);
                btnPause.setClickable(true);
                // 同时设置取消和继续按钮
                if (cancelEnabled || continueEnabled)
                {
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        parentLayout.addView(btnPause);

        // 设置提示框内容
        alertDialog.setContentView(linearBox);

        // The panel keeps the views that updateInfo, refreshButtons and hideAll change after the
        // dialog is shown.
        progressPanel = new ProgressPanel(context, handler, linearLayout, btnPause, parentLayout, buttonDivider, minButtonHeight, txtTitle, txtWaitBar, contaLinearLayout, txtRemark, introView);
        return alertDialog;
    }

    /***
     * 弹出显示提示框
     * @param message 异步执行前进度框的主要提示文字（支持中部长度自动折行）
     * @param remark 异步执行前进度框的补充提示文字（并列于主要提示文字之后）
     * @param intro 异步执行前的底部提示文字
     * @param task 需要异步执行的任务方法
     * @param complete 异步完成后的回调方法（若有需要）
     */
    @SuppressLint("RtlHardcoded")
    private static void showDialog(Context context, String title, String message, String remark, String intro, final Runnable task, final Runnable complete, final Runnable cancel, final Runnable pauseAction, final Runnable continueAction, boolean cancelOnTouchOutside)
    {
        // 上下文已销毁时不显示提示框
        if (isContextGone(context))
        {
            // Covers a null context, a context that is not an Activity (the cast in isContextGone
            // fails), and a finishing or destroyed Activity; no dialog, timer or thread is created
            // then.
            return;
        }

        // Handler on the main looper. The dismiss runnable and every ProgressPanel update are
        // posted through it, so view changes run on the UI thread even when they come from the
        // timer or worker thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // 显示当前（进度框）的提示文字
        showTitle = title;
        // The fields are set before the timer starts, so the first tick finds the same text that
        // buildDialog put into the views and changes nothing.
        showMessage = message;
        showRemark = remark;
        showIntro = intro;
        // 主状态框
        final Dialog alertDialog = buildDialog(context, handler, title, message, remark, intro, pauseAction, continueAction);
        // 设置对话框是否可关闭
        alertDialog.setCancelable(cancelOnTouchOutside);
        // 设置触控任意位置是否废弃提示框
        alertDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // 设置提示框的关闭回调
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            // Runs however the dialog closes: task end, the cancel button, or back key and outside
            // touch when cancelOnTouchOutside allowed them. complete therefore runs once per
            // dialog, and the timer is stopped along with it.
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                // 提示框关闭后清空信息更新任务
                if (refreshTimer != null)
                {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
                if (complete != null)
                {
                    complete.run();
                }
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                // cancel runs only when the dialog is cancelled, and before complete; a normal
                // task end calls dismiss, which skips this listener.
                if (cancel != null)
                {
                    cancel.run();
                }
            }
        });
        // show comes before hiddenProgressButton, whose hideAll is posted to the main thread and
        // collapses the button area of the dialog just built.
        alertDialog.show();
        // 对话框打开后隐藏非需要的按钮
        hiddenProgressButton();

        // 创建实时提示文字的刷新任务
        refreshTimer = new Timer();
        // The first tick comes after 100 ms, then one every 100 ms on the Timer's own thread. Each
        // tick posts a view update to the main thread, so a new showMessage appears within about
        // 100 ms.
        refreshTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Skips ticks once the dialog no longer shows, covering the gap before the dismiss
                // listener cancels the timer.
                if (!alertDialog.isShowing())
                {
                    return;
                }
                // 状态提示信息的更新
                if (progressPanel != null)
                {
                    progressPanel.updateInfo();
                }
            }
        }, 100, 100);

        // 异步执行任务线程
        new Thread()
        {
            public void run()
            {
                try
                {
                    // The worker thread gets its own Looper so the task can create handlers or use
                    // Looper-bound APIs. Once the task is done, Looper.loop() below runs the messages
                    // already due and returns, so the thread ends.
                    Looper.prepare();
                    // 执行异步任务操作
                    // A task that throws still ends in the dismiss below, so the dialog closes
                    // and complete runs.
                    if (task != null)
                    {
                        try
                        {
                            task.run();
                        }
                        catch (Exception e)
                        {
                            // Task exceptions are printed and swallowed; the caller only sees
                            // complete run as usual.
                            System.out.println("进度框异步任务异常，原因：" + e.getMessage());
                        }
                    }
                    // 安全返回主线程，仅销毁当前任务构建的提示框
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                // Skips the dismiss when the user already closed the dialog, in
                                // which case complete has already run, or when the owner Activity
                                // is finishing or destroyed.
                                if (!alertDialog.isShowing() || isContextGone(alertDialog.getOwnerActivity()))
                                {
                                    return;
                                }
                                // 关闭当前提示框
                                alertDialog.dismiss();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
                catch (Exception e)
                {
                    // Failures outside the task itself, such as Looper setup, end the thread with
                    // only a printed message.
                    System.out.println("进度框异步执行线程异常，原因：" + e.getMessage());
                }
            }
        }.start();
    }

    // 获取当前屏幕宽度
    @SuppressWarnings("deprecation")
    private static int getScreenWidth(Context context)
    {
        // Returns the default display's width in pixels, or 0 when no WindowManager is available;
        // buildDialog treats 0 by falling back to WRAP_CONTENT.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null)
        {
            return 0;
        }
        return windowManager.getDefaultDisplay().getWidth();
    }

    // 判断Context是否已经销毁
    private static boolean isContextGone(Context context)
    {
        if (context == null)
        {
            return true;
        }

        // 检查Activity是否已经销毁
        Activity activity = null;
        // A context that is not an Activity makes this cast throw; activity then stays null and
        // the return below reports the context as gone. Below API 17 any Activity counts as alive,
        // without checking isFinishing either.
        try
        {
            activity = (Activity) context;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // 低版本无法判断销毁状态，视为可用
        return !(activity != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || (!activity.isDestroyed() && !activity.isFinishing())));
    }

    // 获取当前动态控件的ViewId
    private static int nextViewId()
    {
        // Lock-free increment with wraparound: read the counter, compute its successor and retry
        // if another thread changed it meanwhile. The value before the increment is returned, so
        // ids run 1, 2, 3 and so on. The call that finds 16777215 returns it and resets the
        // counter to 1.
        int newId, oldId;
        do
        {
            oldId = viewIdCounter.get();
            // 最大ID不超过16777215，超过则回环重置为1
            newId = (oldId + 1) > 16777215 ? 1 : (oldId + 1);
        } while (!viewIdCounter.compareAndSet(oldId, newId));
        return oldId;
    }

    // 回调接口
    private interface ProgressPanelControl
    {
        /**
         * Lets the static helpers drive the latest dialog's views; each implementation below posts
         * its work to the main handler.
         */
        void updateInfo();

        void refreshButtons(boolean isPauseButton);

        void hideAll();
    }

    // 实例接口
    static class ProgressPanel implements ProgressPanelControl
    {
        /**
         * The views all come from buildDialog, and minButtonHeight is the collapsed height of the
         * button area.
         */
        private Context context;
        private Handler handler;
        private LinearLayout btnLayout;
        private Button btnPause;
        private RelativeLayout parentLayout;
        private View dividerView;
        private int minButtonHeight;
        private TextView txtTitle;
        private TextView txtWaitBar;
        private LinearLayout contaLinearLayout;
        private TextView txtRemark;
        private TextView introView;

        public ProgressPanel(Context context, Handler handler, LinearLayout btnLayout,
                Button btnPause, RelativeLayout parentLayout, View dividerView, int minButtonHeight,
                TextView txtTitle, TextView txtWaitBar, LinearLayout contaLinearLayout,
                TextView txtRemark, TextView introView)
        {
            super();
            this.context = context;
            this.handler = handler;
            this.btnLayout = btnLayout;
            this.btnPause = btnPause;
            this.parentLayout = parentLayout;
            this.dividerView = dividerView;
            this.minButtonHeight = minButtonHeight;
            this.txtTitle = txtTitle;
            this.txtWaitBar = txtWaitBar;
            this.contaLinearLayout = contaLinearLayout;
            this.txtRemark = txtRemark;
            this.introView = introView;
        }

        @Override
        public void updateInfo()
        {
            // A null handler turns every method into a no-op; showDialog always passes a
            // main-looper handler.
            if (handler == null)
            {
                return;
            }
            // Runs on the main thread. Each view is updated only when its text differs from the
            // matching show* field, so unchanged ticks cause no relayout. Any exception is printed
            // and the next tick tries again.
            handler.post(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // 更新标题文字
                        if (txtTitle != null)
                        {
                            // Comparing before setting avoids relayout on every 100 ms tick. A
                            // null showTitle (buildDialog allows one) compares as changed.
                            if (!txtTitle.getText().toString().equals(showTitle))
                            {
                                txtTitle.setText(showTitle);
                            }
                        }

                        // 更新提示信息
                        if (txtWaitBar != null)
                        {
                            // showMessage is the receiver of equals here, so it has to be
                            // non-null, unlike the fields compared as arguments.
                            if (!showMessage.equals(txtWaitBar.getText().toString()))
                            {
                                txtWaitBar.setText(showMessage);
                                // 若当前提示无信息就隐藏区域
                                if (showMessage.isEmpty())
                                {
                                    txtWaitBar.setVisibility(View.GONE);
                                }
                                else
                                {
                                    txtWaitBar.setVisibility(View.VISIBLE);
                                    // 检查主要提示的宽度
                                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) contaLinearLayout.getLayoutParams();
                                    // 获取提示信息的宽度
                                    float messageWidth = txtWaitBar.getPaint().measureText(showMessage);
                                    // 获取主信息间隔的有效显示宽度
                                    float boxLinearWidth = contaLinearLayout.getMeasuredWidth()
                                            - linearParams.leftMargin - linearParams.rightMargin;
                                    // The width limit is the row's measured width from the last
                                    // layout minus its margins. For example, 672 - 15 - 15 = 642
                                    // centers a 600 px message but left-aligns a 700 px one that
                                    // wraps.
                                    if (messageWidth <= boxLinearWidth)
                                    {
                                        // 居中显示
                                        txtWaitBar.setGravity(Gravity.CENTER);
                                    }
                                    else
                                    {
                                        // 居左显示
                                        txtWaitBar.setGravity(Gravity.START);
                                    }
                                }
                            }
                        }

                        // 更新补充的提示框信息
                        if (txtRemark != null)
                        {
                            if (!txtRemark.getText().toString().equals(showRemark))
                            {
                                // The message/remark orientation is recomputed only here, when the
                                // remark text changes; a change to the message alone keeps the
                                // current orientation. The rule matches buildDialog: widths that
                                // fit share a row with 20 px left padding, and otherwise the
                                // remark drops below with 20 px top padding.
                                txtRemark.setText(showRemark);

                                // 检查左右文字的水平展示情况（重组换行）
                                float contaFloat = 0, messageFloat = 0;

                                // 获取提示文字的宽度
                                if (showMessage != null && !showMessage.isEmpty())
                                {
                                    messageFloat = txtWaitBar.getPaint().measureText(showMessage);
                                }
                                // 获取补充信息附着的宽度
                                if (showRemark != null && !showRemark.isEmpty())
                                {
                                    txtRemark.setVisibility(View.VISIBLE);
                                    contaFloat = txtRemark.getPaint().measureText(showRemark);
                                }
                                else
                                {
                                    txtRemark.setVisibility(View.GONE);
                                }

                                // 检查主要提示的宽度
                                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) contaLinearLayout.getLayoutParams();
                                // 获取主信息间隔的有效显示宽度
                                float boxLinearWidth = contaLinearLayout.getMeasuredWidth()
                                        - linearParams.leftMargin - linearParams.rightMargin;
                                // 超出指定长度就转向显示
                                if (messageFloat + contaFloat <= boxLinearWidth)
                                {
                                    contaLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    txtRemark.setPadding(20, 0, 0, 0);
                                }
                                else
                                {
                                    contaLinearLayout.setOrientation(LinearLayout.VERTICAL);
                                    txtRemark.setPadding(0, 20, 0, 0);
                                }
                            }
                        }

                        // 更新底部的提示信息
                        if (introView != null)
                        {
                            if (!introView.getText().toString().equals(showIntro))
                            {
                                // Shows or hides the intro and moves the bottom spacing between
                                // the intro and the content row, as buildDialog does, e.g. a 108
                                // px margin on a 1080 px screen when there is no intro.
                                // setLayoutParams then applies the changed margin.
                                introView.setText(showIntro);
                                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) contaLinearLayout.getLayoutParams();
                                // 若当前提示无信息就隐藏区域
                                if (showIntro != null && !showIntro.isEmpty())
                                {
                                    introView.setVisibility(View.VISIBLE);

                                    // 获取提示信息的宽度
                                    float messageWidth = introView.getPaint().measureText(showIntro);
                                    // 获取主信息间隔的有效显示宽度
                                    float boxLinearWidth = contaLinearLayout.getMeasuredWidth()
                                            - linearParams.leftMargin - linearParams.rightMargin;
                                    if (messageWidth <= boxLinearWidth)
                                    {
                                        // 居中显示
                                        introView.setGravity(Gravity.CENTER);
                                    }
                                    else
                                    {
                                        // 居左显示
                                        introView.setGravity(Gravity.START);
                                    }
                                    // 更新底部距离
                                    linearParams.bottomMargin = 0;
                                }
                                else
                                {
                                    introView.setVisibility(View.GONE);
                                    // 底部没有提示时，设置占位宽度
                                    linearParams.bottomMargin = Math.round(getScreenWidth(context) * 0.10f);
                                }
                                // 重置进度框内容区域的参数（内容修改后）
                                contaLinearLayout.setLayoutParams(linearParams);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        System.out.println("显示进度框信息异常，原因：" + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void refreshButtons(final boolean isPause)
        {
            if (handler == null)
            {
                return;
            }
            handler.post(new Runnable()
            {
                public void run()
                {
                    // 临时设置分割线和弹出按钮（恢复）
                    if (btnPause != null && btnLayout != null && dividerView != null)
                    {
                        // 默认恢复分割线显示
                        dividerView.setVisibility(View.VISIBLE);
                        int setButtonHeight = LayoutParams.WRAP_CONTENT;
                        if (isPause)
                        {
                            btnPause.setVisibility(View.GONE);
                            // 暂停后同时显示取消和继续按钮
                            if (cancelEnabled || continueEnabled)
                            {
                                btnLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                // 暂停且无按钮（分割线）的高度
                                setButtonHeight = minButtonHeight;
                            }
                        }
                        else
                        {
                            // 继续后临时设置显示暂停和隐藏取消、继续两个按钮
                            if (pauseEnabled)
                            {
                                btnPause.setVisibility(View.VISIBLE);
                                btnLayout.setVisibility(View.GONE);
                            }
                            else
                            {
                                setButtonHeight = minButtonHeight;
                            }
                        }
                        parentLayout.getLayoutParams().height = setButtonHeight;
                    }
                }
            });
        }

        // 关闭所有按钮和分割线（恢复）
        @Override
        public void hideAll()
        {
            if (handler == null)
            {
                return;
            }
            handler.post(new Runnable()
            {
                // Collapses the button area to minButtonHeight and hides its divider. showDialog
                // calls this right after show, so every dialog starts with no buttons.
                public void run()
                {
                    // 隐藏所有按钮和分割线
                    btnLayout.setVisibility(View.GONE);
                    btnPause.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    parentLayout.getLayoutParams().height = minButtonHeight;
                }
            });
        }
    }

    /***
     * 隐藏当前所有显示的提示框按钮（恢复待调用状态）
     */
    public static void hiddenProgressButton()
    {
        // 同时隐藏按钮和分割线
        if (progressPanel == null)
        {
            return;
        }
        // Does nothing before the first dialog is built; after that it affects the latest dialog's
        // views, even once that dialog has closed.
        progressPanel.hideAll();
    }

    /***
     * 创建一个进度框（同时禁止可关闭、中途暂停按钮）
     * @param title 异步执行前进度框的标题提示文字（支持中部长度自动折行）
     * @param message 异步执行前进度框的主要提示文字（支持中部长度自动折行）
     * @param remark 异步执行前进度框的补充提示文字（并列于主要提示文字之后）
     * @param intro 异步执行前的底部提示文字
     * @param task 需要异步执行的任务方法
     * @param complete 异步完成后的回调方法（若有需要）
     * @param cancel 提示框关闭的回调方法（待处理不可关闭）
     * @param pauseAction 点击暂停按钮回调事件
     * @param continueAction 点击继续按钮回调事件
     * @param cancelOnTouchOutside 设置触控任意位置和回退、ESC等是否废弃（关闭）提示框
     */
    public static void progressRingNotButton(Context context, String title, String message, String remark, String intro, final Runnable task, final Runnable complete, final Runnable cancel, final Runnable pauseAction, final Runnable continueAction, boolean cancelOnTouchOutside)
    {
        // 弹出显示提示框
        try
        {
            // The flags are set before showDialog because buildDialog reads them while creating
            // the buttons. With all three off, only the collapsed button area is shown, and
            // cancelOnTouchOutside alone decides whether back or outside taps can close the
            // dialog.
            pauseEnabled = false;
            cancelEnabled = false;
            continueEnabled = false;
            showDialog(context, title, message, remark, intro, task, complete, cancel, pauseAction, continueAction, cancelOnTouchOutside);
        }
        catch (Exception e)
        {
            // Exceptions while showing are printed, not rethrown, so the caller gets no signal
            // that nothing was shown.
            System.out.println("创建禁止关闭进度框异常，原因：" + e.getMessage());
        }
    }

    /***
     * 创建一个进度框（同时启用可关闭、中途暂停按钮）
     * @param title 异步执行前进度框的标题提示文字（支持中部长度自动折行）
     * @param message 异步执行前进度框的主要提示文字（支持中部长度自动折行）
     * @param remark 异步执行前进度框的补充提示文字（并列于主要提示文字之后）
     * @param intro 异步执行前的底部提示文字
     * @param task 需要异步执行的任务方法
     * @param complete 异步完成后的回调方法（若有需要）
     * @param cancel 提示框关闭的回调方法
     * @param pauseAction 点击暂停按钮回调事件
     * @param continueAction 点击继续按钮回调事件
     */
    public static void progressRingShowAllButton(Context context, String title, String message, String remark, String intro, final Runnable task, final Runnable complete, final Runnable cancel, final Runnable pauseAction, final Runnable continueAction)
    {
        // 弹出显示提示框
        try
        {
            // All buttons are enabled, but back key and outside touch cannot close the dialog, so
            // the user closes it only through the cancel button. refreshProgressButton(false) has
            // to be called before the pause button appears.
            pauseEnabled = true;
            cancelEnabled = true;
            continueEnabled = true;
            showDialog(context, title, message, remark, intro, task, complete, cancel, pauseAction, continueAction, false);
        }
        catch (Exception e)
        {
            System.out.println("创建可以关闭进度框异常，原因：" + e.getMessage());
        }
    }

    /***
     * 创建一个进度框（同时启用可关闭按钮，但继续和暂停不可用）
     * @param title 异步执行前进度框的标题提示文字（支持中部长度自动折行）
     * @param message 异步执行前进度框的主要提示文字（支持中部长度自动折行）
     * @param remark 异步执行前进度框的补充提示文字（并列于主要提示文字之后）
     * @param intro 异步执行前的底部提示文字
     * @param task 需要异步执行的任务方法
     * @param complete 异步完成后的回调方法（若有需要）
     * @param cancel 提示框关闭的回调方法
     */
    public static void progressRingShowCancelButton(Context context, String title, String message, String remark, String intro, final Runnable task, final Runnable complete, final Runnable cancel)
    {
        // 弹出显示提示框
        try
        {
            pauseEnabled = false;
            cancelEnabled = true;
            continueEnabled = false;
            // Null pause and continue actions are passed; their buttons stay hidden while the
            // pause and continue flags remain false.
            showDialog(context, title, message, remark, intro, task, complete, cancel, null, null, false);
        }
        catch (Exception e)
        {
            System.out.println("创建可以关闭进度框异常，原因：" + e.getMessage());
        }
    }

    /***
     * 修改当前的按钮状态为继续或暂停
     * @param isPauseButton 设置按钮状态分支（true-暂停 false-继续）
     */
    public static void refreshProgressButton(boolean isPauseButton)
    {
        if (progressPanel == null)
        {
            return;
        }
        // Pass true once the task has paused, to show the cancel/continue row, and false once it
        // runs again, to show the pause button.
        progressPanel.refreshButtons(isPauseButton);
    }

}
