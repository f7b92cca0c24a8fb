/*
 * Binds friend-request records to item_new_friend rows showing a display name, an avatar loaded by
 * Glide from headPath, and one of three state views. The state field decides whether the row shows
 * a waiting label, an added label, or an accept button. Only rows in state 3 respond to a tap on
 * the row itself. The last row also shows an add_friend button. All three kinds of tap are
 * reported through a single OnItemClickListener, each with the list and position.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pili.salespro.R;
import com.pili.uiarch.widget.AlphaButton;
import com.pili.uiarch.widget.UIRadiusImageView;

import java.util.List;

import org.json.JSONObject;

public class NewFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;

    public NewFriendAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Set through setOnClickListener. Every click handler checks it for null at tap time, so taps
     * before registration do nothing.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Replaces the list reference and rebinds all rows, which also moves the add_friend button to
     * the new last row.
     */
    public void setNewFriendAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_friend, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        // Compared with the literal "null" because Android's optString returns that text when the
        // field holds JSON null, and in that case userNice is shown instead. A missing remark
        // gives "" and is shown as an empty name.
        if (!datas.get(position).optString("remark").equals("null")) {
            itemViewHolder.name.setText(datas.get(position).optString("remark"));
        } else {
            itemViewHolder.name.setText(datas.get(position).optString("userNice"));
        }

        Glide.with(context).load(datas.get(position).optString("headPath")).into(itemViewHolder.avatar);
        // msg is cleared on every bind, so a recycled row keeps no old text.
        itemViewHolder.msg.setText("");

        // State 1 shows wait_accept and state 2 shows added. Both clear the row's click listener.
        // Only state 3 shows accept and makes the row itself clickable. A reused row first hides
        // all three.
        itemViewHolder.wait_accept.setVisibility(View.GONE);
        itemViewHolder.added.setVisibility(View.GONE);
        itemViewHolder.accept.setVisibility(View.GONE);
        if (datas.get(position).optInt("state") == 1) {
            itemViewHolder.wait_accept.setVisibility(View.VISIBLE);
            itemViewHolder.item.setOnClickListener(null);
        } else if (datas.get(position).optInt("state") == 2) {
            itemViewHolder.added.setVisibility(View.VISIBLE);
            itemViewHolder.item.setOnClickListener(null);
        } else if (datas.get(position).optInt("state") == 3) {
            itemViewHolder.accept.setVisibility(View.VISIBLE);
            itemViewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.OnItem(datas, position);
                    }
                }
            });
        }

        // Example: with 3 records only position 2 shows add_friend, and a single record shows it
        // on row 0.
        if ((position + 1) == datas.size()) {
            itemViewHolder.add_friend.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.add_friend.setVisibility(View.GONE);
        }

        // accept gets a handler on every row, though the state logic above makes it visible only
        // in state 3.
        itemViewHolder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnAccept(datas, position);
                }
            }
        });

        // Reports through OnAddFriend with this row's position, which is always the last position
        // while the button is visible.
        itemViewHolder.add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnAddFriend(datas, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * OnAccept is for the accept button, OnAddFriend for the add_friend button, and OnItem for a
     * tap on a state-3 row.
     */
    public interface OnItemClickListener {
        void OnAccept(List<JSONObject> datas, int position);

        void OnAddFriend(List<JSONObject> datas, int position);

        void OnItem(List<JSONObject> datas, int position);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout item;
        private UIRadiusImageView avatar;
        private TextView name, msg, added, wait_accept;
        private AlphaButton accept, add_friend;

        public ItemViewHolder(View view) {
            super(view);

            item = (RelativeLayout) view.findViewById(R.id.item);
            avatar = (UIRadiusImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            msg = (TextView) view.findViewById(R.id.msg);
            added = (TextView) view.findViewById(R.id.added);
            wait_accept = (TextView) view.findViewById(R.id.wait_accept);
            accept = (AlphaButton) view.findViewById(R.id.accept);
            add_friend = (AlphaButton) view.findViewById(R.id.add_friend);

        }
    }
}
