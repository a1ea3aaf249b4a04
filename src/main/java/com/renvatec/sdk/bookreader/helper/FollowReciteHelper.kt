/*
 * Extension helpers for the follow-reading and recitation views: a one-based index over total
 * title, per-word score colouring, total and per-sentence scores, and a border for the selected
 * item, plus the wording and asset paths used there. Score colours all come from
 * BookReaderUtil.getScoreColor, and the helpers share no state.
 */
package com.renvatec.sdk.bookreader.helper

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.renvatec.sdk.bookreader.BookReaderUtil
import com.renvatec.sdk.data.EngineType
import com.renvatec.sdk.bookreader.utils.ResourcesUtil
import com.renvatec.sdk.nb_tools.addZeroPrefix
import com.renvatec.sdk.nb_tools.safeToInt
import com.renvatec.sdk.nb_tools.tabletDp2px
import com.renvatec.sdk.sdk_rj.R
import com.renvatec.sdk.widgets.FlatTextView
import com.renvatec.sdk.widgets.builderSpannable
import com.valletix.xs_evaluatekit.data.EvalResult
import kotlin.math.roundToInt

/**
 * index is zero-based and shown one-based, so index 0 of total 12 shows 1 over 12. The slash takes
 * the index's size but the total's colour, and the total alone uses the smaller 10dp size. Colour
 * strings go through Color.parseColor, which throws IllegalArgumentException on a malformed value.
 */
fun TextView.setTitleIndex(index: Int, total: Int, currentColor: String = "#FFFFFF", totalColor: String = "#99FFFFFF") {
    val indexStr = (index + 1).addZeroPrefix()
    val totalStr = total.addZeroPrefix()
    val indexTotalStr = "$indexStr /$totalStr"
    val indexTextSize = context.resources.getDimensionPixelSize(R.dimen.nbsdk_dp_14)
    val totalTextSize = context.resources.getDimensionPixelSize(R.dimen.nbsdk_dp_10)
     
    builderSpannable(indexTotalStr).setSpan(indexStr, Color.parseColor(currentColor), indexTextSize)
        .setSpan("/", Color.parseColor(totalColor), indexTextSize)
        .setSpan(totalStr, Color.parseColor(totalColor), totalTextSize)
        .build()
}

fun TextView.setWordWithScore(result: EvalResult, isEnglish: Boolean) {

    // English takes each detail's word and otherwise chWord, joined by single spaces in detail
    // order.
    val word = result.detail?.joinToString(separator = " ") {
        (if (isEnglish) it.word else it.chWord).toString()
    }
    // A missing detail list or blank text is written as it is, with no colouring.
    if (word.isNullOrBlank()) {
        text = word
        return
    }
    builderSpannable(word).apply {
        result.detail?.forEach {
            val target = (if (isEnglish) it.word else it.chWord).toString()
            // Each word gets the colour of its own score, and a null score counts as 0.
            val color = BookReaderUtil.getScoreColor(it.score?.safeToInt() ?: 0)
            setSpanColor(target, color)
        }
    }.build()
}

/**
 * The score is truncated, not rounded, so 87.9 shows 87 and null shows 0. Only the unit character
 * gets the 20dp size.
 */
fun TextView.setTotalScore(initScore: Float?, ) {
    val score = initScore?.toInt() ?: 0
    setTextColor(BookReaderUtil.getScoreColor(score))
    val textSize = context.resources.getDimensionPixelSize(R.dimen.nbsdk_dp_20)
    builderSpannable("${score}分")
        .setSpanSize("分", textSize)
        .build()
}

/**
 * Only a GradientDrawable background is styled, and any other background becomes null after the
 * assignment. Selected draws a stroke of borderWidthValue tablet-dp in the skin colour, and
 * unselected sets the stroke width to 0.
 */
fun View.setItemBg(isSelected: Boolean, borderWidthValue: Float = 2F) {
    val gradientDrawable = background as? GradientDrawable
    if (isSelected) {
        val px = tabletDp2px(context, borderWidthValue).roundToInt()
        gradientDrawable?.setStroke(px, ResourcesUtil.getSkinColor(context, R.color.pdp_follow_longSentence_board))
    } else {
        gradientDrawable?.setStroke(0, 0)
    }
    background = gradientDrawable
}

/**
 * 跟读动作的叫法："点击话筒开始" + 它。人教（RJ）引擎叫"跟读"，其他引擎叫"评测"
 */
fun getFollowConst(type: String): String {
    // An empty engine type is treated like RJ.
    return if (type.isEmpty() || EngineType.isRJ(type)) "跟读" else "评测"
}

/**
 * 背诵成功动画（assets 中的 Lottie json 与其图片目录）
 */
fun getReciteLottie(engineType: String): Pair<String, String> {
    return "lottie_recite_success/data.json" to "lottie_recite_success/images"
}

/**
 * 背诵成功音效（assets 路径）
 */
fun getReciteSucSound(engineType: String): String {
    return "sounds/recite_success.mp3"
}

fun FlatTextView.setSentenceScore(initScore: Float?) {
    // Like setTotalScore: the score is truncated and a null score shows 0. The rounded background
    // takes the score colour.
    val score = initScore?.toInt() ?: 0
    // An existing GradientDrawable is reused; otherwise a new one with 10 tablet-dp corners
    // replaces the background.
    val bg = background as? GradientDrawable ?: GradientDrawable().apply {
        cornerRadius = tabletDp2px(context, 10f)
    }
    bg.setColor(BookReaderUtil.getScoreColor(score))
    background = bg
    setTextColor(Color.WHITE)
    text = "${score}分"
}
