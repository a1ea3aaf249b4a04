/*
 * Turns a string with <b> and <i> markup into a Spannable. Tags are stripped to form the shown
 * text, and each tag pair found in the raw string is mapped to cleaned-text offsets and given a
 * bold or italic StyleSpan.
 */
package com.valletix.xs_evaluatekit.util

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

object HtmlLabel2Text {
    fun applyStyles(inputText: String): Spannable {
        val trimmedText = inputText.trim()
        // 清洗后的纯文本
        val cleanText = trimmedText.replace(Regex("<[^>]+>"), "") + " "
        val spannable = SpannableString(cleanText)

        applyTagStyle(spannable, trimmedText, "<b>", "</b>", Typeface.BOLD)
        applyTagStyle(spannable, trimmedText, "<i>", "</i>", Typeface.ITALIC)

        return spannable
    }

    private fun applyTagStyle(spannable: Spannable, inputText: String, startTag: String, endTag: String, style: Int) {
        var searchIndex = 0
        // Each start tag pairs with the first end tag after it, and a start tag with no later end
        // tag ends the loop.
        while (true) {
            val startTagIndex = inputText.indexOf(startTag, searchIndex)
            if (startTagIndex == -1) break

            val startContentIndex = startTagIndex + startTag.length
            val endTagIndex = inputText.indexOf(endTag, startContentIndex)
            if (endTagIndex == -1) break

            // 将原始索引转换为清洗后的索引
            val start = originalToCleanIndex(inputText, startTagIndex)
            // For "a<b>cd</b>", the start tag at 1 maps to 1 and the end tag at 6 maps to 3, so
            // the span covers "cd" in "acd ".
            val end = originalToCleanIndex(inputText, endTagIndex)

            spannable.setSpan(StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // 更新搜索位置为结束标签的位置之后，继续查找下一个相同标签
            searchIndex = endTagIndex + endTag.length
        }
    }

    // 计算original中originalIndex之前去掉标签后的字符数，即对应的清洗后索引
private fun originalToCleanIndex(original: String, originalIndex: Int): Int {
    var cleanPos = 0
    var i = 0
    while (i < originalIndex) {
        if (original[i] == '<') {
            // 跳过标签内容
            while (original[i] != '>') {
                i++
            }
        } else {
            cleanPos++
        }
        i++
    }
    return cleanPos
}
}
