/*
 * Lists purchasable valuation plans from JSONObjects and tracks one selected row. Type 1 rows are
 * counted packs with a per-use price, and type 2 rows are month plans with an expiry date; both
 * show a struck-through original price and a present price. A tap reports the list and position to
 * the registered listener, stores the position in index, and redraws every row so that only the
 * selected one keeps the highlight background and check mark. setNoCheck returns to no selection.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pili.salespro.R;

import java.util.List;

import org.json.JSONObject;

public class HouseAssessPayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;
    /**
     * Position of the selected row, or -1 for none; compared with each position in
     * onBindViewHolder.
     */
    private int index = -1;

    public HouseAssessPayAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setHouseAssessPayAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Resets index to -1 and redraws, so no row shows the highlight or check mark.
     */
    public void setNoCheck() {
        index = -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_house_assess_pay, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // type is read with optInt, so a missing or non-integer type reads as 0 and matches
        // neither branch; title, validity and tips are then not set for that row.
        if (datas.get(position).optInt("type") == 1) {
            // For example, type 1 with count 5 and unitPrice "20" shows "5次" and "¥ 20/次".
            // validity is made INVISIBLE rather than GONE, so it keeps its space in the layout.
            itemHolder.title.setText(datas.get(position).optInt("count") + "次");
            itemHolder.validity.setVisibility(View.INVISIBLE);
            itemHolder.tips.setVisibility(View.VISIBLE);
            itemHolder.tips.setText("¥ " + datas.get(position).optString("unitPrice") + "/次");
        } else if (datas.get(position).optInt("type") == 2) {
            // A type 2 plan with count 12 shows "12个月", the expiry line, and the monthPrice tip,
            // since 12 > 1.
            itemHolder.title.setText(datas.get(position).optInt("count") + "个月");
            itemHolder.validity.setVisibility(View.VISIBLE);
            itemHolder.validity.setText("有效期至 " + datas.get(position).optString("dueToTheTime"));
            // The per-month tip is only shown when the plan spans more than one month.
            if (datas.get(position).optInt("count") > 1) {
                itemHolder.tips.setVisibility(View.VISIBLE);
                itemHolder.tips.setText("¥ " + datas.get(position).optString("monthPrice") + "/月");
            } else {
                itemHolder.tips.setVisibility(View.INVISIBLE);
            }
        }
        itemHolder.original.setText("¥ " + datas.get(position).optString("originalPrice"));
        // Sets the text paint's flags to strike-through, so the original price is drawn crossed
        // out.
        itemHolder.original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        itemHolder.price.setText("¥ " + datas.get(position).optString("presentPrice"));

        itemHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection changes only when a listener is registered; without one a tap has
                // no effect.
                if (onClickListener != null) {
                    onClickListener.onItem(datas, position);
                    index = position;
                    // A full refresh is needed because the previously selected row, wherever it
                    // is, must lose its highlight.
                    notifyDataSetChanged();
                }
            }
        });

        // Both branches set the background and the check mark, because a recycled holder may still
        // carry the other state.
        if (index == position) {
            itemHolder.item.setBackgroundResource(R.drawable.bg_pay);
            itemHolder.image_choice.setVisibility(View.VISIBLE);

        } else {
            itemHolder.item.setBackgroundResource(R.color.background);
            itemHolder.image_choice.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private OnClickListener onClickListener;

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        public void onItem(List<JSONObject> datas, int position);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout item;
        private ImageView image_choice;
        private TextView title, original, price, validity, tips;

        public ItemViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            image_choice = itemView.findViewById(R.id.image_choice);
            title = itemView.findViewById(R.id.title);
            original = itemView.findViewById(R.id.original);
            validity = itemView.findViewById(R.id.validity);
            price = itemView.findViewById(R.id.price);
            tips = itemView.findViewById(R.id.tips);
        }
    }
}
