/*
 * Helpers for read-along evaluation. splitEvalSentence picks a start marker and an end marker from
 * a sentence, using removePunctuation to turn punctuation and symbols into spaces. getScoreColor
 * maps a score to one of three ARGB background colors.
 */
package com.renvatec.sdk.bookreader

object BookReaderUtil {

    /**
     * Returns ("", "") for null content, for empty text, for a single one-letter word, and for
     * non-English text shorter than 3 characters once spaces are removed.
     */
    fun splitEvalSentence(
        isEnglishLesson: Boolean,
        isRaw: Boolean,
        content: String?,
    ): Pair<String, String> {
        //获取评测句子
        var subSentence: Pair<String, String> = Pair("", "")
        val sentence = content?.removePunctuation()?.trim()

        if (sentence != null) {
            if (isEnglishLesson || isRaw) {
                // Apostrophes are punctuation here too, so "don't" is split into the two words
                // "don" and "t".
                val words = sentence.split(" ").map { it.trim() }.filter { it.isNotEmpty() }

                subSentence = when {
                    words.size >= 5 -> Pair(
                        words.first().removePunctuation(),
                        words.last().removePunctuation(),
                    )

                    words.size in 2..4 -> Pair(
                        words.first().removePunctuation().first().toString(),
                        words.last().removePunctuation().last().toString(),
                    )

                    // Example: "ok" gives ("o", "k").
                    words.size == 1 && words[0].length >= 2 -> {
                        Pair(
                            words.first().first().toString(),
                            words.first().removePunctuation().last().toString(),
                        )
                    }

                    else -> {
                        subSentence
                    }
                }
            } else {
                // Non-English text is compared character by character. Example: "我 爱 你" becomes
                // "我爱你" and yields ("我", "你").
                val sentenceWithoutSpaces = sentence.replace(" ", "")
                if (sentenceWithoutSpaces.length >= 3) {
                    subSentence = Pair(
                        sentenceWithoutSpaces.first().toString(),
                        sentenceWithoutSpaces.last().toString(),
                    )
                }
            }
        }
        return subSentence
    }

    //除去标点符号
    private fun CharSequence.removePunctuation(): String {
        // Matches every Unicode punctuation and symbol character, one at a time; each becomes a
        // space, not an empty string, so words stay apart.
        val regex = Regex("[\\p{P}\\p{S}]")
        return regex.replace(this, " ")
    }

    /**
     * Example: 59 is FAIL, 60 and 84 are FINE, 85 and above are EXL.
     */
    fun getScoreColor(score: Int): Int {
        // 低于 60 分为红色，60~84 为橙色，85 分及以上为绿色
        return when {
            score < 60 -> SCORE_BG_COLOR_FAIL
            score < 85 -> SCORE_BG_COLOR_FINE
            else -> SCORE_BG_COLOR_EXL
        }
    }

    private const val SCORE_BG_COLOR_FAIL = 0xFFFE555C.toInt()
    private const val SCORE_BG_COLOR_EXL = 0xFF00D1A4.toInt()
    private const val SCORE_BG_COLOR_FINE = 0xFFFEAF5F.toInt()


}
