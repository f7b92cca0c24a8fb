/*
 * Lists JSON entries by their "name" field and passes row taps to a listener. The listener gets
 * the adapter's current list along with the tapped position, so the caller reads the chosen object
 * itself; no selection state is kept here. setPropertyAdapter swaps the list and redraws all rows.
 * setOnItemClickListener may be called at any time, because the click handler reads the field only
 * when a row is tapped.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pili.salespro.R;

import java.util.List;

import org.json.JSONObject;

public class PropertyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<JSONObject> datas;
    private OnClickListener onClickListener;

    public PropertyAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setPropertyAdapter(List<JSONObject> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_property, parent, false);
        return new ItemViewHolder((view));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.property.setText(datas.get(position).optString("name"));
        // A new handler is set on every bind, so a recycled row reports the position it now shows,
        // not the one it was created for.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before a listener is set are ignored.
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

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView property;

        public ItemViewHolder(View view) {
            super(view);
            property = (TextView) view.findViewById(R.id.property);
        }
    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Callback for row taps. datas is the adapter's own field, passed directly.
     */
    public interface OnClickListener {
        void onItem(List<JSONObject> datas, int position);
    }
}
