/*
 * Hosts the user's orders in eight tabs, each backed by its own fragment type, with a TabLayout
 * bound to a ViewPager. initView adds the fragments in a fixed order, then casts each by index to
 * register a click listener. Each listener opens OrderInfoActivity with the order's int "id" and a
 * request code unique to its tab. onActivityResult maps that code back to the tab and calls its
 * initData, but only when the detail screen returns result code 10.
 */
package com.pili.salespro.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.pili.salespro.R;
import com.pili.salespro.adapter.MainViewPageAdapter;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.fragment.order.AllOrderFragment;
import com.pili.salespro.fragment.order.ApprovalOrderFragment;
import com.pili.salespro.fragment.order.CompleteOrderFragment;
import com.pili.salespro.fragment.order.LoanOrderFragment;
import com.pili.salespro.fragment.order.PendingOrderFragment;
import com.pili.salespro.fragment.order.RefuseOrderFragment;
import com.pili.salespro.fragment.order.RevokeOrderFragment;
import com.pili.salespro.fragment.order.SubOrderFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderActivity extends LcsActivity {
    private TabLayout indicator;
    private ViewPager viewpager;
    private MainViewPageAdapter adapter;
    /**
     * Page order is fixed by initView. The casts in initView and the indexes in onActivityResult
     * both rely on that exact order.
     */
    private List<PageStyleFragment> pages = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.my_order));
        initView();
    }

    private void initView(){
        indicator = (TabLayout)findViewById(R.id.indicator);
        viewpager = (ViewPager)findViewById(R.id.viewpager);
        // The fragments must be added in this order. Index 0 is later cast to AllOrderFragment,
        // index 1 to PendingOrderFragment, and so on up to RevokeOrderFragment at 7, so reordering
        // these calls breaks the casts.
        pages.add(new AllOrderFragment(this));
        pages.add(new PendingOrderFragment(this));
        pages.add(new ApprovalOrderFragment(this));
        pages.add(new LoanOrderFragment(this));
        pages.add(new SubOrderFragment(this));
        pages.add(new CompleteOrderFragment(this));
        pages.add(new RefuseOrderFragment(this));
        pages.add(new RevokeOrderFragment(this));
        // The adapter gets the same pages list, so tab position n shows pages.get(n).
        adapter = new MainViewPageAdapter(this,pages);
        viewpager.setAdapter(adapter);
        // The tabs take their titles and count from the pager's adapter, so the pager must have
        // its adapter before this call.
        indicator.setupWithViewPager(viewpager);
        setStatusBar(true,true);

        ((AllOrderFragment)pages.get(0)).setOnItemClickListener(new AllOrderFragment.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> temp, int pos) {
                Intent intent = new Intent(OrderActivity.this, OrderInfoActivity.class);
                intent.putExtra("id",temp.get(pos).optInt("id"));
                // Request codes are 98 for the all tab, then 100, 200, and so on up to 700 for the
                // eight tabs in order. onActivityResult uses them to tell which tab to refresh.
                startActivityForResult(intent,98);
            }
        });

        ((PendingOrderFragment)pages.get(1)).setOnItemClickListener(new PendingOrderFragment.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> temp, int pos) {
                Intent intent = new Intent(OrderActivity.this, OrderInfoActivity.class);
                intent.putExtra("id",temp.get(pos).optInt("id"));
                startActivityForResult(intent,100);
            }
        });

        ((ApprovalOrderFragment)pages.get(2)).setOnItemClickListener(new ApprovalOrderFragment.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> temp, int pos) {
                Intent intent = new Intent(OrderActivity.this, OrderInfoActivity.class);
                intent.putExtra("id",temp.get(pos).optInt("id"));
                startActivityForResult(intent,200);
            }
        });

        ((LoanOrderFragment)pages.get(3)).setOnItemClickListener(new LoanOrderFragment.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> temp, int pos) {
                Intent intent = new Intent(OrderActivity.this, OrderInfoActivity.class);
                intent.putExtra("id",temp.get(pos).optInt("id"));
                startActivityForResult(intent,300);
            }
        });

        ((SubOrderFragment)pages.get(4)).setOnItemClickListener(new SubOrderFragment.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> temp, int pos) {
                Intent intent = new Intent(OrderActivity.this, OrderInfoActivity.class);
                intent.putExtra("id",temp.get(pos).optInt("id"));
                startActivityForResult(intent,400);
            }
        });

        ((CompleteOrderFragment)pages.get(5)).setOnItemClickListener(new CompleteOrderFragment.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> temp, int pos) {
                Intent intent = new Intent(OrderActivity.this, OrderInfoActivity.class);
                intent.putExtra("id",temp.get(pos).optInt("id"));
                startActivityForResult(intent,500);
            }
        });

        ((RefuseOrderFragment)pages.get(6)).setOnItemClickListener(new RefuseOrderFragment.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> temp, int pos) {
                Intent intent = new Intent(OrderActivity.this, OrderInfoActivity.class);
                intent.putExtra("id",temp.get(pos).optInt("id"));
                startActivityForResult(intent,600);
            }
        });

        ((RevokeOrderFragment)pages.get(7)).setOnItemClickListener(new RevokeOrderFragment.OnClickListener() {
            @Override
            public void onItem(List<JSONObject> temp, int pos) {
                Intent intent = new Intent(OrderActivity.this, OrderInfoActivity.class);
                intent.putExtra("id",temp.get(pos).optInt("id"));
                startActivityForResult(intent,700);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10 from the detail screen triggers a refresh. For example, a detail
        // opened from the approval tab uses request 200 and, on returning with 10, reloads
        // pages.get(2). Any other result leaves every tab as it was.
        if(requestCode == 98 && resultCode == 10){
            pages.get(0).initData();
        }else if(requestCode == 100 && resultCode == 10){
            pages.get(1).initData();
        }else if(requestCode == 200 && resultCode == 10){
            pages.get(2).initData();
        }else if(requestCode == 300 && resultCode == 10){
            pages.get(3).initData();
        }else if(requestCode == 400 && resultCode == 10){
            pages.get(4).initData();
        }else if(requestCode == 500 && resultCode == 10){
            pages.get(5).initData();
        }else if(requestCode == 600 && resultCode == 10){
            pages.get(6).initData();
        }else if(requestCode == 700 && resultCode == 10){
            pages.get(7).initData();
        }
    }
}
