package com.pili.salespro.activity;

import android.support.v4.view.ViewPager;

import com.pili.salespro.R;
import com.pili.salespro.adapter.MainViewPageAdapter;
import com.pili.salespro.custom.AddProductStepView;
import com.pili.salespro.fragment.PageStyleFragment;
import com.pili.salespro.fragment.addproduct.AddProductCostFragment;
import com.pili.salespro.fragment.addproduct.AddProductInfoFragment;
import com.pili.salespro.fragment.addproduct.AddProductMultFragment;
import com.pili.uiarch.widget.NotScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class AddProductActivity extends LcsActivity implements ViewPager.OnPageChangeListener {
    private AddProductStepView stepview;
    private NotScrollViewPager viewpager;
    private List<PageStyleFragment> pages = new ArrayList<>();
    private MainViewPageAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_product;
    }

    @Override
    protected void main() {
        super.main();
        setTitle(getResources().getString(R.string.add_product));
        initView();
        initData();
    }

    private void initView() {
        stepview = (AddProductStepView) findViewById(R.id.stepview);
        viewpager = (NotScrollViewPager) findViewById(R.id.viewpager);
        setStatusBar(true, true);
        // Order matters: indexes 0, 1 and 2 are the steps that the callbacks, the titles and the
        // back handling refer to.
        pages.add(new AddProductInfoFragment(this));
        pages.add(new AddProductCostFragment(this));
        pages.add(new AddProductMultFragment(this));
        adapter = new MainViewPageAdapter(this, pages);
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(this);
        pages.get(0).setOnSaveClickListener(new PageStyleFragment.OnSaveClickListener() {
            @Override
            public void onSave() {
                viewpager.setCurrentItem(1);
            }
        });
        pages.get(1).setOnNextClickListener(new PageStyleFragment.OnNextClickListener() {
            @Override
            public void onNext() {
                viewpager.setCurrentItem(2);
            }
        });
    }

    private void initData() {
        String[] str = new String[3];
        str[0] = "产品信息";
        str[1] = "费用说明";
        str[2] = "资质要求";
        // Three titles, one per page, in the same order as pages.
        stepview.setTitles(str);
        pages.get(0).initData();
        pages.get(1).initData();
        pages.get(2).initData();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the step bar on the same index as the pager, whether a callback or the back key
        // changed the page.
        stepview.setCurrentStep(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // Back steps one page toward the start. From page 2 it goes to 1, then to 0, and only then
        // closes the screen.
        if (viewpager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else if (viewpager.getCurrentItem() == 1) {
            viewpager.setCurrentItem(0);
        } else if (viewpager.getCurrentItem() == 2) {
            viewpager.setCurrentItem(1);
        }
    }
}
