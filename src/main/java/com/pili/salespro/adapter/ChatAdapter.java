/*
 * Shows a chat conversation in a RecyclerView from a list of JSON rows. getItemViewType reads each
 * row's "own" flag to pick one of two view types, onCreateViewHolder inflates the right or left
 * bubble layout for that type, and onBindViewHolder fills the shared ItemViewHolder fields,
 * loading the avatar and any picture with Glide. The list is held by reference and replaced whole
 * through setChatAdapter, and a tap on an image row goes to the registered OnItemClickListener.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pili.salespro.R;
import com.pili.uiarch.widget.UIRadiusImageView;

import org.json.JSONObject;

import java.util.List;

/**
 * Chat bubbles: "own" 1 on the right, 0 on the left; "type" 1 is the text "msg", 2 an image whose
 * URL is "msg" ("type" is an int for local rows and a String for socket rows, so optInt).
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private Context context;
    private List<JSONObject> datas;
    private OnItemClickListener onItemClickListener;

    public ChatAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setChatAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A missing or non-numeric "own" reads as 0 through optInt, so such rows fall to the left
        // side.
        return datas.get(position).optInt("own") == 1 ? RIGHT : LEFT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is chosen by viewType rather than position, so a holder is only recycled into
        // rows of the same side; both layouts must define the four ids ItemViewHolder looks up.
        View view = LayoutInflater.from(context).inflate(viewType == RIGHT ? R.layout.item_chat_right : R.layout.item_chat_left, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        JSONObject data = datas.get(position);
        itemViewHolder.time.setText(data.optString("createTime"));
        Glide.with(context).load(data.optString("fromAvatar")).into(itemViewHolder.avatar);
        // Both branches set the visibility of text and image, because a holder recycled from an
        // image row into a text row, or back, would otherwise keep the other row's view visible.
        if (data.optInt("type") == 2) {
            itemViewHolder.text.setVisibility(View.GONE);
            itemViewHolder.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(data.optString("msg")).into(itemViewHolder.image);
            // The listener field is read at tap time, so one set after binding still gets the
            // click; the position passed is the one captured when the row was bound, together with
            // the whole list.
            itemViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.OnImage(datas, position);
                    }
                }
            });
        } else {
            itemViewHolder.image.setVisibility(View.GONE);
            itemViewHolder.text.setVisibility(View.VISIBLE);
            itemViewHolder.text.setText(data.optString("msg"));
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Only image taps are reported; text bubbles get no click listener.
     */
    public void setOnClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void OnImage(List<JSONObject> datas, int position);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView time, text;
        private UIRadiusImageView avatar;
        private ImageView image;

        public ItemViewHolder(View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.time);
            text = (TextView) view.findViewById(R.id.text);
            avatar = (UIRadiusImageView) view.findViewById(R.id.avatar);
            image = (ImageView) view.findViewById(R.id.image);
        }
    }
}
