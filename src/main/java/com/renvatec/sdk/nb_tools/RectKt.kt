package com.renvatec.sdk.nb_tools

import android.graphics.RectF

/**
 * 按缩放比例放大后的新矩形
 */
fun RectF.offSetAndMultiply(scale: Float): RectF = RectF(left * scale, top * scale, right * scale, bottom * scale)
