/*
 * Turns touch events on an ImageView into a zoom and pan of its drawable, kept as two matrices:
 * the base matrix fits the drawable into the view's content area by scale type, and the
 * supplementary matrix, applied after it in content pixels, holds the user's scale and offset.
 * Changes to the supplementary matrix go through checkAndDisplayMatrix, which clamps the image to
 * the content area, pushes the combined matrix to the view, runs the matrix listener and tells the
 * parent consumer whether the image is at its minimum scale. update refits and resets the zoom on
 * image, layout, scale type or zoom-off changes.
 */
package com.renvatec.sdk.bookreader.widget.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Pinch, drag and double-tap zoom for the ImageView of a {@link PhotoView}. The image is shown through
 * a base matrix (the drawable fitted to the view by the scale type) followed by the user's zoom and
 * pan (the supplementary matrix). Taps are reported whether zooming is enabled or not.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Limits for the user's zoom relative to the fitted image, where 1.0 means no zoom and 3.0
     * shows the page at three times its fitted size; the middle value is handed out only by
     * getMediumScale.
     */
    private static final float DEFAULT_MIN_SCALE = 1.0f;
    private static final float DEFAULT_MID_SCALE = 1.75f;
    private static final float DEFAULT_MAX_SCALE = 3.0f;
    /**
     * Length in milliseconds of the animated zoom that setScale starts when animate is set.
     */
    private static final int ZOOM_DURATION = 200;

    final ImageView mImageView;
    View.OnClickListener mOnClickListener;
    /**
     * Package-private, like the other listener fields, so DefaultOnDoubleTapListener, which is
     * handed this attacher, can reach them.
     */
    final List<OnViewTapListener> mViewTapListenerList = new ArrayList<>();
    OnPhotoTapListener mPhotoTapListener;
    OnOutsidePhotoTapListener mOutsidePhotoTapListener;
    private Consumer<Boolean> mParentConsumer;
    private Runnable mOnMatrixChangeListener;

    /**
     * The base matrix is recalculated only by updateBaseMatrix; the supplementary matrix is
     * changed by gestures, setScale and bounds checks, and reset by update.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch objects reused on every call, so getImageMatrix and getDisplayRect hand back the
     * same instances each time and a caller that keeps a value must copy it.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];

    private final float mMinScale = DEFAULT_MIN_SCALE;
    private final float mMidScale = DEFAULT_MID_SCALE;
    private final float mMaxScale = DEFAULT_MAX_SCALE;
    private boolean mZoomEnabled = true;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Distance in pixels a single finger must move from where it went down before a zoomed image
     * starts to pan.
     */
    private final int mTouchSlop;
    private float mLastX, mLastY;
    private boolean mDragging;
    private ValueAnimator mZoomAnimator;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // The attacher takes the view's single OnTouchListener slot, so another touch listener set
        // on the view would replace it.
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mTouchSlop = ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        // A degenerate factor is ignored and reported as not handled.
                        if (Float.isNaN(factor) || Float.isInfinite(factor)) return false;
                        // Kept inside the range, with a little give below the minimum that is taken
                        // back when the fingers lift.
                        float target = Math.max(mMinScale * 0.75f, Math.min(mMaxScale, getScale() * factor));
                        // Example: at scale 1.0 a factor of 0.5 gives target max(0.75, 0.5) = 0.75
                        // and delta 0.75; at 2.5 a factor of 1.5 is capped at 3.0, giving delta
                        // 1.2.
                        float delta = target / getScale();
                        // The focus is moved from view to content coordinates because the
                        // supplementary matrix works inside the padding.
                        mSuppMatrix.postScale(delta, delta,
                                detector.getFocusX() - mImageView.getPaddingLeft(),
                                detector.getFocusY() - mImageView.getPaddingTop());
                        checkAndDisplayMatrix();
                        // Returning true makes the detector measure the next factor from this
                        // event, which is why the delta is taken against the current scale each
                        // time.
                        return true;
                    }
                });
        // The plain listener adds no gestures of its own; double taps and confirmed single taps go
        // to DefaultOnDoubleTapListener, which is given this attacher.
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new DefaultOnDoubleTapListener(this));
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void addOnViewTapListener(OnViewTapListener listener) {
        if (!mViewTapListenerList.contains(listener)) mViewTapListenerList.add(listener);
    }

    public void removeOnViewTapListener(OnViewTapListener listener) {
        mViewTapListenerList.remove(listener);
    }

    /**
     * Told true while the image is not zoomed in (the pager may then take a swipe), false otherwise.
     */
    public void setParentConsumer(Consumer<Boolean> consumer) {
        mParentConsumer = consumer;
        // Called at once, so a new consumer learns the current state without waiting for a
        // gesture.
        notifyParentConsumer();
    }

    /**
     * Told each time the image matrix is set: image or layout changed, zoom, pan.
     */
    public void setOnMatrixChangeListener(Runnable listener) {
        mOnMatrixChangeListener = listener;
    }

    public boolean isZoomable() {
        return mZoomEnabled;
    }

    /**
     * Switching zoom off shows the image un-zoomed again.
     */
    public void setZoomable(boolean zoomable) {
        mZoomEnabled = zoomable;
        // Turning zoom on keeps the current matrix; only turning it off refits.
        if (!zoomable) update();
    }

    public ImageView.ScaleType getScaleType() {
        return mScaleType;
    }

    /**
     * Null (and MATRIX, which the attacher itself uses) stands for FIT_CENTER.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        ImageView.ScaleType type = scaleType == null || scaleType == ImageView.ScaleType.MATRIX
                ? ImageView.ScaleType.FIT_CENTER : scaleType;
        // An unchanged type does nothing, so setting the same type again keeps the user's zoom.
        if (type != mScaleType) {
            mScaleType = type;
            update();
        }
    }

    public float getMinimumScale() {
        return mMinScale;
    }

    public float getMediumScale() {
        return mMidScale;
    }

    public float getMaximumScale() {
        return mMaxScale;
    }

    public float getScale() {
        // Reads the supplementary matrix only, as the length of its first column, so the base fit
        // is not included and 1.0 means un-zoomed.
        mSuppMatrix.getValues(mMatrixValues);
        return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
                + mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale) {
        // Zooms about the view's centre without animation.
        setScale(scale, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f, false);
    }

    /**
     * @param focalX point kept in place, in view coordinates
     * @param focalY point kept in place, in view coordinates
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        // Unlike a pinch, this clamps hard to the range: asking for 5 gives 3 and asking for 0.5
        // gives 1.
        final float target = Math.max(mMinScale, Math.min(mMaxScale, scale));
        // The focal point is moved into content coordinates once and stays fixed for the whole
        // animation.
        final float fx = focalX - mImageView.getPaddingLeft();
        final float fy = focalY - mImageView.getPaddingTop();
        // A running zoom would keep posting its own scale over this one, so it is cancelled first.
        if (mZoomAnimator != null) mZoomAnimator.cancel();
        if (!animate) {
            float delta = target / getScale();
            mSuppMatrix.postScale(delta, delta, fx, fy);
            checkAndDisplayMatrix();
            return;
        }
        final float start = getScale();
        mZoomAnimator = ValueAnimator.ofFloat(start, target);
        mZoomAnimator.setDuration(ZOOM_DURATION);
        mZoomAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mZoomAnimator.addUpdateListener(animation -> {
            // Each frame divides by the current scale, so the matrix lands on the animated value:
            // going from 2.0 to 1.0, a frame at 1.5 posts 1.5 / 2.0 = 0.75, then one at 1.2 posts
            // 1.2 / 1.5 = 0.8.
            float delta = (float) animation.getAnimatedValue() / getScale();
            mSuppMatrix.postScale(delta, delta, fx, fy);
            checkAndDisplayMatrix();
        });
        mZoomAnimator.start();
    }

    /**
     * The rectangle the drawable covers now, in the view's content coordinates; null without a drawable.
     */
    public RectF getDisplayRect() {
        // Clamps the supplementary matrix into bounds first, so the rectangle reflects the
        // corrected position.
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    /**
     * Maps drawable coordinates to the view's content as the image is shown now.
     */
    public Matrix getImageMatrix() {
        return getDrawMatrix();
    }

    /**
     * Fits the drawable to the view again and drops any zoom.
     */
    public void update() {
        // Cancelled first, since a running animation would scale the freshly reset matrix again on
        // its next frame.
        if (mZoomAnimator != null) mZoomAnimator.cancel();
        updateBaseMatrix(mImageView.getDrawable());
        // Resetting makes getScale return 1.0 and brings back the plain fitted image.
        mSuppMatrix.reset();
        checkAndDisplayMatrix();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only changed bounds refit, because refitting throws away the user's zoom.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable nothing is zoomed or reported, and the event is left to the view's
        // own onTouchEvent.
        if (mImageView.getDrawable() == null) return false;
        ViewParent parent = v.getParent();
        // Zoom state is taken before this event is applied; the 0.01 margin absorbs float error
        // once a zoom has animated back to 1.0.
        boolean zoomed = getScale() > mMinScale + 0.01f;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mLastY = ev.getY();
                mDragging = false;
                // A zoomed image pans instead of turning the page.
                if (mZoomEnabled && zoomed && parent != null) parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // The action index is the lifting pointer, so the other of the first two pointers
                // carries on and the next one-finger move is measured from it without a jump.
                int remaining = ev.getActionIndex() == 0 ? 1 : 0;
                mLastX = ev.getX(remaining);
                mLastY = ev.getY(remaining);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // isInProgress reflects the events before this one, since the scale detector is
                // fed after the switch.
                if (mZoomEnabled && zoomed && ev.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    float dx = ev.getX() - mLastX, dy = ev.getY() - mLastY;
                    // Until the slop is passed the last position stays at the down point, so the
                    // first pan step covers the whole distance: with an 8 px slop, a finger 9 px
                    // away pans the image 9 px at once.
                    if (!mDragging) mDragging = Math.hypot(dx, dy) >= mTouchSlop;
                    if (mDragging) {
                        mSuppMatrix.postTranslate(dx, dy);
                        checkAndDisplayMatrix();
                        mLastX = ev.getX();
                        mLastY = ev.getY();
                        // At the left or right edge the pager may take the swipe again.
                        RectF rect = getDisplayRect(getDrawMatrix());
                        int width = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
                        // Moving right with the left edge at the content's left (within half a
                        // pixel), or left with the right edge at the content width, means the
                        // image can go no further that way, so the parent may intercept.
                        if (parent != null && rect != null
                                && ((dx > 0 && rect.left >= -0.5f) || (dx < 0 && rect.right <= width + 0.5f))) {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                } else if (ev.getPointerCount() > 1) {
                    // During a pinch the first pointer is tracked, so a pan after the pinch starts
                    // from where that finger is.
                    mLastX = ev.getX(0);
                    mLastY = ev.getY(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the give a pinch allows below the minimum is undone here, since no path
                // raises the scale above the maximum.
                if (getScale() < mMinScale) {
                    RectF rect = getDisplayRect(getDrawMatrix());
                    // Uses the image's current centre, moved back to view coordinates because
                    // setScale subtracts the padding; at 0.8 this animates to 1.0 about that
                    // point.
                    if (rect != null) setScale(mMinScale, rect.centerX() + mImageView.getPaddingLeft(),
                            rect.centerY() + mImageView.getPaddingTop(), true);
                }
                break;
            default:
                break;
        }
        // With zoom off, pinches are not even seen.
        if (mZoomEnabled) mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        // Every event is consumed, so the rest of the stream up to UP or CANCEL keeps arriving
        // here.
        return true;
    }

    private Matrix getDrawMatrix() {
        // Base first, then supplementary, so the user's scale and translations act in content
        // pixels on the already fitted image.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = mImageView.getDrawable();
        if (d == null) return null;
        // The drawable's intrinsic size mapped through the matrix, into the same RectF on every
        // call.
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private void checkAndDisplayMatrix() {
        // False only when there is no drawable; then the view's matrix and the listener are left
        // alone, though the parent consumer is still told.
        if (checkMatrixBounds()) {
            mImageView.setImageMatrix(getDrawMatrix());
            if (mOnMatrixChangeListener != null) mOnMatrixChangeListener.run();
        }
        notifyParentConsumer();
    }

    private void notifyParentConsumer() {
        if (mParentConsumer != null) mParentConsumer.accept(getScale() <= mMinScale + 0.01f);
    }

    /**
     * Keeps the image on screen: a side smaller than the view is placed as the scale type places it,
     * a larger one may not leave a gap at either edge.
     */
    private boolean checkMatrixBounds() {
        // Example, content 1000 px high, FIT_CENTER: an image 600 high at top 100 moves by (1000 -
        // 600) / 2 - 100 = 100 to top 200; one 1500 high at top 50 moves by -50; one 1500 high
        // with bottom 900 moves by 100.
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) return false;
        float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        float deltaX = 0, deltaY = 0;
        if (rect.height() <= viewHeight) {
            if (mScaleType == ImageView.ScaleType.FIT_START) deltaY = -rect.top;
            else if (mScaleType == ImageView.ScaleType.FIT_END) deltaY = viewHeight - rect.height() - rect.top;
            else deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            if (mScaleType == ImageView.ScaleType.FIT_START) deltaX = -rect.left;
            else if (mScaleType == ImageView.ScaleType.FIT_END) deltaX = viewWidth - rect.width() - rect.left;
            else deltaX = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        // The correction goes into the supplementary matrix, so it stays for later gestures, and
        // the method returns true whenever a drawable exists.
        mSuppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private void updateBaseMatrix(Drawable drawable) {
        mBaseMatrix.reset();
        // Stays identity without a drawable or content size; a later layout change or new image
        // calls update again.
        if (drawable == null) return;
        float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        if (viewWidth <= 0 || viewHeight <= 0) return;
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        Matrix.ScaleToFit fit;
        switch (mScaleType) {
            case FIT_START:
                fit = Matrix.ScaleToFit.START;
                break;
            case FIT_END:
                fit = Matrix.ScaleToFit.END;
                break;
            case FIT_XY:
                fit = Matrix.ScaleToFit.FILL;
                break;
            // CENTER, CENTER_CROP, CENTER_INSIDE and FIT_CENTER all fit the whole drawable,
            // centred.
            default:
                fit = Matrix.ScaleToFit.CENTER;
                break;
        }
        // Example with CENTER: an 800 x 1200 drawable in 1080 x 1920 content is scaled by min(1080
        // / 800, 1920 / 1200) = 1.35 to 1080 x 1620 and moved down (1920 - 1620) / 2 = 150.
        mBaseMatrix.setRectToRect(src, dst, fit);
    }
}
