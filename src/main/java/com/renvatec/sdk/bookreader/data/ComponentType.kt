/*
 * Two enums that tag reader components by kind and tap-hint flicker by cause.
 */
package com.renvatec.sdk.bookreader.data

/**
 * 阅读器组件的类型
 */
enum class ComponentType {
    /** 未指定类型的组件 */
    DEFAULT,
    SETTING,
    EVALUATION_FOLLOW,
    EVALUATION_RESULT,
    EVALUATION_SCORES
}

/**
 * 点读区域提示闪烁的原因
 */
enum class TrackTagFlickerType {
    CLICK
}
