/*
 * Abstract FrameLayout base for a page view. Its constructor calls initView at once, and the owner
 * calls initData later to load content. Title supplies the page's heading text. Three public
 * listener slots, each set through a setter, let subclasses report save, next and the
 * house-assessment actions back to their owner.
 */
package com.pili.salespro.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * 功能描述：页面基类
 */

public abstract class PageStyleFragment extends FrameLayout {
    /**
     * 构造时初始化页面
     */
    public PageStyleFragment(@NonNull Context context) {
        super(context);
        // initView runs inside this constructor, before any subclass field initializers execute,
        // so subclass fields given values in their declarations are still unset while initView
        // runs.
        initView();
    }
    protected abstract void initView();

    /**
     * 当加载数据时的初始化
     */
    public abstract void initData();


    public abstract String Title();

    public interface OnSaveClickListener {
        void onSave();
    }

    public interface OnNextClickListener {
        void onNext();
    }

    public interface OnHuseAssesClickListener {
        void onProperty(String title, int property);

        void onLocation(HashMap<String, Integer> spinnerItemId);

        void onQuery(String style);

        void onCmcc();

        void onShare();
    }


    /**
     * Listeners start as null until the matching setter is called, so a subclass must check for
     * null before invoking one.
     */
    public OnSaveClickListener onSaveClickListener;
    public OnNextClickListener onNextClickListener;
    public OnHuseAssesClickListener onHuseAssesClickListener;

    public void setOnSaveClickListener(OnSaveClickListener onSaveClickListener) {
        this.onSaveClickListener = onSaveClickListener;
    }

    public void setOnNextClickListener(OnNextClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }

    public void setOnHuseAssesClickListener(OnHuseAssesClickListener onHuseAssesClickListener) {
        this.onHuseAssesClickListener = onHuseAssesClickListener;
    }

}
