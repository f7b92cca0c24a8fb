/*
 * Lists products shared to customers, one row per JSON object. Each row shows the icon, product
 * name, status, customer name, phone and time, plus an enter button whose look and action depend
 * on the row's state. The list is held by reference and swapped with setCustomerShareAdapter,
 * which rebinds every row. The only callback, onEnter, is wired in onBindViewHolder just for rows
 * in state 2 and receives the list and the position.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pili.salespro.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 分享产品
 */
public class CustomerShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Stored as given. getItemCount calls size() on it directly.
     */
    private List<JSONObject> datas;
    private OnClickListener onClickListener;

    public CustomerShareAdapter(Context context, List<JSONObject> data) {
        this.context = context;
        datas = data;
    }

    public void setCustomerShareAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customer_share, viewGroup, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // Glide loads the productIcon value into the row's image view.
        Glide.with(context).load(datas.get(position).optString("productIcon")).into(holder.product_icon);
        holder.product_name.setText(datas.get(position).optString("productName"));
        // In state 2 the label reads "待进件" and the enter button, in its own look, forwards clicks
        // to onEnter. State 3 greys the button, relabels it and drops its click. Other states
        // change neither the label nor the button in this bind.
        if (datas.get(position).optInt("state") == 2) {
            holder.state.setText("待进件");
            // The background, text colour and text are all set in each branch, because a recycled
            // holder may still carry the other state's look.
            holder.btn_enter.setBackgroundResource(R.drawable.bg_btn);
            holder.btn_enter.setTextColor(Color.parseColor("#ffffff"));
            holder.btn_enter.setText("立即进件");
            holder.btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onClickListener is read at tap time, so a listener set after binding is
                    // still used. A null one makes the tap do nothing.
                    if (onClickListener != null)
                        onClickListener.onEnter(datas, position);
                }
            });
        } else if (datas.get(position).optInt("state") == 3) {
            holder.state.setText("已进件");
            holder.btn_enter.setBackgroundResource(R.drawable.bg_btn_order_nocheck);
            holder.btn_enter.setTextColor(Color.parseColor("#999999"));
            holder.btn_enter.setText("已进件");
            // Needed because holders are recycled: a holder last bound to a state-2 row would
            // otherwise keep forwarding taps to onEnter.
            holder.btn_enter.setOnClickListener(null);
        }


        // Name, phone and time are set on every bind whatever the state. optString gives an empty
        // string for an absent key.
        holder.name.setText(datas.get(position).optString("name"));
        holder.phone.setText(datas.get(position).optString("phone"));
        holder.time.setText(datas.get(position).optString("createdTime"));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * 内部类
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView product_icon;
        private TextView product_name, state, name, phone, time;
        private TextView btn_enter;


        /**
         * Looks up the child views once, so each bind only updates them.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            product_icon = itemView.findViewById(R.id.product_icon);
            product_name = itemView.findViewById(R.id.product_name);
            state = itemView.findViewById(R.id.state);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
            time = itemView.findViewById(R.id.time);
            btn_enter = itemView.findViewById(R.id.btn_enter);

        }
    }


    public void setOnItemClickListener(OnClickListener onItemClickListener) {
        onClickListener = onItemClickListener;
    }


    public interface OnClickListener {
        void onEnter(List<JSONObject> datas, int pos);
    }

}
