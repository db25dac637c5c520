package com.normeria.yth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.normeria.yth.bean.PostBean;
import com.normeria.yth.func.OnItemClickListener;
import com.normeria.yth.renew.R;

import java.util.ArrayList;

/**
 * The posts of the logged-in staff, one row each (post name, department and city); the chosen row is highlighted.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final int selectedColor;
    private ArrayList<PostBean> listDatas;
    private OnItemClickListener onItemClickListener;
    private int defSelect = -1;

    public RecyclerAdapter(Context context, ArrayList<PostBean> listDatas) {
        this.mInflater = LayoutInflater.from(context);
        this.selectedColor = context.getResources().getColor(R.color.login_selected_post);
        this.listDatas = listDatas;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setDefSelect(int position) {
        this.defSelect = position;
        notifyDataSetChanged();
    }

    public void setItemDatas(ArrayList<PostBean> listDatas) {
        this.listDatas = listDatas;
        this.defSelect = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_select_post, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        PostBean post = listDatas.get(position);
        holder.nameTv.setText(post.getPostsName());
        holder.departTv.setText(post.getCompany() + "  " + post.getAddressX());
        holder.itemView.setBackgroundColor(position == defSelect ? selectedColor : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView departTv;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_post_name);
            departTv = itemView.findViewById(R.id.tv_post_depart);
        }
    }
}
