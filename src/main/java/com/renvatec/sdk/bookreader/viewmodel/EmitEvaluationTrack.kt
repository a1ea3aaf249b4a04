/*
 * Forwards the given track info to the evaluation-track update flow.
 */
package com.renvatec.sdk.bookreader.viewmodel

import com.renvatec.sdk.bookreader.data.TrackInfo

internal suspend fun BookVM.emitEvaluationTrack(trackInfo: TrackInfo) {
    this._updateEvaluationTrackFlow.emit(trackInfo)
}
