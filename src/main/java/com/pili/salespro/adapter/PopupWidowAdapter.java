/*
 * Lists JSON entries by their "name" field and marks one chosen row with a check icon. The chosen
 * position lives in index, which a row click or setIndex can set; both then redraw every row, so
 * the old mark is hidden and the new one shown. Clicks are also forwarded, with the whole list and
 * the position, to a listener set through setOnItemClickListener.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pili.salespro.R;

import java.util.List;

import org.json.JSONObject;

public class PopupWidowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<JSONObject> datas;
    private OnClickListener onClickListener;
    /**
     * -1 matches no position, so no row is checked until a click or setIndex.
     */
    private int index  = -1;

    public void setIndex(int index){
        this.index = index;
        notifyDataSetChanged();
    }

    public PopupWidowAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_popup, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.title.setText(datas.get(position).optString("name"));
        // The handler is replaced on every bind, so a recycled view always reports the position it
        // was last bound to.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    // The listener runs before index is updated, so during the callback the
                    // previous selection is still stored.
                    onClickListener.onItem(datas, position);
                }
                index = position;
                notifyDataSetChanged();
            }
        });

        // Both branches are needed because views are recycled: a view that showed the check for an
        // earlier position must hide it again.
        if (index == position) {
            itemViewHolder.check.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.check.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView check;

        public ItemViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            check = (ImageView) view.findViewById(R.id.check);
        }
    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onItem(List<JSONObject> datas, int position);
    }
}
