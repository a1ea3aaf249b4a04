package com.renvatec.sdk.bookreader.widget.reader.translation

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible

/**
 * The bar under a split long sentence with its single-sentence loop switch: while the loop is on
 * (and the bar is shown), a finished sentence stays the current one and plays again.
 */
class SplittingSentenceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private var loop = false
    private val loopView = TextView(context).apply {
        gravity = Gravity.CENTER
        text = "单句循环"
        setOnClickListener {
            loop = !loop
            isSelected = loop
        }
    }

    init {
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
        addView(loopView)
    }

    fun isLoop(): Boolean = loop && isVisible
}
