// TEMP placeholders of nb_tools types (their real versions come with "Merge nb"); removed at that merge.
@file:Suppress("unused")

package com.renvatec.sdk.nb_tools.data

data class SDKErrorCode(val code: Int)
