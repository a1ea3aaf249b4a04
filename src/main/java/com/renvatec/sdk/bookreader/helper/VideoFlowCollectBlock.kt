package com.renvatec.sdk.bookreader.helper

import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the helper's currentPlayTrack in step with the video being played. Runs until the scope
 * it was launched in is cancelled.
 */
class VideoFlowCollectBlock(val helper: BaseReadingHelper) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        helper.viewModel.currentPlayVideoFlow.collect(helper.VideoFlowCollector())
    }

}
