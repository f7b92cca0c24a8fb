/*
 * Opens the ImageSelector image picker from either an Activity or a Fragment, using one of three
 * preset setups: multi-select up to a count the caller gives, single select, and single select
 * with cropping. The constructor used decides the host. Each method branches on that host, builds
 * an ImageConfig with colours and options for that host, then opens the picker. Only the counted
 * multi-select path registers a completion callback, and that callback forwards the chosen images
 * to the OnComplateListener the caller set.
 */
package com.pili.salespro.custom;

import android.app.Activity;
import android.app.Fragment;

import com.pili.salespro.R;
import com.yancy.imageselector.GlideLoader;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.util.ArrayList;

public class StartImageUrl {
    /**
     * Each constructor sets exactly one of aContext and fragment. Every method requires one to be
     * non-null and the other null, so a wrapper built with a null argument opens nothing.
     */
    private Activity aContext;
    private Fragment fragment;
    /**
     * Created once per wrapper and reused by every open call on it.
     */
    private ImageSelector imageSelector;
    /**
     * Read when the picker finishes, not when it opens, so it may be set before or after
     * updataImg(int). While it is null, the completed selection is not passed on.
     */
    private OnComplateListener onComplateListener;

    public interface OnComplateListener{
        /**
         * Receives the selected images as a list of strings from the multi-select picker.
         */
        void onComplate(ArrayList<String> images);
    }

    public void setOnComplateListener(OnComplateListener onComplateListener){
        this.onComplateListener = onComplateListener;
    }

    public StartImageUrl(Activity aContext){
        this.aContext = aContext;
        imageSelector = new ImageSelector();
    }
    public StartImageUrl(Fragment fragment){
        this.fragment = fragment;
        imageSelector = new ImageSelector();
    }

    /**
     * count is passed as the multi-select maximum, so updataImg(3) lets the user pick up to three
     * images. The Activity branch uses the background and text4 colours and has no camera entry.
     * The Fragment branch uses the picture and white colours and adds showCamera.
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
            // Attached before open so the result comes back through onComplateListener. The null
            // check stops completion from throwing when the caller never set a listener.
            imageSelector.setComplateListener(new ImageSelector.OnClickListener() {
                @Override
                public void onComplate(ArrayList<String> images) {
                    if (onComplateListener != null) {
                        onComplateListener.onComplate(images);
                    }
                }
            });
            // Opening comes last, so the config and the completion listener are both in place
            // before the picker starts.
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
            imageSelector.setComplateListener(new ImageSelector.OnClickListener() {
                @Override
                public void onComplate(ArrayList<String> images) {
                    if (onComplateListener != null) {
                        onComplateListener.onComplate(images);
                    }
                }
            });
            // A Fragment host opens the picker on the activity it is attached to, taken from
            // getActivity().
            imageSelector.open(fragment.getActivity(), config);
        }


    }

    /**
     * Single-image picker with a camera entry, using the picture and white colours for both hosts.
     * Unlike updataImg(int), this path attaches no completion listener.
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
     * Same as updataImg(), but it also turns on cropping with the fixed crop arguments shown.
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
            // The Fragment branch builds the same cropping config as the Activity branch and
            // differs only in opening through the fragment's activity.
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
