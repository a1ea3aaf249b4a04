/*
 * Signals a click on an empty container area by emitting true.
 */
package com.renvatec.sdk.bookreader.viewmodel

internal suspend fun BookVM.emitContainerEmptyClick() {
    this._trackContainerEmptyClickFlow.emit(true)
}
