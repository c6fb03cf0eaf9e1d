/*
 * Shows PoiInfo search results as rows of name and address, with at most one row highlighted. A
 * tap records the row's current position as selected and rebinds every row, so only that row keeps
 * the light-blue background. It then passes the tapped place to the listener. setSelectedPosition
 * moves the highlight or clears it with -1, but it does not refresh the rows by itself.
 */
package com.zalritra.lib.map.map;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.zalritra.lib.unimap.R;

import java.util.List;

/**
 * @类说明： 地点搜索结果列表，选中的一行高亮
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * Held by reference, so changes to this list show only after a notify call.
     */
    private final List<PoiInfo> poiList;
    private final OnItemClickListener listener;
    /**
     * -1: no row is selected.
     */
    private int selectedPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(PoiInfo poi);
    }

    public SearchAdapter(List<PoiInfo> poiList, OnItemClickListener listener) {
        this.poiList = poiList;
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PoiInfo poi = poiList.get(position);
        holder.tvName.setText(poi.name);
        holder.tvAddress.setText(poi.address);
        // Both branches set the background because holders are reused; without the transparent
        // case, a recycled row would keep the highlight.
        holder.itemView.setBackgroundColor(position == selectedPosition ? 0xFFE3F2FD : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, because the position captured at bind goes stale
            // when rows move.
            selectedPosition = holder.getAdapterPosition();
            // Rebinds all rows so that the row highlighted before turns transparent.
            notifyDataSetChanged();
            listener.onItemClick(poiList.get(selectedPosition));
        });
    }

    @Override
    public int getItemCount() {
        return poiList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvAddress;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAddress = itemView.findViewById(R.id.tv_address);
        }
    }
}
