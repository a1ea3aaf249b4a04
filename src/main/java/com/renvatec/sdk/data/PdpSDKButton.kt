/*
 * Host-handled buttons and the events the reader raises.
 */
package com.renvatec.sdk.data

/**
 * 阅读器内交给宿主处理的按钮
 */
enum class PdpSDKButton {
    /** 分享（PdpSDKConfig.showShareButton） */
    SHARE,

    /** 内容反馈（PdpSDKConfig.showContentFeedback） */
    CONTENT_FEEDBACK
}

/**
 * 阅读器内的事件
 */
sealed class PDPSDKEvent {
    /**
     * Carries the id of the tapped track.
     */
    data class ClickTrack(val trackId: String) : PDPSDKEvent()
    data class ClickVideo(val videoId: String) : PDPSDKEvent()
    /**
     * A single instance with no data, so it can be compared by identity.
     */
    object ReciteHint : PDPSDKEvent()
}
