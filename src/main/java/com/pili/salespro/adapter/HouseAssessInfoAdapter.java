/*
 * Shows house valuation results, one row per JSONObject, each with a source logo, query date, unit
 * price, total price and an amount worked out from the total and a selectable quota. Tapping a
 * row's quota area opens one shared single-choice picker over the quota list built in the
 * constructor. The picked value is shown, written back into that row's JSONObject under "quota",
 * and used to recompute the amount. Because the pick is stored in the data rather than the view, a
 * recycled row shows its own quota again on the next bind.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pili.salespro.R;
import com.pili.salespro.custom.PickerViewUtil;
import com.pili.salespro.custom.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseAssessInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;
    private PickerViewUtil picker;
    /**
     * Picker choices "1" to "10" in that order, built once by initQuota before any row is bound.
     */
    private List<String> quota;

    public HouseAssessInfoAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
        initQuota();
        picker = new PickerViewUtil(context);
    }

    /**
     * Swaps in a new list reference and rebinds every row; earlier picks carry over only if the
     * same JSONObjects are passed again.
     */
    public void setHouseAssessInfoAdapter(List<JSONObject> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    private void initQuota() {
        quota = new ArrayList<>();
        quota.add("1");
        quota.add("2");
        quota.add("3");
        quota.add("4");
        quota.add("5");
        quota.add("6");
        quota.add("7");
        quota.add("8");
        quota.add("9");
        quota.add("10");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_house_assess_info, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        Bitmap bitmap = Util.base64ToBitmap(datas.get(position).optString("logo"));
        itemViewHolder.source.setImageBitmap(bitmap);
        itemViewHolder.time.setText(datas.get(position).optString("queryDate"));
        itemViewHolder.unit.setText(datas.get(position).optString("unitPrice"));
        itemViewHolder.total.setText(datas.get(position).optString("totalPrice"));

        // Reads the total back from the text just set. A missing or non-numeric totalPrice reads
        // as "" or bad text through optString, and parseDouble then throws NumberFormatException.
        final double totalPrice = Double.parseDouble(itemViewHolder.total.getText().toString());
        // The rate comes from the row's own picked quota, kept in its "quota", or the layout's 7
        // until a pick. For example, quota "3" gives 0.3, and a total of 200 shows "60.00元".
        itemViewHolder.quota.setText(datas.get(position).optString("quota", "7"));
        // The quota is multiplied by 10 and divided by 100, which is the same as dividing it by
        // 10; a quota of "10" gives a rate of 1.0, the full total.
        double rate = Double.parseDouble(itemViewHolder.quota.getText().toString()) * 10 / 100;
        // "#.00" always prints two decimals but no leading zero, so an amount of 0.5 shows as
        // ".50元".
        final DecimalFormat decimalFormat = new DecimalFormat("#.00");
        itemViewHolder.money.setText(decimalFormat.format(totalPrice * rate) + "元");

        itemViewHolder.choice_quota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One picker instance serves all rows. The listener is registered on each click,
                // so the result goes to the holder and position captured for the row just tapped.
                picker.ShowSingPickView(quota);
                picker.setOnSingClickListener(new PickerViewUtil.OnSingClickListener() {
                    @Override
                    public void onOptionsSelect(String s) {
                        itemViewHolder.quota.setText(s);
                        try {
                            // Storing the pick in the row's JSONObject lets the next bind of this
                            // position show it instead of the default. A JSONException skips only
                            // the store; the view still updates.
                            datas.get(position).put("quota", s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Same formula as at bind time, reusing the captured totalPrice, so the
                        // total is not parsed again.
                        double rate = Double.parseDouble(itemViewHolder.quota.getText().toString()) * 10 / 100;
                        itemViewHolder.money.setText(decimalFormat.format(totalPrice * rate) + "元");
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout choice_quota;
        private ImageView source;
        private TextView time, unit, total, quota, money;

        public ItemViewHolder(View itemView) {
            super(itemView);
            choice_quota = itemView.findViewById(R.id.choice_quota);
            source = itemView.findViewById(R.id.source);
            time = itemView.findViewById(R.id.time);
            unit = itemView.findViewById(R.id.unit);
            total = itemView.findViewById(R.id.total);
            quota = itemView.findViewById(R.id.quota);
            money = itemView.findViewById(R.id.money);
        }
    }
}
