/*
 * After a 500 ms pause, moves reading on to the next track.
 */
package com.renvatec.sdk.bookreader.helper

import kotlinx.coroutines.delay

suspend fun playNextTrackInfoAfterDelay(helper: BaseReadingHelper) {
    delay(500L)
    helper.playNextTrackInfo()
}
