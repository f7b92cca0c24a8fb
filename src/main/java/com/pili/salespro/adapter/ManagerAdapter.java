/*
 * Lists people with their "realName", their "position" text and an avatar that Glide loads from
 * "headPath". A tap on a row calls OnItem with the current list and the row's position.
 * setManagerAdapter replaces the list and rebinds everything.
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

public class ManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnClickListener onClickListener;
    private List<JSONObject> datas;
    private Context context;

    public ManagerAdapter(Context context, List<JSONObject> datas) {

        this.context = context;
        this.datas = datas;
    }

    public void setManagerAdapter(List<JSONObject> datas) {

        this.datas = datas;

        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_manager, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.name.setText(datas.get(position).optString("realName"));
        // Glide loads the avatar into the holder's image view on each bind; a missing "headPath"
        // gives Glide an empty string.
        Glide
                .with(context)
                .load(datas.get(position).optString("headPath"))
                .into(itemViewHolder.avatar);
        itemViewHolder.position.setText(datas.get(position).optString("position"));

        // position is captured when the row binds, so the callback reports the index from that
        // bind.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.OnItem(datas, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The callback receives the whole list, so the receiver reads the tapped person with
     * datas.get(p).
     */
    public interface OnClickListener {
        void OnItem(List<JSONObject> datas, int p);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private UIRadiusImageView avatar;
        private TextView name;
        private TextView position;

        public ItemViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            position = (TextView) itemView.findViewById(R.id.position);
            avatar = (UIRadiusImageView) itemView.findViewById(R.id.avatar);
        }
    }
}
