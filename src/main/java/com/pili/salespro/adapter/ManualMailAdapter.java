/*
 * Binds a list of contact JSON objects to rows of item_manual_mail. Each row shows its
 * contactName, the name's first character as an avatar letter, and an index header that appears
 * only where a row starts a new group. Groups come from comparing CharacterParser.getFirst of a
 * row's name with the same value for the row above, so the list must already be sorted by that key
 * for each header to appear once. setManualMailAdapter swaps in a new list and redraws every row.
 * A row tap is forwarded to the registered OnClickListener with the list and position.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pili.salespro.R;
import com.pili.salespro.custom.CharacterParser;
import com.pili.salespro.custom.Util;

import java.util.List;

import org.json.JSONObject;

public class ManualMailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;
    /**
     * Shared instance, obtained once in the constructor, that turns a name into the group key used
     * for the index headers.
     */
    private CharacterParser characterParser;
    private OnClickListener onClickListener;

    public ManualMailAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;

        characterParser = CharacterParser.getInstance();
    }

    /**
     * Keeps the caller's list by reference, so later edits to that list show on the next bind.
     * notifyDataSetChanged rebinds every visible row.
     */
    public void setManualMailAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_manual_mail, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        itemViewHolder.name.setText(datas.get(position).optString("contactName"));

        // optString yields an empty string when contactName is absent, and substring(0, 1) on that
        // would throw, so the avatar letter is only set for a non-empty name.
        if (!datas.get(position).optString("contactName").equals("")) {
            itemViewHolder.avatar.setText(datas.get(position).optString("contactName").substring(0, 1));
        }

        String firstName = characterParser.getFirst(datas.get(position).optString("contactName"));


        // Example: names keyed "A", "A", "B" show a header on rows 0 and 2 only. Row 0 has no row
        // above, so it always shows its header.
        if (position > 0) {

            if (characterParser.getFirst(datas.get(position - 1).optString("contactName")).equals(firstName)) {
                itemViewHolder.index.setVisibility(View.GONE);
            } else {
                itemViewHolder.index.setVisibility(View.VISIBLE);
                // When Util.isWell rejects the key, the header falls back to "#".
                if (Util.isWell(firstName)) {
                    itemViewHolder.index.setText(firstName);
                } else {
                    itemViewHolder.index.setText("#");
                }

            }
        } else {
            itemViewHolder.index.setVisibility(View.VISIBLE);
            if (Util.isWell(firstName)) {
                itemViewHolder.index.setText(firstName);
            } else {
                itemViewHolder.index.setText("#");
            }
        }


        // The listener is replaced on every bind because holders are recycled. The position it
        // reports is the one captured at bind time.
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
        private TextView index, avatar, name;

        public ItemViewHolder(View view) {
            super(view);

            item = (RelativeLayout) view.findViewById(R.id.item);
            index = (TextView) view.findViewById(R.id.index);
            avatar = (TextView) view.findViewById(R.id.avatar);
            // name is looked up inside the item layout rather than the whole row, so it must be a
            // descendant of R.id.item.
            name = (TextView) item.findViewById(R.id.name);
        }
    }
}
