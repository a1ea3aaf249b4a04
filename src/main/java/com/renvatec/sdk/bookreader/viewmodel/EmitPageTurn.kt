/*
 * Requests a page turn by emitting the target index paired with true.
 */
package com.renvatec.sdk.bookreader.viewmodel

internal suspend fun BookVM.emitPageTurn(targetIndex: Int) {
    this._requirePageTurningFlow.emit(targetIndex to true)
}
