/*
 * Opens the ImageSelector album in single-select mode and passes the first chosen path to
 * onCompleted as a File, with no cropping. The selector's completion listener calls back directly,
 * and the fragment's activity-result path is not involved.
 */
package com.pili.salespro.fragment;

import android.support.v4.app.Fragment;

import com.pili.salespro.R;
import com.pili.salespro.custom.CommonCallback;
import com.yancy.imageselector.GlideLoader;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.File;
import java.util.ArrayList;

/**
 * Headless fragment that picks one picture from the album and hands it over as a File.
 */
public class ChooseImgFragment extends Fragment {

    /**
     * May be null, and a selection then notifies no one.
     */
    private CommonCallback<File> onCompleted;

    public ChooseImgFragment() {
    }

    public void setOnCompleted(CommonCallback<File> onCompleted) {
        this.onCompleted = onCompleted;
    }

    public void forwardAlumb() {
        ImageConfig config = new ImageConfig.Builder(new GlideLoader())
                .steepToolBarColor(getResources().getColor(R.color.picture))
                .titleBgColor(getResources().getColor(R.color.picture))
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                .singleSelect()
                .filePath("/ImageSelector/Pictures")
                .build();
        ImageSelector imageSelector = new ImageSelector();
        imageSelector.setComplateListener(new ImageSelector.OnClickListener() {
            @Override
            public void onComplate(ArrayList<String> images) {
                // A null callback or an empty selection ends silently. The File only wraps the
                // returned path.
                if (onCompleted != null && images != null && images.size() > 0) {
                    onCompleted.callback(new File(images.get(0)));
                }
            }
        });
        imageSelector.open(getActivity(), config);
    }
}
