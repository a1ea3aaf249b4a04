package com.renvatec.sdk.data

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * 书本的帮助视频
 */
@Keep
@JsonClass(generateAdapter = true)
data class HelpVideo(
    var title: String? = null,
    var url: String? = null
)
