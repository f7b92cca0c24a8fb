/*
 * Shows tips as single-choice check boxes: index holds the chosen position, and each bind checks
 * only that row. Checking a box reports the list and position to the registered OnClickListener.
 * It then stores the position and redraws every row, so the previous choice clears.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.pili.salespro.R;

import java.util.List;

import org.json.JSONObject;

public class AddTipsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;
    /**
     * The chosen position, -1 until a box is checked. It is kept across setAddTipsAdapter, so the
     * same position stays chosen in a new list.
     */
    private int index = -1;
    private OnClickListener onClickListener;

    public AddTipsAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setAddTipsAdapter(List<JSONObject> data){
        datas = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_add_tips, parent, false);
        return new ItemViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.tips.setText(datas.get(position).optString("tips"));
        // Attached before setChecked below, so a bind that turns the box on fires this listener
        // too. That reports the row again and calls notifyDataSetChanged from within the bind.
        itemViewHolder.tips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking is ignored: index keeps the row, so the next bind checks it again.
                if (isChecked){
                    if (onClickListener != null) {
                        onClickListener.onItem(datas,position);
                    }
                    index = position;
                    // Any exception thrown by the redraw is logged and dropped, so index still
                    // holds the new choice.
                    try {
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.d("AddTipsAdapter", e.toString());
                    }
                }
            }
        });
        if (index == position){
            itemViewHolder.tips.setChecked(true);
        } else {
            itemViewHolder.tips.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private AppCompatCheckBox tips;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tips = (AppCompatCheckBox) itemView.findViewById(R.id.tips);
        }
    }

    public interface OnClickListener {
        void onItem(List<JSONObject> datas, int position);
    }

    /**
     * Keeps only the latest callback; null turns the reporting off.
     */
    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
