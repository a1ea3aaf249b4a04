package com.renvatec.sdk.bookreader.data

import android.graphics.RectF

/**
 * showRect is a mutable RectF; changing it alters this tag's equals and hashCode.
 */
data class RepeatFlagTag(
    //绘制在屏幕上的位置（绝对坐标）
    val showRect: RectF,
    //标志的位置 true：开始 false：结束
    val start: Boolean
)
