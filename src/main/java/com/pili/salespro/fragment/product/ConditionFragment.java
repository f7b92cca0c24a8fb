/*
 * Shows one block of HTML text under a fixed title as a page of a custom view pager. The
 * constructor stores the title and the markup, then renders it at once through initData. That call
 * needs content to have been found by initView beforehand.
 */
package com.pili.salespro.fragment.product;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pili.salespro.R;
import com.pili.salespro.custom.PersonalViewpager;
import com.pili.salespro.fragment.PageStyleFragment;

public class ConditionFragment extends PageStyleFragment {

    private TextView content;
    private String title;
    private String data;
    public ConditionFragment(@NonNull Context context,String title,String data) {
        super(context);
        this.title=title;
        this.data=data;
        initData();
    }

    @Override
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_condition,this);
        content= (TextView) findViewById(R.id.content);
    }

    @Override
    public void initData() {
        // Html.fromHtml turns the markup into styled text, so tags appear as formatting rather
        // than as raw characters.
        content.setText(Html.fromHtml(data));
    }

    @Override
    public String Title() {
        return title;
    }
   public void setWrapContentHeightViewPager(PersonalViewpager wrapcontentHeightViewPager, int currentItem) {
        wrapcontentHeightViewPager.setViewForPosition(this, currentItem);
    }


}
