/*
 * Renders single-choice option chips and keeps the current choice in value. Binding compares each
 * option's "value" with it to choose the colors. A tap updates value first, redraws all chips,
 * then calls either onItem or onClear on the listener. A null starting value leaves every chip
 * unselected.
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

import org.json.JSONObject;

import java.util.List;

/**
 * Single-choice option chips showing "name". The option whose "value" equals the given value
 * starts selected; a tap selects another and reports it, a tap on the selected one clears it.
 */
public class AssessTipsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;
    /**
     * The current selection; null means none, because equals(null) is false for every option.
     */
    private String value;
    private OnClickListener onClickListener;

    public AssessTipsAdapter(Context context, List<JSONObject> datas, String value) {
        this.context = context;
        this.datas = datas;
        this.value = value;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_assess_tips, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.tips.setText(datas.get(position).optString("name"));
        // Plain string comparison, so the caller's value must match exactly: "2" and "02" differ.
        boolean selected = datas.get(position).optString("value").equals(value);
        itemViewHolder.tips.setBackgroundColor(context.getResources().getColor(selected ? R.color.text2 : R.color.background2));
        itemViewHolder.tips.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.text1));
        itemViewHolder.tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with options "1" and "2" and value "2": tapping "1" sets value to "1"
                // and calls onItem(datas, 0); tapping "1" again sets value to null and calls
                // onClear.
                boolean clear = datas.get(position).optString("value").equals(value);
                value = clear ? null : datas.get(position).optString("value");
                // A full redraw, so the previously selected chip also loses its highlight. The
                // selection changes even when no listener is set.
                notifyDataSetChanged();
                if (onClickListener != null) {
                    if (clear) {
                        onClickListener.onClear();
                    } else {
                        onClickListener.onItem(datas, position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onItem(List<JSONObject> list, int position);

        void onClear();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tips;

        public ItemViewHolder(View view) {
            super(view);
            tips = (TextView) view.findViewById(R.id.tips);
        }
    }
}
