/*
 * Shows a grid of resource layers, each cell holding the layer name, a check mark for its selected
 * state and a background view. Binding sets the text and check mark, reports the bean through
 * CfgResourceMenuListAdapter.setSelectedMenuDatas, and fills the background in setViewBg. For the
 * broadband main type the background is a drawn fill and border; for other types it is a bitmap
 * loaded by Glide from the marker image URL. A tap flips the check mark and the bean's selected
 * flag, reports the bean again, then passes the cell's position to the registered
 * OnItemClickListener.
 */
package com.normeria.yth.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.normeria.yth.bean.ResourcesMenuBean;
import com.normeria.yth.func.OnItemClickListener;
import com.normeria.yth.renew.R;

import java.util.ArrayList;

/**
 * 栅格图RecyclerView适配器
 */
public class ResourceRecyclerGridAdapter extends RecyclerView.Adapter<ResourceRecyclerGridAdapter.ViewHolder> {

    protected LayoutInflater mInflater;
    protected ArrayList<ResourcesMenuBean> mFakeListDatas;
    /**
     * The list given to the constructor is held by reference, not copied; the row count and every
     * bind read it directly.
     */
    protected ArrayList<ResourcesMenuBean> listDatas;
    protected OnItemClickListener mOnItemClickListener;

    protected Context mContext;


    /**
     * 创建一个具有填充颜色和实线边框的Drawable
     */
    private GradientDrawable createStrokeDrawable(int fillColor, int strokeColor, int strokeWidth ) {
        // No shape or corner radius is set, so the drawable is a GradientDrawable's default plain
        // rectangle.
        GradientDrawable solidAndStroke = new GradientDrawable();
        solidAndStroke.setColor(fillColor);// 矩形内填充颜色
        solidAndStroke.setStroke(strokeWidth, strokeColor);//边框线宽以及颜色
        return solidAndStroke;
    }

    /**
     * 创建自定义虚线的Drawable
     */
    private GradientDrawable createDashedDrawable( int fillColor, int strokeColor, int strokeWidth, float dashWidth, float dashGap  ) {
        GradientDrawable solidAndStrokeAndDashedLine = new GradientDrawable();
        solidAndStrokeAndDashedLine.setColor(fillColor);// 内部填充颜色
        // In setViewBg this gets width 2, dash 9 and gap 8, all in pixels, giving 9-pixel dashes
        // with 8-pixel gaps.
        solidAndStrokeAndDashedLine.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);// 边框线宽、颜色、虚线宽度及间隔
        return solidAndStrokeAndDashedLine;
    }

    public ResourceRecyclerGridAdapter(Context context, ArrayList<ResourcesMenuBean> menuList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        listDatas = menuList;
    }

    public void getCardViewFakeDatas() {

    }

    @Override
    public int getItemCount() {
        return listDatas.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        final ResourcesMenuBean menuBean = listDatas.get(pos);
        holder.nameTv.setText(menuBean.getLayerName());

        // Both branches are needed because holders are recycled; without the GONE branch a cell
        // could keep the check mark of an item it showed before.
        if(menuBean.isSelected()){
            holder.checkV.setVisibility(View.VISIBLE);
        }else {
            holder.checkV.setVisibility(View.GONE);
        }

        // Runs on every bind, so each bean's current selection is reported even if it is never
        // tapped.
        CfgResourceMenuListAdapter.setSelectedMenuDatas(menuBean);
        setViewBg(holder,menuBean);


        // The click handler is attached only if a listener was set before this bind; cells bound
        // earlier get no handler.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the position at tap time rather than using pos, so it is the holder's
                    // current position.
                    final int layerPosition = holder.getLayoutPosition();
                    //记录选中的标识
                    if(holder.checkV.getVisibility() == View.VISIBLE){
                        holder.checkV.setVisibility(View.GONE);
                        menuBean.setSelected(false);
                    }else{
                        holder.checkV.setVisibility(View.VISIBLE);
                        menuBean.setSelected(true);
                    }
                    CfgResourceMenuListAdapter.setSelectedMenuDatas(menuBean);
                    mOnItemClickListener.onItemClick(layerPosition);
                }
            });
        }
    }

    protected void setViewBg(final ViewHolder holder, ResourcesMenuBean menuBean){
        //若为宽带资源，使用颜色边框画出背景色，否则使用标注的URL链接动态获取背景
        if(menuBean.getMainType().equalsIgnoreCase(mContext.getString(R.string.broadband_resources))){

            String style = menuBean.getBorderStyle();
            // Any other border style, or null, sets no background, so the view keeps what it
            // already had.
            if("SOLID".equalsIgnoreCase(style)){
                // Color.parseColor accepts forms such as "#FF0000" and throws
                // IllegalArgumentException on text it cannot parse; the border here is 1 pixel.
                Drawable drawable = createStrokeDrawable( Color.parseColor(menuBean.getColor()), Color.parseColor(menuBean.getBorderColor()),1);
                holder.ShowBgV.setBackground(drawable);
            }else if("DASHED".equalsIgnoreCase(style)) {
                Drawable drawable = createDashedDrawable( Color.parseColor(menuBean.getColor()), Color.parseColor(menuBean.getBorderColor()) ,2, 9, 8);
                holder.ShowBgV.setBackground(drawable);
            }
        }else{

            // Glide loads the image asynchronously; the background is set only once a bitmap is
            // ready, and if loading fails it is left as it was.
            Glide.with(mContext)
                    .asBitmap()
                    .load(menuBean.getMarkerImgUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            Drawable drawable = new BitmapDrawable(resource);
                            holder.ShowBgV.setBackground(drawable);
                        }
                    });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int iType) {

        // One layout is used for the whole adapter: iType is ignored and the first item's main
        // type decides. Broadband gives grid_item_br_layout, mobile base station gives
        // grid_item_bs_layout, and any other type or an empty list gives grid_item_sh_sc_layout.
        int layoutID = R.layout.grid_item_sh_sc_layout;
        if(listDatas.size() >0){
            if(listDatas.get(0).getMainType().equals(mContext.getString(R.string.broadband_resources))){
                layoutID =R.layout.grid_item_br_layout;
            }
            else{
                layoutID = R.layout.grid_item_sh_sc_layout;
                if(listDatas.get(0).getMainType().equals(mContext.getString(R.string.mobile_base_station))){
                    layoutID = R.layout.grid_item_bs_layout;
                }
            }
        }
        View view = mInflater.inflate(layoutID, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    /**
     * The same holder serves all three layouts, so each layout needs these ids; if an id is
     * missing, findViewById returns null for that field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View ShowBgV;
        public TextView nameTv;
        public View checkV;

        public ViewHolder(View arg0) {
            super(arg0);
            ShowBgV = arg0.findViewById(R.id.v_br_show_bg);
            nameTv = (TextView) arg0.findViewById(R.id.tv_br_name);
            checkV= arg0.findViewById(R.id.v_br_check);
        }
    }
}
