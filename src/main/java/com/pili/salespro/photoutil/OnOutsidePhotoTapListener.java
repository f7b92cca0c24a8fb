/*
 * Called by PhotoViewAttacher on a confirmed single tap outside the mapped drawable bounds.
 */
package com.pili.salespro.photoutil;

import android.widget.ImageView;

/**
 * Called when a tap lands on the view but outside the shown picture.
 */
public interface OnOutsidePhotoTapListener {

    void onOutsidePhotoTap(ImageView imageView);
}
