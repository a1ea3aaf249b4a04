/*
 * Runs when the book-fetching producer's channel closes, logging the current engine type.
 */
package com.renvatec.sdk.bookreader.repository

internal class GetBookDataByJsonUrlClose(
    private val repository: BookDataRepository,
) : () -> Unit {

    override fun invoke() {
        repository.log("链路节点=获取课本数据关闭, engineType=${repository.bookInitRepo?.engineType}")
    }
}
