/*
 * Holds one track from JSON through Moshi: text, URL, duration, genre and string flags for
 * follow-read and recite, with its id and edge coordinates passed to BaseElementInfo. Mutable
 * fields, null by default, carry a related video, another track with the same continue-play id,
 * and follow and recite scores and results.
 */
package com.renvatec.sdk.bookreader.data

import com.valletix.xs_evaluatekit.data.EvalResult
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackInfo(
    val track_continue_play_id: Int? = null,
    val is_recite: String? = null,
    val track_url_source: String? = null,
    val track_id: Int = 0,
    val track_name: String? = null,
    val track_url: String? = null,
    val is_ai_dub: Boolean = false,
    val track_index: Int = 0,
    val track_text: String? = null,
    val track_right: Float = 0f,
    val track_bottom: Float = 0f,
    val track_top: Float = 0f,
    val track_left: Float = 0f,
    val track_duration: Double = 0.0,
    val track_genre: String? = null,
    val is_evaluation: String? = null,
    val track_evaluation: String? = null,
    val sentence_evaluating: List<Evaluation>? = null,
    var relatedVideoInfo: VideoInfo? = null,
    var sameContinueIdTrackInfo: TrackInfo?,
    var followScore: Float? = null,
    var reciteScore: Float? = null,
    var followEvaluation: EvalResult? = null,
    var reciteEvaluation: EvalResult? = null,
) : BaseElementInfo(track_id, track_left, track_top, track_right, track_bottom) {

    /**
     * Null and empty lists both give false.
     */
    fun hasLongSentenceSplit() = !sentence_evaluating.isNullOrEmpty()

    /**
     * Null, "" and "0" mean unsupported; any other value, such as "1", gives true.
     */
    val isSupportFollowRead: Boolean
        get() = !is_evaluation.isNullOrEmpty() && is_evaluation != "0"

    /**
     * Uses the same null, "" or "0" rule as isSupportFollowRead.
     */
    val isSupportRecite: Boolean
        get() = !is_recite.isNullOrEmpty() && is_recite != "0"

    /**
     * 点读轨迹（track_genre "点读"）
     */
    fun isDotReadTrack() = track_genre == "点读"

    /**
     * 链路节点轨迹（track_genre "链路节点"）
     */
    fun isChainNodeTrack() = track_genre == "链路节点"
}
