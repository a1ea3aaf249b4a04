/*
 * One word's score, kept as three nullable strings that start null.
 */
package com.valletix.xs_evaluatekit.data

/**
 * 一个词（字）的得分
 */
class Detail {
    var word: String? = null
    var chWord: String? = null
    var score: String? = null
}
