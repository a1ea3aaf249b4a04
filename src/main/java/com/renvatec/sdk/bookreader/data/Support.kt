package com.renvatec.sdk.bookreader.data

import com.squareup.moshi.JsonClass

/**
 * Each flag is an optional string; absent keys stay null.
 */
@JsonClass(generateAdapter = true)
data class Support(
        val evaluation: String? = null,
        val tape: String? = null,
        val autoread: String? = null
) {
    /**
     * As for tracks, null, "" and "0" turn a feature off.
     */
    fun supportAutoRead(): Boolean = !autoread.isNullOrEmpty() && autoread != "0"

    fun supportEvaluation(): Boolean = !evaluation.isNullOrEmpty() && evaluation != "0"

}
