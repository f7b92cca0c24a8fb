/*
 * Renders the entries nested under a type-1 tip, choosing the row by "tipType". Type 0 gives a
 * title with a unit; type 1 gives a title over a two-column grid of AddTipsAdapter check boxes
 * built from the entry's "list". The last row hides its divider line. Each bind rebuilds the grid
 * adapter, so grid choices reset whenever a row is rebound. A callback of type OnClickListener can
 * be stored through setOnItemClickListener.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pili.salespro.R;
import com.pili.salespro.util.DensityUtils;
import com.pili.uiarch.decorator.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMultTipsEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;
    private int EDITTEXT_TYPE = 100;
    private int CHECKBOX_TYPE = 200;
    private OnClickListener onClickListener;

    public AddMultTipsEditAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EDITTEXT_TYPE){
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_add_tips_mult_edit, parent, false);
            return new ItemViewHolder(inflate);
        } else if (viewType == CHECKBOX_TYPE){
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_add_tips_mult_checkbox, parent, false);
            return new CheckViewHolder(inflate);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == EDITTEXT_TYPE){
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.title.setText(datas.get(position).optString("tips"));
            itemViewHolder.unit.setText(datas.get(position).optString("unit"));
            // Only the last row's bind hides the line, so the final entry has no divider below it.
            if (position == datas.size() -1){
                itemViewHolder.line.setVisibility(View.GONE);
            }
        } else if (getItemViewType(position) == CHECKBOX_TYPE){
            try {
                final CheckViewHolder checkViewHolder = (CheckViewHolder) holder;
                checkViewHolder.title.setText(datas.get(position).optString("tips"));
                // Throws when "list" is missing or not an array; the catch then skips the adapter
                // and divider steps for this row.
                JSONArray jsonArray = datas.get(position).getJSONArray("list");
                // Emptied first because the holder and its list are reused across binds; the new
                // AddTipsAdapter shares this list rather than a copy.
                checkViewHolder.tips.clear();
                for (int i=0; i < jsonArray.length(); i++){
                    checkViewHolder.tips.add(jsonArray.getJSONObject(i));
                }
                checkViewHolder.adapter = new AddTipsAdapter(context, checkViewHolder.tips);
                checkViewHolder.recycler.setAdapter(checkViewHolder.adapter);
                if (position == datas.size() -1){
                    checkViewHolder.line.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A missing tipType reads as 0 through optInt, so the entry shows as an edit row; values
        // other than 0 and 1 give view type 0.
        if (datas.get(position).optInt("tipType") == 0){
            return EDITTEXT_TYPE;
        } else if (datas.get(position).optInt("tipType") == 1){
            return CHECKBOX_TYPE;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView unit;
        private ImageButton line;
        public ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            unit = (TextView) itemView.findViewById(R.id.unit);
            line = (ImageButton) itemView.findViewById(R.id.line);
        }
    }

    private class CheckViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RecyclerView recycler;
        private List<JSONObject> tips;
        private AddTipsAdapter adapter;
        private ImageButton line;
        private GridSpacingItemDecoration mGridItemDivider;

        public CheckViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            line = (ImageButton) itemView.findViewById(R.id.line);
            recycler = (RecyclerView) itemView.findViewById(R.id.recycler);
            // Two columns with 6dp spacing; the decoration is added in the constructor, so each
            // holder carries exactly one.
            recycler.setLayoutManager(new GridLayoutManager(context, 2));
            mGridItemDivider = new GridSpacingItemDecoration(2, DensityUtils.dip2px(context, 6), true);
            recycler.addItemDecoration(mGridItemDivider);
            tips = new ArrayList<>();
        }
    }

    public interface OnClickListener {
        void onItem(List<JSONObject> datas, int position);
    }

    /**
     * Keeps only the latest callback; passing null clears it.
     */
    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
