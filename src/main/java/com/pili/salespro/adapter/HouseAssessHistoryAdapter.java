/*
 * Lists assessment history records, each with a query date, an address and one action button whose
 * label and style follow the record's numeric state. States 4 and 5 get a red-text style with
 * their own labels. Any other state, including a missing one, gets the default button. Every
 * button reports the full list and the bind-time position through onItem. setAssessHistoryAdapter
 * replaces the list and redraws.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pili.salespro.R;

import java.util.List;

import org.json.JSONObject;

public class HouseAssessHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<JSONObject> datas;

    public HouseAssessHistoryAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setAssessHistoryAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.item_house_assess_history, parent, false);
        return new ItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.time.setText(datas.get(position).optString("queryDate"));//时间
        itemViewHolder.address.setText(datas.get(position).optString("address"));//地址

        // optInt returns 0 for a missing or non-numeric state, so such records fall to the last
        // branch. The state is read again for each test, always from the same record.
        if (datas.get(position).optInt("state") == 4) {
            itemViewHolder.btn.setText("等待评估");
            itemViewHolder.btn.setBackgroundResource(R.drawable.bg_know);
            // States 4 and 5 share the bg_know background and this red colour, and differ only in
            // their label.
            itemViewHolder.btn.setTextColor(Color.parseColor("#F0474B"));
            itemViewHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickListener != null) {
                        onClickListener.onItem(datas, position);
                    }
                }
            });
        } else if (datas.get(position).optInt("state") == 5) {
            itemViewHolder.btn.setText("评估失败");
            itemViewHolder.btn.setBackgroundResource(R.drawable.bg_know);
            itemViewHolder.btn.setTextColor(Color.parseColor("#F0474B"));
            itemViewHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickListener != null) {
                        onClickListener.onItem(datas, position);
                    }
                }
            });
        } else {
            // Default branch for every other state. Background and text colour are set here as
            // well, so a recycled button that showed a red state is fully restyled.
            itemViewHolder.btn.setText("立即查看");
            itemViewHolder.btn.setBackgroundResource(R.drawable.bg_btn2);
            itemViewHolder.btn.setTextColor(context.getResources().getColor(R.color.text6));
            // All three branches attach the same handler. The listener tells states apart by
            // reading the record at the given position itself.
            itemViewHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickListener != null) {
                        onClickListener.onItem(datas, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView time;
        private TextView address;
        private TextView btn;

        public ItemViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            address = itemView.findViewById(R.id.address);
            btn = itemView.findViewById(R.id.btn);
        }
    }

    public interface OnClickListener {
        void onItem(List<JSONObject> data, int position);
    }

    private OnClickListener onClickListener;

    /**
     * If this is never called, button taps do nothing, because every handler checks for a null
     * listener.
     */
    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
