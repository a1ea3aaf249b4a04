package com.renvatec.sdk.bookreader.viewmodel

import com.renvatec.sdk.bookreader.data.TrackInfo

/**
 * Emits playbackState paired with elementInfo as one value on the play-state flow.
 */
internal suspend fun BookVM.emitTrackPlayState(playbackState: Int, elementInfo: TrackInfo) {
    this._trackPlayStateFlow.emit(playbackState to elementInfo)
}
