/*
 * Names which blank page fills out a two-page spread, with checks grouping the middle and end
 * cases.
 */
package com.renvatec.sdk.bookreader.constant

/**
 * 双页显示时补齐的空白页：书首、书中或书尾
 */
enum class FillPageType {
    START,
    MIDDLE,
    END
}

/**
 * 中间或尾页填充页
 */
val FillPageType.isMiddleOrEnd: Boolean
    get() = this == FillPageType.MIDDLE || this == FillPageType.END

/**
 * 首页填充页
 */
val FillPageType.isStartPage: Boolean
    get() = this == FillPageType.START
