/*
 * Shows product sections as collapsible rows, each a title over a vertical list of
 * AddMultTipsAdapter entries built from its "list" array. It is the outer level of a nesting that
 * continues through AddMultTipsAdapter and AddMultTipsEditAdapter down to AddTipsAdapter grids.
 * Each bind builds the inner adapter anew, so its check-box index starts at -1 again whenever the
 * row is rebound. Tapping the header row toggles the inner list and its icon.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pili.salespro.R;
import com.pili.salespro.util.DensityUtils;
import com.pili.uiarch.decorator.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddProductMultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;

    public AddProductMultAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Replaces the list and redraws all rows; each section's inner adapter is rebuilt as its row
     * binds again.
     */
    public void setAddProductMultAdapter(List<JSONObject> data){
        datas = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_add_product_mult, parent, false);
        return new ItemViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.title.setText(datas.get(position).optString("title"));
            // Throws when "list" is missing or not an array; the catch then leaves the inner
            // adapter and tap listener unset for this bind.
            JSONArray jsonArray = datas.get(position).getJSONArray("list");
            // Cleared first because the holder's list is reused; the inner adapter keeps this same
            // list, not a copy.
            itemViewHolder.tips.clear();
            for (int i=0; i < jsonArray.length(); i++){
                itemViewHolder.tips.add(jsonArray.getJSONObject(i));
            }
            itemViewHolder.adapter = new AddMultTipsAdapter(context, itemViewHolder.tips);

            itemViewHolder.recycler.setAdapter(itemViewHolder.adapter);
            itemViewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The open or closed state lives only in the inner list's visibility, and the
                    // icon follows it.
                    if (itemViewHolder.recycler.getVisibility() == View.GONE){
                        itemViewHolder.recycler.setVisibility(View.VISIBLE);
                        itemViewHolder.image.setImageResource(R.mipmap.icon_check);
                    } else {
                        itemViewHolder.recycler.setVisibility(View.GONE);
                        itemViewHolder.image.setImageResource(R.mipmap.icon_increase);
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
        private ImageView image;
        private TextView title;
        private RecyclerView recycler;
        private List<JSONObject> tips;
        private AddMultTipsAdapter adapter;
        private DividerItemDecoration ListItemDivider;
        private RelativeLayout item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            item = (RelativeLayout) itemView.findViewById(R.id.item);
            recycler = (RecyclerView) itemView.findViewById(R.id.recycler);
            recycler.setLayoutManager(new LinearLayoutManager(context));
            // Vertical divider with a 17dp size and the background colour, added once per holder.
            ListItemDivider = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, DensityUtils.dip2px(context, 17), context.getResources().getColor(R.color.background));
            recycler.addItemDecoration(ListItemDivider);
            tips = new ArrayList<>();
        }
    }
}
