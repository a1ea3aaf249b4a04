/*
 * Turns tagged text into a Spannable by stripping every tag from the trimmed input and then laying
 * bold and italic spans over the stripped text. Each span is found by scanning the raw input for a
 * tag pair and mapping its raw indices to stripped ones by counting characters that lie outside
 * tags.
 */
package com.renvatec.sdk.nb_tools

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

/**
 * Html标签转Spannable
 */
object HtmlLabel2Text {
    /**
     * 应用样式并返回去除所有HTML标签的文本
     */
    fun applyStyles(inputText: String): Spannable {
        // 删除首尾多余字符
        val trimmedInput = inputText.trim()
        // 先去除所有HTML标签，得到干净文本
        val cleanText = trimmedInput.replace(Regex("<[^>]+>"), "") + " "
        // A space is appended after stripping, so the Spannable is one character longer than the
        // tag-free text.
        val spannable = SpannableString(cleanText)

        // 应用粗体
        applyTagStyle(spannable, trimmedInput, "<b>", "</b>", Typeface.BOLD)
        // 应用斜体
        applyTagStyle(spannable, trimmedInput, "<i>", "</i>", Typeface.ITALIC)
        return spannable

    }

    /**
     * 应用标签样式（粗体、斜体等）
     */
    private fun applyTagStyle(
        spannable: Spannable,
        inputText: String,
        startTag: String,
        endTag: String,
        style: Int
    ) {
        var startIndex = 0
        while (true) {
            val tagStart = inputText.indexOf(startTag, startIndex)
            if (tagStart == -1) break

            // The end tag is searched only after its start tag, and a start tag with no matching
            // end stops the scan.
            val tagEnd = inputText.indexOf(endTag, tagStart + startTag.length)
            if (tagEnd == -1) break

            // 计算样式在净文本中的位置
            val spanStart = originalToCleanIndex(inputText, tagStart)
            // For example, with "a<b>bc</b>" the start index 1 maps to 1 and the end index 6 maps
            // to 3, so the span covers "bc".
            val spanEnd = originalToCleanIndex(inputText, tagEnd)

            // 应用样式
            spannable.setSpan(
                StyleSpan(style),
                spanStart,
                spanEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            startIndex = tagEnd + endTag.length
        }
    }

    /**
     * 将原始文本中的索引转换为净文本中的索引
     */
    private fun originalToCleanIndex(original: String, originalEnd: Int): Int {
        var originalIndex = 0
        var cleanCharCount = 0

        while (originalIndex < originalEnd) {
            if (original[originalIndex] == '<') {
                // 跳过标签
                while (original[originalIndex] != '>') {
                    originalIndex++
                }
            } else {
                cleanCharCount++
            }
            originalIndex++
        }

        return cleanCharCount
    }
}
