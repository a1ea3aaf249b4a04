package com.renvatec.sdk.bookreader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.util.Consumer;


/**
 * Frame layout that is also a Consumer of Boolean, receiving values through accept.
 */
public class PageCurl extends FrameLayout implements Consumer<Boolean> {

    private final static boolean DEBUG = false;
    private final static String TAG = "PageCurl";
    /**
     * Values for state; the field starts at 0, which is STATE_DEFAULT, and the two directions have
     * opposite signs.
     */
    private final static int STATE_DEFAULT = 0;
    private final static int STATE_HORIZONTAL = -1;
    private final static int STATE_VERTICAL = 1;

    static int dp2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Each RGB channel becomes 0.55 times itself plus 80, and alpha becomes 0.2 times itself.
     * White 255 maps to about 220, black 0 maps to 80, and opaque alpha 255 maps to 51, so content
     * drawn with mPaint comes out faded and mostly see-through.
     */
    private final static float[] colorMatrixValues =
            new float[]{
                    0.55f, 0, 0, 0, 80f,
                    0, 0.55f, 0, 0, 80f,
                    0, 0, 0.55f, 0, 80f,
                    0, 0, 0, 0.2f, 0
            };

    /**
     * Runs from fully transparent light grey to roughly half-opaque dark grey (alpha 0x80 is 128
     * of 255).
     */
    private final static int[] shadowColors = {0x00cecece, 0x804d4d4d};
    /**
     * Static drawables are shared by every PageCurl instance, so their bounds and state are common
     * to all of them.
     */
    private final static GradientDrawable shadowLeft = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);

    static {
        shadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    private final int shadowWidthLeft;


    private final static GradientDrawable shadowRight = new GradientDrawable(
            GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);

    static {
        shadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    private final int shadowWidthRight;

    /**
     * Alpha rises from 0 through 1, 3 and 7 to 0x63 (99), so this shadow stays faint until its far
     * end.
     */
    private final static int[] curlShadowColors = {0x00333333, 0x01333333, 0x03333333, 0x07ffffff, 0x63333333};
    private final static GradientDrawable shadowCurlRight = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, curlShadowColors);

    static {
        shadowCurlRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    private final int shadowWidthCurl;

    private final Paint mPaint;
    private final int touchSlop;

    private final Matrix mMatrix = new Matrix();
    private final Rect mBackRect;

    private final Paint paint;

    public PageCurl(final Context context) {
        this(context, null);
    }

    public PageCurl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageCurl(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        this.paint = new Paint();
        paint.setColor(0xFFeeeeee);
        // Paint text size is in pixels, not dp, so it does not scale with density.
        paint.setTextSize(16);

        // The scaled slop is already in pixels for this display, unlike the dp widths below.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // Converted from dp to pixels once here; the fields are final and keep these values
        // afterwards.
        shadowWidthLeft = dp2px(context, 30);
        shadowWidthRight = dp2px(context, 30);
        shadowWidthCurl = dp2px(context, 20);

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(colorMatrixValues);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        mPaint = new Paint();
        mPaint.setColorFilter(colorFilter);
        mBackRect = new Rect();
    }

    private float mPercent;
    private float multi;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private ClickReadPhotoView leftClickReadView;
    private ClickReadPhotoView rightClickReadView;
    private boolean mIsForeground;

    /**
     * @param isForeground the page being turned (it lies over the other one)
     * @param percent      how far it is turned, 0 (flat) to 1 (gone)
     */
    public void setState(final boolean isForeground, float percent) {
        mIsForeground = isForeground;
        mPercent = percent;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                state = STATE_DEFAULT;
                // A zoomed page keeps the swipe for panning; the pager may not take it.
                if (!parentCanConsumer && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_DEFAULT) {
                    float dx = Math.abs(ev.getX() - startX);
                    float dy = Math.abs(ev.getY() - startY);
                    if (dx > touchSlop || dy > touchSlop) {
                        state = dx >= dy ? STATE_HORIZONTAL : STATE_VERTICAL;
                    }
                }
                if (state == STATE_HORIZONTAL && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(!parentCanConsumer);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private float startX = 0, startY = 0;

    private int state = STATE_DEFAULT;

    private boolean parentCanConsumer = false;

    @Override
    public void accept(Boolean imageUnzoomed) {
        // The pager may take a swipe only while no page image of this item is zoomed in.
        parentCanConsumer = Boolean.TRUE.equals(imageUnzoomed)
                && (leftClickReadView == null || leftClickReadView.getScale() <= 1.01f)
                && (rightClickReadView == null || rightClickReadView.getScale() <= 1.01f);
    }

    private void findConsumerContainer(final ViewGroup viewGroup) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The page images of this item (one, or two in a landscape spread) report their zoom here.
        java.util.List<ClickReadPhotoView> views = new java.util.ArrayList<>();
        collectClickReadViews(this, views);
        if (!views.isEmpty()) leftClickReadView = views.get(0);
        if (views.size() > 1) rightClickReadView = views.get(1);
        for (ClickReadPhotoView view : views) {
            view.setParentConsumer(this);
        }
    }

    private static void collectClickReadViews(ViewGroup group, java.util.List<ClickReadPhotoView> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ClickReadPhotoView) {
                out.add((ClickReadPhotoView) child);
            } else if (child instanceof ViewGroup) {
                collectClickReadViews((ViewGroup) child, out);
            }
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        if (!mIsForeground || mPercent <= 0f) {
            super.draw(canvas);
            return;
        }
        if (mPercent >= 1f) return;
        final int width = getWidth();
        final int height = getHeight();
        // The right edge is lifted and laid over to the left: the fold runs down at foldX, the turned
        // part (the back of the page) covers [backLeft, foldX], and right of the fold the page below
        // shows through.
        final float foldX = width * (1 - mPercent);
        final float backLeft = width * (1 - 2 * mPercent);

        if (backLeft > 0) {
            int save = canvas.save();
            canvas.clipRect(0, 0, backLeft, height);
            super.draw(canvas);
            shadowLeft.setBounds((int) backLeft - shadowWidthLeft, 0, (int) backLeft, height);
            shadowLeft.draw(canvas);
            canvas.restoreToCount(save);
        }

        // The back: paper with the page showing through, mirrored about the fold.
        mBackRect.set((int) Math.max(0, backLeft), 0, (int) foldX, height);
        int save = canvas.save();
        canvas.clipRect(mBackRect);
        canvas.drawRect(mBackRect, paint);
        canvas.saveLayer(mBackRect.left, mBackRect.top, mBackRect.right, mBackRect.bottom, mPaint);
        mMatrix.setScale(-1, 1, foldX, 0);
        canvas.concat(mMatrix);
        super.draw(canvas);
        canvas.restoreToCount(save);
        shadowCurlRight.setBounds((int) foldX - shadowWidthCurl, 0, (int) foldX, height);
        shadowCurlRight.draw(canvas);

        // The shadow the turned part casts on the page below.
        shadowRight.setBounds((int) foldX, 0, (int) foldX + shadowWidthRight, height);
        shadowRight.draw(canvas);
    }

}
