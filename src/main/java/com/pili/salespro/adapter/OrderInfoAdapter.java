/*
 * Shows order detail rows from JSON objects, choosing for each row either a name/value text layout
 * or a name plus image grid layout. getItemViewType reads each object's "type" field, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder repeats that type check to
 * cast the holder and fill it. Image rows split the comma-separated "imgValue" string into a list
 * owned by the holder and hand it to a fresh ImageAdapter shown in a four-column grid.
 * setOrderInfoAdapter swaps the whole list and redraws every row.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pili.salespro.R;
import com.pili.salespro.custom.RtlGridLayoutManager;
import com.pili.salespro.util.DensityUtils;
import com.pili.uiarch.decorator.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<JSONObject> datas;
    /**
     * Type codes returned by getItemViewType. RecyclerView passes the same value back to
     * onCreateViewHolder, so both methods must compare against these two fields.
     */
    private int TEXT_TYPE = 100;
    private int IMAGE_TYPE = 200;

    public OrderInfoAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Keeps the passed list reference and rebinds all visible rows against it.
     */
    public void setOrderInfoAdapter(List<JSONObject> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TEXT_TYPE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_order_info, parent, false);
            return new ItemViewHolder((view));
        }else if (viewType == IMAGE_TYPE){
            View view = LayoutInflater.from(context).inflate(R.layout.item_order_info2, parent, false);
            return new ImageViewHolder((view));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TEXT_TYPE) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.title.setText(datas.get(position).optString("name"));
            itemViewHolder.content.setText(datas.get(position).optString("value"));
        } else if (getItemViewType(position) == IMAGE_TYPE) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.title.setText(datas.get(position).optString("name"));
            // Example: "a.jpg,b.jpg" splits into two entries, giving two cells in the nested grid.
            String[] ss = datas.get(position).optString("imgValue").split(",");
            // The holder's list survives recycling, so it is cleared first; without this, paths
            // from the row previously bound to this view would stay in the grid.
            imageViewHolder.datas.clear();
            for (int j = 0; j < ss.length; j++) {
                imageViewHolder.datas.add(ss[j]);
            }
            // A new ImageAdapter is built on every bind rather than updating the old one, so the
            // nested grid always reflects this row's list.
            imageViewHolder.adapter = new ImageAdapter(context, imageViewHolder.datas);
            imageViewHolder.recycler.setAdapter(imageViewHolder.adapter);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any "type" other than "file" gives a text row, including a missing field, which
        // optString turns into an empty string.
        if (datas.get(position).optString("type").equals("file")) {
            return IMAGE_TYPE;
        }
        return TEXT_TYPE;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    //非图片类型
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title, content;

        public ItemViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
        }
    }

    //图片类型
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RecyclerView recycler;
        private ImageAdapter adapter;
        /**
         * Per-holder list of image paths for the nested grid, refilled on each bind.
         */
        private ArrayList<String> datas = new ArrayList<>();
        private GridSpacingItemDecoration mGridItemDivider;

        public ImageViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            recycler = (RecyclerView) view.findViewById(R.id.recycler);
            // Layout manager and spacing decoration are set once, when the holder is created.
            // Adding the decoration during binding instead would stack another spacing each time
            // the view is rebound. The 5dp gap is converted to pixels for the device.
            recycler.setLayoutManager(new RtlGridLayoutManager(context, 4));
            mGridItemDivider = new GridSpacingItemDecoration(4, DensityUtils.dip2px(context, 5), true);
            recycler.addItemDecoration(mGridItemDivider);
        }
    }
}
