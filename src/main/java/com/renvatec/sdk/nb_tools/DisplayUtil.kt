/*
 * Reads window, screen and display sizes, orientation and screen shape for a Context or Activity.
 * On API 30 and up the size getters use the platform WindowManager metrics; below that they use
 * the Jetpack WindowMetricsCalculator. The screen getters measure an Activity first, and a zero
 * result falls back to the window service or to DisplayMetrics. getMetrics and getRealMetrics read
 * the current Display and fall back to resources.displayMetrics when there is none. Null receivers
 * give 0.
 */
package com.renvatec.sdk.nb_tools

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import androidx.window.layout.WindowMetricsCalculator
import java.util.Locale

// Android 11 及以上只对 Activity 直接取 display，其余 Context 通过 WindowManager 获取
@Suppress("DEPRECATION")
private fun Context.getCurrentDisplay(): Display? {
    return if (Build.VERSION.SDK_INT >= 30) {
        if (this is Activity) {
            display
        } else {
            (this.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay
        }
    } else {
        (this.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay
    }
}

/**
 * 获取窗口宽度
 */
fun Activity?.getWindowWidth(): Int {
    // A null Activity gives 0. The value is the bounds of the app's current window, which in
    // split-screen can be smaller than the screen.
    if (this == null) return 0
    return if (Build.VERSION.SDK_INT >= 30) {
        windowManager.currentWindowMetrics.bounds.width()
    } else {
        WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this).bounds.width()
    }
}

/**
 * 获取窗口高度
 */
fun Activity?.getWindowHeight(): Int {
    // Same split by API level as getWindowWidth, applied to the height.
    if (this == null) return 0
    return if (Build.VERSION.SDK_INT >= 30) {
        windowManager.currentWindowMetrics.bounds.height()
    } else {
        WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this).bounds.height()
    }
}

/**
 * 获取屏幕宽度
 */
fun Context?.getScreenWidth(): Int {
    if (this == null) return 0
    var width = 0
    // Only an Activity is measured by its current window; for any other Context the width stays 0,
    // which forces the fallback below.
    if (this is Activity) {
        width = if (Build.VERSION.SDK_INT >= 30) {
            windowManager.currentWindowMetrics.bounds.width()
        } else {
            WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this).bounds.width()
        }
    }
    // On API 30 and up the fallback asks this Context's window service; below that it uses
    // getMetrics, which reads the current Display or resources.displayMetrics.
    if (width == 0) {
        return if (Build.VERSION.SDK_INT >= 30) {
            (getSystemService(Context.WINDOW_SERVICE) as WindowManager).currentWindowMetrics.bounds.width()
        } else {
            getMetrics().widthPixels
        }
    }
    return width
}

/**
 * 获取屏幕高度
 */
fun Context?.getScreenHeight(): Int {
    if (this == null) return 0
    var height = 0
    // Mirrors getScreenWidth step for step, taking heights instead of widths.
    if (this is Activity) {
        height = if (Build.VERSION.SDK_INT >= 30) {
            windowManager.currentWindowMetrics.bounds.height()
        } else {
            WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this).bounds.height()
        }
    }
    if (height == 0) {
        return if (Build.VERSION.SDK_INT >= 30) {
            (getSystemService(Context.WINDOW_SERVICE) as WindowManager).currentWindowMetrics.bounds.height()
        } else {
            getMetrics().heightPixels
        }
    }
    return height
}

/**
 * 获取屏幕真实宽度
 */
fun Context?.getScreenRealWidth(): Int {
    if (this == null) return 0
    var width = 0
    // Maximum window metrics give the largest window the display allows, so unlike getScreenWidth
    // the result ignores the current window size; before API 30 the fallback is getRealMetrics.
    if (this is Activity) {
        width = if (Build.VERSION.SDK_INT >= 30) {
            windowManager.maximumWindowMetrics.bounds.width()
        } else {
            WindowMetricsCalculator.getOrCreate().computeMaximumWindowMetrics(this).bounds.width()
        }
    }
    if (width == 0) {
        return if (Build.VERSION.SDK_INT >= 30) {
            (getSystemService(Context.WINDOW_SERVICE) as WindowManager).maximumWindowMetrics.bounds.width()
        } else {
            getRealMetrics().widthPixels
        }
    }
    return width
}

/**
 * 获取屏幕真实高度
 */
