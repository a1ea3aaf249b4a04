/*
 * One word or sentence result read by Moshi. fluency is the only constructor parameter, and every
 * other field is a mutable property that starts at zero or null.
 */
package com.valletix.xs_evaluatekit.data

import com.squareup.moshi.JsonClass

/**
 * 词、句评测内核的结果，由 ResultBeanWordJsonAdapter 读写
 */
@JsonClass(generateAdapter = true)
class ResultBeanWord(
    var fluency: FluencyBean? = null
) {
    var accuracy: Int = 0
    var delaytime: Int = 0
    var details: MutableList<DetailsBean>? = null
    var forceout: Int = 0
    var info: InfoBean? = null
    var integrity: Int = 0
    var overall: Int = 0
    var phn: Int = 0
    var precision: Int = 0
    var pretime: Int = 0
    var pron: Int = 0
    var rank: Int = 0
    var res: String? = null
    var rhythm: RhythmBean? = null
    var statics: MutableList<StaticsBean>? = null
    var systime: Int = 0
    var textmode: Int = 0
    var tone: Int = 0
    var usehookw: Int = 0
    var useref: Int = 0
    var version: String? = null
    /**
     * wavetime is the only Long among the numbers.
     */
    var wavetime: Long = 0
}
