/*
 * Shows search result rows with avatar, name and phone taken from "headPath", "contactName" and
 * "contactPhone", and reports taps through OnClickListener. The list reference is kept as given;
 * setAddFriendAdapter swaps it and redraws every row.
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
 * Result rows of the phone search: avatar, name and phone. A tap reports the row.
 */
public class AddFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;
    private OnClickListener onClickListener;

    public AddFriendAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Replaces the reference instead of copying, so later changes to the caller's list show up on
     * the next redraw.
     */
    public void setAddFriendAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_friend, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Glide loads the avatar URL into this view and replaces any earlier load for the recycled
        // row.
        Glide.with(context).load(datas.get(position).optString("headPath")).into(itemViewHolder.avatar);
        itemViewHolder.name.setText(datas.get(position).optString("contactName"));
        itemViewHolder.phone.setText(datas.get(position).optString("contactPhone"));
        // The listener is read at click time, so one set after binding still gets the tap. It
        // receives the whole list and the position captured when the row was bound.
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
        // The count follows the current list, so the list passed in must not be null.
        return datas.size();
    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onItem(List<JSONObject> data, int position);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private UIRadiusImageView avatar;
        private TextView name, phone;

        public ItemViewHolder(View view) {
            super(view);
            avatar = (UIRadiusImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            phone = (TextView) view.findViewById(R.id.phone);
        }
    }
}
