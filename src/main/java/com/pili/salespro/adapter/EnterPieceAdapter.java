/*
 * Lists loan products as rows built from JSON objects: logo, name, amount, term with its unit,
 * rate with its period label, and a marker shown for one commission flag. Several fields may hold
 * a range written as two values joined by "|". Amount and rate then show the second value, while
 * the term shows both values joined by "-". Unit codes 1 to 4 pick the wording 日, 周, 月 or 年; any
 * other code leaves that text as the holder had it. A tap passes the list and position to the
 * OnItemClickListener registered through setOnClickListener.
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

import com.bumptech.glide.Glide;
import com.pili.salespro.R;

import java.util.List;

import org.json.JSONObject;

public class EnterPieceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference. getItemCount calls size() on it, so it must not be null.
     */
    private List<JSONObject> datas;
    private OnItemClickListener onItemClickListener;


    public EnterPieceAdapter(Context context, List<JSONObject> data) {
        this.context = context;
        datas = data;
    }

    /**
     * Replaces the held list and rebinds every row through notifyDataSetChanged.
     */
    public void setEnterPieceAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_share, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // basePath and imgUrl are joined with nothing in between, so the image address is complete
        // only when basePath ends where imgUrl begins.
        Glide.with(context).load(datas.get(position).optString("basePath") + datas.get(position).optString("imgUrl")).into(itemHolder.logo);
        itemHolder.product_name.setText(datas.get(position).optString("name"));
        if (datas.get(position).optString("amount").contains("|")) {
            // split takes a regex, so the pipe is escaped; an unescaped | would match the empty
            // string instead. Example: "1000|50000" gives ["1000", "50000"], and the price shows
            // "50000".
            String[] ss = datas.get(position).optString("amount").split("\\|");
            itemHolder.price.setText(ss[1]);
        } else {
            itemHolder.price.setText(datas.get(position).optString("amount"));
        }
        if (datas.get(position).optString("cycle").contains("|")) {
            // Example: cycle "7|30" with periodicUnit 1 shows "7-30日", and with periodicUnit 3 it
            // shows "7-30月".
            String[] ss = datas.get(position).optString("cycle").split("\\|");
            if (datas.get(position).optInt("periodicUnit") == 1) {
                itemHolder.term.setText(ss[0] + "-" + ss[1] + "日");
            } else if (datas.get(position).optInt("periodicUnit") == 2) {
                itemHolder.term.setText(ss[0] + "-" + ss[1] + "周");
            } else if (datas.get(position).optInt("periodicUnit") == 3) {
                itemHolder.term.setText(ss[0] + "-" + ss[1] + "月");
            } else if (datas.get(position).optInt("periodicUnit") == 4) {
                itemHolder.term.setText(ss[0] + "-" + ss[1] + "年");
            }
        } else {
            // Single value: cycle "12" with periodicUnit 3 shows "12月". A missing periodicUnit
            // reads as 0, matches no branch and leaves the term text unchanged.
            if (datas.get(position).optInt("periodicUnit") == 1) {
                itemHolder.term.setText(datas.get(position).optString("cycle") + "日");
            } else if (datas.get(position).optInt("periodicUnit") == 2) {
                itemHolder.term.setText(datas.get(position).optString("cycle") + "周");
            } else if (datas.get(position).optInt("periodicUnit") == 3) {
                itemHolder.term.setText(datas.get(position).optString("cycle") + "月");
            } else if (datas.get(position).optInt("periodicUnit") == 4) {
                itemHolder.term.setText(datas.get(position).optString("cycle") + "年");
            }
        }

        // The label names the period the rate applies to. interestUnit uses the same 1 to 4 codes
        // as periodicUnit.
        if (datas.get(position).optInt("interestUnit") == 1) {
            itemHolder.unit_rate.setText("日利率");
        } else if (datas.get(position).optInt("interestUnit") == 2) {
            itemHolder.unit_rate.setText("周利率");
        } else if (datas.get(position).optInt("interestUnit") == 3) {
            itemHolder.unit_rate.setText("月利率");
        } else if (datas.get(position).optInt("interestUnit") == 4) {
            itemHolder.unit_rate.setText("年利率");
        }

        // A range "0.02|0.05" shows "0.05%", and a plain "0.05" also shows "0.05%". A missing rate
        // shows only "%".
        if (datas.get(position).optString("interestRate").contains("|")) {
            String[] ss = datas.get(position).optString("interestRate").split("\\|");
            itemHolder.rate.setText(ss[1] + "%");
        } else {
            itemHolder.rate.setText(datas.get(position).optString("interestRate") + "%");
        }
        //0认佣、1不认佣
        if (datas.get(position).optInt("commissionFlag") == 0) {
            // A missing commissionFlag reads as 0 and hides nf. Values other than 0 and 1 leave
            // its visibility as it was.
            itemHolder.nf.setVisibility(View.GONE);
        } else if (datas.get(position).optInt("commissionFlag") == 1) {
            itemHolder.nf.setVisibility(View.VISIBLE);
        }


        // Replaces any listener from the holder's previous row. onItemClickListener is read at tap
        // time, and a null one makes the tap do nothing.
        itemHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.OnItemClick(datas, position);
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
        private LinearLayout end_view;
        private ImageView logo;
        private TextView product_name, price, term, unit_rate, rate, nf;

        /**
         * Looks up the row's views once per holder, so each bind only updates them.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            item = (RelativeLayout) itemView.findViewById(R.id.item);
            end_view = (LinearLayout) itemView.findViewById(R.id.end_view);
            logo = (ImageView) itemView.findViewById(R.id.logo);
            product_name = (TextView) itemView.findViewById(R.id.product_name);
            price = (TextView) itemView.findViewById(R.id.price);
            term = (TextView) itemView.findViewById(R.id.term);
            unit_rate = (TextView) itemView.findViewById(R.id.unit_rate);
            rate = (TextView) itemView.findViewById(R.id.rate);
            nf = (TextView) itemView.findViewById(R.id.nf);
        }
    }


    public void setOnClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void OnItemClick(List<JSONObject> datas, int pos);
    }



}
