/*
 * Shows a list of logo images, one per string. Each string is passed to Util.base64ToBitmap, and
 * the resulting bitmap is set on the row's ImageView.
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

import com.pili.salespro.R;
import com.pili.salespro.custom.Util;

import java.util.List;

public class HouseAssessLogoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> datas;

    public HouseAssessLogoAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Replaces the list reference and redraws all rows; there is no per-item change notification.
     */
    public void setHouseAssessLogoAdapter(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_house_assess_logo, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // The conversion runs on every bind, so a row scrolled back into view converts its string
        // again instead of reusing an earlier bitmap.
        Bitmap bitmap = Util.base64ToBitmap(datas.get(position));
        itemHolder.image.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
