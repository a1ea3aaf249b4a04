/*
 * Moshi models for a page's video area and the book info; VideoInfo keeps a mutable list of tracks
 * linked to it and tests whether a track's centre falls inside its rect.
 */
package com.renvatec.sdk.bookreader.data

import com.squareup.moshi.JsonClass

/**
 * 页面上的视频区域；坐标为页面宽高的比例。relatedTracks 为区域内的点读音轨（BookPage.handlerTrackVideoControl 关联）
 */
@JsonClass(generateAdapter = true)
data class VideoInfo(
    val video_id: Int = 0,
    val video_name: String? = null,
    val video_url: String? = null,
    val video_left: Float = 0f,
    val video_top: Float = 0f,
    val video_right: Float = 0f,
    val video_bottom: Float = 0f,
    /** "1" 为编辑加入的视频 */
    val is_edit: String? = null,
) : BaseElementInfo(video_id, video_left, video_top, video_right, video_bottom) {

    /**
     * Starts empty; the first and last related tracks are read from it and are null while it is
     * empty.
     */
    val relatedTracks: MutableList<TrackInfo> = mutableListOf()

    /**
     * Renames the property getter so it doesn't share a JVM signature with the explicit
     * getRelatedFirstTrack function below.
     */
    @get:JvmName("relatedFirstTrack")
    val relatedFirstTrack: TrackInfo?
        get() = relatedTracks.firstOrNull()

    fun getRelatedFirstTrack(): TrackInfo? = relatedFirstTrack

    val relatedLastTrack: TrackInfo?
        get() = relatedTracks.lastOrNull()

    /**
     * 音轨区域的中心落在视频区域内
     */
    fun containsTrackInfo(track: TrackInfo): Boolean =
        percentRect.contains(track.percentRect.centerX(), track.percentRect.centerY())

    fun isEditVideo(): Boolean = is_edit == "1"
}

/**
 * 重新预热视频播放器的视频
 */
data class VideoBindInfo(val videoId: Int, val url: String)

/**
 * 书本信息（书本 JSON 的 bookinfo）
 */
@JsonClass(generateAdapter = true)
data class BookInfo(
    val name: String? = null,
    val default: Default? = null,
) {
    val bookName: String?
        get() = name

    /** 书本资源的加载结果，加载完成时为 Resource.success(-1) */
    @Transient
    var bookLoadResult: Resource? = null
}
