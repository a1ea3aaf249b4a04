/*
 * Runs component initialization each time a magic-book result arrives; the emitted value itself is
 * never read.
 */
package com.renvatec.sdk.bookreader.widget

import com.renvatec.sdk.bookreader.data.RequestMagicBookResult
import com.renvatec.sdk.bookreader.service.InitComponentsService
import com.renvatec.sdk.bookreader.viewmodel.getBookViewModel
import com.renvatec.sdk.nb_tools.AutoServiceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class ComponentContainerInitCollector(private val scope: CoroutineScope, private val container: ComponentContainer) : FlowCollector<RequestMagicBookResult> {
    override suspend fun emit(value: RequestMagicBookResult) {
        val engineType = container.context.getBookViewModel()?.initRepo?.engineType
        // Takes the first service loaded through AutoServiceHelper that reports it fits the engine
        // type, which may be null; if none fits, both init calls below are skipped.
        val initComponentsService = AutoServiceHelper.loadAll(InitComponentsService::class.java)
            .firstOrNull { it.isBestComponentService(engineType) }
        initComponentsService?.initComponents(container.context, container)
        val extraUrl = container.viewModel.initRepo.bookInitializeBean?.extra_url
        initComponentsService?.initBottomFunComponent(container.context, container, extraUrl)
    }
}
