package com.renvatec.sdk.bookreader

import com.renvatec.sdk.nb_tools.AutoServiceHelper

/**
 * The reader's services, found through META-INF/services, one instance each.
 */
object BookReaderSDKImpl {
    fun <T> getService(service: Class<T>): T =
        AutoServiceHelper.loadFirstSingleton(service)
            ?: throw IllegalStateException("No implementation of ${service.name} is registered")
}
