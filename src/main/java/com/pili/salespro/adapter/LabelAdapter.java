/*
 * Shows labels as chips followed by one reset chip. The last entry of the list is never shown as
 * text; its row becomes the reset control instead, so a list of n strings shows n-1 labels.
 * Tapping a label reports that label's string through onSignClear, and tapping reset calls
 * onClear. The caller updates the list and passes it back with setLabelAdapter.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pili.salespro.R;

import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> datas;

    public LabelAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setLabelAdapter(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_label, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // For example, with ["A", "B", "X"], positions 0 and 1 show A and B and position 2 shows
        // the reset view. A one-item list shows only the reset view, and an empty list shows
        // nothing.
        if (position != datas.size() - 1) {
            itemHolder.label_view.setVisibility(View.VISIBLE);
            itemHolder.reset_view.setVisibility(View.GONE);
            itemHolder.label.setText(datas.get(position));
        } else {
            itemHolder.label_view.setVisibility(View.GONE);
            itemHolder.reset_view.setVisibility(View.VISIBLE);
        }

        // Both click listeners are attached on every bind even though one of the two views is
        // GONE; a GONE view gets no taps, so only the visible one fires.
        itemHolder.reset_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onClear();
                }
            }
        });

        itemHolder.label_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    // Passes the label text rather than the position, so the caller has to find
                    // the entry by value; with duplicate labels, the string alone does not say
                    // which one was tapped.
                    onClickListener.onSignClear(datas.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private OnClickListener onClickListener;

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Both callbacks only report the tap. Removing labels and refreshing the adapter are left to
     * the implementer.
     */
    public interface OnClickListener {
        void onClear();

        void onSignClear(String s);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView label;
        private LinearLayout label_view, reset_view;

        public ItemViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
            label_view = itemView.findViewById(R.id.label_view);
            reset_view = itemView.findViewById(R.id.reset_view);
        }
    }
}
