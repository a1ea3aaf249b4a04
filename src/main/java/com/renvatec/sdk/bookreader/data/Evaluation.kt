/*
 * Holds one evaluated text item with its scores and results. audio_start sits outside the
 * constructor, so data-class equality, copy and toString ignore it.
 */
package com.renvatec.sdk.bookreader.data

import com.valletix.xs_evaluatekit.data.EvalResult
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Evaluation(
    var id: Int = 0,
    var evaluation: String? = null,
    var text: String? = null,
    var trans: String? = null,
    var audio_end: Long = 0,
    var followScore: Float? = null,
    var reciteScore: Float? = null,
    var followEvaluation: EvalResult? = null,
    var reciteEvaluation: EvalResult? = null
) {
    var audio_start: Float = 0f

    // 计算音频时长
    val audioDuration: Long
        get() {
            // The Long minus Float subtraction yields a Float that is truncated toward zero; for
            // example, audio_end 5 and audio_start 2.5 give 2.
            return (audio_end - audio_start).toLong() // 计算时长
        }
}
