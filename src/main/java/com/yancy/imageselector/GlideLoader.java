/*
 * An ImageLoader that loads a file path with Glide, centre-cropped to fill the view, tied to the
 * given context.
 */
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).centerCrop().into(imageView);
    }
}
