/*
 * Shows cost sections, each a title over a four-column grid of single-choice AddTipsAdapter tips
 * built from the section's "list". A bind copies that array into the holder, then reuses or
 * creates the grid adapter for its position. It also sets whether the row shows the percent view
 * and the Next button. Taps on Next go to the registered OnNextClickListener, if one is set.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pili.salespro.R;
import com.pili.salespro.util.DensityUtils;
import com.pili.uiarch.decorator.GridSpacingItemDecoration;
import com.pili.uiarch.widget.AlphaButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddProductCostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's list itself; the keys in adapters are indexes into this list.
     */
    private List<JSONObject> datas;
    private OnNextClickListener onNextClickListener;
    /**
     * Tip adapters by section position, so each section keeps its choice; dropped on new data.
     */
    private SparseArray<AddTipsAdapter> adapters = new SparseArray<>();

    /**
     * Starts with an empty cache, so each section's first bind creates its grid adapter.
     */
    public AddProductCostAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Replaces the list reference and redraws every row, with no tip chosen.
     */
    public void setAddProductCostAdapter(List<JSONObject> data){
        datas = data;
        // Needed because the cache is keyed by position: without clearing, a row in the new list
        // would show the old list's grid and choice at the same index.
        adapters.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_add_product_cost, parent, false);
        return new ItemViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.title.setText(datas.get(position).optString("title"));
            // Throws when "list" is missing or not an array; the catch then skips every later
            // step, including the visibility and click settings.
            JSONArray jsonArray = datas.get(position).getJSONArray("list");
            itemViewHolder.tips.clear();
            for (int i=0; i < jsonArray.length(); i++){
                itemViewHolder.tips.add(jsonArray.getJSONObject(i));
            }
            // One AddTipsAdapter per section, kept across binds, so a section's choice survives
            // its row being rebound. Each gets its own copy of the tips.
            itemViewHolder.adapter = adapters.get(position);
            if (itemViewHolder.adapter == null) {
                // The copy matters because holder.tips is cleared and refilled on every bind; a
                // cached adapter sharing it would show whichever section this holder bound last.
                itemViewHolder.adapter = new AddTipsAdapter(context, new ArrayList<>(itemViewHolder.tips));
                adapters.put(position, itemViewHolder.adapter);
            }
            itemViewHolder.recycler.setAdapter(itemViewHolder.adapter);
            // Row 1 shows the percent view and the last row shows Next; a reused holder hides what
            // its row does not show. In a two-row list row 1 shows both.
            itemViewHolder.percent_view.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            // For example, with three rows, row 0 shows neither view, row 1 shows the percent view
            // and row 2 shows Next.
            itemViewHolder.btn_next.setVisibility(position == datas.size() - 1 ? View.VISIBLE : View.GONE);
            itemViewHolder.btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one registered after binding still
                    // receives taps; with none set, the tap does nothing.
                    if (onNextClickListener != null){
                        onNextClickListener.onNext();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RecyclerView recycler;
        private List<JSONObject> tips;
        private AddTipsAdapter adapter;
        private AlphaButton btn_next;
        private LinearLayout percent_view;
        private GridSpacingItemDecoration mGridItemDivider;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            percent_view = (LinearLayout) itemView.findViewById(R.id.percent_view);
            btn_next = (AlphaButton) itemView.findViewById(R.id.btn_next);
            recycler = (RecyclerView) itemView.findViewById(R.id.recycler);
            // Four columns with 6dp spacing, set up once per holder.
            recycler.setLayoutManager(new GridLayoutManager(context, 4));
            mGridItemDivider = new GridSpacingItemDecoration(4, DensityUtils.dip2px(context, 6), true);
            recycler.addItemDecoration(mGridItemDivider);
            tips = new ArrayList<>();
        }
    }

    public interface OnNextClickListener {
        void onNext();
    }

    public void setOnNextClickListener(OnNextClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }
}
