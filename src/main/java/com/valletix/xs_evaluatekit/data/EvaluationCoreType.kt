/*
 * Nine evaluation kinds, English and Chinese. coreType holds a dotted name, and only CHINESE_RAW
 * ends in raw rather than score.
 */
package com.valletix.xs_evaluatekit.data

/**
 * 评测类型，coreType 为评测内核的类型名
 */
enum class EvaluationCoreType(val coreType: String) {
    ENGLISH_WORD("en.word.score"),
    ENGLISH_SENTENCE("en.sent.score"),
    ENGLISH_ALPHA("en.alpha.score"),
    ENGLISH_PRED("en.pred.score"),
    CHINESE_SENT("cn.sent.score"),
    CHINESE_PRED("cn.pred.score"),
    CHINESE_WORD("cn.word.score"),
    CHINESE_POET("cn.poet.score"),
    CHINESE_RAW("cn.sent.raw")
}
