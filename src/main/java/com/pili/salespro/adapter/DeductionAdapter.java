/*
 * Adapter for RecyclerView rows inflated from item_deduction, one per JSON object in the list it
 * holds. The holder looks up the row's child views once, when it is created. The row count follows
 * the list size. setDeductionAdapter swaps in a new list and triggers a full rebind.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pili.salespro.R;

import java.util.List;

import org.json.JSONObject;

public class DeductionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Kept by reference. A null list would make getItemCount throw.
     */
    private List<JSONObject> datas;
    public DeductionAdapter(Context context, List<JSONObject> data) {
        this.context = context;
        datas = data;
    }

    /**
     * notifyDataSetChanged makes the RecyclerView query the count again and rebind every visible
     * row.
     */
    public void setDeductionAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, so the RecyclerView itself adds the row to the parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_deduction, viewGroup, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * 内部类
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout item;
        private TextView avatar,name,time,phone,amount,back_card;
        /**
         * Each findViewById runs once per holder rather than once per bind.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            phone = itemView.findViewById(R.id.phone);
            amount = itemView.findViewById(R.id.amount);
            back_card = itemView.findViewById(R.id.back_card);

        }
    }



}
