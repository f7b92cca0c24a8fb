/*
 * Shows contacts with their name and phone, an add or added state, and an index letter that
 * appears only on the first row of each initial-letter run. The index logic compares each row with
 * the one before it, so it assumes datas is sorted by initial. Clicking a registered contact who
 * is not yet a friend calls onItem. Tapping add calls onAdd and switches the row to "added" on
 * screen without changing its JSON.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pili.salespro.R;
import com.pili.salespro.custom.CharacterParser;
import com.pili.salespro.custom.Util;
import com.pili.uiarch.widget.AlphaButton;
import com.pili.uiarch.widget.UIRadiusImageView;

import java.util.List;

import org.json.JSONObject;

public class MailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<JSONObject> datas;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private CharacterParser characterParser;


    public MailAdapter(Context context, List<JSONObject> datas) {

        this.context = context;
        this.datas = datas;

        characterParser = CharacterParser.getInstance();
    }

    public void setMailAdapter(List<JSONObject> datas) {

        this.datas = datas;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mail, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Holders are never reused, so visibility and the row click set in one bind cannot leak
        // into another row; this matters because some flag combinations leave those views
        // untouched.
        itemViewHolder.setIsRecyclable(false);

        itemViewHolder.name.setText(datas.get(position).optString("contactName"));
        itemViewHolder.phone.setText(datas.get(position).optString("contactPhone"));
        // registerFlag 1 with friendFlag 0 shows add and makes the row clickable, and friendFlag 1
        // shows added. Any other flag values leave both views as the layout defines them.
        if (datas.get(position).optInt("registerFlag") == 1) {
            if (datas.get(position).optInt("friendFlag") == 0) {
                itemViewHolder.add.setVisibility(View.VISIBLE);
                itemViewHolder.added.setVisibility(View.GONE);
                itemViewHolder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItem(datas, position);
                        }
                    }
                });
            } else if (datas.get(position).optInt("friendFlag") == 1) {
                itemViewHolder.add.setVisibility(View.GONE);
                itemViewHolder.added.setVisibility(View.VISIBLE);
            }

        }

        // contactName must be non-empty, since charAt(0) throws StringIndexOutOfBoundsException on
        // an empty name.
        String first = characterParser.getFirst(datas.get(position).optString("contactName").charAt(0) + "");
        // Header rule: with "Alice" followed by "Amy", the second row's index is hidden; a
        // following "Bob" shows it again with "B". When Util.isWell rejects the letter, "#" is
        // shown instead.
        if (position > 0) {
            String beforFirst = characterParser.getFirst(datas.get(position - 1).optString("contactName").charAt(0) + "");
            if (beforFirst.equals(first)) {
                itemViewHolder.index.setVisibility(View.GONE);
            } else {
                itemViewHolder.index.setVisibility(View.VISIBLE);

                if (Util.isWell(first)) {
                    itemViewHolder.index.setText(first);
                } else {
                    itemViewHolder.index.setText("#");
                }
            }
        } else {
            itemViewHolder.index.setVisibility(View.VISIBLE);
            if (Util.isWell(first)) {
                itemViewHolder.index.setText(first);
            } else {
                itemViewHolder.index.setText("#");
            }
        }

        // The switch to "added" happens only when a listener is set; it is a display change, and
        // the row's JSON keeps friendFlag as it was.
        itemViewHolder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onAdd(datas, position);
                    itemViewHolder.add.setVisibility(View.GONE);
                    itemViewHolder.added.setVisibility(View.VISIBLE);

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
     * Both callbacks receive the whole list and the bound position, so the receiver reads the
     * contact with datas.get(p).
     */
    public interface OnItemClickListener {
        void onItem(List<JSONObject> datas, int p);
        void onAdd(List<JSONObject>datas,int p);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private UIRadiusImageView avatar;
        private RelativeLayout item;
        private TextView index;
        private TextView name;
        private TextView phone;
        private AlphaButton add;
        private TextView added;

        public ItemViewHolder(View itemView) {
            super(itemView);

            avatar = (UIRadiusImageView) itemView.findViewById(R.id.avatar);
            item = (RelativeLayout) itemView.findViewById(R.id.item);
            index = (TextView) itemView.findViewById(R.id.index);
            name = (TextView) itemView.findViewById(R.id.name);
            phone = (TextView) itemView.findViewById(R.id.phone);
            add = (AlphaButton) itemView.findViewById(R.id.add);
            added = (TextView) itemView.findViewById(R.id.added);
        }
    }
}
