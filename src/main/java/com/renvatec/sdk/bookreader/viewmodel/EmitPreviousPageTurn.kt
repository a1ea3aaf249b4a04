package com.renvatec.sdk.bookreader.viewmodel

/**
 * Emits the same target-index-and-true pair as emitPageTurn onto the same flow.
 */
internal suspend fun BookVM.emitPreviousPageTurn(targetIndex: Int) {
    this._requirePageTurningFlow.emit(targetIndex to true)
}
