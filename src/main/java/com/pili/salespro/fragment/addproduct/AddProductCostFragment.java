/*
 * Builds an add-product page that lists fee items in a vertical RecyclerView, each item being a
 * title with a fixed set of selectable tips. initView inflates the layout, creates the datas list
 * shared with the adapter, and relays the adapter's next event to the inherited
 * onNextClickListener. initData then fills datas with four hard-coded entries and hands them to
 * the adapter. initView must run before initData, because initData writes into the list and
 * adapter that initView creates.
 */
package com.pili.salespro.fragment.addproduct;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.pili.salespro.R;
import com.pili.salespro.adapter.AddProductCostAdapter;
import com.pili.salespro.fragment.PageStyleFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddProductCostFragment extends PageStyleFragment{

    private RecyclerView recycler;
    private AddProductCostAdapter adapter;
    /**
     * Backing list handed to the adapter by reference. Each entry is an object with a "title"
     * string and a "list" array of objects, each holding a "tips" string.
     */
    private List<JSONObject> datas;

    public AddProductCostFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Inflating with this as the root attaches the layout to this view, which is why
        // findViewById below is called on this rather than on a returned view.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_add_cost, this);

        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        datas = new ArrayList<>();
        adapter = new AddProductCostAdapter(getContext(),datas);
        recycler.setAdapter(adapter);
        // Forwards the adapter's next click to the listener inherited from PageStyleFragment. The
        // null check means a click does nothing when no listener has been set.
        adapter.setOnNextClickListener(new AddProductCostAdapter.OnNextClickListener() {
            @Override
            public void onNext() {
                if(onNextClickListener!=null){
                    onNextClickListener.onNext();
                }
            }
        });
    }

    @Override
    public void initData() {
        // The first three entries share the same three tips and the fourth has only two. put
        // declares JSONException, so a failure part-way is only logged, and datas keeps whatever
        // entries were added before it.
        try {
            JSONObject object1=new JSONObject();
            object1.put("title","平均每月综合费率");
            JSONArray array1=new JSONArray();
            array1.put(0,new JSONObject().put("tips","面议"));
            array1.put(1,new JSONObject().put("tips","按比例"));
            array1.put(2,new JSONObject().put("tips","无此费用"));
            object1.put("list",array1);
            datas.add(object1);

            JSONObject object2=new JSONObject();
            object2.put("title","一次性办理手续费");
            JSONArray array2=new JSONArray();
            array2.put(0,new JSONObject().put("tips","面议"));
            array2.put(1,new JSONObject().put("tips","按比例"));
            array2.put(2,new JSONObject().put("tips","无此费用"));
            object2.put("list",array2);
            datas.add(object2);

            JSONObject object3=new JSONObject();
            object3.put("title","担保保金比例");
            JSONArray array3=new JSONArray();
            array3.put(0,new JSONObject().put("tips","面议"));
            array3.put(1,new JSONObject().put("tips","按比例"));
            array3.put(2,new JSONObject().put("tips","无此费用"));
            object3.put("list",array3);
            datas.add(object3);

            JSONObject object4=new JSONObject();
            object4.put("title","承诺放款后再收费");
            JSONArray array4=new JSONArray();
            array4.put(0,new JSONObject().put("tips","可承诺"));
            array4.put(1,new JSONObject().put("tips","不承诺"));
            object4.put("list",array4);
            datas.add(object4);

            // Passes back the same list the adapter was built with, so after this call the adapter
            // holds four entries.
            adapter.setAddProductCostAdapter(datas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null, so this page supplies no title text.
     */
    @Override
    public String Title() {
        return null;
    }


}
