/*
 * Holds one paragraph-level evaluation result: numeric scores, timing values, and nested info,
 * rhythm, statistics and detail beans. The JsonClass annotation has Moshi generate its adapter.
 * Every property has a default, so JSON missing any field still decodes, with absent numbers as 0
 * and absent objects or lists as null.
 */
package com.valletix.xs_evaluatekit.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResultBeanParagraph (
        var fluency: Int = 0,
        var useref: Int = 0,
        var version: String? = null,
        var rank: Int = 0,
        var res: String? = null,
        var tone: Int = 0,
        var phn: Int = 0,
        var integrity: Int = 0,
        var pron: Int = 0,
        var delaytime: Int = 0,
        var textmode: Int = 0,
        var systime: Int = 0,
        var pretime: Int = 0,
        var info: InfoBean? = null,
        var usehookw: Int = 0,
        var overall: Int = 0,
        var rhythm: RhythmBean? = null,
        var wavetime: Long = 0,
        var accuracy: Int = 0,
        var forceout: Int = 0,
        var precision: Int = 0,
        var statics: List<StaticsBean?>? = null,
        var details: List<ParagraphDetailsBean?>? = null
)
