/*
 * TextView helpers that pick a font by evaluation type and set text styled through
 * HtmlLabel2Text.applyStyles.
 */
package com.renvatec.sdk.nb_tools

import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.renvatec.sdk.sdk_rj.R

const val TYPE_ENGLISH = 1

const val TYPE_RAW = 0

fun TextView.addTypefaceWithEvaluationType(textType: Int?) {
    // A null type or any value other than 0 or 1 clears the typeface.
    when (textType) {
        TYPE_RAW -> typeface = ResourcesCompat.getFont(context, R.font.pinyin)
        // 英文类型保持当前字体
        TYPE_ENGLISH -> {}
        else -> typeface = null
    }
}

fun TextView.setHtmlText(textStr: String) {
    text = HtmlLabel2Text.applyStyles(textStr)
}
