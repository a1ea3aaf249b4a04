package com.valletix.xs_evaluatekit.data

/**
 * 流利度
 */
data class FluencyBean(
    var overall: Float = 0f
)
