/*
 * Models follow-along reading states as a sealed hierarchy, so a when over it can cover every
 * case; each state carries its own payload, such as a track or flag.
 */
package com.renvatec.sdk.bookreader.constant

import com.renvatec.sdk.bookreader.data.TrackInfo

/**
 * 跟读模式下的状态
 */
sealed class ReciteState {
    object Finish : ReciteState() // 跟读模式下已完成
    data class SelectAll(val isSelect: Boolean) : ReciteState()  // 全选
    data class Recitation(val data: List<Int>) : ReciteState()  // 背诵模式
    data class Reciting(val data: Int) : ReciteState()  // 跟读模式
    data class ReciteTips(val data: TrackInfo?) : ReciteState()   // 跟读
    data class EvaluatedAnimation(val data: Int, val success: Boolean) : ReciteState()   // 评测动画
    data class Evaluated(val track: TrackInfo?) : ReciteState()  // 评测设置
}
