/*
 * Recitation overlays on a track container: initReciteTips sets the container, then a tip and a
 * success animation can be shown for one track and hidden.
 */
package com.renvatec.sdk.bookreader.delegate.track

import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.widget.reader.TrackInfoContainer

/**
 * 背诵：句首句尾提示与背诵成功动画
 */
internal interface IReciteTrackTips {
    fun initReciteTips(container: TrackInfoContainer)
    fun showReciteTips(track: TrackInfo)
    fun hideReciteTips()
    fun showReciteSuccessLottie(track: TrackInfo)
    fun hideReciteSuccessLottie()
}
