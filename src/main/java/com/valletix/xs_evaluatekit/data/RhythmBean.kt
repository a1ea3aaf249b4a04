/*
 * Plain data holder for four Int scores, each defaulting to zero.
 */
package com.valletix.xs_evaluatekit.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RhythmBean(
    var stress: Int = 0,
    var overall: Int = 0,
    var sense: Int = 0,
    var tone:Int = 0
)
