/*
 * Full-screen viewer for one image URL passed through newInstance's arguments. onCreateView builds
 * a zoomable PhotoView whose attacher closes the host activity on any tap, on or off the image,
 * and offers saving on a long press. onActivityCreated then loads the URL with Glide into a
 * SimpleTarget that shows the progress bar, sets the drawable by hand and hides the bar when
 * loading ends. Saving works only once a bitmap drawable is on screen.
 */
package com.pili.salespro.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pili.salespro.R;
import com.pili.salespro.custom.Util;
import com.pili.salespro.photoutil.OnOutsidePhotoTapListener;
import com.pili.salespro.photoutil.PhotoView;
import com.pili.salespro.photoutil.PhotoViewAttacher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 放大图片
 */
public class ImageDetailFragment extends Fragment {
    /**
     * Read from the arguments in onCreate; null if the fragment was created without them.
     */
    private String mImageUrl;

    private ProgressBar progressBar;
    
    private PhotoView mImageView;
    private PhotoViewAttacher mAttacher;

    /**
     * Storing the URL under "url" in the arguments lets a recreated fragment read it back in
     * onCreate.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);
        return f;
    }

    public ImageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
        mImageView = (PhotoView) v.findViewById(R.id.image);
        // Tap and long-press listeners go on the attacher, which handles touches for the
        // PhotoView.
        mAttacher = new PhotoViewAttacher(mImageView);

        //非图像区域得到反馈
        mAttacher.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
            	getActivity().finish();
            }
        });

        mAttacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        
        mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
				// A one-item list, so the click handler ignores which.
				String[] data=new String[]{"保存图片"};
				builder.setItems(data, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Glide shows a GlideBitmapDrawable; before it has loaded (or when it failed,
						// or for a GIF) there is no bitmap to save.
						if (mImageView.getDrawable() instanceof GlideBitmapDrawable) {
							Util.saveImage(getContext(), ((GlideBitmapDrawable) mImageView.getDrawable()).getBitmap());
						} else {
							Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
				builder.show();
				// Returning true consumes the long press so the click listener does not also close
				// the activity.
				return true;
			}
		});

        progressBar = (ProgressBar) v.findViewById(R.id.loading);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading waits until the views exist, because the target writes to progressBar and
        // mImageView.
        Glide.with(getContext())
                .load(mImageUrl)
                .into(new SimpleTarget<GlideDrawable>() {
                    //开始下载图标
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    //加载资源
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // A SimpleTarget does not bind to a view, so the drawable must be set on
                        // the PhotoView here.
                        mImageView.setImageDrawable(resource);
                        progressBar.setVisibility(View.GONE);
                    }

                    //加载失败
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On failure the progress bar is hidden and the PhotoView keeps whatever
                        // it showed before.
                        Toast.makeText(getActivity(), "下载错误", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // Hides the bar when Glide clears the request, such as when the fragment's
                        // lifecycle ends it.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
    
    private void saveCroppedImage(Bitmap bmp) {
        // mkdir creates only the last folder, so it relies on /sdcard already existing.
        File file = new File("/sdcard/鲸英");
        if (!file.exists())
            file.mkdir();
        // The file name uses the current time in milliseconds, so each save gets a new name such
        // as IMG_<millis>.jpg.
        file = new File("/sdcard/鲸英/" + "IMG_"+System.currentTimeMillis() + ".jpg");
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality; Bitmap.compress writes the encoded image
            // into the open stream.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(getContext(), "保存图片成功", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException while creating or writing the file shows the failure toast instead
            // of the success one.
            Toast.makeText(getContext(), "保存图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static void clear() {
    }
}
