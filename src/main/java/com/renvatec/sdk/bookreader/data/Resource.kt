/*
 * Holds a resource's url, filesize and description for Moshi JSON; success() builds a result with
 * only filesize set and description "success".
 */
package com.renvatec.sdk.bookreader.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Resource(
    public val url: String? = null,
    public val filesize: Long = 0L,
    public val description: String? = null,
) {
    companion object {
        /** 加载完成的结果，filesize 为加载的大小（-1 为全部） */
        fun success(filesize: Long): Resource = Resource(filesize = filesize, description = "success")
    }
}
