/*
 * Shows one image per URL string in datas, each loaded by Glide into the item's UIRadiusImageView.
 * The adapter has no click handling. setAvatarAdapter swaps the list reference and redraws every
 * item, so callers can pass a rebuilt list after each change to the picked friends.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.pili.salespro.R;
import com.pili.uiarch.widget.UIRadiusImageView;

import java.util.List;

/**
 * Row of the avatars (URLs) of the friends picked for a group.
 */
public class AvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> datas;

    public AvatarAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setAvatarAdapter(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_avatar, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loads on every bind, so a recycled view always shows the URL at its current position,
        // even after the list is swapped.
        Glide.with(context).load(datas.get(position)).into(((ItemViewHolder) holder).avatar);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private UIRadiusImageView avatar;

        public ItemViewHolder(View view) {
            super(view);
            avatar = (UIRadiusImageView) view.findViewById(R.id.avatar);
        }
    }
}