fun Context?.getScreenRealHeight(): Int {
    if (this == null) return 0
    var height = 0
    // Mirrors getScreenRealWidth step for step, taking heights instead of widths.
    if (this is Activity) {
        height = if (Build.VERSION.SDK_INT >= 30) {
            windowManager.maximumWindowMetrics.bounds.height()
        } else {
            WindowMetricsCalculator.getOrCreate().computeMaximumWindowMetrics(this).bounds.height()
        }
    }
    if (height == 0) {
        return if (Build.VERSION.SDK_INT >= 30) {
            (getSystemService(Context.WINDOW_SERVICE) as WindowManager).maximumWindowMetrics.bounds.height()
        } else {
            getRealMetrics().heightPixels
        }
    }
    return height
}

/**
 * 获取无虚拟按键屏幕高度
 */
fun Context.getScreenHeightNoNavigation(): Int {
    // Reads getMetrics, not getRealMetrics, so it takes the same path as the getScreenHeight
    // fallback below API 30.
    return getMetrics().heightPixels
}

/**
 * 获取屏幕宽高（不包含虚拟导航栏）
 * @param configuration 当前配置 ，根据为横竖屏，宽高会颠倒
 * @return <width, height>
 */
fun Context.getScreenSize(
    configuration: Configuration
): Pair<Int, Int> {
   // Metrics of 1080x2340 give (2340, 1080) in landscape and (1080, 2340) in any other
   // orientation, whichever way the metrics themselves are reported.
   val metrics = getMetrics()
   val long = maxOf(metrics.widthPixels, metrics.heightPixels)
   val short = minOf(metrics.widthPixels, metrics.heightPixels)
   return if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) long to short else short to long
}

/**
 * 指定了竖屏展示
 */
fun isFixedOrientationPortrait(orientation: Int): Boolean {
   // Only these four constants count; sensor-driven or unspecified values such as
   // SCREEN_ORIENTATION_SENSOR return false here and in isFixedOrientationLandscape.
   return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
       orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ||
       orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ||
       orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
}

/**
 * 指定了横屏展示
 */
fun isFixedOrientationLandscape(orientation: Int): Boolean {
   return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
       orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
       orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
       orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
}

fun screenIsHorizontal(context: Context): Boolean {
   // screenIsHorizontal and screenIsVertical can both be false when the configuration orientation
   // is ORIENTATION_UNDEFINED.
   return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

fun Context.screenIsVertical(): Boolean {
   return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}

/**
 * 获取屏幕物理尺寸 英寸
 */
fun Context.getScreenPhysicSize(): Double {
    // Int divided by Float dpi gives inches. For example, 1080x2400 at 400 dpi gives 2.7 and 6.0,
    // and sqrt(7.29 + 36) rounds to 6.58.
    val x = Math.pow((getScreenRealWidth() / getRealMetrics().xdpi).toDouble(), 2.0)
    val y = Math.pow((getScreenRealHeight() / getRealMetrics().ydpi).toDouble(), 2.0)
    return String.format(Locale.US, "%.2f", Math.sqrt(x + y)).toDouble()
}

/**
 * @return 是否全面屏
 */
fun Context.isAllScreenDevice(): Boolean {
 // Full-screen phones are taller than 18:9 (long side / short side >= 1.97).
 val metrics = getRealMetrics()
 // For example, 1080x2340 gives about 2.17 and returns true, 1080x1920 gives about 1.78 and
 // returns false, and a zero short side returns false before any division.
 val short = minOf(metrics.widthPixels, metrics.heightPixels)
 return short > 0 && maxOf(metrics.widthPixels, metrics.heightPixels).toFloat() / short >= 1.97f
}

/**
 * Display.getMetrics fills a fresh DisplayMetrics; resources.displayMetrics is used when no
 * Display is found.
 */
@Suppress("DEPRECATION")
private fun Context.getMetrics(): DisplayMetrics {
    return getCurrentDisplay()?.let { display -> DisplayMetrics().also { display.getMetrics(it) } } ?: resources.displayMetrics
}

/**
 * Display.getRealMetrics reports the full display size without subtracting system decorations,
 * with the same resources.displayMetrics fallback.
 */
@Suppress("DEPRECATION")
fun Context.getRealMetrics(): DisplayMetrics {
    return getCurrentDisplay()?.let { display -> DisplayMetrics().also { display.getRealMetrics(it) } } ?: resources.displayMetrics
}
