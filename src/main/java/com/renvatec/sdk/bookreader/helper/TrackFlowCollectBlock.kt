package com.renvatec.sdk.bookreader.helper

import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the helper's currentPlayTrack in step with the track being played. Runs until the scope
 * it was launched in is cancelled.
 */
class TrackFlowCollectBlock(val helper: BaseReadingHelper) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        helper.viewModel.currentPlayTrackFlow.collect(helper.TrackFlowCollector())
    }

}
