/*
 * Shows account flow records, each a JSONObject, as rows in a RecyclerView. onCreateViewHolder
 * inflates item_account, and ItemViewHolder looks up its views once; onBindViewHolder then fills
 * them from the record at that position. The record's subtypes value picks the icon and the sign
 * of the amount. A day header appears only where a row's day differs from the row above, so
 * consecutive rows of one day form a single group. setAccountAdapter swaps in a new list and
 * redraws every row.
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
import com.pili.uiarch.widget.UIRadiusImageView;

import java.util.List;

import org.json.JSONObject;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's list itself, not a copy; getItemCount and every bind read it, so it must not be
     * null.
     */
    private List<JSONObject> datas;

    public AccountAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Replaces the list and redraws all rows; a full redraw matters here because each row's header
     * depends on the row before it.
     */
    public void setAccountAdapter(List<JSONObject> data){
        datas = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_account, parent, false);
        return new ItemViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Subtypes 1 and 4 show a minus sign and 2 and 3 a plus sign, each with its own icon.
        // optInt gives 0 when the key is missing, and 0 or any other value matches no branch, so
        // neither view is set here.
        if (datas.get(position).optInt("subtypes") == 1){
            itemViewHolder.image.setImageResource(R.mipmap.icon_cashout);
            itemViewHolder.flow.setText("-￥" + datas.get(position).optString("amount"));
        } else if (datas.get(position).optInt("subtypes") == 2){
            itemViewHolder.image.setImageResource(R.mipmap.icon_commission);
            itemViewHolder.flow.setText("+￥" + datas.get(position).optString("amount"));
        } else if (datas.get(position).optInt("subtypes") == 3){
            itemViewHolder.image.setImageResource(R.mipmap.icon_recharge);
            itemViewHolder.flow.setText("+￥" + datas.get(position).optString("amount"));
        } else if (datas.get(position).optInt("subtypes") == 4){
            itemViewHolder.image.setImageResource(R.mipmap.icon_dredge);
            itemViewHolder.flow.setText("-￥" + datas.get(position).optString("amount"));
        }
        itemViewHolder.msg.setText(datas.get(position).optString("msg"));
        itemViewHolder.balance.setText("余额 ￥" + datas.get(position).optString("balance"));
        itemViewHolder.time.setText(TimeUtils.getTimeAndBranch(datas.get(position).optString("createTime")));
        // Row 0 always shows its day; a later row shows it only when its day string differs from
        // the previous row's. For example, if rows 3 and 4 are from the same day and row 5 is from
        // the next, headers appear on rows 3 and 5 but not on row 4.
        String date = TimeUtils.getMonthAndDayUnit(datas.get(position).optString("createTime"));
        if (position > 0){
            String lastDate = TimeUtils.getMonthAndDayUnit(datas.get(position - 1).optString("createTime"));
            if (date.equals(lastDate)){
                // GONE rather than INVISIBLE, so the hidden header takes no space in the row.
                itemViewHolder.index_time.setVisibility(View.GONE);
            } else {
                itemViewHolder.index_time.setVisibility(View.VISIBLE);
                itemViewHolder.index_time.setText(date);
            }
        } else {
            itemViewHolder.index_time.setVisibility(View.VISIBLE);
            itemViewHolder.index_time.setText(date);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private UIRadiusImageView image;
        private TextView msg;
        private TextView balance;
        private TextView time;
        private TextView flow;
        private TextView index_time;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = (UIRadiusImageView) itemView.findViewById(R.id.image);
            msg = (TextView) itemView.findViewById(R.id.msg);
            balance = (TextView) itemView.findViewById(R.id.balance);
            time = (TextView) itemView.findViewById(R.id.time);
            flow = (TextView) itemView.findViewById(R.id.flow);
            index_time = (TextView) itemView.findViewById(R.id.index_time);
        }
    }
}
