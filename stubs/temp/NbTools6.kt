// TEMP placeholders of nb_tools types (their real versions come with "Merge nb"); removed at that merge.
@file:Suppress("unused")

package com.renvatec.sdk.nb_tools.network.cache

sealed class LoadInfo(val id: String = "", val timeout: Long)
class CacheWithRequestFailure(id: String = "", timeout: Long = 0L) : LoadInfo(id, timeout)
