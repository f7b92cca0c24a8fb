/*
 * Lists customers as RecyclerView rows, one per JSON object, showing an unread badge, the name and
 * its first character, the source, order counts and three tap targets. The adapter keeps a
 * reference to the caller's list. onBindViewHolder reads each row's fields with optInt and
 * optString, so an absent key shows as 0 or an empty string instead of throwing. Every tap hands
 * the whole list and the row position to the single OnClickListener. That field is read when the
 * tap happens, so the listener may be set at any time.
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
import com.pili.salespro.custom.BadgeView;
import com.pili.uiarch.widget.AlphaImageButton;

import java.util.List;

import org.json.JSONObject;

public class CustomerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference, never copied. getItemCount calls size() on it, so it must not be null
     * once the RecyclerView asks for a count.
     */
    private List<JSONObject> datas;
    private OnClickListener onClickListener;

    public CustomerAdapter(Context context, List<JSONObject> data) {
        this.context = context;
        datas = data;
    }

    /**
     * Replaces the list and calls notifyDataSetChanged, so every visible row is rebound. Edits
     * made directly to the old list need such a call before they show.
     */
    public void setCustomerAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customer, viewGroup, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // optInt yields 0 for a missing or non-numeric readFlag, so such rows count as unread and
        // show the badge.
        if (datas.get(position).optInt("readFlag") == 0) {
            //未读
            holder.badgeView.setTargetView(holder.avatar);
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because a recycled holder may still show the badge from an earlier
            // unread row.
            holder.badgeView.setVisibility(View.GONE);
        }
        holder.name.setText(datas.get(position).optString("userName"));//客户名
        // The empty check keeps substring from throwing on a missing name; the avatar then keeps
        // whatever text the holder already had. Example: "张三" gives "张".
        if (!datas.get(position).optString("userName").equals("")) {
            holder.avatar.setText(datas.get(position).optString("userName").substring(0, 1));//头像首字母简称
        }
        holder.source.setText("来源：" + datas.get(position).optString("source"));//客户来源

        // With promotionNum 0 and applicationNum 0, or both missing, the row shows the fixed text
        // in text1. With promotionNum 3 and applicationNum 0 it shows "推广：3，进件：0" in text2. The
        // colour is set in both branches so a recycled row never keeps the other colour.
        if (datas.get(position).optInt("promotionNum") == 0 && datas.get(position).optInt("applicationNum") == 0) {
            holder.order.setText("当前没有订单");
            holder.order.setTextColor(context.getResources().getColor(R.color.text1));
        } else {
            holder.order.setText("推广：" + datas.get(position).optInt("promotionNum")
                    + "，进件：" + datas.get(position).optInt("applicationNum"));
            holder.order.setTextColor(context.getResources().getColor(R.color.text2));
        }


        // A new listener is set on each bind, replacing the one from the holder's previous row. A
        // null onClickListener makes the tap do nothing.
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null)
                    onClickListener.onCall(datas, position);
            }
        });
        holder.message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null)
                    onClickListener.onMsg(datas, position);
            }
        });
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null)
                    onClickListener.onItem(datas, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * 内部类
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout item;
        private TextView avatar, name, source, order;
        private AlphaImageButton call, message;
        private BadgeView badgeView;


        public ItemViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            source = itemView.findViewById(R.id.source);
            order = itemView.findViewById(R.id.order);
            call = itemView.findViewById(R.id.call);
            message = itemView.findViewById(R.id.message);
            // One BadgeView per holder, built in code rather than taken from the layout. It is
            // given the avatar as its target in onBindViewHolder.
            badgeView = new BadgeView(context);
            badgeView.setNoCount();
        }
    }


    public void setOnItemClickListener(OnClickListener onItemClickListener) {
        onClickListener = onItemClickListener;
    }


    /**
     * Each callback receives the full list and the row index, so the receiver looks up the JSON
     * object itself.
     */
    public interface OnClickListener {
        void onCall(List<JSONObject> datas, int pos);

        void onMsg(List<JSONObject> datas, int pos);

        void onItem(List<JSONObject> datas, int pos);
    }

}
