/*
 * Lists tip entries whose "type" chooses the row: type 0 is a check box, and type 1 is a
 * collapsible title over a nested list of AddMultTipsEditAdapter rows. The check boxes share one
 * field, index, which makes them cumulative: every check-box row at or above index is checked, so
 * choosing a row also checks all rows before it. A click changes index and usually redraws, and
 * each bind recomputes the checked state from index. Each type-1 bind builds its nested adapter
 * anew from the entry's "list" array.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pili.salespro.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMultTipsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> datas;
    private int NO_SUBSET_TYPE = 100;   //没有二级级菜单
    private int THERE_ARE_SUBSETS_TYPE = 200;   //有二级菜单
    private int EDITTEXT_TYPE = 300;    //输入框
    /**
     * Position of the last chosen check-box row, or -1 for none; rows with position <= index bind
     * as checked.
     */
    private int index = -1;

    public AddMultTipsAdapter(Context context, List<JSONObject> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NO_SUBSET_TYPE){
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_add_text_mult, parent, false);
            return new TextViewHolder(inflate);
        } else if (viewType == THERE_ARE_SUBSETS_TYPE){
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_add_tips_mult, parent, false);
            return new ItemViewHolder(inflate);
        } else if (viewType == EDITTEXT_TYPE) {

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        //没有二级菜单
        if (viewType == NO_SUBSET_TYPE){
            final TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.image.setText(datas.get(position).optString("tips"));
            // Only row 0's bind makes the reminder visible.
            if (position == 0){
                textViewHolder.reminder.setVisibility(View.VISIBLE);
            }
            textViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already toggled when onClick runs. With index 3, tapping row 1
                    // unchecks it, so index becomes 1 and the redraw leaves rows 0 and 1 checked
                    // and rows 2 and 3 unchecked. Tapping row 3 instead takes the index ==
                    // position branch: index drops to 2 with no redraw, since rows 0 to 2 are
                    // already checked.
                    if (textViewHolder.image.isChecked()){
                        index = position;
                        notifyDataSetChanged();
                    } else {
                        if (index == position){
                            textViewHolder.image.setChecked(false);
                            index = index - 1;
                        } else {
                            index = position;
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            // Recomputed on every bind because holders are reused; setting the state both ways
            // keeps a recycled box from showing another row's check.
            if (index >= position){
                textViewHolder.image.setChecked(true);
            } else {
                textViewHolder.image.setChecked(false);
            }
            //有二级菜单
        } else if (getItemViewType(position) == THERE_ARE_SUBSETS_TYPE) {
            try {
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.title.setText(datas.get(position).optString("tips"));
                // getJSONArray throws when "list" is missing or not an array; the catch then skips
                // the rest of this bind, including the expand listener.
                JSONArray jsonArray = datas.get(position).getJSONArray("list");
                // The holder's list is reused, so it is emptied before the entries are copied in;
                // the new nested adapter then shares this same list.
                itemViewHolder.tips.clear();
                for (int i=0; i < jsonArray.length(); i++){
                    itemViewHolder.tips.add(jsonArray.getJSONObject(i));
                }
                // A fresh nested adapter on every bind, so anything chosen inside it starts over
                // whenever this row is rebound.
                itemViewHolder.adapter = new AddMultTipsEditAdapter(context, itemViewHolder.tips);

                itemViewHolder.recycler.setAdapter(itemViewHolder.adapter);
                itemViewHolder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expanded or collapsed is read from the nested list's visibility alone,
                        // and the icon is switched to match.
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
        } else if (getItemViewType(position) == EDITTEXT_TYPE){

        }
    }

    @Override
    public int getItemViewType(int position) {
        // optInt returns 0 for a missing or non-numeric "type", so such entries become check-box
        // rows; types other than 0, 1 and 2 get view type 0.
        if (datas.get(position).optInt("type") == 0){
            return NO_SUBSET_TYPE;
        } else if (datas.get(position).optInt("type") == 1){
            return THERE_ARE_SUBSETS_TYPE;
        } else if (datas.get(position).optInt("type") == 2){
            return EDITTEXT_TYPE;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item;
        private ImageView image;
        private TextView title;
        private RecyclerView recycler;
        private List<JSONObject> tips;
        private AddMultTipsEditAdapter adapter;

        public ItemViewHolder(View itemView) {
            super(itemView);
            item = (LinearLayout) itemView.findViewById(R.id.item);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            recycler = (RecyclerView) itemView.findViewById(R.id.recycler);
            // Vertical layout for the nested list, set once per holder rather than on each bind.
            recycler.setLayoutManager(new LinearLayoutManager(context));
            tips = new ArrayList<>();
        }
    }

    private class TextViewHolder extends RecyclerView.ViewHolder {
        private AppCompatCheckBox image;
        private TextView reminder;
        private LinearLayout item;

        public TextViewHolder(View itemView) {
            super(itemView);
            reminder = (TextView) itemView.findViewById(R.id.reminder);
            item = (LinearLayout) itemView.findViewById(R.id.item);
            image = (AppCompatCheckBox) itemView.findViewById(R.id.image);
        }
    }
}
