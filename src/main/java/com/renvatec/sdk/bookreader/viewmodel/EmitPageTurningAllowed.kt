package com.renvatec.sdk.bookreader.viewmodel

/**
 * Signals that page turning is allowed by emitting true on its flow.
 */
internal suspend fun BookVM.emitPageTurningAllowed() {
    this._allowPageTurningFlow.emit(true)
}
