/*
 * Binds a contact list of JSON records to rows with a name, phone number, avatar and alphabetical
 * section header, plus a total-count footer on the last row. Call, message and row taps are
 * reported to one listener. Headers depend on the neighbouring record: each bind derives a key
 * from the display name with CharacterParser and compares it with the previous record's key. So
 * datas must already be ordered by that key for the groups to form. setFriendListAdapter replaces
 * the list and redraws all rows.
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
import com.pili.salespro.custom.CharacterParser;
import com.pili.salespro.custom.Util;
import com.pili.uiarch.widget.AlphaImageButton;
import com.pili.uiarch.widget.UIRadiusImageView;

import java.util.List;

import org.json.JSONObject;

public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<JSONObject> datas;

    /**
     * Shared instance from CharacterParser.getInstance. It turns a display name into the key that
     * groups rows under a header.
     */
    private CharacterParser characterParser;

    public FriendListAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;

        characterParser = CharacterParser.getInstance();
    }

    public void setFriendListAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.item_friend_list, parent, false);
        return new ItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // This row's header key. It comes from the remark unless optString gives "null" for it,
        // the same rule the name text follows, so the header and the shown name come from the same
        // field.
        String leting;
        if (!datas.get(position).optString("remark").equals("null")) {
            itemViewHolder.name.setText(datas.get(position).optString("remark"));
            leting = characterParser.getFirst(datas.get(position).optString("remark"));
        } else {
            itemViewHolder.name.setText(datas.get(position).optString("userNice"));
            leting = characterParser.getFirst(datas.get(position).optString("userNice"));
        }//名字

        itemViewHolder.phone.setText(datas.get(position).optString("userPhone"));//电话

        Glide.with(context).load(datas.get(position).optString("headPath")).into(itemViewHolder.avatar);//头像

        // The header appears only where the key changes from the row above. Example: keys A, A, B
        // show headers on rows 0 and 2 and hide the header on row 1. Where Util.isWell rejects the
        // key, "#" is shown in its place.
        if (position > 0) {
            String lastLeting;
            if (!datas.get(position - 1).optString("remark").equals("null")) {
                lastLeting = characterParser.getFirst(datas.get(position - 1).optString("remark"));
            } else {
                lastLeting = characterParser.getFirst(datas.get(position - 1).optString("userNice"));
            }
            if (lastLeting.equals(leting)) {
                itemViewHolder.index.setVisibility(View.GONE);
            } else {
                itemViewHolder.index.setVisibility(View.VISIBLE);
                if (Util.isWell(leting)) {
                    itemViewHolder.index.setText(leting);
                } else {
                    itemViewHolder.index.setText("#");
                }
            }
        } else {
            // The first row has no row above it, so its header is always shown.
            itemViewHolder.index.setVisibility(View.VISIBLE);
            if (Util.isWell(leting)) {
                itemViewHolder.index.setText(leting);
            } else {
                itemViewHolder.index.setText("#");
            }
        }

        // Only the last row shows the footer, built from datas.size(). For example, with 12
        // records, row 11 shows it. Other rows hide it so recycled views do not keep it.
        if (position == getItemCount() - 1) {
            itemViewHolder.text_end.setVisibility(View.VISIBLE);
            itemViewHolder.text_end.setText("共" + datas.size() + "位联系人");
        } else {
            itemViewHolder.text_end.setVisibility(View.GONE);
        }

        // All three handlers pass the full list and the bind-time position. With no listener set,
        // taps are ignored.
        itemViewHolder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnCall(datas, position);
                }
            }
        });
        itemViewHolder.message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnMessage(datas, position);
                }
            }
        });
        itemViewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnItem(datas, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView index;
        private TextView name;
        private TextView phone;
        private TextView text_end;
        private UIRadiusImageView avatar;
        private AlphaImageButton call;
        private AlphaImageButton message;
        private RelativeLayout item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            index = itemView.findViewById(R.id.index);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
            text_end = itemView.findViewById(R.id.text_end);
            avatar = itemView.findViewById(R.id.avatar);
            call = itemView.findViewById(R.id.call);
            message = itemView.findViewById(R.id.message);
            item = itemView.findViewById(R.id.item);
        }
    }

    public interface OnItemClickListener {
        void OnCall(List<JSONObject> data, int position);

        void OnMessage(List<JSONObject> data, int position);

        void OnItem(List<JSONObject> data, int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
