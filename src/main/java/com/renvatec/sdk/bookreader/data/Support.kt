package com.renvatec.sdk.bookreader.data

import com.fort.andJni.JniLib1789960911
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
    fun supportAutoRead(): Boolean = JniLib1789960911.cZ(this, 327)

    fun supportEvaluation(): Boolean = JniLib1789960911.cZ(this, 328)

}
