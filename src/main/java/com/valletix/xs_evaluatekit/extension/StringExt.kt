package com.valletix.xs_evaluatekit.extension

import com.valletix.xs_evaluatekit.util.HtmlLabel2Text

/**
 * 展示文本：<b>、<i> 标签转为粗体、斜体
 */
fun String.getHandledShowText(): CharSequence = HtmlLabel2Text.applyStyles(this)

/**
 * 去掉展示文本中的标签与转义符号，得到评测文本
 */
fun String.removeSpecialSymbol(): String =
    replace(Regex("<[^>]+>"), "")
        .replace("&nbsp;", " ")
        .replace(Regex("&[a-zA-Z]+;"), "")
        .trim()

/**
 * 去掉方括号，保留其中的文字
 */
fun String.replaceSquareBrackets(): String = replace("[", "").replace("]", "")
