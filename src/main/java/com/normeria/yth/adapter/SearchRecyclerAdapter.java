/*
 * Shows Baidu map search suggestions as rows, with the suggestion key as the name and its district
 * as a second line that is hidden when empty. Data comes from the constructor or updateData, and
 * every read treats a missing list as empty. A row tap is passed to an
 * AdapterView.OnItemClickListener together with the row's view, current position and item id, with
 * no parent view.
 */
package com.normeria.yth.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.normeria.yth.renew.R;
import com.normeria.yth.util.Log;

import java.util.List;

public class SearchRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Stays null until a list comes from the constructor or updateData; each method that reads it
     * checks for null first.
     */
    private List<SuggestionResult.SuggestionInfo> suggestions=null;
    private AdapterView.OnItemClickListener clickListener;

    public SearchRecyclerAdapter(List<SuggestionResult.SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    public SearchRecyclerAdapter() {

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        int count = suggestions == null ? 0 : suggestions.size();
        Log.i("", "mSuggestInfos.size() = " + count);
        return count;
    }

    /**
     * Returns null for a position outside the list, or when there is no list; with 3 suggestions,
     * position 5 gives null.
     */
    public SuggestionResult.SuggestionInfo getItemSuggestInfo(int position){
        if (position >= 0 && suggestions != null && position < suggestions.size()) {
            SuggestionResult.SuggestionInfo suggestionInfo = null;
            suggestionInfo = suggestions.get(position);
            return suggestionInfo;
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder holder, int position) {
        if (suggestions != null && position >= 0 && position < suggestions.size()) {
            // The cast holds because onCreateViewHolder only ever creates SuggestionViewHolder.
            SuggestionViewHolder suggestionHolder = (SuggestionViewHolder) holder;

            if (suggestionHolder == null) {
                return;
            }

            SuggestionResult.SuggestionInfo suggestionInfo = suggestions.get(position);

            if (suggestionInfo == null) {
                return;
            }
            // Set again on every bind. clickListener is read at tap time, so a listener registered
            // after binding still receives taps.
            suggestionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener == null) {
                        return;
                    }
                    // Read at tap time. It can be RecyclerView.NO_POSITION if the row is no longer
                    // in the adapter.
                    int position = holder.getAdapterPosition();

                    // This adapter has no stable ids, so this is RecyclerView.NO_ID.
                    long itemId = holder.getItemId();
                    //Get the itemView that was clicked
                    View itemView = ((SuggestionViewHolder) holder).itemView;


                    // 没有AdapterView，parent传null
                    clickListener.onItemClick(null, itemView, position, itemId);
                }
            });

            suggestionHolder.bind(suggestionInfo);
            suggestionHolder.nameTv.setText(suggestionInfo.key);

            String address = suggestionInfo.district;
            // Null or empty hides the address line. VISIBLE is set again in the other branch
            // because a recycled row may have been hidden.
            if (TextUtils.isEmpty(address)) {
                suggestionHolder.addressTv.setVisibility(View.GONE);
            } else {
                suggestionHolder.addressTv.setText(address);
                suggestionHolder.addressTv.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_city_rgc_item,
                parent, false);
        return new SuggestionViewHolder(layout);
    }


    static class SuggestionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as the base class's itemView field.
         */
        public View itemView;
        public TextView nameTv;
        public TextView addressTv;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameTv = (TextView) itemView.findViewById(R.id.poiResultName);
            addressTv = (TextView) itemView.findViewById(R.id.poiAddress);
        }

        public void bind(SuggestionResult.SuggestionInfo suggestionInfo)
        {
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A null list is ignored and the current rows stay; an empty list clears the rows. The list is
     * held by reference.
     */
    public void updateData ( List<SuggestionResult.SuggestionInfo> suggestions ){
        if(suggestions == null){
            return;
        }
        this.suggestions = suggestions;
        notifyDataSetChanged();
    }

}
