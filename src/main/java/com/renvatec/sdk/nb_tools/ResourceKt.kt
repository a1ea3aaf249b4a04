/*
 * Resource, unit and view helpers: colour, drawable and dimension lookups, dp/sp/px conversions,
 * screen and window positions, one-shot layout callbacks and an explicit wrap-content measure.
 * Tablet detection drives the tablet conversions: isTablet asks getScreenLayoutSize, which on API
 * 24+ recomputes the size class from pixel size and the device's default density whenever the
 * current density differs from it. No helper keeps state between calls.
 */
package com.renvatec.sdk.nb_tools

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import java.lang.reflect.Method

fun Context.getColorRes(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/**
 * The !! turns a null drawable from ContextCompat into a NullPointerException.
 */
fun Context.getDrawableRes(@DrawableRes drawableRes: Int): Drawable = ContextCompat.getDrawable(this, drawableRes)!!

/**
 * 获取float类型配置值
 */
fun Context.getFloatDimensValue(@DimenRes dimenId: Int): Float = TypedValue().also { resources.getValue(dimenId, it, true) }.float

/**
 * 获取屏幕坐标点
 */
fun View.getLocationOnScreenSize(): Pair<Int, Int> = IntArray(2).also { getLocationOnScreen(it) }.let { it[0] to it[1] }

/**
 * 获取窗口坐标点
 */
fun View.getLocationOnWindowSize(): Pair<Int, Int> = IntArray(2).also { getLocationInWindow(it) }.let { it[0] to it[1] }

fun Context.getPxWithDp(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

/**
 * 是否是平板设备
 */
fun Context.isTablet(): Boolean =
    (getScreenLayoutSize(resources) and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

/**
 * Without this JVM name, this function and the Context.isTablet extension would both compile to a
 * static isTablet(Context) and clash.
 */
@JvmName("isTabletContext")
fun isTablet(context: Context): Boolean = context.isTablet()

/**
 * 获取手动设置的自定义属性值
 */
@SuppressLint("Recycle")
fun AttributeSet?.parseAttrs(context: Context, attrs: IntArray, block: (TypedArray) -> Unit) =
    context.obtainStyledAttributes(this, attrs).also(block).recycle()

/**
 * Example: 300 px at density 3.0 gives 100 dp.
 */
fun Context.px2dp(pxValue: Float): Float = pxValue / resources.displayMetrics.density

@Suppress("DEPRECATION")
fun Context.px2sp(pxValue: Float): Float = pxValue / resources.displayMetrics.scaledDensity

/**
 * applyDimension multiplies by the scaled density, so the user's font size setting changes the
 * result.
 */
fun Context.sp2px(spValue: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, resources.displayMetrics)

/**
 * Sizes are laid out for phones; on a tablet they grow by [TABLET_SCALE] (the reader's own
 * tablet/phone ratio, 14sp against 10sp).
 */
fun Context.tabletDp2px(dpValue: Float): Float = dp2px(this, if (isTablet()) dpValue * TABLET_SCALE else dpValue)

/**
 * Renamed for the same JVM signature clash as isTabletContext.
 */
@JvmName("tabletDp2pxContext")
fun tabletDp2px(context: Context, dpValue: Float): Float = context.tabletDp2px(dpValue)

/**
 * Example: 10 dp on a tablet becomes 14 dp before dp2px, so 28 px at density 2.0; on a phone it
 * stays 20 px.
 */
private const val TABLET_SCALE = 1.4f

/**
 * sp转px
 */
fun Context.tabletSp2px(spValue: Float): Float = sp2px(if (isTablet()) spValue * TABLET_SCALE else spValue)

/**
 * 监听布局加载完成回调
 */
fun View.addViewTreeObserver(block: () -> Unit) {
    // Constructing the listener is enough, because it registers itself in its init block.
    GlobalLayoutListener(this, block)
}

/**
 * Example: 10 dp at density 2.75 gives 27.5 px; the result is not rounded.
 */
fun dp2px(context: Context, dpValue: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics)

/**
 * 手动使View测量整个content
 */
fun View.manualWrapMeasure(width: Int = -1, height: Int = -1) {
    // -1 leaves the side unbounded; any other value is the most the content may take.
    fun spec(size: Int) = if (size == -1) View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        else View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST)
    // Only measures: the results land in measuredWidth and measuredHeight, and the view is not
    // positioned.
    measure(spec(width), spec(height))
}

/** Unbounded measure, for a reference such as `view.apply(::manualWrapMeasure)`. */
fun manualWrapMeasure(view: View) = view.manualWrapMeasure()

/**
 * 按默认显示密度计算屏幕尺寸等级，密度未被修改时返回系统配置的screenLayout
 */
private fun getScreenLayoutSize(resources: Resources): Int {
    // DENSITY_DEVICE_STABLE, read by getDefaultDisplayDensity, exists only from API 24, so older
    // versions use the configured screenLayout directly.
    if (Build.VERSION.SDK_INT > 23) {
        val defaultDisplayDensity = getDefaultDisplayDensity()
        val densityDpi = Resources.getSystem().displayMetrics.densityDpi
        val scale = defaultDisplayDensity / 160.0f
        // The positive check also skips the -1 that getInitialDisplayDensity returns on failure.
        if (defaultDisplayDensity != densityDpi && defaultDisplayDensity > 0 && !(scale <= 0.0f)) {
            val displayMetrics = resources.displayMetrics
            val widthPixels = displayMetrics.widthPixels
            val heightPixels = displayMetrics.heightPixels
            // Sides are converted to dp at the default density. Example: 1080x2340 px with a
            // default density of 480 gives a scale of 3.0 and 360x780 dp, so the result is 2 even
            // when the current density is 420.
            val shortSide = minOf(widthPixels, heightPixels) / scale
            val longSide = maxOf(widthPixels, heightPixels) / scale
            // isTablet compares these values with SCREENLAYOUT_SIZE_LARGE, which is 3, so only the
            // first two branches count as tablet.
            if (shortSide >= 720.0f && longSide >= 960.0f) {
                return 4
            }
            if (shortSide >= 480.0f && longSide >= 640.0f) {
                return 3
            }
            if (shortSide >= 320.0f && longSide >= 426.0f) {
                return 2
            }
            return 1
        }
        return resources.configuration.screenLayout
    }
    return resources.configuration.screenLayout
}

private fun getDefaultDisplayDensity(): Int {
    // When the stable density reads 160, the initial density of display 0 is read instead.
    if (DisplayMetrics.DENSITY_DEVICE_STABLE == 160) {
        return getInitialDisplayDensity()
    }
    return DisplayMetrics.DENSITY_DEVICE_STABLE
}

/**
 * 通过反射读取默认显示器的初始密度，失败时返回-1
 */
private fun getInitialDisplayDensity(): Int {
    return try {
        val windowManagerGlobal = Class.forName("android.view.WindowManagerGlobal")
        val serviceMethod: Method = windowManagerGlobal.getMethod("getWindowManagerService")
        serviceMethod.isAccessible = true
        val windowManagerService = serviceMethod.invoke(windowManagerGlobal)
        val densityMethod: Method = windowManagerService!!.javaClass.getMethod("getInitialDisplayDensity", Int::class.javaPrimitiveType)
        densityMethod.isAccessible = true
        densityMethod.invoke(windowManagerService, 0) as Int
    } catch (e: Exception) {
        // Missing classes or methods, a null service hitting the !!, or a failed Int cast all land
        // here.
        e.printStackTrace()
        -1
    }
}
