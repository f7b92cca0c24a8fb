/*
 * A ViewPager adapter whose pages are PageStyleFragment objects that are themselves views: they
 * are added to and removed from the pager container directly. The key object for each page is the
 * view itself, which isViewFromObject checks by identity.
 */
package com.pili.salespro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pili.salespro.fragment.PageStyleFragment;

import java.util.List;

public class MainViewPageAdapter extends PagerAdapter {

    private Context context;
    private List<PageStyleFragment> pages;

    public MainViewPageAdapter(Context context, List<PageStyleFragment> pages) {

        this.context = context;
        this.pages = pages;
    }

    public void setMainViewPageAdapter(List<PageStyleFragment> pages) {

        this.pages = pages;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        PageStyleFragment pageStyleFragment = pages.get(position);
        // Pages fill the pager's width and wrap their content height.
        container.addView(pageStyleFragment, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        return pageStyleFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Only detaches the view; pages still holds it, so a later instantiateItem adds the same
        // instance again.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Tab titles come from each page's own Title().
        return pages.get(position).Title();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
