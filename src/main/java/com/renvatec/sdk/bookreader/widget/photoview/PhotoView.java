/*
 * Zoomable page image view that hands its scaling, panning and tap reporting to a
 * PhotoViewAttacher created in its constructor. The view itself stays in MATRIX scale type, while
 * the scale type callers ask for is forwarded to the attacher, which refits the drawable and drops
 * any zoom; image changes and frame size changes are forwarded the same way. Calls that arrive
 * while the super constructor is still running, before the attacher exists, fall back to plain
 * ImageView behaviour. A scale type set then is held until the attacher is ready.
 */
package com.renvatec.sdk.bookreader.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.util.Consumer;

/**
 * An ImageView that zooms (pinch, double tap) and pans its image and reports taps, through a
 * {@link PhotoViewAttacher}.
 */
public class PhotoView extends AppCompatImageView {

    private PhotoViewAttacher attacher;
    /**
     * Holds a scale type set during the super constructor, for instance from XML attributes, while
     * the attacher is still null; the field has no initializer, so the value survives until the
     * constructor body applies it.
     */
    private ScaleType pendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        attacher = new PhotoViewAttacher(this);
        // The attacher draws through the image matrix; the asked-for scale type goes to it.
        super.setScaleType(ScaleType.MATRIX);
        if (pendingScaleType != null) {
            setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    @Override
    public ScaleType getScaleType() {
        return attacher == null ? super.getScaleType() : attacher.getScaleType();
    }

    /**
     * Null stands for FIT_CENTER.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (attacher == null) {
            pendingScaleType = scaleType;
        } else {
            attacher.setScaleType(scaleType);
        }
    }

    @Override
    public Matrix getImageMatrix() {
        // Returns the attacher's draw matrix, one object rebuilt on each call and changed by later
        // zooms or pans; getFitMatrix copies it instead.
        return attacher == null ? super.getImageMatrix() : attacher.getImageMatrix();
    }

    /**
     * Maps drawable coordinates to the view's content (inside the padding) as the image is shown now.
     */
    public Matrix getFitMatrix() {
        return new Matrix(attacher.getImageMatrix());
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        attacher.setOnClickListener(l);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Refitting here also resets any zoom, so a new image starts un-zoomed.
        if (attacher != null) attacher.update();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) attacher.update();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) attacher.update();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Only a real change of frame refits, since update also discards the user's zoom.
        if (changed && attacher != null) attacher.update();
        return changed;
    }

    public boolean isZoomable() {
        return attacher.isZoomable();
    }

    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

    public float getScale() {
        return attacher.getScale();
    }

    public void setScale(float scale) {
        attacher.setScale(scale);
    }

    public void addOnViewTapListener(OnViewTapListener listener) {
        attacher.addOnViewTapListener(listener);
    }

    public void setParentConsumer(Consumer<Boolean> consumer) {
        attacher.setParentConsumer(consumer);
    }
}
