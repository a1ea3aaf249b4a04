/*
 * Text helpers for speech evaluation. An instance remembers, through updateSourceMap, the letters
 * in a text and their spoken names, and convertAlpha then spells a string with those names;
 * updateSourceMap must therefore run first on text holding the same letters. replaceAlpha turns
 * each run of non-letters into one space, so "it's OK!" becomes "it s OK". The companion checks
 * the caller's package name, builds recording paths and converts pinyin tone digits.
 */
package com.valletix.xs_evaluatekit

import android.content.Context
import java.io.File

/**
 * 评测工具类：字母评测文本转换、录音路径、原音原字（拼音）处理、调用者校验
 */
class EvaluationUtil {

    // 评测文本中的字母及其读音
    private val sourceMap = LinkedHashMap<Char, String>()

    /**
     * 记录评测文本中每个字母的读音
     */
    fun updateSourceMap(text: String) {
        sourceMap.clear()
        for (c in text) {
            // Keys keep their case while the lookup is lowercase, so 'H' and 'h' both map to
            // "aitch". After "Hi", convertAlpha("Hi") gives "aitch i". Characters without a name
            // are skipped.
            LETTER_NAMES[c.lowercaseChar()]?.let { sourceMap[c] = it }
        }
    }

    /**
     * 非字母替换为空格，没有字母时返回 null
     */
    fun replaceAlpha(text: String): String? =
        text.replace(Regex("[^A-Za-z]+"), " ").trim().ifEmpty { null }

    /**
     * 字母转为其读音，如 "A b" -> "a bee"
     */
    fun convertAlpha(text: String): String =
        text.mapNotNull { sourceMap[it] }.joinToString(" ")

    companion object {
        // 评测内核授权的应用包名（随 app key 下发），此处为占位
        private const val LICENSED_PACKAGE = "YOUR_LICENSED_PACKAGE"

        private val LETTER_NAMES: Map<Char, String> = mapOf(
            'a' to "a", 'b' to "bee", 'c' to "see", 'd' to "dee", 'e' to "e", 'f' to "ef",
            'g' to "gee", 'h' to "aitch", 'i' to "i", 'j' to "jay", 'k' to "kay", 'l' to "el",
            'm' to "em", 'n' to "en", 'o' to "o", 'p' to "pee", 'q' to "cue", 'r' to "ar",
            's' to "ess", 't' to "tee", 'u' to "you", 'v' to "vee", 'w' to "double you",
            'x' to "ex", 'y' to "why", 'z' to "zed"
        )

        // 带声调的拼音韵母，下标为声调 1-4
        private val TONE_MARKS: Map<Char, String> = mapOf(
            'a' to "āáǎà", 'o' to "ōóǒò", 'e' to "ēéěè",
            'i' to "īíǐì", 'u' to "ūúǔù", 'ü' to "ǖǘǚǜ"
        )

        // Every marked vowel in one string, for the membership test in isRaw.
        private val TONED_VOWELS: String = TONE_MARKS.values.joinToString("")

        /**
         * 调用者校验：只有评测内核授权的应用可以使用评测
         */
        fun verifyCaller(context: Context): Boolean =
            context.packageName == LICENSED_PACKAGE

        /**
         * 录音保存路径：base（为空时为应用缓存下的 evaluation 目录）下以时间命名的 wav 文件，
         * 目录无法创建时返回 null
         */
        fun initWavPath(context: Context, base: File?): String? {
            val dir = base ?: File(context.cacheDir, "evaluation")
            // exists is checked first because mkdirs returns false for a directory that is already
            // there.
            if (!dir.exists() && !dir.mkdirs()) {
                return null
            }
            return File(dir, "${System.currentTimeMillis()}.wav").absolutePath
        }

        /**
         * 原音原字：数字声调的拼音转为带声调符号的拼音，如 "hao3" -> "hǎo"、"lv4" -> "lǜ"
         */
        fun convertRawWord(word: String): String {
            val tone = word.lastOrNull()?.digitToIntOrNull()
            // The digit is dropped even for tones 0 or 5, so "ma5" becomes "ma". 'v' is written as
            // 'ü'.
            val syllable = (if (tone != null) word.dropLast(1) else word).replace('v', 'ü')
            if (tone == null || tone !in 1..4) {
                return syllable
            }
            // a、e 优先标调，ou 标在 o 上，其余标在最后一个韵母上
            val index = when {
                syllable.contains('a') -> syllable.indexOf('a')
                syllable.contains('e') -> syllable.indexOf('e')
                syllable.contains("ou") -> syllable.indexOf('o')
                else -> syllable.indexOfLast { it in TONE_MARKS.keys }
            }
            if (index < 0) {
                return syllable
            }
            // "liu2" has no a, e or ou, so the last vowel, u, takes the second mark and gives
            // "liú".
            val marked = TONE_MARKS.getValue(syllable[index])[tone - 1]
            return syllable.substring(0, index) + marked + syllable.substring(index + 1)
        }

        /**
         * 是否为原音原字（拼音）文本：不含汉字，且带声调的拼音
         */
        fun isRaw(text: String): Boolean {
            if (text.any { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN }) {
                return false
            }
            // Marked vowels, or letters ending in a digit 1 to 5 at a word boundary, count. So
            // "ni3 hao3" and "nǐ hǎo" are raw, but "hello" is not.
            return text.any { it in TONED_VOWELS } || Regex("[a-zü]+[1-5]\\b").containsMatchIn(text)
        }
    }
}
