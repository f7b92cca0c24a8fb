/*
 * Opens the ImageSelector2 picker from either an Activity or a Fragment, with the same three
 * preset setups as the ImageSelector-based wrapper: multi-select up to a given count, single
 * select, and single select with cropping. The constructor chosen fixes the host. Each method
 * tests which host is set, builds a host-specific ImageConfig, and opens the picker with it. Only
 * updataImg(int) registers a completion callback, and it relays the selected images to the
 * caller's OnComplateListener.
 */
package com.pili.salespro.custom;

import android.app.Activity;
import android.app.Fragment;

import com.pili.salespro.R;
import com.yancy.imageselector.GlideLoader;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector2;

import java.util.ArrayList;

public class StartImageUrl2 {
    /**
     * Only one of aContext and fragment is non-null after construction. The branches in each
     * method test both fields, so passing null to a constructor leaves every method doing nothing.
     */
    private Activity aContext;
    private Fragment fragment;
    /**
     * One ImageSelector2 per wrapper, shared by all three open methods.
     */
    private ImageSelector2 imageSelector;
    /**
     * Looked up at completion time, so it can be assigned after the picker is opened. A null value
     * means the selection is not forwarded.
     */
    private OnComplateListener onComplateListener;

    public interface OnComplateListener{
        /**
         * Called with the selected images as a list of strings once the multi-select picker
         * completes.
         */
        void onComplate(ArrayList<String> images);
    }

    public void setOnComplateListener(OnComplateListener onComplateListener){
        this.onComplateListener = onComplateListener;
    }

    public StartImageUrl2(Activity aContext){
        this.aContext = aContext;
        imageSelector = new ImageSelector2();
    }
    public StartImageUrl2(Fragment fragment){
        this.fragment = fragment;
        imageSelector = new ImageSelector2();
    }

    /**
     * count becomes the multi-select maximum; for example, updataImg(5) caps the selection at five
     * images. The Activity branch uses the background and text4 colours with no camera. The
     * Fragment branch uses picture and white and shows the camera.
     */
    public void updataImg(int count){
        if (aContext != null && fragment == null) {
            ImageConfig config = new ImageConfig.Builder(
                    new GlideLoader())
                    .steepToolBarColor(aContext.getResources().getColor(R.color.background))
                    .titleBgColor(aContext.getResources().getColor(R.color.background))
                    .titleSubmitTextColor(aContext.getResources().getColor(R.color.text4))
                    .titleTextColor(aContext.getResources().getColor(R.color.text4))
                    .mutiSelectMaxSize(count)
                    .filePath("/ImageSelector/Pictures")
                    .build();
            // Registered before open so the picker's result is relayed to onComplateListener. The
            // null check keeps completion from throwing if no listener was set.
            imageSelector.setComplateListener(new ImageSelector2.OnClickListener() {
                @Override
                public void onComplate(ArrayList<String> images) {
                    if (onComplateListener != null) {
                        onComplateListener.onComplate(images);
                    }
                }
            });
            // The picker is opened only after its config and callback are ready.
            imageSelector.open(aContext, config);
        } else if (aContext == null && fragment != null) {
            ImageConfig config = new ImageConfig.Builder(
                    new GlideLoader())
                    .steepToolBarColor(fragment.getResources().getColor(R.color.picture))
                    .titleBgColor(fragment.getResources().getColor(R.color.picture))
                    .titleSubmitTextColor(fragment.getResources().getColor(R.color.white))
                    .titleTextColor(fragment.getResources().getColor(R.color.white))
                    .mutiSelectMaxSize(count)
                    .showCamera()
                    .filePath("/ImageSelector/Pictures")
                    .build();
            imageSelector.setComplateListener(new ImageSelector2.OnClickListener() {
                @Override
                public void onComplate(ArrayList<String> images) {
                    if (onComplateListener != null) {
                        onComplateListener.onComplate(images);
                    }
                }
            });
            // The Fragment path hands the picker the fragment's attached activity from
            // getActivity().
            imageSelector.open(fragment.getActivity(), config);
        }


    }

    /**
     * Single-image selection with a camera entry and the picture and white colours for both hosts.
     * No completion listener is registered on this path.
     */
    public void updataImg(){
        if (aContext != null && fragment == null) {
            ImageConfig config = new ImageConfig.Builder(
                    new GlideLoader())
                    .steepToolBarColor(aContext.getResources().getColor(R.color.picture))
                    .titleBgColor(aContext.getResources().getColor(R.color.picture))
                    .titleSubmitTextColor(aContext.getResources().getColor(R.color.white))
                    .titleTextColor(aContext.getResources().getColor(R.color.white))
                    .singleSelect()
                    .showCamera()
                    .filePath("/ImageSelector/Pictures")
                    .build();
            imageSelector.open(aContext, config);   // 开启图片选择器
        } else if (aContext == null && fragment != null) {
            ImageConfig config = new ImageConfig.Builder(
                    new GlideLoader())
                    .steepToolBarColor(fragment.getResources().getColor(R.color.picture))
                    .titleBgColor(fragment.getResources().getColor(R.color.picture))
                    .titleSubmitTextColor(fragment.getResources().getColor(R.color.white))
                    .titleTextColor(fragment.getResources().getColor(R.color.white))
                    .singleSelect()
                    .showCamera()
                    .filePath("/ImageSelector/Pictures")
                    .build();
            imageSelector.open(fragment.getActivity(), config);
        }


    }

    /**
     * Same options as updataImg(), plus cropping with the fixed crop arguments given.
     */
    public void singleUpdataImg(){
        if (aContext != null && fragment == null) {
            ImageConfig config = new ImageConfig.Builder(
                    new GlideLoader())
                    .steepToolBarColor(aContext.getResources().getColor(R.color.picture))
                    .titleBgColor(aContext.getResources().getColor(R.color.picture))
                    .titleSubmitTextColor(aContext.getResources().getColor(R.color.white))
                    .titleTextColor(aContext.getResources().getColor(R.color.white))
                    .crop(1, 1, 300, 300)
                    .singleSelect()
                    .showCamera()
                    .filePath("/ImageSelector/Pictures")
                    .build();
            imageSelector.open(aContext, config);   // 开启图片选择器
        } else if (aContext == null && fragment != null) {
            // The Fragment branch builds the same cropping config and differs only in opening on
            // the fragment's activity.
            ImageConfig config = new ImageConfig.Builder(
                    new GlideLoader())
                    .steepToolBarColor(fragment.getResources().getColor(R.color.picture))
                    .titleBgColor(fragment.getResources().getColor(R.color.picture))
                    .titleSubmitTextColor(fragment.getResources().getColor(R.color.white))
                    .titleTextColor(fragment.getResources().getColor(R.color.white))
                    .crop(1, 1, 300, 300)
                    .singleSelect()
                    .showCamera()
                    .filePath("/ImageSelector/Pictures")
                    .build();
            imageSelector.open(fragment.getActivity(), config);
        }


    }
}
