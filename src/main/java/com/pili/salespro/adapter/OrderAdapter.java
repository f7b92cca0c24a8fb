/*
 * Binds order records to item_order rows showing the product icon and name, a status message, the
 * applicant's name and id card, an amount with its cycle, windControlName and createTime. A
 * withdrawalFlag of 1 marks the status as withdrawn by appending a suffix. The btn2 button only
 * shows a short toast. A tap elsewhere on the row goes to the registered OnClickListener with the
 * list and position.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pili.salespro.R;

import java.util.List;

import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;

    public OrderAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    private OnClickListener onClickListener;

    /**
     * Keeps the given list by reference and rebinds every visible row.
     */
    public void setOrderAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        Glide.with(context).load(datas.get(position).optString("productIcon")).into(itemViewHolder.product_icon);
        itemViewHolder.product_name.setText(datas.get(position).optString("productName"));

        // withdrawalFlag 0 shows stateMsg as is, and 1 appends "（已撤销）". optInt gives 0 for a
        // missing field, so that case shows the plain message.
        if (datas.get(position).optInt("withdrawalFlag") == 0) {
            itemViewHolder.text_state.setText(datas.get(position).optString("stateMsg"));
        } else if (datas.get(position).optInt("withdrawalFlag") == 1) {
            itemViewHolder.text_state.setText(datas.get(position).optString("stateMsg") + "（已撤销）");
        }

        itemViewHolder.name.setText(datas.get(position).optString("name"));
        itemViewHolder.id_card.setText(datas.get(position).optString("idCard"));
        // Example: amount "50" and cycleInfo "12个月" display as "50万元(12个月)".
        itemViewHolder.amount.setText(datas.get(position).optString("amount") + "万元(" + datas.get(position).optString("cycleInfo") + ")");
        itemViewHolder.manager_name.setText(datas.get(position).optString("windControlName"));
        itemViewHolder.time.setText(datas.get(position).optString("createTime"));

        // btn2 opens nothing: each tap only shows a short Toast with a fixed text.
        itemViewHolder.btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "暂未开放", Toast.LENGTH_SHORT).show();
            }
        });


        // Rebound each time because holders are recycled. The row passes the whole list and its
        // position rather than the record itself.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onItem(datas, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Replaces any earlier listener, and with none set row taps are ignored.
     */
    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onItem(List<JSONObject> datas, int position);
    }

    /**
     * Caches the row's views once at inflation, so binding does not search the view tree again.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView product_icon;
        private TextView product_name, text_state, name, id_card, amount, manager_name, time, btn1, btn2;

        public ItemViewHolder(View view) {
            super(view);

            product_icon = (ImageView) view.findViewById(R.id.product_icon);
            product_name = (TextView) view.findViewById(R.id.product_name);
            text_state = (TextView) view.findViewById(R.id.text_state);
            name = (TextView) view.findViewById(R.id.name);
            id_card = (TextView) view.findViewById(R.id.id_card);
            amount = (TextView) view.findViewById(R.id.amount);
            manager_name = (TextView) view.findViewById(R.id.manager_name);
            time = (TextView) view.findViewById(R.id.time);
            btn1 = (TextView) view.findViewById(R.id.btn1);
            btn2 = (TextView) view.findViewById(R.id.btn2);
        }
    }
}
