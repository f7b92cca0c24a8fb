/*
 * Feeds a GridView with picked image paths followed by one add cell, capped at MAX_SELECT_PIC_NUM
 * cells. Each getView inflates a fresh item view. Image cells load their path with Glide, and the
 * add cell shows the add icon instead. Delete taps report the grid position through
 * OnClickListener, and setGridViewAdapter swaps the list and refreshes the grid.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pili.salespro.R;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater inflater;

    private List<String> mList;


    public GridViewAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mList = list;
        inflater = LayoutInflater.from(mContext);
    }

    public void setGridViewAdapter(List<String> list) {
        this.mList = list;
        notifyDataSetChanged();
    }


    /**
     * Limits cells, not the list: once the paths fill it, the add cell is dropped.
     */
    private int MAX_SELECT_PIC_NUM = 20;//最多选择20张图片

    @Override
    public int getCount() {

        // Adds one extra cell for adding. Example: 5 paths give 6 cells and 19 give 20. With 20
        // paths the count would be 21, over the cap, so the grid shows 20 cells and no add cell. A
        // null list gives just the add cell.
        int count = mList == null ? 1 : mList.size() + 1;

        if (count > MAX_SELECT_PIC_NUM) {
            return mList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(R.layout.item_grid, parent, false);

        ImageView imageView = view.findViewById(R.id.pic_iv);

        ImageView addImageView = view.findViewById(R.id.add_iv);

        ImageView delImageView = view.findViewById(R.id.del);

        // The delete handler is attached on every cell, but the button is only made visible on
        // image cells below.
        delImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onDel(position);
                }
            }
        });

        // Positions past the last path are the add cell, which hides the delete button. A null
        // list has only the add cell.
        if (mList != null && position < mList.size()) {
            String path = mList.get(position);
            Glide.with(mContext).load(path).into(imageView);
            addImageView.setVisibility(View.GONE);
            delImageView.setVisibility(View.VISIBLE);
        } else {
            delImageView.setVisibility(View.GONE);
            addImageView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public interface OnClickListener {
        void onDel(int position);
    }

    private GridViewAdapter.OnClickListener onClickListener;

    public void setOnClickListener(GridViewAdapter.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
