package com.renvatec.sdk.nb_tools.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 单个页面的协程作用域，页面回收时 cancel()
 */
class PageScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Main)
