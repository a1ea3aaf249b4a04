package com.renvatec.sdk.bookreader.widget.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;


/**
 * <p>The default implementation of the {@link GestureDetector.OnDoubleTapListener}
 * attached to an {@link PhotoViewAttacher}.</p>
 */
public class DefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {

    private PhotoViewAttacher attacher;

    /**
     * Default constructor
     *
     * @param photoViewAttacher PhotoViewAttacher to bind to
     */
    public DefaultOnDoubleTapListener(PhotoViewAttacher photoViewAttacher) {
        this.attacher = photoViewAttacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Fires on every confirmed tap, before the other listeners and wherever the tap lands.
        if (attacher.mOnClickListener != null) {
            attacher.mOnClickListener.onClick(attacher.mImageView);
        }
        RectF displayRect = attacher.getDisplayRect();
        float x = e.getX(), y = e.getY();
        // Stop at the first view tap listener that consumes the tap
        for (int i = attacher.mViewTapListenerList.size() - 1; i >= 0; i--) {
            OnViewTapListener listener = attacher.mViewTapListenerList.get(i);
            if (listener != null && listener.onViewTap(attacher.mImageView, x, y)) {
                break;
            }
        }

        // Check to see if the user tapped on the photo
        if (displayRect != null) {

            // Check to see if the user tapped on the photo
            if (displayRect.contains(x, y)) {

                // Fraction of photo size, e.g. left 100, width 400, x 300 gives 0.5. contains
                // excludes right and bottom edges and rejects empty rects, so results lie in [0,
                // 1) without dividing by zero.
                float xResult = (x - displayRect.left)
                        / displayRect.width();
                float yResult = (y - displayRect.top)
                        / displayRect.height();

                if (attacher.mPhotoTapListener != null) {
                    attacher.mPhotoTapListener.onPhotoTap(attacher.mImageView, xResult, yResult);
                }
                return true;
            } else {
                if (attacher.mOutsidePhotoTapListener != null) {
                    attacher.mOutsidePhotoTapListener.onOutsidePhotoTap(attacher.mImageView, x, y);
                }
            }
        }
        // Also reached for taps outside the photo.
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        // Zoom switched off (overlay modes) leaves the double tap unused.
        if (attacher == null || !attacher.isZoomable()) return false;
        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();
            // min → medium → max → min
            if (scale < attacher.getMediumScale()) {
                attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else if (scale < attacher.getMaximumScale()) {
                attacher.setScale(attacher.getMaximumScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Can sometimes happen when getX() and getY() is called
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
