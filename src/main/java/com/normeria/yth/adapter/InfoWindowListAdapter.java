/*
 * Fills a list of ResourcesAreaDetailBean entries whose rows, when tapped, open a web page in
 * PotentialUserUrlActivity. In "marker" mode each row shows a task name and opens the ability page
 * built from the user id and task type. In any other mode a row shows "title: count" and, when the
 * entry has a type, opens the potential-user page for its area. Both pages are addressed by a URL
 * on ModelContent.requestHost, passed as the "url" extra.
 */
package com.normeria.yth.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.normeria.yth.bean.ResourcesAreaDetailBean;
import com.normeria.yth.renew.PotentialUserUrlActivity;
import com.normeria.yth.renew.R;
import com.normeria.yth.util.ModelContent;

import java.util.ArrayList;

public class InfoWindowListAdapter extends RecyclerView.Adapter<InfoWindowListAdapter.ViewHolder> {


    private ArrayList<ResourcesAreaDetailBean> areaDetails;
    private Context context;
    private LayoutInflater inflater;
    private String mode;
    private View currentView;

    public InfoWindowListAdapter(Context context, ArrayList<ResourcesAreaDetailBean> areaDetails, String mode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.areaDetails = areaDetails;
        this.mode = mode;
    }

    /**
     * The query carries the entry's selected area id and type, appended to the URL as they are.
     */
    private void openPotentialUserPage(ResourcesAreaDetailBean areaDetail) {
        String url = ModelContent.requestHost + "/normeria-server/mobiledata?action=map.openPotentialUser&" + "AREA_ID=" + areaDetail.getSelectedAreaId() + "&TYPE=" + areaDetail.getType();
        Intent intent = new Intent();
        intent.setClass(context, PotentialUserUrlActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);

    }

    /**
     * TASK_TYPE and WJ_TYPE are both filled from getTaskType().
     */
    private void openAbilityPage(ResourcesAreaDetailBean areaDetail) {
        String url = ModelContent.requestHost + "/normeria-server/mobiledata?action=mapAbility&" + "USER_ID=" + areaDetail.getUserId() + "&TASK_TYPE=" + areaDetail.getTaskType() + "&WJ_TYPE=" + areaDetail.getTaskType();
        Intent intent = new Intent();
        intent.setClass(context, PotentialUserUrlActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return areaDetails.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ResourcesAreaDetailBean areaDetail = areaDetails.get(position);
        // mode is compared exactly with "marker"; null or any other value takes the
        // title-and-count branch.
        if (TextUtils.equals(mode, "marker")) {
            holder.titleTv.setText(areaDetail.getTaskName());
            holder.numTv.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAbilityPage(areaDetail);
                }
            });
        } else {
            final String title = areaDetail.getTitle();
            final String num = areaDetail.getNum();
            final String type = areaDetail.getType();
            // For title "Users" and num "12", the row reads "Users: " beside "12".
            holder.titleTv.setText(title + ": ");
            holder.numTv.setText(num);
            // With no type there is no link: the icon is hidden (its space kept) and this bind
            // sets no click listener.
            if (TextUtils.isEmpty(type)) {
                holder.linkIconIv.setVisibility(View.INVISIBLE);
            } else {
                holder.linkIconIv.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // num must parse as an integer. A count of 0 shows a toast naming the
                        // title instead of opening a page.
                        if (Integer.parseInt(num) == 0) {
                            Toast.makeText(context, title + "数量为 0", Toast.LENGTH_SHORT).show();
                        } else {
                            openPotentialUserPage(areaDetail);
                        }
                    }
                });
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        currentView = inflater.inflate(R.layout.info_list_view_item, parent, false);
        return new ViewHolder(currentView);
    }

    /**
     * Holds the link icon, title and count views of info_list_view_item.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView linkIconIv;
        public TextView titleTv;
        public TextView numTv;

        public ViewHolder(View itemView) {
            super(itemView);
            linkIconIv = (ImageView) itemView.findViewById(R.id.iv_link);
            titleTv = (TextView) itemView.findViewById(R.id.tv_title);
            numTv = (TextView) itemView.findViewById(R.id.tv_num);
        }
    }
}
