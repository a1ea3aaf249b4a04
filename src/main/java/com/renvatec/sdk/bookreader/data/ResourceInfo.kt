/*
 * Groups the optional track, video, unit and show Resources of one JSON object for Moshi.
 */
package com.renvatec.sdk.bookreader.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)

data class ResourceInfo(
    val track: Resource? = null,
    val video: Resource? = null,
    val unit: Resource? = null,
    val show: Resource? = null,

    )
