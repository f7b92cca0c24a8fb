/*
 * Binds match records to item_matching rows showing name, num, and a date and a time, both
 * formatted by TimeUtils from the same createTime field. setMatchingAdapter replaces the list and
 * redraws all rows. Tapping a row passes the list and position to the registered OnClickListener,
 * and does nothing when none is set.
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
import com.pili.salespro.custom.TimeUtils;

import java.util.List;

import org.json.JSONObject;

public class MatchingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;

    public MatchingAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    private OnClickListener onClickListener;

    /**
     * Stores the caller's list by reference rather than a copy, then rebinds every row.
     */
    public void setMatchingAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_matching, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        itemViewHolder.name.setText(datas.get(position).optString("name"));
        itemViewHolder.num.setText(datas.get(position).optString("num"));
        // The date and time views are two renderings of one createTime string, produced by two
        // different TimeUtils methods.
        itemViewHolder.date.setText(TimeUtils.getMonthAndDay(datas.get(position).optString("createTime")));
        itemViewHolder.time.setText(TimeUtils.getTimeAndBranch(datas.get(position).optString("createTime")));
        // The whole row view is the click target. The listener is reset on each bind, so a
        // recycled row reports its new position.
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

    /**
     * May be called before or after rows are bound, since the click handler reads the field only
     * when tapped.
     */
    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onItem(List<JSONObject> datas, int position);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView name, num, date, time;

        public ItemViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.name);
            num = (TextView) view.findViewById(R.id.num);
            date = (TextView) view.findViewById(R.id.date);
            time = (TextView) view.findViewById(R.id.time);

        }
    }
}
