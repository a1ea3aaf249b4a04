/*
 * Collects the result flow into a ComponentContainerInitCollector, suspending the calling
 * coroutine until it is cancelled or the flow completes.
 */
package com.renvatec.sdk.bookreader.widget

import com.renvatec.sdk.bookreader.data.RequestMagicBookResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class ComponentContainerInitLauncher(private val flow: Flow<RequestMagicBookResult>, private val container: ComponentContainer) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        flow.collect(ComponentContainerInitCollector(scope, container))
    }
}
