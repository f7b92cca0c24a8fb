/*
 * Binds a list of JSON conversation records to swipeable rows, each showing a name, the last
 * message, an avatar, an optional badge and a time. Row taps and delete taps go to one listener.
 * The caller supplies the list through the constructor or through setFriendAdapter, which swaps
 * the whole list and redraws every row without row-level change notices. Each bind reads its
 * fields straight from datas by position. The listener, set with setOnClickListener, may be
 * absent, in which case taps do nothing.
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
import com.pili.salespro.custom.BadgeView;
import com.pili.salespro.custom.TimeUtils;
import com.pili.uiarch.widget.UIRadiusImageView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import java.util.List;

import org.json.JSONObject;

public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Held by reference and read directly by getItemCount and every bind, so it must not be null
     * once the adapter is attached.
     */
    private List<JSONObject> datas;

    public FriendAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setFriendAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false);
        return new ItemViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // optString renders a JSON null remark as the text "null", so that case falls back to the
        // userNice nickname. Any other remark, including an empty one, is shown as it is.
        if (!datas.get(position).optString("remark").equals("null")) {
            itemViewHolder.name.setText(datas.get(position).optString("remark"));
        } else {
            itemViewHolder.name.setText(datas.get(position).optString("userNice"));
        }//名字
        itemViewHolder.message.setText(datas.get(position).optString("lastMsg"));//消息
        Glide.with(context).load(datas.get(position).optString("headPath")).into(itemViewHolder.avatar);//头像

        // Only msgState 2 shows the badge. A missing key reads as 0 through optInt and hides it,
        // as does any other value, so a recycled row does not keep a badge from an earlier bind.
        if (datas.get(position).optInt("msgState") == 2) {
            itemViewHolder.badgeView.setTargetView(itemViewHolder.avatar);
            itemViewHolder.badgeView.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.badgeView.setVisibility(View.GONE);
        }//未读消息

        try {
            // lastTime is turned into milliseconds and compared with the current time. If it is at
            // least 86,400,000 ms (24 hours) old, the row shows month and day; otherwise it shows
            // hour and minute. Example: a message 30 hours old shows a date, and one 2 hours old
            // shows a clock time. A parsing failure is printed and leaves the time text unset for
            // this bind.
            Long dataMi = TimeUtils.getDataMi(datas.get(position).optString("lastTime"));
            if (System.currentTimeMillis() - dataMi >= 24 * 60 * 60 * 1000) {
                itemViewHolder.time.setText(TimeUtils.getMonthAndDay(datas.get(position).optString("lastTime")));//几月几日
            } else {
                itemViewHolder.time.setText(TimeUtils.getTimeAndBranch(datas.get(position).optString("lastTime")));//几时几分
            }
        } catch (Exception e) {
            e.printStackTrace();
        }//时间

        // Both handlers capture the position at bind time and pass it with the whole list, so the
        // listener looks up the record itself.
        itemViewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(datas, position);
                }
            }
        });
        itemViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnDelete(datas, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private SwipeMenuLayout item;
        private TextView delete;
        private UIRadiusImageView avatar;
        private TextView name;
        private TextView message;
        private TextView time;
        private BadgeView badgeView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item);
            delete = itemView.findViewById(R.id.delete);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            message = itemView.findViewById(R.id.message);
            time = itemView.findViewById(R.id.time);
            // Each holder gets its own badge, created without a count. It is attached to the
            // avatar only when a bind needs it.
            badgeView = new BadgeView(context);
            badgeView.setNoCount();
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(List<JSONObject> data, int position);

        void OnDelete(List<JSONObject> data, int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
