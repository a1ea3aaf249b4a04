package com.renvatec.sdk.bookreader.viewmodel

import com.renvatec.sdk.bookreader.data.TrackInfo

/**
 * Forwards the clicked track's info to the score-track click flow.
 */
internal suspend fun BookVM.emitTrackClick(trackInfo: TrackInfo) {
    this._scoreTrackClickFlow.emit(trackInfo)
}
