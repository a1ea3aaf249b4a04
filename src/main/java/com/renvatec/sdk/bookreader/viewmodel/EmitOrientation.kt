/*
 * Publishes the landscape flag, true meaning landscape, to the orientation flow.
 */
package com.renvatec.sdk.bookreader.viewmodel

internal suspend fun BookVM.emitOrientation(isLandscape: Boolean) {
    this._isLandscapeFlow.emit(isLandscape)
}
