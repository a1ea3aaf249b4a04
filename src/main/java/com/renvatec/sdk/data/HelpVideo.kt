package com.renvatec.sdk.data

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * 书本的帮助视频（engine_info.help_video）
 */
@Keep
@JsonClass(generateAdapter = true)
class HelpVideo
