/*
 * Lists followed products in a RecyclerView, one item_collect row per CollectBean, with logo,
 * name, amount, term and rate text. The check state lives in each bean, so it survives recycling
 * and rebinding. setEditType shows or hides the check marks by rebinding every row, and
 * setCollectAdapter swaps in a new list the same way. A tap in edit mode flips the bean's flag,
 * updates that row's icon in place and reports to the OnClickListener whether the whole list is
 * now checked.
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
import com.pili.salespro.bean.CollectBean;

import java.util.List;

/**
 * Followed products. In edit mode every row shows a check mark that a tap toggles; the listener
 * then learns whether all rows are checked.
 */
public class CollectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Indexed by the beans' unit codes; index 0 and anything outside 1 to 4 yield an empty suffix
     * through unit().
     */
    private static final String[] UNITS = {"", "日", "周", "月", "年"};
    private Context context;
    private List<CollectBean> datas;
    private boolean editType;
    private OnClickListener onClickListener;

    public CollectAdapter(Context context, List<CollectBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setCollectAdapter(List<CollectBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setEditType(boolean editType) {
        this.editType = editType;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_collect, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        final CollectBean bean = datas.get(position);
        Glide.with(context).load(bean.getBasePath() + bean.getImgUrl()).into(itemViewHolder.logo);
        itemViewHolder.product_name.setText(bean.getName());
        // last() shows the upper end of an amount range, e.g. "1000|5000" shows "5000".
        itemViewHolder.price.setText(last(bean.getAmount()));
        // A null cycle becomes empty, and a range keeps both ends joined by a dash, so "3|12" with
        // periodic unit 2 shows "3-12" followed by UNITS[2].
        String cycle = bean.getCycle() == null ? "" : bean.getCycle().replace("|", "-");
        itemViewHolder.term.setText(cycle + unit(bean.getPeriodicUnit()));
        itemViewHolder.rate.setText(unit(bean.getInterestUnit()) + "利率" + last(bean.getInterestRate()) + "%");
        itemViewHolder.check.setVisibility(editType ? View.VISIBLE : View.GONE);
        itemViewHolder.check.setImageResource(bean.getIsCheck() ? R.mipmap.icon_check : R.mipmap.icon_nocheck);
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode rows ignore taps entirely, so the check state cannot change
                // while the marks are hidden.
                if (!editType) {
                    return;
                }
                bean.setCheck(!bean.getIsCheck());
                // The icon is set directly instead of through a notify call, so only this holder
                // redraws.
                itemViewHolder.check.setImageResource(bean.getIsCheck() ? R.mipmap.icon_check : R.mipmap.icon_nocheck);
                if (onClickListener != null) {
                    // Scans the full list, not just the visible rows; any unchecked bean makes the
                    // result false.
                    boolean all = true;
                    for (CollectBean item : datas) {
                        all = all && item.getIsCheck();
                    }
                    onClickListener.onResfresh(all);
                }
            }
        });
    }

    private static String unit(int index) {
        return index > 0 && index < UNITS.length ? UNITS[index] : "";
    }

    /**
     * A range "a|b" shows its upper end b.
     */
    private static String last(String value) {
        if (value == null) {
            return "";
        }
        // split takes a regex, hence the escaped pipe; trailing empty parts are dropped, so "a|"
        // gives "a".
        String[] ss = value.split("\\|");
        // The array is empty only for input made of pipes alone, e.g. "|", which is then shown
        // unchanged.
        return ss.length > 0 ? ss[ss.length - 1] : value;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onResfresh(boolean select);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView check, logo;
        private TextView product_name, price, term, rate;

        public ItemViewHolder(View view) {
            super(view);
            check = (ImageView) view.findViewById(R.id.check);
            logo = (ImageView) view.findViewById(R.id.logo);
            product_name = (TextView) view.findViewById(R.id.product_name);
            price = (TextView) view.findViewById(R.id.price);
            term = (TextView) view.findViewById(R.id.term);
            rate = (TextView) view.findViewById(R.id.rate);
        }
    }
}
