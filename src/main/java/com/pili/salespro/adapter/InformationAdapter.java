/*
 * Shows an article list in which each JSONObject supplies a cover image URL under "img", a title
 * and a read count. Row taps go to an optional OnClickListener with the full list and the row
 * position, and the caller decides what happens next.
 */
package com.pili.salespro.adapter;

import android.content.Context;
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

public class InformationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;

    public InformationAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Replaces the list reference and rebinds every row; taps after this report positions in the
     * new list.
     */
    public void setInformationAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_information, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Missing keys read as empty strings through optString, so a row without "readNum" shows
        // just "阅读", and a row without "img" passes an empty string to Glide.
        Glide.with(context).load(datas.get(position).optString("img")).into(itemHolder.image);
        itemHolder.title.setText(datas.get(position).optString("title"));
        itemHolder.read.setText("阅读" + datas.get(position).optString("readNum"));

        // The listener is attached to the whole row and checked for null only at click time, so
        // setOnClickListener can be called after rows are bound.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Receives the adapter's current list and the clicked position; the caller gets the row with
     * datas.get(position).
     */
    public interface OnClickListener {
        public void onItem(List<JSONObject> datas, int position);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private UIRadiusImageView image;
        private TextView title, read;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            read = itemView.findViewById(R.id.read);
        }
    }
}
