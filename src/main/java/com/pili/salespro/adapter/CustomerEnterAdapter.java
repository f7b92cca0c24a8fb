/*
 * Lists submitted applications as rows built from JSON objects: product icon via Glide, product
 * name, a status line, applicant name and phone, amount, cycle and creation time. The caller's
 * list is stored by reference. setCustomerEnterAdapter replaces it and rebinds every row. A tap on
 * a row passes the list and position to the OnClickListener. That field is read at tap time, so
 * the listener can be set after binding.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pili.salespro.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 进件
 */
public class CustomerEnterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Stored as given. getItemCount calls size() on it directly, so it must not be null.
     */
    private List<JSONObject> datas;
    private OnClickListener onClickListener;

    public CustomerEnterAdapter(Context context, List<JSONObject> data) {
        this.context = context;
        datas = data;
    }

    public void setCustomerEnterAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customer_enter, viewGroup, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // Glide loads the image named by productIcon into the row's icon view; an absent key gives
        // an empty string as the source.
        Glide.with(context).load(datas.get(position).optString("productIcon")).into(holder.product_icon);
        holder.product_name.setText(datas.get(position).optString("productName"));
        // A withdrawalFlag of 0, or a missing one since optInt then yields 0, shows the server's
        // stateMsg. A value of 1 shows the fixed "已撤销". Any other value leaves the status text as
        // the holder last had it.
        if(datas.get(position).optInt("withdrawalFlag") == 0){
            holder.state.setText(datas.get(position).optString("stateMsg"));
        }else if(datas.get(position).optInt("withdrawalFlag") == 1){
            holder.state.setText("已撤销");
        }

        holder.name.setText(datas.get(position).optString("name"));
        holder.phone.setText(datas.get(position).optString("phone"));
        // The unit "万元" is appended to the raw string, so amount "5" displays "5万元" and a missing
        // amount shows just "万元".
        holder.amount.setText(datas.get(position).optString("amount") + "万元");
        holder.cycle.setText(datas.get(position).optString("cycleInfo"));
        holder.time.setText(datas.get(position).optString("createTime"));
        // Rebinding replaces the previous row's listener. With no OnClickListener set, the tap is
        // ignored.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null)
                    onClickListener.onItem(datas, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * 内部类
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout item;
        private ImageView product_icon;
        private  TextView product_name,state,name,phone,amount,cycle,time;


        /**
         * Looks up every child view once per holder, so each bind only sets text and images.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            product_icon = itemView.findViewById(R.id.product_icon);
            product_name = itemView.findViewById(R.id.product_name);
            state = itemView.findViewById(R.id.state);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
            amount = itemView.findViewById(R.id.amount);
            cycle = itemView.findViewById(R.id.cycle);
            time = itemView.findViewById(R.id.time);

        }
    }


    public void setOnItemClickListener(OnClickListener onItemClickListener) {
        onClickListener = onItemClickListener;
    }


    public interface OnClickListener {

        void onItem(List<JSONObject> datas, int pos);
    }

}
