/*
 * Runs a two-step avatar pick: a source (camera or album), then a crop in ClipImageActivity, whose
 * output file goes to onCompleted. forwardCamera writes the shot to a fixed file, and
 * onActivityResult passes it on to clip. forwardAlumb passes the picked path to clip directly.
 * cameraFile and clipFile carry the paths from each outgoing request to its result, so the
 * fragment must stay attached in between.
 */
package com.pili.salespro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.pili.salespro.R;
import com.pili.salespro.activity.ClipImageActivity;
import com.pili.salespro.custom.CommonCallback;
import com.yancy.imageselector.GlideLoader;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.File;
import java.util.ArrayList;

/**
 * Headless fragment that takes a photo or picks one from the album, lets the user crop it in
 * ClipImageActivity and hands the cropped file over.
 */
public class ChooseImgAvatarFragment extends Fragment {

    /**
     * Serves as both the camera activity request code and the permission request code.
     */
    private static final int REQUEST_CAMERA = 201;
    private static final int REQUEST_CLIP = 202;
    private CommonCallback<File> onCompleted;
    /**
     * Set just before the camera launches and read back when it returns OK.
     */
    private File cameraFile;
    private File clipFile;

    public ChooseImgAvatarFragment() {
    }

    public void setOnCompleted(CommonCallback<File> onCompleted) {
        this.onCompleted = onCompleted;
    }

    public void forwardCamera() {
        // From API 23 on, a missing camera or storage grant requests both and returns without
        // opening the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles ACTION_IMAGE_CAPTURE, a toast shows and nothing else happens.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            Toast.makeText(getContext(), "没有系统相机", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/sales/camera/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Same name on every capture, so each shot overwrites the previous avatar.png.
        cameraFile = new File(dir, "avatar.png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), "com.pili.salespro.fileprovider", cameraFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        }
        startActivityForResult(intent, REQUEST_CAMERA);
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
                // A null or empty selection is ignored. With singleSelect only the first path is
                // used.
                if (images != null && images.size() > 0) {
                    clip(images.get(0));
                }
            }
        });
        imageSelector.open(getActivity(), config);
    }

    private void clip(String path) {
        // The millisecond timestamp gives each crop its own file in the app cache.
        clipFile = new File(getContext().getCacheDir(), "avatar_" + System.currentTimeMillis() + ".png");
        Intent intent = new Intent(getContext(), ClipImageActivity.class);
        // Extras file_path and save_path carry the source and destination paths to
        // ClipImageActivity.
        intent.putExtra("file_path", path);
        intent.putExtra("save_path", clipFile.getPath());
        startActivityForResult(intent, REQUEST_CLIP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result ends the flow with no callback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // A successful camera result moves on to cropping. The callback fires only after the
            // crop returns OK.
            clip(cameraFile.getPath());
        } else if (requestCode == REQUEST_CLIP && onCompleted != null) {
            onCompleted.callback(clipFile);
        }
    }
}
