/*
 * Holds a page element whose bounds are stored as fractions of the page, and maps them to pixel
 * coordinates of its scaled bitmap. getShowRect returns the same rectangle as getRectFromBitmap,
 * and the transient fields hold runtime state that serialization skips.
 */
package com.renvatec.sdk.bookreader.data

import android.graphics.Bitmap
import android.graphics.RectF

abstract class BaseElementInfo(
    open val id: Int,
    open val left: Float,
    open val top: Float,
    open val right: Float,
    open val bottom: Float,
) {
    val percentRect: RectF
        get() = RectF(left, top, right, bottom)

    /**
     * 在Bitmap中的矩形坐标
     */
    fun getRectFromBitmap(rectF: RectF? = null): RectF {
        // Reuses the caller's RectF when one is given, so repeated calls can avoid allocating.
        val rect = rectF ?: RectF()
        val bitmap = scaleBitmap
        if (bitmap == null) {
            // With no scaled bitmap, the result is an empty rect, so old coordinates are not left
            // in a reused RectF.
            rect.setEmpty()
        } else {
            // 百分比坐标换算为Bitmap中的像素坐标
            rect.set(
                left * bitmap.width,
                top * bitmap.height,
                right * bitmap.width,
                bottom * bitmap.height
            )
        }
        return rect
    }

    /**
     * 展示在屏幕界面的矩形坐标
     */
    fun getShowRect(rectF: RectF? = null): RectF {
        return getRectFromBitmap(rectF)
    }

    /**
     * 缩放后的Bitmap
     */
    @Transient
    open var scaleBitmap: Bitmap? = null


    @Transient
    open var bookPage: BookPage? = null

    @Transient
    var isDone = false
}
