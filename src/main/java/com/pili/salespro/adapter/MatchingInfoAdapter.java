/*
 * Renders product records into item_share rows: a logo loaded by Glide from iconUrl, a name,
 * amount, term, rate unit, interest rate, and a commission marker. The fields amount, cycle and
 * interestRate may hold a range written as two values separated by "|". For a range, price and
 * rate show only the second value, while the term shows both joined by "-". Numeric codes 1 to 4
 * in periodicUnit and interestUnit select a day, week, month or year suffix or label. This adapter
 * registers no click handlers and offers no listener.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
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

public class MatchingInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;

    public MatchingInfoAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void setMatchingInfoAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_share, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        Glide.with(context).load(datas.get(position).optString("iconUrl")).into(itemViewHolder.logo);
        itemViewHolder.product_name.setText(datas.get(position).optString("productName"));
        // The "|" must be escaped in split because it is a regex metacharacter. Example: amount
        // "1000|5000" splits into ["1000", "5000"] and the price shows "5000".
        if (datas.get(position).optString("amount").contains("|")) {
            String[] str = datas.get(position).optString("amount").split("\\|");
            itemViewHolder.price.setText(str[1]);
        } else {
            itemViewHolder.price.setText(datas.get(position).optString("amount"));
        }
        // Example: cycle "3|12" with periodicUnit 3 shows "3-12月", and a plain cycle "6" with
        // periodicUnit 2 shows "6周". optInt returns 0 for a missing key, which matches no branch.
        if (datas.get(position).optString("cycle").contains("|")) {
            String[] str = datas.get(position).optString("cycle").split("\\|");

            if (datas.get(position).optInt("periodicUnit") == 1) {
                itemViewHolder.term.setText(str[0] + "-" + str[1] + "日");
            } else if (datas.get(position).optInt("periodicUnit") == 2) {
                itemViewHolder.term.setText(str[0] + "-" + str[1] + "周");
            } else if (datas.get(position).optInt("periodicUnit") == 3) {
                itemViewHolder.term.setText(str[0] + "-" + str[1] + "月");
            } else if (datas.get(position).optInt("periodicUnit") == 4) {
                itemViewHolder.term.setText(str[0] + "-" + str[1] + "年");
            }

        } else {
            if (datas.get(position).optInt("periodicUnit") == 1) {
                itemViewHolder.term.setText(datas.get(position).optString("cycle") + "日");
            } else if (datas.get(position).optInt("periodicUnit") == 2) {
                itemViewHolder.term.setText(datas.get(position).optString("cycle") + "周");
            } else if (datas.get(position).optInt("periodicUnit") == 3) {
                itemViewHolder.term.setText(datas.get(position).optString("cycle") + "月");
            } else if (datas.get(position).optInt("periodicUnit") == 4) {
                itemViewHolder.term.setText(datas.get(position).optString("cycle") + "年");
            }
        }

        // interestUnit is read independently of periodicUnit, so the term and the rate label may
        // use different units.
        if (datas.get(position).optInt("interestUnit") == 1) {
            itemViewHolder.unit_rate.setText("日利率");
        } else if (datas.get(position).optInt("interestUnit") == 2) {
            itemViewHolder.unit_rate.setText("周利率");
        } else if (datas.get(position).optInt("interestUnit") == 3) {
            itemViewHolder.unit_rate.setText("月利率");
        } else if (datas.get(position).optInt("interestUnit") == 4) {
            itemViewHolder.unit_rate.setText("年利率");
        }

        // Same range rule as amount: "0.5|1.2" shows "1.2%", while a single value "0.8" shows
        // "0.8%".
        if (datas.get(position).optString("interestRate").contains("|")) {
            String[] str = datas.get(position).optString("interestRate").split("\\|");
            itemViewHolder.rate.setText(str[1] + "%");
        } else {
            itemViewHolder.rate.setText(datas.get(position).optString("interestRate") + "%");
        }

        // commissionFlag 0 hides the nf marker and 1 shows it. The visibility is set explicitly in
        // both cases because holders are recycled between rows.
        if (datas.get(position).optInt("commissionFlag") == 0) {
            itemViewHolder.nf.setVisibility(View.GONE);
        } else if (datas.get(position).optInt("commissionFlag") == 1) {
            itemViewHolder.nf.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the row's views, looked up once per inflated layout, so binding does not search the
     * view tree again.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout item;
        private LinearLayout end_view;
        private ImageView logo;
        private TextView product_name, price, term, unit_rate, rate, nf;

        public ItemViewHolder(View view) {
            super(view);

            item = (RelativeLayout) view.findViewById(R.id.item);
            end_view = (LinearLayout) view.findViewById(R.id.end_view);
            logo = (ImageView) view.findViewById(R.id.logo);
            product_name = (TextView) view.findViewById(R.id.product_name);
            price = (TextView) view.findViewById(R.id.price);
            term = (TextView) view.findViewById(R.id.term);
            unit_rate = (TextView) view.findViewById(R.id.unit_rate);
            rate = (TextView) view.findViewById(R.id.rate);
            nf = (TextView) view.findViewById(R.id.nf);

        }
    }
}
