/*
 * Builds text layouts and bitmap overlays. The two add methods clear a LinearLayout and group
 * ResourcesPopBean items into rows, each starting at a type "1" item. They then fill the container
 * with one TextView per item, either weighted across the row or wrapped with right padding. Text
 * size, color and gravity come from static fields that setTextViewParams sets, so that method
 * should be called first. resizeBitmap scales an image to a width given in dp, and setTextToImg
 * draws a count centered on a bitmap.
 */
package com.normeria.yth.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normeria.yth.bean.PointBean;
import com.normeria.yth.bean.ResourcesPopBean;

import java.util.ArrayList;

/*--------------------------------------------------------------------------
类名:
CommonTaskUtil
-----------------------------------------------------------------------------
功能:
通用任务工具类
-------------------------------------------------------------------------*/

public class CommonTaskUtil {

    /**
     * Shared by every view that either add method builds later. Until setTextViewParams runs they
     * are 0, which gives zero-size, fully transparent text.
     */
    static int textSize;
    static int textColor;
    static int gravity;

    /**
     * 创建TextView
     * @param bean ResourcesPopBean
     * @param context Context
     * @return TextView
     */
    private static TextView createTextView(ResourcesPopBean bean, Context context){
        TextView textView = new TextView(context);
        // Title and number are joined with no separator.
        textView.setText(bean.getTitle() + bean.getNum());
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        textView.setGravity(gravity);
        // Full width with weight 1, so the cells in a horizontal row split it evenly.
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));
        return textView;
    }

    /**
     * 添加TextView
     * @param resourcesPopBeans 集合
     * @param resPopContainer 容器
     * @param context Context
     */
    public static void addContentViews(ArrayList<ResourcesPopBean> resourcesPopBeans,LinearLayout resPopContainer,Context context){
        resPopContainer.removeAllViews();

        ArrayList<ArrayList<ResourcesPopBean>> allList = new ArrayList<>();

        ArrayList<ResourcesPopBean> tempList = new ArrayList<>();
        // Beans are split into rows that start at each type "1" bean: types 1,2,2,1,2 give a row
        // of three and a row of two. A leading bean of another type still opens the first row, and
        // a type "1" bean never closes an empty row.
        for (ResourcesPopBean bean:resourcesPopBeans) {
            if (TextUtils.equals("1",bean.getType()) && tempList.size() > 0){
                ArrayList<ResourcesPopBean> tempList2 = new ArrayList<>();
                // Copied because tempList is cleared and reused; storing it directly would empty
                // the saved row.
                tempList2.addAll(tempList);
                allList.add(tempList2);
                tempList.clear();
            }
            tempList.add(bean);
        }
        if (tempList.size() > 0){
            // The last row is stored as it is, since tempList is not reused after the loop.
            allList.add(tempList);
        }

        for (ArrayList<ResourcesPopBean> list:allList) {
            int size = list.size();
            // A row of several beans goes into a horizontal LinearLayout, and a single bean goes
            // straight into the container. An empty input just leaves the container cleared.
            if (size > 1){
                LinearLayout lineLayout = new LinearLayout(context);
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (ResourcesPopBean bean:list) {
                    TextView textView = createTextView(bean,context);
                    lineLayout.addView(textView);
                }
                resPopContainer.addView(lineLayout);
            }
            if (size == 1){
                TextView textView =  createTextView(list.get(0),context);
                resPopContainer.addView(textView);
            }
        }
    }

    /**
     * 添加TextView
     * @param resourcesPopBeans 集合
     * @param resPopContainer 容器
     * @param context Context
     */
    public static void addContentViewsWithPadding(ArrayList<ResourcesPopBean> resourcesPopBeans,LinearLayout resPopContainer,Context context){
        resPopContainer.removeAllViews();

        ArrayList<ArrayList<ResourcesPopBean>> allList = new ArrayList<>();

        ArrayList<ResourcesPopBean> tempList = new ArrayList<>();
        for (ResourcesPopBean bean:resourcesPopBeans) {
            if (TextUtils.equals("1",bean.getType()) && tempList.size() > 0){
                ArrayList<ResourcesPopBean> tempList2 = new ArrayList<>();
                tempList2.addAll(tempList);
                allList.add(tempList2);
                tempList.clear();
            }
            tempList.add(bean);
        }
        if (tempList.size() > 0){
            allList.add(tempList);
        }

        for (ArrayList<ResourcesPopBean> list:allList) {
            int size = list.size();
            if (size > 1){
                LinearLayout lineLayout = new LinearLayout(context);
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (ResourcesPopBean bean:list) {
                    // These cells wrap their text instead of sharing the row by weight, so they
                    // pack from the start with gaps between them.
                    TextView textView = createTextViewWithPadding(bean,context);
                    lineLayout.addView(textView);
                }
                resPopContainer.addView(lineLayout);
            }
            if (size == 1){
                TextView textView =  createTextViewWithPadding(list.get(0),context);
                resPopContainer.addView(textView);
            }
        }
    }

    /**
     * 根据ResourcesPopBean创建TextView
     * @param bean ResourcesPopBean
     * @param context Context
     * @return TextView
     */
    private static TextView createTextViewWithPadding(ResourcesPopBean bean, Context context){
        TextView textView = new TextView(context);
        textView.setText(bean.getTitle() + bean.getNum());
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        textView.setGravity(gravity);
        // Padding is in pixels, 20 on the right side only, which spaces neighbouring cells apart.
        textView.setPadding(0,0,20,0);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * 调整图片大小
     * @param context Context
     * @param sourBitmap Bitmap
     * @param size 目标大小
     * @return Bitmap
     */
    public static Bitmap resizeBitmap(Context context,Bitmap sourBitmap,int size){

        int w = sourBitmap.getWidth();
        int h = sourBitmap.getHeight();

        // Uniform scale to a target width. A 200 px wide bitmap with dp2px(size) of 300 gets scale
        // 1.5, which keeps the aspect ratio. The source bitmap is not recycled.
        float scale = CommonUtil.dp2px(context, size) / (float)w;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(sourBitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * 添加数量到底图中
     * @param context Context
     * @param sourBitmap 底图
     * @param bean PointBean
     * @return Bitmap
     */
    public static Bitmap setTextToImg(Context context,Bitmap sourBitmap,PointBean bean){

        // Draws into sourBitmap itself and returns it, so the bitmap must be mutable; the Canvas
        // constructor throws for an immutable bitmap.
        Canvas canvas=new Canvas(sourBitmap);//initialize canvas to draw bitmap
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        String numColor = bean.getNumColor();
        // Colors shorter than 7 characters fall back to white. Longer ones go to Color.parseColor,
        // which throws on text it cannot read.
        paint.setColor(numColor.length() < 7 ? Color.WHITE : Color.parseColor(numColor));
        paint.setTextSize(CommonUtil.dp2px(context,bean.getNumSize()));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);//文字相对矩形居中

        Paint.FontMetrics fm = paint.getFontMetrics();
        float offset = fm.bottom;//基线偏移量是bottom和top的中点，所以这里获取bottom值

        int imgHeight = sourBitmap.getHeight();
        int imgWidth = sourBitmap.getWidth();

        Rect targetRect=new Rect(0,0,imgWidth,imgHeight);  //rect from (0,0) to (imgWidth,imgHeight)

        // With centered alignment, x marks the middle of the text.
        int baseX = targetRect.centerX();

        //计算baseline位置
        int baseLine = (int) (targetRect.centerY() + offset / 2);

        canvas.drawText(bean.getCount(), baseX,baseLine,paint);
        return sourBitmap;
    }

    /**
     * 设置文字相关参数
     * @param size 大小
     * @param color 颜色
     * @param gravity 对齐方式
     */
    public static void setTextViewParams(int size,int color,int gravity){
        // Affects only views made by later calls; views already built keep their style.
        textSize = size;
        textColor = color;
        CommonTaskUtil.gravity = gravity;
    }

}
