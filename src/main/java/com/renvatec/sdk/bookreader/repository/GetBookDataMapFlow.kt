/*
 * Applies GetBookDataMapCollector to a source flow lazily, since nothing runs until collect. Each
 * collection subscribes to the source again with a fresh wrapper, so the side effects repeat for
 * every collector.
 */
package com.renvatec.sdk.bookreader.repository

import com.renvatec.sdk.bookreader.data.RequestMagicBookResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GetBookDataMapFlow(
    private val sourceFlow: Flow<RequestMagicBookResult>,
    private val repository: BookDataRepository,
    private val bookId: String,
    private val initRepo: BookInitRepository,
) : Flow<RequestMagicBookResult> {

    override suspend fun collect(collector: FlowCollector<RequestMagicBookResult>) {
        sourceFlow.collect(GetBookDataMapCollector(collector, repository, bookId, initRepo))
    }
}
