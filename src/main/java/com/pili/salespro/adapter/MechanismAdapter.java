/*
 * Binds institution records to item_mechanism rows, each with a name, a logo loaded by Glide from
 * logoUrl, and an index header that marks where the group key changes. Row 0 is treated as a
 * special entry: it shows the all label in place of the avatar and always carries the "#" header.
 * Each row's group key is CharacterParser.getFirst applied to only the first character of its
 * name, compared with the key of the row above, so rows must arrive sorted by that key.
 * setMechanismAdapter swaps the list, and row taps go to the registered OnClickListener.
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
import com.pili.uiarch.widget.UIRadiusImageView;

import java.util.List;

import org.json.JSONObject;

public class MechanismAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;
    /**
     * Shared parser fetched once in the constructor and used to derive each row's group key.
     */
    private CharacterParser characterParser;
    private OnClickListener onClickListener;

    public MechanismAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;

        characterParser = CharacterParser.getInstance();
    }

    /**
     * Keeps the given list by reference and rebinds all rows.
     */
    public void setMechanismAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mechanism, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        itemViewHolder.name.setText(datas.get(position).optString("name"));

        Glide.with(context).load(datas.get(position).optString("logoUrl")).into(itemViewHolder.avatar);

        // Row 0 shows the all label instead of the avatar, although its logo is still requested
        // from Glide. Other rows show the avatar and hide the label.
        if (position == 0) {
            itemViewHolder.all.setVisibility(View.VISIBLE);
            itemViewHolder.avatar.setVisibility(View.GONE);
        } else {
            itemViewHolder.all.setVisibility(View.GONE);
            itemViewHolder.avatar.setVisibility(View.VISIBLE);
        }

        // Only the first character is passed to getFirst, so names sharing a first character
        // always share a key. charAt(0) needs a non-empty name, and optString returns "" for a
        // missing key.
        String firstName = characterParser.getFirst(datas.get(position).optString("name").charAt(0) + "");


        // Example: keys "#", "B", "B", "C" for rows 0 to 3 show headers on rows 0, 1 and 3.
        if (position > 0) {

            if (characterParser.getFirst(datas.get(position - 1).optString("name").charAt(0) + "").equals(firstName)) {
                itemViewHolder.index.setVisibility(View.GONE);
            } else {
                itemViewHolder.index.setVisibility(View.VISIBLE);
                // If Util.isWell rejects the key, the header shows "#" instead.
                if (Util.isWell(firstName)) {
                    itemViewHolder.index.setText(firstName);
                } else {
                    itemViewHolder.index.setText("#");
                }

            }
        } else {
            // Unlike later rows, row 0 skips isWell and always shows "#", so the first entry's own
            // key is never displayed.
            itemViewHolder.index.setVisibility(View.VISIBLE);
            itemViewHolder.index.setText("#");
        }


        // Set on each bind, so a recycled row's listener reports the position it is now bound to.
        itemViewHolder.item.setOnClickListener(new View.OnClickListener() {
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
        return datas.size();
    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onItem(List<JSONObject> datas, int position);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout item;
        private UIRadiusImageView avatar;
        private TextView index, name, all;

        public ItemViewHolder(View view) {
            super(view);

            item = (RelativeLayout) view.findViewById(R.id.item);
            avatar = (UIRadiusImageView) view.findViewById(R.id.avatar);
            index = (TextView) view.findViewById(R.id.index);
            name = (TextView) view.findViewById(R.id.name);
            all = (TextView) view.findViewById(R.id.all);
        }
    }
}
