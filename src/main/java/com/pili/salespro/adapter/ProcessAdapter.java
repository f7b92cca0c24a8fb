/*
 * Renders a list of strings as numbered steps, with each number being the position plus one.
 * Padding is chosen per position, and the connecting line is hidden only on the last step, so the
 * steps read as a chain. setProcessAdapter swaps the list and redraws all rows.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pili.salespro.R;
import com.pili.salespro.util.DensityUtils;

import java.util.List;

public class ProcessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<String> datas;

    public ProcessAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setProcessAdapter(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_process, parent, false);
        return new ItemViewHolder((view));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Position 0 shows "1" and position 2 shows "3".
        itemViewHolder.index.setText(String.valueOf(position + 1));
        itemViewHolder.content.setText(datas.get(position));
        if (position == 0) {
            // Only the first step gets a 20dp left inset, converted to pixels for the device
            // density. The others keep the layout's 16dp sides.
            itemViewHolder.itemView.setPadding(DensityUtils.dip2px(context, 20), 0, 0, 0);
        } else {
            // Padding is reset on every bind, not only for position 0. Otherwise a recycled view
            // that was once first in the list would keep its left-only inset.
            itemViewHolder.itemView.setPadding(DensityUtils.dip2px(context, 16), 0, DensityUtils.dip2px(context, 16), 0);
        }
        // With three steps, only position 2 hides the line. With a single step, position 0 is both
        // first and last, so it gets the left inset and no line.
        if (position == getItemCount() - 1) {
            itemViewHolder.line.setVisibility(View.GONE);
        } else {
            itemViewHolder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * line is looked up as a TextView and used only for its visibility.
         */
        private TextView index, content,line;

        public ItemViewHolder(View view) {
            super(view);
            index = (TextView) view.findViewById(R.id.index);
            content = (TextView) view.findViewById(R.id.content);
            line = (TextView) view.findViewById(R.id.line);
        }
    }
}
