/*
 * A popup menu inflated from a layout with five items: close, share, refresh, copy link and
 * search. Each item forwards its click to one method of ListenerItem. initItems reads a JSON array
 * of booleans to show share, search and copy link. When exactly one of those is shown, getOnlyIcon
 * and performClickOnlyItem let the caller show that item's icon and run its action directly.
 */
package com.ai.ipu.mobile.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ai.ipu.mobile.R;

import org.json.JSONArray;
import org.json.JSONException;

public class PopupMore extends PopupWindow implements View.OnClickListener {

    private View closeView;
    private View shareView;
    private View refreshView;
    private View copyLinkView;
    private View searchView;
    private TextView closeText;
    private TextView shareText;
    private TextView refreshText;
    private TextView copyLinkText;
    private TextView searchText;
    private View contentView;
    private ListenerItem listener;
    /**
     * This count is incremented by initItems for each item it makes visible.
     */
    private int visibleItemCount;
    /**
     * This holds the single item shown by initItems, or null when zero or several are shown.
     */
    private View onlyItemView;
    private String onlyIcon;

    public interface ListenerItem {
        void search();

        void copyLink();

        void refresh();

        void share();

        void close();
    }

    public PopupMore(Context context, int height, int width) {
        super(context);
        this.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.screen_background_light_transparent));

        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated without a parent and is attached only through setContentView below.
        contentView = inflater.inflate(R.layout.popup_more, null);

        closeView = contentView.findViewById(R.id.close_popup);
        shareView = contentView.findViewById(R.id.share_popup);
        refreshView = contentView.findViewById(R.id.refresh_popup);
        copyLinkView = contentView.findViewById(R.id.copylink_popup);
        searchView = contentView.findViewById(R.id.search_popup);

        closeText = (TextView)contentView.findViewById(R.id.close_popup_tv);
        shareText = (TextView)contentView.findViewById(R.id.share_popup_tv);
        refreshText = (TextView)contentView.findViewById(R.id.refresh_popup_tv);
        copyLinkText = (TextView)contentView.findViewById(R.id.copylink_popup_tv);
        searchText = (TextView)contentView.findViewById(R.id.search_popup_tv);

        this.setContentView(contentView);
        this.setAnimationStyle(R.style.Popup_more);
        this.setHeight(height);
        this.setWidth(width);

        // All five items share this popup's onClick, which dispatches on the view id.
        closeView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        copyLinkView.setOnClickListener(this);
        searchView.setOnClickListener(this);
    }

    public int getVisableItemCount() {
        return visibleItemCount;
    }

    /**
     * 决定哪些菜单可以显示.
     *
     * @param param 菜单配置
     */
    public void initItems(String param) {
        try {
            if (param == null) {
                // A null config is treated as an empty array, so no item is made visible here.
                param = "[]";
            }
            JSONArray array = new JSONArray(param);

            // Array index i controls views[i] and icons[i]: 0 is share, 1 is search and 2 is copy
            // link. For example, "[false,true]" shows only search, giving a count of 1 and the
            // icon ICON_SERACH.
            View[] views = {shareView, searchView, copyLinkView};
            String[] icons = {IconView.ICON_SHARE, IconView.ICON_SERACH, IconView.ICON_COPY};
            for (int i = 0; i < views.length; i++) {
                // A missing index defaults to false, so a shorter array leaves the later items
                // untouched.
                boolean visible = array.optBoolean(i, false);
                if (visible) {
                    views[i].setVisibility(View.VISIBLE);
                    visibleItemCount++;
                    onlyIcon = icons[i];
                    onlyItemView = views[i];
                }
            }

            // For example, "[true,false,true]" shows share and copy link, giving a count of 2, so
            // there is no single item to expose.
            if (visibleItemCount > 1) {
                onlyItemView = null;
                onlyIcon = null;
            }

        } catch (JSONException e) {
            // Only the JSONArray constructor throws here, before any view is changed, so a
            // malformed string leaves the popup as it was.
            e.printStackTrace();
        }

    }

    public void setListener(ListenerItem listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // setListener must have been called before any item is clicked.
        if (v.getId() == R.id.close_popup) {
            listener.close();
        } else if (v.getId() == R.id.share_popup) {
            listener.share();
        } else if (v.getId() == R.id.refresh_popup) {
            listener.refresh();
        } else if (v.getId() == R.id.copylink_popup) {
            listener.copyLink();
        } else if (v.getId() == R.id.search_popup) {
            listener.search();
        }
    }

    public String getOnlyIcon() {
        // This returns null when no item or several items are visible.
        if (visibleItemCount == 1) {
            return onlyIcon;
        }
        return null;
    }

    public void performClickOnlyItem() {
        if (onlyItemView != null) {
            // The same id dispatch as a real tap is reused, so the matching ListenerItem method
            // runs.
            onClick(onlyItemView);
        }
    }

    /**
     * The colour is applied to the labels of all five items, including close and refresh.
     */
    public void setTextColor(int color) {
        closeText.setTextColor(color);
        shareText.setTextColor(color);
        refreshText.setTextColor(color);
        copyLinkText.setTextColor(color);
        searchText.setTextColor(color);
    }

    public void setBackGroundColor(int color) {
        contentView.setBackgroundColor(color);
    }

    public void setBackGround(int resId) {
        contentView.setBackgroundResource(resId);
    }
}
