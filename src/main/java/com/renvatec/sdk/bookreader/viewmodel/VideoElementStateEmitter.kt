/*
 * Pushes a video playback state code into BookVM's internal video state flow.
 */
package com.renvatec.sdk.bookreader.viewmodel

internal suspend fun emitVideoElementState(
    viewModel: BookVM,
    playbackState: Int
) {
    viewModel._videoElementViewStateFlow.emit(playbackState)
}
