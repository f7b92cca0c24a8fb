/*
 * Draws a set of daily sign-in cells from JSON objects. Each cell's label comes from "continuous".
 * Its icon and bonus text come from "checkFlag" and "integral" together: checked or not, with or
 * without points. setSignAdapter swaps the list and redraws every cell.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pili.salespro.R;

import java.util.List;

import org.json.JSONObject;

public class SignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<JSONObject> datas;
    private OnClickListener onClickListener;

    public SignAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setSignAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sign, parent, false);
        return new ItemViewHolder((view));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The "0" is a fixed prefix, so a continuous value of 3 reads "第03天".
        itemViewHolder.date.setText("第0" + datas.get(position).optInt("continuous") + "天");
        // There are four cases. Flag 0 with points shows the noget icon and "+n" in the text2
        // color, and flag 0 without points shows the nocheck icon. Flag 1 with points shows the
        // get icon and "+n" in white, and flag 1 without points shows the check icon. A missing
        // flag reads as 0 through optInt.
        if (datas.get(position).optInt("checkFlag") == 0) {
            if (datas.get(position).optInt("integral") > 0) {
                itemViewHolder.image.setImageResource(R.mipmap.icon_sign_noget);
                // The color is set on every bind because a recycled view may still carry the white
                // from the flag 1 case.
                itemViewHolder.integral.setTextColor(context.getResources().getColor(R.color.text2));
                itemViewHolder.integral.setText("+" + datas.get(position).optInt("integral"));
                itemViewHolder.integral.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.image.setImageResource(R.mipmap.icon_sign_nocheck);
                // INVISIBLE rather than GONE keeps the text's space, so the cell's layout does not
                // shift when there are no points.
                itemViewHolder.integral.setVisibility(View.INVISIBLE);
            }
        } else if (datas.get(position).optInt("checkFlag") == 1) {
            if (datas.get(position).optInt("integral") > 0) {
                itemViewHolder.image.setImageResource(R.mipmap.icon_sign_get);
                itemViewHolder.integral.setTextColor(Color.parseColor("#ffffff"));
                itemViewHolder.integral.setText("+" + datas.get(position).optInt("integral"));
                itemViewHolder.integral.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.image.setImageResource(R.mipmap.icon_sign_check);
                itemViewHolder.integral.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView date, integral;
        private ImageView image;

        public ItemViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.date);
            image = (ImageView) view.findViewById(R.id.image);
            integral = (TextView) view.findViewById(R.id.integral);
        }
    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onItem();
    }
}
