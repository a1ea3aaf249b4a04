package com.renvatec.sdk.widgets

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Styles parts of [content] and shows it on this TextView with [SpannableBuilder.build].
 */
fun TextView.builderSpannable(content: String): SpannableBuilder = SpannableBuilder(this, content)

/**
 * Each part is looked up after the previous one, so repeated words are styled in their order.
 */
class SpannableBuilder(private val textView: TextView, private val content: String) {
    private val spannable = SpannableString(content)
    private var cursor = 0

    fun setSpan(target: String, color: Int, textSizePx: Int): SpannableBuilder =
        span(target, ForegroundColorSpan(color), AbsoluteSizeSpan(textSizePx))

    fun setSpanColor(target: String, color: Int): SpannableBuilder = span(target, ForegroundColorSpan(color))

    fun setSpanSize(target: String, textSizePx: Int): SpannableBuilder = span(target, AbsoluteSizeSpan(textSizePx))

    fun build() {
        textView.text = spannable
    }

    private fun span(target: String, vararg spans: Any): SpannableBuilder {
        if (target.isEmpty()) return this
        val start = content.indexOf(target, cursor).takeIf { it >= 0 } ?: return this
        val end = start + target.length
        spans.forEach { spannable.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        cursor = end
        return this
    }
}
