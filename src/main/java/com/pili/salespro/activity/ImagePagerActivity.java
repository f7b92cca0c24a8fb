/*
 * Pages through image URLs, one ImageDetailFragment per page, and keeps a current/total counter in
 * step with the pager. Without an "image_urls" extra the list is empty and the pager has no pages.
 */
package com.pili.salespro.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.pili.salespro.R;
import com.pili.salespro.fragment.ImageDetailFragment;

import java.util.ArrayList;

/**
 * Full-screen pager over the "image_urls" list, opened at "image_index", with an "n/N" counter.
 */
public class ImagePagerActivity extends LcsActivity {

    private ViewPager pager;
    private TextView indicator;
    private ArrayList<String> urls;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_pager;
    }

    @Override
    protected void main() {
        super.main();
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);
        setStatusBar(false, false);
        // Unchecked cast: the extra must hold an ArrayList of strings.
        urls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
        if (urls == null) {
            urls = new ArrayList<>();
        }
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page is built from its URL alone, so the state pager adapter can rebuild
                // any page it has discarded.
                return ImageDetailFragment.newInstance(urls.get(position));
            }

            @Override
            public int getCount() {
                return urls.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position is 0-based, so the first of five pages shows 1/5.
                indicator.setText((position + 1) + "/" + urls.size());
            }
        });
        int index = getIntent().getIntExtra("image_index", 0);
        pager.setCurrentItem(index);
        // Set directly so the counter is right even when the index is 0 and no page-change event
        // fires.
        indicator.setText((index + 1) + "/" + urls.size());
    }
}
