/*
 * Shows images loaded with Glide from string sources and opens ImagePagerActivity at the tapped
 * image. The whole list goes to the pager along with the tapped index, so the pager can move
 * through every image starting from that one.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pili.salespro.R;
import com.pili.salespro.activity.ImagePagerActivity;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<String> datas;

    public ImageAdapter(Context context, ArrayList<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Replaces the list reference and redraws every row; later taps send this new list to the
     * pager.
     */
    public void setImageAdapter(ArrayList<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Glide loads into the holder's own ImageView, so a recycled row gets the image for its
        // new position.
        Glide.with(context).load(datas.get(position)).into(itemHolder.image);
        itemHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ImagePagerActivity.class);
                // An ArrayList<String> resolves to the Serializable overload of putExtra, so the
                // list travels under "image_urls" and the start position under "image_index". For
                // example, tapping the third image sends index 2.
                intent.putExtra("image_urls", datas);
                intent.putExtra("image_index", position);
                context.startActivity(intent);
            }
        });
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
