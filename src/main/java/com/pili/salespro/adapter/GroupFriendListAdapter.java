/*
 * Shows a contact list with alphabetical section headers and a checkbox per row, and reports
 * selections by avatar path. Selected rows are kept in checks, keyed by headPath, so a row keeps
 * its tick when it scrolls away and is bound again. The listener hears onCheck and onDel as that
 * set changes. Header keys come from CharacterParser and are compared with the previous record, so
 * datas must be ordered by that key. setGroupFriendListAdapter replaces the list and redraws but
 * does not clear checks.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pili.salespro.R;
import com.pili.salespro.custom.CharacterParser;
import com.pili.salespro.custom.Util;
import com.pili.uiarch.widget.UIRadiusImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class GroupFriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<JSONObject> datas;

    private CharacterParser characterParser;

    /**
     * Holds the selected headPath values. Because it is a set, rows that share a headPath share
     * one entry. Checking one of them shows the others checked when they are next bound, and
     * unchecking any of them removes the entry for all.
     */
    private Set<String> checks = new HashSet<>();

    public GroupFriendListAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;

        characterParser = CharacterParser.getInstance();
    }

    public void setGroupFriendListAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.item_group_friend_list, parent, false);
        return new ItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Header key from the display name. The remark is used unless optString renders it as
        // "null", which matches the name shown.
        String leting;
        if (!datas.get(position).optString("remark").equals("null")) {
            itemViewHolder.name.setText(datas.get(position).optString("remark"));
            leting = characterParser.getFirst(datas.get(position).optString("remark"));
        } else {
            itemViewHolder.name.setText(datas.get(position).optString("userNice"));
            leting = characterParser.getFirst(datas.get(position).optString("userNice"));
        }//名字

        Glide.with(context).load(datas.get(position).optString("headPath")).into(itemViewHolder.avatar);//头像

        // A header shows where the key differs from the row above, and always on row 0. Example:
        // keys B, B, C show headers on rows 0 and 2. A key that Util.isWell rejects is shown as
        // "#".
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
            itemViewHolder.index.setVisibility(View.VISIBLE);
            if (Util.isWell(leting)) {
                itemViewHolder.index.setText(leting);
            } else {
                itemViewHolder.index.setText("#");
            }
        }

        // Tapping anywhere on the row toggles the box, which then runs the change listener below.
        // Row taps and box taps therefore update checks and notify in the same way.
        itemViewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemViewHolder.checkbox.isChecked()) {
                    itemViewHolder.checkbox.setChecked(false);
                } else {
                    itemViewHolder.checkbox.setChecked(true);
                }
            }
        });
        // Selection is reported by headPath rather than by position. Checking calls onCheck and
        // unchecking calls onDel with the same path. A reused box first shows this row's own state,
        // with the old row's listener taken off so that reset reports nothing.
        itemViewHolder.checkbox.setOnCheckedChangeListener(null);
        itemViewHolder.checkbox.setChecked(checks.contains(datas.get(position).optString("headPath")));
        itemViewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // checks is updated first, then the listener gets the same headPath. Removing a
                // path that is not in the set leaves the set unchanged.
                if (isChecked) {
                    checks.add(datas.get(position).optString("headPath"));
                    if (onItemClickListener != null) {
                        onItemClickListener.onCheck(datas.get(position).optString("headPath"));
                    }
                } else {
                    checks.remove(datas.get(position).optString("headPath"));
                    if (onItemClickListener != null) {
                        onItemClickListener.onDel(datas.get(position).optString("headPath"));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkbox;
        private TextView index;
        private TextView name;
        private UIRadiusImageView avatar;
        private RelativeLayout item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            checkbox = itemView.findViewById(R.id.checkbox);
            index = itemView.findViewById(R.id.index);
            name = itemView.findViewById(R.id.name);
            avatar = itemView.findViewById(R.id.avatar);
            item = itemView.findViewById(R.id.item);
        }
    }

    public interface OnItemClickListener {
        /**
         * Both callbacks receive the row's headPath, not its position or record.
         */
        void onCheck(String headurl);

        void onDel(String headurl);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
