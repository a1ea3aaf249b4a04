package com.renvatec.sdk.nb_tools.network.cache

/**
 * id defaults to empty and forms part of the cache key for non-POST requests.
 */
sealed class LoadInfo(val id: String = "", val timeout: Long)
