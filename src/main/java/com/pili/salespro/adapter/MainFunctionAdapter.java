/*
 * Binds a list of function entries, each showing its "name" and an icon that Glide loads from its
 * "iconUrl". A tap on a whole item calls onItem with the current list and that item's position.
 * setMainFunctionAdapter swaps the list and rebinds all items.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pili.salespro.R;

import java.util.List;

import org.json.JSONObject;

public class MainFunctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<JSONObject> datas;
    private Context context;

    private OnClickListener onClickListener;

    public MainFunctionAdapter(Context context, List<JSONObject> datas) {

        this.context = context;
        this.datas = datas;
    }

    public void setMainFunctionAdapter(List<JSONObject> datas) {

        this.datas = datas;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_function, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.function.setText(datas.get(position).optString("name"));
        // Glide loads the icon into the holder's ImageView on every bind; a missing "iconUrl"
        // gives Glide an empty string.
        Glide
                .with(context)
                .load(datas.get(position).optString("iconUrl"))
                .into(itemViewHolder.image);

        // position is captured at bind time, so the callback reports the index the item had when
        // it was last bound.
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
        return datas.size();
    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The callback receives the whole list, so the receiver reads the tapped entry with
     * datas.get(p).
     */
    public interface OnClickListener {
        void onItem(List<JSONObject> datas, int p);

    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView function;

        public ItemViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);
            function = (TextView) itemView.findViewById(R.id.function);
        }
    }
}
