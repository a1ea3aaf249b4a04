/*
 * Lets the host control an open reader: closing it, reading the current page and track mode, and
 * driving continuous and repeat reading with enter, exit, pause and resume calls.
 */
package com.renvatec.sdk.init.manager

import android.widget.FrameLayout
import com.renvatec.sdk.data.PdpSDKBookInfo
import com.renvatec.sdk.data.TrackMode

/**
 * 宿主对打开中的阅读器的控制（PdpSDKCallback.bookControllerCallback 交给宿主）
 */
interface IBookController {
    fun closeBook()

    fun getCurrentPageInfo(): PdpSDKBookInfo

    /**
     * Not nullable, unlike the TrackMode checks elsewhere.
     */
    fun getCurrentTrackMode(): TrackMode

    fun enterContinueReading()

    fun exitContinueReading()

    fun pauseContinueReading()

    fun resumeContinueReading()

    fun enterRepeatReading()

    fun exitRepeatReading()

    fun pauseRepeatReading()

    fun resumeRepeatReading()

    /** 宿主可放置自己视图的容器 */
    fun getCustomContainer(): FrameLayout

    /** 试读页的页码 */
    fun getExperiencePageNoList(): List<String>

    fun isCatalogV3(): Boolean

    fun stopClickTrackPlay()
}
