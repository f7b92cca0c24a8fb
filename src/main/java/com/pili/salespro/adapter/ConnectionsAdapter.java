/*
 * Displays invited contacts in a RecyclerView with one row layout, item_connections. Each bind
 * reads the JSON row at that position and fills the avatar, loaded by Glide from "headPath", plus
 * nickname, phone and creation time; absent keys come back from optString as empty text.
 * setConnectionsAdapter keeps the caller's list reference and redraws every row.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pili.salespro.R;
import com.pili.uiarch.widget.UIRadiusImageView;

import org.json.JSONObject;

import java.util.List;

/**
 * The people this user invited: avatar, name, phone and the date they joined.
 */
public class ConnectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;

    public ConnectionsAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * The list is stored, not copied; getItemCount reads its size on every call, so later changes
     * to it appear only after a notify call.
     */
    public void setConnectionsAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_connections, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Every field is set on each bind, so a recycled holder never keeps the previous person's
        // values.
        Glide.with(context).load(datas.get(position).optString("headPath")).into(itemViewHolder.avatar);
        itemViewHolder.name.setText(datas.get(position).optString("userNice"));
        itemViewHolder.phone.setText(datas.get(position).optString("userPhone"));
        itemViewHolder.time.setText(datas.get(position).optString("createTime"));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private UIRadiusImageView avatar;
        private TextView name, phone, time;

        public ItemViewHolder(View view) {
            super(view);
            avatar = (UIRadiusImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            phone = (TextView) view.findViewById(R.id.phone);
            time = (TextView) view.findViewById(R.id.time);
        }
    }
}
