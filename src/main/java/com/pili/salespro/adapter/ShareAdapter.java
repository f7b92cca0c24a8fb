/*
 * Builds product cards from JSON objects, each with a logo loaded by Glide, a name, an amount, a
 * term, a rate with its unit and a commission badge. A footer is shown only under the last card.
 * Several fields may hold a range written as "low|high": amount and rate show only the upper part,
 * while the term shows both ends with a unit chosen by "periodicUnit". Taps on the card go to the
 * listener set by setOnClickListener, while the business_affairs view only shows a toast.
 * setShareAdapter swaps the list and redraws every card.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pili.salespro.R;

import java.util.List;

import org.json.JSONObject;

public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<JSONObject> datas;
    private OnItemClickListener onItemClickListener;

    public ShareAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setShareAdapter(List<JSONObject> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_share, parent, false);
        return new ItemViewHolder((view));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The image address is "basePath" joined directly to "imgUrl" with no separator added, so
        // basePath must end exactly where imgUrl begins.
        Glide.with(context).load(datas.get(position).optString("basePath") + datas.get(position).optString("imgUrl")).into(itemViewHolder.logo);
        itemViewHolder.product_name.setText(datas.get(position).optString("name"));

        //金额
        if(datas.get(position).optString("amount").contains("|")){
            String[] ss = datas.get(position).optString("amount").split("\\|");
            itemViewHolder.price.setText(ss[1]);
        }else {
            itemViewHolder.price.setText(datas.get(position).optString("amount"));
        }

        //周期
        if(datas.get(position).optString("cycle").contains("|")){
            // Example: cycle "3|12" with periodicUnit 3 shows "3-12月", and a plain "6" with unit 1
            // shows "6日". Units 1 to 4 map to day, week, month and year.
            String[] ss = datas.get(position).optString("cycle").split("\\|");
            if(datas.get(position).optInt("periodicUnit") == 1){
                itemViewHolder.term.setText(ss[0] + "-" + ss[1] + "日");
            }else if(datas.get(position).optInt("periodicUnit") == 2){
                itemViewHolder.term.setText(ss[0] + "-" + ss[1] + "周");
            }else if(datas.get(position).optInt("periodicUnit") == 3){
                itemViewHolder.term.setText(ss[0] + "-" + ss[1] + "月");
            }else if(datas.get(position).optInt("periodicUnit") == 4){
                itemViewHolder.term.setText(ss[0] + "-" + ss[1] + "年");
            }
        }else {
            if(datas.get(position).optInt("periodicUnit") == 1){
                itemViewHolder.term.setText(datas.get(position).optString("cycle") + "日");
            }else if(datas.get(position).optInt("periodicUnit") == 2){
                itemViewHolder.term.setText(datas.get(position).optString("cycle") + "周");
            }else if(datas.get(position).optInt("periodicUnit") == 3){
                itemViewHolder.term.setText(datas.get(position).optString("cycle") + "月");
            }else if(datas.get(position).optInt("periodicUnit") == 4){
                itemViewHolder.term.setText(datas.get(position).optString("cycle") + "年");
            }
        }

        //利率单位
        if(datas.get(position).optInt("interestUnit") == 1){
            itemViewHolder.unit_rate.setText("日利率");
        }else if(datas.get(position).optInt("interestUnit") == 2){
            itemViewHolder.unit_rate.setText("周利率");
        }else if(datas.get(position).optInt("interestUnit") == 3){
            itemViewHolder.unit_rate.setText("月利率");
        }else if(datas.get(position).optInt("interestUnit") == 4){
            itemViewHolder.unit_rate.setText("年利率");
        }

        //利率
        if(datas.get(position).optString("interestRate").contains("|")){
            String[] ss = datas.get(position).optString("interestRate").split("\\|");
            itemViewHolder.rate.setText(ss[1] + "%");
        }else {
            itemViewHolder.rate.setText(datas.get(position).optString("interestRate") + "%");
        }

        //佣金标识
        if(datas.get(position).optInt("commissionFlag") == 0){
            itemViewHolder.nf.setVisibility(View.GONE);
        }else if(datas.get(position).optInt("commissionFlag") == 1){
            itemViewHolder.nf.setVisibility(View.VISIBLE);
        }

        // The else branch is needed because a recycled view that once showed the footer may be
        // reused for an earlier card.
        if(position == getItemCount()-1){
            itemViewHolder.end_view.setVisibility(View.VISIBLE);
        }else {
            itemViewHolder.end_view.setVisibility(View.GONE);
        }

        // The listener is read at tap time, so it may be set after binding; taps with no listener
        // set do nothing.
        itemViewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(datas, position);
                }
            }
        });

        // This view shows a fixed short toast and never reaches the item listener.
        itemViewHolder.business_affairs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context,"暂未开放",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView logo;
        private TextView product_name, price,term,business_affairs
                ,unit_rate,rate,nf;
        private RelativeLayout item;
        private LinearLayout end_view;

        public ItemViewHolder(View view) {
            super(view);
            item = (RelativeLayout) view.findViewById(R.id.item);
            end_view = (LinearLayout) view.findViewById(R.id.end_view);
            logo = (ImageView) view.findViewById(R.id.logo);
            business_affairs = (TextView) view.findViewById(R.id.business_affairs);
            product_name = (TextView) view.findViewById(R.id.product_name);
            price = (TextView) view.findViewById(R.id.price);
            term = (TextView) view.findViewById(R.id.term);
            unit_rate = (TextView) view.findViewById(R.id.unit_rate);
            rate = (TextView) view.findViewById(R.id.rate);
            nf = (TextView) view.findViewById(R.id.nf);
        }
    }

    public void setOnClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void OnItemClick(List<JSONObject> datas, int position);
    }
}
