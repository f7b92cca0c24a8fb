/*
 * Lists stores as rows showing a name and an address read from JSON objects. A tap on a row is
 * reported to the OnClickListener with the list and the position. The list is held by reference
 * and swapped with setEnterStoreAdapter, which rebinds every row.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pili.salespro.R;

import java.util.List;

import org.json.JSONObject;

public class EnterStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Stored as given. getItemCount calls size() on it, so it must not be null.
     */
    private List<JSONObject> datas;
    private OnClickListener onClickListener;

    public EnterStoreAdapter(Context context, List<JSONObject> data) {
        this.context = context;
        datas = data;
    }

    /**
     * notifyDataSetChanged rebinds all visible rows against the new list.
     */
    public void setEnterStoreAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_enter_store, viewGroup, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // optString gives an empty string when name or address is absent, so such rows show blank
        // text instead of failing.
        holder.store_name.setText(datas.get(position).optString("name"));//店铺名称
        holder.store_address.setText(datas.get(position).optString("address"));//店铺地址

        // Set anew on each bind, so a recycled holder reports the position it was last bound to.
        // onClickListener is read when the tap happens, and a null one means the tap is ignored.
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
        private TextView store_name,store_address;
        /**
         * Child views are looked up once per holder, not on every bind.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            item = (LinearLayout) itemView.findViewById(R.id.item);
            store_name = (TextView) itemView.findViewById(R.id.store_name);
            store_address = (TextView) itemView.findViewById(R.id.store_address);

        }
    }


    public void setOnItemClickListener(EnterStoreAdapter.OnClickListener onItemClickListener) {
        onClickListener = onItemClickListener;
    }


    public interface OnClickListener {

        void onItem(List<JSONObject> datas, int pos);
    }

}
