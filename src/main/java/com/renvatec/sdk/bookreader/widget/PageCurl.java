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
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.util.Consumer;

import com.fort.andJni.JniLib1789960911;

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
        return JniLib1789960911.cI(context,dpVal,813);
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
    private final static int[] gradientColors1 = {0x00cecece, 0x804d4d4d};
    /**
     * Static drawables are shared by every PageCurl instance, so their bounds and state are common
     * to all of them.
     */
    private final static GradientDrawable shadowLeft = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, gradientColors1);

    static {
        shadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    private final int shadowWidthLeft;


    private final static GradientDrawable shadowRight = new GradientDrawable(
            GradientDrawable.Orientation.RIGHT_LEFT, gradientColors1);

    static {
        shadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    private final int shadowWidthRight;

    /**
     * Alpha rises from 0 through 1, 3 and 7 to 0x63 (99), so this shadow stays faint until its far
     * end.
     */
    private final static int[] gradientColors2 = {0x00333333, 0x01333333, 0x03333333, 0x07ffffff, 0x63333333};
    private final static GradientDrawable shadowCurlRight = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, gradientColors2);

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

        ColorMatrix __ColorMatrix = new ColorMatrix();
        __ColorMatrix.set(colorMatrixValues);
        ColorMatrixColorFilter __ColorMatrixColorFilter = new ColorMatrixColorFilter(__ColorMatrix);
        mPaint = new Paint();
        mPaint.setColorFilter(__ColorMatrixColorFilter);
        mBackRect = new Rect();
    }

    private float mPercent;
    private float multi;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private ClickReadPhotoView leftClickReadView;
    private ClickReadPhotoView rightClickReadView;
    private boolean mIsForeground;

    public void setState(final boolean isForeground, float percent) {
        JniLib1789960911.cV(this,isForeground,percent,812);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return JniLib1789960911.cZ(this,ev,809);
    }

    private float startX = 0, startY = 0;

    private int state = 0;

    private boolean parentCanConsumer = false;

    @Override
    public void accept(Boolean aBoolean) {
        JniLib1789960911.cV(this,aBoolean,808);
    }

    private void findConsumerContainer(final ViewGroup viewGroup) {
    }

    @Override
    protected void onFinishInflate() {
        JniLib1789960911.cV(this,811);
    }

    @Override
    public void draw(final Canvas canvas) {
        JniLib1789960911.cV(this,canvas,810);
    }

}
