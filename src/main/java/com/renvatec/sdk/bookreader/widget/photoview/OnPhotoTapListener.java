package com.renvatec.sdk.bookreader.widget.photoview;

import android.widget.ImageView;

/**
 * A tap on the displayed photo, as fractions (0..1) of its width and height.
 */
public interface OnPhotoTapListener {

    void onPhotoTap(ImageView view, float x, float y);
}
