/*
 * Binds group member records to cells with an avatar and a name. It reads the headurl and name
 * keys, which differ from the headPath and userNice keys the contact adapters read. There is no
 * click handling, and setGroupInfoAdapter swaps the list and redraws every cell.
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

import java.util.List;

import org.json.JSONObject;

public class GroupInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * getItemCount and each bind read this list directly; the adapter keeps the caller's list
     * rather than a copy.
     */
    private List<JSONObject> datas;

    public GroupInfoAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setGroupInfoAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.item_group_avatar, parent, false);
        return new ItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // optString reads a missing headurl or name key as an empty string, so such a record still
        // binds, with an empty image path or a blank name.
        Glide.with(context).load(datas.get(position).optString("headurl")).into(itemViewHolder.avatar);//头像
        itemViewHolder.name.setText(datas.get(position).optString("name"));//名字
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private UIRadiusImageView avatar;
        private TextView name;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
        }
    }

}
